/*
 * Rebuilds the price history log for self-purchased goods up to a cutoff date. It first deletes
 * every log row whose adjust date is on or before the cutoff. It then collects the goods named in
 * price adjustment bills confirmed by that date and processes them in pages of up to 1000 ids. For
 * each page, records are built from adjustment bills and from price audit bills, grouped by goods,
 * protocol and protocol entry, and sorted by effective date. Each record's previous price is then
 * chained from the record before it, and the records are saved as new log rows.
 */
package kd.scm.pmm.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.malcore.domain.GoodsPriceHistoryRecord;

/**
 * Keeps no per-call state: each page gets its own maps, which are passed between the private
 * helpers and dropped after saving.
 */
public class PmmSelfGoodsUpgradeServiceImpl implements IPmmSelfGoodsUpgradeService {

    /**
     * Shared logger for progress counts and save errors.
     */
    private static Log logger = LogFactory.getLog(PmmSelfGoodsUpgradeServiceImpl.class);

    /**
     * Page size for the goods ids; it also caps how many ids go into each "in" filter of the page
     * queries.
     */
    private static int Page_Index_Max = 1000;

    /*
     * 自采价目升级处理服务
     */
    @Override
    public void selfGoodsUpgradeExecuteService(Date cfmdate) {
        logger.info("input date=" + cfmdate);

        //1.删除价格库历史记录信息
        logger.info("delete data start");
        // Deletion runs before any rebuild. Rebuilt rows take their adjust date from a confirm
        // date on or before the cutoff, so a rerun with the same cutoff deletes them again rather
        // than duplicating them.
        deleteRecord(cfmdate);
        logger.info("delete data end");

        //2.循环数据 升级
        QFilter qFilter = new QFilter("cfmdate", "<=", cfmdate);
        // Goods are collected from every adjustment bill entry confirmed by the cutoff; the
        // self-purchase and entry-result filters are applied only later, when the page's records
        // are built.
        String selectors = "entryentity.goods.id";
        List<Long> ids = new ArrayList<>(16);

        try(DataSet prodpoolds = QueryServiceHelper.queryDataSet("PmmSelfGoodsUpgradeServiceImpl",
            "pmm_prodaudit", selectors, qFilter.toArray(), null)) {
            while (prodpoolds.hasNext()) {
                Row row = prodpoolds.next();
                ids.add(row.getLong("entryentity.goods.id"));
            }
        }
        // LinkedHashSet drops repeated goods ids and keeps first-seen order, so goods on several
        // bills land in exactly one page.
        ids = new ArrayList<>(new LinkedHashSet<>(ids)); //同一商品只升级一次
        logger.info("pmm_prodpool.count=" + ids.size());

        // With no matching goods, nothing is rebuilt, but the deletion above has already run.
        if (ids.size() > 0) {
            // Ceiling division: 2500 ids gives 2 full pages plus a remainder of 500, so pageNum
            // becomes 3.
            int pageNum = ids.size() / Page_Index_Max;
            if (ids.size() % Page_Index_Max != 0) {
                pageNum = pageNum + 1;
            }
            List<Long> upgradeList;
            for (int i = 0; i < pageNum; i++) {
                // Only the last page can be short. For 2500 ids and i = 2, 3000 exceeds 2500, so
                // the page is subList(2000, 2500).
                if ((i + 1) * Page_Index_Max > ids.size()) {
                    upgradeList = ids.subList(i * Page_Index_Max, ids.size());
                } else {
                    upgradeList = ids.subList(i * Page_Index_Max, (i + 1) * Page_Index_Max);
                }
                // The sublist is a view over ids; each call finishes its queries and save before
                // the next page starts.
                upgrade(upgradeList, cfmdate);
            }
        }
    }

    /**
     * 删除历史数据
     *
     * @param cfmdate 截止日期
     */
    private void deleteRecord(Date cfmdate) {
        // Removes log rows by adjust date only, whatever their goods or source bill.
        QFilter qFilter = new QFilter("adjustdate", "<=", cfmdate);
        DeleteServiceHelper.delete("pmm_newpricelog", qFilter.toArray());
    }

    /**
     * Builds, orders, chains and saves the history for one page of goods. The order matters: the
     * pool map must exist before records are built, and the chaining assumes each list is already
     * sorted.
     */
    private void upgrade(List<Long> upgradeList, Date cfmdate) {
        // Key is the goods id, protocol id and protocol entry id joined as strings; each value
        // lists that key's records from both bill types.
        Map<String, List<GoodsPriceHistoryRecord>> priceMap = new HashMap<>(16);
        //获取自采池id
        Map<String, Long> prodpooldataSet = getProdPoolMap(upgradeList);
        //处理调价记录
        dealProdAuditPriceMap(upgradeList, priceMap, prodpooldataSet, cfmdate);
        //处理核价记录
        dealPriceAuditPriceMap(upgradeList, priceMap, prodpooldataSet, cfmdate);

        //按生效日期排序
        for (Map.Entry<String, List<GoodsPriceHistoryRecord>> map : priceMap.entrySet()) {
            List<GoodsPriceHistoryRecord> lstrecord = map.getValue();
            if (lstrecord.size() > 1) {
                // Sorts ascending by adjust date. When either date is null the comparator returns
                // 0, and Collections.sort is stable, so such records keep their insertion order.
                // Adjustment bill records were added first, so on equal dates they stay ahead of
                // price audit records.
                Collections.sort(lstrecord, new Comparator<GoodsPriceHistoryRecord>() {
                    @Override
                    public int compare(GoodsPriceHistoryRecord p1, GoodsPriceHistoryRecord p2) {
                        if (null != p2.getAdjustdate()
                            && null != p1.getAdjustdate()
                            && p2.getAdjustdate().before(p1.getAdjustdate())) {
                            return 1;
                        }
                        if (null != p2.getAdjustdate()
                            && null != p1.getAdjustdate()
                            && p2.getAdjustdate().after(p1.getAdjustdate())) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
        }
        //设置最后一次调价
        for (Map.Entry<String, List<GoodsPriceHistoryRecord>> map : priceMap.entrySet()) {
            List<GoodsPriceHistoryRecord> lstrecord = map.getValue();
            // Every list holds at least one record, because a key is put into the map only
            // together with a record.
            GoodsPriceHistoryRecord firstrecord = lstrecord.get(0);
            // The earliest record has no predecessor, so its previous price is set to its own tax
            // price.
            firstrecord.setLastPrice(firstrecord.getLaestPrice());

            BigDecimal lastprice = firstrecord.getLastPrice();
            // Each later record takes the tax price of the record just before it. Tax prices 10,
            // 12, 15 give previous prices 10, 10, 12. This overwrites the taxprice_old value that
            // price audit records were given when built.
            for (int i = 1; i < lstrecord.size(); i++) {
                GoodsPriceHistoryRecord goodsrecord = lstrecord.get(i);
                goodsrecord.setLastPrice(lastprice);
                lastprice = goodsrecord.getLaestPrice();
            }
        }
        // Flattens and saves the whole page in one operation.
        doAddPriceHistoryRecords(priceMap);
    }

    /**
     * 获取自采池Map
     *
     * @param upgradeList 升级集合
     */
    private Map<String, Long> getProdPoolMap(List<Long> upgradeList) {
        // Loads the pool rows for this page's goods so that records can be linked to their pool id
        // by the same composite key.
        QFilter qFilter = new QFilter("goods.id", "in", upgradeList);
        String selectors = "id,protocolentry,goods.id,protocol";
        Map<String, Long> prodpooldataSet_map = new HashMap<>(16);

        try(DataSet prodpooldataSet = QueryServiceHelper.queryDataSet("PmmSelfGoodsUpgradeServiceImpl",
            "pmm_prodpool", selectors, qFilter.toArray(), null)) {
            while (prodpooldataSet.hasNext()) {
                Row row = prodpooldataSet.next();
                // Built the same way as the keys in both record builders, so a lookup matches only
                // when goods, protocol and protocol entry are all equal. A later row with the same
                // key replaces an earlier one.
                String keyid = row.getString("goods.id") + row.getString("protocol") + row.getString("protocolentry");
                prodpooldataSet_map.put(keyid, row.getLong("id"));
            }
        }

        return prodpooldataSet_map;
    }

    /**
     * Collects every record from all keys, turns them into new log objects and saves them in one
     * call.
     */
    private void doAddPriceHistoryRecords(Map<String, List<GoodsPriceHistoryRecord>> priceMap) {

        List<GoodsPriceHistoryRecord> list = new ArrayList<>(16);
        for (Map.Entry<String, List<GoodsPriceHistoryRecord>> map : priceMap.entrySet()) {
            list.addAll(map.getValue());
        }
        List<DynamicObject> AddEntryColl = new ArrayList<>(16);
        AddEntryColl.addAll(addGoodPriceDyn(list));
        if (AddEntryColl.size() > 0) {
            OperateOption option = OperateOption.create();
            // Passed as the ishasright option, so the save runs with rights granted.
            option.setVariableValue("ishasright", String.valueOf(true));

            //保存时遇到个别单据不符合保存条件，允许忽略
            option.setVariableValue("isStrict", String.valueOf(false));
            OperationResult result = OperationServiceHelper.executeOperate("save", "pmm_newpricelog",
                AddEntryColl.toArray(new DynamicObject[0]), option);
            // Partial failure does not throw: rows that failed validation are only logged, and the
            // rows that passed are kept.
            if (result.getSuccessPkIds().size() != AddEntryColl.size()) {
                logger.info("saveerror" + ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo()));
            }
        }
    }

    /**
     * Maps each history record onto a new pmm_newpricelog object, field by field.
     */
    private List<DynamicObject> addGoodPriceDyn(List<GoodsPriceHistoryRecord> list) {
        List<DynamicObject> addDyns = new ArrayList<DynamicObject>(16);
        for (final GoodsPriceHistoryRecord goodsInfo : list) {
            // Records whose goods number is empty are skipped and never saved.
            if (StringUtils.isEmpty(goodsInfo.getNumber())) {
                continue;
            }
            DynamicObject info = BusinessDataServiceHelper.newDynamicObject("pmm_newpricelog");
            info.set("goodspool", goodsInfo.getGoodsPoolId());
            info.set("goods", goodsInfo.getGoodsId());
            // Ladder-price records are stored with price type B, and all others with A.
            if (goodsInfo.isLadPrice()) {
                info.set("pricetype", "B"); //阶梯
            } else {
                info.set("pricetype", "A"); //非阶梯
            }
            info.set("curr", goodsInfo.getCurr());
            // A null previous price is stored as zero.
            info.set("lastprice", goodsInfo.getLastPrice() == null ? BigDecimal.ZERO : goodsInfo.getLastPrice());
            info.set("srcentitybilltype", goodsInfo.getSrcBillType());
            info.set("srcbillid", goodsInfo.getSrcBillId());
            info.set("srcbillno", goodsInfo.getSrcBillNo());
            info.set("adjustdate", goodsInfo.getAdjustdate());
            info.set("remark", goodsInfo.getNote());
            info.set("auditorg", goodsInfo.getAuditorg());
            info.set("taxprice", goodsInfo.getTaxprice());
            // The shop price is filled from the tax price, so both fields hold the same value.
            info.set("shopprice", goodsInfo.getTaxprice());
            info.set("taxrateid", goodsInfo.getTaxrateid());
            info.set("taxrate", goodsInfo.getTaxrate());
            info.set("price", goodsInfo.getPrice());
            info.set("name", goodsInfo.getName());
            info.set("number", goodsInfo.getNumber());
            info.set("origin", goodsInfo.getOrigin());
            info.set("creator", goodsInfo.getCreatorId());
            info.set("createtime", goodsInfo.getCreateDate());
            info.set("auditor", goodsInfo.getAuditorId());
            info.set("auditdate", goodsInfo.getAuditDate());
            addDyns.add(info);
        }
        return addDyns;
    }

    /**
     * Adds one record for each price audit entry whose goods are in the page, whose status is B
     * and whose confirm date is on or before the cutoff.
     */
    private void dealPriceAuditPriceMap(List<Long> upgradeList, Map<String, List<GoodsPriceHistoryRecord>> priceMap,
        Map<String, Long> prodpooldataSet_map, Date cfmdate) {
        //核价单
        QFilter qfilter_prod = new QFilter("entryentity.goods", "in", upgradeList);
        qfilter_prod.and(new QFilter("cfmstatus", "=", "B")); //已核资格
        qfilter_prod.and(new QFilter("cfmdate", "<=", cfmdate)); //核价日期

        String prodslectors =
            "curr,creator,createtime,origin,id,billno,org,cfmdate,cfmstatus,cfm,entryentity.goods goods,entryentity.note note,entryentity.shopprice shopprice,entryentity.taxprice taxprice,"
                + "entryentity.price price,entryentity.taxrate taxrate,entryentity.taxrateid taxrateid,entryentity.prodpool prodpool,entryentity.prodpool.protocol protocol," + "entryentity.pricetype pricetype,"
                + "entryentity.prodpool.protocolentry protocolentry," + "entryentity.taxprice_old taxprice_old," + "entryentity.goods.number number," + "entryentity.goods.name name";

        try(DataSet priceauditdataSet = QueryServiceHelper.queryDataSet(
            "PmmSelfGoodsUpgradeServiceImpl_pmm_priceaudit", "pmm_priceaudit",
            prodslectors, qfilter_prod.toArray(), null)) {
            while (priceauditdataSet.hasNext()) {
                // A fresh list is only used when the key has no list yet; otherwise the existing
                // list for the key is appended to.
                List<GoodsPriceHistoryRecord> li = new ArrayList<>(16);
                Row prodrow = priceauditdataSet.next();
                long goods = prodrow.getLong("goods");
                long protocolid = prodrow.getLong("protocol");
                long protocolentry = prodrow.getLong("protocolentry");

                // The protocol parts of the key come from the entry's pool row, which keeps these
                // keys comparable with the adjustment bill keys and the pool map.
                String keyid = prodrow.getString("goods") + prodrow.getString("protocol") + prodrow
                    .getString("protocolentry");
                if (null != priceMap.get(keyid)) {
                    li = priceMap.get(keyid);
                }

                GoodsPriceHistoryRecord goodsrecord = new GoodsPriceHistoryRecord();
                // With no matching pool row, the pool id is left unset on the record.
                if (null != prodpooldataSet_map.get(keyid)) {
                    goodsrecord.setGoodsPoolId(prodpooldataSet_map.get(keyid));
                }
                goodsrecord.setGoodsId(goods);
                goodsrecord.setProtocolId(protocolid);
                goodsrecord.setProtocolEntryId(protocolentry);
                // The confirm date serves both as the effective date used for sorting and as the
                // audit date.
                goodsrecord.setAdjustdate(prodrow.getDate("cfmdate")); //生效日期
                goodsrecord.setAuditorg(prodrow.getLong("org"));
                goodsrecord.setSrcBillId(prodrow.getString("id"));
                goodsrecord.setSrcBillNo(prodrow.getString("billno"));
                goodsrecord.setOrigin(prodrow.getString("origin"));
                goodsrecord.setSrcBillType("pmm_priceaudit");
                goodsrecord.setNote(prodrow.getString("note"));
                goodsrecord.setCreateDate(prodrow.getDate("createtime"));
                goodsrecord.setCreatorId(prodrow.getLong("creator"));
                goodsrecord.setAuditDate(prodrow.getDate("cfmdate"));
                goodsrecord.setAuditorId(prodrow.getLong("cfm"));
                // The tax price is stored as the record's latest price, which the chaining step in
                // upgrade reads.
                goodsrecord.setLaestPrice(prodrow.getBigDecimal("taxprice"));
                goodsrecord.setCurr(prodrow.getLong("curr"));
                goodsrecord.setNumber(prodrow.getString("number"));
                goodsrecord.setName(prodrow.getString("name"));
                goodsrecord.setTaxprice(prodrow.getBigDecimal("taxprice"));
                goodsrecord.setPrice(prodrow.getBigDecimal("price"));
                goodsrecord.setTaxrateid(prodrow.getLong("taxrateid"));
                goodsrecord.setTaxrate(prodrow.getBigDecimal("taxrate"));
                // This value is replaced for every record by the chaining step in upgrade.
                goodsrecord.setLastPrice(prodrow.getBigDecimal("taxprice_old")); //调整前的价格

                // Only price type B is treated as ladder pricing; any other value, including null,
                // is not.
                if ("B".equals(prodrow.getString("pricetype"))) {
                    goodsrecord.setLadPrice(Boolean.TRUE);
                } else {
                    goodsrecord.setLadPrice(Boolean.FALSE);
                }

                li.add(goodsrecord);
                priceMap.put(keyid, li); //key：商品+协议+协议行
            }
        }
    }

    /**
     * Adds one record for each adjustment bill entry in the page that is self-purchase, has entry
     * result 1, and was confirmed on or before the cutoff. It runs before the price audit builder,
     * so these records come first in each list.
     */
    private void dealProdAuditPriceMap(List<Long> upgradeList, Map<String, List<GoodsPriceHistoryRecord>> priceMap,
        Map<String, Long> prodpooldataSet_map, Date cfmdate) {
        //调价记录
        QFilter qfilter_price = new QFilter("entryentity.goods", "in", upgradeList);
        qfilter_price.and(new QFilter("biztype", "=", "1")); //自采
        qfilter_price.and(new QFilter("entryentity.entryresult", "=", "1")); //选择价格录入结果为通过的
        qfilter_price.and(new QFilter("cfmdate", "<=", cfmdate)); //核价日期

        // Protocol id is read from the bill header and protocol entry from the entry, and the tax
        // rate comes from the goods rather than from the bill.
        String priceslectors =
            "entryentity.goods.id goods,protocolid,entryentity.protocolentry.id protocolentry,org,id,billno,origin,entryentity.note note,creator,"
                + "createtime,cfmdate,cfm,entryentity.taxprice taxprice,entryentity.price price,curr,entryentity.goods.number number,"
                + "entryentity.goods.name name,entryentity.goods.taxrateid taxrateid,entryentity.goods.taxrate taxrate,entryentity.pricetype pricetype";

        try(DataSet prodauditdataSet = QueryServiceHelper
            .queryDataSet("PmmSelfGoodsUpgradeServiceImpl", "pmm_prodaudit",
                priceslectors, qfilter_price.toArray(), null)) {
            while (prodauditdataSet.hasNext()) {
                List<GoodsPriceHistoryRecord> li = new ArrayList<>(16);
                Row pricerow = prodauditdataSet.next();
                long goods = pricerow.getLong("goods");
                long protocolid = pricerow.getLong("protocolid");
                long protocolentry = pricerow.getLong("protocolentry");
                // Key parts match the pool map and price audit keys, so both bill types share one
                // list for the same goods, protocol and entry.
                String keyid = pricerow.getString("goods") + pricerow.getString("protocolid") + pricerow
                    .getString("protocolentry");
                if (null != priceMap.get(keyid)) {
                    li = priceMap.get(keyid);
                }
                GoodsPriceHistoryRecord goodsrecord = new GoodsPriceHistoryRecord();
                if (null != prodpooldataSet_map.get(keyid)) {
                    goodsrecord.setGoodsPoolId(prodpooldataSet_map.get(keyid));
                }
                goodsrecord.setGoodsId(goods);
                goodsrecord.setProtocolId(protocolid);
                goodsrecord.setProtocolEntryId(protocolentry);

                goodsrecord.setAdjustdate(pricerow.getDate("cfmdate")); //生效日期
                goodsrecord.setAuditorg(pricerow.getLong("org")); //核价组织
                goodsrecord.setSrcBillId(pricerow.getString("id"));
                goodsrecord.setSrcBillNo(pricerow.getString("billno"));
                goodsrecord.setOrigin(pricerow.getString("origin"));

                // Origin "1" marks the source bill type as ent_prodrequest; every other origin
                // keeps pmm_prodaudit, while the source id and number still come from this bill.
                if (pricerow.getString("origin").equals("1")) { //来源为1时，从需求溯源
                    goodsrecord.setSrcBillType("ent_prodrequest");
                } else {
                    goodsrecord.setSrcBillType("pmm_prodaudit");
                }
                goodsrecord.setNote(pricerow.getString("note"));
                goodsrecord.setCreateDate(pricerow.getDate("createtime"));
                goodsrecord.setCreatorId(pricerow.getLong("creator"));
                goodsrecord.setAuditDate(pricerow.getDate("cfmdate"));
                goodsrecord.setAuditorId(pricerow.getLong("cfm"));
                // The tax price becomes the latest price that the chaining step passes on to the
                // next record for this key.
                goodsrecord.setLaestPrice(pricerow.getBigDecimal("taxprice"));
                goodsrecord.setCurr(pricerow.getLong("curr"));
                goodsrecord.setNumber(pricerow.getString("number"));
                goodsrecord.setName(pricerow.getString("name"));
                goodsrecord.setTaxprice(pricerow.getBigDecimal("taxprice"));
                goodsrecord.setPrice(pricerow.getBigDecimal("price"));
                goodsrecord.setTaxrateid(pricerow.getLong("taxrateid"));
                goodsrecord.setTaxrate(pricerow.getBigDecimal("taxrate"));

                // Price type B marks ladder pricing, as in the price audit builder.
                if ("B".equals(pricerow.getString("pricetype"))) {
                    goodsrecord.setLadPrice(Boolean.TRUE);
                } else {
                    goodsrecord.setLadPrice(Boolean.FALSE);
                }

                li.add(goodsrecord);
                // Putting the list back is only needed for a new key; for an existing key the same
                // list is replaced by itself.
                priceMap.put(keyid, li); //key：商品+协议+协议行
            }
        }
    }
}
