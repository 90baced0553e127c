/*
 * Starts customization-set jobs (export, backup-for-import, import, import-to-sandbox, apply,
 * restore and abort) and reports their state to a caller as strings or string maps. The start
 * methods check guards such as an active sandbox, another running process or a failed validation,
 * then call CSMigratorCmd.loadADFContext. Most of them then read the set's metadata, either from
 * MDS or from an uploaded jar. Each hands the long-running work to a CSMigIntegratorThread started
 * with a mode string, so it returns before that work ends. Progress is then polled through the
 * check and status methods, which read status fields of CSMetadata and turn them into result
 * tokens.
 */
package oracle.adf.share.customizationset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.share.MetadataEnvironmentFactory;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.customizationset.util.CSMigratorWLSTUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.mds.core.MDSSession;

import org.w3c.dom.Document;

/**
 * Holds no instance state; every public member is static, and the one instance method writes an
 * ADF configuration file built from a template.
 */
public class CSMigIntegrator
{

  /**
   * Platform line separator that ends each line of the human-readable messages returned to
   * callers.
   */
  private static String lineSeparator =
    System.getProperty("line.separator");

  /**
   * Map key under which validation text is copied, so a caller can spot a failed start by testing
   * this one key.
   */
  private static String ERROR_MSG = "ERROR_MESSAGE";

  public CSMigIntegrator()
  {
    super();
  }

  /**
   * Builds a backup token from the Import-mode record. Each check below is independent, so more
   * than one token can be appended. For example, import NOT_STARTED with backup ERRORED yields
   * "NOT_STARTEDERRORED", and import SUCCESS with backup IN_PROGRESS matches no rule and yields an
   * empty buffer. If the metadata lookup throws an Exception, the buffer holds a readable "No
   * metadata found" line instead of a token.
   */
  public static StringBuffer checkBackupStatus(Number csID) throws Exception, Throwable {
    StringBuffer resultBuffer = new StringBuffer();
    List<String> modeList = new ArrayList<String>();
    modeList.add("Import");

    CSMetadata csMetadata = null;
    try {
        // The "Import" mode argument picks the import-side record for this set ID.
        csMetadata =
            CSMigratorUIUtil.getCustomizationSetMDSData(csID, "Import", 0);
    } catch (Exception e) {
        // Only Exception is caught here; any other Throwable from the lookup reaches the caller.
        CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "checkBackupStatus", "Error when getting metadata for Customization Set ID:" + csID + " Error msg" + e.getMessage());
        resultBuffer.append("No metadata found for Customization Set ID: " + csID + lineSeparator);
        return resultBuffer;
    }
    // Either status may be null; comparing from the constant side means a null status matches no
    // rule instead of throwing.
    String bkupStatus = csMetadata.getBackupStatus();
    String importStatus = csMetadata.getImportStatus();
    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "checkBackupStatus",
                             "CSID: "+csID+" BackupStatus: "+bkupStatus+" ImportStatus: "+importStatus);
    // Import and backup are both in progress
    if("IN_PROGRESS".equals(importStatus) && "IN_PROGRESS".equals(bkupStatus)) {
      resultBuffer.append("IN_PROGRESS");
    }
    // Prepare Backup For Import or Import hasn't started yet
    if("NOT_STARTED".equals(importStatus) || "NOT_STARTED".equals(bkupStatus)) {
      resultBuffer.append("NOT_STARTED");
    }
    // Prepare backup for import is errored out
    if("ERRORED".equals(bkupStatus)) {
      resultBuffer.append("ERRORED");
    }
    // Import status already reports the backup as done
    if("BACKUP_DONE".equals(importStatus) && "IN_PROGRESS".equals(bkupStatus)) {
     resultBuffer.append("SUCCESS");
    }
    // Prepare Backup For Import is SUCCESS
    if("SUCCESS".equals(bkupStatus)) {
      resultBuffer.append("SUCCESS");
    }
    return resultBuffer;
  }

  /**
   * Builds an import token from the Import-mode record, testing each rule on its own, so tokens
   * can be joined. Import ERRORED with backup IN_PROGRESS gives "NOT_STARTEDERRORED". Import
   * SUCCESS with backup ERRORED matches nothing and gives an empty buffer.
   */
  public static StringBuffer checkImportStatus(Number csID) throws Exception, Throwable {
    StringBuffer resultBuffer = new StringBuffer();
    List<String> modeList = new ArrayList<String>();
    modeList.add("Import");

    CSMetadata csMetadata = null;
    try {
        csMetadata =
            CSMigratorUIUtil.getCustomizationSetMDSData(csID, "Import", 0);
    } catch (Exception e) {
        CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "checkImportStatus", "Error when getting metadata for Customization Set ID:" + csID + " Error msg" + e.getMessage());
        resultBuffer.append("No metadata found for Customization Set ID: " + csID + lineSeparator);
        return resultBuffer;
    }

    String importStatus = csMetadata.getImportStatus();
    String bkupStatus = csMetadata.getBackupStatus();
    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "checkImportStatus",
                           "CSID: "+csID+" BackupStatus: "+bkupStatus+" ImportStatus: "+importStatus);

    // Import in progress after a successful backup
    if("IN_PROGRESS".equals(importStatus) && "SUCCESS".equals(bkupStatus)) {
     resultBuffer.append("IN_PROGRESS");
    }

    // Import hasn't started yet
    if("NOT_STARTED".equals(importStatus) || "BACKUP_DONE".equals(importStatus) || "IN_PROGRESS".equals(bkupStatus)) {
      resultBuffer.append("NOT_STARTED");
    }
 
    // Import started but Import Errored
    if("ERRORED".equals(importStatus)) {
      resultBuffer.append("ERRORED");
    }

    // Backup and import both succeeded
    if("SUCCESS".equals(importStatus) && "SUCCESS".equals(bkupStatus)) {
      resultBuffer.append("SUCCESS");
    }

    // Post-import states APPLIED_COMPACTED and RESTORED are reported only when the backup
    // succeeded.
    if("APPLIED_COMPACTED".equals(importStatus) && "SUCCESS".equals(bkupStatus)) {
      resultBuffer.append("APPLIED_COMPACTED");
    }
    
    if("RESTORED".equals(importStatus) && "SUCCESS".equals(bkupStatus)) {
        resultBuffer.append("RESTORED");
      }
    
    return resultBuffer;
  }

  /**
   * Uses the Restore-mode record, and only restoreStatus decides the token; the backup and import
   * statuses are just logged. The restore status is a single value, so at most one token is
   * appended. A null or unlisted value leaves the buffer empty.
   */
  public static StringBuffer checkRestoreStatus(Number csID) throws Throwable {

    StringBuffer resultBuffer = new StringBuffer();
    List<String> modeList = new ArrayList<String>();
    modeList.add("Restore");

    CSMetadata csMetadata = null;
    try {
        csMetadata =
            CSMigratorUIUtil.getCustomizationSetMDSData(csID, "Restore", 0);
    } catch (Exception e) {
        CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "checkImportStatus", "Error when getting metadata for Customization Set ID:" + csID + " Error msg" + e.getMessage());
        resultBuffer.append("No metadata found for Customization Set ID: " + csID + lineSeparator);
        return resultBuffer;
    }
    String bkupStatus = csMetadata.getBackupStatus();
    String importStatus = csMetadata.getImportStatus();
    String restoreStatus = csMetadata.getRestoreStatus();
    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "checkImportStatus",
                           "CSID: "+csID+" BackupStatus: "+bkupStatus+" ImportStatus: "+importStatus + " Restore Status " + restoreStatus);

    // Restore in progress
    if("IN_PROGRESS".equals(restoreStatus)) {
      resultBuffer.append("IN_PROGRESS");
    }  
    // Restore hasn't started yet
    if("NOT_STARTED".equals(restoreStatus)) {
      resultBuffer.append("NOT_STARTED");
    }
    // Restore is errored
    if("ERRORED".equals(restoreStatus)) {
      resultBuffer.append("ERRORED");
    }
    // Restore is SUCCESS
    if("SUCCESS".equals(restoreStatus)) {
      resultBuffer.append("SUCCESS");
    }

    if("RESTORED".equals(restoreStatus)) {
        resultBuffer.append("RESTORED");
      }
      
    return resultBuffer;
  }
  
  /**
   * Returns a "Detailed Log:" header line followed by the consolidated log for the Import mode of
   * this set.
   */
  public static StringBuffer getImportBackupConsolidatedLog(Number csID) throws Throwable {
      StringBuffer resultBuffer = new StringBuffer();
      resultBuffer.append("Detailed Log: " + lineSeparator);
      List<String> modeList = new ArrayList<String>();
      modeList.add("Import");
      resultBuffer.append(CSMigratorUIUtil.getConsolidatedLog(csID, modeList, 0));   
      return resultBuffer;
  }

  /**
   * Same as the import log method, but collects the Restore-mode log.
   */
  public static StringBuffer getRestoreConsolidatedLog(Number csID) throws Throwable {
      StringBuffer resultBuffer = new StringBuffer();
      resultBuffer.append("Detailed Log: " + lineSeparator);
      List<String> modeList = new ArrayList<String>();
      modeList.add("Restore");
      resultBuffer.append(CSMigratorUIUtil.getConsolidatedLog(csID, modeList, 0));   
      return resultBuffer;
  }

  /**
   * Reads the template from a resource next to this class and substitutes the partition,
   * repository and JNDI placeholders. It writes the result as adf-config.xml in java.io.tmpdir.
   * Because replaceAll treats its replacement as a pattern replacement, a value containing '$' or
   * '\' is interpreted rather than copied literally.
   */
  private  void createADFConfigFile(String mdsJNDIValue, String mdsPartitionValue, String mdsRepositoryValue) 
  {
    try
    {
      InputStream inp = getClass().getResourceAsStream("adf-config-template.xml");
      BufferedReader reader = new BufferedReader( new InputStreamReader(inp));
      String  line = "", oldtext = "";
      // Each template line is rejoined with "\r\n", so the written file uses CRLF line ends on
      // every platform.
      while((line = reader.readLine()) != null)
      {
        oldtext += line + "\r\n";
      }

      reader.close();
      String newtext = oldtext.replaceAll("@@MDS_PARTITION@@", mdsPartitionValue);
      newtext = newtext.replaceAll("@@MDS_REPOSITORY@@",  mdsRepositoryValue);
      newtext = newtext.replaceAll("@@MDS_DS_JNDI@@",  mdsJNDIValue);

      String  tempLocation = System.getProperty("java.io.tmpdir");
      String fileLoc = tempLocation + "/adf-config.xml";
   
      Runtime rt = Runtime.getRuntime();         
      // The old file is removed by an external rm process, and waitFor holds the write back until
      // that process exits; this step depends on an rm command being on the path.
      Process p = rt.exec(new String[]{"rm", fileLoc});
      p.waitFor();
         
      FileWriter  writer = new FileWriter(fileLoc);
      writer.write(newtext);
      writer.close();
    }
    catch (IOException ioe)
    {
      // Failures are only printed, so the caller gets no signal that the file was not written.
      ioe.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } 
  }


  /**
   * Takes a fresh set ID and lists every migration module. It records an Import-mode MDS object
   * stamped with the current patch level, then starts a "BackupForImport" thread. The returned map
   * holds ID and MESSAGE; the backup's outcome must be polled through checkBackupStatus.
   */
  public static Map<String, String>  startBackup(String csName, String desc, Map<String, Object[]> criteriaMap) throws Throwable {

    StringBuffer resultBuffer = new StringBuffer();
    Map<String, String> resultMap = new HashMap<String, String>();
    Number csID = CSMigratorWLSTUtil.getCSID();
    // Concatenating with "" turns the Number into its text form for the string map.
    resultMap.put("ID", csID+"");
    resultBuffer.append("The Customization ID NUmber: "+csID+lineSeparator);
    List<String> modules = new ArrayList<String>();
  
    resultBuffer.append("Modules to be processed: ");
    for(CSMigrationMetadata meta: CSMigratorUIUtil.getCSMigrationMetadata() ) {
        resultBuffer.append(meta.getName()+" ");
        modules.add(meta.getName());
    }
    resultBuffer.append(lineSeparator+"Generating the Meta Data object "+lineSeparator);
    // The ADF context has to be loaded before the MDS object is generated and before the thread
    // runs.
    CSMigratorCmd.loadADFContext();
    String patchLevel = CSMigratorUIUtil.getCurrentVersion();
    // The same set ID is passed for both leading parameters, and the module names go in as one
    // comma-separated value built from the list.
    CSMigratorUIUtil.generateCSMDSObject(csID, csID, csName, 
                                              CSMigratorUIUtil.getCSVModulesFromList(modules), 
                                              desc, "Import", patchLevel);
    resultBuffer.append("Starting Backup.."+lineSeparator);
      CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startBackup","Starting backup thread  for CS ID: "+csID+"...");
      // The exception handler is attached before start so that a failure inside the thread reaches
      // it.
      Thread backupThread = new CSMigIntegratorThread(csID, criteriaMap, "BackupForImport");
      backupThread.setUncaughtExceptionHandler(new CSMigIntegratorUncaughtExceptionhandler());
      backupThread.start();
      CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startBackup","Started prepareBackupForImport thread for CS ID: "+csID+"....");
      resultBuffer.append("Backup started.."+lineSeparator);
      resultMap.put("MESSAGE", resultBuffer.toString());
      return resultMap;
  }


  /**
   * Restores only sets that WLST backed up. A rejected ID returns a map with MESSAGE but no ID
   * key, so callers can tell refusal from a started job by the missing ID.
   */
  public static Map<String, String>  startRestore(Number csID, Map<String, Object[]> criteriaMap) throws Throwable {

    StringBuffer resultBuffer = new StringBuffer();
    Map<String, String> resultMap = new HashMap<String, String>();

    if(!CSMigratorWLSTUtil.isWLSTInvocation(csID)) {
        resultBuffer.append("This customization set ID is not valid for WLST invocation. "+lineSeparator+"The customization set to be restored must have been backed up using WLST."+lineSeparator);
        resultMap.put("MESSAGE", resultBuffer.toString());
        return resultMap;
    }
    resultMap.put("ID", csID+"");
    resultBuffer.append("The Customization ID NUmber: "+csID+lineSeparator);
   
    resultBuffer.append("Loading ADFContext..."+lineSeparator);
    CSMigratorCmd.loadADFContext();

    resultBuffer.append("Restore Triggered...."+lineSeparator);

    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startRestore","Starting restore thread  for CS ID: "+csID+"...");
    Thread restoreThread = new CSMigIntegratorThread(csID, criteriaMap, "Restore");
    restoreThread.setUncaughtExceptionHandler(new CSMigIntegratorUncaughtExceptionhandler());
    restoreThread.start();

    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startRestore","Started restore thread for CS ID: "+csID+"....");
    resultBuffer.append("Restore started.."+lineSeparator);
    resultMap.put("MESSAGE", resultBuffer.toString());
    return resultMap;
  }

  /**
   * Copies the given jar into java.io.tmpdir as CS_<uuid>.jar, extracts and validates it, and in
   * apps mode uploads it to UCM. It then stores the set's MDS and extension objects, validates
   * again for apply and starts an "Import" thread on the copied file. For example, a UUID of 42
   * gives tmpdir/CS_42.jar. A failed validation returns TEXT, TITLE and ERROR_MESSAGE without an
   * ID.
   */
  public static Map<String, String>  startImport(String csmJarFilePath, Map<String, Object[]> criteriaMap) throws Exception, Throwable {

    StringBuffer resultBuffer = new StringBuffer();

    if(criteriaMap == null){
      criteriaMap = new HashMap<String, Object[]>(); 
    }
    
    // In a unified sandbox environment the criteria gain the sandbox flag and, unless the mode is
    // direct import, an auto-publish flag.
    boolean isUnifiedSandboxEnv = MetadataEnvironmentFactory.isUnified(); 

    if(isUnifiedSandboxEnv){
      criteriaMap = buildCriteriaMapForUnifiedSandboxSupport(criteriaMap);
    }
    
    System.out.println(" CriteriaMap after building" );
    String usbProfile = "";
    if(criteriaMap != null){
        // The profile is the first array element cast to String; a non-String element would throw
        // ClassCastException, and here the value is only printed.
        Object[] objectArray = criteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX");
        if(objectArray !=null) {
            usbProfile = (String)objectArray[0];
        }
    }
    System.out.println(" CriteriaMap after building SUB profile value " + usbProfile);
    Number mdsFileId = CSMigratorUIUtil.getUUID();
    // The UUID becomes part of the temporary jar name and is also the file id passed to MDS object
    // generation below.
    String fileName = "CS_"+mdsFileId+".jar";
    Map<String, String> resultMap = new HashMap<String, String>();

    try {
        String jarName =
            csmJarFilePath.substring(csmJarFilePath.lastIndexOf("/") + 1);
        String adfcParam =
            System.getProperty("customizationset.cmd.adfconfig");
        System.out.println("jarName: " + jarName + " adfcParam:  " +
                           adfcParam);
        Runtime rt = Runtime.getRuntime();
        String filePath =
            System.getProperty("java.io.tmpdir").toString() + File.separator + fileName;
        // Copy the jar without going through a shell so the path is not interpreted
        Process p = rt.exec(new String[] { "cp", csmJarFilePath, filePath });
        // Waiting for the copy process keeps the extraction below from reading a partly copied
        // jar.
        p.waitFor();
        CSMetadata csmJarDetails = null;
        // Extraction is given the bare temporary file name, not the full filePath.
        csmJarDetails = CSMigratorUIUtil.extractCSOuterZipOnImport(fileName);
        Map<String, String> validationMap = new HashMap<String, String>();

        validationMap = CSMigratorUIUtil.validateUploadedJar(csmJarDetails);
        String errorCode = null;

        // A validation failure counts only when both TITLE and TEXT are present; a map with just
        // one of them lets the import go on.
        if (!validationMap.isEmpty() && validationMap.get("TITLE") != null && validationMap.get("TEXT") != null) {
                resultMap.put("TEXT", validationMap.get("TEXT"));
                resultMap.put("TITLE", validationMap.get("TITLE"));
                resultMap.put(ERROR_MSG, validationMap.get("TEXT"));
                return resultMap;
        }


        if (csmJarDetails != null) {

            // The UCM upload happens only when the system property equals exactly "true".
            if ("true".equals(System.getProperty("oracle.fusion.appsMode"))) {
                Number csSetId = csmJarDetails.getId();
                CSMigratorUIUtil.uploadFileToUCM(csSetId, filePath, "Import",
                                                 0);
            }
        }

        Number csID = csmJarDetails.getId();
        String csName = csmJarDetails.getName();
        String desc = csmJarDetails.getDescription();
        String patchLevel = CSMigratorUIUtil.getCurrentVersion();
        resultBuffer.append("The Customization ID NUmber: " + csID +
                            lineSeparator);
        List<String> modules = new ArrayList<String>();

        resultBuffer.append("Modules to be processed: ");
        for (CSMigrationMetadata meta : CSMigratorUIUtil.getCSMigrationMetadata()) {
            resultBuffer.append(meta.getName() + " ");
            modules.add(meta.getName());
        }
        resultBuffer.append(lineSeparator + "Generating the Meta Data object " +
                            lineSeparator);
        CSMigratorCmd.loadADFContext();
        // Links the stored metadata to the UUID that named the temporary jar.
        CSMigratorUIUtil.generateCSMDSAndExtensionObject(csmJarDetails, mdsFileId);

        // The returned metadata is not kept; the call sits between storing the objects and
        // validating them for apply.
        CSMigratorUIUtil.getCustomizationSetMDSData(csID,
                                                    0);
        // Second validation, this time against the stored metadata for the set ID; it uses the
        // same failure rule as the upload check.
        validationMap = CSMigratorUIUtil.validateJarOnApply(csID, 0);

        if (!validationMap.isEmpty() && validationMap.get("TITLE") != null && validationMap.get("TEXT") != null) {
                resultMap.put("TEXT", validationMap.get("TEXT"));
                resultMap.put("TITLE", validationMap.get("TITLE"));
                resultMap.put(ERROR_MSG, validationMap.get("TEXT"));

              return resultMap;
        }
        resultBuffer.append("Starting Import.." + lineSeparator);
        resultMap.put("ID", csID + "");

        CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startImport",
                               "Starting import thread  for CS ID: " + csID +
                               "...");
        // The thread receives the tmpdir path of the copied jar, so that copy must stay in place
        // until the import has read it.
        Thread importThread =
            new CSMigIntegratorThread(csID, filePath, criteriaMap,
                                      "Import");
        importThread.setUncaughtExceptionHandler(new CSMigIntegratorUncaughtExceptionhandler());
 
        importThread.start();
        CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startImport",
                               "Started import thread for CS ID: " + csID +
                               "....");

        resultBuffer.append("Import started.." + lineSeparator);
        resultMap.put("MESSAGE", resultBuffer.toString());

        return resultMap;

    } catch (Exception e) {
        // Checked exceptions leave wrapped in a RuntimeException, while validation failures come
        // back as a normal map.
        throw new RuntimeException(e);
    }
  }
  
  /**
   * Refuses with a "Status" message while a sandbox is active or another process runs. Otherwise
   * it activates the import job, reads its MDS file id and loads CS_<id>_MO.xml from MDS. It then
   * validates the set and starts an "Import" thread. Success text is returned under "Message", not
   * "MESSAGE" as in startImport.
   */
  public static Map<String, String>  startImportToSandbox(Number csSetId, Map<String, Object[]> criteriaMap) throws Exception, Throwable {
  
  try {   
  Map<String, String> resultMap = new HashMap<String, String>();   
  if(CSMigratorUIUtil.isSandboxActivated()){
      resultMap.put("Status", "This operation is not permitted while in a sandbox. Please exit the sandbox before proceeding.");
      return resultMap; 
  }
  if(CSMigratorUIUtil.isAnyCSMProcessInProgress()){
      resultMap.put("Status", "This operation is not permitted as some other CSM operation is in progress.");
      return resultMap;
  }
  StringBuffer resultBuffer = new StringBuffer();
   
if(criteriaMap == null){
    criteriaMap = new HashMap<String, Object[]>();
}

String usbProfile = "";
if(criteriaMap != null){
    Object[] objectArray = criteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX"); 
    if(objectArray !=null) {
        usbProfile = (String)objectArray[0];
    }
} 
CSMigratorCmd.loadADFContext();  
// Activation is called with null criteria; its map carries the new file id as decimal text under
// "mdsFileId".
Map<String, String> activateResultMap = activateImportJob(csSetId, null);
String mdsFileIdTemp = null;
Number mdsFileId = null;
if(activateResultMap != null) {
    mdsFileIdTemp =
            activateResultMap.get("mdsFileId");
}

// With no usable file id only an error line is recorded and no thread starts, yet the map still
// returns normally under "Message".
if(mdsFileIdTemp == null || mdsFileIdTemp.isEmpty()) {
    resultBuffer.append("Unexpected error while activating import job");
} else {
    // Non-numeric text makes BigInteger throw NumberFormatException, which the outer catch wraps.
    mdsFileId = new BigInteger(mdsFileIdTemp);
    resultBuffer.append("activating import job is successful ");
    MDSSession mdsSession = CSMigratorUIUtil.getMDSSession();   
    String fileName = "CS_" + mdsFileId + "_MO.xml";
    String filePath =
      System.getProperty("java.io.tmpdir").toString() + File.separator + fileName; 
    Document csXML =
      CSMigratorUIUtil.getMDSDocument(fileName, mdsSession);
    CSMetadata csMetadata =
    CSMigratorUIUtil.getCSMetadataFromDoc(mdsFileId, csXML);
   // The in-progress guard is repeated after the metadata is loaded; this time it throws rather
   // than returning a Status map.
   if(CSMigratorUIUtil.isAnyCSMProcessInProgress()) {
       throw new Exception("This operation is not permitted while in a sandbox. Please exit the sandbox before proceeding.");
   }

    resultBuffer.append("Modules to be processed: ");
    // The module list is shown in whatever form the metadata's modules object gives from toString.
    resultBuffer.append(csMetadata.getModules().toString());
    Number csID = csMetadata.getId();
    Map<String, String> validationMap = CSMigratorUIUtil.validateJarOnApply(csID, 0);

    if (!validationMap.isEmpty() && validationMap.get("TITLE") != null && validationMap.get("TEXT") != null) {
            resultMap.put("TEXT", validationMap.get("TEXT"));
            resultMap.put("TITLE", validationMap.get("TITLE"));
            resultMap.put(ERROR_MSG, validationMap.get("TEXT"));
            return resultMap;
    }

    resultBuffer.append("Starting Import.." + lineSeparator);
    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startImport",
                           "Starting import thread  for CS ID: " + csID +
                           "...");
    // The path handed to the thread names the MO xml file in tmpdir for this file id.
    Thread importThread =
        new CSMigIntegratorThread(csID, filePath, criteriaMap,
                                  "Import");
    importThread.setUncaughtExceptionHandler(new CSMigIntegratorUncaughtExceptionhandler());

    importThread.start();
    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startImport",
                           "Started import thread for CS ID: " + csID +
                           "....");
    resultBuffer.append("Import started.." + lineSeparator);
    }
    
  resultMap.put("Message", resultBuffer.toString());
  return resultMap;
  } catch (Exception e) {
      throw new RuntimeException(e);
  }
      
  }
          
  /**
   * Has the same guards and metadata loading as the sandbox import, but looks up the file id
   * stored for the set's Import record directly. It validates the set and starts a "Restore"
   * thread given the MO xml path. Unlike startRestore, there is no WLST-origin check.
   */
  public static Map<String, String>  startExplicitRestore(Number csSetId, Map<String, Object[]> criteriaMap) throws Exception, Throwable {
      
      try {
          Map<String, String> resultMap = new HashMap<String, String>();               
      if(CSMigratorUIUtil.isSandboxActivated()){
          resultMap.put("Status", "This operation is not permitted while in a sandbox. Please exit the sandbox before proceeding.");
          return resultMap;
      }
      if(CSMigratorUIUtil.isAnyCSMProcessInProgress()){
          resultMap.put("Status", "This operation is not permitted as some other CSM operation is in progress.");
          return resultMap;
      }                                              
  StringBuffer resultBuffer = new StringBuffer();
       
  if(criteriaMap == null){
      criteriaMap = new HashMap<String, Object[]>();  
  }
    String usbProfile = "";
    if(criteriaMap != null){
        Object[] objectArray = criteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX"); 
        if(objectArray !=null) {
            usbProfile = (String)objectArray[0];
        }
    } 
  
  CSMigratorCmd.loadADFContext(); 
  MDSSession mdsSession = CSMigratorUIUtil.getMDSSession();
  
  // The Import-mode record supplies the file id even though this method restores.
  Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId,0,"Import");
  String fileName = "CS_" + mdsFileId + "_MO.xml";
  String filePath =
    System.getProperty("java.io.tmpdir").toString() + File.separator + fileName; 
  Document csXML =
    CSMigratorUIUtil.getMDSDocument(fileName, mdsSession);
  CSMetadata csMetadata =
  CSMigratorUIUtil.getCSMetadataFromDoc(mdsFileId, csXML);
  
  resultBuffer.append("Modules to be processed: ");
  resultBuffer.append(csMetadata.getModules().toString());
  Number csID = csMetadata.getId();
  Map<String, String> validationMap = CSMigratorUIUtil.validateJarOnApply(csID, 0);

  if (!validationMap.isEmpty() && validationMap.get("TITLE") != null && validationMap.get("TEXT") != null) {
          resultMap.put("TEXT", validationMap.get("TEXT"));
          resultMap.put("TITLE", validationMap.get("TITLE"));
          resultMap.put(ERROR_MSG, validationMap.get("TEXT"));
          return resultMap;
  }
          
  resultBuffer.append("Starting Restore.." + lineSeparator);


  CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startRestore",
                         "Starting restore thread  for CS ID: "+csID+"...");
  // This constructor also receives the file path, which the WLST restore path does not pass.
  Thread restoreThread = new CSMigIntegratorThread(csID, filePath, criteriaMap, "Restore");
  restoreThread.setUncaughtExceptionHandler(new CSMigIntegratorUncaughtExceptionhandler());

  restoreThread.start(); 


  CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startRestore", "Started restore thread for CS ID: "+csID+"....");
  resultBuffer.append("Restore started.."+lineSeparator);

  resultMap.put("Message", resultBuffer.toString());
  return resultMap; 
      } catch (Exception e) {
          throw new RuntimeException(e);
      }
  
  }
                                                             
  /**
   * Delegates activation and reports it in a map. Only a non-null metadata result adds
   * "mdsFileId", so callers must treat that key as optional. Exceptions are wrapped in
   * RuntimeException.
   */
  public static Map<String, String> activateImportJob(Number csSetId,
                                                    Map<String,
                                                    Object[]> criteriaMap) throws Exception,
                                                                               Throwable {
      
      try {
        StringBuffer resultBuffer = new StringBuffer();
          CSMetadata csmetadata = CSMigratorUIUtil.activateImportJob(csSetId);
          Map<String, String> resultMap = new HashMap<String, String>();
          if(csmetadata != null) {
              resultBuffer.append("Activated import job successfully for jobId : " +
              csmetadata.getMdsFileId());
              resultMap.put("mdsFileId",
              csmetadata.getMdsFileId().toString());
          } else  {
           resultBuffer.append("Unexpected Error while activating import job ");
          }
          resultMap.put("Message", resultBuffer.toString());
          return resultMap;
      } catch (Exception e) {
          throw new RuntimeException(e);
      }
      
  }
      
  /**
   * Starts an apply on an already imported set as an "Import" thread flagged for apply mode and
   * carrying the set's CSM sandbox id. Unlike the import paths, no jar validation is run here. It
   * has the same sandbox and in-progress guards as the other start methods.
   */
  public static Map<String, String>  startApply(Number csSetId, Map<String, Object[]> criteriaMap)
      throws Exception,
             Throwable{
      
      try {
      Map<String, String> resultMap = new HashMap<String, String>();
      StringBuffer resultBuffer = new StringBuffer();
      if(CSMigratorUIUtil.isSandboxActivated()){
          resultMap.put("Status", "This operation is not permitted while in a sandbox. Please exit the sandbox before proceeding.");
          return resultMap;
      }
      if(CSMigratorUIUtil.isAnyCSMProcessInProgress()){
          resultMap.put("Status", "This operation is not permitted as some other CSM operation is in progress.");
          return resultMap;
      }
      if(criteriaMap == null){
          criteriaMap = new HashMap<String, Object[]>();
      }
      
      String usbProfile = "";
      if(criteriaMap != null){
          Object[] objectArray = criteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX"); 
          if(objectArray !=null) {
              usbProfile = (String)objectArray[0];
          }
      } 
      
      CSMigratorCmd.loadADFContext();
      MDSSession mdsSession = CSMigratorUIUtil.getMDSSession();
      Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId,0,"Import");
      String fileName = "CS_" + mdsFileId + "_MO.xml";
      String filePath =
        System.getProperty("java.io.tmpdir").toString() + File.separator + fileName; 
      Document csXML =
        CSMigratorUIUtil.getMDSDocument(fileName, mdsSession);
      CSMetadata csMetadata =
      CSMigratorUIUtil.getCSMetadataFromDoc(mdsFileId, csXML);
      
      resultBuffer.append("Modules to be processed: ");
      resultBuffer.append(csMetadata.getModules().toString());
      Number csID = csMetadata.getId();
              
      resultBuffer.append("Starting Apply.." + lineSeparator);


      CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startApply",
                             "Starting apply thread  for CS ID: "+csID+"...");
      // The apply flag and sandbox id are set on the thread before start, so they are in place
      // when the thread begins running.
      Thread importThread = new CSMigIntegratorThread(csID, filePath, criteriaMap, "Import");
      ((CSMigIntegratorThread) importThread).setApplyMode(true);
      ((CSMigIntegratorThread) importThread).setCsmSandboxId(csMetadata.getCsmSandboxId());
      importThread.setUncaughtExceptionHandler(new CSMigIntegratorUncaughtExceptionhandler());

      importThread.start(); 

      CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startApply", "Started apply thread for CS ID: "+csID+"....");
      resultBuffer.append("Apply started.."+lineSeparator);
      resultMap.put("Message", resultBuffer.toString());
        return resultMap; 
      } catch (Exception e) {
          throw new RuntimeException(e);
      }
      
  }
      
  /**
   * Always reads the Import record's MO document, then reports by mode. "Import" gives the import
   * status, the log and, once the backup succeeded, the CSM sandbox id. "Export" gives the export
   * status. Any other value, null included, gives the restore status. Exceptions are not wrapped
   * here.
   */
  public static Map<String, String> checkStatus(Number csSetId, String mode) throws Throwable{
      CSMigratorCmd.loadADFContext();
      MDSSession mdsSession = CSMigratorUIUtil.getMDSSession();
      Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId,0,"Import");
      Document csXML =
        CSMigratorUIUtil.getMDSDocument("CS_" + mdsFileId + "_MO.xml", mdsSession);
      CSMetadata csMetadata =
      CSMigratorUIUtil.getCSMetadataFromDoc(mdsFileId, csXML);
      Map<String, String> resultMap = new HashMap<String, String>();  
      List<String> modeList = new ArrayList<String>();        
      if("Import".equals(mode)) {
          String status = csMetadata.getImportStatus();
          resultMap.put("Status", status);
          if("SUCCESS".equals(csMetadata.getBackupStatus())) {
              // The sandbox id is exposed only when the backup status is SUCCESS.
              resultMap.put("CSM Sandbox Id", csMetadata.getCsmSandboxId());
          }
          modeList.add("Import");
          resultMap.put("DetailedLog", CSMigratorUIUtil.getConsolidatedLog(csMetadata.getId(), modeList, 0));
      } else if("Export".equals(mode)){
        resultMap.put("Status", csMetadata.getExportStatus());
          modeList.add("Export");
        resultMap.put("DetailedLog", CSMigratorUIUtil.getConsolidatedLog(csMetadata.getId(), modeList, 0));
      }
      else {
        resultMap.put("Status",csMetadata.getRestoreStatus());
          modeList.add("Restore");
        resultMap.put("DetailedLog", CSMigratorUIUtil.getConsolidatedLog(csMetadata.getId(), modeList, 0));
      }
      return resultMap;
  }
  
  /**
   * Changes the given map in place and returns it. VERT_IMPORT_MODE of DIRECT_MAIN_IMPORT sets the
   * unified sandbox flag to "N". Any other value sets it to "Y" and adds CSM_SB_AUTO_PUBLISH
   * "true". For example, with no VERT_IMPORT_MODE entry vertImpMode stays "", so the flag is "Y"
   * and auto publish is added.
   */
  private  static Map<String, Object[]> buildCriteriaMapForUnifiedSandboxSupport( Map<String, Object[]> criteriaMap ){
    Object[] objectVertImportModeArray = criteriaMap.get("VERT_IMPORT_MODE");
    Object[] unifiedSandboxMode = new Object[1];
    String sandboxEnabled = "Y";
    String vertImpMode = "";
    
    if(objectVertImportModeArray !=null && objectVertImportModeArray.length > 0) {
        vertImpMode = (String)objectVertImportModeArray[0];
    }
    
    if("DIRECT_MAIN_IMPORT".equals(vertImpMode)){
        sandboxEnabled = "N";
        System.out.println("Setting sandbox Enabled value to N");
    }else{
        Object[] autoSandboxPublish = new Object[1];
        String autoSbPublish = "true";
        autoSandboxPublish[0] = autoSbPublish;
        System.out.println("Setting sandbox Auto publish value true");
        criteriaMap.put("CSM_SB_AUTO_PUBLISH" , autoSandboxPublish);
    }
     
    unifiedSandboxMode[0] = sandboxEnabled;     
    System.out.println("Sandbox Enabled Vlaue "+sandboxEnabled);
    // Any FND_ENABLE_UNIFIED_SANDBOX value the caller supplied is replaced.
    criteriaMap.put("FND_ENABLE_UNIFIED_SANDBOX" , unifiedSandboxMode);
    
    return criteriaMap;
}
    
  /**
   * criteriaMap must not be null, since entries are put into it directly. The method always
   * exports the fixed modules ADF, Analytics, ZCX and ZMM plus the optional modules given. It
   * clears the five extension keys to a single null value and starts the export through
   * CSMigratorUIUtil. It returns "Status" and, on success, the new "csID".
   */
  public static Map<String, String> startExport(String customizationSetName,String description,Map<String, Object[]> criteriaMap,String fullCSMExport, String[] optionalModules) throws Throwable{
      Number csID = 0;
      List<String> selectedValue = new ArrayList<String>();
      Map<String, String> resultMap = new HashMap<String, String>();
      if(CSMigratorUIUtil.isSandboxActivated()){
          resultMap.put("Status", "This operation is not permitted while in a sandbox. Please exit the sandbox before proceeding.");
          return resultMap;
      }
      if( CSMigratorUIUtil.isAnyCSMProcessInProgress()){
          resultMap.put("Status", "This operation is not permitted as some other CSM operation is in progress.");
          return resultMap;
      }
      selectedValue.add("ADF");
      selectedValue.add("Analytics");
      selectedValue.add("ZCX");
      selectedValue.add("ZMM");
    
      criteriaMap.put("currentextensionversion", new Object[] {null });
      criteriaMap.put( "compatibleExtensionFAVersion",  new Object[] {null });
      criteriaMap.put("extensionShortName", new Object[] {null });
      criteriaMap.put("extensionName", new Object[] {null });
      criteriaMap.put("transferContext", new Object[] {null });
      String  syncStatus = null;
      try {
          // If the sync status cannot be read, it is treated as NOT_SYNC, which favors a full
          // export below.
          syncStatus = CSMigratorUIUtil.getSyncStatus();
      } catch (Throwable e) {
          syncStatus = "NOT_SYNC";
      }    
      // "Y" always requests a full export. "N" requests one unless the sync status is DELTA_MIG.
      // Any other value, such as null or "y", adds no IS_FULL_EXPORT key.
      if("Y".equals(fullCSMExport) || ("N".equals(fullCSMExport) && !"DELTA_MIG".equals(syncStatus))){
            final Object[] objectArray = new Object[1];
            objectArray[0] = "Y";
            criteriaMap.put("IS_FULL_EXPORT", objectArray);
      }
      try{
      csID =CSMigratorUIUtil.startExport(customizationSetName,description,selectedValue,criteriaMap,optionalModules);
      }catch(Throwable e){
         // If starting the export throws, csID is still 0 in this log line, and the returned map
         // has no csID key.
         CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "getExportStatus", "Error when getting metadata for Customization Set ID:" + csID + " Error msg" + e.getMessage());
          resultMap.put("Status", "Error while create customization migration set");
          return resultMap;
        }
      resultMap.put("Status", "Export Started");
      resultMap.put("csID",csID.toString());
      return resultMap;
  }
      
  /**
   * Returns "Status" and "DetailedLog" as StringBuffers. If the lookup throws an Exception, Status
   * is "Error" and the log holds a "No metadata found" line. A null export status is appended by
   * StringBuffer as the text "null".
   */
  public static Map<String, StringBuffer> getExportStatus(Number csID) throws Exception, Throwable {
    StringBuffer resultBuffer = new StringBuffer();
    Map<String, StringBuffer> returnstatus= new HashMap<String, StringBuffer>();
    List<String> modeList = new ArrayList<String>();
    modeList.add("Export");
    
    CSMetadata csMetadata = null;
    StringBuffer status = new StringBuffer();
    try {
        csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(csID, "Export", 0);
    } catch (Exception e) {
        CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "getExportStatus", "Error when getting metadata for Customization Set ID:" + csID + " Error msg" + e.getMessage());
        resultBuffer.append("No metadata found for Customization Set ID "+csID);
          status.append("Error");
        returnstatus.put("Status",status);
          returnstatus.put("DetailedLog",resultBuffer);
        return returnstatus;
    }
    String exportStatus = csMetadata.getExportStatus();
    status.append(exportStatus);
    CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "checkExporStatus", "CSID: " + csID + " ExportStatus: " + exportStatus);
      resultBuffer.append(CSMigratorUIUtil.getConsolidatedLog(csID, modeList, 0));
    returnstatus.put("Status",status);
    returnstatus.put("DetailedLog",resultBuffer);

    return returnstatus;
    }
    
  /**
   * Returns the sandbox list exactly as CSMigratorUIUtil provides it.
   */
  public static List<String> getListofMigrationSets(){
      List<String> csmSandboxMetaRevList = CSMigratorUIUtil.getListOfSandboxes();
      return csmSandboxMetaRevList;
    }
    
  /**
   * Joins the optional module names with commas and drops the trailing one: ["A","B"] becomes
   * "A,B", and an empty list gives "".
   */
  public static Map<String, String> getOptionalModules() throws Throwable {
      Map<String, String> result = new HashMap<String, String>();
      List<String> optModules =CSMigratorUIUtil.getOptionalModulesList();
      StringBuffer sb = new StringBuffer();
      for (String module: optModules){
          sb.append(module);
          sb.append(",");
      }
      String optModulesString = sb.toString();
      // Drop the trailing separator
      optModulesString = optModulesString.isEmpty() ? optModulesString : optModulesString.substring(0,optModulesString.length() - 1);
      result.put("Modules", optModulesString);
      return result;
  }

  /**
   * Reports "Delta Migration Set" only when the sync status is exactly DELTA_MIG; every other
   * value reads as a full set.
   */
  public static Map<String, String> getMigrationMode() throws Throwable {
      Map<String, String> result = new HashMap<String, String>();
      result.put("Migration Mode","DELTA_MIG".equals(CSMigratorUIUtil.getSyncStatus())?"Delta Migration Set":"Full Migration Set");
      return result;
  }
  /**
   * Loads the set's metadata from the Import record's MO document, like startApply. It starts an
   * "Abort_Import" thread given the set's CSM sandbox id. Unlike the other start methods, it has
   * no sandbox or in-progress guard.
   */
  public static Map<String, String> abortImportJob(Number csSetId, Map<String, Object[]> criteriaMap) throws Exception, Throwable{
      try {
      Map<String, String> resultMap = new HashMap<String, String>();
      StringBuffer resultBuffer = new StringBuffer();
      if(criteriaMap == null){
          criteriaMap = new HashMap<String, Object[]>();
      }
      String usbProfile = "";
      if(criteriaMap != null){
          Object[] objectArray = criteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX"); 
          if(objectArray !=null) {
              usbProfile = (String)objectArray[0];
          }
      }
      CSMigratorCmd.loadADFContext();
      MDSSession mdsSession = CSMigratorUIUtil.getMDSSession();
      Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId,0,"Import");
      String fileName = "CS_" + mdsFileId + "_MO.xml";
      String filePath =
        System.getProperty("java.io.tmpdir").toString() + File.separator + fileName; 
      Document csXML =
        CSMigratorUIUtil.getMDSDocument(fileName, mdsSession);
      CSMetadata csMetadata =
      CSMigratorUIUtil.getCSMetadataFromDoc(mdsFileId, csXML);
      Number csID = csMetadata.getId();
      resultBuffer.append("Starting Abort.." + lineSeparator);

      CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startAbort",
                             "Starting abort thread  for CS ID: "+csID+"...");
      // The sandbox id is set before start so the abort thread has it when it runs.
      Thread abortImportThread = new CSMigIntegratorThread(csID, filePath, criteriaMap, "Abort_Import");
      ((CSMigIntegratorThread) abortImportThread).setCsmSandboxId(csMetadata.getCsmSandboxId());
      abortImportThread.setUncaughtExceptionHandler(new CSMigIntegratorUncaughtExceptionhandler());

      abortImportThread.start(); 

      CSMigratorUtil.logInfo(CSMigIntegrator.class.getName(), "startAbort", "Started abort thread for CS ID: "+csID+"....");
      resultBuffer.append("Abort started.."+lineSeparator);
      resultMap.put("Message", resultBuffer.toString());
        return resultMap; 
      } catch (Exception e) {
          // Checked exceptions from the lookup or thread setup reach the caller wrapped in a
          // RuntimeException.
          throw new RuntimeException(e);
      }
  }

}
