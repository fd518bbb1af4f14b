/*
 * Writes the initialization input into the e-commerce authorization record ("pmm_ecadmit") whose
 * id is held by the context. The values copied are credentials, organisation, currency, unit,
 * supplier, invoice and payment settings, plus the first entry row's company and mall account. The
 * record is saved through the framework save operation. For the JD platform, the code then
 * requests a token using the same credentials. It reloads the record and stores the refresh token
 * and its expiry in the first entry row. A failed token request goes through ExceptionWrapper.
 * Progress 3 is then reported and the subtask marked successful.
 */
package kd.scm.pmm.service.ecinit.action;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.jd.JDAccessTokenUtil;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;
import kd.scm.pmm.service.ecinit.utils.ExceptionWrapper;

/**
 * 功能描述：电商授权数据更新
 *
 */
public class EcAdmitDataUpdateAction extends AbstractEcInitializeAction {

	private static final Log log = LogFactory.getLog(EcAdmitDataUpdateAction.class);

	@Override
	public void doExecute() {
		log.info("EcAdmitDataUpdateAction.doExecute:电商授权数据更新开始");

		EcInitializeArgs args = this.getContext().getInputArgs();
		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		// The record must already exist under this id; it is loaded with the "pmm_ecadmit"
		// metadata, and every field below overwrites its stored value.
		Long ecAdmitId = this.getContext().getEcAdmitId();
		DynamicObject dyo = BusinessDataServiceHelper.loadSingle(ecAdmitId,
				EntityMetadataCache.getDataEntityType("pmm_ecadmit"));
		//基本信息
		dyo.set("client_id", args.getClientId());
		dyo.set("client_secret", args.getSecretId());
		dyo.set("invoiceorgcode", args.getInvoiceOrgCode());
		dyo.set("currency_id", args.getCurrencyId());
		dyo.set("mesureunits_id", args.getUnitId());
		dyo.set("malsupplier_id", args.getSupplierId());
		dyo.set("emalemail", args.getEmail());
		dyo.set("invoicetype_id", args.getInvoicetypeId());
		dyo.set("paytype_id", args.getPaytypeId());
		dyo.set("skunum", args.getSkuNum());
		// The tenant comes from the current request context, not from the input args.
		dyo.set("tenantid", RequestContext.get().getTenantId());
		dyo.set("external_search", args.isExternalSearch());
		// The status is set to "4" here; EcAdmitOpenStatusUpdateAction sets the same field to "2".
		dyo.set("openstatus","4");
		//授权分录信息，只使用第一行分录，没有则新增
		DynamicObjectCollection eCollection = dyo.getDynamicObjectCollection("entryentity");
		// Only row 0 is updated, so any further rows keep their old values. An empty collection
		// gets one new row, so later code can rely on row 0 existing.
		DynamicObject row = null;
		if (!eCollection.isEmpty()) {
			row = eCollection.get(0);
		}else {
			row = eCollection.addNew();
		}
		row.set("companyorg_id", args.getCompanyorgId());
		row.set("mallaccount", args.getUserAccount());
		row.set("mallpwd", args.getUserPwd());
		
		// The save must come before the token step: saveToken reloads the record from storage and
		// would otherwise miss these values and the new entry row.
		this.doOperationByDataEntities("pmm_ecadmit", "save",
				new DynamicObject[] { dyo }, this.getOperateOption());
		
		//京东，获取刷新令牌
		if(EcPlatformEnum.ECPLATFORM_JD.getVal().equals(args.getPlatform())) {
			// The token is requested only for the JD platform; other platforms skip straight to
			// the progress update.
			handleJDToken(args);
		}
		
		// The overall result stays TASK_DOING with progress 3, and this subtask is set to
		// TASK_SUCCESS.
		ecInitResult.upateEcInitResult(3, TaskStatusEnum.TASK_DOING.getValue());
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcAdmitDataUpdateAction.doExecute:电商授权数据更新结束");
	}

	/**
	 * 获取刷新令牌，保存电商授权单
	 */
	private void handleJDToken(EcInitializeArgs args) {
		// Uses getOrCreate, whereas doExecute uses RequestContext.get for the tenant.
		String tenantId = RequestContext.getOrCreate().getTenantId();
		String clientId = args.getClientId();
		String secret = args.getSecretId();
		String userName = args.getUserAccount();
		String passWord = args.getUserPwd();
		//获取京东令牌
		String tokenJson = JDAccessTokenUtil.getJDTokenJSON(userName, passWord, tenantId, clientId, secret);
		// Only records whether a response came back; the token text itself is masked.
		log.info("EcAdmitDataUpdateAction.handleJDToken:电商授权token" + (tokenJson == null ? "null" : "******"));
		JSONObject node = JSONObject.parseObject(tokenJson);
		// Success requires the response's "success" field to equal the string "true". A missing
		// field counts as failure.
		if (node != null && "true".equals(node.getString("success"))) {
			JSONObject rs = node.getJSONObject("result");
			String refreshToken = rs.getString("refresh_token");
			// The expiry is parsed from a string, so a missing or non-numeric
			// "refresh_token_expires" throws NumberFormatException.
			long expriDate = Long.parseLong(rs.getString("refresh_token_expires"));		
			saveToken(refreshToken, expriDate, this.getContext().getEcAdmitId());
			
		}else {
			String msg = ResManager.loadKDString("EcAdmitDataUpdateAction.handleJDToken:电商授权获取RefreshToken失败，失败原因：",
					"EcAdmitDataUpdateAction_0", "scm-pmm-mservice");
			// When the response could not be parsed into an object, the raw response text is
			// appended instead of "resultMessage".
			ExceptionWrapper.wrapExceptions(this.getContext().isIgnoreException(), msg + (node == null ? tokenJson : node.getString("resultMessage")));
		}
		
	}

	/**
	 * 保存刷新令牌
	 */
	private void saveToken(String refreshToken, long expriDate, Long ecAdmitId) {
		// Reloads the record saved in doExecute, so the token is written on top of the freshly
		// stored values.
		DynamicObject dyo = BusinessDataServiceHelper.loadSingle(ecAdmitId,
				EntityMetadataCache.getDataEntityType("pmm_ecadmit"));
		dyo.getDynamicObjectCollection("entryentity");
		DynamicObjectCollection eCollection = dyo.getDynamicObjectCollection("entryentity");
		DynamicObject row = null;
		// The token and expiry go into row 0, or into a new row if the collection is empty. This
		// mirrors the first-row rule in doExecute.
		if (!eCollection.isEmpty()) {
			row = eCollection.get(0);			
			row.set("token", refreshToken);
			row.set("uneffectualdate", expriDate);
			
		}else {
			row = eCollection.addNew();
			row.set("token", refreshToken);
			row.set("uneffectualdate", expriDate);
		}
		// Saved directly with SaveServiceHelper, not through doOperationByDataEntities and the
		// operate option used for the first save.
		SaveServiceHelper.save(new DynamicObject[]{dyo});
		
	}

}
