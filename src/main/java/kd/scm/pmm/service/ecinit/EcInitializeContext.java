/*
 * Carries the inputs and state of one initialization run: the arguments, the exception flag, the
 * task configuration and its id, an admit id and an ordered map of actions to run. Setting the
 * task configuration also fills the sub-task map from its entry rows, ordered by subsort. The
 * configuration and the sub-task map are transient, so a deserialized copy keeps only the ids,
 * arguments, flag and action map. Its sub-task map is then null, because field initializers do not
 * run on deserialization.
 */
package kd.scm.pmm.service.ecinit;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;

public class EcInitializeContext implements Serializable, Cloneable{

    private static final long serialVersionUID = -6479403424623033601L;
	private EcInitializeArgs inputArgs;
    private boolean ignoreException;
    private Long taskConfigId;

    private transient DynamicObject taskConfig; // 任务配置
    private Long ecAdmitId;

    // 子任务-配置 映射集合
    private transient LinkedHashMap<Long, DynamicObject> subTaskMapConfig = new LinkedHashMap<>(16);
    /**
     * A LinkedHashMap keeps the actions in insertion order.
     */
    private LinkedHashMap<Long, String> actionsToBeRunMap = new LinkedHashMap<>(16);

    public EcInitializeArgs getInputArgs() {
        return inputArgs;
    }

    public void setInputArgs(EcInitializeArgs inputArgs) {
        this.inputArgs = inputArgs;
    }

    public Long getTaskConfigId() {
        return taskConfigId;
    }

    public void setTaskConfigId(Long taskConfigId) {
        this.taskConfigId = taskConfigId;
    }

    public DynamicObject getTaskConfig() {
        return taskConfig;
    }

    /**
     * initSubTaskMapConfig only adds entries and never clears the map. Setting a second
     * configuration therefore keeps the earlier tasks, and passing null leaves the map unchanged.
     */
    public void setTaskConfig(DynamicObject taskConfig) {
        this.taskConfig = taskConfig;
        initSubTaskMapConfig(taskConfig);
    }

    public Long getEcAdmitId() {
        return ecAdmitId;
    }

    public void setEcAdmitId(Long ecAdmitId) {
        this.ecAdmitId = ecAdmitId;
    }

    public LinkedHashMap<Long, String> getActionsToBeRunMap() {
        return actionsToBeRunMap;
    }

    public void setActionsToBeRunMap(LinkedHashMap<Long, String> actionsToBeRunMap) {
        this.actionsToBeRunMap = actionsToBeRunMap;
    }

    public boolean isIgnoreException() {
        return ignoreException;
    }

    public void setIgnoreException(boolean ignoreException) {
        this.ignoreException = ignoreException;
    }

    /**
     * 根据传入的参数，初始化子任务、配置映射集合
     * @param configObj 初始化任务配置
     */
    private void initSubTaskMapConfig(DynamicObject configObj) {
        if(null != configObj){
            DynamicObjectCollection col = configObj.getDynamicObjectCollection("entryentity");
            // Sorts the configuration's own entry collection in place, ascending by subsort: for
            // subsort values 3 and 1 the comparator returns 2, so the entry with 1 comes first.
            col.sort(new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    return o1.getInt("subsort") - o2.getInt("subsort");
                }
            });
            // If two entries share a task id, putIfAbsent keeps the first one after sorting, which
            // has the lower subsort, and that entry fixes the task's position in the map.
            col.forEach(dyo -> subTaskMapConfig.putIfAbsent(dyo.getLong("task.id"), dyo.getDynamicObject("task")));
        }
    }

    public LinkedHashMap<Long, DynamicObject> getSubTaskMapConfig() {
        return this.subTaskMapConfig;
    }

}
