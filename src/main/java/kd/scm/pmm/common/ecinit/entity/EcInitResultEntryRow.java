/*
 * Holds one sub-task result row of an e-commerce initialisation result, mapped field by field to
 * the entry through OrmMapping. Setters only store values and never mark a property dirty. A
 * caller must call setDirtyFlag for each property it changes before the row is updated.
 */
package kd.scm.pmm.common.ecinit.entity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.OrmMapping;

/**
 * 电商初始化结果分录（pmm_initresult.entryentity）：entryId 为分录id，id 为表头id
 */
@OrmMapping(entity = "pmm_initresult", entry = "entryentity", parent = "id", fields = {"entryId=id", "seq=seq",
        "subTaskId=subtask", "subStatus=substatus", "subStartTime=substarttime", "subTime=subtime", "detail=detail"})
public class EcInitResultEntryRow {

    private Long entryId;
    private Long id;
    private int seq;
    private Long subTaskId;
    private String subStatus;
    private Date subStartTime;
    // Primitive, so it reads 0 until set.
    private long subTime;
    private String detail;
    // Names of properties marked for update. It starts empty, keeps each name once and is never
    // cleared here.
    private final Set<String> dirtyFlags = new HashSet<>(8);

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setsubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public Date getSubStartTime() {
        return subStartTime;
    }

    public void setSubStartTime(Date subStartTime) {
        this.subStartTime = subStartTime;
    }

    public long getSubTime() {
        return subTime;
    }

    public void setSubTime(Long subTime) {
        this.subTime = subTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** 标记需要更新的属性，更新时只写入已标记的属性 */
    public void setDirtyFlag(String property) {
        dirtyFlags.add(property);
    }

    // Returns the live set, not a copy, so changes made through it affect this row.
    public Set<String> getDirtyFlags() {
        return dirtyFlags;
    }
}
