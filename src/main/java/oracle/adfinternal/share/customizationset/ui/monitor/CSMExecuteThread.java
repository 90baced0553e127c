/*
 * Runs on a worker thread, calling the shared CSMTaskPool again and again to execute the modules
 * queued for csId with the given criteria map, until the pool reports that it should stop.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.Map;

public class CSMExecuteThread implements Runnable
{
 
  private Number csId=null;
  private Map<String, Object[]> depAppCriteriaMap=null;
  private CSMTaskPool csmTaskPool = null;
  
  
  public CSMExecuteThread(CSMTaskPool csmTaskPool, Number csId, Map<String, Object[]> depAppCriteriaMap) throws Exception{
    
       this.csId = csId;
       this.depAppCriteriaMap = depAppCriteriaMap;
       this.csmTaskPool = csmTaskPool;
    
  }
  
  public void run(){
    
    try{
          while(!csmTaskPool.stopThread() ){
            
            csmTaskPool.executeModulesInTaskQueue(csId, depAppCriteriaMap);
          }    
    }catch (Exception e) {
      // Any exception ends the loop, and the pool's error flag is then set.
      e.printStackTrace();
      //If any exception caught set error to true and notifyall
      csmTaskPool.setErrorFlag();
      // notifyAll needs the pool's monitor, and it wakes the threads waiting on that pool.
      synchronized (csmTaskPool) {
        csmTaskPool.notifyAll();
      }
    }
  } 
  
  
  
}
