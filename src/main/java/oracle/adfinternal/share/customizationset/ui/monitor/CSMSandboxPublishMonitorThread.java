/*
 * Marks the customization set's Import as IN_PROGRESS and then reads its metadata. Only when the
 * sandbox import has succeeded and the overall import is IN_PROGRESS does it start a
 * SandboxPublishThread for the unified sandbox. It then polls that sandbox's state once a minute
 * for up to 12 hours. PUBLISHED marks the sandbox-enabled modules' Import and ImportSandbox as
 * SUCCESS and hands the remaining modules to startNonSandboxImportAfterPublish. IRRECOVERABLE or a
 * timeout marks those modules ERRORED and releases the sandbox lock; a timeout also sets Restore
 * to NOT_STARTED. The three module lists come from one split of the customizable modules and are
 * shared by every later step.
 */
package oracle.adfinternal.share.customizationset.ui.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CSMSandboxPublishMonitorThread implements Runnable {
  private Number csSetId = null;
  private Map<String, Object[]> depAppCriteriaMap = null;
  private boolean startPointRestore = false;
  /**
   * Used for the metadata read and passed on to the publish thread and the post-publish import;
   * the status writes before publish use offset 0 instead.
   */
  private Integer offSet = 0;

  public CSMSandboxPublishMonitorThread(Number customizationSetId,
                                        Map<String, Object[]> deployedApplicationCriteriaMap,
                                        Integer offSetNum) {
    super();
    this.csSetId = customizationSetId;
    this.depAppCriteriaMap = deployedApplicationCriteriaMap;
    this.offSet = offSetNum;
  }

  public void run() {
    try {
      ADFContext oldContext = null;
      try {
        oldContext =
            oracle.adf.share.ADFContext.initADFContext(null, null, null, null);
        ADFContext.getCurrent().getTipMDSSessionAsObject();
        //Initialize context with All the mandatory values for the context before initiating MDS session

        CSMigratorUtil.updateOverAllStatus(this.csSetId,
                                           "Import",
                                           "IN_PROGRESS",
                                           0);

        // The incoming tracker is set to IN_PROGRESS, and importTimestamp is stored at offset 0 as
        // the current time in milliseconds, converted to a string.
        CSMigratorUtil.updateStatusIncomingTracker(this.csSetId + "",
                                                   "IN_PROGRESS",
                                                   null);
        CSMigratorUtil.updateCSMMOProperty(this.csSetId, "Import",
                                           "importTimestamp",
                                           0,
                                           String.valueOf(System.currentTimeMillis()));
      } catch (Exception e) {
        // Setup failures are only logged: the run still goes on to read the metadata and check the
        // statuses below.
        CSMigratorUIUtil.getADFLogger().severe("Error occurred in CSMSandboxPublish monitor thread: " +
                                               e.getLocalizedMessage());
        StackTraceElement[] elemList = e.getStackTrace();
        for (StackTraceElement elem : elemList) {
          CSMigratorUIUtil.getADFLogger().severe(elem.toString());
        }
      }
      //Need to refresh metadata
      String importSandboxStatus = null;
      String importStatus = null;
      // The statuses are read after the updates above. Both are dereferenced by equals, so a null
      // value raises a NullPointerException that ends in the outer handler.
      CSMetadata csMetadata =
        CSMigratorUIUtil.getCustomizationSetMDSData(this.csSetId, offSet);
      importSandboxStatus = csMetadata.getImportSandboxStatus();
      importStatus = csMetadata.getImportStatus();
      System.out.println("In publishandimportsandbox, importSandboxStatus: " +
                         importSandboxStatus + ";importStatus: " +
                         importStatus);
      // In any other combination of statuses the run ends here without publishing or changing any
      // module status.
      if (importSandboxStatus.equals("SUCCESS") &&
          importStatus.equals("IN_PROGRESS")) {
        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),
                               "publishSandboxAndImportNonSBModules ",
                               "Import to Sandbox is successful, Updating overall importStatus to IN_PROGRESS ");
        List<CSMigrationMetadata> customizableModules =
          CSMigratorUIUtil.getAllCustomizableModules(this.csSetId,
                                                     "Import",
                                                     0);
        List<CSMigrationMetadata> sandboxEnabledModules =
          new ArrayList<CSMigrationMetadata>();
        List<CSMigrationMetadata> nonSandboxEnabledModules =
          new ArrayList<CSMigrationMetadata>();
        List<CSMigrationMetadata> bothModules =
          new ArrayList<CSMigrationMetadata>();
        // Fills the three empty lists from customizableModules; bothModules is not used by the
        // publish step and is only passed on to the non-sandbox import.
        CSMigratorUIUtil.getSandboxCustomizableModules(customizableModules,
                                                       sandboxEnabledModules,
                                                       nonSandboxEnabledModules,
                                                       bothModules);
        boolean isPublishComplete = false;
        boolean isPublishSuccess = false;
        //publish here
        Object[] csmSandboxIdArray =
          depAppCriteriaMap.get("unifiedSandboxId");
        // The criteria map must hold "unifiedSandboxId" with the sandbox id string as its first
        // element; a missing key fails here and goes to the outer handler.
        String usbSandboxId = (String)csmSandboxIdArray[0];

        SandboxPublishThread sbPublishThrdObj =
          new SandboxPublishThread(usbSandboxId, this.csSetId,
                                   depAppCriteriaMap, offSet);
        Thread sbPublish = new Thread(sbPublishThrdObj);
        // This thread does not join the publish thread; it learns the outcome only from the
        // sandbox state polled below.
        sbPublish.start();
        //After kicking off the publish thread let this thread poll for the publish status
        SandboxSupport sbSupport = SandboxSupport.getInstance();

                
        /**************wait for 12 hours, for publish to complete**********************/
        long stopPollingTime =
          System.currentTimeMillis() + (12 * 60 * 60 * 1000);
        
        // The deadline is 12 * 60 * 60 * 1000 = 43,200,000 ms from now; at one poll a minute that
        // allows about 720 polls.
        try {
              while (true) 
              {
                  // A null lookup is not treated as an end state; polling simply continues until
                  // the deadline.
                  Sandbox csmSandbox = sbSupport.getSandbox(usbSandboxId);  // lookup the published sandbox again in Loop
                  if (csmSandbox != null)
                  {
                      SandboxState state = csmSandbox.getState();
                  
                        System.out.println("SandboxState.eval State " + state.toString() + " eval " + SandboxState.Condition.PUBLISHED.eval(state.toString()));
                       
                        // PUBLISHED counts as complete and successful. IRRECOVERABLE counts as
                        // complete but leaves isPublishSuccess false: the sandbox-enabled modules
                        // are marked ERRORED and the lock is released here.
                        if (SandboxState.Condition.PUBLISHED.eval(state.toString())) 
                        {
                          isPublishComplete = true;
                          isPublishSuccess  = true;
                          break;
                        } 
                        else if ("IRRECOVERABLE".equals(state.toString())) 
                        {
                          isPublishComplete   = true;
                          CSMigratorUIUtil.updateModuleStatus(this.csSetId,
                                                              sandboxEnabledModules,
                                                              "Import",
                                                              "ERRORED",
                                                              "Sandbox Publish is irrecoverable. Marking the import as Errored.");
                          sbSupport.unlock(null);
                          break;
                        }
                  }
                
                  // The deadline is checked after the state, so a PUBLISHED or IRRECOVERABLE state
                  // seen on the last pass still counts.
                  if (System.currentTimeMillis() > stopPollingTime) // if polling time exceeded, break
                  {
                      break;
                  }
                if (!isPublishComplete) {
                  Thread.sleep(60 * 1000);
                  }
                
              }
           // On timeout, the sandbox-enabled modules' Import is set to ERRORED and the lock is
           // released. Every customizable module's Restore, and the overall Restore at offset 0,
           // is set to NOT_STARTED.
           if (!isPublishComplete) {
                  CSMigratorUIUtil.updateModuleStatus(this.csSetId,
                                                      sandboxEnabledModules,
                                                      "Import",
                                                      "ERRORED",
                                                      "Sandbox Publish is taking long time (12 hours). Marking the import as Errored.");
                  CSMigratorUIUtil.getADFLogger().severe("CSM Sandbox Publish is taking long time (12 hours) and expired time out.");
                  sbSupport.unlock(null);
                  /************restore is not needed here since its timed out *********************/
                  CSMigratorUIUtil.updateModuleStatus(this.csSetId,customizableModules,"Restore","NOT_STARTED","Sandbox Publish timed out. Restore not Needed.");
                  CSMigratorUtil.updateOverAllStatus(this.csSetId, "Restore", "NOT_STARTED", 0);
                }
           
           }
        catch (Exception e) 
        {
          // isPublishSuccess is set only right before a break that leaves the try, so any
          // exception caught here leaves it false, and the post-publish step below is skipped.
          // Only the lock is released here; no module status is changed.
          sbSupport.unlock(null);
          CSMigratorUIUtil.getADFLogger().severe("Error occurred in CSMSandboxPublish monitor thread: " +
                                                 e.getLocalizedMessage());
          StackTraceElement[] elemList = e.getStackTrace();
          for (StackTraceElement elem : elemList) {
            CSMigratorUIUtil.getADFLogger().severe(elem.toString());
          }
        }
        // True only when the sandbox reached PUBLISHED within the polling window.
        if (isPublishSuccess) {
          
/*********************************mark the sandbox enabled modules as imported after publish**********/
              
              CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(),"publishSandboxAndImportNonSBModules ",
                                   "Publish is successful updating Sandbox enabled module  importStatus to SUCCESS");
              // Import and ImportSandbox are both set to SUCCESS for the sandbox-enabled modules
              // before the non-sandbox import starts.
              CSMigratorUIUtil.updateModuleStatus(this.csSetId,sandboxEnabledModules,"Import","SUCCESS","");
              CSMigratorUIUtil.updateModuleStatus(this.csSetId,sandboxEnabledModules,"ImportSandbox","SUCCESS","Sandbox Publish Completed");
/********************************start the non sandbox imports after publish***************/
              
              CSMigratorUIUtil.startNonSandboxImportAfterPublish(this.csSetId, this.offSet, this.depAppCriteriaMap,
                                                                 sandboxEnabledModules, nonSandboxEnabledModules, bothModules);         
  
         }
      }
    } catch (Throwable e) {
      // Catches anything not handled above, including failures in the metadata read, the module
      // split or the post-publish import. Each is logged with its message and every stack frame.
      CSMigratorUIUtil.getADFLogger().severe("Error occurred in implicit monitor thread: " +
                                             e.getLocalizedMessage());
      StackTraceElement[] elemList = e.getStackTrace();
      for (StackTraceElement elem : elemList) {
        CSMigratorUIUtil.getADFLogger().severe(elem.toString());
      }
    }
  }
}
