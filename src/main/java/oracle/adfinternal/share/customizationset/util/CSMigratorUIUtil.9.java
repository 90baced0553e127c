package oracle.adfinternal.share.customizationset.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleDepStatus;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMExecuteThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMScheduleThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMStatusCheckThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMTaskPool;

/**
 * Static entry points that start restore, backup and import runs for a customization set. Import
 * and backup progress is recorded in status fields that later calls read back.
 */
public class CSMigratorUIUtil {

    /**
     * Holds the cycle path text built during detectCycle. It is reset when detectCycle starts and
     * cleared again before the text is returned.
     */
    private static String cyclicDependencyMessage = "";

    /**
     * Records IN_PROGRESS twice, then runs the MDS restore through reflection. Any exception is
     * logged and recorded as ERRORED but not rethrown, so the caller returns normally even when
     * the restore fails.
     */
    public static void startMDSRestore(Number pCustomizationId, String pCustomizationSetLoc,
                                       Map<String, Object[]> criteriaMap) throws Exception {
        try {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Update status: IN_PROGRESS");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "Preparing Oracle Application Development Framework (ADF) restore.",
                    "Preparing Oracle Application Development Framework (ADF) restore.", "Restore",
                    false, System.currentTimeMillis(), System.currentTimeMillis(), criteriaMap);

            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Starting  mdsMigrator.restoreCustomizationSet");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "Starting Oracle Metadata Service (MDS) restore.",
                    "Starting Oracle Metadata Service (MDS) restore.", "Restore",
                    false, System.currentTimeMillis(), System.currentTimeMillis(), criteriaMap);

            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Calling MDS Restore using reflection");
            // parameter types of restoreCustomizationSet(Number, String, Map)
            Class[] params = new Class[3];
            params[0] = Number.class;
            params[1] = String.class;
            params[2] = Map.class;
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Loading CSMdsMigrator...");
            // Loading by name keeps no compile-time reference to the MDS migrator. If the class is
            // absent, ClassNotFoundException lands in the catch below and is recorded as ERRORED.
            Class mdsMigratorClass = (Class)Class.forName("oracle.adfinternal.customizationset.mds.CSMdsMigrator");
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Initializing CSMdsMigrator instance..");
            Object mdsMigratorInstance = mdsMigratorClass.newInstance(); // uses the no-argument constructor
            // getDeclaredMethod matches the exact parameter types Number, String and Map, and
            // finds only methods declared on that class, not inherited ones.
            Method method =
                mdsMigratorClass.getDeclaredMethod("restoreCustomizationSet", params);
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Invoking MDS Restore...");
            // An exception thrown inside the restore arrives wrapped in InvocationTargetException,
            // whose own message is normally null. The ERRORED detail recorded below can then be
            // null.
            method.invoke(mdsMigratorInstance, pCustomizationId, pCustomizationSetLoc, criteriaMap);
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Invoked MDS Restore using reflection");
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet",
                                  e.getLocalizedMessage());
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "Exception Occurred in ADF Import", e.getLocalizedMessage(), "Restore",
                    false, System.currentTimeMillis(), System.currentTimeMillis(), criteriaMap);

        }

    }
 /**
  * Synchronized on the class, so it shares one lock with startBackup and startBackupAlone. Every
  * Throwable, including the RuntimeExceptions rethrown inside, ends in the outer catch: it is
  * logged and recorded as ERRORED, not propagated.
  */
 public static synchronized void startImport(Number csSetId, Map<String, Object[]> deployedApplicationCriteriaMap)
    throws Exception {

try {
  // fetching the MDS data information
  CSMetadata metadata = getCustomizationSetMDSData(csSetId, 0);
  addReleaseInfoToCriteria(deployedApplicationCriteriaMap, metadata.getPatchLevel());
  addVerticalDetailsToCriteriaMap(metadata, deployedApplicationCriteriaMap);
  addHorizontalDetailsToCriteriaMap(metadata, deployedApplicationCriteriaMap);

  if (metadata == null) {
    // no data return here
    return;
  }
  // Continue only while import status is BACKUP_DONE and backup status is still IN_PROGRESS.
  if (!"BACKUP_DONE".equals(metadata.getImportStatus())
      || !"IN_PROGRESS".equals(metadata.getBackupStatus())) {
    return;
  }
  
  // Once backup status is SUCCESS, a repeated call fails the guard above and returns without
  // importing again.
  setBackupStatus(csSetId, "SUCCESS");
   //forming outer zip from backup files
  generateCSOuterBackupZipOnImport(metadata);

  deleteRedundantBackups(metadata.getMdsFileId(), System.getProperty("java.io.tmpdir"));
   
  //download backup from UCM
  String isPATMode = System.getProperty("oracle.fusion.appsMode");
  // Runs only when the property is exactly "true". The jar goes to the temp directory as
  // CS_<mdsFileId>.jar; for example, id 42 gives CS_42.jar.
  if("true".equals(isPATMode)){
      
      // get the mds id
      Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId, 0, "Import");
      String ucmFileName = "CS_"+mdsFileId + ".jar";
      String ucmFileNamePath = System.getProperty("java.io.tmpdir").toString() + File.separator + ucmFileName;
      
      
      //download jar file from UCM to localnode
      downloadFileFromUCM(csSetId, ucmFileNamePath, "Import", 0);
      
      //extract the downloaded zip
       extractCSOuterZipOnImport(ucmFileName);
   }
  
  //now check if sandbox profile is set
  String sandboxmode = getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
    
  //Fetch the customizable modules
  List<CSMigrationMetadata> customizableModules;
  customizableModules = getAllCustomizableModules(csSetId,"Import",0);
 
   // Only the exact value "Y" selects the sandbox path. Null or any other value runs a normal
   // import of all modules.
   if( sandboxmode != null && sandboxmode.equals("Y")){
  
       //Acquire lock on the complete repository
   
       try{
           String archiveName = metadata.getName();
           SandboxArchive archive = new SandboxArchive(archiveName,getSandboxRepositoriesInSystem());
           // A lock failure records ERRORED on both the overall status and the incoming tracker,
           // then aborts the import.
           lockRepositoryinSandboxarchive(archive);
           
       }catch(Throwable e ){
           getADFLogger().severe("Error occurred",e);
           updateOverAllStatus(csSetId, "Import", "ERRORED",0);
           CSMigratorUtil.updateStatusIncomingTracker(csSetId + "","ERRORED", null);
           throw new RuntimeException(e);
       }
       
       
       //get a sandbox and put its id into criteria map to pick it during import to a Sandbox.
       try{
           Sandbox csmSandbox = createCSMSandbox(metadata);
           Object[] sandboxIdArray = new Object[1];
           Object[] importModeStrArray = new Object[1];
           
           // With no sandbox, no id is added here. The import below then starts only if the caller
           // already put unifiedSandboxId in the map.
           if(csmSandbox != null){
               sandboxIdArray[0] = (Object)csmSandbox.getId();
               importModeStrArray[0] = "ImportToSandbox";
               deployedApplicationCriteriaMap.put("unifiedSandboxId",sandboxIdArray);
               deployedApplicationCriteriaMap.put("IMPORT_MODE",importModeStrArray);
               // The id goes into the criteria map for the execute thread and is also stored as
               // the csmSandboxId property.
               updateCSMMOProperty(csSetId, "ImportSandbox", "csmSandboxId", 0 ,csmSandbox.getId());
               metadata.setCsmSandboxId(csmSandbox.getId());
           }
       }catch(Exception e)
       {
           updateOverAllStatus(csSetId, "Import", "ERRORED",0);
           CSMigratorUtil.updateStatusIncomingTracker(csSetId + "","ERRORED", null);
           throw new RuntimeException(e);
       }
  
  List<CSMigrationMetadata> sandboxEnabledModules = new ArrayList<CSMigrationMetadata>();
  List<CSMigrationMetadata> nonSandboxEnabledModules = new ArrayList<CSMigrationMetadata>();
  List<CSMigrationMetadata> bothModules = new ArrayList<CSMigrationMetadata>();
  String usbSandboxId = null;
  
  Object [] csmSandboxIdArray = deployedApplicationCriteriaMap.get("unifiedSandboxId");
  // The entry must hold a String at index 0, or the cast throws.
  if(csmSandboxIdArray != null)
      usbSandboxId = (String)csmSandboxIdArray[0];
  
  if(usbSandboxId != null){
  
      getSandboxCustomizableModules( customizableModules , sandboxEnabledModules,
                                                     nonSandboxEnabledModules, bothModules);
      
      // With no sandbox-enabled module, neither the import nor the implicit restore thread starts.
      if (!sandboxEnabledModules.isEmpty()) {
          System.out.println("Starting Import with sandbox enbaled modules size : "+sandboxEnabledModules.size());
          CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "start Import " ,
                                "Updating Non-Sandbox module status as NOT_PARTICIPATING...");
          updateModuleStatus(csSetId, nonSandboxEnabledModules, "ImportSandbox",
                                     "NOT_PARTICIPATING",
                                     "Not Participating");
          CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "start Import ",
                  "Calling startOperationWithDependency with Sandbox mdoe");
          startOperationWithDependency(csSetId, deployedApplicationCriteriaMap, "ImportSandbox", 0,
                                         sandboxEnabledModules);
          // after the import starts, trigger restore in parallel
          startImplicitRestoreThread(csSetId, deployedApplicationCriteriaMap);
      }
    }
  
  }else{
      //Call import like normal
       System.out.println("Starting Import with all modules, normal import.");
       startOperationWithDependency(csSetId, deployedApplicationCriteriaMap, "Import", 0,
                                         customizableModules);
       // after the import starts, trigger restore in parallel
        startImplicitRestoreThread(csSetId, deployedApplicationCriteriaMap);
  }
}catch(Throwable e){
    getADFLogger().severe("Error occurred",e);
    updateOverAllStatus(csSetId, "Import", "ERRORED",0);
    CSMigratorUtil.updateStatusIncomingTracker(csSetId + "","ERRORED", null);

}


    }
    /**
     * Builds the dependency graph and removes excluded modules before the task pool is created,
     * because all three threads read the same pool. Returns as soon as the threads start;
     * completion and failures are reported by those threads, not by this method.
     */
    private static void startOperationWithDependency(Number csSetId,
                                                     Map<String, Object[]> deployedApplicationCriteriaMap,
                                                     String mode, int offset,
                                                     List<CSMigrationMetadata> customizableModules) throws Throwable {

        Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap =
            new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();
        Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantListMap =
            new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();

        Map<String, CSModuleDepStatus> csDepStatusObjectPoolMap =
            new HashMap<String, CSModuleDepStatus>();

        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "startOperationWithDependency",
                          "Create the dependency pool...");
        createdependencyObjectPool(dependencyListMap, dependantListMap,
                                   csDepStatusObjectPoolMap, customizableModules);
        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "startOperationWithDependency",
                          "Clear the Excluded modules from the pool");
        clearExcludedModulesFromDependency(dependencyListMap, dependantListMap, mode, csSetId, offset);

        CSMTaskPool csmTaskPool =
            new CSMTaskPool(csSetId, mode, offset, dependencyListMap, dependantListMap);
        
        Thread csmScheduleThread = new Thread( new CSMScheduleThread(csmTaskPool));
        Thread csmExecuteThread = new Thread( new CSMExecuteThread(csmTaskPool, csSetId, deployedApplicationCriteriaMap));
        Thread csmStatusCheckThread = new Thread( new CSMStatusCheckThread(csmTaskPool, csSetId, offset));
        
        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "startOperationWithDependency",
                          "Starting the schedule thread..");
        csmScheduleThread.start();
        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "startOperationWithDependency",
                          "Starting the execute thread..");
        csmExecuteThread.start();
        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "startOperationWithDependency",
                          "Starting the status check thread..");
        csmStatusCheckThread.start();
        
        
    }

    /**
     * Creates one CSModuleDepStatus per module name, so both maps share the same node objects.
     * Every module gets an empty list in each map even if it has no edges. Duplicate names
     * collapse into one node. A null or empty module list leaves all three maps empty.
     */
    private static void createdependencyObjectPool(Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap,
                                            Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantListMap,
                                            Map<String, CSModuleDepStatus> csDepStatusObjectPoolMap,
                                            List<CSMigrationMetadata> customizableModules){
        
        if (customizableModules != null && !customizableModules.isEmpty()) {

            // maintaining a pool of CSModuleDepStatus, so that object duplication is removed.
            List<CSModuleDepStatus> dependencyList = null;
            List<CSModuleDepStatus> dependantList = null;
            
            // creating a object pool of modules
            for (CSMigrationMetadata metadata : customizableModules) {
                csDepStatusObjectPoolMap.put(metadata.getName(), new CSModuleDepStatus(metadata.getName()));
            }
            
            // Initializing List Maps.
            for (CSMigrationMetadata metadata : customizableModules) {
                    dependencyListMap.put(csDepStatusObjectPoolMap.get(metadata.getName()), new ArrayList<CSModuleDepStatus>());
                    dependantListMap.put(csDepStatusObjectPoolMap.get(metadata.getName()), new ArrayList<CSModuleDepStatus>());
            }
            
            // Creating dependency and dependant list from the module metadata.
            // using object pool to remove duplication of object creation.
            for (CSMigrationMetadata metadata : customizableModules) {

                Map<CSModuleDepStatus, List<CSModuleDepStatus>> tempDependencyListMap =
                    metadata.getDependencyList();
                Map<CSModuleDepStatus, List<CSModuleDepStatus>> tempDependantListMap =
                    metadata.getDependantList();

                if (tempDependencyListMap != null && !tempDependencyListMap.isEmpty()) {

                    Set<CSModuleDepStatus> moduleSet = tempDependencyListMap.keySet();
                    for (CSModuleDepStatus moduleKey : moduleSet) {

                        List<CSModuleDepStatus> tempDependencyList =
                            tempDependencyListMap.get(moduleKey);

                        // Edges from each module's metadata are matched to pooled nodes by name
                        // and appended; the same edge given twice appears twice.
                        dependencyList = dependencyListMap.get(csDepStatusObjectPoolMap.get(moduleKey.getName()));

                        if (tempDependencyList != null && !tempDependencyList.isEmpty()) {
                            for (CSModuleDepStatus module : tempDependencyList) {
                                dependencyList.add(csDepStatusObjectPoolMap.get(module.getName()));
                            }
                        }
                    }
                }

                if (tempDependantListMap != null && !tempDependantListMap.isEmpty()) {

                    Set<CSModuleDepStatus> moduleSet = tempDependantListMap.keySet();
                    for (CSModuleDepStatus moduleKey : moduleSet) {

                        List<CSModuleDepStatus> tempDependantList =
                            tempDependantListMap.get(moduleKey);

                        dependantList = dependantListMap.get(csDepStatusObjectPoolMap.get(moduleKey.getName()));

                        if (tempDependantList != null && !tempDependantList.isEmpty()) {
                            for (CSModuleDepStatus module : tempDependantList) {
                                dependantList.add(csDepStatusObjectPoolMap.get(module.getName()));
                            }
                        }
                    }
                }
            }

        }
    }
    
    /**
     * Walks dependant edges with a depth-first search. Returns null when there are no modules, ""
     * when no cycle is found, and otherwise the cycle path. Example: A depends on B and B on A
     * gives "A -> B -> A causing cycle.", with the start node set by hash iteration order.
     */
    public static String detectCycle(List<CSMigrationMetadata> customizableModules){
        
        // Start empty so text from an earlier call is not carried into this result.
        cyclicDependencyMessage = "";
        
        Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap =
            new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();
        Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantListMap =
            new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();

        Map<String, CSModuleDepStatus> csDepStatusObjectPoolMap =
            new HashMap<String, CSModuleDepStatus>();

        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "startOperationWithDependency",
                          "Create the dependency pool...");
        createdependencyObjectPool(dependencyListMap, dependantListMap,
                                   csDepStatusObjectPoolMap, customizableModules);
        
        if (dependencyListMap != null && !dependencyListMap.isEmpty()) {
            Set<CSModuleDepStatus> moduleSet = dependencyListMap.keySet();
            Stack<CSModuleDepStatus> moduleCallStack = new Stack<CSModuleDepStatus>();
            for(CSModuleDepStatus module : moduleSet){
                // start a DFS from every module not yet visited
                if(module.isVisited()){
                    continue;
                }else{
                   recursiveDFS(module, dependantListMap, moduleCallStack);
                }
            }
            
            String message = cyclicDependencyMessage;
            cyclicDependencyMessage = "";
            return message;
        }
        
        return null;
      
     }
    
    /**
     * The stack holds the current path from the DFS root, and meeting a node already on it closes
     * a cycle. The whole path is printed from the root, so R -> A -> B -> A gives "R -> A -> B ->
     * A causing cycle."
     */
    private static void recursiveDFS(CSModuleDepStatus module, Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantListMap,
                              Stack<CSModuleDepStatus> moduleCallStack){
       
        module.setVisited(true);
        if(moduleCallStack.contains(module)){
                //found a cycle
                int i;
                for (i = 0; i < moduleCallStack.size(); i++) {
                    CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "recursiveDFS", moduleCallStack.get(i).getName()+" -> "); 
                    cyclicDependencyMessage += moduleCallStack.get(i).getName() + " -> ";
                }
                CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "recursiveDFS", module.getName()+" causing cycle."); 
                cyclicDependencyMessage += module.getName() + " causing cycle.";
                return;
        }
        List<CSModuleDepStatus> dependantList = dependantListMap.get(module);
        if(dependantList == null || dependantList.isEmpty()){
               // end of chain, nothing to perform
                return;
        }else{
            // Push before descending and pop after, so the stack holds exactly the current path.
            moduleCallStack.push(module);
            for(CSModuleDepStatus dependantModule : dependantList){
                recursiveDFS(dependantModule, dependantListMap, moduleCallStack);
            }
            moduleCallStack.pop();
            return;
        }
       
        
       
    }
    
    private static void addReleaseInfoToCriteria(Map<String, Object[]> deployedApplicationCriteriaMap,
                                                 String patchLevel) {

        if (deployedApplicationCriteriaMap == null) {
            deployedApplicationCriteriaMap = new HashMap<String, Object[]>();
        }
        // Map values are Object[], so the patch level is wrapped in a one-element array.
        Object[] objectList = new Object[1];
        objectList[0] = (Object) patchLevel;
        deployedApplicationCriteriaMap.put("CSM_RELEASE_VERSION", objectList);
    }

    /**
     * If the backup throws, the implicit import thread is never started.
     */
    public static synchronized void startBackup(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        
        startBackupAlone(custSetId, deployedApplicationCriteriaMap);
        startImplicitImportThread(custSetId, deployedApplicationCriteriaMap);

    }
    

    /**
     * All migrator classes are loaded through the caller's context class loader and instantiated
     * with their no-argument constructors before any status changes. A missing class or a failing
     * constructor throws before IN_PROGRESS is recorded.
     */
    public static synchronized void startBackupAlone(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {

        List<CSMigrationMetadata> customizableModules = getAllCustomizableModules(custSetId, "Import", 0);

        List<CSMigrator> migImplList = new ArrayList<>();

        for (CSMigrationMetadata meta : customizableModules) {
            Class<CSMigrator> clazz =
                (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());

            migImplList.add(clazz.newInstance());
        }
        updateOverAllStatus(custSetId, "Import", "IN_PROGRESS", 0);
        CSMigratorUtil.updateStatusIncomingTracker(custSetId + "","IN_PROGRESS", null);
        // startImport later requires this IN_PROGRESS backup status before it imports.
        setBackupStatus(custSetId, "IN_PROGRESS");
        
        //add some information to criteria map from CSMetadata
        CSMetadata csMetadata = getCustomizationSetMDSData(custSetId, 0);
        addVerticalDetailsToCriteriaMap(csMetadata, deployedApplicationCriteriaMap);
        addHorizontalDetailsToCriteriaMap(csMetadata, deployedApplicationCriteriaMap);

        for (CSMigrator migImpl : migImplList) {
            // Migrators write their backups to the temp directory in list order. An exception
            // propagates, and the remaining migrators do not run.
            migImpl.prepareBackupForImport(custSetId, System.getProperty("java.io.tmpdir"), deployedApplicationCriteriaMap);
        }
    }
    
   
}
