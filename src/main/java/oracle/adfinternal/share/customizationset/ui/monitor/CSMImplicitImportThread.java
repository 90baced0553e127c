/*
 * Background task that polls one customization set once a minute and starts the import after its
 * backup, or, in restart mode, drives the import again after a restore. Outside restart mode,
 * import status BACKUP_DONE with backup IN_PROGRESS starts the import. An ERRORED backup or import
 * releases the sandbox lock and marks the incoming tracker ERRORED, and any backup status other
 * than IN_PROGRESS ends the thread. In restart mode, a SUCCESS or RESTORED restore leads to either
 * an import or a new backup, and an ERRORED restore ends the thread. Any failure is logged with
 * each stack frame.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CSMImplicitImportThread implements Runnable {
    private Number csId = null;
    private Map<String, Object[]> depAppCriteriaMap = null;
    /**
     * Set only by the three-argument constructor; when true, the first three branches are all
     * skipped and only the restore status drives the loop.
     */
    private boolean startPointRestore = false;


    public CSMImplicitImportThread(Number customizationSetId,
    Map<String, Object[]> deployedApplicationCriteriaMap) {
        csId = customizationSetId;
        depAppCriteriaMap = deployedApplicationCriteriaMap;
    }
	public CSMImplicitImportThread(Number customizationSetId,
    Map<String, Object[]> deployedApplicationCriteriaMap,boolean restartImport) {
        csId = customizationSetId;
        depAppCriteriaMap = deployedApplicationCriteriaMap;
        startPointRestore=restartImport;
    }

    @Override
    public void run() {
        try {
            while (true) {
                CSMetadata metadata =
                    CSMigratorUIUtil.getCustomizationSetMDSData(csId, 0);
                // Example: import BACKUP_DONE with backup IN_PROGRESS starts the import, while the
                // same import status with backup SUCCESS falls through to the exit branch below.
                if ("BACKUP_DONE".equals(metadata.getImportStatus()) && "IN_PROGRESS"
                                                          .equals(metadata.getBackupStatus()) && !startPointRestore) {
                    CSMigratorUIUtil.getADFLogger().info(CSMImplicitImportThread.class.getCanonicalName(), "run",
                                                        "Starting implicit import from thread.");
                    System.out.println("Starting import from CSMImplicitThread");
                    System.out.println(" start import CriteriaMap after building");
                    String usbProfile="";
                    // Map values are arrays, and the first element holds the profile value. A
                    // missing key leaves usbProfile empty; here it is only logged.
                    Object[] objectArray = depAppCriteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX");
                        if(objectArray!=null)
                            usbProfile=(String)objectArray[0];
                    System.out.println(" start import CriteriaMap after building SUB profile value "+usbProfile);
                    CSMigratorUIUtil.startImport(csId, depAppCriteriaMap);
                    break;
                } else if (("ERRORED".equals(metadata.getBackupStatus()) ||
                           "ERRORED".equals(metadata.getImportStatus())) && !startPointRestore) {
                    CSMigratorUIUtil.getADFLogger().info(CSMImplicitImportThread.class.getCanonicalName(), "run",
                                                         "Exiting thread Backup Errored");
                    System.out.println("Realeasing the USB lock acquired during backup process");
                    SandboxSupport.getInstance().unlock(null);
                    CSMigratorUtil.updateStatusIncomingTracker(csId+"", "ERRORED", null);
                    break;
                } else if (!"IN_PROGRESS".equals(metadata.getBackupStatus()) && !startPointRestore) {
                    CSMigratorUIUtil.getADFLogger().info(CSMImplicitImportThread.class.getCanonicalName(), "run",
                                                        "Exiting thread.");
                    break;
                } else if(startPointRestore){
					String usbProfile="";
                    Object[] objectArray = depAppCriteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX");
                        if(objectArray!=null)
                            usbProfile=(String)objectArray[0];
					 if (("SUCCESS".equals(metadata.getRestoreStatus()) ||
                             "RESTORED".equals(metadata.getRestoreStatus()))) {
					// With profile Y, the backup status is set back to IN_PROGRESS, and the
					// overall and per-module import statuses become BACKUP_DONE before the import
					// starts; any other value, including the empty default, starts a backup
					// instead.
					if(usbProfile!=null && usbProfile.equals("Y")){
					CSMigratorUtil.setBackupStatus(csId, "IN_PROGRESS");
                    CSMigratorUtil.updateOverAllStatus(csId, "Import", "BACKUP_DONE",0);
            CSMigratorUIUtil.updateIndividualModulesOnRestart(metadata,
                                                             "Import",
                                                             "BACKUP_DONE",
                                                             "Restarting Import to Sandbox operation.",
                                                             "Restarting Import to Sandbox operation.");
							 CSMigratorUIUtil.startImport(csId, depAppCriteriaMap);
					}else{
							 CSMigratorUIUtil.startBackup(csId, depAppCriteriaMap);
					}
							 break;
                    } else if ("ERRORED".equals(metadata.getRestoreStatus())) {
							// An errored restore marks the overall import ERRORED only while the
							// import is still IN_PROGRESS; in both cases the loop ends.
							if("IN_PROGRESS".equals(metadata.getImportStatus()))
								CSMigratorUtil.updateOverAllStatus(metadata.getId(),"Import", "ERRORED", metadata.getOffset());
							break;
                   }
                }
                // Every pass that does not break waits one minute, including restart passes whose
                // restore status is neither finished nor ERRORED.
                Thread.sleep(60000);
            }
        } catch (Throwable e) {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred in implicit monitor thread: " + e.getLocalizedMessage());
            StackTraceElement[] elemList = e.getStackTrace();
            for(StackTraceElement elem:elemList){
                CSMigratorUIUtil.getADFLogger().severe(elem.toString());
            }

        }
    }
}
