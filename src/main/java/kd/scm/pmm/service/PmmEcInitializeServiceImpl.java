/*
 * Runs and retries the EC initialization process, handing every call to a new EcInitializeEngine.
 * doEcInitialize first turns its JSON string into EcInitializeArgs, and the two retry methods
 * identify the earlier run only by its result record id.
 */
package kd.scm.pmm.service;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;
import kd.scm.pmm.service.ecinit.EcInitializeEngine;

public class PmmEcInitializeServiceImpl implements PmmEcInitializeService{
    @Override
    public void doEcInitialize(String ecInitializeArgs) {
        // Parsing happens before the engine is created, so if parsing throws, no initialization
        // work starts.
        EcInitializeArgs args = SerializationUtils.fromJsonString(ecInitializeArgs, EcInitializeArgs.class);
        EcInitializeEngine initEngine = new EcInitializeEngine();
        initEngine.doEcInitialize(args);
    }

    @Override
    public void retryEcInitialize(Long ecInitResultId) {
        EcInitializeEngine initEngine = new EcInitializeEngine();
        // Neither retry method keeps state between calls, so each call builds its own engine.
        initEngine.retryEcInitialize(ecInitResultId);
    }

    @Override
    public void retryBySkipCurrFailedTask(Long ecInitResultId) {
        EcInitializeEngine initEngine = new EcInitializeEngine();
        initEngine.retryBySkipCurrFailedTask(ecInitResultId);
    }

}
