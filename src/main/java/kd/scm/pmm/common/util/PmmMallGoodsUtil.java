/*
 * Deletes one platform's mall goods in two ways. delDownloadGoods selects goods whose status row
 * is down-shelf. cleanDuplicateItems keeps one goods per number and queues the rest. Both collect
 * goods ids into a list and hand it to delete, which removes the status rows for those ids and
 * then the goods themselves.
 */
package kd.scm.pmm.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.malcore.enums.MallStatusEnum;

/** Clean-up of a platform's mall goods (pbd_mallgoods) after an EC goods update. */
public class PmmMallGoodsUtil {
    private static final Log log = LogFactory.getLog(PmmMallGoodsUtil.class);
    private static final String GOODS = "pbd_mallgoods";
    private static final String STATUS = "pbd_mallgoods_status";

    /** Deletes the platform's taken-down goods (only those of ids when ids is not empty) with their status rows. */
    public static void delDownloadGoods(List<Long> ids, String platform) {
        // The platform is matched through the status row's mallgoods reference (mallgoods.source),
        // so only status rows of that platform's goods qualify.
        QFilter filter = new QFilter("mallstatus", "=", MallStatusEnum.DOWNSHELF.getVal()).and("mallgoods.source", "=", platform);
        // A null or empty ids list means every down-shelf goods of the platform is deleted.
        if (ids != null && !ids.isEmpty()) {
            filter = filter.and("mallgoods", "in", ids);
        }
        List<Object> goodsIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(STATUS, "mallgoods", filter.toArray())) {
            goodsIds.add(row.get("mallgoods"));
        }
        log.info("PmmMallGoodsUtil.delDownloadGoods:" + platform + " " + goodsIds);
        delete(goodsIds);
    }

    /** Keeps per number the newest goods of the platform (highest createtime, then highest id), deletes the rest. */
    public static void cleanDuplicateItems(String platform) {
        Map<String, DynamicObject> newest = new HashMap<>();
        List<Object> goodsIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(GOODS, "id, number, createtime",
                new QFilter("source", "=", platform).toArray())) {
            String number = row.getString("number");
            // Goods with a blank number are never compared or deleted.
            if (StringUtils.isBlank(number)) {
                continue;
            }
            DynamicObject kept = newest.get(number);
            // Example: A (createtime 10:00, id 5) is seen first and kept; then B (10:00, id 7)
            // arrives with the same number. B is newer by id, so A's id is queued and B becomes
            // the kept row.
            if (kept != null && !isNewer(row, kept)) {
                goodsIds.add(row.get("id"));
                continue;
            }
            if (kept != null) {
                goodsIds.add(kept.get("id"));
            }
            newest.put(number, row);
        }
        log.info("PmmMallGoodsUtil.cleanDuplicateItems:" + platform + " " + goodsIds);
        delete(goodsIds);
    }

    private static boolean isNewer(DynamicObject a, DynamicObject b) {
        // A null createtime counts as 0, so an undated goods loses to any dated one with the same
        // number.
        long ta = time(a.getDate("createtime"));
        long tb = time(b.getDate("createtime"));
        return ta != tb ? ta > tb : a.getLong("id") > b.getLong("id");
    }

    private static long time(Date date) {
        return date == null ? 0L : date.getTime();
    }

    private static void delete(List<Object> goodsIds) {
        // Returning early avoids issuing two deletes with an empty in-list.
        if (goodsIds.isEmpty()) {
            return;
        }
        // Status rows referencing the goods are removed before the goods rows.
        DeleteServiceHelper.delete(STATUS, new QFilter("mallgoods", "in", goodsIds).toArray());
        DeleteServiceHelper.delete(GOODS, new QFilter("id", "in", goodsIds).toArray());
    }
}
