/*
 * Runs the follow-up step after a platform's goods are updated. It marks the subtask as running,
 * then tries to remove delisted goods and then duplicate goods for the configured platform,
 * logging either failure as a warning and carrying on. Unless the input args select external
 * search, it watches the service flow named in the subtask's param, then records progress and
 * success.
 */
package kd.scm.pmm.service.ecinit.action;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.common.util.PmmMallGoodsUtil;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 * @description 商品更新后续行为
 */
public class EcGoodsUpdateAction extends AbstractEcInitializeAction {
	private static final Log log = LogFactory.getLog(EcGoodsUpdateAction.class);
	@Override
	public void doExecute() {
		log.info("EcGoodsUpdateAction.doExecute:电商商品更新开始");
		EcInitResult ecInitResult = super.getResultManager().getEcInitResult();

		//记录开始事件
		ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		// The subtask config is looked up by this subtask's id; its "param" text has the form
		// "flowNumber[,waitSeconds]" and its "platform" selects the goods to clean.
		DynamicObject subTaskConfig = super.getContext().getSubTaskMapConfig().get(super.getSubTaskId());
		String params = subTaskConfig.getString("param");

		// 下架商品问题
		try {
			// Each cleanup has its own try, so a failure in the first still lets duplicate cleanup
			// and flow monitoring run.
			PmmMallGoodsUtil.delDownloadGoods(new ArrayList<>(), subTaskConfig.getString("platform"));
		}catch (Exception e){
			log.warn("清理下架商品失败："+ExceptionUtil.getStackTrace(e));
		}
		// 商品重复问题
		try {
			PmmMallGoodsUtil.cleanDuplicateItems(subTaskConfig.getString("platform"));
		} catch (Exception e) {
			log.warn("清理重复商品失败：" + ExceptionUtil.getStackTrace(e));
		}
		//全文检索模式下移除
		if(!super.getContext().getInputArgs().isExternalSearch()){
			// 处理服务流程监控
			int wiatTime = 60;
			// A blank param skips monitoring entirely.
			if(StringUtils.isNotBlank(params)){
				String[] strs = params.split(",");
				String serviceFlowNumber = strs[0];
				// The wait time is used only when it lies in 10 to 120. "F01,30" gives 30, while
				// "F01,5" or "F01" keep the default 60.
				if(strs.length >=2 && Parser.toInt(strs[1]) >= 10 && Parser.toInt(strs[1]) <= 120){
					wiatTime = Parser.toInt(strs[1]);
				}
				String expStr = ResManager.loadKDString("更新商品异常，请查询对应服务流程日志。", "EcGoodsUpdateAction_0", "scm-pmm-mservice", new Object[]{});
				// The localized message is handed to the base-class monitor as the text to report
				// when the flow shows an error.
				this.monitorServiceFlow(serviceFlowNumber, wiatTime, expStr);
			}

		}
		// 记录结束事件
		ecInitResult.upateEcInitResult(15, TaskStatusEnum.TASK_DOING.getValue());
		ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcGoodsUpdateAction.doExecute:电商商品更新结束");
	}
}
