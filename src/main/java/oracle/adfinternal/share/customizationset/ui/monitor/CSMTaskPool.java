package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleDepStatus;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

/**
 * This is a pool which consists of queues which control the flow of CSM execution
 * for a restore or import operation.
 * It consists of
 *  1. Not Started Queue
 *  2. Completed Q 
 *  3. In Progress Queue
 *  4. Processed Queue  - Contains the modules for which status has been updated in the Top level CSM metadata
 */
public class CSMTaskPool {

    /**
     * dependencyListMap maps each module to the modules it depends on. dependantListMap maps each
     * module to the modules that depend on it.
     */
    private Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap;
    private Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantListMap;
    /**
     * This is the key set view of dependencyListMap, not a copy. Removing a module here also
     * removes its entry from dependencyListMap. It stays empty when no dependency map is given.
     */
    private Set<CSModuleDepStatus> modulesRemainingSet = new HashSet<CSModuleDepStatus>();
    /**
     * Stays 0 when no dependency map is given, so the threads stop at once with nothing to do.
     */
    private int numberOfModules = 0;
    public boolean errorFlag = false;
    private Map<String, CSMigrator> migImplMap = null;
    private String mode = null;

    //We need 4 queues. 
    //Not Started Queue where all the modules which have no dependencies.
    //These can be put directly into not started queue.
    //We extract the dependant modules of these modules and can check for all dependency status
    //If all are complete we move them into not Started queue.
    private BlockingQueue<CSModuleDepStatus> completedQueue =
        new LinkedBlockingDeque<CSModuleDepStatus>();
    private BlockingQueue<CSModuleDepStatus> notStartedQueue =
        new LinkedBlockingDeque<CSModuleDepStatus>();
    private BlockingQueue<CSModuleDepStatus> inProgressQueue =
        new LinkedBlockingDeque<CSModuleDepStatus>();
    private BlockingQueue<CSModuleDepStatus> processedQueue =
        new LinkedBlockingDeque<CSModuleDepStatus>();


    /**
     * Loads and instantiates each customizable module's migrator with the thread context class
     * loader, keyed by module name. Any load or instantiation failure propagates to the caller.
     * migImplMap stays null when there are no modules.
     */
    public CSMTaskPool(Number csId, String mode, int offset,
                       Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap,
                       Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantListMap) throws Throwable {
        this.mode = mode;
        this.dependencyListMap = dependencyListMap;
        this.dependantListMap = dependantListMap;
        if (dependencyListMap != null && !dependencyListMap.isEmpty()) {
            this.modulesRemainingSet =
                    this.dependencyListMap.keySet();
            this.numberOfModules = modulesRemainingSet.size();
        }


        List<CSMigrationMetadata> customizableModules =
            CSMigratorUIUtil.getAllCustomizableModules(csId, mode, offset);
        for (CSMigrationMetadata meta : customizableModules) {
            @SuppressWarnings("unchecked")
            Class<CSMigrator> clazz =
                (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
            if (migImplMap == null) {
                migImplMap = new HashMap<String, CSMigrator>();
            }
            // If two modules share a name, the later migrator replaces the earlier one.
            migImplMap.put(meta.getName(), clazz.newInstance());
        }

    }

  
    /**
     * 
     * This method determines whether we can stop the threads or not.
     * 
     * We stop the threads only if, either the modules are completed
     * and will not have any more modules being added, or if error occurred.
     */
    public boolean stopThread() 
    {
        // Not synchronized. It is called inside the synchronized methods and also directly from
        // the status thread's loop.
        boolean result = false;
        if (this.errorFlag) {
            return true;
        }
        // Finished when every module has reached processedQueue and none is left unscheduled.
        if (this.processedQueue.size() == this.numberOfModules &&
            modulesRemainingSet.isEmpty()) {
            result = true;
        }

        return result;
    }


    /**
     * This method schedules the modules if the dependencies are met.
     * @throws InterruptedException
     */
    public synchronized void scheduleModulesToBeProcessed() throws InterruptedException {
        //Stop Processing if there is an error flag set.
        if (stopThread()) {
            return;
        }
        // Once nothing is left to schedule, no dependant can still be waiting, so completed
        // modules go straight to processedQueue.
        if ((modulesRemainingSet == null || modulesRemainingSet.isEmpty()) &&
            (completedQueue != null && !completedQueue.isEmpty())) {
            int len = completedQueue.size();
            for (int i = 0; i < len; i++) {
                CSModuleDepStatus module = completedQueue.remove();
                processedQueue.add(module);
            }
        }
        // The sizes are equal only before anything has been scheduled. In that case the else
        // branch seeds notStartedQueue with the modules that have no dependencies. Later calls
        // wait for completions instead.
        if (this.numberOfModules != this.modulesRemainingSet.size()) {

            while ((completedQueue == null || completedQueue.isEmpty()) &&
                   (modulesRemainingSet != null &&
                    !modulesRemainingSet.isEmpty())) {
                CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),
                                       "scheduleModulesToBeProcessed",
                                       "Waiting....as completed Queue is empty");
                // Wakes the executor and status threads before waiting. wait() releases the
                // monitor so they can make progress.
                notifyAll();
                wait();
            }


            // The module stays in completedQueue while its dependants are checked, so it counts as
            // done for them. It is removed only after that check.
            while (!completedQueue.isEmpty()) {
                CSModuleDepStatus module = completedQueue.peek();
                List<CSModuleDepStatus> depList =
                    this.dependantListMap.get(module);
                List<CSModuleDepStatus> scheduleModuleList =
                    getModulesToBeScheduled(depList);
                this.completedQueue.remove(module);
                if (scheduleModuleList != null && !scheduleModuleList.isEmpty()) {
                    for (CSModuleDepStatus depModule : scheduleModuleList) {
                        //Set the status is required for application id 
                        //creation
                        depModule.setStatus("NOT_STARTED");
                        notStartedQueue.add(depModule);
                        // Removing the module from the key set drops its dependency list. A later
                        // completion of another of its dependencies therefore finds no list and
                        // does not schedule it twice.
                        modulesRemainingSet.remove(depModule);
                        notifyAll();
                    }
                }
                processedQueue.add(module);
            }

        } else {
            // First call: modules with a null or empty dependency list start first.
            List<CSModuleDepStatus> removeListFromSet =
                new ArrayList<CSModuleDepStatus>();
            Set<CSModuleDepStatus> moduleKeys =
                this.dependencyListMap.keySet();
            for (CSModuleDepStatus moduleKey : moduleKeys) {
                List<CSModuleDepStatus> moduleList =
                    this.dependencyListMap.get(moduleKey);
                if (moduleList == null || moduleList.isEmpty()) {
                    //Set the status is required for application id 
                    //creation
                    moduleKey.setStatus("NOT_STARTED");
                    notStartedQueue.add(moduleKey);
                    // Removal waits until after the loop, because removing keys from the set being
                    // iterated would break the iteration.
                    removeListFromSet.add(moduleKey);
                }
            }
            if (!removeListFromSet.isEmpty()) {
                for (CSModuleDepStatus moduleKey : removeListFromSet) {
                    this.modulesRemainingSet.remove(moduleKey);
                }
            }

        }
    }

    /**
     * This function determines the dependent modules which need to be scheduled if the dependency is met.
     * 
     * @param dependantList
     * @return the modules whose dependencies are all completed, or null if there are none
     */
    private List<CSModuleDepStatus> getModulesToBeScheduled(List<CSModuleDepStatus> dependantList) {
        // Returns null rather than an empty list when nothing is ready. The caller checks for
        // both.
        List<CSModuleDepStatus> scheduleModuleList = null;
        if (dependantList != null && !dependantList.isEmpty()) {
            for (CSModuleDepStatus module : dependantList) {
                List<CSModuleDepStatus> dependencyList =
                    this.dependencyListMap.get(module);
                // Modules already scheduled have no list left in dependencyListMap, so they are
                // never returned again.
                if (dependencyList != null && !dependencyList.isEmpty()) {
                    boolean result = true;
                    for (CSModuleDepStatus depModule : dependencyList) {
                        // A dependency counts as met once it is in either completedQueue or
                        // processedQueue.
                        if (!completedQueue.contains(depModule) &&
                            !processedQueue.contains(depModule)) {
                            result = false;
                            break;
                        }
                    }
                    //If the dependency is met add the module into the list to be scheduled.
                    if (result) {
                        if (scheduleModuleList == null) {
                            scheduleModuleList =
                                    new ArrayList<CSModuleDepStatus>();
                        }
                        scheduleModuleList.add(module);

                    }
                }

            }

        }
        return scheduleModuleList;
    }

    /**
     * Pick the modules from Not Started Queue and execute the respective operations. {Restore or Import}
     * @param csSetId
     * @param deployedApplicationCriteriaMap
     * @throws InterruptedException
     */
    public synchronized void executeModulesInTaskQueue(Number csSetId,
                                                       Map<String, Object[]> deployedApplicationCriteriaMap) throws InterruptedException {
        //Stop Processing if there is an error flag set.
        if (stopThread()) {
            return;
        }


        // Waits while modules remain unscheduled but none is ready. The stopThread check lets the
        // error flag end the wait once the thread is woken.
        while ((modulesRemainingSet != null && !modulesRemainingSet.isEmpty()) &&
               notStartedQueue.isEmpty() && !stopThread()) {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),
                                   "executeModulesInTaskQueue",
                                   "Waiting....as Not Started Queue is empty");
            notifyAll();
            wait();
        }
        if (!notStartedQueue.isEmpty()) {

            while (!notStartedQueue.isEmpty()) {
                CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),
                                       "executeModulesInTaskQueue",
                                       "De-Queue the not started queue");
                CSModuleDepStatus module = notStartedQueue.remove();
                // For each module, in order: check the temp directory, call the pre-module hook,
                // start the operation, mark it IN_PROGRESS, then enqueue it.
                CSMigratorUtil.checkTmpDirectoryStatus(module.getName(), this.mode, csSetId);
                
                //calling pre module
                
                try {
                    // Only the three reflective exceptions are logged, and the module still starts
                    // after them. Any other exception propagates to the caller.
                    CSMigratorUtil.checkAndCallPreModule(module.getName(), this.mode, csSetId,deployedApplicationCriteriaMap);
                }
                
                catch (ClassNotFoundException e)
                {
                  CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),"startImport","Exception occurred"+e);
                } catch (InstantiationException e)
                {
                  CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),"startImport","Exception occurred"+e);

                } catch (IllegalAccessException e)
                {
                  CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),"startImport","Exception occurred"+e);

                } 
                
                

                CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),
                                       "executeModulesInTaskQueue",
                                       "Starting operation for: " +
                                       module.getName());
                startCSMModuleOperation(module.getName(), this.mode, csSetId,
                                        deployedApplicationCriteriaMap);
                // The status is set and the module is queued only after startCSMModuleOperation
                // returns.
                module.setStatus("IN_PROGRESS");
                CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),
                                       "executeModulesInTaskQueue",
                                       "En-Queue the module in in progress. " +
                                       module.getName());
                inProgressQueue.add(module);

            }
            // Wakes the status checker, which waits while inProgressQueue is empty.
            notifyAll();

        }

    }

    /**
     * This function marks the module as started and invokes its import or restore operation.
     * @param moduleName
     * @param mode
     * @param csSetId
     * @param deployedApplicationCriteriaMap
     */
    private void startCSMModuleOperation(String moduleName, String mode,
                                         Number csSetId,
                                         Map<String, Object[]> deployedApplicationCriteriaMap) {
        CSMigrator migImpl = migImplMap.get(moduleName);
        
        // Import and ImportSandbox both run importCustomizationSet, with the status recorded under
        // the given mode. Restore runs restoreCustomizationSet. Any other mode does nothing.
        // Failures to update the status are rethrown as IllegalStateException.
        if ("Import".equals(mode) || "ImportSandbox".equals(mode)) {
            try {
              CSMigratorUtil.updateCustomizationSetStatus(csSetId,
                                                          moduleName,
                                                          "IN_PROGRESS",
                                                          "Import of " +moduleName+" configuration set has started",
                                                          "Import Started",
                                                          mode,
                                                          false,
                                                          System.currentTimeMillis(),
                                                          System.currentTimeMillis());
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
            CSMigratorUIUtil.displayCriteriaMap(deployedApplicationCriteriaMap);
            String criteriaMapStr =
                CSMigratorUIUtil.criteriaMapToString(deployedApplicationCriteriaMap);
            CSMigratorUtil.getADFLogger().finest(CSMTaskPool.class.getName(),
                                                 "Module : " + moduleName +
                                                 " CriterieaMap : " +
                                                 criteriaMapStr);
            // The system temp directory is passed as the working directory.
            migImpl.importCustomizationSet(csSetId,
                                           System.getProperty("java.io.tmpdir"),
                                           deployedApplicationCriteriaMap);
        }
        if ("Restore".equals(mode)) {
            try {
            CSMigratorUtil.updateCustomizationSetStatus(csSetId,
                                                        moduleName,
                                                        "IN_PROGRESS",
                                                        "Restore of " +moduleName+" configuration set has started",
                                                        "Restore Started",
                                                        "Restore",
                                                        false,
                                                        System.currentTimeMillis(),
                                                        System.currentTimeMillis());
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
            CSMigratorUIUtil.displayCriteriaMap(deployedApplicationCriteriaMap);
            migImpl.restoreCustomizationSet(csSetId,
                                            System.getProperty("java.io.tmpdir"),
                                            deployedApplicationCriteriaMap);
        }
    }

    /**
     * This function checks for the execution status of the modules in the in progress queue
     * 
     * @param csSetId
     * @param offset
     * @param depAppCriteriaMap
     * @throws Throwable
     */
    public synchronized void checkModuleExecutionStatus(Number csSetId,
                                                        int offset,
                                                        Map<String, Object[]> depAppCriteriaMap) throws Throwable {
        // Waits while work remains but nothing is in progress yet.
        while ((!modulesRemainingSet.isEmpty() || !notStartedQueue.isEmpty()) &&
               inProgressQueue.isEmpty() && !stopThread()) {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),
                                   "checkModuleExecutionStatus",
                                   "Waiting....as In-Progress Queue is empty");
            notifyAll();
            wait();
        }
        // This loop holds the pool monitor throughout and re-reads the metadata on each pass with
        // no pause. The scheduler and executor cannot run until the queue empties or the error
        // flag is set.
        while (!inProgressQueue.isEmpty() && !stopThread()) {
            Iterator<CSModuleDepStatus> iterator =
                inProgressQueue.iterator();
            List<CSModuleDepStatus> removeList =
                new ArrayList<CSModuleDepStatus>();
            // Finished modules are collected and removed after the scan, not through the iterator.
            while (iterator.hasNext()) {
                CSModuleDepStatus module = iterator.next();
                String status =
                    checkModuleStatus(module, csSetId, offset, this.mode);
                //Stop Processing if there is an error flag set.
                if (stopThread()) {
                    break;
                }
                //A module that reached SUCCESS moves on to the completed queue.
                //An ERRORED module stops the execution (see checkModuleStatus).
                if ("SUCCESS".equals(status)) 
                {
                    
                    // The post-module hook runs before the module moves to completedQueue.
                    CSMigratorUtil.checkAndCallPostModule(module.getName(), this.mode, csSetId,depAppCriteriaMap);
                    
                    //De-Queue the module from In Progress Q
                    removeList.add(module);
                }
            }
            //Add the modules to completedQ 
            if (!removeList.isEmpty()) {
                for (CSModuleDepStatus module : removeList) {
                    completedQueue.add(module);
                    inProgressQueue.remove(module);
                }
            }
        }
        notifyAll();
    }


    /**
     * Function which checks the module status.
     * @param module
     * @param csSetId
     * @param offset
     * @param mode
     * @return the status of the module, NOT_STARTED if none is recorded
     * @throws Throwable
     */

    private String checkModuleStatus(CSModuleDepStatus module,
                                   Number csSetId, int offset,
                                   String mode) throws Throwable {
        // Returns NOT_STARTED when the module has no entry. If a name appears more than once, the
        // last matching entry wins.
        String status = "NOT_STARTED";
        CSMetadata metadata =
            CSMigratorUIUtil.getCustomizationSetMDSData(csSetId, offset);
        List<CSMigratorUIUtil.ModuleStatus> moduleStatusList =
            CSMigratorUIUtil.getStatusesForModules(metadata);
        if (moduleStatusList != null && !moduleStatusList.isEmpty()) 
        {
            for (CSMigratorUIUtil.ModuleStatus moduleStatus : moduleStatusList) 
            {
                if (moduleStatus.getModuleStatus().getName().equals(module.getName()))
                {
                    status = moduleStatus.getModuleStatus().getStatus();
                }
            }
        }

        // Once the flag is set, stopThread returns true, and every loop and waiting thread stops
        // at its next check.
        if ("ERRORED".equals(status)) {
            this.errorFlag = true;

        }
        return status;
    }
    
    /**
     * Setting the flag does not wake waiting threads. The caller must also call notifyAll on the
     * pool.
     */
    public void setErrorFlag()
    {
        this.errorFlag = true;
    }

}
