/*
 * Runs a preset goods-class SQL file against the basedata database route. It marks the subtask as
 * running and checks the CLASS folder under the action's directory prefix. It takes the file name
 * from the first comma-separated field of the subtask param and executes that file through
 * SqlImportServiceImpl. With a blank param it reports an error through ExceptionWrapper instead,
 * and either way it then records step 2 and the subtask's success.
 */
package kd.scm.pmm.service.ecinit.action;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;
import kd.scm.pmm.service.ecinit.sqlimport.SqlImportService;
import kd.scm.pmm.service.ecinit.sqlimport.impl.SqlImportServiceImpl;
import kd.scm.pmm.service.ecinit.utils.ExceptionWrapper;

/**
 *
 * @Description 同步商品(品类)标准sql文件 商品分类标准预置
 *
 */
public class EcClassStandardSqlExecuteAction extends AbstractEcInitializeAction {

	private static final Log log = LogFactory.getLog(EcClassStandardSqlExecuteAction.class);
	
	
	@Override
	public void doExecute() {
		log.info("EcClassStandardSqlExecuteAction.doExecute:商品分类标准预置开始");

		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		// 任务开始执行，对结果信息进行更新，防止执行任务途中终止
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		
		String filePathPrefix = this.getDirPathPrefix()+ "/CLASS/";
		this.checkFilePath(filePathPrefix, ResManager.loadKDString("EcClassStandardSqlExecuteAction.doExecute:找不到指定的分类标准预置SQL文件路径", "EcClassStandardSqlExecuteAction_0", "scm-pmm-mservice", new Object[0]));
		
		//从子任务配置里获取标准sql文件名
		DynamicObject subTaskConfig=this.getContext().getSubTaskMapConfig().get(this.getSubTaskId());
		String param=subTaskConfig.getString("param");
		if(StringUtils.isNotBlank(param)){
			// Only the first field is used, so a param of "class.sql,other" runs the file at the
			// prefix plus "/CLASS/class.sql".
			String fileName=param.split(",")[0];
			
			SqlImportService importer=new SqlImportServiceImpl();
			
			// The SQL file is executed on the basedata route, not on the default one.
			importer.excuteSqlFileByFilePath(filePathPrefix+fileName, DBRoute.basedata);
			
		}else {
			// A null or blank param reaches this branch, and no SQL file is run.
			String errMsg=ResManager.loadKDString("EcClassStandardSqlExecuteAction.doExecute:找不到指定的分类标准预置SQL文件", "EcClassStandardSqlExecuteAction_1", "scm-pmm-mservice", new Object[0]);
			ExceptionWrapper.wrapExceptions(this.getContext().isIgnoreException(), errMsg);
		}
		
		//分类标准预置任务，更新已完成步骤.
		ecInitResult.upateEcInitResult(2, TaskStatusEnum.TASK_DOING.getValue());
		
		//任务完成后，更新子任务执行结果
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcClassStandardSqlExecuteAction.doExecute:商品分类标准预置结束");
	}

}
