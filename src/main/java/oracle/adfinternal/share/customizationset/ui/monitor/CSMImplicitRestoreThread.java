/*
 * Background task that polls one customization set once a minute after an import and chooses the
 * follow-up from the unified sandbox profile in the criteria map. With profile Y it waits for the
 * sandbox import. On SUCCESS it may start the publish monitor when auto publish is on; on ERRORED
 * it marks the import statuses ERRORED, destroys the set's sandbox, releases the lock and marks
 * the restore NOT_STARTED. Otherwise it starts a restore when one is needed, completes a
 * successful import, or ends once the import is compacted or a restore is under way. Any failure
 * ends the thread after each stack frame is logged.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.List;
import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CSMImplicitRestoreThread implements Runnable {
    private Number csId = null;
    private Map<String, Object[]> depAppCriteriaMap = null;

    public CSMImplicitRestoreThread(Number customizationSetId,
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
                // The profile and the customizable module list are reloaded on each pass, but the
                // modules are used only on the sandbox error branch.
                String sandboxmode= CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap(depAppCriteriaMap);
                List<CSMigrationMetadata> customizableModules = CSMigratorUIUtil.getAllCustomizableModules(csId, "Import",
                                                                                                           0);
                if (sandboxmode!=null && sandboxmode.equals("Y")){
                    if ("SUCCESS".equals(metadata.getImportSandboxStatus())) {
                        CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(), "run",
                                                             "Exiting thread. Import to Sandbox is success");
                        //check and start publish if Auto Publish is on
                        Object[] objectArray = depAppCriteriaMap.get("CSM_SB_AUTO_PUBLISH") ;
                        // Auto publish defaults to false; only the exact string true in the first
                        // element of CSM_SB_AUTO_PUBLISH turns it on.
                        String autoPublish="false";
                            if(objectArray!=null&&objectArray.length>0)
                                autoPublish=(String)objectArray[0];
                        if(autoPublish.equals("true")){
                            //get sandbox id and start Publish monitor thread
                            Object[] usbIdArray = depAppCriteriaMap.get("unifiedSandboxId") ;
                            // A null first element of unifiedSandboxId falls back to the sandbox
                            // id stored in the metadata.
                            String csmSandboxId = (String)usbIdArray[0];
                            if (csmSandboxId == null)
                                csmSandboxId = metadata.getCsmSandboxId();
                            Object[] sandboxIdArray = new Object[1];
                            Object[] importModeStrArray = new Object[1];
                            // With an id present, IMPORT_MODE is set to ImportToMainLine in the
                            // shared criteria map before the publish monitor starts; an empty or
                            // missing id throws, which the outer catch logs before the thread
                            // ends.
                            if (csmSandboxId != null && !csmSandboxId.isEmpty()) {
                                sandboxIdArray[0] = csmSandboxId;
                                importModeStrArray[0] = "ImportToMainLine";
                                depAppCriteriaMap.put("IMPORT_MODE", importModeStrArray);
                                CSMigratorUIUtil.startCSMSbPublishMonitorThread(csId,0,depAppCriteriaMap);
                            } else {
                              throw new Exception("can not find csmSandboxId from criteriaMap/CSMMetadata to call Publish.");
                            }
                        }
                        break;
                    
                    } else if ("ERRORED".equals(metadata.getImportSandboxStatus())) {
                        CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(), "run",
                                                              "Exiting thread. Import to Sandbox is Errored");
                        // The Import and ImportSandbox overall statuses both become ERRORED at the
                        // metadata offset, and the incoming tracker is set to RESTORED.
                        CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Import", 
                                                            "ERRORED", metadata.getOffset());
                        CSMigratorUtil.updateOverAllStatus(metadata.getId(), "ImportSandbox",
                                                            "ERRORED", metadata.getOffset());
                        CSMigratorUtil.updateStatusIncomingTracker(metadata.getId()+"", "RESTORED", null);
                        //destroy sandbox and unlock            
                        String csmSandboxId = metadata.getCsmSandboxId(); 
                        // If getSandbox or destroy throws, the lock is still released, but the
                        // restore status updates are skipped.
                        try {
                            Sandbox csmSandbox = SandboxSupport.getInstance().getSandbox(csmSandboxId);
                            SandboxSupport.getInstance().destroy(csmSandbox, true);
                        } finally {
                            SandboxSupport.getInstance().unlock(null);
                        }
                  
                        // Every customizable module and the overall restore are marked
                        // NOT_STARTED, because no restore follows a failed sandbox import.
                        CSMigratorUIUtil.updateModuleStatus(metadata.getId(), customizableModules, "Restore",
                                                           "NOT_STARTED", "Sandbox import errored out. Restore not Needed.");
                        CSMigratorUtil.updateOverAllStatus(metadata.getId(),"Restore", 
                                                                  "NOT_STARTED", metadata.getOffset());
                        break;
                   }
                } else {
                    // This check comes first, so a needed restore takes precedence over any import
                    // status; implicitRestoreNeeded decides from the metadata.
                    if (CSMigratorUIUtil.implicitRestoreNeeded(metadata)) {
                        CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(), "run",
                                                             "Starting implicit restore from thread.");
                        CSMigratorUIUtil.startRestore(csId, depAppCriteriaMap, 0);
                        break;
                    } else if ("SUCCESS".equals(metadata.getImportStatus())) {
                        // A successful import deletes the outer zip, then records
                        // APPLIED_COMPACTED as the overall status and APPLIED in the incoming
                        // tracker.
                        CSMigratorUIUtil.deleteCSOuterZip(metadata.getId(), metadata, "Import");
                        CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Import", 
                                                            "APPLIED_COMPACTED", metadata.getOffset());
                        CSMigratorUtil.updateStatusIncomingTracker(metadata.getId()+"", "APPLIED", null);
                        CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(), "run",
                                                            "Exiting thread. Import is success");
                        break;
                    } else if ("APPLIED_COMPACTED".equals(metadata.getImportStatus())) {
                        CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(), "run",
                                                            "Exiting thread. Import is success and state is APPLIED_AND_COMPACTED");
                        break;
                    } else if (!"NOT_STARTED".equals(metadata.getRestoreStatus())) {
                        CSMigratorUIUtil.getADFLogger().info(CSMImplicitRestoreThread.class.getCanonicalName(), "run",
                                                            "Exiting thread. Restore is in " + metadata.getRestoreStatus());
                        break;
                    } 

                }
                // In sandbox mode, any sandbox import status other than SUCCESS or ERRORED also
                // reaches this point and waits a minute.
                Thread.sleep(60000);
               
            }

        } catch (Throwable e) {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred in implicit restore  thread: " +
                                                   e.getLocalizedMessage());
            StackTraceElement[] elemList = e.getStackTrace();
            for (StackTraceElement elem : elemList) {
                CSMigratorUIUtil.getADFLogger().severe(elem.toString());
            }

        }

    }

}
