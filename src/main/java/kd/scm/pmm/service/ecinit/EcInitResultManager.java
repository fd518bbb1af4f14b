/*
 * Holds one EcInitResult; create has it load or create the result for the given context, then
 * reset its header, in that order.
 */
package kd.scm.pmm.service.ecinit;

/**
 * 结果管理类
 *
 */
public class EcInitResultManager {

   private EcInitResult ecInitResult = new EcInitResult();

   public EcInitResult getEcInitResult() {
       return ecInitResult;
   }

   public void setEcInitResult(EcInitResult ecInitResult) {
       this.ecInitResult = ecInitResult;
   }

   public void create(EcInitializeContext context) {
       // 加载或创建业务结果
       ecInitResult.loadOrCreateEcInitResult(context);
       ecInitResult.resetEcInitResultHeader();
   }
}
