// Stand-in for kd.scm.malcore (mall core domain): kd.scm.malcore.domain.GoodsPriceHistoryRecord, a goods price history entry (first-commit spellings kept).
package kd.scm.malcore.domain;

import java.math.BigDecimal;
import java.util.Date;

public class GoodsPriceHistoryRecord {

    private Long goodsPoolId;
    private Long goodsId;
    private Long protocolId;
    private Long protocolEntryId;
    private Date adjustdate;
    private Long auditorg;
    private String srcBillId;
    private String srcBillNo;
    private String srcBillType;
    private String origin;
    private String note;
    private Date createDate;
    private Long creatorId;
    private Date auditDate;
    private Long auditorId;
    private BigDecimal laestPrice;
    private BigDecimal lastPrice;
    private Long curr;
    private String number;
    private String name;
    private BigDecimal taxprice;
    private BigDecimal price;
    private Long taxrateid;
    private BigDecimal taxrate;
    private boolean ladPrice;

    public Long getGoodsPoolId() {
        return goodsPoolId;
    }

    public void setGoodsPoolId(Long goodsPoolId) {
        this.goodsPoolId = goodsPoolId;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public void setProtocolEntryId(Long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public Date getAdjustdate() {
        return adjustdate;
    }

    public void setAdjustdate(Date adjustdate) {
        this.adjustdate = adjustdate;
    }

    public Long getAuditorg() {
        return auditorg;
    }

    public void setAuditorg(Long auditorg) {
        this.auditorg = auditorg;
    }

    public String getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(String srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }

    public Long getAuditorId() {
        return auditorId;
    }

    public void setAuditorId(Long auditorId) {
        this.auditorId = auditorId;
    }

    public BigDecimal getLaestPrice() {
        return laestPrice;
    }

    public void setLaestPrice(BigDecimal laestPrice) {
        this.laestPrice = laestPrice;
    }

    public BigDecimal getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(BigDecimal lastPrice) {
        this.lastPrice = lastPrice;
    }

    public Long getCurr() {
        return curr;
    }

    public void setCurr(Long curr) {
        this.curr = curr;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getTaxprice() {
        return taxprice;
    }

    public void setTaxprice(BigDecimal taxprice) {
        this.taxprice = taxprice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getTaxrateid() {
        return taxrateid;
    }

    public void setTaxrateid(Long taxrateid) {
        this.taxrateid = taxrateid;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(BigDecimal taxrate) {
        this.taxrate = taxrate;
    }

    public boolean isLadPrice() {
        return ladPrice;
    }

    public void setLadPrice(boolean ladPrice) {
        this.ladPrice = ladPrice;
    }
}
