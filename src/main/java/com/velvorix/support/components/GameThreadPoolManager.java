/*
 * Lazily created, synchronized singleton wrapping one single-thread executor, so each submitted
 * task runs alone, in submission order, on one worker.
 */
package com.velvorix.support.components;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池，任务按提交顺序执行
 */
public class GameThreadPoolManager {

    // 单线程依次执行，数据库读写不会互相竞争
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private static GameThreadPoolManager instance = null;

    private GameThreadPoolManager() {

    }

    public static synchronized GameThreadPoolManager getIntance() {
        if (null == instance) {
            instance = new GameThreadPoolManager();
        }
        return instance;
    }

    /**
     * A task that throws does not stop later ones, because the executor replaces its worker
     * thread.
     */
    public void execute(Runnable runnable) {
        mExecutorService.execute(runnable);
    }
}
