package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.Map;

/**
 * This is a status check thread.
 * It keeps checking the execution status of the modules in the task pool
 * until the task pool tells it to stop.
 */
public class CSMStatusCheckThread implements Runnable {
    private CSMTaskPool csmTaskPool = null;
    private Number csSetid;
    private int offset;
    private Map<String, Object[]> depAppCriteriaMap = null;

    public CSMStatusCheckThread(CSMTaskPool csmTaskPool, Number csSetId,
                                int offset,
                                Map<String, Object[]> depAppCriteriaMap) {
        super();
        this.csmTaskPool = csmTaskPool;
        this.csSetid = csSetId;
        this.offset = offset;
        this.depAppCriteriaMap = depAppCriteriaMap;
    }

    /**
     * Calls checkModuleExecutionStatus until the pool reports stop. On any Throwable it sets the
     * error flag and wakes every thread waiting on the pool, so they see the flag and return.
     */
    public void run() {
        try {
            while (!csmTaskPool.stopThread()) {
                csmTaskPool.checkModuleExecutionStatus(this.csSetid,
                                                       this.offset,
                                                       this.depAppCriteriaMap);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            csmTaskPool.setErrorFlag();
            // notifyAll needs the pool's monitor, which the synchronized block acquires.
            synchronized (csmTaskPool) {
                csmTaskPool.notifyAll();
            }
        }

    }

}
