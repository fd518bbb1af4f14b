/*
 * Runs the subtask that presets address matching data. It follows the same steps as the address
 * import: mark the subtask in progress, check the ADDR folder, and run the SQL from the zip file
 * named first in the subtask's "param". The SQL goes to the "pur" route in batches of 500. A blank
 * param goes through ExceptionWrapper with the ignore-exception flag. Afterwards it adds progress
 * 5 to the overall result and marks the subtask successful.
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
 *功能描述：电商地址匹配预置
 *
 */
public class EcAddressRelationImportAction extends AbstractEcInitializeAction {
	
	private static final Log log = LogFactory.getLog(EcAddressRelationImportAction.class);

	@Override
	public void doExecute() {
		log.info("EcAddressRelationImportAction.doExecute:电商地址匹配预置开始");
		
		// Kept in a local here, unlike the field used by the address import; it is fetched fresh
		// from the result manager on each run.
		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());
		String filePathPrefix = this.getDirPathPrefix()+"/ADDR/";
		checkFilePath(filePathPrefix, ResManager.loadKDString("EcAddressRelationImportAction.doExecute:找不到指定的电商地址匹配预置SQL文件路径", "EcAddressRelationImportAction_0", "scm-pmm-mservice"));
		DynamicObject subTaskConfig = this.getContext().getSubTaskMapConfig().get(this.getSubTaskId());
		String param = subTaskConfig.getString("param");
		if (StringUtils.isNotBlank(param)) {
			// For example, a param of "rel.zip,x.zip" gives the path prefix + "/ADDR/rel.zip".
			// Later entries are ignored.
			String fileName = param.split(",")[0];
			SqlImportService importer = new SqlImportServiceImpl();
			// The target is the "pur" route, the same as the plain address import, with batches of
			// 500 statements.
			importer.batchExcuteSqlFileByZipFile(500, filePathPrefix+fileName, new DBRoute("pur"));
		}else {
			//未配置文件，抛异常
			ExceptionWrapper.wrapExceptions(this.getContext().isIgnoreException(),
					ResManager.loadKDString("EcAddressRelationImportAction.doExecute:找不到指定的电商地址匹配预置SQL文件", "EcAddressRelationImportAction_1", "scm-pmm-mservice"));

		}
		// The overall status stays TASK_DOING while this subtask's detail is set to TASK_SUCCESS.
		ecInitResult.upateEcInitResult(5, TaskStatusEnum.TASK_DOING.getValue());
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcAddressRelationImportAction.doExecute:电商地址匹配预置结束");
	}

}
