/*
 * Runs one customization-set migration step on a background daemon thread, picked by the mode
 * string given at construction. The caller builds the thread, may set apply mode and the sandbox
 * id through the setters, and then starts it. run hands off to one handler, which puts offset 0
 * and the MDS file id into the criteria map before calling CSMigratorUIUtil. The backup and
 * restore handlers then block in checkStatus, which polls the stored metadata every ten seconds
 * until a terminal status appears, and act on that status. The import, apply and abort handlers
 * return as soon as their hand-off call returns.
 */
package oracle.adf.share.customizationset;

import java.util.HashMap;
import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

/**
 * The constructors and setters write the fields on the creating thread, and only run reads them,
 * on the new thread. A setter called after start() is therefore not guaranteed to be seen.
 */
public class CSMigIntegratorThread extends Thread {

    /**
     * Null when the three-argument constructor is used; only the plain Import path reads it.
     */
    private String customizationSetLoc;
    private Number customizationSetID;
    /**
     * When the map is non-null, the handlers add keys to it in place, so the caller's map changes.
     */
    private Map<String, Object[]> criteriaMap;
    /**
     * Expected to be BackupForImport, Import, Restore or Abort_Import. Any other value, including
     * null, makes run do nothing but log.
     */
    private String mode;
    /**
     * Defaults to false. When true, Import mode publishes from the sandbox named by csmSandboxId
     * instead of importing from customizationSetLoc.
     */
    private boolean applyMode;
    /**
     * Set only through setCsmSandboxId. The apply path requires it, and the abort path passes it
     * on as it stands.
     */
    private String csmSandboxId; 

    /**
     * Leaves customizationSetLoc null, so it suits every mode except a non-apply Import.
     */
    CSMigIntegratorThread(Number pCustomizationSetID,
                         Map<String, Object[]> pCriteriaMap,
                         String pMode) 
    {
        this.customizationSetID = pCustomizationSetID;
        this.criteriaMap = pCriteriaMap;
        this.mode = pMode;
        // As a daemon, the thread does not keep the JVM alive, so a process that exits can end a
        // poll loop partway through.
        setDaemon(true); // setup a daemon thread
    }

    CSMigIntegratorThread(Number pCustomizationSetID,
                          String pCustomizationSetLoc,
                          Map<String, Object[]> pCriteriaMap,
                          String pMode)
    {
        this.customizationSetID = pCustomizationSetID;
        this.customizationSetLoc = pCustomizationSetLoc;
        this.criteriaMap = pCriteriaMap;
        this.mode = pMode;
        setDaemon(true); // setup a daemon thread
    }

    /**
     * The mode tests are separate ifs, but one mode string can match at most one of them. Among
     * the handlers, only backupForImportCustomizationSet rethrows its failures; the others log and
     * return. A caught failure is logged with its stack trace, one frame per line, then rethrown
     * wrapped in RuntimeException, which ends the thread through its uncaught-exception handler.
     */
    @Override public void run() 
    {
        try 
        {
            CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "run", "Store the old ADF Context");
            CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "run", "Thread running in mode: " +
                                  this.mode);
            if ("BackupForImport".equals(this.mode)) 
            {
                this.backupForImportCustomizationSet(this.customizationSetID, this.criteriaMap);
            }
            if ("Import".equals(this.mode)) 
            {
                // applyMode takes precedence: when it is set, customizationSetLoc is ignored and
                // csmSandboxId must be non-empty.
                if(applyMode){
                    this.applyCustomizationSet(this.customizationSetID, this.csmSandboxId, this.criteriaMap);                
                }else{
                    this.importCustomizationSet(this.customizationSetID, this.customizationSetLoc, this.criteriaMap);
                }
            }
            if ("Restore".equals(this.mode)) 
            {
                this.restoreCustomizationSet(this.customizationSetID, this.criteriaMap);
            }
            if ("Abort_Import".equals(this.mode)) {
                this.abortImportCustomizationSet(this.customizationSetID, this.criteriaMap);
            }
        }
        catch (Exception e) 
        {
            CSMigratorUtil.getADFLogger().severe(CSMigIntegratorThread.class.getName(), "run",
                                        e.getLocalizedMessage());
            StackTraceElement[] elemList = e.getStackTrace();
            for (StackTraceElement elem : elemList) 
            {
                CSMigratorUIUtil.getADFLogger().severe(elem.toString());
            }
            throw new RuntimeException(e);
        }
        catch (Throwable e) 
        {
            // Errors and other throwables that are not Exceptions get the same logging and
            // wrapping as the branch above.
            CSMigratorUtil.getADFLogger().severe(CSMigIntegratorThread.class.getName(), "run",
                                        e.getLocalizedMessage());
            StackTraceElement[] elemList = e.getStackTrace();
            for (StackTraceElement elem : elemList) 
            {
                CSMigratorUIUtil.getADFLogger().severe(elem.toString());
            }
            throw new RuntimeException(e);
        }
        finally {

            CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "run", "Reset to initial context");
        }
    }

    /**
     * Polls the metadata at offset 0 until the status for the mode is terminal, then returns that
     * last snapshot. Import mode re-reads the import status and Restore mode the restore status.
     * IN_PROGRESS, NOT_STARTED, ERRORED_IN_PROGRESS and ABORT_IN_PROGRESS keep polling. SUCCESS,
     * BACKUP_DONE, ERRORED, APPLIED_COMPACTED and COMPACTED end the loop. Any other value keeps
     * polling without logging.
     */
    private static CSMetadata checkStatus(Number csID,
                                          String mode) throws Exception,
                                                              Throwable {

        CSMetadata csMetadata =
            CSMigratorUIUtil.getCustomizationSetMDSData(csID, mode, 0);
        String status = csMetadata.getImportStatus();
        while (true) 
        {
            // Sleeping before each read means even a step that has already finished returns only
            // after at least ten seconds. An interrupt reaches the caller as InterruptedException.
            Thread.sleep(10000);
            csMetadata =
                    CSMigratorUIUtil.getCustomizationSetMDSData(csID, mode,
                                                                0);
            if ("Import".equals(mode)) 
            {
                status = csMetadata.getImportStatus();
            }
            if ("Restore".equals(mode)) 
            {
                status = csMetadata.getRestoreStatus();
            }
            if ("IN_PROGRESS".equals(status) || "NOT_STARTED".equals(status) ||
                "ERRORED_IN_PROGRESS".equals(status) ||  "ABORT_IN_PROGRESS".equals(status) ) 
            {

                CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(),
                             "checkBackupImportStatus",
                             "Mds Import Status " + status);
            } 
            else if ("SUCCESS".equals(status) || "BACKUP_DONE".equals(status) ||
                     "ERRORED".equals(status) ||  "APPLIED_COMPACTED".equals(status) || 
                     "COMPACTED".equals(status)) 
            {
                CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(),
                             "checkBackupImportStatus",
                             "Mds Import Status " + status);
                return csMetadata;
            }
        }

    }

    /**
     * Starts a backup with no import and waits on the import status, which carries BACKUP_DONE in
     * this flow. It then writes the outcome to the backup status. Failures are logged and
     * rethrown, so run wraps them.
     */
    public void backupForImportCustomizationSet(Number pCustomizationId,
                                                Map<String, Object[]> criteriaMap) throws Throwable 
    {
        try 
        {
            /*
              * take the backup of the current customization
              */
            CSMigratorUIUtil.startBackupAlone(pCustomizationId, criteriaMap);
            // MDS Import Status
            CSMetadata csMetadata =
                checkStatus(pCustomizationId, "Import");
            if (csMetadata == null) 
            {
                CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "backupForImportCustomizationSet",
                             "Metadata information is null");
            }
            String status = csMetadata.getImportStatus();

            // Update the backup status from the import status
            if ("BACKUP_DONE".equals(csMetadata.getImportStatus()) &&
                "IN_PROGRESS".equals(csMetadata.getBackupStatus())) 
            {
                CSMigratorUtil.setBackupStatus(pCustomizationId, "SUCCESS");
            }
            if ("ERRORED".equals(csMetadata.getImportStatus()) &&
                "IN_PROGRESS".equals(csMetadata.getBackupStatus())) {
                CSMigratorUtil.setBackupStatus(pCustomizationId,
                                               "ERRORED");
            }

            // The zip is generated only for BACKUP_DONE. For id 42, the log points to
            // /tmp/CS_42_BACKUP and asks that 42 be kept for the restore.
            if ("BACKUP_DONE".equals(status)) 
            {
                CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "backupForImportCustomizationSet",
                             "Generate the backup zip..");
                CSMigratorUIUtil.generateCSOuterBackupZipOnImport(csMetadata);
                CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "backupForImportCustomizationSet",
                             "The backup zip has been generated. Please copy the zip from /tmp/CS_" + pCustomizationId + "_BACKUP." + " " +
                             "Please alaso note down the ID: " + pCustomizationId + " which will be used in restore.");
            }

        }
        catch (Throwable e) 
        {
            CSMigratorUtil.getADFLogger().severe(CSMigIntegratorThread.class.getName(), "backupForImportCustomizationSet",
                                        e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Prepares the criteria map for offset 0, marks the overall import IN_PROGRESS and starts the
     * backup. It does not wait for either the backup or the import to finish, and failures are
     * logged, not rethrown.
     */
    public void importCustomizationSet(Number pCustomizationId,
                                       String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable 
    {
        try 
        {
            Integer offset = 0; // Always take the offset as 0.
            // The offset is wrapped in a one-element array because the map's value type is
            // Object[].
            Object[] offsetObjectList = new Object[1];
            offsetObjectList[0] = offset;

            /* CustomizationSet Metadata MDS Id */
            Number mdsFileId = CSMigratorUtil.getMDSFileId(pCustomizationId, offset, "Import");

            // A null map is replaced by a new one the caller never sees. A non-null map is changed
            // in place, so afterwards the caller's map holds the offset key and, when one was
            // found, the file id key.
            if (criteriaMap == null) 
            {
                criteriaMap = new HashMap<String, Object[]>();
            }
            criteriaMap.put("CSM_IMPORT_OFFSET_KEY",
                            offsetObjectList);

            // When no file id is found, the map gets no mdsFileId key at all.
            if (mdsFileId != null) 
            {
                Object[] mdsFileIdArray = new Object[1];
                mdsFileIdArray[0] = mdsFileId;
                criteriaMap.put("mdsFileId", mdsFileIdArray);
            }

            // Set before the backup starts, so it cannot overwrite the BACKUP_DONE that the
            // implicit import thread waits for.
            CSMigratorUtil.updateOverAllStatus(pCustomizationId, "Import",
                                               "IN_PROGRESS", offset);
            /*
              * take the backup of the current customization
              */
            CSMigratorUIUtil.startBackup(pCustomizationId, criteriaMap);

        }
        catch (Throwable e) 
        {
            CSMigratorUtil.getADFLogger().severe(CSMigIntegratorThread.class.getName(), "importCustomizationSet",
                                        e.getLocalizedMessage());
        }
    }

    /**
     * Publishes a customization set from a sandbox to the main line. It fills the same offset and
     * file id keys as import, then adds unifiedSandboxId and IMPORT_MODE set to ImportToMainLine,
     * and starts the sandbox publish monitor. No backup is taken, and failures are logged, not
     * rethrown.
     */
    public void applyCustomizationSet(Number pCustomizationId,                                      
                                      String csmSandboxId, Map<String, Object[]> criteriaMap) throws Throwable 
    {
        try 
        {
            //back up is not needed in this case.
            Integer offset = 0; // Always take the offset as 0.
            Object[] offsetObjectList = new Object[1];
            offsetObjectList[0] = offset;

            /* CustomizationSet Metadata MDS Id */
            Number mdsFileId = CSMigratorUtil.getMDSFileId(pCustomizationId, offset, "Import");

            if (criteriaMap == null) 
            {
                criteriaMap = new HashMap<String, Object[]>();
            }
            criteriaMap.put("CSM_IMPORT_OFFSET_KEY",
                            offsetObjectList);

            if (mdsFileId != null) 
            {
                Object[] mdsFileIdArray = new Object[1];
                mdsFileIdArray[0] = mdsFileId;
                criteriaMap.put("mdsFileId", mdsFileIdArray);
            }
           
            Object[] sandboxIdArray = new Object[1];
            Object[] importModeStrArray = new Object[1];
            
            // A null or empty sandbox id throws here, and the block below catches it. The monitor
            // then never starts, although the map already holds the offset and file id keys.
            if(csmSandboxId == null || csmSandboxId.isEmpty()){
                throw new RuntimeException("can not find csmSandboxId from CSMMetadata"); 
            }
            
            sandboxIdArray[0] = csmSandboxId;
            importModeStrArray[0] = "ImportToMainLine";
            criteriaMap.put("unifiedSandboxId", sandboxIdArray);
            criteriaMap.put("IMPORT_MODE", importModeStrArray); 
            
            CSMigratorUIUtil.startCSMSbPublishMonitorThread(pCustomizationId, offset, criteriaMap);
            
                     
        }
        catch (Throwable e) 
        {
            CSMigratorUtil.getADFLogger().severe(CSMigIntegratorThread.class.getName(), "importCustomizationSet",
                                        e.getLocalizedMessage());
        }
    }

    /**
     * Starts a restore at offset 0 and waits for a terminal restore status. Only SUCCESS moves the
     * overall status to RESTORED; the restore monitor then releases the lock and updates the
     * incoming tracker. Failures are logged and not rethrown.
     */
    public void restoreCustomizationSet(Number pCustomizationId,
                                        Map<String, Object[]> criteriaMap) 
    {
        try 
        {
            // The restore uses offset 0, the same offset the import handlers store.
            CSMigratorUIUtil.startRestore(pCustomizationId, criteriaMap,
                                          0);
            // Restore Status  
            CSMetadata csMetadata =
                checkStatus(pCustomizationId, "Restore");
            if (csMetadata == null) 
            {
                CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "restoreCustomizationSet",
                             "Metadata information is null.");
            }
            String status = csMetadata.getRestoreStatus();
            // Only SUCCESS changes the overall status. The update uses the id and offset read back
            // from the metadata, not the method arguments.
            if ("SUCCESS".equals(status)) 
            {
                CSMigratorUtil.updateOverAllStatus(csMetadata.getId(),
                                                   "Restore", "RESTORED",
                                                   csMetadata.getOffset());
                CSMigratorUtil.logInfo(CSMigIntegratorThread.class.getName(), "restoreCustomizationSet",
                             "Restore Completed..");
            }
            // The monitor releases the repository lock and records the outcome in the incoming tracker.
            CSMigratorUIUtil.startRestoreMonitorThread(pCustomizationId, criteriaMap);

        }
        catch (Throwable e) 
        {
            CSMigratorUtil.getADFLogger().severe(CSMigIntegratorThread.class.getName(), "restoreCustomizationSet",
                                        e.getLocalizedMessage());
        }
    }
    
  

    /**
     * Must be called before start(), because run reads the flag on the new thread.
     */
    public void setApplyMode(boolean applyMode) {
        this.applyMode = applyMode;
    }

    public boolean isApplyMode() {
        return applyMode;
    }

    /**
     * Must be set before start() for apply mode, where an empty value fails the publish. The abort
     * path also reads it.
     */
    public void setCsmSandboxId(String csmSandboxId) {
        this.csmSandboxId = csmSandboxId;
    }

    public String getCsmSandboxId() {
        return csmSandboxId;
    }
    
    /**
     * Builds the same offset-0 criteria map as import, then asks CSMigratorUIUtil to abort the
     * running import. The sandbox id comes from the field, so it is null when setCsmSandboxId was
     * never called. Failures are logged, not rethrown.
     */
    private void abortImportCustomizationSet(Number pCustomizationId, 
                                             Map<String, Object[]> criteriaMap) {
        try 
        {
            Integer offset = 0; // Always take the offset as 0.
            Object[] offsetObjectList = new Object[1];
            offsetObjectList[0] = offset;

            /* CustomizationSet Metadata MDS Id */
            Number mdsFileId = CSMigratorUtil.getMDSFileId(pCustomizationId, offset, "Import");

            if (criteriaMap == null) 
            {
                criteriaMap = new HashMap<String, Object[]>();
            }
            criteriaMap.put("CSM_IMPORT_OFFSET_KEY",
                            offsetObjectList);

            if (mdsFileId != null) 
            {
                Object[] mdsFileIdArray = new Object[1];
                mdsFileIdArray[0] = mdsFileId;
                criteriaMap.put("mdsFileId", mdsFileIdArray);
            }
            /*
              * abort the running import
              */
            CSMigratorUIUtil.abortImportCustomizationSet(pCustomizationId, this.csmSandboxId, criteriaMap);

        }
        catch (Throwable e) 
        {
            CSMigratorUtil.getADFLogger().severe(CSMigIntegratorThread.class.getName(), "abortImportCustomizationSet",
                                        e.getLocalizedMessage());
        }
    }
}
