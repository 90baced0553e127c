package oracle.adfinternal.share.customizationset.util;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSExtensionMetadata;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMImplicitImportThread;
import oracle.mds.core.MDSSession;
import oracle.mds.core.SessionOptions;
import oracle.mds.sandbox.SandboxHelper;
import oracle.mds.sandbox.SandboxUsage;
import oracle.mds.versioning.VersionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSMigratorUIUtil {

  /**
   * The lock is on the class, so restores in this JVM run one at a time. Sandbox validation and
   * teardown run before the NOT_STARTED check, so they happen even when the restore has already
   * begun.
   */
  public static synchronized void startRestore(Number csSetId, Map<String, Object[]> deployedApplicationCriteriaMap, int offset) throws Throwable{
    List<CSMigrationMetadata> customizableModules = getAllCustomizableModules(csSetId, "Restore", offset);
    CSMetadata csMetadata = getCustomizationSetMDSData(csSetId, offset);
    // Check sandbox mode

       String sandboxmode = getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
   
    // Only the exact value "Y" enables sandbox handling; null or any other value skips it.
    if (null !=  sandboxmode && sandboxmode.equals("Y")) {
        
     Map<String, String> validationMap = validateCSMSandboxForRestore(csSetId, offset);
     if(!validationMap.isEmpty()){
        String validationError="";
        // TEXT wins over WARNING_TEXT; when both are absent the exception message is null.
        if(validationMap.get("TEXT")!=null && !validationMap.get("TEXT").isEmpty())
            validationError= validationMap.get("TEXT");
        else
            validationError= validationMap.get("WARNING_TEXT");
        CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "startRestore", "Restore Validation Failed "+validationError);
        // Any non-empty validation map aborts the restore, even one that holds only WARNING_TEXT.
        throw new Exception(validationError);
       }
             
             
            try {
                destroyCSMSandbox(csSetId, offset, deployedApplicationCriteriaMap);
            } catch (Exception e) {
                    // All three trackers are marked before the original exception is rethrown, so
                    // the caller still sees the teardown cause.
                    updateOverAllStatus(csSetId, "Restore", "ERRORED", offset);
                    CSMigratorUtil.updateStatusIncomingTracker(csSetId + "", "ERRORED", null);
                    CSMigratorUtil.updateDeltaCsSetIdsStatus(csSetId + "", "INVALID");
                    CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "startRestore", "Error in Unpublishing CSM Sandbox and Metadata Revision. ");
                    throw e;
            }
    }
    
    // The restore proceeds only from NOT_STARTED. Any other status returns silently, after any
    // sandbox teardown above.
    if(!"NOT_STARTED".equals(csMetadata.getRestoreStatus())){
      return;
    }
    // These calls add entries to the caller's criteria map in place.
    addVerticalDetailsToCriteriaMap(csMetadata, deployedApplicationCriteriaMap);
    addHorizontalDetailsToCriteriaMap(csMetadata, deployedApplicationCriteriaMap);
    
    List<String> excludeModules = new ArrayList<String>();

    //UCM Details 
    Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId, offset, "Restore");
    // For example, mdsFileId 42 gives "CS_42_BACKUP.jar" under java.io.tmpdir.
    String backupFileName = "CS_" + mdsFileId + "_BACKUP.jar";
    
    //Creating CS_ID_BACKUP.jar file
    String backupFileNamePath = System.getProperty("java.io.tmpdir").toString() + File.separator + backupFileName;
    // The jar is downloaded only in apps mode; otherwise it must already be in the temp dir, or
    // the check below throws.
    if("true".equals(System.getProperty("oracle.fusion.appsMode"))){
      downloadFileFromUCM(csSetId, backupFileNamePath, "Restore", offset);
    }
    
    //if not exists throw exception
    if (new File(backupFileNamePath).exists() == false) {
        throw new Exception(backupFileName + " does not exist. Restore process cannot proceed.");
    }

    // Extraction happens before the status becomes IN_PROGRESS, so a failure here leaves the
    // recorded status unchanged.
    extractCSOuterBackupZipOnImport(backupFileName);

    //update MDS status
    updateOverAllStatus(csSetId, "Restore", "IN_PROGRESS", offset);
    CSMigratorUtil.updateStatusIncomingTracker(csSetId + "", "IN_PROGRESS", null);
    //Restoring Metadata files
    startMDSRestore(csSetId, System.getProperty("java.io.tmpdir"), deployedApplicationCriteriaMap);
    //Restoring OPSS files
    startOperationWithDependency(csSetId, deployedApplicationCriteriaMap, "Restore", offset, customizableModules);  
    
}

  public static void startImplicitImportThread(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) {
    CSMImplicitImportThread implicitImportRunnableObject = new CSMImplicitImportThread(custSetId, deployedApplicationCriteriaMap);
    // The thread is started and no handle is kept, so callers cannot join it or learn when it
    // ends.
    Thread implicitImportThread = new Thread(implicitImportRunnableObject);
    implicitImportThread.start();
  }
  
  public static void startRestartImportThread(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) {
    // The extra true argument marks this run as a restart of the import.
    CSMImplicitImportThread implicitImportRunnableObject = new CSMImplicitImportThread(custSetId, deployedApplicationCriteriaMap, true);
    Thread implicitImportThread = new Thread(implicitImportRunnableObject);
    implicitImportThread.start();
  }
 
  /**Method to check if restart is required or not.
   * @param mode
   * @param customizationSetID
   * @return true if the last timestamp of the mode is more than an hour old
   */
  public static boolean loadRestartWarningPopup(String mode, Number customizationSetID) throws Exception {
    boolean result = false;
    String timeStampKey = null;
    // An unknown mode, a missing status map or a missing key all give false.
    if ("Export".equals(mode)) {
        timeStampKey = "exportTimestamp";
    } else if ("Import".equals(mode)) {
        timeStampKey = "importTimestamp";
    } else if ("Restore".equals(mode)) {
        timeStampKey = "restoreTimestamp";
    }
    if (timeStampKey == null) {
        return result;
    }
    Map<String, String> timeMap = CSMigratorUtil.getCustomizationSetStatus(customizationSetID, 0);
    if(timeMap == null){
        return result;
    }
    String lastTimestampStr = timeMap.get(timeStampKey);
    if (lastTimestampStr == null) {
        return result;
    }
    // The timestamp is epoch millis held as a string; a non-numeric value throws
    // NumberFormatException.
    long lastTimestamp = Long.parseLong(lastTimestampStr);
    long currentTimestamp = System.currentTimeMillis();
    long timeDifference = currentTimestamp - lastTimestamp;
    // The difference must be strictly more than 3,600,000 ms. For example, stored 1,000,000 and
    // now 4,600,001 gives 3,600,001, which is true; exactly one hour is false.
    if (timeDifference > 60 * 60 * 1000L) {
        result = true;
    }
    return result;
}
  
  public static void updateIndividualModulesOnRestart(CSMetadata csMetadata, String mode, String status, String detailMessage, String shortMessage) throws Exception {
    // Every module gets the same status and messages. The two timestamps come from separate clock
    // reads and can differ by a millisecond.
    List<String> modulelist = csMetadata.getModules();
      for (String moduleName : modulelist) {
          CSMigratorUtil.updateCustomizationSetStatus(csMetadata.getId(), moduleName, status, detailMessage, shortMessage, mode, false, System.currentTimeMillis(), System.currentTimeMillis());
      }
      
  }

  
  /**
   * A jar counts as Rel 7 when any entry name contains "CS_ADF_OPSS". For example, location
   * "/tmp/cs" and id 7 give /tmp/cs/ADF/CS_ADF_7.jar. A missing jar returns false rather than
   * throwing.
   */
  public static boolean isRel7Jar(Number pCustomizationId, String pCustomizationSetLoc) throws IOException {
    boolean result = false;
    CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isRel7Jar", "Check if it is a Rel 7 jar");
    String zipFilePath = pCustomizationSetLoc + File.separator + "ADF" + File.separator + "CS_ADF_" + pCustomizationId + ".jar";
    if (!new File(zipFilePath).exists()) {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isRel7Jar", "Jar file does not exist: " + zipFilePath);
      return result;
    }

    ZipFile zipFile = new ZipFile(zipFilePath);
    Enumeration en = zipFile.entries();
    while (en.hasMoreElements()) {
      ZipEntry entry = (ZipEntry)en.nextElement();
      String fileName = entry.getName();
      if (fileName != null && fileName.contains("CS_ADF_OPSS")) {
        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isRel7Jar", "Rel 7 jar checked.");
        result = true;
        break;
      }
    }
    zipFile.close();
    return result;
  }

  public static boolean checkReleaseCompatibility(String jarPatchLevel, String currentPatchLevel) throws IOException {
    CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "checkReleaseCompatibility", "Check if it is a compatible jar to import");
    boolean result = true;
    if (jarPatchLevel == null || currentPatchLevel == null) {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "checkReleaseCompatibility", "Either jar version or current environment version is null.");
      return result;
    }
    if (jarPatchLevel.equalsIgnoreCase(currentPatchLevel)) {
      result = true;
    }

    CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "checkReleaseCompatibility", "Retun result: " + result);

    return result;

  }

  /**
   * True only when the session, its options, its version context and a sandbox usage all exist;
   * each missing link logs at severe and gives false.
   */
  public static boolean isSandboxActivated() {
    boolean result = false;
    ADFContext ctx = ADFContext.getCurrent();
    MDSSession mMDSSession = (MDSSession)ctx.getMDSSessionAsObject();
    if (mMDSSession != null) {
      SessionOptions mdsSessionOptions = mMDSSession.getSessionOptions();
      if (mdsSessionOptions != null) {
        VersionContext vCtx = mdsSessionOptions.getVersionContext();
        if (vCtx != null) {
          SandboxUsage sandboxUsage = SandboxHelper.getSandboxUsage(vCtx);
          if (sandboxUsage != null) {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "Sandbox is activated.");
            result = true;
          } else {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "Sandbox is not activated.");
          }
        } else {
          CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "MDS Version Context is null.");
        }
      } else {
        CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "MDS Session Options not found.");
      }
    } else {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "MDS Session not found.");
    }
    return result;
  }
  
  private static String getAttributeValueCSMO(String optionName, Number customizationSetID, int offset) throws Exception{
      //Get the mdsFileId for reading/writing the CS_ID_MO.xml file
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, null);
      //Get the MDS Session.
      logInfo(CSMigratorUIUtil.class.getName(), "getStoredProfileOption", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      //Get the CS_<ID>_MO.xml
      logInfo(CSMigratorUIUtil.class.getName(), "getStoredProfileOption", "Get CS_<ID>_MO.xml");
      Document csXML = getMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      //Parse the document and get attribute value
      logInfo(CSMigratorUIUtil.class.getName(), "getStoredProfileOption", "Get the root element");
      //Get the profile option value
      Element root = (Element)csXML.getFirstChild();
      // The first child must be the root element, or the cast fails. A missing attribute yields an
      // empty string, not null.
      String profileValue = root.getAttribute(optionName);
      return profileValue;
  }
  
  private static void setAttributeCSMO(String optionName, String optionValue, Number customizationSetID, int offset) throws Exception{
      //Get the mdsFileId for reading/writing the CS_ID_MO.xml file
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, null);
      //Get the MDS Session.
      logInfo(CSMigratorUIUtil.class.getName(), "setStoredProfileOption", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      //Get the CS_<ID>_MO.xml
      logInfo(CSMigratorUIUtil.class.getName(), "setStoredProfileOption", "Get CS_<ID>_MO.xml");
      Document csXML = getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      //Get the root element of the document
      logInfo(CSMigratorUIUtil.class.getName(), "setStoredProfileOption", "Get the root element");
      //Set the profile option value in the xml.
      Element root = (Element)csXML.getFirstChild();
      root.setAttribute(optionName, optionValue);
      // The attribute change is held in the session until this flush writes it to MDS.
      mMDSSession.flushChanges();
  }
  
  /**
   * A value is read only for Import or Restore and only after the backup reached SUCCESS;
   * otherwise null is returned.
   */
  private static String getPFValueFromMDS(String optionName, Number custSetId, String mode, int offset) throws Throwable{
      String result = null;
      //Check valid args
      if(custSetId != null && mode != null && ("Import".equals(mode) || "Restore".equals(mode))){
          CSMetadata metadata = getCustomizationSetMDSData(custSetId, offset);
          if ("SUCCESS".equals(metadata.getBackupStatus())) {
              result = getAttributeValueCSMO(optionName, custSetId, offset);
          }
      }
      return result;
  }
  
  /**
   * Writes happen only for Import, always with offset 0, and only while the backup is NOT_STARTED;
   * in every other case nothing is stored.
   */
  private static void setPFValueToMDS(String optionName, String optionValue, Number custSetId, String mode) throws Throwable{
      //Check valid args
      if(custSetId != null && mode != null && "Import".equals(mode)){
          CSMetadata metadata = getCustomizationSetMDSData(custSetId,0);
          if("NOT_STARTED".equals(metadata.getBackupStatus())){
              setAttributeCSMO(optionName, optionValue, custSetId, 0);              
          }
      }
  }
  
    /**This method returns the values of the ORA_FND_APP_DEV_MODE, ORA_FND_APP_DEV_NAME and
     * ORA_FND_APP_DEV_SHORT_NAME profile options from the session.
     * @return Map of the profile option values, or null if ORA_FND_APP_DEV_MODE is not set
     */
  public static Map<String, String> getExtnProfileOptionsDev() throws Exception{
  Map<String, String> verticalDetailsMap = null;
  
  String mode = getProfileOptionFromSession("ORA_FND_APP_DEV_MODE");
  String verticalName = getProfileOptionFromSession("ORA_FND_APP_DEV_NAME");
  String verticalShortName = getProfileOptionFromSession("ORA_FND_APP_DEV_SHORT_NAME");

  // The name and short name are stored even when null; the map exists only when the mode is
  // non-empty.
  if(mode!=null && !mode.isEmpty()){
      if(verticalDetailsMap == null) {
          verticalDetailsMap = new HashMap<String, String>();
      }          
      verticalDetailsMap.put("ORA_FND_APP_DEV_MODE", mode);
      verticalDetailsMap.put("ORA_FND_APP_DEV_SHORT_NAME", verticalShortName);
      verticalDetailsMap.put("ORA_FND_APP_DEV_NAME", verticalName);
  }
      
  return verticalDetailsMap;
  
  }
  
  /**Gets the MDS FilePath for the extension xml.
   * @param mdsFileId
   * @param transferContext
   * @param extensionShortName
   * @return the MDS path of the extension xml
   */
  private static String getExtnMOMDSFilePath(Number mdsFileId,String transferContext, String extensionShortName) {
      // For example, mdsFileId 42, short name "ABC" and context VERTICAL give
      // /oracle/adf/share/customizationsets/extension/CS_42_ABC_VERTICAL.xml.
      String file = "/oracle/adf/share/customizationsets/extension/" + "CS_" + mdsFileId + "_"+extensionShortName+"_"+transferContext+".xml";
      return file;
  }
  
    /**Generates the extension xml for the transfer context of a customization set and stores it in MDS.
     * @param mdsFileId
     * @param customizationSetID
     * @param customizationSetName
     * @param extensionShortName
     * @param extensionName
     * @param version
     * @param compatibleRelease
     * @param transferContext
     */
    public static void generateExtensionCSMO(Number mdsFileId, Number customizationSetID, String customizationSetName, String extensionShortName, String extensionName, String version, String compatibleRelease, String transferContext) throws Throwable{
        MDSSession mMDSSession = getMDSSession();
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Create Document.");
        Document newDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument(null, "CSMExtension", null);
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Create Root element.");
        Element root = newDoc.getDocumentElement();    
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Set the attributes.");
        root.setAttribute("id", customizationSetID.toString());
        root.setAttribute("name", customizationSetName);
        root.setAttribute("extensionName", extensionName);            
        root.setAttribute("version", version);
        root.setAttribute("compatibleRelease", compatibleRelease);
        root.setAttribute("transferContext", transferContext);            
        root.setAttribute("extensionShortName", extensionShortName);
        // This timestamp is overwritten at 362, so the extensionId written to MDS never comes from
        // this line.
        root.setAttribute("extensionId", System.currentTimeMillis()+"");
        
        String extensionId=null;
        Map<String, String> prevExtensionDetailsMap = CSMigratorUtil.getExtensionDetailsFromMDS(transferContext);
        String prevExtensionShortName=null;
        if(prevExtensionDetailsMap !=null && ! prevExtensionDetailsMap.isEmpty() ){
            prevExtensionShortName=prevExtensionDetailsMap.get("extensionShortName");
        }
        
        // Only one vertical extension may exist
        if("VERTICAL".equalsIgnoreCase(transferContext) && prevExtensionShortName !=null && !prevExtensionShortName.isEmpty()){
            if(!extensionShortName.equalsIgnoreCase(prevExtensionShortName)){
                    throw new Exception(getMessageFromResourceBundle("MSSG_VERTICAL_EXIST_ERROR " + prevExtensionShortName));
            }
        }
        
        
        if (prevExtensionDetailsMap == null || prevExtensionDetailsMap.isEmpty()) {
            extensionId=System.currentTimeMillis()+"";
          
        } else {
            extensionId = prevExtensionDetailsMap.get("extensionId");
     
        }
        // The id of any extension already recorded for this transfer context is reused, so
        // regenerating keeps one id; a new timestamp id is made only when no details exist.
        root.setAttribute("extensionId", extensionId);
        
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Attributes initialized");
        String mdsFilePath = getExtnMOMDSFilePath(mdsFileId,transferContext, extensionShortName);
        mMDSSession.createMetadataObject(mdsFilePath, newDoc);
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Metadata object created. " + mdsFilePath);
        mMDSSession.flushChanges();
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Document uploaded to MDS.");
    }
    
    /**Adds the extension details to the criteria map under the vertical or horizontal key.
     * @param deployedApplicationCriteriaMap
     * @param extensionShortName
     * @param extensionName
     * @param version
     * @param compatibleRelease
     * @param transferContext
     */
    public static void addExtensionDetailsToCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap, String extensionShortName, String extensionName, String version, String compatibleRelease, String transferContext){
        Map<String, String> extensionDetailsMap = new HashMap<String, String>();
        String extensionKey =null;
        if("VERTICAL".equalsIgnoreCase(transferContext)){
                extensionDetailsMap.put("verticalName", extensionName);
                extensionDetailsMap.put("verticalShortName", extensionShortName);
                extensionDetailsMap.put("version", version);
                extensionDetailsMap.put("verticalCompatibleRelease", compatibleRelease);
                extensionKey="vertical";
            }else if("HORIZONTAL".equalsIgnoreCase(transferContext)){
                extensionDetailsMap.put("horizontalName", extensionName);
                extensionDetailsMap.put("horizontalShortName", extensionShortName);
                extensionDetailsMap.put("version", version);
                extensionDetailsMap.put("horizontalCompatibleRelease", compatibleRelease);
                extensionKey="horizontal";
            }
           
            // The entry replaces any earlier one under the same key. A transfer context other than
            // VERTICAL or HORIZONTAL stores an empty map under a null key.
            Object[] listObject = new Object[1];
            listObject[0] = extensionDetailsMap;
            deployedApplicationCriteriaMap.put(extensionKey, listObject);
          }

    /**
     * Any failure while reading the profile options gives false.
     */
    public static boolean isVerticalMode(){
        boolean result = false;
        try {
        Map<String, String> verticalProfileOptions = CSMigratorUIUtil.getExtnProfileOptionsDev();
        if(verticalProfileOptions == null || verticalProfileOptions.isEmpty()){
            return result;
        }
        String devMode = verticalProfileOptions.get("ORA_FND_APP_DEV_MODE");
        if(devMode == null || devMode.isEmpty()){
            return result;
        }
        if ("VERTICAL".equalsIgnoreCase(devMode)) {
            result = true;
        }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    
    /**
     * Any failure while reading the profile options gives false.
     */
    public static boolean isHorizontalMode(){
        boolean result = false;
        try {
            Map<String, String> horizontalProfileOptions = CSMigratorUIUtil.getExtnProfileOptionsDev();
            if(horizontalProfileOptions == null || horizontalProfileOptions.isEmpty()){
                return result;
            }
            String devMode = horizontalProfileOptions.get("ORA_FND_APP_DEV_MODE");
            if(devMode == null || devMode.isEmpty()){
                return result;
            }
            if ("HORIZONTAL".equalsIgnoreCase(devMode)) {
                result = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
    
    /**
     * This fails only when a different short name is already recorded, or when the incoming
     * version is lower. Missing vertical metadata or no recorded vertical both pass. The
     * short-name check here is case-sensitive.
     */
    public static boolean validateVerticalImport(CSMetadata csMetadata) throws Throwable{
        boolean result = true;
        logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "Start of the function.");
        CSExtensionMetadata csVerticalMetadata = csMetadata.getCSVerticalMetaData();
        if(csVerticalMetadata == null){
            return result;
        }
        String verticalShortName = csVerticalMetadata.getExtensionShortName();
        csVerticalMetadata.getId();
        String verticalVersion = csVerticalMetadata.getVersion();
        
        Map<String, String> prevVerticalInfoMap = CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL");
        if(prevVerticalInfoMap ==null || prevVerticalInfoMap.isEmpty()){
            logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "VerticalInfoMap is Null or Empty.." + result);
            return result;
        }
        String prevVerticalShortname = prevVerticalInfoMap.get("extensionShortName");
        String prevVerticalId = prevVerticalInfoMap.get("extensionId");
        String prevVerticalVersion = prevVerticalInfoMap.get("version");
        if(prevVerticalShortname != null && !prevVerticalShortname.equals(verticalShortName)){
            result=false;
            logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "Vertical short name matches.." + result);
            return result;
        }
        if(prevVerticalVersion != null && !prevVerticalVersion.isEmpty() && verticalVersion != null && !verticalVersion.isEmpty()){
            try{
                // A negative result means the incoming version is older. A failure to compare is
                // logged and treated as passing.
                int compare = CSMigratorUIUtil.compareJarVersions(verticalVersion, prevVerticalVersion);
                if(compare < 0){
                    result = false;
                logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport","Current vertical version is less than previous version.." + result);
                    return result;
                }    
            }catch (Throwable e){
                CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMigratorUIUtil.class.getName(), "validateVerticalImport", e.getLocalizedMessage(), e);
            }
        }

        logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "End of the function.." + result);
        return result;
    }
}
