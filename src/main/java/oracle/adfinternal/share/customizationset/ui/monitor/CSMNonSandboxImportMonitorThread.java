/*
 * Background task that polls one customization set once a minute until its import reaches an end
 * state. When both the import and the sandbox import report SUCCESS, it deletes the outer zip,
 * records APPLIED_COMPACTED overall, marks the incoming tracker APPLIED, publishes the source's
 * latest revision if one is stored, and releases the sandbox lock. If the import is already
 * APPLIED_COMPACTED and the sandbox import succeeded, only the tracker, publish and unlock steps
 * run. An ERRORED import or sandbox import starts a restore instead.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevisionPortable;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CSMNonSandboxImportMonitorThread implements Runnable {
    private Number csId = null;
    private Map<String, Object[]> depAppCriteriaMap = null;

    public CSMNonSandboxImportMonitorThread(Number customizationSetId,
                                   Map<String, Object[]> deployedApplicationCriteriaMap) {
        csId = customizationSetId;
        depAppCriteriaMap = deployedApplicationCriteriaMap;
    }

    @Override
    public void run() {

        try {
            while (true) {

                CSMetadata metadata =
                    CSMigratorUIUtil.getCustomizationSetMDSData(csId, 0);
                // Both statuses must be SUCCESS; for example, import SUCCESS while the sandbox
                // import is still running matches no branch and keeps polling.
                if ("SUCCESS".equals(metadata.getImportStatus()) && 
                  "SUCCESS".equals(metadata.getImportSandboxStatus())) {
                    CSMigratorUIUtil.getADFLogger().info(CSMNonSandboxImportMonitorThread.class.getCanonicalName(), "run",
                                                        "CSMNonSandboxImportMonitorThread.Import of non sandbox status is success");
                    CSMigratorUIUtil.deleteCSOuterZip(metadata.getId(), metadata, "Import");
                    CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Import", 
                                                        "APPLIED_COMPACTED", metadata.getOffset());
                    CSMigratorUtil.updateStatusIncomingTracker(metadata.getId()+"", "APPLIED", null);

                    // publish the source's latest revision, then unlock
                    String latestMetaRevisionOfSource =
                        metadata.getLatestMetaRevisionOfSource();

                    // A null or empty revision skips publishing, and the lock is released on both
                    // paths; otherwise the revision string is parsed into a portable revision and
                    // published under the set's name.
                    if (latestMetaRevisionOfSource != null &&
                        !latestMetaRevisionOfSource.isEmpty()) {
                        MetadataRevisionPortable importedRev =
                            MetadataRevisionPortable.parse(latestMetaRevisionOfSource);
                        importedRev.publish(metadata.getName());
                        SandboxSupport.getInstance().unlock(null);
            
                    } else {
                        SandboxSupport.getInstance().unlock(null);
                        
                    }  
                    break;
                } else  if ("APPLIED_COMPACTED".equals(metadata.getImportStatus()) && 
                  "SUCCESS".equals(metadata.getImportSandboxStatus())) {
                        CSMigratorUtil.updateStatusIncomingTracker(metadata.getId()+"", "APPLIED", null);

                    // publish the source's latest revision, then unlock
                    String latestMetaRevisionOfSource =
                        metadata.getLatestMetaRevisionOfSource();

                    if (latestMetaRevisionOfSource != null &&
                        !latestMetaRevisionOfSource.isEmpty()) {
                        MetadataRevisionPortable importedRev =
                            MetadataRevisionPortable.parse(latestMetaRevisionOfSource);
                        importedRev.publish(metadata.getName());
                        SandboxSupport.getInstance().unlock(null);
            
                    } else {
                        SandboxSupport.getInstance().unlock(null);
                        
                    }  
                        
                        break;
                    
                } else if ("ERRORED".equals(metadata.getImportStatus()) ||
                  "ERRORED".equals(metadata.getImportSandboxStatus())) {
                    // Either import errored: starts the restore without unlocking in this thread.
                    CSMigratorUIUtil.startRestore(csId, depAppCriteriaMap, 0);
                    break;
                } else {
                    // Any other combination, such as an import still in progress, waits one minute
                    // before the next check.
                    Thread.sleep(60000);
                }

            }

        } catch (Throwable e) {
            // Any failure, including one raised by publish or startRestore, releases the lock
            // before each stack frame is logged.
            SandboxSupport.getInstance().unlock(null);
            CSMigratorUIUtil.getADFLogger().severe("Error occurred in CSMNonSandboxImportMonitorThread monitor thread: " +
                                                   e.getLocalizedMessage());
            StackTraceElement[] elemList = e.getStackTrace();
            for (StackTraceElement elem : elemList) {
                CSMigratorUIUtil.getADFLogger().severe(elem.toString());
            }

        }

    }


}
