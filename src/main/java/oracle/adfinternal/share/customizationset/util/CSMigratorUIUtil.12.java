package oracle.adfinternal.share.customizationset.util;
import java.io.File;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.xpath.XPathExpressionException;
import oracle.adf.share.MetadataEnvironmentFactory;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.IneligibleForUnpublishException;
import oracle.adf.share.sandbox.MetadataRevisionPortable;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleDepStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleStatus;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMImplicitRestoreThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMRestoreMonitorThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMSandboxPublishMonitorThread;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSMigratorUIUtil {

  public static void updateCSMMOProperty(Number customizationSetID, String mode, String propertyName,
                                         int offset, String propertyValue) throws MDSException {

    Number mdsFileId = null;
    if ("Export".equals(mode)) {
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
    }
    else {
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);
    }
    logInfo(CSMigratorUIUtil.class.getName(),
            "updateCSMMOProperty", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();
    logInfo(CSMigratorUIUtil.class.getName(),
            "updateCSMMOProperty", "Get CS_<ID>_MO.xml");
    Document csXML = getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
    logInfo(CSMigratorUIUtil.class.getName(),
            "updateCSMMOProperty", "Get the roor element");
    Element root = (Element)csXML.getFirstChild();
    root.setAttribute(propertyName, propertyValue);
    mMDSSession.flushChanges();
  }


  //reads the serialized migration info attribute of the document into the criteria map
  private static void getAttributeValueFromDoc(String attributeName,
                                               String metadataFileName,
                                               Map<String, Object[]> criteriaMap) throws InvalidReferenceException,
                                                                            InvalidReferenceTypeException,
                                                                            MetadataNotFoundException,
                                                                            UnsupportedUpdateException,
                                                                            XPathExpressionException,
                                                                            MDSException,
                                                                            Throwable {
    try {
      logInfo(CSMigratorUIUtil.class.getName(),
              "getAttributeValueFromDoc",
              "Metadata file name: " + metadataFileName);
      logInfo(CSMigratorUIUtil.class.getName(),
              "getAttributeValueFromDoc", "Get the MDS session");
      MDSSession mdsSession = getMDSSession();
      logInfo(CSMigratorUIUtil.class.getName(),
              "getAttributeValueFromDoc", "Create MO Ref");
      MOReference CSMORef = MOReference.create(metadataFileName);
      logInfo(CSMigratorUIUtil.class.getName(),
              "getAttributeValueFromDoc",
              "Get Mutable Object");
      MetadataObject mCSRefMO = mdsSession.getMetadataObject(CSMORef, null, null);
      logInfo(CSMigratorUIUtil.class.getName(),
              "getAttributeValueFromDoc",
              "Get the Doc from MDs");
      Document csXML = mCSRefMO.getDocument();
      Element root = csXML.getDocumentElement();
      
      logInfo(CSMigratorUIUtil.class.getName(), "getAttributeValueFromDoc", "Get the XML meta dat from doc.");
     
      String id = root.getAttribute("id");
      Number idLong = null;
      if (id != null) {
          idLong = new BigInteger(id);
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getAttributeValueFromDoc", "CustomizationSetId: " +idLong );

      logInfo(CSMigratorUIUtil.class.getName(),
              "getAttributeValueFromDoc",
              "Fetch attribute value of: " + attributeName);
      String jediColumnCollisionValue =
        root.getAttribute("businesseditor.CustomizationSetMigrationInfo");
      Object[] objectArray = new Object[1];
      objectArray[0] =
          CSMigratorUtil.deserializeStringToObject(jediColumnCollisionValue);
      criteriaMap.put("businesseditor.CustomizationSetMigrationInfo",
                      objectArray);
      logInfo(CSMigratorUIUtil.class.getName(),
              "getAttributeValueFromDoc",
              "Return the attribute value.");
    } catch (Throwable e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                            "getCustomizationSetMDSData",
                            e.getLocalizedMessage());
      throw e;
    }
  }
 
  public static String detectInvalidSBDepenency(List<CSMigrationMetadata> customizableModules, CSMetadata inputZipDetails) throws Throwable {
      String validationErrMsg= null;
      List<String> nonSBModulesList = new ArrayList<String> ();
      List<CSMigrationMetadata> nonSbEnabledModules = new ArrayList<CSMigrationMetadata>();
      List<CSMigrationMetadata> sbEnabledModules = new ArrayList<CSMigrationMetadata>();
      List<CSMigrationMetadata> bothModules = new ArrayList<CSMigrationMetadata>();
      boolean sandboxEnabledInEnv = MetadataEnvironmentFactory.isUnified();
      boolean incomingJarSBEnabled = (inputZipDetails.getSandboxEnabledflag() !=null)&& inputZipDetails.getSandboxEnabledflag().equalsIgnoreCase("Y")? true: false;
      if (sandboxEnabledInEnv != incomingJarSBEnabled) {
          validationErrMsg = "Trying to Import SandboxEnabled Archive in to Non-Sandbox Enabled Environment or otherwise";
          return validationErrMsg;
      }

      //Segregate modules into SB enabled and non SB with dep list
       getSandboxCustomizableModules(customizableModules, sbEnabledModules, nonSbEnabledModules, bothModules);
       List <String> nonSBModulesStrList = new ArrayList<String>();
       for (CSMigrationMetadata mod: nonSbEnabledModules) {
           nonSBModulesStrList.add(mod.getName());
       }
       System.out.println("LIst of Non Sandbox Module" + nonSBModulesStrList);

       //For each SB enabled module, collect the dep list and check if any of the deplist module
       //are plain modules, if yes then fail pre-requitesite check.
       for (CSMigrationMetadata module : sbEnabledModules) {
           Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap =
               module.getDependencyList();
           if (dependencyListMap != null) {
               Set<CSModuleDepStatus> keySet = dependencyListMap.keySet();
               for (CSModuleDepStatus keyMod: keySet) {
                   System.out.println("Key Mod " +keyMod.getName());
                   for (CSModuleDepStatus depModule : dependencyListMap.get(keyMod)) {
                       System.out.println("Dep Module " +depModule.getName());
                       if (nonSBModulesStrList.contains(depModule.getName())) {
                           validationErrMsg =
                                   MessageFormat.format(getBundleString("SB_MODULE_DEPENDENCY_ERROR"),
                                                        module.getName(),
                                                        depModule.getName());
                           break;
                       }
                   }
               }
           }
           if (validationErrMsg != null) {
               return validationErrMsg;
           }
       }

      return validationErrMsg;
      
      
  }

  /**
   * Get the map of repository vs module name.
   */
  public static Map<String, String> getRepositoryModuleMap (List<CSMigrationMetadata> customizableModules) {

      Map<String, String> repositoryModuleMap = new HashMap <String, String>() ;
      for (CSMigrationMetadata moduleMeta : customizableModules) {
          if (moduleMeta.getRepositoriesList() != null) {
              for (String repos : moduleMeta.getRepositoriesList()) {
                  if (!repositoryModuleMap.containsKey(repos)) {
                  repositoryModuleMap.put(repos, moduleMeta.getName());
                  }
              }
          }    
      }
      return repositoryModuleMap;
  }

    /**
     * Start Implicit Restore Thread
     */
   public static void startImplicitRestoreThread(Number custSetId,
   Map<String, Object[]>  deployedApplicationCriteriaMap) {
       CSMImplicitRestoreThread implicitRestoreRunnableObject = new CSMImplicitRestoreThread(custSetId, deployedApplicationCriteriaMap);
       Thread implicitRestoreThread = new Thread(implicitRestoreRunnableObject);
       implicitRestoreThread.start();

   }
    
    /**
     * Start the Restore Monitor Thread
     */

    public static void startRestoreMonitorThread(Number custSetId,
                                           Map<String, Object[]>  deployedApplicationCriteriaMap) {
        CSMRestoreMonitorThread restoreMonitorRunnableObject = new CSMRestoreMonitorThread(custSetId, deployedApplicationCriteriaMap);
        Thread restoreMonitorThread = new Thread(restoreMonitorRunnableObject);
        restoreMonitorThread.start();
        
    }
    
    public static IneligibleForUnpublishException verifyCSMSandboxRestorable(CSMetadata csMetadata) {
      boolean usbEligibleForPublish = false;
      String csmSandboxId = csMetadata.getCsmSandboxId();
      IneligibleForUnpublishException ifue = null;
      if (csmSandboxId != null && !csmSandboxId.isEmpty()) {
          SandboxSupport support = SandboxSupport.getInstance();
          Sandbox sandbox = support.getSandbox(csmSandboxId);
          ifue= support.unpublishCheck(sandbox);
      }
      return ifue;
  }

    private static List<Sandbox> handleIneligibleForUnpublishException(IneligibleForUnpublishException ifue, boolean isMainLineRevisedList) {
        List<Sandbox> affectedSandboxes= new ArrayList<Sandbox>();
        List<String> affectedSandboxIds= new ArrayList<String>();
        if (ifue == null) {
            return affectedSandboxes;
        }
        if (isMainLineRevisedList) {
            if(ifue.isMainlineRevised()){ 
                affectedSandboxIds.addAll(ifue.getMergedSandboxes());        
            }
        } else if(ifue.isMainlineBranched()){ 
            affectedSandboxIds.addAll(ifue.getRefreshedSandboxes());        
        }
       
        SandboxSupport support = SandboxSupport.getInstance();
        for (String csmId : affectedSandboxIds) {
           affectedSandboxes.add(support.getSandbox(csmId));
       }
        return affectedSandboxes;
    }
    
   
    public static Map<String, String>  validateCSMSandboxForRestore(Number csSetId, Integer offSet) throws Throwable {
        Map<String, String> validationMsg=new HashMap<String, String>();
        CSMetadata csMetadata =  getCustomizationSetMDSData(csSetId, offSet);
        String errorMsg="";
        String waringMsg="";
        IneligibleForUnpublishException ifue = verifyCSMSandboxRestorable(csMetadata);
        List<Sandbox> affectedSandboxes = null;
        boolean metaRevEligibleForUnpublish = isMetadataRevEligibleForUnpublish(csMetadata);
        if (ifue != null && !metaRevEligibleForUnpublish) {
            affectedSandboxes = handleIneligibleForUnpublishException(ifue, true);
            if (affectedSandboxes != null) {
                errorMsg="Theare are Sandboxes that got published after this import, can not restore this customziation set.";
                StringBuffer sbNames=new StringBuffer();
                for (Sandbox sb : affectedSandboxes)
                    sbNames = sbNames.append(sb.getName()+", ");
                errorMsg = errorMsg +sbNames;
            }
            if (!errorMsg.isEmpty()) {
                    validationMsg.put("TITLE", "Restore Validation Error");
                    validationMsg.put("TEXT",errorMsg);
            }    
           
            return validationMsg;
        }
        
        if (ifue != null && metaRevEligibleForUnpublish) {
            affectedSandboxes = handleIneligibleForUnpublishException(ifue, false);
            if (affectedSandboxes != null) {
                waringMsg= "These Sandboxes ";
                StringBuffer sbNames=new StringBuffer();
                for (Sandbox sb : affectedSandboxes)
                    sbNames = sbNames.append(sb.getName()+", ");
                  waringMsg = waringMsg + sbNames +" needs to be deleted for restoring this customization set. Please delete the Sandboxes to proceed with Restore.";
            }
            
            if (!waringMsg.isEmpty()) {
                    validationMsg.put("TITLE", "Restore Validation Error");
                    validationMsg.put("TEXT",waringMsg);
            }       
            return validationMsg;
        }
        
        return validationMsg;
    
    }

    public synchronized static void destroyCSMSandbox(Number csSetId, Integer offSet, Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        CSMetadata csMetadata =  getCustomizationSetMDSData(csSetId, offSet);
        
        String archiveName = csMetadata.getName(); 
        SandboxArchive archive = new SandboxArchive(archiveName, getSandboxRepositoriesInSystem());
        lockRepositoryinSandboxarchive(archive);
        IneligibleForUnpublishException ifue = verifyCSMSandboxRestorable(csMetadata);
        List<Sandbox> sandboxesTobeDestroyed = null;
        
        sandboxesTobeDestroyed = handleIneligibleForUnpublishException(ifue, false);
        SandboxSupport support = SandboxSupport.getInstance(); 
        
        for (Sandbox sandbox: sandboxesTobeDestroyed){
        }

        String latestRevofSource = csMetadata.getLatestMetaRevisionOfSource();
        if (latestRevofSource != null && !latestRevofSource.isEmpty()) {
            MetadataRevisionPortable mrp = MetadataRevisionPortable.parse(latestRevofSource);
            mrp.unpublish();
        }

        
        Sandbox csmSandbox = support.getSandbox(csMetadata.getCsmSandboxId());
        support.unpublish(csmSandbox);
        
    }
    
    public static boolean isMetadataRevEligibleForUnpublish(CSMetadata meta) {
        boolean metaRevEligibleForUnpublish = true;
        String latestRevofSource = meta.getLatestMetaRevisionOfSource();
        if (latestRevofSource != null && !latestRevofSource.isEmpty()) {
            MetadataRevisionPortable mrp = MetadataRevisionPortable.parse(latestRevofSource);
            metaRevEligibleForUnpublish = mrp.isEligibleForUnpublish();
        }
        return metaRevEligibleForUnpublish;
    }

    public static void  startCSMSbPublishMonitorThread(Number custSetId, Integer offSet, Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        updateOverAllStatus(custSetId, "Import", "IN_PROGRESS", 0);
        CSMigratorUtil.updateStatusIncomingTracker(custSetId +"", "IN_PROGRESS", null);
        
        CSMSandboxPublishMonitorThread sbPublishThreadObj = new CSMSandboxPublishMonitorThread(custSetId, deployedApplicationCriteriaMap, offSet);
        Thread sbPublishThread = new Thread(sbPublishThreadObj);
        sbPublishThread.start();

    }

    public static void  startNonSandboxImportAfterPublish(Number csSetId, Integer offSet, Map<String, Object[]> deployedApplicationCriteriaMa,
                                                          List<CSMigrationMetadata> sbModules,
                                                          List<CSMigrationMetadata> nonSandboxEnabledModules, List<CSMigrationMetadata> bothModules) throws Exception, Throwable 
    {
        try {
            
        Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId, 0, "Import");
        CSMetadata metadata = getCustomizationSetMDSData(csSetId, 0);
        
        if("true".equals(System.getProperty("oracle.fusion.appsMode"))){
          String ucmFileName = "CS_" + mdsFileId + ".jar";
          String ucmFileNamePath =
            System.getProperty("java.io.tmpdir").toString() + File.separator +
            ucmFileName;
          downloadFileFromUCM(csSetId, ucmFileNamePath, "Import", 0);
          extractCSOuterZipOnImport(ucmFileName);
         
        }
            
        String metadataFileName =
            "/oracle/adf/share/customizationsets/sandbox/CS_" + mdsFileId +
            "_SB_MO.xml";
      
        //import the non sandbox and the shared modules into mainline; without any, publish the imported revision
        List<CSMigrationMetadata> listofModulesForMainlineImport = getModulesforImport(sbModules, nonSandboxEnabledModules, bothModules, true);
        if (!listofModulesForMainlineImport.isEmpty()) {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "publishSandboxAndImportNonSBModules ",  "Calling Non Sandbox moule Import: no of modules "+ nonSandboxEnabledModules.size());
            startOperationWithDependency(csSetId, deployedApplicationCriteriaMa, "Import", 0, listofModulesForMainlineImport);
            startNonSandboxModulesThread(csSetId, deployedApplicationCriteriaMa);
        }  else {
                updateOverAllStatus(csSetId, "Import", "SUCCESS", 0);
              CSMigratorUtil.updateStatusIncomingTracker(csSetId +"", "APPLIED", null);
                String latestMetaRevisionOfSource = metadata.getLatestMetaRevisionOfSource();
                if (latestMetaRevisionOfSource != null) {
                    MetadataRevisionPortable importedRev = MetadataRevisionPortable.parse(latestMetaRevisionOfSource);
                    importedRev.publish(metadata.getName());
                    SandboxSupport.getInstance().unlock(null);

                }
                
        }
        } catch (Throwable e) {
            updateOverAllStatus(csSetId, "Import", "ERRORED", offSet);
            CSMigratorUtil.updateStatusIncomingTracker(csSetId +"", "ERRORED", null);
            getADFLogger().severe("Import of Non-Sandbox module failed: "+ e.getLocalizedMessage());

        }


    }
    

    private static String getModuleCurrentStatus(CSModuleStatus csModuleStatus, CSModuleStatus csSbModuleStatus, String mode) {
        String modStatus = "";
        if (csSbModuleStatus != null) {
            if (mode.equals("Import")) {
                String csModuleStatusStr = csModuleStatus.getStatus();
                String csSbModuleStatusStr = csSbModuleStatus.getStatus();
                if (csModuleStatusStr.equals("BACKUP_DONE")) {
                    if (csSbModuleStatusStr.equals("NOT_PARTICIPATING") ||
                        csSbModuleStatus.equals("NOT_STARTED")) {
                        modStatus = getMessageFromResourceBundle(csModuleStatusStr);
                    }
                    else if (csSbModuleStatusStr.equals("IN_PROGRESS")) {
                    modStatus = getBundleString("STATUS_IMPORT_TOSB_INPROG");
                    }
                    else if (csSbModuleStatusStr.equals("ERRORED")) {
                    modStatus = getBundleString("STATUS_IMPORT_TOSB_ERRORED");
                    }
                    else if (csSbModuleStatusStr.equals("SUCCESS")) {
                    modStatus = getBundleString("STATUS_IMPORT_TOSB_SUCCESS");
                    }
                    else {
                        modStatus =
                                getMessageFromResourceBundle(csModuleStatusStr);
                    }
                }
                else {
                    modStatus = getMessageFromResourceBundle(csModuleStatusStr);
                }
            }
            else {
                modStatus = getMessageFromResourceBundle(csModuleStatus.getStatus());
            }
        }
        else {
        modStatus = getMessageFromResourceBundle(csModuleStatus.getStatus());

        }
    return modStatus;
    }
    
    
    public static List<CSMigrationMetadata> getModulesforImport(List<CSMigrationMetadata> sbModules, List<CSMigrationMetadata> nonSbModules, List<CSMigrationMetadata> bothModules, boolean importToMain) {
        List<CSMigrationMetadata> returnModList = new ArrayList<CSMigrationMetadata>();
        
        if (importToMain) {
            returnModList.addAll(nonSbModules);
            returnModList.addAll(bothModules);
        }
        return returnModList;
    }
}
