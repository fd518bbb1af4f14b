package kd.scm.pmm.service;

/** EC initialization (J6-J8). */
public interface PmmEcInitializeService {
    void doEcInitialize(String ecInitializeArgs);

    void retryEcInitialize(Long ecInitResultId);

    void retryBySkipCurrFailedTask(Long ecInitResultId);
}
