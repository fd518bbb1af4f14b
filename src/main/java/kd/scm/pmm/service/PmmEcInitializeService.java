/*
 * Declares starting EC initialization from an argument string, plus two retries by result id.
 */
package kd.scm.pmm.service;

/** EC initialization. */
public interface PmmEcInitializeService {
    void doEcInitialize(String ecInitializeArgs);

    void retryEcInitialize(Long ecInitResultId);

    void retryBySkipCurrFailedTask(Long ecInitResultId);
}
