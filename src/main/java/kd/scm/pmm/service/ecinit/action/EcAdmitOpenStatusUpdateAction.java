/*
 * Loads the e-commerce authorization record whose id is held by the context. It sets "openstatus"
 * to "2" and saves it through the framework save operation with the action's operate option. Then
 * it reports progress 3 on the overall result and marks this subtask successful.
 */
package kd.scm.pmm.service.ecinit.action;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 *功能描述：电商授权开通状态更新
 *
 */
public class EcAdmitOpenStatusUpdateAction extends AbstractEcInitializeAction {

	private static final Log log = LogFactory.getLog(EcAdmitOpenStatusUpdateAction.class);

	@Override
	public void doExecute() {
		log.info("EcAdmitOpenStatusUpdateAction.doExecute:电商授权开通状态更新开始");
		
		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		Long ecAdmitId = this.getContext().getEcAdmitId();
		DynamicObject dyo = BusinessDataServiceHelper.loadSingle(ecAdmitId,
				EntityMetadataCache.getDataEntityType("pmm_ecadmit"));
		// This is the only field changed, and it overwrites the "4" that EcAdmitDataUpdateAction
		// writes.
		dyo.set("openstatus","2");
		this.doOperationByDataEntities("pmm_ecadmit", "save",
				new DynamicObject[] { dyo }, this.getOperateOption());
		// Progress 3 is reported while the overall status stays TASK_DOING.
		ecInitResult.upateEcInitResult(3, TaskStatusEnum.TASK_DOING.getValue());
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcAdmitOpenStatusUpdateAction.doExecute:电商授权开通状态更新结束");
	}
}
