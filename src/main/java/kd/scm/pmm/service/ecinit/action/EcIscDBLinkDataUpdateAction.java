/*
 * Copies the e-commerce credentials from the input args into the integration-cloud database link
 * used by this task, then checks that the link can connect. The link id comes from the task
 * config's datasource. When that id is null or zero, it is read instead from the init-config table
 * by the task's primary key. After the record is saved through the base-class operation helper,
 * the link's number is passed to the ISC testConnection service. A failed test goes to
 * ExceptionWrapper with the context's ignore-exception flag and a message naming server_ip.
 * Progress and success are written to the shared EcInitResult around this work.
 */
package kd.scm.pmm.service.ecinit.action;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;
import kd.scm.pmm.service.ecinit.utils.ExceptionWrapper;

/**
 * 更新集成云连接器
 */
public class EcIscDBLinkDataUpdateAction extends AbstractEcInitializeAction{

    private static final Log log = LogFactory.getLog(EcIscDBLinkDataUpdateAction.class);

    @Override
    public void doExecute() {
        log.info("EcIscDBLinkDataUpdateAction.doExecute:电商授权信息更新到集成云连接器开始");
        EcInitializeArgs args = super.getContext().getInputArgs();
        EcInitResult ecInitResult = super.getResultManager().getEcInitResult();
        // 记录开始事件
        ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());


        // 获取集成云连接器ID
        DynamicObject config = super.getContext().getTaskConfig();
        // A null or zero datasource id triggers the direct SQL lookup below.
        Long linkId = config.getLong("datasource.id");
        if(null == linkId || linkId == 0L){
            String sql = "select fdatasourceid from t_mal_initconfig where fid = "+config.getPkValue()+";";
            DBRoute dbRoute = new DBRoute("pur");
            // The query runs on the "pur" route and takes fdatasourceid from the first returned
            // row only; with no row, linkId keeps its null or zero value.
            try(DataSet ds = DB.queryDataSet("EcIscDBLinkDataUpdateAction", dbRoute, sql, null)){
                Iterator<Row> itr = ds.iterator();
                if(itr.hasNext()){
                    Row row = itr.next();
                    linkId = row.getLong("fdatasourceid");
                }
            }
        }
        DynamicObject linkDyo = BusinessDataServiceHelper.loadSingle(linkId, EntityMetadataCache.getDataEntityType("isc_database_link"));

        linkDyo.set("appid",args.getClientId());
        // A secret longer than 50 characters is shortened for appsecret. For example, a
        // 60-character secret is stored as its first 49 characters there, while appsecret_new
        // always receives the full value.
        if(args.getSecretId().length()>50){
            linkDyo.set("appsecret",args.getSecretId().substring(0,49));
        }else{
            linkDyo.set("appsecret",args.getSecretId());
        }
        linkDyo.set("appsecret_new", args.getSecretId());
        linkDyo.set("user",args.getUserAccount());
        linkDyo.set("password",args.getUserPwd());
        // The same password is written to both password and newpwd.
        linkDyo.set("newpwd",args.getUserPwd());
        //修改集成云连接器
        super.doOperationByDataEntities("isc_database_link","save", new DynamicObject[]{linkDyo}, super.getOperateOption());

        // 连通性测试
        String number = linkDyo.getString("number");
        // The test is keyed by the link's number, so it checks the record just saved. Its
        // "success" entry is parsed as a boolean, and anything that parses to false counts as a
        // failed connection.
        Map<String, Object> result = DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "testConnection", new Object[]{number});
        if(!Parser.toBoolean(result.get("success"))){
            ExceptionWrapper.wrapExceptions(super.getContext().isIgnoreException(), MessageFormat.format(ResManager.loadKDString("无法访问电商域名：{0},请联系管理员检查网络。", "EcIscDBLinkDataUpdateAction_0", "scm-pmm-mservice", new Object[0]), linkDyo.getString("server_ip")));
        }


        // 记录结束事件
        ecInitResult.upateEcInitResult(2, TaskStatusEnum.TASK_DOING.getValue());
        // Reached only when the save and connection test did not throw, which includes the case
        // where the wrapper tolerates the failure.
        ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
        log.info("EcIscDBLinkDataUpdateAction.doExecute:电商授权信息更新到集成云连接器结束");
    }
}
