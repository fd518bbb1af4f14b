/*
 * Acts as a distributed-transaction service step that copies each category's long number onto the
 * products of pmm_prodmanage in those categories. doExecute calls updatePmmGood, which checks the
 * CommonParam and its two entries, queries the ids of matching products, loads the full products,
 * sets catlongnumber from the given map and saves them with the "save" operation. A failed check
 * or save throws KDBizException, which doExecute logs and rethrows, so the response is built only
 * after a full success.
 */
package kd.scm.pmm.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 商品分类保存微服务接口
 */
public class PmmGoodsClassUpdateGoodInfoService  extends BaseECService {

    /**
     * The logger is keyed by the runtime class, so subclasses log under their own name.
     */
    protected Log log = LogFactory.getLog(getClass());

    @Override
    public DtxResponse doExecute(Object param, Object lastParam) throws Exception {
        log.info("商品分类保存微服务接口被调用PmmGoodsClassUpdateGoodInfoService开始：");



        CommonDtxResponse result = new CommonDtxResponse();
        try {
            // Only KDBizException is caught and logged here, and other exceptions leave doExecute
            // without this log line, while lastParam is not read at all.
            this.updatePmmGood(param);
        } catch (KDBizException e) {
            log.info("商品分类保存微服务接口被调用PmmGoodsClassUpdateGoodInfoService异常",e);
            throw e;
        }
        log.info("商品分类保存微服务接口被调用PmmGoodsClassUpdateGoodInfoService结束：");

        // These entries are reached only when updatePmmGood returns normally, and a failure always
        // throws instead of returning a response.
        result.put("success", Boolean.TRUE);
        result.put("message", "data syn and process success");
        return result;
    }

    /**
     * 更新商品信息中的商品分类长编码
     * @param param 参数
     */

    private void updatePmmGood(Object param) {
        // A null param also fails this check, because instanceof is false for null.
        if (!( param instanceof CommonParam)){
            throw new KDBizException(ResManager.loadKDString("传入接口参数类型不正确，不是CommonParam类型", "PmmGoodsClassUpdateGoodInfoService_0", "scm-pmm-mservice", new Object[0]));
        }

        CommonParam params = (CommonParam) param;
        Object categoryIdListParam=params.get("categoryIdList");
        Object categoryIdAndLongNumberMapParam=params.get("categoryIdAndLongNumberMap");
        if (categoryIdListParam==null){
            throw new KDBizException(ResManager.loadKDString("传入接口参数没有categoryIdList数据", "PmmGoodsClassUpdateGoodInfoService_1", "scm-pmm-mservice", new Object[0]));
        }
        if (categoryIdAndLongNumberMapParam==null){
            throw new KDBizException(ResManager.loadKDString("传入接口参数没有categoryIdAndLongNumberMap数据", "PmmGoodsClassUpdateGoodInfoService_2", "scm-pmm-mservice", new Object[0]));
        }
        List<Long> categoryIdList=(List<Long>)categoryIdListParam;
        // The casts are unchecked, and the map keys must equal the products' category primary key
        // values for the lookup below to find them.
        Map<Long,String>  categoryIdAndLongNumberMap=(Map<Long,String> ) categoryIdAndLongNumberMapParam;

        // This empty object is used only for its DynamicObjectType, so that the second load
        // returns products with all their fields.
        DynamicObject proManageDyn = BusinessDataServiceHelper.newDynamicObject("pmm_prodmanage");
        //根据categoryIdList获取商品list，在根据商品list的监听器提交

        DynamicObject[] goodsDynArray=BusinessDataServiceHelper.load("pmm_prodmanage",
                "id",
                new QFilter[]{new QFilter("category", "in", categoryIdList)});

        // The first query fetched only ids, and these ids drive the full load, so the save writes
        // complete product objects.
        List<Long> pkIds = new ArrayList<>(goodsDynArray.length);
        for (DynamicObject dynamicObject : goodsDynArray) {
            pkIds.add(dynamicObject.getLong("id"));
        }
        goodsDynArray = BusinessDataServiceHelper.load(pkIds.toArray(), proManageDyn.getDynamicObjectType());

        //获取所有符合filter的商品更新catlongnumber字段
        for(DynamicObject good:goodsDynArray){
            // For a product in category 1001 with the map {1001 -> "01.02"}, catlongnumber becomes
            // "01.02", and a category with no entry in the map sets it to null.
            good.set("catlongnumber",categoryIdAndLongNumberMap.get(good.getDynamicObject("category").getPkValue()));
        }

        //提交组装的商品信息
        if(goodsDynArray.length > 0){
            // The save runs only when products were found, and with none the method returns
            // without saving and doExecute still reports success.
            OperationResult operationResult = OperationServiceHelper.executeOperate("save","pmm_prodmanage",goodsDynArray);

            if (!operationResult.isSuccess()) {
                StringBuilder messageError=new StringBuilder();
                // The message joins the overall message and each error or validation row, each
                // followed by a newline and tab, and is both logged and thrown.
                messageError.append(operationResult.getMessage()).append("\n\t");
                operationResult.getAllErrorOrValidateInfo().forEach(row->messageError.append(row.getMessage()).append("\n\t"));
                log.info("@@@PmmGoodsClassUpdateGoodInfoService:商品分类更新商品长名称失败，原因："+messageError);
                throw new KDBizException(String.format(ResManager.loadKDString("商品分类更新商品长名称失败，原因：%s", "PmmGoodsClassUpdateGoodInfoService_3", "scm-pmm-mservice", new Object[0]), messageError.toString()));

            }else{
                log.info("@@@PmmGoodsClassUpdateGoodInfoService:商品分类更新商品长名称成功");
            }

        }

    }
}
