package oracle.adfinternal.share.customizationset.util;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import oracle.adf.share.customizationset.CSMigratorServiceProvider;
import oracle.adf.share.customizationset.spi.CSMigratorServiceInterface;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adfinternal.share.customizationset.model.CSExtensionMetadata;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * Utility class  for CSMigratorUI. This class defines the following
 *  1. Methods required to upload/download from UCM.
 * 
 **/

public class CSMigratorUIUtil {


  /**
   * Invoke the UPLOADTOTARGET rest service of
   * CSMigratorServiceInterface to upload the zip file
   * to the target environment.
   * @param csmJarName - Name of the file to upload.
   * @param zipFilePath - Local file system location of the file to upload.
   */
  public static void uploadToTargetUCM(String csmJarName,String zipFilePath) {
    try {
      CSMigratorServiceInterface spiImplObj =
        (CSMigratorServiceInterface)CSMigratorServiceProvider.findService(CSMigratorServiceInterface.class,
                                                                          CSMigratorUIUtil.class.getClass());

      Map<String,String> params = new HashMap<String,String>();
      String sourceHostId = MetadataRevision.getLocalHostId();
      params.put ( "SRC_HOST_NAME",sourceHostId );
      params.put ( "FILE_NAME",csmJarName );
      params.put ( "FILE_PATH",zipFilePath );      
      // The service reply is an XML string, and the "status" entry of the map built from it
      // decides the outcome.
      String response = spiImplObj.invokeRestService("UPLOADTOTARGET",params);
      Map<String,Object> map = (Map<String,Object>)convertNodesFromXml(response);
      String status=(String)map.get("status");
      // The exception is caught by the handler below, so a non-SUCCESS status, like any other
      // failure, is only logged and never reaches the caller. The comparison ignores case, so
      // "success" also passes.
      if ( !(status.equalsIgnoreCase("SUCCESS")) ){
        throw new Exception("Error uploading the file to target environment: " + status);
      }
    } catch (ClassNotFoundException ce) {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                           "uploadToTargetUCM",
                                           "Exception occured: " + ce.getLocalizedMessage());

    } catch(Exception e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                            "uploadToTargetUCM",
                            "Exception occured " + e.getLocalizedMessage());
    }
  }

  
  /**
   * Invoke the upload method of the UCM file util class
   * through reflection. Get the UCM file
   * id and update the same in corresponding MDS file.
   * @param csId - CustSetMO Id to uniquely identify the CustSetMO in MDS.
   * @param zipFilePath - Local file system location of the zip file to upload.
   */
  public static void uploadFileToUCM(Number csId, String zipFilePath, String mode, int offset) {
    File file = null;
    Class csUCMClass = null;
    Object csUCMObject = null;

    Method uploadToUCMMethod = null;
    Class[] paramClasses = null;
    String ucmFileID = null;
    try {
      file = new File(zipFilePath);

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "init the map");
      // Each early return below logs and exits without uploading or updating any id, so the caller
      // sees no difference from success.
      if (!file.exists()) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Zip file: " + zipFilePath + " does not exist");
        return;
      }

      String appsMode = System.getProperty("oracle.fusion.appsMode");
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Check if the fusion apps mode is on");

      // Upload runs only when the system property is "true" in any case; an unset property or any
      // other value skips it.
      if (!"true".equalsIgnoreCase(appsMode)) {
        logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Not in fusion apps");
        return;
      }

      String ucmUtilClass = "oracle.apps.fnd.applcore.csm.view.UCMFileUtil";
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Get the class loader");
      ClassLoader cLoader = Thread.currentThread().getContextClassLoader();

      if (cLoader == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Class loader not found.");
        return;
      }
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Load the class");
      // The helper class is loaded by name through the thread's context class loader, so it is
      // resolved only at run time. A missing class ends in the Throwable handler below as a logged
      // warning.
      csUCMClass = cLoader.loadClass(ucmUtilClass);

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Check if the class is loaded");
      if (csUCMClass == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Class " + ucmUtilClass + " not loaded.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Create an instance of the FND util class");
      csUCMObject = csUCMClass.newInstance();

      paramClasses = new Class[] { java.lang.String.class };
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "get the upload method");
      uploadToUCMMethod = csUCMClass.getMethod("uploadToUCM", paramClasses);

      if (uploadToUCMMethod == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "uploadToUCM method not found.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Invoke the upload method");
      ucmFileID = (String)uploadToUCMMethod.invoke(csUCMObject, zipFilePath);

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Update the MDS file id");
      // Mode "Upload" (any case) records the id in the incoming tracker. Any other mode records it
      // on the root of CS_<mdsFileId>_MO.xml.
      if (mode.equalsIgnoreCase("Upload"))
        updateUcmFileIdInIncomingTracker(csId, ucmFileID);
      else
        updateUcmFileId(csId, ucmFileID,mode,offset);

    } catch (Throwable e) {
      // This catches Throwable, so even Errors raised by the reflective call end here, and only
      // the message is logged.
      logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", e.getMessage());
    }
  }

  /**
   * Remove all the backup per phase, except for the one that was required
   * for this run.
   * A temporary directory is created on As server for extracting import and backup zips.
   * So this method make sure only the required backup per phase is availble
   * in the temporary directory.
   */
  public static void deleteRedundantBackups(Number csId, String location) {
    File tmpDirectory = new File(location);
    if (!tmpDirectory.exists()) {
      return;
    }

    // listFiles returns null when the path is not a readable directory, hence the null check.
    File[] fileList = tmpDirectory.listFiles(new CSBackupFileFilter());

    if (fileList != null && fileList.length > 0) {
      for (int i = 0; i < fileList.length; i++) {
        File backupFile = fileList[i];
        if (backupFile != null) {
          String fileName = backupFile.getName();
          // Matching is by substring, so for csId 12 a backup whose name contains 123 or 512 is
          // also kept. Only filtered files whose names lack "12" anywhere are deleted, and delete
          // failures are ignored.
          if (!fileName.contains(csId.toString())) {
            backupFile.delete();
          }
        }
      }
    }

  }

  /**
   * Read the MDS DOM and update the attribute with provided ucm file id
   */
  private static void updateUcmFileId(Number customizationSetID, String fileID, String mode, int offset) throws
    MDSException {

    Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get CS_<ID>_MO.xml");
    Document csXML = getMutableMDSDocument("CS_" + mdsFileId +
                                           "_MO.xml", mMDSSession);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the root element");
    // This relies on the document's first child being the root element. The change is persisted
    // only by the flush below.
    Element root = (Element)csXML.getFirstChild();

    // Only the exact, case-sensitive mode "BackupForImport" writes UcmBackupFileId, and
    // getUcmFileId reads that attribute back only for mode "Restore". Every other mode shares
    // UcmFileId.
    if ("BackupForImport".equals(mode))
      root.setAttribute("UcmBackupFileId", fileID);
    else
      root.setAttribute("UcmFileId", fileID);
    mMDSSession.flushChanges();
  }

  private static void updateUcmFileIdInIncomingTracker(Number customizationSetID,
                                                       String fileID) throws MDSException {

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Get CS_<ID>_MO.xml");
    Document csXML = CSMigratorUtil.getIdFromIncomingTrackerDoc(true);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Get the tag Statuses");

    String parentTag = "incomingCsSetIdMap";
    String childTag = "incomingCsSetIdEntry";

    // Locate the incoming cs set id entries.
    NodeList mapTagList = csXML.getElementsByTagName(parentTag);

    NodeList csSetEntryList = null;
    if (mapTagList != null && mapTagList.getLength() > 0) {
      // Only the first incomingCsSetIdMap element is searched. When there is none, no entry
      // changes but the session is still flushed.
      Element csSetEntryElement = (Element)mapTagList.item(0);
      csSetEntryList = csSetEntryElement.getElementsByTagName(childTag);
    }

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "if the CsSetId found");
    if (csSetEntryList != null && csSetEntryList.getLength() > 0) {
      logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Iterate over diff statuses");
      for (int i = 0; i < csSetEntryList.getLength(); i++) {
        Element csSetIdEntryElement = (Element)csSetEntryList.item(i);
        String csSetId = csSetIdEntryElement.getAttribute("csSetId");

        logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker",
                "Get the value of csSetId: " + csSetId);
        // Every matching entry is updated, not only the first. Ids compare case-insensitively
        // against the number's string form, so 100 matches "100" but not "100.0".
        if (csSetId != null && !"".equals(csSetId) && csSetId.equalsIgnoreCase(customizationSetID + "")) {
          logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker",
                  "Set ucm file Id to: " + fileID);
          csSetIdEntryElement.setAttribute("UcmFileId", fileID);
          csSetIdEntryElement.setAttribute("modifiedOn",
                                           System.currentTimeMillis() + "");
          logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Updated ucm file Id ");
        }
      }
    }
    mMDSSession.flushChanges();
  }

    public static void updateImportRestartFlag(Number customizationSetID, boolean flag) throws MDSException {

    // The restart flag always lives in the "Import" document at offset 0 and is stored as "true"
    // or "false".
    Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, "Import");

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get CS_<ID>_MO.xml");
    Document csXML = getMutableMDSDocument("CS_" + mdsFileId +
                                           "_MO.xml", mMDSSession);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the root element");
    Element root = (Element)csXML.getFirstChild();
        root.setAttribute("importRestartFlag", flag + "") ;

    mMDSSession.flushChanges();
  }

  /**
   * Get the UCM FIl eID from MDS and download the file
   */
  public static void downloadFileFromUCM(Number csId, String zipFilePath, String mode, int offset) {
    try {
      String appsMode = System.getProperty("oracle.fusion.appsMode");
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Check if the fusion apps mode is on");

      if (!"true".equalsIgnoreCase(appsMode)) {
        logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Not in fusion apps");
        return;
      }

      String ucmUtilClass = "oracle.apps.fnd.applcore.csm.view.UCMFileUtil";
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Get the class loader");
      ClassLoader cLoader = Thread.currentThread().getContextClassLoader();

      if (cLoader == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Class loader not found.");
        return;
      }
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Load the class");
      Class csUCMClass = cLoader.loadClass(ucmUtilClass);

      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Check if the class is loaded");
      if (csUCMClass == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Class " + ucmUtilClass + " not loaded.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Create an instance of the FND util class");
      Object csUCMObject = csUCMClass.newInstance();

      Class[] paramClasses = new Class[] { String.class, String.class };
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "get the upload method");
      Method downloadFromUCMMethod = csUCMClass.getMethod("downloadFromUCM", paramClasses);

      if (downloadFromUCMMethod == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "uploadToUCM method not found.");
        return;
      }

      String ucmFileID = "";
      // Mode "Download" (any case) reads the id from the incoming tracker. Other modes read it
      // from the CS document root via getUcmFileId.
      if (mode.equalsIgnoreCase("Download"))
        ucmFileID = getUcmFileIdFromIncomingTracker(csId);
      else
        ucmFileID = getUcmFileId(csId, mode, offset);

      // DOM getAttribute returns an empty string, not null, for a missing attribute, so both
      // checks are needed. With no id nothing is downloaded and the target path is left untouched.
      if (ucmFileID == null || "".equals(ucmFileID)) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "File id not obrained from MDS.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Invoke the upload method");
      downloadFromUCMMethod.invoke(csUCMObject, ucmFileID, zipFilePath);

    } catch (Throwable e) {
      logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", e.getMessage());
    }
  }

  /**
   * Read the MDS DOM and read the provided ucm file id
   */
  private static String getUcmFileIdFromIncomingTracker(Number customizationSetID) throws MDSException {
    String fileID = "";

    logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "Get CS_<ID>_MO.xml");
    Document csXML = CSMigratorUtil.getIdFromIncomingTrackerDoc(false);

    logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "Get the tag Statuses");

    String parentTag = "incomingCsSetIdMap";
    String childTag = "incomingCsSetIdEntry";

    // Locate the incoming cs set id entries.
    NodeList mapTagList = csXML.getElementsByTagName(parentTag);
    NodeList csSetEntryList = null;
    if (mapTagList != null && mapTagList.getLength() > 0) {
      Element csSetEntryElement = (Element)mapTagList.item(0);
      csSetEntryList = csSetEntryElement.getElementsByTagName(childTag);
    }

    logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "if the CsSetId found");
    Element csSetIdEntryElement = null;
    if (csSetEntryList != null && csSetEntryList.getLength() > 0) {
      logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker",
              "Iterate over diff statuses");
      for (int i = 0; i < csSetEntryList.getLength(); i++) {
        csSetIdEntryElement = (Element)csSetEntryList.item(i);
        // Entries are matched on their mdsFileId attribute. The first match is returned, and an
        // empty string when there is none.
        String csSetId = csSetIdEntryElement.getAttribute("mdsFileId");

        logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker",
                "Get the value of csSetId: " + csSetId);
        if (csSetId != null && !"".equals(csSetId) && csSetId.equalsIgnoreCase(customizationSetID + "")) {
          logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "get ucm fileId: ");
          fileID = csSetIdEntryElement.getAttribute("UcmFileId");
          logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "ucm fileId: " + fileID);
          return fileID;
        }
      }
    } else
      return fileID;
    return fileID;

  }

  /**
   * Read the MDS DOM and read the provided ucm file id
   */
  private static String getUcmFileId(Number customizationSetID, String mode, int offset) throws MDSException {
    Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get CS_<ID>_MO.xml");
    Document csXML = getMDSDocument("CS_" + mdsFileId +
                                    "_MO.xml", mMDSSession);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the root element");
    Element root = (Element)csXML.getFirstChild();

    String fileID = null;
    // This is case-sensitive: only "Restore" reads the backup id written under mode
    // "BackupForImport", and any other mode reads UcmFileId.
    if ("Restore".equals(mode))
      fileID = root.getAttribute("UcmBackupFileId");
    else
      fileID = root.getAttribute("UcmFileId");

    return fileID;
  }

  /**
   * Prepare the UCM zip file. The file is
   * downloadde from UCM to temporary file location and
   * instead of the zip file. This makes sure that all the code
   * using the zipFilePath can access it without any modifications.
   */
  public static void prepareZipFromUCM(String zipFilePath, Number csId, String mode, int offset) {
    // The download goes to a side path, for example "/tmp/cs.zip" becomes "/tmp/cs.zip_UCM", so a
    // failed or skipped download leaves any existing zip in place.
    String ucmZipFilePath = zipFilePath + "_UCM";
    downloadFileFromUCM(csId, ucmZipFilePath, mode, offset);
    File ucmZipFile = new File(ucmZipFilePath);
    // downloadFileFromUCM logs and swallows all errors, so the existence of the side file is the
    // only signal that a download happened.
    if (!ucmZipFile.exists())
      return;

    File zipFile = new File(zipFilePath);
    // The old zip is removed first because File.renameTo can fail on some platforms when the
    // destination already exists.
    if (zipFile.exists())
      zipFile.delete();

    ucmZipFile.renameTo(zipFile);
  }

  private static void initCSMetadataMap(Map<String, String> csMetadataMap, CSMetadata csMetadata) {

    logInfo(CSMigratorUIUtil.class.getName(), "initCSMetadataMap", "Init the CS MO attr map");
    // getId must be non-null. The + "" conversions below would store the text "null" for a null
    // value.
    csMetadataMap.put("id", csMetadata.getId().toString());
    csMetadataMap.put("name", csMetadata.getName());
    csMetadataMap.put("description", csMetadata.getDescription());
    csMetadataMap.put("createdBy", csMetadata.getCreatedby());
    csMetadataMap.put("createdOn", csMetadata.getCreatedOn() + "");
    csMetadataMap.put("patchLevel", csMetadata.getPatchLevel());
    csMetadataMap.put("isDownloadable", csMetadata.isDownloadable() + "");
    csMetadataMap.put("modules", getModulesFromList(csMetadata.getModules()));
    csMetadataMap.put("isUnifiedSandboxEnabled",
                      csMetadata.getSandboxEnabledflag());
    csMetadataMap.put("latestMetaRevisionOfSource",
                      csMetadata.getLatestMetaRevisionOfSource());
    csMetadataMap.put("fullCSExport", csMetadata.getFullCSExport());

    CSExtensionMetadata csVerticalMetadata = csMetadata.getCSVerticalMetaData();
    logInfo(CSMigratorUIUtil.class.getName(), "initCSMetadataMap", "Init the Vertical attr map");
    if (csVerticalMetadata != null) {
      csMetadataMap.put("verticalName", csVerticalMetadata.getExtensionName());
      csMetadataMap.put("verticalShortName",
                        csVerticalMetadata.getExtensionShortName());
      csMetadataMap.put("verticalId", csVerticalMetadata.getId());
      csMetadataMap.put("version", csVerticalMetadata.getVersion());
      csMetadataMap.put("verticalCompatibleRelease", csVerticalMetadata.getCompatibleRelease());
    }

    CSExtensionMetadata csHorizontalMetadata = csMetadata.getCSHorizontalMetaData();
    logInfo(CSMigratorUIUtil.class.getName(), "initCSMetadataMap", "Init the Horizontal attr map");
    if (csHorizontalMetadata != null) {
      csMetadataMap.put("horizontalName",
                        csHorizontalMetadata.getExtensionName());
      csMetadataMap.put("horizontalShortName ",
                        csHorizontalMetadata.getExtensionShortName());
      csMetadataMap.put("horizontalId", csHorizontalMetadata.getId());
      // Both extension blocks write the same "version" key, so when vertical and horizontal
      // metadata are both present the horizontal version replaces the vertical one.
      csMetadataMap.put("version", csHorizontalMetadata.getVersion());
      csMetadataMap.put("horizontalCompatibleRelease",
                        csHorizontalMetadata.getCompatibleRelease());
    }
  }

  private static String getModulesFromList(List<String> modules) {
    logInfo(CSMigratorUIUtil.class.getName(), "getModulesFromList", "list of modules to comma separated string");
    StringBuffer moduleStr = new StringBuffer();
    boolean first = true;
    for (String module : modules) {
      if (first) {
        // For ["a","b"] this yields "a,b", and an empty list yields "".
        moduleStr = moduleStr.append(module);
        first = false;
      } else
        moduleStr = moduleStr.append("," + module);

    }
    return moduleStr.toString();
  }

  private static List<String> getListFromModules(String modulesStr) throws Throwable {
    logInfo(CSMigratorUIUtil.class.getName(), "getMgetListFromModulesodulesFromList",
            "Convert a , separated string to List of modules");
    List<String> moduleList = null;
    // A null or empty string yields null rather than an empty list, so callers must handle null.
    if (modulesStr != null && !modulesStr.isEmpty()) {
      moduleList = new ArrayList<String>();
      // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives "a" and "b" while
      // "a, b" gives "a" and " b".
      StringTokenizer strTok = new StringTokenizer(modulesStr, ",");
      while (strTok.hasMoreTokens()) {
        String moduleName = strTok.nextToken();

        // Only modules that pass isModuleLoaded are kept, so the result may be shorter than the
        // input or empty.
        if (isModuleLoaded(moduleName))
          moduleList.add(moduleName);
      }
    }

    return moduleList;
  }

  private static boolean isModuleLoaded(String moduleName) throws Throwable {
    boolean result = false;

    result = !isModuleExcluded(moduleName, null, null, 0);
    Map<String, CSMigrationMetadata> supportedModulesinEnv =
      getModuleSetSupportedInEnvironment(null, null, 0, false, false);
    result = supportedModulesinEnv.containsKey(moduleName);
    return result;
  }
}
