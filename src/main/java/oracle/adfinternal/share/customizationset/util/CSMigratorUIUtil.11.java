package oracle.adfinternal.share.customizationset.util;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import oracle.adf.share.MetadataEnvironmentFactory;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSExtensionMetadata;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleDepStatus;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMNonSandboxImportMonitorThread;
import oracle.javatools.resourcebundle.BundleFactory;
import oracle.mds.exception.MDSException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * CSMigratorUIUtil
 * 
 * This class is used by UI beans to share common methods used across beans.
 */
public class CSMigratorUIUtil {

  /**
   * Drops every module that isExcludedModule reports for this set from both maps, as a key and
   * (through tempDependencytList) as a listed dependency. A null or empty dependantList leaves
   * both maps unchanged. Both maps are modified in place.
   */
  private static void clearExcludedModulesFromDependency(Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyList, 
                                                  Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantList,
                                                  String mode,
                                                  Number csSetId, 
                                                  int offset) throws Throwable {

    Set<CSModuleDepStatus> removalList = null; 

    // detect required Dependecy Modules
    if (dependantList != null && !dependantList.isEmpty())  {

      Set<CSModuleDepStatus> csModulekeySet = dependantList.keySet();

      for (CSModuleDepStatus csModuleKey : csModulekeySet) {

        String moduleName = csModuleKey.getName();

        if (isModuleExcluded(moduleName,
                             csSetId,
                             mode, 
                             offset)) {

          // The set is created only once a first excluded module is found, so it stays null when
          // nothing is excluded.
          if (removalList == null)
            removalList = new HashSet();
            
          removalList.add(csModuleKey);

          List<CSModuleDepStatus> tempDependantList = dependantList.get(csModuleKey);

          if (tempDependantList != null) {

            for (CSModuleDepStatus dependantModuleKey : tempDependantList) {

              List<CSModuleDepStatus> tempDependencytList = dependencyList.get(dependantModuleKey);
      
              if (tempDependencytList != null) {

                for (CSModuleDepStatus dependantModule : tempDependencytList) {
                
                  if (moduleName.equals(dependantModule))  {

                    tempDependencytList.remove(dependantModule);

                  }
                }
              }
            }
          }
        }
      }
      
      // Removal is deferred to this second pass because removing keys from dependantList while
      // iterating its keySet above would throw ConcurrentModificationException.
      if (removalList != null && !removalList.isEmpty()) {

        for (CSModuleDepStatus removeModule : removalList) {

          if (dependantList.containsKey(removeModule))  {

            dependantList.remove(removeModule);
          }

          if (dependencyList.containsKey(removeModule)) {

            dependencyList.remove(removeModule);
          }
        }

      }

    } //dependantList
  }

  /**
   * Validate uploaded Jar against the current environment.
   * @throws Throwable 
   */
  public static Map<String,String> validateUploadedJar(CSMetadata inputZipDetails) throws Throwable {
    
    // An empty map means every check passed. Checks run in a fixed order: release compatibility,
    // vertical import, dependency cycles, then sandbox dependency. The first failure returns. The
    // first three failures also delete the uploaded zip; a sandbox-dependency failure does not.
    Map<String,String> resultMap = new HashMap<String,String>();

    try{
        System.out.println("ValidateUploaded Jar " + inputZipDetails.getId());
        boolean isCompatibleRelease;
        //We need this for testing with old releae patch levels
        if ("true".equals(System.getProperty("adf.csm.checkCompatibleJar.testmode"))) {
          // With the test-mode system property set to "true", fixed versions replace the jar's
          // patch level and the current version.
          isCompatibleRelease = checkReleaseCompatibility("11.1.9.0.0", "11.1.10.0.0");
        } else {
          isCompatibleRelease = checkReleaseCompatibility(inputZipDetails.getPatchLevel(), getCurrentVersion());
        }
        if (!isCompatibleRelease) {
          // These are bundle keys put as they are, unlike the later checks, which resolve their
          // text through getBundleString.
          resultMap.put("TITLE", "INCOMPATIBLE_JAR");
          resultMap.put("TEXT", "WARNING_COMPATIBILITY_RELEASE");
          deleteCSOuterZip(inputZipDetails.getId(), inputZipDetails, "Import");
          return resultMap;
        }
        
        //validate the vertical Jar import
        if (!validateVerticalImport(inputZipDetails)) {
          resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("VERTICAL_IMPORT_NOT_SUPPORTED"));
          resultMap.put("TEXT", CSMigratorUIUtil.getBundleString("VERTICAL_IMPORT_NOT_SUPPORTED_ERROR_MSSG"));
          deleteCSOuterZip(inputZipDetails.getId(), inputZipDetails, "Import");
          return resultMap;
        }

        Map<String, CSMigrationMetadata> supportedModulesMap = convertModuleListToMap(getCSMigrationMetadata());
        
        List<CSMigrationMetadata> customizableModules = new ArrayList<CSMigrationMetadata>();        
        List<String> moduleList = inputZipDetails.getModules();
        for(String moduleName:moduleList){
          // A module in the jar that the current environment does not list maps to null, so the
          // list can hold null entries.
          customizableModules.add(supportedModulesMap.get(moduleName));
        }

        //validate Cycles in dependency
        String cycleMessage = detectCycle(customizableModules);
        if (!cycleMessage.isEmpty() && !"".equals(cycleMessage)) {
          resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("CYCLIC_DEPENDANCY"));
          resultMap.put("TEXT", cycleMessage);
          deleteCSOuterZip(inputZipDetails.getId(), inputZipDetails, "Import");
          return resultMap;
        }
        
        //Validate SB Dependency
        boolean sandboxEnabledInEnv = MetadataEnvironmentFactory.isUnified() ;
        boolean incomingJarSBEnabled = inputZipDetails.getSandboxEnabledflag() != null &&
                                       inputZipDetails.getSandboxEnabledflag().equalsIgnoreCase("Y");
        
        //Check invalid Sandbox dependency only when sandbox is enabled in both the env and the Jar
        if (!sandboxEnabledInEnv || !incomingJarSBEnabled) {
          return resultMap;
        }

        String invalidSBDependency = detectInvalidSBDepenency(customizableModules,inputZipDetails);
        if (invalidSBDependency == null) {
          return resultMap;
        } else {
          resultMap.put("TITLE", invalidSBDependency);
          resultMap.put("TEXT", invalidSBDependency);      
          return resultMap;
        }

      
    }catch(Exception e){
      // Any Exception is rethrown unchecked. Errors pass through as they are.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Get the value from the customization set migration bundle
   * @param key
   * @return
   */
  public static final String getBundleString(String key) {
      return getCSMigrationBundle().getString(key);
  }
  
  /**
   * Get the customization set bundle
   * @return
   */
  private static ResourceBundle getCSMigrationBundle() {
      String baseName  = "oracle.adfinternal.share.customizationset.csMigrationBundle";
      FacesContext ctx = FacesContext.getCurrentInstance();

      // Inside a JSF request the bundle follows the view root's locale and the thread context
      // loader. Outside one, the default lookup is used.
      if (ctx != null) {
          UIViewRoot uiRoot = ctx.getViewRoot();
          Locale     locale = uiRoot.getLocale();
          ClassLoader ldr   = Thread.currentThread().getContextClassLoader();
          return BundleFactory.getBundle(baseName, locale, ldr);
      }

      return BundleFactory.getBundle(baseName);
  }  

  public static void generateCSMDSAndExtensionObject(CSMetadata inputZipDetails, Number mdsFileId) throws Throwable {
    try{
      boolean isVertical = false;
      boolean isHorizontal = false;
      CSExtensionMetadata csVerticalMetadata = inputZipDetails.getCSVerticalMetaData();
      CSExtensionMetadata csHorizontalMetadata = inputZipDetails.getCSHorizontalMetaData();
      if(csVerticalMetadata != null){
        generateExtensionCSMO(mdsFileId, inputZipDetails.getId(), inputZipDetails.getName(), 
                              csVerticalMetadata.getExtensionShortName(), 
                              csVerticalMetadata.getExtensionName(), 
                              csVerticalMetadata.getVersion(), 
                              csVerticalMetadata.getCompatibleRelease(), "VERTICAL");
        isVertical = true;
      }
      if(csHorizontalMetadata != null){
        generateExtensionCSMO(mdsFileId, inputZipDetails.getId(), inputZipDetails.getName(), 
                              csHorizontalMetadata.getExtensionShortName(), 
                              csHorizontalMetadata.getExtensionName(), 
                              csHorizontalMetadata.getVersion(), 
                              csHorizontalMetadata.getCompatibleRelease(), "HORIZONTAL");
        isHorizontal = true;
      }

      inputZipDetails.getSandboxEnabledflag();

      // The CSMO is generated before the per-module rows. Each module starts at NOT_STARTED, and
      // the overall status is set to LOADED last. verifyInProgressOperation counts LOADED as in
      // progress.
      generateCSMDSObject(mdsFileId, inputZipDetails.getId(), inputZipDetails.getName(), getCSVModulesFromList(inputZipDetails.getModules()),
                          inputZipDetails.getDescription(), "Import", inputZipDetails.getPatchLevel(), isVertical, isHorizontal);
      //after generating the CSMO, you need to update the individual status per module 
      for(String name:inputZipDetails.getModules()){
        CSMigratorUtil.updateCustomizationSetStatus(inputZipDetails.getId(), name, "NOT_STARTED", 
                                                    "Application of "+name+" customization set not yet started", "Applying not started", "Import", false, 
                                                     System.currentTimeMillis(), System.currentTimeMillis());

      }  
      updateOverAllStatus(inputZipDetails.getId(), "Import", "LOADED", 0);  
    
    }catch(Throwable e){
      throw new RuntimeException(e);
    }
  }

  /**
   * Validate if you are able to select the  given set of modules. This validation would happen when MDS is being accessed.
   * @param custSetId
   * @param offset
   * @return
   */
  public static Map<String,String> validateJarOnApply(Number custSetId, Integer offset) throws Throwable{
    Map<String,String> resultMap = new HashMap<String,String>();
    boolean verticalFlag = false;
    boolean horizontalFlag = false;
    //Get the metadata and check whether it has vertical or horizontal extension metadata.
    CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset);
    if(csMetadata != null){
      CSExtensionMetadata csVerticalMetadata = csMetadata.getCSVerticalMetaData();
      if(csVerticalMetadata != null){
        verticalFlag =  true;
      }
      CSExtensionMetadata csHorizontalMetadata = csMetadata.getCSHorizontalMetaData();
      if(csHorizontalMetadata != null){
        horizontalFlag = true;
      }
    }

    // An active sandbox blocks apply whatever the module list contains. An empty result map means
    // apply may go ahead.
    boolean sandBoxEnabledFlag = isSandboxActivated();
    if(sandBoxEnabledFlag){
      resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("SANBOX_UNSUPPORTED"));
      resultMap.put("TEXT", CSMigratorUIUtil.getBundleString("SANBOX_UNSUPPORTED"));
      return resultMap;
    }else{
      //check whether the module list can be applied.
      if(isModuleListNotValid(custSetId, "Import", offset, verticalFlag, horizontalFlag)){
        resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("MODULE_DISABLED"));
        resultMap.put("TEXT", CSMigratorUIUtil.getBundleString("WARNING_MODULE_DISABLED"));
        return resultMap;
      }
    }
    return resultMap;
  }

    /**
    * This is used to check if a restore is needed because the import
    * errored after a successful backup and no restore was started.
    */
    public static boolean implicitRestoreNeeded(CSMetadata metadata) throws MDSException, XPathExpressionException {
        boolean result = false;
        boolean importStatusErrored = "ERRORED".equals(metadata.getImportStatus());
        boolean backupStatusSuccess = "SUCCESS".equals(metadata.getBackupStatus());
        boolean restoreStatusNotStarted = "NOT_STARTED".equals(metadata.getRestoreStatus());
        // A restore is needed only when all three hold: import ERRORED, backup SUCCESS, restore
        // NOT_STARTED.
        result = importStatusErrored && backupStatusSuccess && restoreStatusNotStarted;
        return result;
    }
   
    /**
     * Return true if the import is in a terminal state
     * (aborted, errored, succeeded or applied and compacted).
     */
    public static boolean isImportITerminated(CSMetadata metadata) {
        boolean result = false;
        boolean importStatusErrored = "ERRORED".equals(metadata.getImportStatus());
        boolean importStatusSucceeded = "SUCCESS".equals(metadata.getImportStatus());
        boolean importStatusAppliedAndCompacted = "APPLIED_COMPACTED".equals(metadata.getImportStatus());
        boolean importStatusAborted = "ABORTED".equals(metadata.getImportStatus());
        // Any other import status, including null, counts as not terminated.
        result = importStatusAborted || importStatusErrored || importStatusSucceeded || importStatusAppliedAndCompacted;
        return result;
    }

/**
 * This method return the currently imported vertical jar version.
 * @return
 * @throws Throwable 
 */
public static String getCurrentVerticalVersion() throws Throwable{
  String currentVertVersion = null;
  Map<String,String> verticalDetails = CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL");

  if(verticalDetails != null && !verticalDetails.isEmpty() && verticalDetails.containsKey("version")){
    currentVertVersion = verticalDetails.get("version");
  }

  return currentVertVersion;
}
  
    /**
     * Method to compare Jar versions
     * @param version1
     * @param version2
     * @return
     */
    public static int compareJarVersions(String version1, String version2) {
        // Segments are compared as integers, and a missing trailing segment counts as 0. "1.10" vs
        // "1.9" gives 1, and "1.2" vs "1.2.0" gives 0. A non-numeric segment throws
        // NumberFormatException.
        String[] ver1 = version1.split("\\.");
        String[] ver2 = version2.split("\\.");

        int length = Math.max(ver1.length, ver2.length);

        for (int i = 0; i < length; i++) {
            int ver1Int = i < ver1.length ? Integer.parseInt(ver1[i]) : 0;
            int ver2Int = i < ver2.length ? Integer.parseInt(ver2[i]) : 0;

            if (ver1Int < ver2Int) {
                return -1;
            } else if (ver1Int > ver2Int) {
                return 1;
            }
        }
        return 0;

    }

    public static Sandbox createCSMSandbox(CSMetadata csmMetadata) throws Exception {
        
        Sandbox csmSandbox = null;
        String archiveName = csmMetadata.getName();
        // The archive takes the customization set's name and spans every repository listed in the
        // migration metadata.
        SandboxArchive archive = new SandboxArchive(archiveName, getSandboxRepositoriesInSystem());

        try {

            csmSandbox = SandboxSupport.getInstance().newSandbox(archive);
            System.out.println("Successfull Creation of Sandbox with ID " + csmSandbox.getId());
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMigratorUIUtil.class.getName(), "createCSMSandbox", e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }


        return csmSandbox;
    }

    public static void lockRepositoryinSandboxarchive(SandboxArchive archive) throws Exception {
        // Poll until the archive can be locked or the timeout is reached.

        long timeout = 600000; // 10 mins
        long elapsedTime = 0;
        long interval = 5000; // Check every 5 seconds
        boolean locked = false;

        // Tries the lock every 5000 ms for up to 600000 ms, which is at most 120 sleeps. Only
        // sleep time is counted, not time spent in tryLock. If the lock is never obtained, the
        // method returns normally with no signal to the caller.
        while (!locked && elapsedTime < timeout) {
            locked = SandboxSupport.getInstance().tryLock(archive);

            if (!locked) {
                try {
                    Thread.sleep(interval); // Wait for 5 seconds
                    elapsedTime += interval;
                } catch (InterruptedException e) {
                    // An interrupt stops polling at once and surfaces as a checked Exception
                    // wrapping the InterruptedException.
                    throw new Exception(e);
                }
            }
        }

    }

    /**
     * This method will return the repositories that are involved in MIgration Profile metadata.
     * @return
     * @throws Exception
     */
    public static List<String> getSandboxRepositoriesInSystem() throws Exception {
        //get the unique set repositoriesList in the MetadataInfo 

        Set<String> repositoriesInSystem = new HashSet<String>();
        try {

            List<CSMigrationMetadata> metaInfoList = CSMigratorUIUtil.getCSMigrationMetadata();

            for (CSMigrationMetadata meta : metaInfoList) {
                repositoriesInSystem.addAll(meta.getRepositoriesList());

            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMigratorUIUtil.class.getName(), "getSandboxRepositoriesInSystem", e.getLocalizedMessage(), e);
        }
        List<String> repositoryList = new ArrayList<String>();
        repositoryList.addAll(repositoriesInSystem);
        return repositoryList;
    }


    /**
     * Starts the monitor and returns at once. The thread is not joined.
     */
    public static void startNonSandboxModulesThread(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) {

        CSMNonSandboxImportMonitorThread nonSBMonitor = new CSMNonSandboxImportMonitorThread(custSetId, deployedApplicationCriteriaMap);
        Thread nonSBMonitorThread = new Thread(nonSBMonitor);
        nonSBMonitorThread.start();

    }

    public static void setCriteriaMapforFullCustomizationSet(Map<String, Object[]> deployedApplicationCriteriaMap) {
        //When performing a full export all the metadata objects irrespective of the time stamp would be exported.
        // For this, we need to set a criteria in the deployedApplicationCriteriaMap.
        Object[] objectArray = new Object[1];
        // Criteria values are one-element arrays. The reset method removes this key again.
        objectArray[0] = "Y";
        deployedApplicationCriteriaMap.put("IS_FULL_EXPORT", objectArray);

    }

    public static void resetCriteriaMapforFullCustomizationSet(Map<String, Object[]> deployedApplicationCriteriaMap) {

        deployedApplicationCriteriaMap.remove("IS_FULL_EXPORT");
    }


    /**
     * The CSA should detect all the META_DATA entires after the last synched revision. 
     For this, we have to provide both from and to revision filetime criteria like:
     
     From_Rev - first revision that is newer than the latest sync revision.
     To_Rev - the latest revision in metadata.
     
     the from revisions id is gotten from the latestSyncRev of the backup and the end date
     is the current revision.
     * @param deployedApplicationCriteriaMap
     * @param mdsLabels
     */

    public static void populateMetaRevisionInfo(Map<String, Object[]> deployedApplicationCriteriaMap,Map<String, String> mdsLabels) throws Exception {
        // Each key gets its own one-element array. Reusing one array would make the FROM and TO
        // entries share it, so the later value would overwrite the earlier one.
        Object[] objectArray = new Object[1];
       
        String lastSyncedRevId  = mdsLabels.get("SYNC_LABEL_FOR_SOURCE");

        if (lastSyncedRevId != null && !lastSyncedRevId.isEmpty()) {
            objectArray[0] = lastSyncedRevId;
        } else
            objectArray[0] = "";

        deployedApplicationCriteriaMap.put("FROM_META_REV_ID", objectArray);
        objectArray = new Object[1];

        String latestSourceId = "";
                 MetadataRevision latestSourceRev = MetadataRevision.getLatest();
                 if (latestSourceRev != null) {
                     latestSourceId = latestSourceRev.getId();
                     objectArray[0] = latestSourceId;
                 } else
                     objectArray[0] = "";
                 deployedApplicationCriteriaMap.put("TO_META_REV_ID", objectArray);
        
                 // The date keys are written only when both revision ids are non-empty. Otherwise
                 // any FROM/TO date already in the map is kept as it was.
                 if (lastSyncedRevId != null && !lastSyncedRevId.isEmpty() && 
                     latestSourceId != null && !latestSourceId.isEmpty()) {  
                     // The FROM date belongs to the last synced revision and is meant as an
                     // exclusive bound. The TO date of the latest revision is inclusive.
                     MetadataRevision beginRevExcluded = MetadataRevision.get(lastSyncedRevId);
                     Date beginRevDateExcluded = beginRevExcluded.getRecordDate();
                     MetadataRevision endRevIncluded = MetadataRevision.get(latestSourceId);
                     Date endRevDateIncluded = endRevIncluded.getRecordDate();
        
                     objectArray = new Object[1];
                     objectArray[0] = beginRevDateExcluded;
                     deployedApplicationCriteriaMap.put("FROM_META_REV_DATE", objectArray);
                     objectArray = new Object[1];
                     objectArray[0] = endRevDateIncluded;
                     deployedApplicationCriteriaMap.put("TO_META_REV_DATE", objectArray);
                 }
        
    
    }


    /**
     * This method updates the status of the list of CSMigrationMetaData objects to the status passed as input.
     * 
     * @param csId
     * @param moduleStatus
     * @param mode
     * @param status
     * @param msg
     */
    public static void updateModuleStatus(Number csId, List<CSMigrationMetadata> moduleStatus, String mode, String status, String msg) throws Exception {

        try {

            for (CSMigrationMetadata meta : moduleStatus) {

                CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "updateModuleStatus ", "Updating module " + meta.getName() + " status as " + status);
                CSMigratorUtil.updateCustomizationSetStatus(csId, meta.getName(), status, msg, msg, mode, false, System.currentTimeMillis(),
                                                            System.currentTimeMillis());

            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "updateModuleStatus:", "Exception occured: " + e.getLocalizedMessage());
            throw e;
        }
    }


    /**
     * Verifies if the import/restore/export is in progress on the csMeta input.
     * @param csMeta
     * @return
     */
    public static String verifyInProgressOperation(CSMetadata csMeta) {

        // LOADED counts as in progress alongside the IN_PROGRESS variants.
        List<String> inProgressStatusList = new ArrayList<String>();
        inProgressStatusList.add("IN_PROGRESS");
        inProgressStatusList.add("ERRORED_IN_PROGRESS");
        inProgressStatusList.add("ABORT_IN_PROGRESS");
        inProgressStatusList.add("LOADED");

        // Import is checked before restore, and restore before export, so only the first match is
        // reported. Null means no operation is running.
        if (csMeta.getImportStatus() != null && inProgressStatusList.contains(csMeta.getImportStatus())) {
            return "IMPORT_IN_PROGRESS";
        } else if ((csMeta.getRestoreStatus() != null) && (inProgressStatusList.contains(csMeta.getRestoreStatus()))) {
            return "RESTORE_IN_PROGRESS";
        } else if ((csMeta.getExportStatus() != null) && (inProgressStatusList.contains(csMeta.getExportStatus()))) {
            return "EXPORT_IN_PROGRESS";
        }
        return null;
    }


    /**
     * Convert nodes from xml.
     * @param xml
     * @return
     */
    public static Object convertNodesFromXml(String xml)  {
        // Never throws. Any parse failure is logged (or swallowed, for non-Exception throwables)
        // and leaves an empty map. getBytes uses the platform default charset.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            try {
                InputStream is = new ByteArrayInputStream(xml.getBytes());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                dbf.setExpandEntityReferences(false);
                try {
                    // reject DOCTYPE declarations to prevent external entity expansion
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException pce) {
                    // Reached only when the parser does not support the DOCTYPE feature; secure
                    // processing is enabled instead.
                    dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                map = (Map<String, Object>) createMap(document.getDocumentElement());
            } catch (Exception e) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "convertNodesFromXml", e.getLocalizedMessage());
            }
        } catch (Throwable e) {}
        return map;
    }
    
    /**
     * Create map
     * @param node
     * @return
     */
    public static Object createMap(Node node) {
        // Element children become keys mapped to their own nested result. A repeated element name
        // turns into a LinkedList in document order, so <a><b>1</b><b>2</b></a> gives {b=[1, 2]}.
        // When a text node is reached, its text is returned at once in place of the map. Other
        // node types are stored under their node name with a null value.
        Map<String, Object> map = new HashMap<String, Object>();

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currentNode = nodeList.item(i);
            String name = currentNode.getNodeName();
            Object value = null;
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                value = createMap(currentNode);
            } else if (currentNode.getNodeType() == Node.TEXT_NODE) {
                return currentNode.getTextContent();
            }

            if (map.containsKey(name)) {
                Object os = map.get(name);
                if (os instanceof List) {
                    ((List<Object>)os).add(value);
                } else {
                    List<Object> objs = new LinkedList<Object>();
                    objs.add(os);
                    objs.add(value);
                    map.put(name, objs);
                }
            } else {
                map.put(name, value);
            }
        }
        return map;
    }    


}
