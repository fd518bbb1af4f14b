/*
 * Watches a service flow that updates e-commerce goods classes, then records the subtask as
 * finished. The subtask param carries the flow number in its first field and an optional wait
 * value in its second. monitorServiceFlow, from the base action, receives the number, the wait
 * value and an error message naming the platform from the input args.
 */
package kd.scm.pmm.service.ecinit.action;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 * 
 * 调用京东商品分类更新接口
 *
 */
public class EcClassUpdate4JdAction extends AbstractEcInitializeAction {

	private static final Log log = LogFactory.getLog(EcClassUpdate4JdAction.class);

	@Override
	public void doExecute() {
		log.info("EcClassUpdate4JdAction.doExecute:电商商品分类更新开始");

		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		// 任务开始执行，对结果信息进行更新，防止执行任务途中终止
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());

		DynamicObject subTaskConfig = this.getContext().getSubTaskMapConfig().get(this.getSubTaskId());
		// 业务参数传递
		String params = subTaskConfig.getString("param");
		// The default of 10 is kept unless the second field parses to a value from 10 to 120
		// inclusive: "flow01,60" gives 60, while "flow01,5" or "flow01,200" leaves 10.
		int wiatTime = 10;
		// With a blank param no flow is monitored, but the step and success updates below still
		// run.
		if (StringUtils.isNotBlank(params)) {
			String strs[] = params.split(",");
			// 获取服务流程编号
			String serviceFlowNumber = strs[0];
			if (strs.length >= 2 && Parser.toInt(strs[1]) >= 10 && Parser.toInt(strs[1]) <= 120) {
				wiatTime = Parser.toInt(strs[1]);
			}
			String expStr = MessageFormat.format(ResManager.loadKDString("更新{0}分类异常，请查询对应服务流程日志。","EcClassUpdate4JdAction_0", "scm-pmm-mservice",
					new Object[0]), EcPlatformEnum.fromVal(this.getContext().getInputArgs().getPlatform()).getName());
			this.monitorServiceFlow(serviceFlowNumber, wiatTime, expStr);
		}
		// 任务完成后，更新已完成步骤
		ecInitResult.upateEcInitResult(5, TaskStatusEnum.TASK_DOING.getValue());
		// 任务完成后，更新子任务执行结果
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcClassUpdate4JdAction.doExecute:电商商品分类更新结束");

	}

}
