/*
 * Polls the customization set's metadata once a minute until its restore status is SUCCESS,
 * RESTORED or ERRORED. On any of these it releases the sandbox lock through SandboxSupport,
 * records the outcome through CSMigratorUtil and stops. There is no time limit: the loop ends only
 * on one of those three statuses or on a Throwable. On a Throwable it also releases the lock, then
 * logs the message and every stack frame.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CSMRestoreMonitorThread implements Runnable {
  private Number csId = null;
  private Map<String, Object[]> depAppCriteriaMap = null;

  public CSMRestoreMonitorThread(Number customizationSetId,
                                 Map<String, Object[]> deployedApplicationCriteriaMap) {
    super();
    this.csId = customizationSetId;
    this.depAppCriteriaMap = deployedApplicationCriteriaMap;
  }

  public void run() {
    try {
      //Poll every minute until the restore reaches a final status.
      while (true) {
        // Metadata is fetched again on every pass with offset 0, so a status written elsewhere
        // between polls is picked up on the next pass.
        CSMetadata metadata =
          CSMigratorUIUtil.getCustomizationSetMDSData(csId, 0);
        // SUCCESS releases the lock, sets the overall Restore status to RESTORED at the metadata's
        // own offset, sets the incoming tracker to RESTORED and marks the delta set ids INVALID.
        if ("SUCCESS".equals(metadata.getRestoreStatus())) {
          CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(),
                                               "run",
                                               "Restore Success updating status to Restore");
          System.out.println("Releasing the USB lock acquired during restore process");
          SandboxSupport.getInstance().unlock(null);
          CSMigratorUtil.updateOverAllStatus(metadata.getId(),
                                             "Restore",
                                             "RESTORED",
                                             metadata.getOffset());
          CSMigratorUtil.updateStatusIncomingTracker(metadata.getId() + "",
                                                     "RESTORED",
                                                     null);
          CSMigratorUtil.updateDeltaCsSetIdsStatus(metadata.getId() + "","INVALID");
          break;
        } else if ("RESTORED".equals(metadata.getRestoreStatus())) {
          CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(),
                                               "run",
                                               "Restore Success updating status to Restore");
          System.out.println("Releasing the USB lock acquired during restore process");
          SandboxSupport.getInstance().unlock(null);
          CSMigratorUtil.updateStatusIncomingTracker(metadata.getId() + "",
                                                     "RESTORED",
                                                     null);
          break;
        } else if ("ERRORED".equals(metadata.getRestoreStatus())) {
          CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(),
                                               "run",
                                               "Exiting thread. Restore Failure");
          System.out.println("Releasing the USB lock acquired during restore process");
          SandboxSupport.getInstance().unlock(null);
          if ("IN_PROGRESS".equals(metadata.getImportStatus())) {
            CSMigratorUtil.updateOverAllStatus(metadata.getId(),
                                               "Import",
                                               "ERRORED",
                                               metadata.getOffset());
          }
          CSMigratorUtil.updateStatusIncomingTracker(metadata.getId() + "",
                                                     "ERRORED",
                                                     null);
          CSMigratorUtil.updateDeltaCsSetIdsStatus(metadata.getId() + "","INVALID");
          break;
        }
        // Any other status, null included, waits 60000 ms (one minute) before the next poll.
        Thread.sleep(60000);
      }
    } catch (Throwable e) {
      // Reached by an interrupted sleep or a failure in any lookup or update above; releasing the
      // lock here means a failure part way through a branch does not leave it held.
      System.out.println("Releasing the USB lock acquired during restore process");
      SandboxSupport.getInstance().unlock(null);
      CSMigratorUIUtil.getADFLogger().severe("Error occurred in Restore monitor thread: " +
                                             e.getLocalizedMessage());
      StackTraceElement[] elemList = e.getStackTrace();
      for (StackTraceElement elem : elemList) {
        CSMigratorUIUtil.getADFLogger().severe(elem.toString());
      }
    }
  }
}
