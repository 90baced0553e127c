package oracle.adfinternal.share.customizationset.util;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSExtensionMetadata;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.ui.backing.CSUIMetaData;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;

import org.apache.myfaces.trinidad.context.RequestContext;

public class CSMigratorUIUtil {


  public static void setDynamicTaskFlows(String[] taskFlowIds, String modules) throws Throwable {
    // Runs outside the try, so its failure propagates, while every later failure, including an
    // empty metadata list, is only logged.
    resetTaskFlows(taskFlowIds);
    try{
        List<String> moduleList = new ArrayList<String>();
      if(modules != null) {
        // Tokens are not trimmed, so "A, B" yields " B", which matches no module name. Empty
        // tokens are skipped, so a trailing comma as produced by getCSVModulesFromList is
        // harmless.
        StringTokenizer moduleTokens  = new StringTokenizer(modules, ",");
        while (moduleTokens.hasMoreTokens()) {
          moduleList.add(moduleTokens.nextToken());
        }
      }
      if(moduleList != null && ! moduleList.isEmpty()){
      List<CSMigrationMetadata> migMetadataList = getAllCustomizableModules(null, null, 0);
      if(migMetadataList==null ||  migMetadataList.isEmpty()){
        //throw this since we are not able to fetch details from JARs
        throw new Exception("Meta-Data from JARs is empty.");
      }
      int i = 0;
      for(CSMigrationMetadata metadata : migMetadataList){
        String moduleName = metadata.getName();
        if(moduleName != null && !"".equals(moduleName) && moduleList.contains(moduleName)) {
          // Slots are filled from index 0 in the order of the metadata list, not the order of the
          // modules string.
          taskFlowIds[i++] = metadata.getTaskFlowName();
        }
      }
    }
  } catch(Throwable e){
        getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setDynamicTaskFlows",
                              e.getLocalizedMessage());
  }
  }

  public static List<String> getAllStringModules(List<CSMigrationMetadata> allModules) {

              List<String>  stringList = new ArrayList<String>();
             for(CSMigrationMetadata metadata : allModules){

                  // Keeps the input order. Null names are added as they are.
                  stringList.add(metadata.getName());
             }
             return stringList;

  }

  public static List<CSMigrationMetadata> getAllCustomizableModules() throws Throwable{

              return getAllCustomizableModules(null,null,0);
  }


  private static boolean isVerticalMetadataPresent(Number csId, String mode, int offset) throws Throwable{
  boolean result = false;
  CSMetadata csMetadata = getCustomizationSetMDSData(csId, mode, offset);
  // True only when the set's vertical extension metadata is non-null.
  CSExtensionMetadata csVerticalMetadata = csMetadata.getCSVerticalMetaData();
  if (csVerticalMetadata != null){
     result = true;
  }
  return result;
  
  }

  private static boolean isHorizontalMetadataPresent(Number csId, String mode, int offset) throws Throwable{
  boolean result = false;
  CSMetadata csMetadata = getCustomizationSetMDSData(csId, mode, offset);
  CSExtensionMetadata csHorizontalMetadata = csMetadata.getCSHorizontalMetaData();
  if (csHorizontalMetadata != null){
     result = true;  
  }
  return result;
  
  }


    public static Map<String,  CSMigrationMetadata> getModuleSetSupportedInEnvironment(Number csId,
                                                                                       String mode,
                                                                                       int offset,
                                                                                       boolean verticalFlag,
                                                                                       boolean horizontalFlag) throws Throwable{

    Map<String,  CSMigrationMetadata> modulesSupportedinEnvMap = new HashMap<String, CSMigrationMetadata>();
    List<CSMigrationMetadata> modulesSupportedinEnv = null;
    modulesSupportedinEnv = getCSMigrationMetadata();
    // Iterate over a copy because modules are removed from the original inside the loop. Removing
    // an element already gone does nothing, so all three checks may hit the same module.
    List<CSMigrationMetadata> copyCustModuleList =  new ArrayList<CSMigrationMetadata>(modulesSupportedinEnv);
    for(CSMigrationMetadata migMetadata : copyCustModuleList){
        String moduleName =  migMetadata.getName();
        if(isModuleExcluded(moduleName,csId,mode,offset)){
            modulesSupportedinEnv.remove(migMetadata);
        }
        
        //remove any module not supporting vertical metadata.
        if(verticalFlag && (!migMetadata.isVerticalSupport())){
          modulesSupportedinEnv.remove(migMetadata);
        }
        if(horizontalFlag && (!migMetadata.isHorizontalSupport())){
                  modulesSupportedinEnv.remove(migMetadata);
        }
    }
    for(CSMigrationMetadata migMetadata : modulesSupportedinEnv){
        modulesSupportedinEnvMap.put(migMetadata.getName(),migMetadata);
    }
    return modulesSupportedinEnvMap;
    }

  public static List<CSMigrationMetadata> convertModuleMapToList(Map<String,
  CSMigrationMetadata> modulesSupportedinEnvMap){


  List<CSMigrationMetadata> finalModuleList = new ArrayList<CSMigrationMetadata>();
  if (modulesSupportedinEnvMap != null && !modulesSupportedinEnvMap.isEmpty()){
  Set<String> keySet = modulesSupportedinEnvMap.keySet();
    for (String moduleName : keySet){
         finalModuleList.add(modulesSupportedinEnvMap.get(moduleName));
    }
  // The map's key order is undefined, so the list is sorted by name ascending.
  Collections.sort(finalModuleList, new Comparator<CSMigrationMetadata>() {
                       @Override public int compare(CSMigrationMetadata o1, CSMigrationMetadata o2) {
                           return o1.getName().compareTo(o2.getName());
                       }

                       @Override
                       public boolean equals(Object obj) {
                           return super.equals(obj);
                       }
                   });

  }
  return finalModuleList;
  }


  public static Map<String,  CSMigrationMetadata> convertModuleListToMap(List<CSMigrationMetadata> modulesSupportedinEnv){

  Map<String,  CSMigrationMetadata> modulesSupportedinEnvMap = new HashMap<String, CSMigrationMetadata>();

  if (modulesSupportedinEnv != null && !modulesSupportedinEnv.isEmpty()){
        for (CSMigrationMetadata migMetadata : modulesSupportedinEnv){
                    // A later module with the same name replaces an earlier one.
                    modulesSupportedinEnvMap.put(migMetadata.getName(), migMetadata);
        }
  }
  return modulesSupportedinEnvMap;
  }
  /**
     * Checks whether the customization set lists a module that is not supported in the
     * environment.
     *
     * @return true if a module of the customization set is not supported
     */
    public static boolean isModuleListNotValid(Number csId, String mode,
                                            int offset, boolean isVerticalFlag, boolean isHorizontalFlag) throws Throwable{
        try {
          boolean result = false;
            List<CSMigrationMetadata> finalModuleList = null;
            CSMetadata csMetadata = null;
            try{
                // Restore reads the set data stored under Import.
                if ("Restore".equals(mode)) {
                    csMetadata = getCustomizationSetMDSData(csId, "Import", offset);
                } else {
                    csMetadata = getCustomizationSetMDSData(csId, mode, offset);
                }
            } catch(Throwable t){
                  CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "getAllCustomizableModules",
                  "No valid MO data for CS ID:"+csId+" Offset: "+offset+" Mode: "+mode);
            }

            Map<String,  CSMigrationMetadata> modulesSupportedinEnvMap = null;
             modulesSupportedinEnvMap = getModuleSetSupportedInEnvironment(csId,null,offset,isVerticalFlag,isHorizontalFlag);
            if (csMetadata != null){
                List<String> modulesInMDS = csMetadata.getModules();
                if (modulesInMDS != null && !modulesInMDS.isEmpty()) {
                    finalModuleList = new ArrayList<CSMigrationMetadata>();
                    for (String moduleName : modulesInMDS) {
                        // Returns true at the first set module missing from the filtered map,
                        // which includes excluded modules and modules lacking the required
                        // vertical or horizontal support.
                        if (!modulesSupportedinEnvMap.containsKey(moduleName)){
                          return true;
                        }
                    }
                    sortCSMigrationMetadata(finalModuleList);
                }
            }
          
          // Reaching here means every listed module is supported, or there was no set data or
          // module list.
          return result;
      
          } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Method to get the list of customizable modules: the modules of the customization set
     * found in the environment, or else the modules supported in the environment.
     *
     * @return customizable modules
     */
    public static List<CSMigrationMetadata> getAllCustomizableModules(Number csId, String mode,
                                            int offset) throws Throwable{
        try {
            List<CSMigrationMetadata> finalModuleList = null;
            CSMetadata csMetadata = null;
            try{
                csMetadata = getCustomizationSetMDSData(csId, mode, offset);
            } catch(Throwable t){
                  CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "getAllCustomizableModules",
                  "No valid MO data for CS ID:"+csId+" Offset: "+offset+" Mode: "+mode);
            }

            boolean verticalFlag = false;
            boolean horizontalFlag = false;
            // Only Import and Restore narrow the environment modules to those supporting the
            // vertical or horizontal metadata present in the set; each check reads the set data
            // again.
            if ("Import".equals(mode) || "Restore".equals(mode)){
              verticalFlag = isVerticalMetadataPresent(csId, mode, offset);
              horizontalFlag = isHorizontalMetadataPresent(csId, mode, offset);
            }
            
            Map<String,  CSMigrationMetadata> modulesSupportedinEnvMap = getModuleSetSupportedInEnvironment(csId, mode, offset,verticalFlag,horizontalFlag);
            
            Map<String,  CSMigrationMetadata> allModulesInEnvMap = convertModuleListToMap(getCSMigrationMetadata());
            
            // When set data exists, the result is built from all environment modules, not the
            // filtered map, so the exclusion and support filtering above only shapes the result in
            // the else branch. Names unknown to the environment are dropped.
            if (csMetadata != null){
                List<String> modulesInMDS = csMetadata.getModules();
                if (modulesInMDS != null && !modulesInMDS.isEmpty()) {
                    finalModuleList = new ArrayList<CSMigrationMetadata>();
                    for (String moduleName : modulesInMDS) {
                        if (allModulesInEnvMap.containsKey(moduleName)){
                              finalModuleList.add(allModulesInEnvMap.get(moduleName));
                        }
                    }
                    sortCSMigrationMetadata(finalModuleList);
                }
            } else {
                // If the set data exists but lists no modules, finalModuleList stays null and null
                // is returned.
                finalModuleList = convertModuleMapToList(modulesSupportedinEnvMap);
            }
            
            return finalModuleList;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Gets the customizable modules and sort them into sandbox enabled, non sandbox enabled and
     * both.
     *
     * @param filteredList modules to sort
     * @param sandboxEnabledModules list of modules that are sandbox enabled
     * @param nonSandboxEnabledModudles list of modules that are not sandbox enabled
     * @param bothModules list of modules that can be used in both sandbox enabled and non sandbox
     *                    enabled scenarios
     * @throws Throwable  when an error occurs while sorting the modules
     */
    public static void getSandboxCustomizableModules(List<CSMigrationMetadata> filteredList,
                                                     List<CSMigrationMetadata> sandboxEnabledModules,
                                                     List<CSMigrationMetadata> nonSandboxEnabledModudles,
                                                     List<CSMigrationMetadata> bothModules) throws Throwable {
        try {
            for (CSMigrationMetadata module : filteredList) {
                // "true" goes to the sandbox list only, and "both" goes to both lists. Any other
                // value goes to the non-sandbox list. The comparison is case-sensitive.
                if (module.getUnifiedSandboxSupport().equals("true")) {
                    sandboxEnabledModules.add(module);
                } else if (module.getUnifiedSandboxSupport().equals("both")) {
                    bothModules.add(module);
                    sandboxEnabledModules.add(module);
                } else
                    nonSandboxEnabledModudles.add(module);
            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getSandboxCustomizableModules:",
                "Exception occured: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }
     public static void copy(InputStream in, OutputStream out) {
        try {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Both streams are closed
            // afterwards, so callers must not reuse them.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try{
                if (in != null)
                in.close();
                if (out != null)
                out.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // converts the modules present in the CS Detail File into comma
    // separated string
    public static String getCSVModulesFromList(List<String> modules){
    // Every module gets a trailing comma, e.g. [A, B] gives "A,B,". An empty list gives "".
    StringBuilder builder = new StringBuilder();
    for(String module : modules){
    builder.append(module).append(",");
    }
   return builder.toString();
    }

    public static CSUIMetaData getFromList(Number csSetId, List<CSUIMetaData> metaDataList){
      if (metaDataList != null && csSetId != null){
          for (CSUIMetaData metadata : metaDataList){
                // Number.equals also compares the type, so an Integer id does not match a
                // BigInteger id of the same value.
                if (csSetId.equals(metadata.getMetaData().getId())){
                    return metadata;
                }
          }
      } else {
        return null;
      }
      return null;
    }
    
    
    private static byte[] toByteArray(UUID uuid){
             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream dos = new DataOutputStream(baos);
             
             try{
             // Sixteen bytes, most significant half first, as DataOutputStream writes longs
             // big-endian. A ByteArrayOutputStream does not throw IOException in practice.
             dos.writeLong(uuid.getMostSignificantBits());
             dos.writeLong(uuid.getLeastSignificantBits());
             return baos.toByteArray();
             } catch(IOException e){
             throw new RuntimeException(e);
             }
    
    }

    private static BigInteger toBigInteger(UUID uuid) {
        // Signum 1 keeps the 128-bit value non-negative, so all bits set gives 2^128 - 1 rather
        // than -1.
        return new BigInteger(1, toByteArray(uuid));
    }
    
   public static Number getUUID(){
  // The number is the System.nanoTime reading, not a UUID. It is meaningful only relative to other
  // readings in the same JVM and can be negative.
  return  new BigInteger(""+System.nanoTime());
    
} 


/**
         * Get the unified sandbox profile value from the deployed application criteria map
         *
         * @return   the profile value, "N" if not set
         */
        public static String getUnifiedSandboxProfileValueFromCriteriaMap() {
            Map<String, Object[]> deployedApplicationCriteriaMap =  getDeployedApplicationMapCriteria();
            return  getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
        }
            
        /**
         * Get the unified sandbox profile value from the given criteria map
         *
         * @return   the profile value, "N" if not set
         */
        public static String getUnifiedSandboxProfileValueFromCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap) {
            String usbProfileValue = "N";
            if (deployedApplicationCriteriaMap != null) {
                Object[] objectArray = deployedApplicationCriteriaMap.get("FND_ENABLE_UNIFIED_SANDBOX");
                if (objectArray != null) {
                    // Only the first element is used, and it must be a String. A missing key or a
                    // null map leaves "N".
                    usbProfileValue = (String)objectArray[0];
                }
            }
            return usbProfileValue;
        }

        
        /**
         * Get the infomap which contains profile options
         *
         * @return infomap
         */
        public static Map<String, Object[]> getDeployedApplicationMapCriteria() {
            Object deployedApplicationCriteriaMapObject = null;
            Map<String, Object[]>  deployedApplicationCriteriaMap = null;
            deployedApplicationCriteriaMapObject = RequestContext.getCurrentInstance().getPageFlowScope().get("criteriaMap");
            if (deployedApplicationCriteriaMapObject != null) {
                // Copied into a new map so the entry added below does not change the page flow
                // scope map.
                deployedApplicationCriteriaMap = new HashMap<String, Object[]>();
                Map<String, Object[]> tmpMap = (Map)deployedApplicationCriteriaMapObject;
                deployedApplicationCriteriaMap.putAll(tmpMap);
                if (deployedApplicationCriteriaMap != null && !deployedApplicationCriteriaMap.isEmpty()){
                Set<String> keySet =  deployedApplicationCriteriaMap.keySet();
                    for (String key : keySet){
                          // Values are Object arrays, so the log shows array identities rather
                          // than their contents.
                          CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "getDeployedApplicationMapCriteria", "CSM MAP KEY: "+key + " CSM MAP VALUE: "+deployedApplicationCriteriaMap.get(key));
                    }
                }
            }
            
            String deployedAppName = (String)RequestContext.getCurrentInstance().getPageFlowScope().get("deployedApplicationName");
            if (deployedAppName != null && !"".equals(deployedAppName)){
                 if (deployedApplicationCriteriaMap == null) {
                    deployedApplicationCriteriaMap = new HashMap<String, Object[]>();
                 }
                 // Wrapped in a one-element array to match the map's value type. Readers take
                 // index 0, as the profile lookup does.
                 Object[] objectArray = new Object[1];
                 objectArray[0] = deployedAppName;
                 deployedApplicationCriteriaMap.put("deployedApplicationName",objectArray);
            }
            // Null when the scope holds neither a criteriaMap nor a non-empty
            // deployedApplicationName.
            return deployedApplicationCriteriaMap;
        }
    /**
     * Method to Abort the ongoing Import or Export
     *
     * @param csSetId ID of the customization set
     */
    public static void abortCurrentOperation(Number csSetId, String mode, Map<String, Object[]> criteriaMap,
                                       int offset) throws Throwable {
        // Modules are read with offset 0 whatever offset is passed. The mode here is Abort_Export
        // or Abort_Import, which is neither Import nor Restore, so no vertical or horizontal
        // filtering applies.
        List<CSMigrationMetadata> customizableModules =
            CSMigratorUIUtil.getAllCustomizableModules(csSetId, mode, 0);
        List<CSMigrator> migImplList = new ArrayList<CSMigrator>();
        for (CSMigrationMetadata meta : customizableModules) { //NOPMD
            Class<CSMigrator> classLoaded =
                    (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
            // Every migrator class is loaded and instantiated before any abort call, so a class
            // that fails to load stops the method before any module is aborted.
            migImplList.add(classLoaded.newInstance());
        }
        // The waiting and restore sit in the finally block, so they run even when an abort call
        // throws; that failure's RuntimeException surfaces only after the finally block completes.
        try {
            for (CSMigrator migImpl : migImplList) { //NOPMD
                if ("Abort_Export".equals(mode))
                    migImpl.abortExportCustomizationSet(csSetId, System.getProperty("java.io.tmpdir"), criteriaMap);
                else if ("Abort_Import".equals(mode))
                    migImpl.abortImportCustomizationSet(csSetId, System.getProperty("java.io.tmpdir"), criteriaMap);
            }
        } catch (Exception e) {
            throw new RuntimeException("Abort failed... " + e.getMessage());
        } finally {
            // on import abort, wait up to 120 minutes for the abort, then restore and wait for the restore
            long startTime = System.currentTimeMillis();
            // Set only when the status shows ABORTED or ERRORED within the wait, so a timeout
            // skips the restore entirely.
            boolean restoreFlag = false;
            if ("Abort_Import".equals(mode)) {
                while (true) {
                    long currTime = System.currentTimeMillis();
                    // Elapsed time is cut to whole minutes, so the wait ends only after more than
                    // 120 full minutes, for example 7,260,000 ms / 60,000 = 121. Each pass reads
                    // the status again at once, with no pause between checks.
                    if ((currTime - startTime) / (1000 * 60) > 120)
                        break;
                    if (CSMigratorUIUtil.isAborted(csSetId, 0)) {
                        restoreFlag = true;
                        break;
                    }
                }
                if (restoreFlag) {

                    // downloads the file from UCM to tmp directory for Restore.
                    if ("true".equals(System.getProperty("oracle.fusion.appsMode"))){
                    // The offset argument is used only here. The file is written to java.io.tmpdir
                    // as CS_<id>.jar and extracted from there by name, which is the directory the
                    // restore calls read. This runs only when the oracle.fusion.appsMode property
                    // is "true".
                    Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId,offset,mode);//NOPMD
                    String ucmFileName = "CS_"+mdsFileId+".jar";//NOPMD
                    String ucmFileNamePath = System.getProperty("java.io.tmpdir").toString() + File.separator + ucmFileName;//NOPMD
                    CSMigratorUIUtil.downloadFileFromUCM(csSetId, ucmFileNamePath, "Restore",0);//NOPMD
                    CSMigratorUIUtil.extractCSOuterBackupZipOnImport(ucmFileName);
                    }

                    for (CSMigrator migImpl : migImplList) {
                        migImpl.restoreCustomizationSet(csSetId, System.getProperty("java.io.tmpdir"),criteriaMap);
                    }
                    startTime = System.currentTimeMillis();
                    while (true) {
                        long currTime = System.currentTimeMillis();
                        if ((currTime - startTime) / (1000 * 60) > 120)
                            break;
                        if (CSMigratorUIUtil.isRestored(csSetId, 0)){
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to check if the abort has succeeded
     *
     * @param customizationSetID ID of the customization set
     * @return true if customization set import is aborted or errored
     */
    private static boolean isAborted(Number customizationSetID, int offset) throws InvalidReferenceException,
                                                                                  InvalidReferenceTypeException,
                                                                                  MetadataNotFoundException,
                                                                                  UnsupportedUpdateException,
                                                                                  MDSException {
        Map<?, ?> statusMap =
            CSMigratorUtil.getCustomizationSetStatus(customizationSetID,offset);
        String abortStatus = (String) statusMap.get("importStatus");
        // ERRORED counts as aborted, so a failed import also ends the wait and triggers the
        // restore.
        return "ABORTED".equals(abortStatus) || "ERRORED".equals(abortStatus);
    }

    private static boolean isRestored(Number customizationSetID, int offset) throws InvalidReferenceException,
                                                                                   InvalidReferenceTypeException,
                                                                                   MetadataNotFoundException,
                                                                                   UnsupportedUpdateException,
                                                                                   MDSException {
        Map<?, ?> statusMap =
            CSMigratorUtil.getCustomizationSetStatus(customizationSetID, offset);
        String restoreStatus = (String) statusMap.get("restoreStatus");
        // Any status other than SUCCESS, including a missing one, keeps the caller polling until
        // the timeout.
        return "SUCCESS".equals(restoreStatus);
    }
}
