/*
 * Tracks the progress of one e-commerce initialization run as a header record with one entry row
 * per valid sub-task, kept in a map keyed by sub-task id. loadOrCreateEcInitResult must run first:
 * it reloads an existing result by the id in the input arguments or creates and saves a new one,
 * and it caches the header in this object. The update methods then change fields on that cached
 * header or its rows and write them back; they return without doing anything while no header is
 * loaded.
 */
package kd.scm.pmm.service.ecinit;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.datamanager.ReadWhere;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pmm.common.ecinit.entity.EcInitResultEntryRow;
import kd.scm.pmm.common.ecinit.entity.EcInitResultHeader;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.utils.TimeUtils;

/**
 * 电商初始化结果类
 *
 */
public class EcInitResult {

	protected static final Log logger = LogFactory.getLog(EcInitResult.class);
	/**
	 * Metadata for the header and row classes, resolved lazily by the getters and reused for every
	 * save, load and update.
	 */
	private IDataEntityType resultHeadType;
	private IDataEntityType resultEntryType;
	private EcInitResultHeader ecInitResult;

	// 结果类型
	public IDataEntityType getResultHeadType() {
		if (this.resultHeadType == null) {
			this.resultHeadType = OrmUtils.getDataEntityType(EcInitResultHeader.class);
		}
		return this.resultHeadType;
	}

	// 结果类型
	public IDataEntityType getResultEntryType() {
		if (this.resultEntryType == null) {
			this.resultEntryType = OrmUtils.getDataEntityType(EcInitResultEntryRow.class);
		}
		return this.resultEntryType;
	}

	public EcInitResultHeader getEcInitResult() {
		return this.ecInitResult;
	}

	public EcInitResultHeader loadOrCreateEcInitResult(EcInitializeContext context) {
		Long id = context.getInputArgs().getEcInitResultId();
		// An id of null or 0 means no earlier result, so a new global id is generated instead.
		if (id != null && Long.compare(0, id) != 0) {
			this.ecInitResult = loadEcInitResult(id);
			if (this.ecInitResult != null) {
				return this.ecInitResult;
			}
		} else {
			id = DBServiceHelper.genGlobalLongId();
		}
		// Reached also when a non-zero id has no stored header; the new result then reuses that
		// id.
		this.ecInitResult = createAndSaveEcInitResult(context, id);
		// Writes the id back so that later calls with the same input arguments reload this result
		// instead of creating another.
		context.getInputArgs().setEcInitResultId(id);
		return this.ecInitResult;
	}

	public void upateEcInitResult(int mProgess, String status) {
		if (this.ecInitResult == null) {
			return;
		}
		// mProgess is a step added to the stored progress.
		int totalProgress = this.ecInitResult.getProgress() + mProgess;
		// Only a single step of 100 or more marks completion. From 60, a step of 30 gives 90, a
		// step of 50 gives 110, which is held at 99, and a step of 100 gives 100.
		if (mProgess >= 100) {
			this.ecInitResult.setProgress(100);
		} else if (totalProgress >= 100) {
			this.ecInitResult.setProgress(99);
		} else {
			this.ecInitResult.setProgress(totalProgress);
		}
		// Recomputed from the fixed start time on every call, so it reflects the total time since
		// the run started, not the time since the last update.
		this.ecInitResult.setTime(
				TimeUtils.getSecond(this.ecInitResult.getStartTime(), TimeServiceHelper.now()));
		this.ecInitResult.setStatus(status);
		// Marks the three changed fields on the header before it is written back.
		this.ecInitResult.setDirtyFlag("Progress");
		this.ecInitResult.setDirtyFlag("Time");
		this.ecInitResult.setDirtyFlag("Status");
		BusinessDataWriter.update(getResultHeadType(), new Object[] { this.ecInitResult });
	}
	
	public void saveHeader(){
		if(this.ecInitResult != null){
			BusinessDataWriter.update(getResultHeadType(), new Object[] { this.ecInitResult });
		}
	}
	

	/**
	 * 更新子任务明细
	 */
	public void upateEcInitResultDetail(Long subTaskId, String status) {
		if (this.ecInitResult == null || subTaskId == null) {
			return;
		}
		// Rows are keyed by sub-task id, so an id with no row for this run is ignored.
		EcInitResultEntryRow resultEntryRow = this.ecInitResult.getEntryRows().get(subTaskId);
		if (resultEntryRow == null) {
			return;
		}
		resultEntryRow.setSubStatus(status);
		resultEntryRow.setDirtyFlag("SubStatus");
		// Starting a sub-task resets its start time and clears any detail left from an earlier
		// attempt.
		if (TaskStatusEnum.TASK_DOING.getValue().equals(status)) {
			resultEntryRow.setSubStartTime(TimeServiceHelper.now());
			resultEntryRow.setDirtyFlag("SubStartTime");
			resultEntryRow.setDetail("");
			resultEntryRow.setDirtyFlag("Detail");
		}
		// Adds the milliseconds since the sub-task's start to the stored time, so a sub-task run
		// twice sums both runs. For example, 2000 stored plus 1500 now gives 3500.
		if (TaskStatusEnum.TASK_SUCCESS.getValue().equals(status)) {
			long oldTime = resultEntryRow.getSubTime();
			long subTime = TimeUtils.getMilliSecond(resultEntryRow.getSubStartTime(), TimeServiceHelper.now());
			resultEntryRow.setSubTime(subTime + oldTime);
			resultEntryRow.setDirtyFlag("SubTime");
		}
		BusinessDataWriter.update(getResultEntryType(), new Object[] { resultEntryRow });
	}

	private EcInitResultHeader createAndSaveEcInitResult(EcInitializeContext context, Long ecInitResultId) {
		DynamicObject taskConfig = context.getTaskConfig();
		EcInitResultHeader resultHeader = new EcInitResultHeader();
		Date startTime = TimeServiceHelper.now();
		resultHeader.setId(ecInitResultId);
		resultHeader.setTaskId(context.getTaskConfigId());
		resultHeader.setStartTime(startTime);
		resultHeader.setTime(0L);
		resultHeader.setStatus(TaskStatusEnum.TASK_DOING.getValue());
		resultHeader.setProgress(0);
		resultHeader.setExecutor(RequestContext.get().getCurrUserId());
		resultHeader.setEmalAuthId(context.getEcAdmitId());
		resultHeader.setCreateTime(startTime);
		resultHeader.setCreator(RequestContext.get().getCurrUserId());
		resultHeader.setModifyTime(startTime);
		resultHeader.setModifier(RequestContext.get().getCurrUserId());
		DynamicObjectCollection taskConfigEntrys = taskConfig.getDynamicObjectCollection("entryentity");
		int seq = 1;
		for (DynamicObject entry : taskConfigEntrys) {
			// Only valid configuration entries get rows, and seq counts only those, so it stays 1,
			// 2, 3 with no gaps.
			if (!entry.getBoolean("valid")) {
				continue;
			}
			EcInitResultEntryRow resultRow = new EcInitResultEntryRow();
			resultRow.setEntryId(DBServiceHelper.genGlobalLongId());
			resultRow.setId(ecInitResultId);
			resultRow.setSeq(seq);
			resultRow.setsubTaskId(entry.getLong("task.id"));
			resultRow.setSubStatus(TaskStatusEnum.TASK_NOSTART.getValue());
			// Only the first row gets a start time here; the others get one when they are set to
			// the doing status.
			if (seq == 1) {
				resultRow.setSubStartTime(startTime);
			}
			// A second entry with the same task id replaces the earlier row in the map.
			resultHeader.getEntryRows().put(resultRow.getSubTaskId(), resultRow);
			seq++;
		}
		// The header is saved first; rows are saved only when at least one exists.
		SaveServiceHelper.save(getResultHeadType(), new Object[] { resultHeader });
		if (!resultHeader.getEntryRows().isEmpty()) {
			SaveServiceHelper.save(getResultEntryType(), resultHeader.getEntryRows().values().toArray());
		}
		return resultHeader;
	}

	private EcInitResultHeader loadEcInitResult(Long ecInitResultId) {
		Object[] resultObjs = BusinessDataServiceHelper.load(new Object[] { ecInitResultId }, getResultHeadType());
		if (resultObjs != null && resultObjs.length != 0) {
			EcInitResultHeader resultHeader = (EcInitResultHeader) resultObjs[0];
			IDataManager dataManager = DataManagerUtils.getDataManager(getResultEntryType());
			// Reads only the row records themselves, selected by the owning header's fid.
			dataManager.setSelectHeadOnly(true);
			List<SqlParameter> sqlParams = new ArrayList<>(1);
			sqlParams.add(new SqlParameter("fid", Types.BIGINT, ecInitResultId));
			ReadWhere where = new ReadWhere("fid = ?", sqlParams);
			Object[] entryObjs = dataManager.read(where);
			for (Object entryObj : entryObjs) {
				EcInitResultEntryRow entryRow = (EcInitResultEntryRow) entryObj;
				resultHeader.getEntryRows().put(entryRow.getSubTaskId(), entryRow);
			}
			return resultHeader;
		}
		// Returns null when no header exists for the id, which makes loadOrCreateEcInitResult
		// create a new result.
		return null;
	}

	/**
	 * Restarts timing, status and progress on the loaded header for a new run and saves only the
	 * header. Entry rows keep their statuses and accumulated times. It needs a header that
	 * loadOrCreateEcInitResult has already loaded.
	 */
	public void resetEcInitResultHeader() {
		Date startTime = TimeServiceHelper.now();
		this.ecInitResult.setStartTime(startTime);
		this.ecInitResult.setTime(0L);
		this.ecInitResult.setStatus(TaskStatusEnum.TASK_DOING.getValue());
		this.ecInitResult.setProgress(0);
		this.ecInitResult.setExecutor(RequestContext.get().getCurrUserId());

		SaveServiceHelper.save(getResultHeadType(), new Object[] { this.ecInitResult });
	}

}
