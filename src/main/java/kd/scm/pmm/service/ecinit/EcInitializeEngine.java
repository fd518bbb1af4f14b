/*
 * Runs a mall-initialization job as an ordered series of action classes listed on a pmm_initconfig
 * record, saving progress after each action so that a failed run can be resumed later.
 * doEcInitialize builds a fresh context from the input arguments. retryEcInitialize and
 * retryBySkipCurrFailedTask rebuild the context from JSON stored on a pmm_initresult record. All
 * three paths go through handleTask, which locks the pmm_ecadmit record, runs innerDoTask, and on
 * any throwable writes the error to the result record and marks the admit record failed. The
 * shared state is the context's map of actions still to run: each finished action is removed from
 * it and then saved.
 */
package kd.scm.pmm.service.ecinit;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.utils.TimeUtils;

public class EcInitializeEngine {

    private static final Log LOG = LogFactory.getLog(EcInitializeEngine.class);

    /**
     * Set only by doEcInitialize; the retry methods build their own local context and result
     * manager.
     */
    private EcInitializeContext context;

    private EcInitResultManager resultManager;

    /**
     * Holds the per-tenant suspend flag that innerDoTask checks before each action and handleTask
     * clears when a run ends.
     */
    private static final IAppCache redisBdCache = AppCache.get("scm");

    /**
     * Fails with KDBizException before taking any lock if the configured pmm_initconfig record
     * does not exist.
     */
    public void doEcInitialize(EcInitializeArgs ecInitializeArgs) {
        String msg = ResManager.loadKDString("初始化开始,参数: ", "EcInitializeEngine_0", "scm-pmm-mservice", new Object[0]);
        LOG.info("EcInitializeEngine.doEcInitialize:" + EcPlatformEnum.fromVal(ecInitializeArgs.getPlatform()).getName() + msg
                + ecInitializeArgs);
        this.context = new EcInitializeContext();
        this.context.setInputArgs(ecInitializeArgs);
        this.context.setIgnoreException(ecInitializeArgs.isIgnoreExcetions());
        // 2. 查询配置
        Long taskConfigId = ecInitializeArgs.getTaskConfigId();
        this.context.setTaskConfigId(taskConfigId);
        this.context.setEcAdmitId(ecInitializeArgs.getId());
        DynamicObject config = BusinessDataServiceHelper.loadSingle(taskConfigId, EntityMetadataCache.getDataEntityType("pmm_initconfig"));
        if (config == null) {
            throw new KDBizException(ResManager.loadKDString("商城初始化配置未找到，请检查", "EcInitializeEngine_1", "scm-pmm-mservice", new Object[0]));
        }
        this.context.setTaskConfig(config);
        // Unlike the retry paths, create(context) is not called on this manager; innerDoTask
        // checks whether the manager already holds a loaded result to tell a retry from a first
        // run.
        this.resultManager = new EcInitResultManager();
        // 3. 开始处理任务
        this.handleTask(this.context, this.resultManager);
        LOG.info(ResManager.loadKDString("EcInitializeEngine.doEcInitialize:初始化结束", "EcInitializeEngine_2", "scm-pmm-mservice", new Object[0]));
    }

    /**
     * 初始化
     *
     * @param context
     * @param config
     */
    private void innerDoTask(EcInitializeContext context, DynamicObject config, EcInitResultManager resultManager) {
        LinkedHashMap<Long, String> actionsMap = new LinkedHashMap<>(16);
        // 重试时结果已加载：待执行任务为空即已全部执行，不再重新加载全部任务
        boolean retry = resultManager.getEcInitResult().getEcInitResult() != null;
        // The loop iterates a local copy, not the context's pending map itself, so removing
        // finished entries from the context inside the loop does not disturb the iteration.
        if (!retry && CollectionUtils.isEmpty(context.getActionsToBeRunMap())) {
            actionsMap = this.getActions(config, context);
            context.getActionsToBeRunMap().putAll(actionsMap);
        } else {
            actionsMap.putAll(context.getActionsToBeRunMap());
        }
        // On a retry an empty list means every action already ran; the loop is skipped and
        // handleTask records success.
        if (!retry && CollectionUtils.isEmpty(actionsMap)) {
            // 抛出异常
            throw new KDException(new ErrorCode("EcInitEngine init faild", ResManager.loadKDString("初始化引擎失败。", "EcInitializeEngine_3", "scm-pmm-mservice", new Object[0])));
        }
        for (Map.Entry<Long, String> entry : actionsMap.entrySet()) {
            String className = entry.getValue();
            // A new instance is made for each entry. It is null when the class cannot be loaded,
            // does not implement IEcInitializeAction, or cannot be constructed.
            IEcInitializeAction action = this.getClass(className);
            if (null == action) {
                String msg = ResManager.loadKDString("初始化引擎执行器失败：", "EcInitializeEngine_4", "scm-pmm-mservice", new Object[0]);
                throw new KDException(new ErrorCode("EcInitEngine init faild", msg + className));
            }
            // Checked before each action, so an action already running finishes first. The
            // exception goes through handleTask's failure path, and the remaining actions stay
            // pending in the saved context.
            if(StringUtils.equals(redisBdCache.get(this.getSuspendingKey(),String.class),"true")){
                String msg = ResManager.loadKDString("手工执行中止", "EcInitializeEngine_7", "scm-pmm-mservice", new Object[0]);
                throw new KDException(new ErrorCode("Excute suspeding", msg + className));
            }
            action.setSubTaskId(entry.getKey());
            action.setContext(context);
            action.setResultManager(resultManager);
            //执行具体的任务
            action.execute();

            // Removed only after execute returns normally. If execute throws, the entry stays
            // pending and a later retry runs it again.
            context.getActionsToBeRunMap().remove(entry.getKey());
            //保存进度
            this.saveContext(context);
        }
    }

    private String getSuspendingKey(){
        // The flag is scoped per tenant, not per admit record. For example, tenant 100 gives the
        // key "100_isSuspending".
        return new StringBuilder().append(RequestContext.get().getTenantId()).append("_").append("isSuspending").toString();
    }

    /**
     * Resumes from the saved pending map, so actions that already finished are not run again. The
     * admit record is set back to in progress before the lock is taken.
     */
    public void retryEcInitialize(Long ecInitResultId) {
        LOG.info(ResManager.loadKDString("EcInitializeEngine.retryEcInitialize开始", "EcInitializeEngine_5", "scm-pmm-mservice", new Object[0]));
        DynamicObject ecInitResult = BusinessDataServiceHelper.loadSingle(ecInitResultId, "pmm_initresult", "id,context");
        String contextStr = ecInitResult.getString("context");
        EcInitializeContext context = deSerializeConetext(contextStr);
        EcInitResultManager resultManager = new EcInitResultManager();
        resultManager.create(context);
        this.setInitStatus(context);
        this.handleTask(context, resultManager);
        LOG.info(ResManager.loadKDString("EcInitializeEngine.retryEcInitialize:重试结束", "EcInitializeEngine_6", "scm-pmm-mservice", new Object[0]));
    }

    /**
     * Same as retryEcInitialize, except that the failed or unfinished sub task is first marked as
     * manually passed and dropped from the pending map, so the run continues with the action after
     * it.
     */
    public void retryBySkipCurrFailedTask(Long ecInitResultId) {
        LOG.info(ResManager.loadKDString("EcInitializeEngine.retryBySkipCurrFailedTask开始", "EcInitializeEngine_8", "scm-pmm-mservice", new Object[0]));
        DynamicObject ecInitResult = BusinessDataServiceHelper.loadSingle(ecInitResultId, "pmm_initresult",
                "id,context,entryentity.subtask,entryentity.substatus,entryentity.detail");
        String contextStr = ecInitResult.getString("context");
        EcInitializeContext context = deSerializeConetext(contextStr);
        this.setManualHandle(ecInitResult, context);
        EcInitResultManager resultManager = new EcInitResultManager();
        resultManager.create(context);
        this.setInitStatus(context);
        this.handleTask(context, resultManager);
        LOG.info(ResManager.loadKDString("EcInitializeEngine.retryEcInitialize:重试结束", "EcInitializeEngine_9", "scm-pmm-mservice", new Object[0]));
    }

    /**
     * Only the first entry that is failed or in progress is changed, because of the break. The
     * result record is saved even when no entry matched.
     */
    private void setManualHandle(DynamicObject ecInitResult, EcInitializeContext context) {
        DynamicObjectCollection entrys = ecInitResult.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entrys) {
            String status = entry.getString("substatus");
            if (TaskStatusEnum.TASK_FAIL.getValue().equals(status) || TaskStatusEnum.TASK_DOING.getValue().equals(status)) {
                entry.set("substatus", TaskStatusEnum.TASK_SUCCESS.getValue());
                entry.set("detail", ResManager.loadKDString("手工标过", "EcInitializeEngine_10", "scm-pmm-mservice", new Object[0]));
                Long taskId = entry.getLong("subtask.id");
                // Sub task ids match the pending map's keys, which getActions takes from task.id.
                context.getActionsToBeRunMap().remove(taskId);
                break;
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {
                ecInitResult
        });

    }

    /**
     * 设置商城状态为进行中
     *
     * @param context
     */
    private void setInitStatus(EcInitializeContext context) {
        Long ecAdmitId = context.getEcAdmitId();
        DynamicObject dyo = BusinessDataServiceHelper.loadSingle(ecAdmitId,
                EntityMetadataCache.getDataEntityType("pmm_ecadmit"));
        dyo.set("openstatus", "4");
        SaveServiceHelper.save(new DynamicObject[] {
                dyo
        });
    }

    /**
     * 处理任务
     *
     * @param context
     */
    private void handleTask(EcInitializeContext context, EcInitResultManager resultManager) {
        // The mutex is keyed by the admit id and the "open" operation. If another holder has it,
        // no task runs and errMsg is thrown as a KDBizException.
        StringBuilder errMsg = new StringBuilder();
        if (MutexHelper.require("pmm_ecadmit", context.getInputArgs().getId(), "open", errMsg)) {
            try {
                this.innerDoTask(context, context.getTaskConfig(), resultManager);
                // Progress reaches 100 with success only when every pending action returned
                // normally.
                resultManager.getEcInitResult().upateEcInitResult(100, TaskStatusEnum.TASK_SUCCESS.getValue());
            } catch (Throwable e) {
                LOG.error(e);
                this.writeErroToEcInitResult(context.getInputArgs().getEcInitResultId(), e, context);
                this.failEcAdmint(context.getEcAdmitId());
            } finally {
                // Both steps run in finally, so a stop request applies only to the run in progress
                // and never carries over to the next one.
                MutexHelper.release("pmm_ecadmit", "open", String.valueOf(context.getInputArgs().getId()));
                redisBdCache.remove(this.getSuspendingKey());
            }
        } else {
            throw new KDBizException(errMsg.toString());
        }
    }

    /**
     * 获取行动
     * 
     *
     * @param configObj
     * @return
     */
    private LinkedHashMap<Long, String> getActions(DynamicObject configObj, EcInitializeContext context) {
        // Returns a map of task id to class name in ascending subsort order, keeping only valid
        // entries with a non-blank class name. For example, task A with subsort 2 and task B with
        // subsort 1 give the order B, A. With putIfAbsent, a repeated task id keeps its
        // lowest-subsort entry.
        LinkedHashMap<Long, String> actions = new LinkedHashMap<>(16);
        if (null != configObj) {
            DynamicObjectCollection col = configObj.getDynamicObjectCollection("entryentity");
            // Sorts the config's own collection in place.
            col.sort(new Comparator<DynamicObject>() {

                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    return o1.getInt("subsort") - o2.getInt("subsort");
                }
            });

            for (DynamicObject entry : col) {
                String className = entry.getString("task.classname");
                if (!StringUtils.isBlank(className) && entry.getBoolean("valid")) {
                    actions.putIfAbsent(entry.getLong("task.id"), className);
                }
            }
        }
        return actions;
    }

    /**
     * 根据类名创建行动
     *
     * @param calssName
     * @return
     */
    private IEcInitializeAction getClass(String calssName) {
        // Needs an accessible no-argument constructor. Failures are logged at info level and
        // turned into null, which innerDoTask converts into a KDException.
        try {
            Class<?> clazz = Class.forName(calssName);
            return (IEcInitializeAction)clazz.newInstance();
        } catch (Exception e) {
            LOG.info(ExceptionUtil.getStackTrace(e));
        }
        return null;
    }

    /**
     * 设置商城状态为失败
     *
     * @param ecAdmitId 入驻申请单id
     */
    private void failEcAdmint(Long ecAdmitId) {
        // Sets status "5", which is marked as failed in the doc comment, in contrast with "4" for
        // in progress in setInitStatus.
        DynamicObject dyo = BusinessDataServiceHelper.loadSingle(ecAdmitId,
                EntityMetadataCache.getDataEntityType("pmm_ecadmit"));
        dyo.set("openstatus", "5");
        SaveServiceHelper.save(new DynamicObject[] {
                dyo
        });
    }

    /**
     * 在任务执行过程保存上下文
     */
    public void saveContext(EcInitializeContext context) {
        Long ecInitResultId = context.getInputArgs().getEcInitResultId();
        QFilter filter = new QFilter("id", "=", ecInitResultId);
        DynamicObject[] resultDyos =
            BusinessDataServiceHelper.load("pmm_initresult", "id,context", new QFilter[] {
                filter
            }, "starttime desc");
        // If the result record is missing, progress is silently not persisted and the run
        // continues.
        if (resultDyos == null || resultDyos.length == 0) {
            return;
        }
        DynamicObject resultDyo = resultDyos[0];
        // A copy is serialized because serializeContext clears taskConfig and subTaskMapConfig on
        // the object it is given. Serializing the live context would strip the config from the
        // actions still to run.
        EcInitializeContext copyContext = new EcInitializeContext();
        copyContext.setActionsToBeRunMap(context.getActionsToBeRunMap());
        copyContext.setEcAdmitId(context.getEcAdmitId());
        copyContext.setIgnoreException(context.isIgnoreException());
        copyContext.setInputArgs(context.getInputArgs());
        copyContext.setTaskConfigId(context.getTaskConfigId());
        resultDyo.set("context", serializeContext(copyContext));
        SaveServiceHelper.save(new DynamicObject[] {
                resultDyo
        });
    }

    /**
     * 出现异常将异常信息记录
     *
     * @param ecInitResultId 初始化结果记录id
     * @param ex 异常
     */
    private void writeErroToEcInitResult(Long ecInitResultId, Throwable ex, EcInitializeContext context) {
        // Without a result id or an exception, nothing is written, but handleTask still marks the
        // admit record failed.
        if (ecInitResultId == null) {
            return;
        }
        if (ex == null) {
            return;
        }
        String errInfo = ExceptionUtil.wrapExceptionErrorInfo(ex);
        QFilter filter = new QFilter("id", "=", ecInitResultId);
        DynamicObject[] resultDyos = BusinessDataServiceHelper.load("pmm_initresult",
                "id,progress,time,starttime,status,context,entryentity.subtask,entryentity.substarttime,entryentity.subtime,entryentity.substatus,entryentity.detail",
                new QFilter[] {
                        filter
                },
                "starttime desc");
        if (resultDyos == null || resultDyos.length == 0) {
            return;
        }
        DynamicObject resultDyo = resultDyos[0];
        resultDyo.set("progress", 100);
        resultDyo.set("time", TimeUtils.getSecond(resultDyo.getDate("starttime"), TimeServiceHelper.now()));
        resultDyo.set("status", TaskStatusEnum.TASK_FAIL.getValue());
        // Serializes the live context directly, clearing its config. This is harmless here because
        // no more actions run after a failure.
        resultDyo.set("context", serializeContext(context));
        DynamicObjectCollection entrys = resultDyo.getDynamicObjectCollection("entryentity");
        DynamicObject doingEntry = null;
        // Picks the entry to blame. The first entry that is in progress or failed wins at once;
        // otherwise the first not-started entry; otherwise the last entry. For example, statuses
        // success, not started, not started select the second entry.
        for (DynamicObject entry : entrys) {
            String status = entry.getString("substatus");
            if (TaskStatusEnum.TASK_DOING.getValue().equals(status) || TaskStatusEnum.TASK_FAIL.getValue().equals(status)) {
                doingEntry = entry;
                break;
            }
            if (doingEntry == null && TaskStatusEnum.TASK_NOSTART.getValue().equals(entry.getString("substatus"))) {
                doingEntry = entry;
            }
        }
        if (doingEntry == null && !entrys.isEmpty()) {
            doingEntry = entrys.get(entrys.size() - 1);
        }
        if (doingEntry != null) {
            // An entry that never started is given a start time now and a duration of 1, so the
            // failed row still shows timing.
            if (doingEntry.getInt("subtime") == 0) {
                doingEntry.set("substarttime", TimeServiceHelper.now());
                doingEntry.set("subtime", "1");
            }
            doingEntry.set("substatus", TaskStatusEnum.TASK_FAIL.getValue());
            // Error detail is cut to its first 2000 characters.
            doingEntry.set("detail", errInfo.length() > 2000 ? errInfo.substring(0, 2000) : errInfo);
        }

        SaveServiceHelper.save(new DynamicObject[] {
                resultDyo
        });
    }

    private String serializeContext(EcInitializeContext context) {
        // Mutates its argument so the config record and per-subtask config are not written into
        // the JSON.
        context.setTaskConfig(null);
        context.getSubTaskMapConfig().clear();
        return SerializationUtils.toJsonString(context);
    }

    private EcInitializeContext deSerializeConetext(String contextStr) {
        // A blank string gives an empty context without loading any config.
        if (StringUtils.isBlank(contextStr)) {
            return new EcInitializeContext();
        }
        EcInitializeContext context =
            SerializationUtils.fromJsonString(contextStr, EcInitializeContext.class);
        // The config is reloaded from the database because serializeContext removed it before
        // saving.
        DynamicObject taskConfig = BusinessDataServiceHelper.loadSingle(context.getTaskConfigId(), "pmm_initconfig");
        context.setTaskConfig(taskConfig);
        return context;
    }

}
