// Stand-in for the kd.scm.common module: full-text (Elasticsearch) sync of mall goods, journalled as `$fulltext` documents.
package kd.scm.common.fulltext.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PbdMalElasticSearchUtils {

    /** Each stored record of the entity with one of the ids becomes a `$fulltext` {entity, docid, data (JSON)}, upserted by (entity, docid). */
    public static void MalGoodsBatchSync(String entity, List<Long> ids) {
        List<DynamicObject> docs = new ArrayList<>(ids.size());
        for (DynamicObject rec : BusinessDataServiceHelper.load(entity, "id", new QFilter[]{new QFilter("id", "in", ids)})) {
            DynamicObject[] old = BusinessDataServiceHelper.load("$fulltext", "id",
                    new QFilter("entity", "=", entity).and("docid", "=", rec.getPkValue()).toArray());
            DynamicObject doc = old.length > 0 ? old[0] : BusinessDataServiceHelper.newDynamicObject("$fulltext");
            doc.set("entity", entity);
            doc.set("docid", rec.getPkValue());
            doc.set("data", SerializationUtils.toJsonString(rec));
            docs.add(doc);
        }
        SaveServiceHelper.save(docs.toArray(new DynamicObject[0]));
    }
}
