/*
 * Imports four-level administrative address data as one initialization subtask. It marks the
 * subtask in progress and checks the ADDR folder under the directory prefix. It then runs the SQL
 * from the zip file named first in the subtask's "param" setting. Unlike the e-commerce address
 * imports, the statements go to the basedata route. A blank param is reported through
 * ExceptionWrapper with the context's ignore-exception flag. Afterwards it reports progress 5 and
 * marks the subtask successful.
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
 * 行政区划四级地址导入
 *
 */

public class EcBdAddressImport4JdAction extends AbstractEcInitializeAction {

	private static final Log log = LogFactory.getLog(EcBdAddressImport4JdAction.class);
	
	/**
	 * Reassigned at the start of each doExecute from the result manager.
	 */
	private EcInitResult ecInitResult;

	@Override
	public void doExecute() {
		log.info("EcBdAddressImport4JdAction.doExecute:行政区划四级地址导入开始");
		ecInitResult = this.getResultManager().getEcInitResult();
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		//本地路径
		String filePathPrefix = this.getDirPathPrefix()+"/ADDR/";
		// The folder check happens before the config lookup, so a missing folder gets its own
		// message.
		checkFilePath(filePathPrefix, ResManager.loadKDString("EcBdAddressImport4JdAction.doExecute:找不到指定的行政区划四级地址预置SQL文件路径", "EcBdAddressImport4JdAction_0", "scm-pmm-mservice"));
		DynamicObject subTaskConfig = this.getContext().getSubTaskMapConfig().get(this.getSubTaskId());
		String param = subTaskConfig.getString("param");
		
		if (StringUtils.isNotBlank(param)) {
			//行政区划四级地址导入
			String fileName = param.split(",")[0];
			SqlImportService importer = new SqlImportServiceImpl();
			// The statements run in batches of 500 on DBRoute.basedata rather than the "pur"
			// route. For example, a param of "bd.zip,x.zip" reads prefix + "/ADDR/bd.zip".
			importer.batchExcuteSqlFileByZipFile(500, filePathPrefix+fileName, DBRoute.basedata);
		}else {
			//未配置文件，抛异常
			ExceptionWrapper.wrapExceptions(this.getContext().isIgnoreException(),
					ResManager.loadKDString("EcBdAddressImport4JdAction.doExecute:找不到指定的行政区划四级地址预置SQL文件", "EcBdAddressImport4JdAction_1", "scm-pmm-mservice"));
		}
		// The overall result stays TASK_DOING with progress 5, while only this subtask's detail
		// becomes TASK_SUCCESS.
		ecInitResult.upateEcInitResult(5, TaskStatusEnum.TASK_DOING.getValue());
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcBdAddressImport4JdAction.doExecute:行政区划四级地址导入结束");
	}

}
