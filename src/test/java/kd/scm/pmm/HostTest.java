package kd.scm.pmm;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataLoader;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Runs each test on an empty host stand-in; data is loaded as in the example host's scripts (single quotes allowed). */
public abstract class HostTest {

    /**
     * Runs before every test, so records loaded or written by one test do not reach the next.
     */
    @BeforeEach
    void resetHost() {
        MemoryStore.reset();
    }

    protected static void load(String script) {
        DataLoader.load(script);
    }

    /** A service call as the platform dispatches it. */
    protected static <T> T call(String service, String method, Object... args) {
        // Every call goes to the scm / pmm application, so the tests pass only the service name
        // and method.
        return DispatchServiceHelper.invokeBizService("scm", "pmm", service, method, args);
    }

    protected static List<DynamicObject> all(String entity) {
        return MemoryStore.all(entity);
    }

    protected static DynamicObject get(String entity, long id) {
        return MemoryStore.load(entity, id);
    }
}
