package oracle.adfinternal.share.customizationset.ui.monitor;

/**
 * 
 *An instance of this class calls the schedule method of the task pool.
 *
 * 
 */
public class CSMScheduleThread implements Runnable{
    private CSMTaskPool csmTaskPool = null;
    
    /**
     * The pool is shared with the execute and status-check threads. All of them synchronize on
     * this same instance.
     */
    public CSMScheduleThread(CSMTaskPool csmTaskPool)
    {
        this.csmTaskPool = csmTaskPool;
    }
    
    /**
     * Schedules until the pool stops. On failure the error flag makes stopThread true for every
     * other thread. notifyAll is called inside a block synchronized on the pool because Java
     * requires the caller to hold that monitor. Errors are not caught here.
     */
    public void run()
    {
        try {
            while(!csmTaskPool.stopThread())
            {
                csmTaskPool.scheduleModulesToBeProcessed();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            csmTaskPool.setErrorFlag();
            // wake up the threads waiting on the task pool so they see the error flag
            synchronized (csmTaskPool) {
                csmTaskPool.notifyAll();
            }
        
        }
        
    }
}
