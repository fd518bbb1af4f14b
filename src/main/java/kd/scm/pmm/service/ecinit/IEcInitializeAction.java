/*
 * Contract for one initialization step: callers set a sub-task ID, a context and a result manager,
 * then call the argument-free execute.
 */
package kd.scm.pmm.service.ecinit;

/**
 * 初始化引擎执行器
 *
 */
public interface IEcInitializeAction {

    /**
     * 设置子任务ID
     *
     * @param subTaskId
     */
    void setSubTaskId(Long subTaskId);

    /**
     * 设置上下文
     *
     * @param context
     */
    void setContext(EcInitializeContext context);

    public void execute();


    void setResultManager(EcInitResultManager resultManager);
}
