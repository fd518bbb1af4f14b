/*
 * Builds, for each target protocol id, a map of field values taken from the source contracts whose
 * entry ids are the keys of the input map. One query reads the contract header and entry rows. The
 * first row seen for each protocol sets its dates and the auto-sold-out flag, and files the
 * protocol under its supplier and under its creator. Those two groupings then drive two more
 * queries: users give the handling department, and suppliers give the collaboration flags, party B
 * and the business partner. The returned map is keyed by protocol id.
 */
package kd.scm.pmm.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.DateUtil;

public class PmmSrcContactToProtocolAfterConvertServiceImpl implements IPmmSrcContactToProtocolAfterConvertService{
	
	static private Log log = LogFactory.getLog(PmmSrcContactToProtocolAfterConvertServiceImpl.class);

	@Override
	public Map<Long, Map<String, Object>> getUpdateFieldMap(Map<Long, Long> srcContactEntryIdAndProtocolMap) {
		log.info("============PmmSrcContactToProtocolAfterConvertServiceImpl start============");
		log.info("PmmSrcContactToProtocolAfterConvertServiceImpl:srcContactEntryIdAndProtocolMap:" + SerializationUtils.toJsonString(srcContactEntryIdAndProtocolMap));
		
		// The filter is on entry ids, so each returned row is one contract entry with its header
		// fields repeated, and its entry id maps back to a protocol through the input map.
		DynamicObjectCollection srcContracts = QueryServiceHelper.query("src_contract", 
				"id,creator,auditdate,entryentity.id,entryentity.supplier supplier", 
				new QFilter[]{new QFilter("entryentity.id", "in", srcContactEntryIdAndProtocolMap.keySet())});
		Map<Long, Map<String, Object>> protocolInfoMap = new HashMap<>(srcContracts.size());
		Map<Long, List<Long>> supplierAndProtocolIdsMap = new HashMap<>(srcContracts.size());
		Map<Long, List<Long>> creatorAndProtocolIdsMap = new HashMap<>(srcContracts.size());
		for (DynamicObject srcContract: srcContracts) {
			Long protocolId = srcContactEntryIdAndProtocolMap.get(srcContract.getLong("entryentity.id"));
			// Several entries can map to one protocol; only the first row counts, so later rows
			// neither overwrite its values nor add the protocol again to the supplier or creator
			// lists.
			if (protocolInfoMap.get(protocolId) != null) {
				continue;
			}
			Map<String, Object> infoMap = protocolInfoMap.computeIfAbsent(protocolId, map -> new HashMap<>(8));
			
			List<Long> protocolIdList = supplierAndProtocolIdsMap.computeIfAbsent(srcContract.getLong("supplier"), list -> new ArrayList<>());
			protocolIdList.add(protocolId);
			//子采购方经营部门获取
			List<Long> protocolIdOfCreatorList = creatorAndProtocolIdsMap.computeIfAbsent(srcContract.getLong("creator"), list -> new ArrayList<>());
			protocolIdOfCreatorList.add(protocolId);
			//记录日期
			Date auditShortDate = DateUtil.string2date(DateUtil.date2str(srcContract.getDate("auditdate"), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
			infoMap.put("effectdate", auditShortDate);
			infoMap.put("protocolsigndate", auditShortDate);
			infoMap.put("invaliddate", DateUtil.addYear(auditShortDate, 1));
			//自动售罄
			infoMap.put("isautosoldout", Boolean.TRUE);
		}
		// Both helpers only fill maps created in the loop above, so they must run after it. A
		// protocol whose creator or supplier is not found keeps no department or supplier keys.
		addDeptInfo(creatorAndProtocolIdsMap, protocolInfoMap);
		addSupplierInfo(supplierAndProtocolIdsMap, protocolInfoMap);
		
		log.info("PmmSrcContactToProtocolAfterConvertServiceImpl:protocolInfoMap" + SerializationUtils.toJsonString(protocolInfoMap));
		log.info("============PmmSrcContactToProtocolAfterConvertServiceImpl end============");
		return protocolInfoMap;
	}
	
	/**
	 * A user query on entry fields returns one row per department entry. Rows marked part-time job
	 * or with a zero department are skipped. When a user has several qualifying rows, each one
	 * overwrites handledept_id, so the last row processed is kept.
	 */
	private void addDeptInfo(Map<Long, List<Long>> creatorAndProtocolIdsMap, Map<Long, Map<String, Object>> protocolInfoMap) {
		log.info("PmmSrcContactToProtocolAfterConvertServiceImpl:creatorAndProtocolIdsMap" + SerializationUtils.toJsonString(creatorAndProtocolIdsMap));
		DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id,entryentity.dpt dpt,entryentity.ispartjob ispartjob", 
				new QFilter[]{new QFilter("id", "in", creatorAndProtocolIdsMap.keySet())});
		for (DynamicObject user: users) {
			List<Long> protocolIds = creatorAndProtocolIdsMap.get(user.getLong("id"));
			long dpt = user.getLong("dpt");
			if (user.getBoolean("ispartjob") || 0L == dpt) {
				continue;
			}
			for (Long protocolId: protocolIds) {
				Map<String, Object> infoMap = protocolInfoMap.get(protocolId);
				infoMap.put("handledept_id", dpt);
			}
		}
	}
	
	/**
	 * The business partner is resolved once per supplier and written to every protocol of that
	 * supplier, together with the supplier id as party B. Both issrm and issupgood copy the
	 * supplier's issuppcolla flag.
	 */
	private void addSupplierInfo(Map<Long, List<Long>> supplierAndProtocolIdsMap, Map<Long, Map<String, Object>> protocolInfoMap) {
		log.info("PmmSrcContactToProtocolAfterConvertServiceImpl:supplierAndProtocolIdsMap" + SerializationUtils.toJsonString(supplierAndProtocolIdsMap));
		DynamicObjectCollection suppliers = QueryServiceHelper.query("bd_supplier", "id,issuppcolla", 
				new QFilter[]{new QFilter("id", "in", supplierAndProtocolIdsMap.keySet())});
		for (DynamicObject supplier: suppliers) {
			Long bizPartner = BizPartnerUtil.getBizPartnerBySupplier(supplier.getLong("id"));
			List<Long> protocolIds = supplierAndProtocolIdsMap.get(supplier.getLong("id"));
			boolean isSup = supplier.getBoolean("issuppcolla");
			for (Long protocolId: protocolIds) {
				Map<String, Object> infoMap = protocolInfoMap.get(protocolId);
				infoMap.put("issrm", isSup);
				infoMap.put("issupgood", isSup);
				//乙方
				infoMap.put("partyb_id", supplier.getLong("id"));
				//乙方往来业务伙伴
				infoMap.put("bizpartner_id", bizPartner);
			}
		}
	}
	
}
