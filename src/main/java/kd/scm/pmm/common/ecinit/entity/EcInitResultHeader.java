/*
 * Holds one result record of an EC initialization run, with each Java property mapped by
 * OrmMapping to a pmm_initresult field, plus that record's entry rows keyed by sub-task id.
 * Callers fill values through the setters and separately record which properties changed with
 * setDirtyFlag. Besides the values, the dirty set is the only state the object keeps. Nothing here
 * clears it, so it only grows.
 */
package kd.scm.pmm.common.ecinit.entity;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.OrmMapping;

/**
 * 电商初始化结果表头（pmm_initresult）
 */
@OrmMapping(entity = "pmm_initresult", fields = {"id=id", "taskId=task", "startTime=starttime", "time=time", "status=status",
        "progress=progress", "executor=executor", "emalAuthId=emalauth", "createTime=createtime", "creator=creator",
        "modifyTime=modifytime", "modifier=modifier"})
public class EcInitResultHeader {

    private Long id;
    private Long taskId;
    private Date startTime;
    private Long time;
    private String status;
    // Primitive fields (progress, executor, creator, modifier) default to 0 rather than null, so
    // an unset value cannot be told apart from a real zero.
    private int progress;
    private long executor;
    private Long emalAuthId;
    private Date createTime;
    private long creator;
    private Date modifyTime;
    private long modifier;
    /** 子任务id - 结果分录 */
    private final Map<Long, EcInitResultEntryRow> entryRows = new LinkedHashMap<>(16);
    // Being a set, marking a property twice records it once; names are free strings and are not
    // checked against the OrmMapping property list.
    private final Set<String> dirtyFlags = new HashSet<>(8);

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getExecutor() {
        return executor;
    }

    public void setExecutor(long executor) {
        this.executor = executor;
    }

    public Long getEmalAuthId() {
        return emalAuthId;
    }

    public void setEmalAuthId(Long emalAuthId) {
        this.emalAuthId = emalAuthId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getModifier() {
        return modifier;
    }

    public void setModifier(long modifier) {
        this.modifier = modifier;
    }

    public Map<Long, EcInitResultEntryRow> getEntryRows() {
        // Returns the live map, so callers add or remove rows on it directly; the field is final
        // and never replaced.
        return entryRows;
    }

    /** 标记需要更新的属性，更新时只写入已标记的属性 */
    public void setDirtyFlag(String property) {
        // No setter calls this, so a changed value counts as dirty only when the caller also marks
        // it here.
        dirtyFlags.add(property);
    }

    public Set<String> getDirtyFlags() {
        // Returns the live set, not a copy.
        return dirtyFlags;
    }
}
