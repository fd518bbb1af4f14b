/*
 * Enables the e-commerce API group members for the platform named in the input arguments. Progress
 * is recorded on the shared initialization result before and after the call.
 */
package kd.scm.pmm.service.ecinit.action;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.ApiMetaManager;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 * 功能描述：电商接口组启用
 *
 */
public class EcApiGroupEnableAction extends AbstractEcInitializeAction {

	private static final Log log = LogFactory.getLog(EcApiGroupEnableAction.class);

	@Override
	public void doExecute() {
		log.info("EcApiGroupEnableAction.doExecute:电商接口组启用开始");
		
		EcInitializeArgs args = this.getContext().getInputArgs();
		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		// The sub-task is marked doing before the enable call, so an exception from that call
		// leaves it marked doing.
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		
		//调用接口组启用
		ApiMetaManager.clearAllCache();
		// This runs right after all API metadata caches are cleared.
		ApiAccessor.enableEcApiGroupMember(args.getPlatform());
		
		// The header stays doing, with 2. Only the sub-task detail is marked success, and only
		// once the enable call returns.
		ecInitResult.upateEcInitResult(2, TaskStatusEnum.TASK_DOING.getValue());
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcApiGroupEnableAction.doExecute:电商接口组启用结束");
	}
}
