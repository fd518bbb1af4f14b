/*
 * Carries the input of one EC initialization run as a serializable bean of plain properties with
 * getters and setters. Its id field holds the pmm_ecadmit id. toString renders the bean as JSON
 * through fastjson and removes secretId and userPwd first, so those two values never appear in
 * that text.
 */
package kd.scm.pmm.common.ecinit.entity;

import java.io.Serializable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Input of an EC initialization run (JSON); id is the pmm_ecadmit id. */
public class EcInitializeArgs implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds, as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String platform;
    /**
     * The spelling ignoreExcetions is also the JSON property name, because fastjson derives names
     * from the getters, here isIgnoreExcetions.
     */
    private boolean ignoreExcetions;
    private Long taskConfigId;
    private Long id;
    private Long ecInitResultId;
    /**
     * clientId is kept in toString output; only its partner secretId is removed.
     */
    private String clientId;
    private String secretId;
    private String invoiceOrgCode;
    private Long currencyId;
    private Long unitId;
    private Long supplierId;
    private String email;
    private Long invoicetypeId;
    private Long paytypeId;
    /**
     * Boxed types such as skuNum and the Long ids stay null when absent from the input. Primitive
     * booleans default to false.
     */
    private Integer skuNum;
    private boolean externalSearch;
    private Long companyorgId;
    /**
     * userAccount is kept in toString output while userPwd is removed.
     */
    private String userAccount;
    private String userPwd;
    private String pageId;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isIgnoreExcetions() {
        return ignoreExcetions;
    }

    public void setIgnoreExcetions(boolean ignoreExcetions) {
        this.ignoreExcetions = ignoreExcetions;
    }

    public Long getTaskConfigId() {
        return taskConfigId;
    }

    public void setTaskConfigId(Long taskConfigId) {
        this.taskConfigId = taskConfigId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEcInitResultId() {
        return ecInitResultId;
    }

    public void setEcInitResultId(Long ecInitResultId) {
        this.ecInitResultId = ecInitResultId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getInvoiceOrgCode() {
        return invoiceOrgCode;
    }

    public void setInvoiceOrgCode(String invoiceOrgCode) {
        this.invoiceOrgCode = invoiceOrgCode;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getInvoicetypeId() {
        return invoicetypeId;
    }

    public void setInvoicetypeId(Long invoicetypeId) {
        this.invoicetypeId = invoicetypeId;
    }

    public Long getPaytypeId() {
        return paytypeId;
    }

    public void setPaytypeId(Long paytypeId) {
        this.paytypeId = paytypeId;
    }

    public Integer getSkuNum() {
        return skuNum;
    }

    public void setSkuNum(Integer skuNum) {
        this.skuNum = skuNum;
    }

    public boolean isExternalSearch() {
        return externalSearch;
    }

    public void setExternalSearch(boolean externalSearch) {
        this.externalSearch = externalSearch;
    }

    public Long getCompanyorgId() {
        return companyorgId;
    }

    public void setCompanyorgId(Long companyorgId) {
        this.companyorgId = companyorgId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String toString() {
        // fastjson turns a plain bean into a JSONObject keyed by getter-derived property names,
        // which is what makes the cast and the removals below work.
        JSONObject json = (JSONObject) JSON.toJSON(this);
        // The removal keys must match the names derived from getSecretId and getUserPwd; renaming
        // either getter would leave its value in the output.
        json.remove("secretId");
        json.remove("userPwd");
        return json.toJSONString();
    }
}
