package oracle.adf.share.customizationset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorWLSTUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CSMigratorWLST {

  private static String lineSeparator = System.getProperty("line.separator");

  /**
   * Polls until the import status leaves IN_PROGRESS and returns the last metadata read. It
   * returns null only when the first lookup finds nothing.
   */
  private static CSMetadata checkBackupStatus(Number csID, StringBuffer resultBuffer) throws Throwable {
    CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(csID, 0);
    if (csMetadata == null) {
      resultBuffer.append("No metadata found for Customization Set ID: " + csID + lineSeparator);
      return csMetadata;
    }
    String status = csMetadata.getImportStatus();
    // Rechecks every 10 seconds. ERRORED and BACKUP_DONE add a closing message. Any other status
    // ends the loop with no message.
    while ("IN_PROGRESS".equals(status)) {
      // sleep until backup is done
      Thread.sleep(10000);
      csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(csID, 0);
      status = csMetadata.getImportStatus();
      if ("IN_PROGRESS".equals(status)) {
        resultBuffer.append("Please wait. Backup still in progress." + lineSeparator);
      } else if ("ERRORED".equals(status)) {
        resultBuffer.append("ERROR: Backup has errored out." + lineSeparator);
        break;
      } else if ("BACKUP_DONE".equals(status)) {
        resultBuffer.append("SUCCESS: Backup completed successfully." + lineSeparator);
        break;
      }

    }
    return csMetadata;
  }

  /**
   * Same polling as checkBackupStatus, but on the restore status, and here the terminal success
   * value is SUCCESS, not BACKUP_DONE.
   */
  private static CSMetadata checkRestoreStatus(Number csID, StringBuffer resultBuffer) throws Throwable {
    CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(csID, 0);
    if (csMetadata == null) {
      resultBuffer.append("No metadata found for Customization Set ID: " + csID + lineSeparator);
      return csMetadata;
    }
    String status = csMetadata.getRestoreStatus();
    // Rechecks every second, so a long restore adds one "Please wait" line per second to the
    // buffer.
    while ("IN_PROGRESS".equals(status)) {
      // sleep until restore is done
      Thread.sleep(1000);
      csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(csID, 0);
      status = csMetadata.getRestoreStatus();
      if ("IN_PROGRESS".equals(status)) {
        resultBuffer.append("Please wait. Restore still in progress." + lineSeparator);
      } else if ("ERRORED".equals(status)) {
        resultBuffer.append("ERROR: Restore has errored out." + lineSeparator);
        break;
      } else if ("SUCCESS".equals(status)) {
        resultBuffer.append("SUCCESS: Restore completed successfully." + lineSeparator);
        break;
      }

    }
    return csMetadata;
  }

  /**
   * Invoke the backup process and generate the backup ZIP. The returned HashMap will have 2 elements.
   * ID: THe customization set ID number
   * MESSAGE: Any messages that the backup process generates.
   * @param adfConfigFilePath fully qualified path to adf-config.xml
   * @param csName - Customization Set Name
   * @param desc - a description for the Customization Set
   * @param criteriaMap - A map of criteria for filtering MDS sections
   * @return The Customization Set ID and any relevant messages
   * @throws Throwable
   */
  public static Map<String, String> startBackup(String adfConfigFilePath, String csName, String desc,
                                                Map<String, Object[]> criteriaMap) throws Throwable {
    StringBuffer resultBuffer = new StringBuffer();
    Map<String, String> resultMap = new HashMap<String, String>();
    Number csID = CSMigratorWLSTUtil.getCSID();
    resultMap.put("ID", csID + "");

    resultBuffer.append("The Customization ID NUmber: " + csID + lineSeparator);
    //Set the system property adf-config so that backup can succeed
    System.setProperty("customizationset.cmd.adfconfig", adfConfigFilePath);

    // select all the modules
    List<String> modules = new ArrayList<String>();
    resultBuffer.append("Modules to be processed: ");
    // Every known module is selected. The names are kept in order, both for the message and for
    // the comma-separated list passed below.
    for (CSMigrationMetadata meta : CSMigratorUIUtil.getCSMigrationMetadata()) {
      resultBuffer.append(meta.getName() + " ");
      modules.add(meta.getName());
    }

    resultBuffer.append(lineSeparator + "Generating the Meta Data object " + lineSeparator);
    CSMigratorUIUtil.generateCSMDSObject(csID, csID, csName, CSMigratorUIUtil.getCSVModulesFromList(modules), desc,
                                         "Import", null);

    //Start the backup process
    resultBuffer.append("Starting backup.." + lineSeparator);
    // The backup is written under /tmp. The path in the message below is built from the same ID:
    // ID 42 gives /tmp/CS_42_BACKUP, so both must change together.
    CSMigratorCmd.backupCustomizationSet(csID, "/tmp", criteriaMap);
    CSMetadata csMetadata = checkBackupStatus(csID, resultBuffer);
    if (csMetadata == null) {
      resultBuffer.append("Metadata information is null" + lineSeparator);
      resultMap.put("MESSAGE", resultBuffer.toString());
      return resultMap;
    }
    String status = csMetadata.getImportStatus();
    // The zip is made only for BACKUP_DONE. After ERRORED or any other final status, only the
    // collected messages are returned.
    if ("BACKUP_DONE".equals(status)) {
      //Generate the backup zip.
      //The backup zip can be copied to another environment and restored into a new environment
      resultBuffer.append("Generate the backup zip..");
      CSMigratorUIUtil.generateCSOuterBackupZipOnImport(csMetadata);
      resultBuffer.append("The backup zip has been generated. Please copy the zip from /tmp/CS_" + csID +
                          "_BACKUP. Please alaso note down the ID: " + csID +
                          " which will be used in restore.");
    }
    // MESSAGE is always set, so callers get both keys on every normal return.
    resultMap.put("MESSAGE", resultBuffer.toString());
    return resultMap;
  }

  /**
   * Invoke the restore process.
   * @param adfConfigFilePath fully qulaified path to adf-config.xml for the new env
   * @param csID - Customization Set ID that was generated during backup
   * @param criteriaMap - A map of criteria for filtering MDS sections
   * @return Any messages from the restore process
   * @throws Throwable
   */
  public static String startRestore(String adfConfigFilePath, Number csID,
                                    Map<String, Object[]> criteriaMap) throws Throwable {
    StringBuffer resultBuffer = new StringBuffer();
    //Check if the customization set was backed up using WLST
    if (!CSMigratorWLSTUtil.isWLSTInvocation(csID)) {
      resultBuffer.append("This customization set ID is not valid for WLST invocation. " + lineSeparator +
                          "The customization set to be restored must have been backed up using WLST." +
                          lineSeparator);
      return resultBuffer.toString();
    }

    //Set the system property adf-config so that restore can succeed
    System.setProperty("customizationset.cmd.adfconfig", adfConfigFilePath);
    // Load the ADF context
    resultBuffer.append("Loading ADFContext..." + lineSeparator);
    CSMigratorCmd.loadADFContext();

    //Start the restore process
    resultBuffer.append("Starting Restore...." + lineSeparator);
    CSMigratorUIUtil.startRestore(csID, criteriaMap, 0);
    // The returned metadata is not used. The outcome reaches the caller only as text in the
    // buffer.
    checkRestoreStatus(csID, resultBuffer);
    return resultBuffer.toString();
  }


}
