/*
 * Provides the shared base for e-commerce initialization steps: a caller injects the context,
 * sub-task id and result manager through the setters, then calls execute, which hands control to
 * the subclass's doExecute. Subclasses use the helpers to resolve resource paths from the task
 * configuration, run platform operations and poll a service flow. Every failure path goes through
 * ExceptionWrapper together with the context's ignore-exception flag.
 */
package kd.scm.pmm.service.ecinit;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pmm.service.ecinit.utils.ExceptionWrapper;

/**
 * 电商初始化Action
 *
 */
public abstract class AbstractEcInitializeAction implements IEcInitializeAction {

	private static final Log log = LogFactory.getLog(AbstractEcInitializeAction.class);
	/**
	 * Set through setContext before execute; getDirPathPrefix, getEcTypeName and all the failure
	 * paths read it.
	 */
	private EcInitializeContext context;
	private Long subTaskId;
	private EcInitResultManager resultManager;

	@Override
	public final void execute() {
		// Final, so subclasses cannot wrap or skip this entry point and put their work in
		// doExecute instead.
		doExecute();
	}

	public abstract void doExecute();

	public EcInitializeContext getContext() {
		return context;
	}

	@Override
	public void setContext(EcInitializeContext context) {
		this.context = context;
	}

	public Long getSubTaskId() {
		return subTaskId;
	}

	@Override
	public void setSubTaskId(Long subTaskId) {
		this.subTaskId = subTaskId;
	}

	public EcInitResultManager getResultManager() {
		return resultManager;
	}

	@Override
	public void setResultManager(EcInitResultManager resultManager) {
		this.resultManager = resultManager;
	}

	/**
	 * 获取指定路径前缀
	 */
	public String getDirPathPrefix() {
		// The task configuration's "sourcename" becomes the folder name, so "abc" yields
		// "/kd/scm/pmm/abc".
		String dirName = this.context.getTaskConfig().getString("sourcename");
		return "/kd/scm/pmm/" + dirName;
	}
	
	public void checkFilePath(String path, String msg){
		// A path with a leading "/" is looked up from the classpath root, which matches what
		// getDirPathPrefix produces.
		URL url = AbstractEcInitializeAction.class.getResource(path);
		if(null == url){
			throw new KDBizException(msg);
		}
	}
	
	public String getEcTypeName(){
		String ecType = context.getTaskConfig().getString("platform");
		return EcPlatformEnum.fromVal(ecType).getName();
	}
	
	public OperationResult doOperationByDataEntities(String entity, String opKey, DynamicObject[] dataEntities, OperateOption option){
		OperationResult opResult = OperationServiceHelper.executeOperate(opKey, entity, dataEntities, option);
		// A null result is not treated as a failure and is returned as is.
		if(null!=opResult && !opResult.isSuccess()){
			String err = ExceptionUtil.getErrorInfoDetails(opResult.getAllErrorOrValidateInfo());
			log.info("AbstractEcInitializeAction.doOperationByDataEntities执行操作："+opKey+"异常，异常原因："+err);
			// The message joins the entity's display name, the operation key, and the result
			// message followed by the detailed errors; the result is still returned to the caller
			// after this call.
			ExceptionWrapper.wrapExceptions(getContext().isIgnoreException(), MessageFormat.format(ResManager.loadKDString("{0}执行{1}操作异常，请联系管理员,异常原因：{2}", "AbstractEcInitializeAction_0", "scm-pmm-mservice", new Object[0]), EntityMetadataCache.getDataEntityType(entity).getDisplayName(), opKey, opResult.getMessage()+err));	
		}
		return opResult;
	}
	
	public OperationResult doOperationByIds(String entity, String opKey, Object[] ids, OperateOption option) {
		OperationResult opResult = OperationServiceHelper.executeOperate(opKey, entity, ids, option);
		if(null!=opResult && !opResult.isSuccess()){
			String err = ExceptionUtil.getErrorInfoDetails(opResult.getAllErrorOrValidateInfo());
			log.info("AbstractEcInitializeAction.doOperationByIds执行操作："+opKey+"异常，异常原因："+err);
			// Same failure handling as doOperationByDataEntities, but for operations addressed by
			// primary keys.
			ExceptionWrapper.wrapExceptions(getContext().isIgnoreException(), MessageFormat.format(ResManager.loadKDString("{0}执行{1}操作异常，请联系管理员,异常原因：{2}", "AbstractEcInitializeAction_0", "scm-pmm-mservice", new Object[0]), EntityMetadataCache.getDataEntityType(entity).getDisplayName(), opKey, opResult.getMessage()+err));	
		}
		return opResult;
	}

	public OperateOption getOperateOption(){
		OperateOption option = OperateOption.create();
		// Both flags are passed as the strings "true" and "false", not as booleans.
		option.setVariableValue("ishasright", String.valueOf(true));
		option.setVariableValue("isStrict", String.valueOf(false)); 
		return option;
	}
	
	protected void monitorServiceFlow(String serviceFlowNumber, int wiatTime, String expStr){
		    boolean flag = true;
		    boolean success = false;
		    int times = 0;
		    try {
			    // Starts the flow once and then polls the returned instance id; the flow's own
			    // result is not read here.
			    Long instanceId = ApiAccessor.invokeServiceFlow(serviceFlowNumber);
			    while(flag){
				    // The wait is in seconds, so wiatTime 5 sleeps 5000 ms before each state
				    // check, including the first one.
				    Thread.sleep(wiatTime*1000);
					Map<String, Object> flowResultMap = ApiAccessor.getServiceFlowState(instanceId);
					String state = Parser.toString(flowResultMap.get("state"));
					// Both "Complete" and "Terminated" count as success; any other state except
					// "Failed" keeps the loop polling.
					if(StringUtils.equals("Complete", state) || StringUtils.equals("Terminated", state)){
						flag = false;
						success = true;
					}else if(StringUtils.equals("Failed", state)){
						// times runs from 0 to 3 here, so a failing flow is retried four times and
						// stops on the fifth "Failed".
						if(times<=3){
							ApiAccessor.retryServiceFlow(instanceId);
							times++;
						}else{
							flag = false;
						}
					}
			    }
				
			}catch (Exception e) {
				String msg = ResManager.loadKDString("服务流程监控异常：", "AbstractEcInitializeAction_1", "scm-pmm-mservice", new Object[] {});	
				// Any exception from starting, polling or sleeping ends up here; success is still
				// false, so the check below also reports expStr.
				ExceptionWrapper.wrapExceptions(getContext().isIgnoreException(), msg + ExceptionUtil.getStackTrace(e));
			}
			
			if(!success){
				ExceptionWrapper.wrapExceptions(getContext().isIgnoreException(), expStr);
			}
		}
	
}
