/*
 * Background task that polls the export status of one customization set and finishes the export
 * once it succeeds. Each pass reloads the metadata. On SUCCESS it releases the sandbox lock,
 * builds the outer zip with the criteria map, marks the set downloadable and sets the overall
 * export status to CREATED. ABORTED, ERRORED or CREATED only release the lock and return, a true
 * restart-warning check stops polling, and any other status sleeps before the next pass.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CSMExportMonitorThread implements Runnable {

    private Number csId = null;
    private Map<String, Object[]> depAppCriteriaMap = null;

    public CSMExportMonitorThread(Number customizationSetId,
                                   Map<String, Object[]> deployedApplicationCriteriaMap) {
        csId = customizationSetId;
        depAppCriteriaMap = deployedApplicationCriteriaMap;
    }

    @Override
    public void run() {
        try {
            boolean anyCSMInProgress = false;

            // Poll the export status until it reaches a final state.
            while (true) {
                CSMetadata metadata =
                    CSMigratorUIUtil.getCustomizationSetMDSData(csId, 0);
                if ("SUCCESS".equals(metadata.getExportStatus())) {
                    try {
                        System.out.println("Releasing the USB lock acquired during backup process");
                        // The lock is released before the zip step, so it stays released even if a
                        // later step fails; the catch then marks the export ERRORED and rethrows,
                        // and the outer catch logs the error.
                        SandboxSupport.getInstance().unlock(null);
                        CSMigratorUIUtil.generateCSOuterZipOnExport(metadata, depAppCriteriaMap);
                        CSMigratorUtil.setCSDownloadable(metadata.getId(), true);
                        CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Export",
                                                          "CREATED", 0);
                    } catch (Exception e) {
                        CSMigratorUtil.getADFLogger().severe("Error occurred in Export Monitor thread ", e);
                        CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Export",
                                                          "ERRORED", 0);
                        throw new RuntimeException(e);
                    }
                    break;
                } else if ("ABORTED".equals(metadata.getExportStatus()) ||
                           "ERRORED".equals(metadata.getExportStatus()) ||
                           "CREATED".equals(metadata.getExportStatus())) {
                    System.out.println("Realeasing the USB lock acquired during backup process");
                    SandboxSupport.getInstance().unlock(null);
                    return;
                } else if (CSMigratorUIUtil.loadRestartWarningPopup("Export", csId)) {
                    break;
                } else {
                    // Sandbox exports are polled every 2 seconds and other exports every 10
                    // seconds.
                    if(metadata.isSandboxExport())
                        Thread.sleep(2000);
                    else
                        Thread.sleep(10000);
                }
            }
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe("Error occurred in Export Monitor thread ", e);
        }
    }
}
