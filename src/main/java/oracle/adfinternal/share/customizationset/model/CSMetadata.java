/*
 * Holds one customization set's identity, its module list and the status strings of its export,
 * import, backup, restore, sandbox-import, validation and selection-build steps. It turns those
 * strings into the booleans a UI reads to decide which refresh, error and action buttons to show,
 * by comparing against fixed literals such as "IN_PROGRESS", "ERRORED" and "NOT_STARTED". Module
 * display names are not stored; each request fetches them again through
 * CSMigratorUIUtil.getAllCustomizableModules, using the set's id, mode and offset. Several button
 * checks call equals on the status fields themselves, so those fields must be filled before the
 * checks run.
 */
package oracle.adfinternal.share.customizationset.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.javatools.annotations.Concealed;

@Concealed
public class CSMetadata implements Serializable {
    String name;
    Number id;
    Number mdsFileId;
    String description;
    List<String> modules;
    String exportStatus;
    String importStatus;
    String restoreStatus;
    String backupStatus;
    String createdby;
    Long createdOn;
    String patchLevel;
    /**
     * isExport and isImport compare this with "Export" and "Import", so any other value, null
     * included, makes both of them false.
     */
    String mode;
    boolean downloadable;
    boolean isImportRestarted;
    /**
     * The module-name methods pass this to CSMigratorUIUtil.getAllCustomizableModules; it stays 0
     * until setOffset changes it.
     */
    int offset = 0;
    /**
     * Holds the last string built by getDelimitedModuleText; that getter rebuilds the text on
     * every call instead of reading this field.
     */
    String delimitedModuleText;
    List<CSModuleExportStatus> exportStatusList;
    List<CSModuleImportStatus> importStatusList;
    List<CSModuleRestoreStatus> restoreStatusList;
    CSExtensionMetadata csVerticalMetaData;
    CSExtensionMetadata csHorizontalMetaData;

    List<String> sandboxEnabledModules;
    List<String> nonSandboxEnabledModules;
    String importSandboxStatus;
    String csmSandboxId;

    /**
     * isSandboxEnabled treats only the exact value "Y" as enabled.
     */
    String sandboxEnabledflag;
    String latestMetaRevisionOfSource;
    String fullCSExport;
    String sourceHostInfo;
    String registeredTargetUSBFlag;
    boolean sandboxExport = false; // false for common export, true for sandbox
                                   // export

    //Validate status
    String validateStatus;

    // Selection Status
    String selectionBuildStatus;
    String selectionTimeStamp;
    boolean validateRequire = false;
    Long validateTimeStamp;
    /**
     * While this is false, getIsValidateButtonRendered does not require a successful selection
     * build.
     */
    boolean selectionSupport = false;

    String latestMetaRevisionOfTarget;

    private static final long serialVersionUID = 1L;

    /**
     * Stores each argument as given, keeping the modules list by reference; the sandbox,
     * validation and selection fields keep their defaults until their setters run.
     */
    public CSMetadata(String name, Number mdsFileId, Number csSetId, String description, List<String> modules, String exportStatus,
                      String importStatus, String restoreStatus, String backupStatus, String createdby, Long createdOn,
                      String patchLevel, boolean downloadable, String mode) {
        this.name = name;
        this.mdsFileId = mdsFileId;
        this.id = csSetId;
        this.description = description;
        this.modules = modules;
        this.exportStatus = exportStatus;
        this.importStatus = importStatus;
        this.restoreStatus = restoreStatus;
        this.backupStatus = backupStatus;
        this.createdby = createdby;
        this.createdOn = createdOn;
        this.patchLevel = patchLevel;
        this.downloadable = downloadable;
        this.mode = mode;
    }


    /**
     * Leaves mode and the export, import, restore and backup statuses null. importStatus and
     * backupStatus have no setters in this class, so objects built this way keep them null, and
     * the null-safe checks such as isExport, isRestoreAvailable and getIsErrorVisible return
     * false.
     */
    public CSMetadata(String name, Number mdsFileId, Number csSetId, String description, List<String> modules, String createdby,
                      Long createdOn, String patchLevel, boolean downloadable) {
        this.name = name;
        this.mdsFileId = mdsFileId;
        this.id = csSetId;
        this.description = description;
        this.modules = modules;
        this.createdby = createdby;
        this.createdOn = createdOn;
        this.patchLevel = patchLevel;
        this.downloadable = downloadable;
    }

    public Number getId() {
        return id;
    }

    public String getDescription() {
        return this.description;
    }

    public List<String> getModules() {
        return this.modules;
    }

    public String getExportStatus() {
        return this.exportStatus;
    }

    public String getImportStatus() {
        return this.importStatus;
    }

    public String getBackupStatus() {
        return this.backupStatus;
    }

    public String getCreatedby() {
        return this.createdby;
    }

    public Long getCreatedOn() {
        return this.createdOn;
    }

    public String getPatchLevel() {
        return this.patchLevel;
    }

    public void setExportStatusList(List<CSModuleExportStatus> exportStatusList) {
        this.exportStatusList = exportStatusList;
    }

    /**
     * The wildcard type lets callers read entries as CSModuleStatus, but it stops them adding
     * entries through this reference.
     */
    public List<? extends CSModuleStatus> getExportStatusList() {
        return exportStatusList;
    }

    public void setImportStatusList(List<CSModuleImportStatus> importStatusList) {
        this.importStatusList = importStatusList;
    }

    public List<? extends CSModuleStatus> getRestoreStatusList() {
        return this.restoreStatusList;
    }

    public void setRestoreStatusList(List<CSModuleRestoreStatus> restoreStatusList) {
        this.restoreStatusList = restoreStatusList;
    }

    public List<? extends CSModuleStatus> getImportStatusList() {
        return this.importStatusList;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isDownloadable() {
        return this.downloadable;
    }

    public String getName() {
        return this.name;
    }

    public boolean isExport() {
        return "Export".equals(this.mode);
    }

    public boolean isImport() {
        return "Import".equals(this.mode);
    }

    public String getMode() {
        return this.mode;
    }

    /**
     * A null status or "NOT_STARTED" counts as no restore; any other value, such as "ERRORED",
     * counts as available.
     */
    public boolean isRestoreAvailable() {
        return restoreStatus != null && !"NOT_STARTED".equals(restoreStatus);
    }

    /**
     * True only when the import has reached "BACKUP_DONE" and the sandbox import has moved past
     * "NOT_STARTED".
     */
    public boolean isSandboxImport() {
        return importSandboxStatus != null && !"NOT_STARTED".equals(importSandboxStatus) && "BACKUP_DONE".equals(importStatus);
    }

    public void setRestoreStatus(String restoreStatus) {
        this.restoreStatus = restoreStatus;
    }

    public String getRestoreStatus() {
        return this.restoreStatus;
    }

    public Number getMdsFileId() {
        return this.mdsFileId;
    }

    public void setIsImportRestarted(boolean isImportRestarted) {
        this.isImportRestarted = isImportRestarted;
    }

    public boolean isImportRestarted() {
        return isImportRestarted;
    }

    /**
     * Returns true whatever the state.
     */
    public boolean getIsContentGenerated() {
        return true;
    }

    /**
     * A restarted import shows refresh at once. Otherwise refresh shows when restore is not
     * "RESTORED" and one of these holds: the import is running, aborting, aborted, succeeded,
     * erroring or backed up; it errored after a successful backup and restore has neither errored
     * nor succeeded; or restore is running or succeeded. A running validation or selection build
     * also shows refresh, even after a restore. isRestoreNotRequiredInImportFail overrides every
     * case: import "ERRORED", backup "SUCCESS", restore "NOT_STARTED" and sandbox "SUCCESS" gives
     * false.
     */
    public boolean getIsRefreshVisible() {
        if (isImportRestarted) {
            return true;
        }

        if (((("IN_PROGRESS".equals(importStatus) || "ABORT_IN_PROGRESS".equals(importStatus) || "ABORTED".equals(importStatus) ||
            "SUCCESS".equals(importStatus) || "ERRORED_IN_PROGRESS".equals(importStatus) ||
            ("ERRORED".equals(importStatus) && "SUCCESS".equals(backupStatus) &&
             (!"ERRORED".equals(restoreStatus) && !"SUCCESS".equals(restoreStatus))) ||
            "BACKUP_DONE".equals(importStatus) || "IN_PROGRESS".equals(restoreStatus) || "SUCCESS".equals(restoreStatus)) &&
            !"RESTORED".equals(restoreStatus)) || "IN_PROGRESS".equals(validateStatus) || "IN_PROGRESS".equals(this.selectionBuildStatus)) &&
            !isRestoreNotRequiredInImportFail()) {
            return true;
        }

        return false;
    }

    /**
     * Shows an error in three cases: the backup errored; the apply errored and the restore
     * finished as "RESTORED"; or the apply succeeded ("SUCCESS" or "APPLIED_COMPACTED") and the
     * restore errored. Null statuses match none of these.
     */
    public boolean getIsErrorVisible() {
        boolean backupFailed = "ERRORED".equals(backupStatus);
        boolean applyFailedAndRestoreSuccess = "ERRORED".equals(importStatus) && "RESTORED".equals(restoreStatus);
        boolean applySuccessAndRestoreFailed =  ("SUCCESS".equals(importStatus) || "APPLIED_COMPACTED".equals(importStatus)) && "ERRORED".equals(restoreStatus);
        return backupFailed || applyFailedAndRestoreSuccess || applySuccessAndRestoreFailed;
    }

    public boolean getIsRestoreInProgressOnFailedApply() {
        return "ERRORED".equals(importStatus) && "IN_PROGRESS".equals(restoreStatus);
    }

    public boolean getIsApplyAndRestoreFailed() {
        return "ERRORED".equals(importStatus) && "ERRORED".equals(restoreStatus);
    }

    /**
     * Looks only in the JVM temporary directory. With java.io.tmpdir "/tmp" and mdsFileId 42, it
     * checks for /tmp/CS_42_BACKUP.jar.
     */
    public boolean isBackupZipAvailable() {
        String location = System.getProperty("java.io.tmpdir");
        Number mdsFileId = getMdsFileId();
        String backFilePath = location + File.separator + "CS_" + mdsFileId + "_BACKUP.jar";
        File file = new File(backFilePath);
        return file.exists();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Fetches the modules on every call and joins with "; " the display names of those whose name
     * is non-empty, then stores the text in delimitedModuleText. Display names Alpha and Beta plus
     * one nameless entry give "Alpha; Beta", and no qualifying module gives "". Any exception from
     * the fetch propagates.
     */
    public String getDelimitedModuleText() throws Throwable {
        StringBuffer delimBuffer = new StringBuffer();
        boolean isStart = true;
        List<CSMigrationMetadata> csMigMetadataList = null;
        csMigMetadataList = CSMigratorUIUtil.getAllCustomizableModules(this.getId(), this.getMode(), this.offset);
        for (CSMigrationMetadata meta : csMigMetadataList) {
            if ((meta.getName() != null) && (!meta.getName().isEmpty())) {
                if (isStart) {
                    delimBuffer.append(meta.getDisplayName());
                    isStart = false;
                } else {
                    delimBuffer.append("; ");
                    delimBuffer.append(meta.getDisplayName());
                }
            }
        }
        this.delimitedModuleText = delimBuffer.toString();
        return delimitedModuleText;
    }

    public void setCSVerticalMetaData(CSExtensionMetadata csVerticalMetaData) {
        this.csVerticalMetaData = csVerticalMetaData;
    }

    public CSExtensionMetadata getCSVerticalMetaData() {
        return this.csVerticalMetaData;
    }

    public void setCSHorizontalMetaData(CSExtensionMetadata csHorizontalMetaData) {
        this.csHorizontalMetaData = csHorizontalMetaData;
    }

    public CSExtensionMetadata getCSHorizontalMetaData() {
        return this.csHorizontalMetaData;
    }

    public void setImportSandboxStatus(String importSandboxStatus) {
        this.importSandboxStatus = importSandboxStatus;
    }

    public String getImportSandboxStatus() {
        return this.importSandboxStatus;
    }

    public void setSandboxEnabledModules(List<String> sandboxEnabledModules) {
        this.sandboxEnabledModules = sandboxEnabledModules;
    }

    public List<String> getSandboxEnabledModules() {
        return this.sandboxEnabledModules;
    }

    public void setNonSandboxEnabledModules(List<String> nonSandboxEnabledModules) {
        this.nonSandboxEnabledModules = nonSandboxEnabledModules;
    }

    public List<String> getNonSandboxEnabledModules() {
        return this.nonSandboxEnabledModules;
    }

    public void setCsmSandboxId(String sandboxId) {
        this.csmSandboxId = sandboxId;
    }

    public String getCsmSandboxId() {
        return this.csmSandboxId;
    }

    public void setSandboxEnabledflag(String sandboxEnabledflag) {
        this.sandboxEnabledflag = sandboxEnabledflag;
    }

    public String getSandboxEnabledflag() {
        return this.sandboxEnabledflag;
    }

    /**
     * Calls equals on the flag itself, so setSandboxEnabledflag must run first; values such as "y"
     * or "Yes" give false.
     */
    public boolean isSandboxEnabled() {
        return sandboxEnabledflag.equals("Y");
    }

    public void setLatestMetaRevisionOfSource(String latestMetaRevisionOfSource) {
        this.latestMetaRevisionOfSource = latestMetaRevisionOfSource;
    }

    public String getLatestMetaRevisionOfSource() {
        return this.latestMetaRevisionOfSource;
    }

    public void setFullCSExport(String fullCSExport) {
        this.fullCSExport = fullCSExport;
    }

    public String getFullCSExport() {
        return this.fullCSExport;
    }

    public void setSourceHostInfo(String sourceHostInfo) {
        this.sourceHostInfo = sourceHostInfo;
    }

    public String getSourceHostInfo() {
        return this.sourceHostInfo;
    }

    /**
     * Needs modules to be non-null, and it prints the count to standard output on every call.
     */
    public int getModuleCount() {
        System.out.println(" Module COunt  " + modules.size());
        return modules.size();
    }

    /**
     * Unlike getDelimitedModuleText, this keeps entries whose name is null or empty, so the list
     * can hold more names than the joined text.
     */
    public List<String> getListOfModulesDisplayName() throws Throwable {
        List<CSMigrationMetadata> csMigMetadataList = null;
        List<String> moduleDisplayNames = new ArrayList<String>();
        csMigMetadataList = CSMigratorUIUtil.getAllCustomizableModules(this.getId(), this.getMode(), this.offset);
        for (CSMigrationMetadata meta : csMigMetadataList) {
            moduleDisplayNames.add(meta.getDisplayName());
        }
        return moduleDisplayNames;
    }

    public void setRegisteredTargetUSBFlag(String registeredTargetUSBFlag) {
        this.registeredTargetUSBFlag = registeredTargetUSBFlag;
    }

    public String getRegisteredTargetUSBFlag() {
        return this.registeredTargetUSBFlag;
    }

    public void setValidateStatus(String validateStatus) {
        this.validateStatus = validateStatus;
    }

    public String getValidateStatus() {
        return this.validateStatus;
    }

    /**
     * Calls validateStatus.equals first, so validateStatus must be non-null; later fields are read
     * only when the short-circuit reaches them. Returns true in four cases: validation is not
     * running, sandbox import has not started and the set is "LOADED"; the apply errored and was
     * restored; the backup errored and the import was not aborted; or
     * isRestoreNotRequiredInImportFail holds.
     */
    public boolean getIsImportToSandboxButtonRendered() {

        if ((!this.validateStatus.equals("IN_PROGRESS") && this.importSandboxStatus.equals("NOT_STARTED") && this.importStatus.equals("LOADED")) ||
           (this.importStatus.equals("ERRORED") && this.restoreStatus.equals("RESTORED")) ||
           ((this.backupStatus.equals("ERRORED") && !this.importStatus.equals("ABORTED"))) || isRestoreNotRequiredInImportFail()) {
            return true;
        }

        return false;
    }

    /**
     * Calls importStatus.equals first, so importStatus must be non-null. Returns true in three
     * groups of cases: a backed-up set whose sandbox import succeeded; a "LOADED" set whose
     * sandbox import has not started or whose validation is not running; and the same error cases
     * as the import-to-sandbox button. For example, "LOADED" with validation "IN_PROGRESS" and
     * sandbox "NOT_STARTED" still gives true.
     */
    public boolean getIsCancelButtonRendered() {

        if ((this.importStatus.equals("BACKUP_DONE") &&
                this.importSandboxStatus.equals("SUCCESS"))  ||
                (this.importStatus.equals("LOADED") && this.importSandboxStatus.equals("NOT_STARTED")) ||  (!this.validateStatus.equals("IN_PROGRESS") && this.importStatus.equals("LOADED")) ||
                (this.importStatus.equals("ERRORED") && this.restoreStatus.equals("RESTORED")) ||
                     ((this.backupStatus.equals("ERRORED") && !this.importStatus.equals("ABORTED"))) || isRestoreNotRequiredInImportFail()) {
            return true;
        }

        return false;
    }

    /**
     * Needs a "LOADED" set whose validation is "NOT_STARTED", "ERRORED" or "WARNING", plus a
     * selection build of "SUCCESS" unless selectionSupport is false. selectionBuildStatus is
     * compared before selectionSupport is checked, so it must be non-null whenever the first two
     * tests pass. For example, validation "WARNING", build "IN_PROGRESS" and selectionSupport
     * false gives true.
     */
    public boolean getIsValidateButtonRendered() {
         if(this.importStatus.equals("LOADED") && (this.validateStatus.equals("NOT_STARTED") || this.validateStatus.equals("ERRORED") || this.validateStatus.equals("WARNING")) &&
         (this.selectionBuildStatus.equals("SUCCESS") || !this.selectionSupport)) {
             return true;
         } else {
           return false;
         }

    }

    public void setSandboxExport(boolean sandboxExport) {
        this.sandboxExport = sandboxExport;
    }

    public boolean isSandboxExport() {
        return sandboxExport;
    }

    public void setSelectionBuildStatus(String selectStatus) {
        this.selectionBuildStatus = selectStatus;
    }

    public String getSelectionBuildStatus() {
        return this.selectionBuildStatus;
    }

    public void setSelectionTimeStamp(String selectionTimeStamp) {
        this.selectionTimeStamp = selectionTimeStamp;
    }

    public String getSelectionTimeStamp() {
        return this.selectionTimeStamp;
    }

    public void setValidateRequire(boolean validateRequire) {
        this.validateRequire = validateRequire;
    }

    public boolean isValidateRequire() {
        return validateRequire;
    }

    public void setValidateTimeStamp(Long validateTimeStamp) {
        this.validateTimeStamp = validateTimeStamp;
    }

    public Long getValidateTimeStamp() {
        return this.validateTimeStamp;
    }

    public void setSelectionSupport(boolean selectionSupport) {
        this.selectionSupport = selectionSupport;
    }

    public boolean isSelectionSupport() {
        return selectionSupport;
    }

    public void setLatestMetaRevisionOfTarget(String latestMetaRevisionOfTarget) {
        this.latestMetaRevisionOfTarget = latestMetaRevisionOfTarget;
    }

    public String getLatestMetaRevisionOfTarget() {
        return this.latestMetaRevisionOfTarget;
    }
    
    /**
     * Matches an apply that errored after a successful backup, where the sandbox import finished
     * (succeeded or errored) and no restore was started. This case hides refresh and shows the
     * import-to-sandbox and cancel buttons.
     */
    public boolean isRestoreNotRequiredInImportFail() {
         return "ERRORED".equals(importStatus) && "SUCCESS".equals(backupStatus) &&
                 ("SUCCESS".equals(importSandboxStatus) || "ERRORED".equals(importSandboxStatus)) && "NOT_STARTED".equals(restoreStatus);
       
    }
}
