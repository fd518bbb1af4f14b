/*
 * Makes sure a code rule exists for goods brands. It asks CodeRuleServiceHelper for the
 * mdr_item_brand rule using a new, empty brand object. Only when none is found does it check the
 * SCHEMA folder, run the SQL file named in the subtask param and then load and save one
 * bos_coderule record. Whether or not a rule already existed, it records step 2 and marks the
 * subtask successful.
 */
package kd.scm.pmm.service.ecinit.action;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;
import kd.scm.pmm.service.ecinit.sqlimport.SqlImportService;
import kd.scm.pmm.service.ecinit.sqlimport.impl.SqlImportServiceImpl;
import kd.scm.pmm.service.ecinit.utils.ExceptionWrapper;

/**
 *
 * @Description 商品品牌编码规则预置
 *
 */
public class EcGoodsBrandCodeRuleCreateAction extends AbstractEcInitializeAction{
	
	private static final Log log = LogFactory.getLog(EcGoodsBrandCodeRuleCreateAction.class);
	
	@Override
	public void doExecute() {
		log.info("EcGoodsBrandCodeRuleCreateAction.doExecute:商品品牌编码规则创建开始");

		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		// 任务开始执行，对结果信息进行更新，防止执行任务途中终止
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		
		// This brand object is not saved anywhere here; it serves only as the context for the
		// code-rule lookup.
		DynamicObject brand=BusinessDataServiceHelper.newDynamicObject("mdr_item_brand");
		CodeRuleInfo codeRule=CodeRuleServiceHelper.getCodeRule("mdr_item_brand", brand, null);
		if (null==codeRule) {
			// The folder check runs only on this branch, so an existing rule skips it entirely.
			String filePathPrefix = this.getDirPathPrefix()+ "/SCHEMA/";
			this.checkFilePath(filePathPrefix, ResManager.loadKDString("EcGoodsBrandCodeRuleCreateAction.doExecute:找不到商品品牌预置SQL文件路径", "EcGoodsBrandCodeRuleCreateAction_0", "scm-pmm-mservice", new Object[0]));
			
			DynamicObject subTaskConfig=this.getContext().getSubTaskMapConfig().get(this.getSubTaskId());
			String param=subTaskConfig.getString("param");
			if(StringUtils.isNotBlank(param)){
				String fileName=param.split(",")[0];
				
				SqlImportService importer=new SqlImportServiceImpl();
				
				importer.excuteSqlFileByFilePath(filePathPrefix+fileName, DBRoute.basedata);
				
				//更新缓存
				DynamicObject[] updateCacheBrand=BusinessDataServiceHelper.load("bos_coderule", "id", null, "id", 1);
				SaveServiceHelper.save(updateCacheBrand);
				
			}else {
				// This reuses the folder check's message, so a blank param gives the same text as
				// a missing SQL folder.
				String errMsg=ResManager.loadKDString("EcGoodsBrandCodeRuleCreateAction.doExecute:找不到商品品牌预置SQL文件路径", "EcGoodsBrandCodeRuleCreateAction_0", "scm-pmm-mservice", new Object[0]);
				ExceptionWrapper.wrapExceptions(this.getContext().isIgnoreException(), errMsg);
			}
			log.info("EcGoodsBrandCodeRuleCreateAction.doExecute:商品品牌编码规则创建结束");
		}else {
			log.info("EcGoodsBrandCodeRuleCreateAction.doExecute:已存在商品品牌编码规则，无需创建");
		}
		// 商品品牌预置任务，更新已完成步骤.
		ecInitResult.upateEcInitResult(2, TaskStatusEnum.TASK_DOING.getValue());
		// 任务完成后，更新子任务执行结果
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());

	}
}
