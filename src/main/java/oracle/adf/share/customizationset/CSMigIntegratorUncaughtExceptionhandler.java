package oracle.adf.share.customizationset;

import oracle.adf.share.customizationset.util.CSMigratorUtil;

/**
 * Set on the CSMigIntegrator threads. The thread has already logged the stack of the failure, so
 * only the thread and the message are logged here.
 */
public class CSMigIntegratorUncaughtExceptionhandler implements Thread.UncaughtExceptionHandler {

    public void uncaughtException(Thread thread, Throwable e) {
        CSMigratorUtil.getADFLogger().severe(CSMigIntegratorUncaughtExceptionhandler.class.getName(),
                                             "uncaughtException",
                                             "Thread " + thread.getName() + " ended: " + e.getLocalizedMessage());
    }
}
