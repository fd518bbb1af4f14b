// Stand-in for the kd.bos platform: data mutexes (entity, id, operation); a second holder is refused with a message.
package kd.bos.form.operate;

import java.util.HashSet;
import java.util.Set;

public class MutexHelper {

    private static final Set<String> HELD = new HashSet<>();

    public static synchronized boolean require(String entity, Object id, String op, StringBuilder errMsg) {
        if (HELD.add(entity + "/" + id + "/" + op)) {
            return true;
        }
        errMsg.append(entity).append(' ').append(id).append(" is locked by operation ").append(op);
        return false;
    }

    public static synchronized void release(String entity, String op, String id) {
        HELD.remove(entity + "/" + id + "/" + op);
    }

    public static synchronized void reset() {
        HELD.clear();
    }
}
