// Stand-in for the kd.scm.common module: kd.scm.common.util.ExceptionUtil (error text helpers).
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ExceptionUtil {

    /** The messages of the operation errors, joined with ";". */
    public static String getErrorInfoDetails(List<IOperateInfo> infos) {
        StringBuilder sb = new StringBuilder();
        if (infos != null) {
            for (IOperateInfo info : infos) {
                sb.append(info.getMessage()).append(';');
            }
        }
        return sb.toString();
    }

    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** The message of the exception, or of the first cause that has one; else the exception's text. */
    public static String wrapExceptionErrorInfo(Throwable e) {
        Throwable t = e;
        while (t.getMessage() == null && t.getCause() != null) {
            t = t.getCause();
        }
        return t.getMessage() == null ? t.toString() : t.getMessage();
    }
}
