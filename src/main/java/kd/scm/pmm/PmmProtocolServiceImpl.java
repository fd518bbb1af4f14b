/*
 * Takes a map with an optype and a list of source bill ids, loads the pmm_protocol records whose
 * srcid is in that list, and for optype bizinvalid or bizterminate acts on each record by its
 * billstatus. Status C records get the invalid or protocolend operation, status B records are
 * unsubmitted and then deleted, and status A records are deleted. updateProtocolStatus builds the
 * result map, doUpdateProtocilStatus sorts the records and chooses the operations, and doOperate
 * runs each batch. All three share that map, whose status drops from all to part and whose errmsg
 * grows with each failed batch.
 */
package kd.scm.pmm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pmm.service.IPmmProtocolService;

/**
 * 寻源微服务调用，不做分录定点保留量反写和寻源反写状态
 */
public class PmmProtocolServiceImpl implements IPmmProtocolService{

	private static Log log = LogFactory.getLog(PmmProtocolServiceImpl.class);

	@Override
	public Map<String, Object> updateProtocolStatus(Map<String, Object> paramMap) throws Exception {
		log.info("updateProtocolStatus供应链参数"+paramMap);
		Map<String,Object> dataMap = new HashMap<>(1024);
		// status stays all unless some operation fails; errmsg starts empty so that failure
		// messages can be appended to it.
		dataMap.put("status","all");
		dataMap.put("errmsg","");
		// String.valueOf turns a missing optype into "null", which the switch sends to the default
		// branch, so the switch never receives a null.
		String optype = String.valueOf(paramMap.get("optype"));

		List<Long> bills = (List<Long>) paramMap.get("bills");
		String conSelectors = "id,billno,protocolstatus,billstatus";
		// Matches on srcid, so bills holds source ids rather than protocol ids.
		QFilter conQFilter = new QFilter("srcid","in",bills);
		DynamicObject[] cons = BusinessDataServiceHelper.load("pmm_protocol",conSelectors,conQFilter.toArray());
		switch (optype){
			case "bizinvalid":
			case "bizterminate":
				doUpdateProtocilStatus(cons,optype,dataMap);
				break;
			default:
				break;
		}
		return dataMap;
	}

	private void doUpdateProtocilStatus(DynamicObject[] cons, String optype, Map<String, Object> dataMap) {

		List<DynamicObject> needWriteDyn = new ArrayList<>(1024);
		Set<Long> submitDyn = new HashSet<>(1024);
		Set<Long> saveDyn = new HashSet<>(1024);
		// Each record lands in at most one group, and records with any other billstatus are left
		// untouched.
		for (DynamicObject info : cons){
				if("C".equals(info.getString("billstatus"))){
					needWriteDyn.add(info);
				}
				if("A".equals(info.getString("billstatus"))){
					saveDyn.add(info.getLong("id"));
				}
				if("B".equals(info.getString("billstatus"))){
					submitDyn.add(info.getLong("id"));
				}
		}
		Set<Long> bizinvalidSet = new HashSet<>(1024);
		Set<Long> bizterminateSet = new HashSet<>(1024);
		// optype is one of two values here, so every C record goes into exactly one set; e.g.
		// bizterminate with C records 5 and 7 gives bizterminateSet {5,7} and an empty
		// bizinvalidSet.
		if(needWriteDyn.size() > 0){
			for (DynamicObject info : needWriteDyn){

				if("bizinvalid".equals(optype)){
					bizinvalidSet.add(info.getLong("id"));
				}
				if("bizterminate".equals(optype)){
					bizterminateSet.add(info.getLong("id"));
				}
			}
			log.info("bizinvalidSet="+SerializationUtils.toJsonString(bizinvalidSet));
			log.info("bizterminateSet="+SerializationUtils.toJsonString(bizterminateSet));
		}

		// One option object is shared by every operation below, so non-strict mode applies to all
		// batches.
		OperateOption option = OperateOption.create();
		// 设置本次操作为非严格模式（操作时，任单个单据失败，不影响整体执行结果）
		option.setVariableValue("isStrict", "false");
		option.setVariableValue("ishasright", "true");// 是否存在单据操作权限

		if(bizinvalidSet.size() > 0){
			doOperate("invalid",option,dataMap,bizinvalidSet);
		}
		if(bizterminateSet.size() > 0){
			doOperate("protocolend",option,dataMap,bizterminateSet);
		}
		// Status B records are unsubmitted first, and only those are deleted afterwards.
		if(submitDyn.size() > 0 ){
			//撤销提交
			OperationResult unsubmitResult = OperationServiceHelper.executeOperate("unsubmit",
					"pmm_protocol", submitDyn.toArray(), option);
			String errmsg = null;
			if (!unsubmitResult.isSuccess()) {
				log.info(ExceptionUtil.getErrorInfoDetails(unsubmitResult.getAllErrorOrValidateInfo()));
				errmsg = ExceptionUtil.getErrorInfoDetails(unsubmitResult.getAllErrorOrValidateInfo());
				dataMap.put("status","part");
				dataMap.put("errmsg",dataMap.get("errmsg") + errmsg);
				// Keeps only the ids the unsubmit reports as successful; e.g. ids {1,2} with only
				// 2 unsubmitted leaves {2}, so record 1 is not deleted.
				submitDyn.retainAll(unsubmitResult.getSuccessPkIds());
			}
			if (!submitDyn.isEmpty()) {
				//删除撤销提交成功的数据
				doOperate("delete",option,dataMap,submitDyn);
			}
		}
		if (saveDyn.size() > 0) {
			//删除数据
			doOperate("delete",option,dataMap,saveDyn);
		}
	}

	/**
	 * Runs one operation on the given pmm_protocol ids; on failure it logs the details, sets
	 * status to part and appends the message to errmsg.
	 */
	private void doOperate(String opKey, OperateOption option, Map<String, Object> dataMap, Set<Long> idSet) {
		//执行操作
		OperationResult opResult = OperationServiceHelper.executeOperate(opKey,
				"pmm_protocol", idSet.toArray(), option);
		String errmsg = null;
		if (!opResult.isSuccess()) {
			log.info(opKey + "----" + ExceptionUtil.getErrorInfoDetails(opResult.getAllErrorOrValidateInfo()));
			errmsg = ExceptionUtil.getErrorInfoDetails(opResult.getAllErrorOrValidateInfo());
			dataMap.put("status","part");
			dataMap.put("errmsg",dataMap.get("errmsg") + errmsg);
		}
	}
}
