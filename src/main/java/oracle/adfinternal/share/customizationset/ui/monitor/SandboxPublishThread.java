/*
 * Publishes an import sandbox for a customization set and records the outcome in module and
 * overall status rows. The constructor stores the ids, and run() reads the set's Import modules
 * and sorts them into lists. It then looks up the sandbox, marks the sandbox-enabled modules as
 * started and publishes. When publishing fails, each branch destroys the sandbox, releases the
 * lock and sets Restore to NOT_STARTED for every module and overall. It then rethrows wrapped, so
 * the outer catch sets the overall Import status and the incoming tracker to ERRORED.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.RepositoryExceptions;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxException;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

/**
 * Used to handle the publishing of the Sandbox
 * after the Import of CustomizationSet.
 */
public class SandboxPublishThread implements Runnable
{
    /**
     * Id of the sandbox to look up and publish; any failure in looking it up lands in the outer
     * catch before any module status is changed.
     */
    private String csmSandboxId = null;
    /**
     * Key for every status update; for the incoming tracker it is turned into a string with + "",
     * so a null id is sent as the text null.
     */
    private Number csSetId = null;
    private Map<String, Object[]> depAppCriteriaMap = null;
    private Integer offSet = 0;

    /**
     * Creates the publish task for the given sandbox and customization set.
     * @param sandboxId
     * @param customizationSetId
     * @param deployedApplicationCriteriaMap
     * @param offSetNum
     */
    public SandboxPublishThread(String sandboxId, Number customizationSetId, 
                                Map<String, Object[]> deployedApplicationCriteriaMap, Integer offSetNum)
    {
        this.csmSandboxId = sandboxId;
        this.csSetId = customizationSetId;
        this.depAppCriteriaMap = deployedApplicationCriteriaMap;
        this.offSet = offSetNum;
    }

    /**
     * Publishing sets module statuses when it starts or fails, and the overall status when it
     * fails; on success the sandbox-enabled modules keep the ImportSandbox status set before
     * publishing.
     */
    @Override
    public void run() 
    {
        try {
            // This full list is used in two places: to map failing repositories back to module
            // names and to reset Restore status for all modules on failure.
            List<CSMigrationMetadata> customizableModules =
                CSMigratorUIUtil.getAllCustomizableModules(csSetId, "Import", 0);
    
            
            // These three lists start empty because the next call fills them as out-parameters;
            // only the sandbox-enabled list is read afterwards.
            List<CSMigrationMetadata> sandboxEnabledModules = new ArrayList<CSMigrationMetadata>();
            List<CSMigrationMetadata> nonSandboxEnabledModules = new ArrayList<CSMigrationMetadata>();
            List<CSMigrationMetadata> bothModules = new ArrayList<CSMigrationMetadata>();
    
            CSMigratorUIUtil.getSandboxCustomizableModules(customizableModules, sandboxEnabledModules, 
                                                           nonSandboxEnabledModules, bothModules);
    
            // A single instance is kept so that destroy and unlock in the failure branches act on
            // the same support object that resolved the sandbox.
            SandboxSupport sbSupport = SandboxSupport.getInstance();
    
            Sandbox csmSandbox = sbSupport.getSandbox(csmSandboxId);
    
            // This log call also dereferences the sandbox, so a failed lookup shows up here as an
            // exception handled by the outer catch.
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "publishSandboxAndImportNonSBModules ", 
                                   "Calling Publish of csmSandbox Id: " +
                                   csmSandbox.getId() + 
                                   " Name :" + csmSandbox.getName());
    
            //Updating the Module status before begin of Publish of Sandbox.
            CSMigratorUIUtil.updateModuleStatus(csSetId, sandboxEnabledModules, "ImportSandbox", 
                                                "SUCCESS", "Sandbox Publish Started.");
            try {
                SandboxSupport.getInstance().publish(csmSandbox);
            } 
            //If any of the repository publish fail throw an exception.
            catch (RepositoryExceptions e) {
                // Each entry maps a repository name to its failure. For example, two failing
                // repositories give two ERRORED updates, each carrying the cause's message and the
                // text "<repository> Publish failed".
                Map<String, Throwable> repoErrors = e.getThrowables();
                Map<String, String> repoModuleMap =
                    CSMigratorUIUtil.getRepositoryModuleMap(customizableModules);
    
                for (String repository : repoErrors.keySet()) {
                    Throwable ex = repoErrors.get(repository);
                    String moduleName = repoModuleMap.get(repository);
                    // The start and end times are both the current time, so the recorded failure
                    // spans no interval.
                    CSMigratorUtil.updateCustomizationSetStatus(csSetId, moduleName, "ERRORED", 
                                                                ex.getMessage(), repository + 
                                                                " Publish failed", "Import", false, 
                                                                System.currentTimeMillis(), 
                                                                System.currentTimeMillis());
                    CSMigratorUIUtil.getADFLogger().severe("Repository Exception Error occurred in Publish of Sandbox: " +
                                                           Arrays.toString(ex.getStackTrace()));
    
                }
                // The failed sandbox is discarded rather than kept, which is why every module is
                // then given Restore NOT_STARTED instead of a restore run.
                sbSupport.destroy(csmSandbox, true);
                sbSupport.unlock(null);
    
                CSMigratorUIUtil.updateModuleStatus(csSetId, customizableModules, "Restore", 
                                                    "NOT_STARTED", 
                                                    "Sandbox Publish errored. Restore not Needed.");
                CSMigratorUtil.updateOverAllStatus(csSetId, "Restore", "NOT_STARTED", 
                                                   0);
                // The wrapped exception is logged by the outer catch, which also marks the overall
                // import and the tracker ERRORED.
                throw new Exception(e);
            } 
            catch (SandboxException e) {
                // Unlike the repository branch, this marks every sandbox-enabled module ERRORED
                // with the same single message, because no per-repository detail is available.
                CSMigratorUIUtil.updateModuleStatus(csSetId, sandboxEnabledModules, "Import", 
                                                    "ERRORED", 
                                                    "SandboxException-Sandbox Publish Failed: " +
                                                    e.getMessage());
                CSMigratorUIUtil.getADFLogger().severe("Sandbox Exception Error occurred in Publish of Sandbox: " +
                                                       e.getLocalizedMessage());
                sbSupport.destroy(csmSandbox, true);
                sbSupport.unlock(null);

                CSMigratorUIUtil.updateModuleStatus(csSetId, customizableModules, "Restore", 
                                                    "NOT_STARTED", 
                                                    "Sandbox Publish errored. Restore not Needed.");
                CSMigratorUtil.updateOverAllStatus(csSetId, "Restore", "NOT_STARTED", 
                                                   0);
                throw new Exception(e);
            } catch (Exception e) {
                // Catches any other failure from publish and follows the same cleanup as the
                // SandboxException branch, but with a generic message.
                CSMigratorUIUtil.updateModuleStatus(csSetId, sandboxEnabledModules, "Import", 
                                                    "ERRORED", "Sandbox Publish Failed");
                CSMigratorUIUtil.getADFLogger().severe("Sandbox Exception Error occurred in Publish of Sandbox: " +
                                                       e.getLocalizedMessage());
                sbSupport.destroy(csmSandbox, true);
                sbSupport.unlock(null);
                CSMigratorUIUtil.updateModuleStatus(csSetId, customizableModules, "Restore", 
                                                    "NOT_STARTED", 
                                                    "Sandbox Publish errored. Restore not Needed.");
                CSMigratorUtil.updateOverAllStatus(csSetId, "Restore", "NOT_STARTED", 
                                                   0);
                throw new Exception(e);
            }
        } catch(Throwable e)
        {
            // Failures are reported through the module and overall status. A failure before the
            // publish started, such as a sandbox that is not found, is marked ERRORED here.
            CSMigratorUIUtil.getADFLogger().severe("Error occurred in Publish of Sandbox: " + e.getLocalizedMessage());
            try {
                // This sets the overall status to Import ERRORED after an inner branch has already
                // set the overall Restore status. The status updates sit in their own try so that
                // a failure while reporting is only logged and run() never throws to the thread
                // that runs it.
                CSMigratorUtil.updateOverAllStatus(csSetId, "Import", "ERRORED", 0);
                CSMigratorUtil.updateStatusIncomingTracker(csSetId + "", "ERRORED", null);
            } catch (Exception ex) {
                CSMigratorUIUtil.getADFLogger().severe("Error occurred in Publish of Sandbox: " + ex.getLocalizedMessage());
            }
        }
    }
}
