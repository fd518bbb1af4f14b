// Stand-in for the kd.scm.common module: kd.scm.common.util.CommonUtil (operation result check).
package kd.scm.common.util;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

public class CommonUtil {

    /** Throws a KDBizException with the result's message and error details when the operation failed. */
    public static void check(OperationResult result) {
        if (result != null && !result.isSuccess()) {
            throw new KDBizException(result.getMessage() + ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo()));
        }
    }
}
