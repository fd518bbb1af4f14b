// Stand-in for the kd.bos platform's service dispatch: invokeBizService(cloud, app, service, method, args) reaches
// kd.<cloud>.<app>.service.ServiceFactory.getService(service) and calls the method of that name and argument count.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object target = getService(cloud, app, service);
        try {
            return (T) method(target, method, args.length).invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static Object getService(String cloud, String app, String service) {
        try {
            return Class.forName("kd." + cloud + "." + app + ".service.ServiceFactory").getMethod("getService", String.class).invoke(null, service);
        } catch (InvocationTargetException e) {
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("no service factory for " + cloud + "." + app + ": " + e);
        }
    }

    /** The public method of that name and parameter count. */
    public static Method method(Object target, String name, int argc) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == argc) {
                return m;
            }
        }
        throw new KDBizException("no method " + name + "/" + argc + " on " + target.getClass().getName());
    }
}
