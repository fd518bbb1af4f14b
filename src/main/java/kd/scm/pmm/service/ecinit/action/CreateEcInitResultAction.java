/*
 * Loads or creates the e-commerce initialization result header for the current context. It writes
 * the header's id back into the shared input arguments and records this sub-task's progress on the
 * result.
 */
package kd.scm.pmm.service.ecinit.action;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pmm.common.ecinit.entity.EcInitResultHeader;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 *功能描述：创建电商初始化结果
 *
 */
public class CreateEcInitResultAction extends AbstractEcInitializeAction {

	private static final Log log = LogFactory.getLog(CreateEcInitResultAction.class);
	
	@Override
	public void doExecute() {
		log.info(String.format("CreateEcInitResultAction.doExecute:创建电商初始化结果记录开始，传入EcInitResultId: %s", this.getContext().getInputArgs().getEcInitResultId()));
		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		// When this yields null, nothing further happens: the input id is left unchanged and no
		// status is written.
		EcInitResultHeader ecInitResultHeader = ecInitResult.loadOrCreateEcInitResult(this.getContext());
		if (ecInitResultHeader != null) {
			//设置公共参数
			this.getContext().getInputArgs().setEcInitResultId(ecInitResultHeader.getId());
			// The sub-task is marked doing, then the header is set to doing with 2, then the
			// sub-task is marked success, so the header is left in the doing state.
			ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
			ecInitResult.upateEcInitResult(2, TaskStatusEnum.TASK_DOING.getValue());
			ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
			log.info(String.format("CreateEcInitResultAction.doExecute:创建电商初始化结果记录结束， EcInitResultId: %s", ecInitResultHeader.getId())); 
		}
	}

}
