/*
 * Starts a goods-class Excel import through the pmm import service and waits for it by polling an
 * import-log record. doExecute marks the subtask as running and creates a bos_importlog row
 * through createImportlog. It passes that row's key and the page id to startImport, then reads the
 * row's importstatus every two seconds until it becomes "1" or the configured number of checks is
 * exceeded. If success was never seen it reports through ExceptionWrapper, and it finally records
 * step 5 and the subtask's success.
 */
package kd.scm.pmm.service.ecinit.action;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;
import kd.scm.pmm.service.ecinit.utils.ExceptionWrapper;

/**
 * @Description 商品分类excel导入
 **/
public class EcClassExcelImportAction extends AbstractEcInitializeAction {

	private static Log log = LogFactory.getLog(EcClassExcelImportAction.class);

	private static final String billFormId = "mdr_goodsclass";
	private static final String BOS_IMPORTLOG = "bos_importlog"; // 导入日志

	@Override
	public void doExecute() {
		log.info("EcClassExcelImportAction.doExecute:商品分类Excel导入开始");

		EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
		// 任务开始执行，对结果信息进行更新，防止执行任务途中终止
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());

		// 输入参数
		EcInitializeArgs args = this.getContext().getInputArgs();
		// The new log row's primary key links this task to the import run: startImport receives it
		// as a string, and the polling filter below uses it to find the status.
		Object logId = createImportlog(billFormId, ResManager
				.loadKDString("商品分类", "EcClassExcelImportAction_0", "scm-pmm-mservice", new Object[0]));
		
		DispatchServiceHelper.invokeBOSServiceByAppId("pmm", "importService", "startImport",
				new Object[]{args.getPageId(), logId.toString()});

		// 从子任务配置里获取导入状态检查次数
		DynamicObject subTaskConfig = this.getContext().getSubTaskMapConfig().get(this.getSubTaskId());
		String param = subTaskConfig.getString("param");
		// The default of 30 checks applies when the subtask param is blank; otherwise the first
		// comma-separated field is used, so "20,x" gives "20".
		String internalTimes = "30";
		if (StringUtils.isNotBlank(param)) {
			internalTimes = param.split(",")[0];
		}

		boolean flag = true;
		boolean success = false;
		int waitTimes = 0;
		QFilter filter = new QFilter("id", "=", logId);
		try {
			while (flag) {
				Thread.sleep(2000);
				waitTimes++;
				DynamicObject dyo = QueryServiceHelper.queryOne(BOS_IMPORTLOG, "importstatus", new QFilter[] {filter});
				String state = dyo.getString("importstatus");
				// Success is tested before the limit, so a "1" seen on the last allowed check
				// still counts.
				if (StringUtils.equals("1", state)) {// 成功
					flag = false;
					success = true;
					continue;
				}
				// Traced with the default: the 31st poll makes waitTimes 31, and 31 > 30 ends the
				// loop, after about 62 seconds of sleeping in all.
				if (waitTimes > Parser.toInt(internalTimes)) {
					flag = false;
				}
			}
		} catch (Exception e) {
			// An interrupted sleep or a failed query ends up here with success still false, so if
			// wrapExceptions returns, the check below reports as well.
			String msg = ResManager.loadKDString("导入商品分类异常，异常原因：", "EcClassExcelImportAction_1", "scm-pmm-mservice", new Object[0]);
			ExceptionWrapper.wrapExceptions(this.getContext().isIgnoreException(), msg + ExceptionUtil.getStackTrace(e));
		}
		
		if(!success){
			ExceptionWrapper.wrapExceptions(this.getContext().isIgnoreException(), ResManager
					.loadKDString("导入商品分类异常，请查询后台日志分析", "EcClassExcelImportAction_2", "scm-pmm-mservice", new Object[0]));
		}
		
		// 商品分类导入,更新已完成步骤.
		ecInitResult.upateEcInitResult(5, TaskStatusEnum.TASK_DOING.getValue());

		// 任务完成后，更新子任务执行结果
		ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
		log.info("EcClassExcelImportAction.doExecute:商品分类Excel导入结束");
	}

	/**
	 * 
	 * @Description 创建导入日志
	 */
	private Object createImportlog(String billFormId, String name) {
		// Builds a new bos_importlog entity from cached metadata and fills name, bill status "C",
		// import status "0" and creation time. It then assigns a bill number from the
		// bos_importlog code rule, saves the entity and returns the saved object's primary key.
		DynamicObjectType objType = EntityMetadataCache.getDataEntityType(BOS_IMPORTLOG);
		DynamicObject dyn = (DynamicObject)objType.createInstance();
		dyn.set("name", name);
		dyn.set("billstatus", "C");
		// "0" is the starting state; the polling loop in doExecute waits for this field to become
		// "1".
		dyn.set("importstatus", "0");
		dyn.set("createtime", TimeServiceHelper.now());
		String billno = CodeRuleServiceHelper.getNumber(BOS_IMPORTLOG, dyn, null);
		dyn.set("billno", billno);
		dyn = (DynamicObject) BusinessDataWriter.save(objType, new Object[] {dyn})[0];
		return dyn.getPkValue();
	}

}
