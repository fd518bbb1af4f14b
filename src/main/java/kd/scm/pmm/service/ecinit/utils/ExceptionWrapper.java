/*
 * Turns an error message into either an info-level log entry or a thrown KDBizException, chosen by
 * the caller's boolean flag.
 */
package kd.scm.pmm.service.ecinit.utils;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ExceptionWrapper {

    private static final Log log = LogFactory.getLog(ExceptionWrapper.class);

    /**
     * When the flag is true the method returns normally.
     */
    public static void wrapExceptions(boolean ignoreExcetions, String expStr) {
        if (ignoreExcetions) {
            log.info(expStr);
        } else {
            throw new KDBizException(expStr);
        }
    }
}
