/*
 * Backs the customization-set import page. An uploaded archive is copied to the temp folder,
 * checked and registered, and its sets can then be validated, applied, imported into a sandbox,
 * previewed, published, aborted, restored or compacted. Button listeners test the sandbox flag and
 * open a confirmation popup. Each popup's dialog listener builds the deployed-application criteria
 * map with the selected offset and starts the operation through the util helpers. refreshPage is
 * the shared end point: it reloads the cached set list, clears page-flow caches, moves finished or
 * half-done operations forward and repaints the page. The selected set id, offset and sandbox id
 * travel through page-flow scope.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.controller.ControllerContext;
import oracle.adf.controller.TaskFlowId;
import oracle.adf.controller.ViewPortContext;
import oracle.adf.controller.metadata.MetadataService;
import oracle.adf.controller.metadata.model.TaskFlowDefinition;
import oracle.adf.model.BindingContext;
import oracle.adf.model.DataControlFrame;
import oracle.adf.model.binding.DCDataControl;
import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.customizationset.util.CSMigratorWLSTUtil;
import oracle.adf.share.props.ConfigPropertyManager;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxRuntimeSupport;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.session.SandboxSessionSupport;
import oracle.adf.view.rich.component.rich.RichPoll;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.fragment.RichRegion;
import oracle.adf.view.rich.component.rich.input.RichInputFile;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.output.RichOutputFormatted;
import oracle.adf.view.rich.component.rich.output.RichOutputText;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adfinternal.share.customizationset.CSMigratorInternalMDSUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.javatools.resourcebundle.BundleFactory;
import oracle.mds.exception.MDSException;

import org.apache.myfaces.trinidad.component.UIXIterator;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.DisclosureEvent;
import org.apache.myfaces.trinidad.event.PollEvent;
import org.apache.myfaces.trinidad.model.UploadedFile;

/**
 * CS import Main UI.
 * 
 */
public class CSMigratorImportBackingBean {
    /**
     * Holds the last file received by csFileUpload; its input stream is copied to a temp jar
     * before anything else reads the upload.
     */
    private UploadedFile csUploadFile;
    private RichPanelGroupLayout taskFlowRegions;
    /**
     * Written only by abortImportAction, which moves the earlier customizationSetId to
     * previousCustomizationSetId before storing the new one; the page reads it through
     * getParameterMap.
     */
    private Map<String,Object> parameterMap = new HashMap<String, Object>();
    /**
     * Cached import sets, newest first, built by getCustomizationSetMDSData. A reload clears and
     * refills this same list object, so code that keeps iterating while a reload may happen works
     * on a copy, as refreshPage and startRestore do.
     */
    private List<CSUIMetaData> csmMetaDataList;
    /**
     * Bound iterator that refreshPage and cancelSelectionPopup add as a partial target, so the
     * history table redraws after statuses change.
     */
    private UIXIterator customizationSetMetaDataIterator;
    private UIXIterator csMetaDataIterator;
    private RichInputFile afInputFile;
    /**
     * Bound poll component; refreshPage adds it as a partial target right after writing
     * pollingInterval, so the new interval reaches the page.
     */
    private RichPoll afPollObject;
    /**
     * Starts at -1, and refreshPage sets it back to -1 whenever the set list is non-empty; the
     * poll component reads it through getPollingInterval.
     */
    private int pollingInterval = -1;
    //Dynamic TaskFlow Instances
    private RichRegion r1;
    private RichRegion r2;
    private RichRegion r3;
    private RichRegion r4;
    private RichRegion r5;
    private RichRegion r6;
    private RichRegion r7;
    private RichRegion r8;
    private RichRegion r9;
    private RichRegion r0;
    /**
     * Ten task-flow id strings, indexed 0 to 9, filled by resetTaskFlows in the constructor and
     * read by getTFId for getDynamicTaskFlowId0 through getDynamicTaskFlowId9.
     */
    private final String[] regionTaskFlowIds= new String[10];
    private String delimitedModules;
    //Dialogs
    private transient RichPopup importRestoreRestartWarningPopup;
    private transient RichPopup release7CheckPopup;
    private transient RichPopup compatibleCheckPopup;
    private transient RichPopup warningNewCsSetPopUp;
    private transient RichPopup sandboxErrorPopup;
    private transient RichPopup applyPopup;
    private transient RichPopup previewPopup;
    private transient RichPopup importToSandboxPopup;
    private transient RichPopup validateImportPopup;    
    private transient RichPopup applySandboxPopup;
    private transient RichPopup abortPopup;
    private transient RichPopup restorePopup;
    private transient RichPopup vericalImportNotSupportedPopup;
    private transient RichPopup unifiedSandboxImportWarningPopup;
    private transient RichPopup applyWarningPopup;
    private transient RichPopup restoreWarningPopup;
    /**
     * Import log pane; logRefreshActionListener repaints it so that its log getter runs again.
     */
    private transient RichOutputFormatted logOutputText;
    private RichOutputText cyclicDependencyOutputText;
    private transient RichPopup cycleCheckPopup;
    private String cyclicDependencyMessageStr;
    private transient RichPopup moduleDisabledPopup;
    private transient RichPopup uploadValidationErrorPopup;
    /**
     * Title and message shared by the upload, apply and restore checks. uploadValidationErrorPopup
     * shows whichever pair was written last, so each path sets both fields before it calls show.
     */
    private String uploadPopupErrorTitle;
    private String uploadPopupErrorMessage;
    private transient RichPopup restorableSandboxWarningPopup;
    /**
     * Filled from the WARNING_TITLE and WARNING_TEXT entries of the sandbox restore check in
     * restoreSandboxButtonActionListener, and shown by restorableSandboxWarningPopup.
     */
    private String restorableSandboxPopupWarnTitle;
    private String restorableSandboxPopupWarnMsg;
    /**
     * Tokens that markImportCanceledAndRestore and markImportCanceledAndRestoreForUSB pass to
     * handleCancelImport to pick its branch. They are compared with equals, so only these four
     * values select a branch.
     */
    private static String BACKUP_STUCK = "BACKUP_STUCK";
    private static String IMPORT_MAIN_STUCK = "IMPORT_MAIN_STUCK";
    private static String RESTORE_STUCK = "RESTORE_STUCK";
    private static String IMPORT_SANDBOX_STUCK = "IMPORT_SANDBOX_STUCK";
    private transient RichPopup selectionPopup;
    private RichRegion selectionPopupRegion;
    private transient RichPopup unsavedSelectionChanges;
    
    /**
     * Validation and selection-build log panes, repainted by validationLogRefreshActionListener
     * and selectionLogRefreshActionListener.
     */
    private RichOutputFormatted validateLogOutputText;

    private RichOutputFormatted selectBuildLogOutput;
    //popup for warnings on temporary space available
    private RichPopup tmpSpaceErrorPopup;
    private RichPopup tmpSpaceRestorePopup;
    public CSMigratorImportBackingBean() {
        super();
        // The ids must be in place before any getDynamicTaskFlowId getter runs, because getTFId
        // reads the array directly.
        CSMigratorUIUtil.resetTaskFlows(regionTaskFlowIds);
    }

    public void setCsUploadFile(UploadedFile csUploadFile) {
        this.csUploadFile = csUploadFile;
    }

    public UploadedFile getCsUploadFile() {
        return csUploadFile;
    }

    /**
     * Delegates to the util; the page binds to the returned module list as it is.
     */
    public List<CSMigrationMetadata> getAllCustomizableModules() throws Throwable {
        return CSMigratorUIUtil.getAllCustomizableModules();
    }
    
    public void setTaskFlowRegions(RichPanelGroupLayout taskFlowRegions) {
        this.taskFlowRegions = taskFlowRegions;
    }

    public RichPanelGroupLayout getTaskFlowRegions() {
        return taskFlowRegions;
    }
    
    /**
     * Loads the migration resource bundle, takes WARNING_COMPATIBILITY_RELEASE and swaps the
     * literal ReleaseNumber for the current version. For a template "needs ReleaseNumber" and
     * version V the result is "needs V". csFileUpload uses it when validation reports
     * INCOMPATIBLE_JAR.
     */
    public String getIncompatibleJarImportWarning() {
        ResourceBundle rs = BundleFactory.getBundle("oracle.adfinternal.share.customizationset.resBundle.CSMigrationResourceBundle");
        String warningMessage = rs.getString("WARNING_COMPATIBILITY_RELEASE");
        String currentPatchLevel = CSMigratorUIUtil.getCurrentVersion();
        warningMessage =  warningMessage.replaceAll("ReleaseNumber", currentPatchLevel); 
        return warningMessage;
    }
    /**
     * Caches the inline-notification set under metadataCached in page-flow scope. A null result is
     * stored too, but null fails the cache test, so the lookup runs again on each call until a set
     * appears. refreshPage puts null back to force a new lookup.
     */
    public boolean isInlineNotificationExists() throws Throwable {
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        CSMetadata metadata = (CSMetadata)map.get("metadataCached");
        if(metadata == null) {
            metadata = getCsMoForInlineNotification();
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("metadataCached",metadata);
        }
        if (metadata == null) {
           return false;
        } 
        return true;
    }
    
    /** 
     * ValueChangeListener implementation to process File upload action.
     * 
     * @param valueChangeEvent
     */
    public void csFileUpload(ValueChangeEvent valueChangeEvent) throws Throwable {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        // Upload is refused while a sandbox is active: only sandboxErrorPopup is shown, and the
        // new file value is never read.
        if(!sandBoxEnabledFlag){
            this.csUploadFile = (UploadedFile)valueChangeEvent.getNewValue();
            // The UUID serves as the MDS file id and names the temp copy. For id 42 the file is
            // CS_42.jar under java.io.tmpdir, the same name that getCsMoForInlineNotification and
            // getCriteriaMapForSelectionTF build when they fetch the archive again.
            Number mdsFileId = CSMigratorUIUtil.getUUID();
            String fileName = "CS_" + mdsFileId + ".jar";
            //Get the path of import archive
            String filePath = System.getProperty("java.io.tmpdir").toString() + File.separator + fileName;
            
            File outFile = new File(filePath);
            // Copy New Archive to predefined location.
            try {
                // A copy failure is wrapped in RuntimeException and ends the upload before any
                // metadata is extracted or written.
                CSMigratorUIUtil.copy(this.csUploadFile.getInputStream(), new BufferedOutputStream(new FileOutputStream(outFile)));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            CSMetadata inputZipDetails = null;
            Map<String,String> validationMap = new HashMap<String, String>();
            try {
                //For Fusion environment, fetch metadata just by opening Input outer Zip
                inputZipDetails =
                        CSMigratorUIUtil.extractCSOuterZipOnImport(fileName);
                // validate the uploaded file - Jar only
                validationMap = CSMigratorUIUtil.validateUploadedJar(inputZipDetails);
                String errorCode = null;
                // The upload passes when the validation map is empty or lacks TITLE or TEXT; only
                // a map holding both blocks it. Apply and restore use the same rule. A map with
                // just TITLE, for example, still lets the upload go on.
                if (validationMap.isEmpty() || validationMap.get("TITLE")==null 
                    || validationMap.get("TEXT")== null) {
                    // The MDS and extension objects for the new file id are generated first; the
                    // property updates below then write to this set's ImportSandbox entry at
                    // offset 0.
                    CSMigratorUIUtil.generateCSMDSAndExtensionObject(inputZipDetails, mdsFileId);
                    // Save UCM
                    if (inputZipDetails != null && "true".equals(System.getProperty("oracle.fusion.appsMode"))) {
                        Number csSetId = inputZipDetails.getId();
                        CSMigratorUIUtil.uploadFileToUCM(csSetId,filePath,"Import",0);
                    }
                    String sandboxEnabledflag =
                        CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
                    // With the unified sandbox profile value "Y", the set is flagged as
                    // unified-sandbox enabled. The source revision, full-export marker and source
                    // host are copied into its entry, each only when the archive carries a
                    // non-null value.
                    if ("Y".equals(sandboxEnabledflag)) {
                        CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),
                                                           "ImportSandbox",
                                                           "isUnifiedSandboxEnabled",
                                                           0, "Y");
                        if (inputZipDetails.getLatestMetaRevisionOfSource()!=null) {
                            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),
                                 "ImportSandbox","latestMetaRevisionOfSource",
                                    0,inputZipDetails.getLatestMetaRevisionOfSource());    
                        }
                        if (inputZipDetails.getFullCSExport()!=null) {
                            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),
                                 "ImportSandbox","fullCSExport",0,
                                                   inputZipDetails.getFullCSExport());    
                        }
                        if (inputZipDetails.getSourceHostInfo()!=null) {
                            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),
                                 "ImportSandbox","sourceHostInfo",0,
                                                   inputZipDetails.getSourceHostInfo());    
                        }
                    }
                    
                    // Build the criteria map with offset and MDS file id
                    Map<String, Object[]> deployedApplicationCriteriaMap =
                            CSMigratorUIUtil.getDeployedApplicationMapCriteria();
                    // A fresh upload always starts at offset 0. The new file id is added as well,
                    // so module metadata for selection is built against this archive.
                    addOffsetToCriteriaMap(deployedApplicationCriteriaMap,0);
                    
                    // Trigger the module metadata for selection
                    addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
                    CSMigratorUIUtil.triggerModuleMetadataForSelection(inputZipDetails.getId(), inputZipDetails, deployedApplicationCriteriaMap);  
                    // Refresh Iterator, to include new metadata
                    refreshPage();
                    
                } else {
                    // A blocked upload shows its reason in uploadValidationErrorPopup. A title
                    // matching INCOMPATIBLE_JAR, compared without case, swaps the message for the
                    // version-filled compatibility warning.
                    this.uploadPopupErrorTitle = validationMap.get("TITLE");
                    if (this.uploadPopupErrorTitle.equalsIgnoreCase(CSMigratorUIUtil.getBundleString("INCOMPATIBLE_JAR"))) {
                        this.uploadPopupErrorMessage = getIncompatibleJarImportWarning();
                    } else {
                        this.uploadPopupErrorMessage = validationMap.get("TEXT");
                    }
                    this.uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                }
            } catch (Exception e) {
                // Checked failures add an error FacesMessage before being rethrown; other
                // throwables are only wrapped and rethrown.
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(e);
            }catch(Throwable t) {
                throw new RuntimeException(t);
            }
        }else{
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
    }

    public String getCycleDetectionMessage() {
        return this.cyclicDependencyMessageStr;
    }
    
    /**
     * Finds the set to show in the inline notification. It first returns the newest set that
     * verifyInProgressOperation reports as busy. Otherwise it takes the latest tracker record,
     * IN_PROGRESS before NOT_APPLIED, fetches and unpacks that archive, creates its MO if missing,
     * copies sandbox properties, reloads, and returns the set whose MDS file id matches. Returns
     * null when the tracker has no such record or when the reloaded list is empty.
     */
    public CSMetadata getCsMoForInlineNotification() throws Throwable {
        List<CSUIMetaData> list;
        CSMetadata metadata = null;
        CSUIMetaData md;
        // The reload refills the shared cache, so the loop walks a copy. The list is newest first,
        // so the first busy set wins.
        list = new ArrayList(getCustomizationSetMDSData(true));
        if (list != null && !list.isEmpty()){
            for(Iterator<CSUIMetaData> iterator = list.iterator();iterator.hasNext();) {
                md = iterator.next();
                metadata = md.getMetaData();
                if (CSMigratorUIUtil.verifyInProgressOperation(metadata) != null){
                    return metadata;
                }
            }
        }
        // In case the metadata is not ready, let us obtain  Latest Incoming CSSet Id and read its contents.
        // Lets Get the Latest IN-PROGRESS Archive.
        Map<String,String> trackerRecord = CSMigratorUtil.getLatestCsSetIdFromTracker("IN_PROGRESS");
        if (trackerRecord == null) { // There seems to be No In-Progress archive, get the Latest Archive
            trackerRecord = CSMigratorUtil.getLatestCsSetIdFromTracker("NOT_APPLIED");
            if (trackerRecord == null) { // Really there is no new archive, simply return null.
                return null;
            }
        }
        // The UcmFileId is kept for the sandbox properties below. A missing or empty mdsFileId
        // ends the lookup with an exception.
        String ucmFileID = trackerRecord.get("UcmFileId");
        String mdsFileIdTemp = trackerRecord.get("mdsFileId");
        if (mdsFileIdTemp == null || mdsFileIdTemp.isEmpty()) {
            throw new Exception("Error fetching mdsFileId from Incoming Tracker");
        }

        // A non-numeric id makes this throw NumberFormatException. The BigInteger then serves both
        // for the archive name and for matching the reloaded sets.
        BigInteger mdsFileId = new BigInteger(mdsFileIdTemp);
        CSMetadata inputZipDetails = null;
        //Check for current environment 
        if("true".equals(System.getProperty("oracle.fusion.appsMode")))
        {
            // The downloaded archive gets the same CS_<id>.jar name that the upload path writes,
            // so extraction finds it by file name.
            String ucmFileName = "CS_" + mdsFileId + ".jar";                                                                                             
            String ucmFileNamePath = System.getProperty("java.io.tmpdir").toString()+ File.separator +ucmFileName;
            
            CSMigratorUIUtil.downloadFileFromUCM(mdsFileId, ucmFileNamePath, "Download",0);
            inputZipDetails = CSMigratorUIUtil.extractCSOuterZipOnImport(ucmFileName);
        }
        // Outside apps mode nothing is downloaded, so inputZipDetails is still null here and the
        // method throws.
        if(inputZipDetails == null) {
            throw new Exception("Exception occured while extracting outerzip..");
        }
        // For mdsFileId 42 the document checked is CS_42_MO.xml in the customizationsets folder.
        // The MO is generated only when that document is absent, so repeated calls do not rebuild
        // it.
        String docPath = "/oracle/adf/share/customizationsets/CS_" + mdsFileId + "_MO.xml";
        boolean isExists = CSMigratorUtil.checkMetadataInMDS(docPath); 
        if(!isExists) {               
            CSMigratorUIUtil.generateCSMDSAndExtensionObject(inputZipDetails,mdsFileId);                         
        }
        //Get Sandbox EnabledFlag - pick it up from Unified Criteria
        String sandboxEnabledflag = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
        // Same property copy as in csFileUpload, plus the tracker's UcmFileId when the record
        // carries one.
        if ("Y".equals(sandboxEnabledflag)) {
            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","isUnifiedSandboxEnabled",0,"Y");
            if(inputZipDetails.getLatestMetaRevisionOfSource() != null) {
                CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(), "ImportSandbox","latestMetaRevisionOfSource",0,inputZipDetails.getLatestMetaRevisionOfSource());
            }
            if(inputZipDetails.getFullCSExport() != null) {
                CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(), "ImportSandbox","fullCSExport",0,inputZipDetails.getFullCSExport());
            }
            if(inputZipDetails.getSourceHostInfo() != null) {
                CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(), "ImportSandbox","sourceHostInfo",0,inputZipDetails.getSourceHostInfo());
            }
            if (ucmFileID!=null) {
                CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(), "ImportSandbox","UcmFileId",0,ucmFileID);

            }
        }
        //get fresh data
        CSMetadata metadataTemp = null;
        // The list is read again so that the set just generated is included.
        list = new ArrayList(getCustomizationSetMDSData(true));
        if (list == null || list.isEmpty()){
            return metadataTemp;
        }
        for(Iterator<CSUIMetaData> iterator = list.iterator();iterator.hasNext();) {
            md = iterator.next();
            metadata = md.getMetaData();
            // Ids are compared by their string forms, so a BigInteger 42 matches a stored id of
            // another Number type that also prints as 42.
            if(metadata != null && mdsFileId.toString().equals(metadata.getMdsFileId().toString())) {
                metadataTemp = metadata;
                break;
            }
        }
        return metadataTemp;
    }

    /**
     * Brings the page in line with stored statuses. The three page-flow caches are cleared so
     * later getters rebuild them. Then each set is checked: a successful import is compacted and
     * marked APPLIED_COMPACTED, a successful restore is marked RESTORED, a finished backup whose
     * backup status is still IN_PROGRESS starts the import, and a set needing an implicit restore
     * starts one. The method is synchronized and is re-entered on the same thread through
     * doSuccessForImport and startRestore.
     */
    private synchronized void refreshPage() throws Throwable{
        // The loop walks a copy because the branches below reload csmMetaDataList while it is
        // running.
        List<CSUIMetaData> list = new ArrayList(getCustomizationSetMDSData(true));
        String sandboxEnabledflag = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("metadataCached",null);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataListCache",null);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataListCached",null);
        if (list != null && !list.isEmpty()){
            boolean shouldPoll = false;
            boolean anyCSMInProgress = false;
            for(Iterator<CSUIMetaData> iterator = list.iterator();iterator.hasNext();) {
                CSUIMetaData md = iterator.next();
                CSMetadata metadata = md.getMetaData();
                if (!shouldPoll) {
                    shouldPoll =
                            "IN_PROGRESS".equals(metadata.getImportStatus());
                }
                // The branches are exclusive and tried in order, so a set whose import and restore
                // both report SUCCESS takes only the import branch.
                if ("SUCCESS".equals(metadata.getImportStatus())){
                    CSMigratorUIUtil.deleteCSOuterZip(metadata.getId(), metadata, "Import");
                    CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Import", "APPLIED_COMPACTED", metadata.getOffset());
                    // Tracker rows are updated only when the unified sandbox profile value is "Y";
                    // a null value skips them.
                    if (sandboxEnabledflag != null && "Y".equals(sandboxEnabledflag)) {
                        CSMigratorUtil.updateStatusIncomingTracker(metadata.getId() + "","APPLIED", null);
                    }
                    // Get the latest metadata from MDS
                    getCustomizationSetMDSData(true);
                    // Called once for each set found with import status SUCCESS in this pass,
                    // after its status and tracker row are updated.
                    CSMigratorUIUtil.markActiveUSBsWithAppComposerToolAsNonPublishable();
                } else if ("SUCCESS".equals(metadata.getRestoreStatus())){
                    CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Restore", "RESTORED", metadata.getOffset());
                    if (sandboxEnabledflag != null && "Y".equals(sandboxEnabledflag)) {
                        CSMigratorUtil.updateStatusIncomingTracker(metadata.getId() + "","RESTORED", null);
                        CSMigratorUtil.updateDeltaCsSetIdsStatus(metadata.getId() + "", "INVALID");
                    }
                    // Get the latest metadata from MDS
                    getCustomizationSetMDSData(true);
                } else if ("BACKUP_DONE".equals(metadata.getImportStatus()) && "IN_PROGRESS".equals(metadata.getBackupStatus())) {
                    // Import status BACKUP_DONE with backup status still IN_PROGRESS is where the
                    // import gets started. doSuccessForImport takes the offset and sandbox id from
                    // page-flow scope, not from this set.
                    doSuccessForImport(metadata.getId());
                } else if (CSMigratorUIUtil.implicitRestoreNeeded(metadata)) {
                    //An implicit restore is needed, start it now.
                    startRestore(metadata.getId(),metadata.getOffset());
                }
                // Stops checking once one set reports an in-progress operation.
                if (!anyCSMInProgress){
                    if (CSMigratorUIUtil.verifyInProgressOperation(metadata) != null){
                        anyCSMInProgress = true;
                    }
                }
            }
            //Release the custom MDS instances once no operation is in progress.
            if (!anyCSMInProgress) {
                // Custom MDS instances are released only when no set in the list is busy.
                CSMigratorInternalMDSUtil.checkAndReleaseCustomMDSInstances();
            }
            // Polling is reset only when there is at least one set; with an empty list the
            // interval keeps its previous value.
            this.pollingInterval =-1;
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.afPollObject);
        }
        // The history iterator is always repainted. The file input is repainted only when the
        // profile value is present and not "Y", so a null value leaves it alone.
        AdfFacesContext.getCurrentInstance().addPartialTarget(this.customizationSetMetaDataIterator);
        if (sandboxEnabledflag != null && !"Y".equals(sandboxEnabledflag)) {
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.afInputFile);
        }
    }
    /**
     * Sets a request-scope refresh flag when the selection popup fetches its content. A failure is
     * printed and logged, not rethrown, so the popup still opens.
     */
    public void fetchSelectionPopup(PopupFetchEvent fetchEvent) {
        try {
            ADFContext.getCurrent().getRequestScope().put("request_param_preferences_refresh", Boolean.TRUE);
        }catch(Throwable e) {
            e.printStackTrace();
            CSMigratorUIUtil.getADFLogger().severe(" Return action listener  errr " + e);
        }
    
    }
    /**
     * On cancel the list is reloaded and repainted, then the current data-control frame is rolled
     * back so unsaved selection edits are dropped. Errors are only logged.
     */
    public void cancelSelectionPopup(PopupCanceledEvent returnEvent) {
        try {
            getCustomizationSetMDSData(true);
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.customizationSetMetaDataIterator);
            BindingContext bc = BindingContext.getCurrent();
            DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
            dcf.rollback();
        }catch(Throwable e) {
            e.printStackTrace();
            CSMigratorUIUtil.getADFLogger().severe(" Return action listener  errr " + e);
        }
    }

    public void setCustomizationSetMetaDataIterator(UIXIterator customizationSetMetaData) {
        this.customizationSetMetaDataIterator = customizationSetMetaData;
    }

    public UIXIterator getCustomizationSetMetaDataIterator() {
        return customizationSetMetaDataIterator;
    }

    public Map getParameterMap() {
        return this.parameterMap;
    }
    /**
     * Returns a one-element list holding the inline set, cached under csUIMetadataListCache until
     * refreshPage clears it. With no inline set it throws, so it needs isInlineNotificationExists
     * to be true first.
     */
    public List<CSUIMetaData> getCSMetaDataForInlineNotification() throws Throwable {
        List<CSUIMetaData> csUIMetadataList = new ArrayList<CSUIMetaData>();
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        csUIMetadataList = (List<CSUIMetaData>) map.get("csUIMetadataListCache");
        if (csUIMetadataList == null) {
            csUIMetadataList = new ArrayList<CSUIMetaData>();
            CSUIMetaData uiMetadata = null;
            CSMetadata csMetadata = getCsMoForInlineNotification();
            if (csMetadata == null) {
                throw new Exception("csMetadata is either null or empty..");
            }
            uiMetadata = new CSUIMetaData(csMetadata,Status.NON_SYNTHETIC);
            csUIMetadataList.add(uiMetadata);
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataListCache",csUIMetadataList);
        }
        return csUIMetadataList;
    }
     /**
      * Cached form: the list is rebuilt only when nothing has been loaded yet.
      */
     public List<CSUIMetaData> getCustomizationSetMDSData() throws Throwable {
        return getCustomizationSetMDSData(false);
    }
    /**
     * False when the filtered history is empty, for example when the only import set is the one
     * shown inline.
     */
    public boolean getShowFilteredCSMDSDataFlag() throws Throwable {
        boolean showData = true;
        List<CSUIMetaData> filteredData = getCustomizationSetMDSDataFiltered();
        if (filteredData.size()<1) {
            showData = false;
        }
        return showData;
    }
    /**
     * History list without the inline set, cached under csUIMetadataListCached. With no inline set
     * the full list is returned without caching, so the lookup repeats on each call.
     */
    public List<CSUIMetaData> getCustomizationSetMDSDataFiltered() throws Throwable {
        List<CSUIMetaData> csUIMetadataListCache;
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        csUIMetadataListCache = (List<CSUIMetaData>) map.get("csUIMetadataListCached");
        if (csUIMetadataListCache == null) {
            // This is the cached csmMetaDataList itself, not a copy, so the removal below also
            // takes the inline set out of that cache until the next reload.
            List<CSUIMetaData> csUIMetadataList = getCustomizationSetMDSData(false);
            CSMetadata inlineCSMetadata = getCsMoForInlineNotification();
            if (inlineCSMetadata == null) {
                return csUIMetadataList;
            }
            //Check if currentCSSet metadata Id exists in Available History - if yes, remove it.
            for (CSUIMetaData csUIMetaData:  csUIMetadataList) {
                CSMetadata csMetadata = csUIMetaData.getMetaData();
                // Only the first match is removed, and break ends the loop right after the list
                // changes.
                if (inlineCSMetadata.getId() == csMetadata.getId()) {
                    csUIMetadataList.remove(csUIMetaData);
                    break;
                }
            }
            // The filtered list stays cached until refreshPage puts null under this key.
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataListCached",csUIMetadataList);
            return csUIMetadataList;
        }
        return csUIMetadataListCache;
    }
    
    /**
     * Gives 1 when an inline notification exists and 0 otherwise, as the filtered iterator's start
     * value.
     */
    public int getFilteredIteratorStartValue() throws Throwable{
        int startValue = 0;
        if(isInlineNotificationExists()) {
            startValue = 1;
        }
        return startValue;
    }
    
    /**
     * Orders sets by creation time, latest first. A set created later sorts ahead, so index 0 is
     * the newest import wherever the cache is read.
     */
    private final Comparator<CSUIMetaData> comparator = new Comparator<CSUIMetaData>() {
        @Override
        public int compare(CSUIMetaData o1, CSUIMetaData o2) {
            // Sort in reverse order.
            return o2.getMetaData().getCreatedOn().compareTo(o1.getMetaData().getCreatedOn()); 
        }
        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }
    };
    /**
     * Reads all sets and keeps import sets for which isWLSTInvocation is false. It sorts them
     * newest first, marks the newest APPLIED_COMPACTED set RESTORABLE, and numbers repeated ids
     * with offsets. The archive lock check runs on every call, cached or not.
     */
    public List<CSUIMetaData> getCustomizationSetMDSData(boolean reload) throws Throwable{
        CSMigratorUIUtil.checkAndUnlockCSMArchiveLock();
        Map<Number,Integer> offsetMap = new HashMap<Number,Integer>();
        if (reload || this.csmMetaDataList == null){
            // The same list object is cleared and refilled, so anything already holding it sees
            // the new contents.
            this.csmMetaDataList = this.csmMetaDataList == null ?new ArrayList<CSUIMetaData>() : this.csmMetaDataList;
            this.csmMetaDataList.clear();
            for (CSMetadata csMetaData:CSMigratorUIUtil.getCustomizationSetMDSData()){
                if (csMetaData.isImport() && !CSMigratorWLSTUtil.isWLSTInvocation(csMetaData.getId())){
                    this.csmMetaDataList.add(new CSUIMetaData(csMetaData,Status.NON_SYNTHETIC)); 
                }
            }
            // Sorting comes before the restorable scan and the offset pass, and both depend on
            // newest-first order.
            Collections.sort(this.csmMetaDataList, comparator);
            for (CSUIMetaData csUIMetaData: this.csmMetaDataList) {
                CSMetadata csMetadata = csUIMetaData.getMetaData();
                // Only the newest APPLIED_COMPACTED set becomes RESTORABLE; older ones stay
                // NON_SYNTHETIC.
                if ("APPLIED_COMPACTED".equals(csMetadata.getImportStatus())) {
                    csUIMetaData.setStatus(Status.RESTORABLE);
                    break;
                }
            }
            //Apply offset information
            for (CSUIMetaData csUIMetaData: this.csmMetaDataList){
                CSMetadata csMetadata = csUIMetaData.getMetaData();
                if (csMetadata.isImport()) {
                    // Offsets count earlier entries with the same id. Ids in order 7, 7, 5 get
                    // offsets 0, 1 and 0, so offset 0 is the newest copy of a set.
                    Integer offset = offsetMap.get(csMetadata.getId());
                    if (offset == null) {
                        offset = 0;
                        offsetMap.put(csMetadata.getId(), 0);
                    } else {
                        offset++;
                        offsetMap.put(csMetadata.getId(), offset);
                    }
                    csMetadata.setOffset(offset);
                }
                
            }
        }
        return this.csmMetaDataList;
    }
    

    /**
     * Looks only at the newest set. True when its import is IN_PROGRESS, LOADED, BACKUP_DONE or
     * ERRORED_IN_PROGRESS, or when its restore is IN_PROGRESS, unless the restore status is
     * RESTORED. An empty or missing list gives false.
     */
    public boolean isLastModuleNotCompacted() throws Throwable {
        List<CSUIMetaData> list = getCustomizationSetMDSData();
        if (list != null && !list.isEmpty()){
            CSUIMetaData meta;
            Iterator<CSUIMetaData> iterator = list.iterator();
            if (iterator.hasNext()) {
                meta = iterator.next();
                if ("IN_PROGRESS".equals(meta.getMetaData().getImportStatus()) || "LOADED".equals(meta.getMetaData().getImportStatus())
                     || "BACKUP_DONE".equals(meta.getMetaData().getImportStatus()) || "ERRORED_IN_PROGRESS".equals(meta.getMetaData().getImportStatus())
                    || "IN_PROGRESS".equals(meta.getMetaData().getRestoreStatus()) ){
                    if (!"RESTORED".equals(meta.getMetaData().getRestoreStatus())) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }
        
    /**
     * Restore is disabled only when the newest set's import is IN_PROGRESS or LOADED; older sets
     * are not checked.
     */
    public boolean isRestoreDisabled() throws Throwable{
        boolean result = false;
        List<CSUIMetaData> list = getCustomizationSetMDSData();
        if (list != null && !list.isEmpty()){
            CSUIMetaData meta = list.get(0);
            if ("IN_PROGRESS".equals(meta.getMetaData().getImportStatus()) || "LOADED".equals(meta.getMetaData().getImportStatus())){
                result = true;
            }
            return result;
        }
        return false;
    }
    
    /**
     * Repaints the component that fired the disclosure so that its content renders.
     */
    public void disclosureListener(DisclosureEvent disclosureEvent) {
        AdfFacesContext.getCurrentInstance().addPartialTarget(disclosureEvent.getComponent());
    }

    public void setAfInputFile(RichInputFile afInputFile) {
        this.afInputFile = afInputFile;
    }

    public RichInputFile getAfInputFile() {
        return afInputFile;
    }
    
    /**
     * Handles the abort dialog. The user is first taken out of any sandbox or preview. When both
     * the page-flow sandbox id and the set's own sandbox id exist, that sandbox is destroyed
     * before any status changes. In both cases the Import and ImportSandbox statuses and the
     * tracker row become ABORTED, written at offset 0, and the page is refreshed.
     */
    public synchronized void abortCustomizationSet(DialogEvent dialogEvent) throws Throwable{
        //Abort operation - user is prompted for it.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        // if user is in sandbox or preview it then exit from that
        CSMigratorUIUtil.checkAndExitUserfromUSB();
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        // Reads the set at the selected offset. Its own sandbox id must be non-null, along with
        // the page-flow one, before the sandbox is destroyed.
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
        String csmSandboxIdFrommeta = csMetadata.getCsmSandboxId();
        String csmSandboxId = getCsmSandboxIdFromRequest();
        Object[] sandboxIdArray = new Object[1];
        if (csmSandboxId!=null && !csmSandboxId.isEmpty() && csmSandboxIdFrommeta !=null) {
            sandboxIdArray[0] = csmSandboxId;
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            // A failed destroy adds an error message and stops the abort before any status
            // changes. The finally block calls unlock(null) whether or not destroy succeeded.
            Sandbox csmSandbox = SandboxSupport.getInstance().getSandbox(csmSandboxId);
            try {
                SandboxSupport.getInstance().destroy(csmSandbox);
            } catch (Exception e) {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(e);
            } finally{
                SandboxSupport.getInstance().unlock(null);
            }
            CSMigratorUIUtil.getAllCustomizableModules(custSetId,"Import",
                                                       0);
            //update importStatus in CSM MO 
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import","ABORTED",0); 
            CSMigratorUtil.updateOverAllStatus(custSetId, "ImportSandbox","ABORTED",0); 
            // update importStatus in CSM_INCOMING_TRACKER table
            CSMigratorUtil.updateStatusIncomingTracker(custSetId + "","ABORTED", null);
            refreshPage();
        } else {
            //update importStatus in CSM MO 
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import","ABORTED",0);
            CSMigratorUtil.updateOverAllStatus(custSetId, "ImportSandbox","ABORTED",0); 
            // update importStatus in CSM_INCOMING_TRACKER table
            CSMigratorUtil.updateStatusIncomingTracker(custSetId + "","ABORTED", null);
            refreshPage();
        }
    }
    
    /**
     * Enters the set's sandbox in preview mode and refreshes. Nothing happens unless both the
     * page-flow sandbox id and the set's own sandbox id exist. Any failure adds an error message
     * and is rethrown.
     */
    public synchronized void preivewSandboxCustomizationSet(DialogEvent dialogEvent) throws Throwable{
        //Preivew sandbox operation - user is prompted for it.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
        String csmSandboxIdFrommeta = csMetadata.getCsmSandboxId();
        String csmSandboxId = getCsmSandboxIdFromRequest();
        Object[] sandboxIdArray = new Object[1];
        if (csmSandboxId!=null && !csmSandboxId.isEmpty() && csmSandboxIdFrommeta !=null) {
            sandboxIdArray[0] = csmSandboxId;
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            try {
                Sandbox csmSandbox = SandboxSupport.getInstance().getSandbox(csmSandboxId);
                SandboxRuntimeSupport.getInstance().enterUserSandbox(csmSandbox);
                SandboxSessionSupport sessionSuport = SandboxSessionSupport.getInstance();
                sessionSuport.setMode("preview");
                refreshPage();
            } catch (Exception e) {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(e);
            } 
        }
    }
    
    /**
     * Starts an import into the sandbox. If the tracker reports the set as COMPACTED,
     * warningNewCsSetPopUp is shown instead. Otherwise Import and the tracker row become
     * IN_PROGRESS and a backup starts; the import follows once refreshPage sees BACKUP_DONE with
     * backup IN_PROGRESS.
     */
    public synchronized void importToSandboxCustomizationSet(DialogEvent dialogEvent) throws Throwable{
        //import to sandbox operation - user is prompted for it.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
        // The tracker is keyed by the set id as a string, so the id is appended to an empty
        // string.
        String statusAttrVal = CSMigratorUtil.getStatusOfCsSetIdFromTracker(csMetadata.getId()+ "");
        if (statusAttrVal != null && !statusAttrVal.isEmpty() && statusAttrVal.equals("COMPACTED")) {
            this.warningNewCsSetPopUp.show(new RichPopup.PopupHints());
            refreshPage();
            return;
        }
        //update importStatus in CSM MO 
        CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), "Import","IN_PROGRESS", csMetadata.getOffset());
        // update importStatus in CSM_INCOMING_TRACKER table
        CSMigratorUtil.updateStatusIncomingTracker(csMetadata.getId()+ "","IN_PROGRESS", null);
        CSMigratorUIUtil.startBackup(custSetId,deployedApplicationCriteriaMap); 
        refreshPage();

    }
    
    /**
     * Starts an apply. Before the backup, the set whose MDS file id matches the selection is
     * looked up in a fresh list. If its import status is anything other than LOADED,
     * applyWarningPopup is shown and nothing starts; LOADED goes ahead, while IN_PROGRESS shows
     * the warning.
     */
    public synchronized void applyCustomizationSet(DialogEvent dialogEvent) throws Throwable{
        //Apply operation - user is prompted for it.   
        CSMigratorUIUtil.getADFLogger().finest("Entering method : applyCustomizationSet");
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest(); 
        Integer offset = getCustomizationSetImportOffset();
        try{
            Number mdsFileId = CSMigratorUtil.getMDSFileId(custSetId, offset, "Import");
            boolean importStarted = false;
            List<CSUIMetaData> list = new ArrayList(getCustomizationSetMDSData(true));
            if (list != null && !list.isEmpty()) {
                for(Iterator<CSUIMetaData> iterator = list.iterator();iterator.hasNext();) {
                    CSUIMetaData md = iterator.next();
                    CSMetadata metadata = md.getMetaData();
                    if (mdsFileId.equals(metadata.getMdsFileId())) {
                        importStarted = !"LOADED".equals(metadata.getImportStatus());
                        break;
                    }
                }
            }
            if (importStarted) {
                this.applyWarningPopup.show(new RichPopup.PopupHints());
                return;
            }
        }catch (Throwable t) {
            // Any failure in this check is only logged and the apply goes ahead. A null file id
            // also ends up here, because its equals call throws.
            CSMigratorUIUtil.getADFLogger().severe("Error occurred in method applyCustomizationSet", t);
        }

        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        // Only the backup is started here; refreshPage starts the import once the set reports
        // BACKUP_DONE with backup IN_PROGRESS.
        CSMigratorUIUtil.startBackup(custSetId,deployedApplicationCriteriaMap);
        refreshPage();
        CSMigratorUIUtil.getADFLogger().finest("Exit the method : applyCustomizationSet");

    }
    
    /**
     * Starts validation with the offset and, when known, the MDS file id in the criteria map; a
     * null file id is left out rather than stored.
     */
    public synchronized void validationCustomizationSet(DialogEvent dialogEvent) throws Throwable{
        //Validation operation - user is prompted for it.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        Number mdsFileId = CSMigratorUtil.getMDSFileId(custSetId, offset, "Import");        
        if (mdsFileId!=null) {
            addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
        }
        CSMigratorUIUtil.startValidate(custSetId,deployedApplicationCriteriaMap);
        refreshPage();
    }
    
    /**
     * Publishes the set's sandbox and imports its changes into the main line. The user leaves any
     * current sandbox first. A page-flow sandbox id is required: it goes with IMPORT_MODE
     * ImportToMainLine to a monitor thread, and without one an exception is thrown.
     */
    public synchronized void publishSandboxAndImport(DialogEvent dialogEvent) throws Throwable{
        //Publish sandbox and import its changes
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        // if user is in Sandbox, we need to exit from it.
        boolean isUserInSandbox = false;
        SandboxEnvironment current = SandboxEnvironment.getCurrent();
        if (current != null){
            isUserInSandbox = true;
            //User is in Sandbox, user has to be made to come out of the it.
            SandboxUIUtil.exitSandbox();
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        String csmSandboxId = getCsmSandboxIdFromRequest();
        Object[] sandboxIdArray = new Object[1];
        Object[] importModeStrArray = new Object[1];
        if (csmSandboxId!=null && !csmSandboxId.isEmpty()) {
            sandboxIdArray[0] = csmSandboxId;
            importModeStrArray[0] = "ImportToMainLine";
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            deployedApplicationCriteriaMap.put("IMPORT_MODE", importModeStrArray);
            CSMigratorUIUtil.startCSMSbPublishMonitorThread(custSetId,offset,deployedApplicationCriteriaMap);
            refreshPage();
        }else{
            throw new Exception("can not find csmSandboxId from CSMMetadata");
        }
    }

    /**
     * Kicks on Import Operation.
     * @param csSetId
     */
    private void doSuccessForImport(Number csSetId) throws Throwable {

        // Builds the import criteria from the page-flow offset and sandbox id, not from csSetId's
        // own metadata. Failures are logged. The finally block refreshes the page either way,
        // which re-enters refreshPage when this is called from there.
        try {

            Map<String, Object[]> deployedApplicationCriteriaMap =
                CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            Integer offset = getCustomizationSetImportOffset();
            if (offset != null) {
                addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset);
            }
            String csmSandboxId = getCsmSandboxIdFromRequest();
            Object[] sandboxIdArray = new Object[1];
            if (csmSandboxId != null && !csmSandboxId.isEmpty()) {
                sandboxIdArray[0] = csmSandboxId;
                deployedApplicationCriteriaMap.put("unifiedSandboxId",sandboxIdArray);
            }
            CSMigratorUIUtil.startImport(csSetId,deployedApplicationCriteriaMap);
        } catch (Throwable t) {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred", t);
        } finally {
            refreshPage();
        }
    }

    public void setImportRestoreRestartWarningPopup(RichPopup warninPopUp) {
        this.importRestoreRestartWarningPopup = warninPopUp;
    }

    public RichPopup getImportRestoreRestartWarningPopup() {
        return this.importRestoreRestartWarningPopup;
    }

    public void setRelease7CheckPopup(RichPopup release7CheckPopup) {
        this.release7CheckPopup = release7CheckPopup;
    }

    public RichPopup getRelease7CheckPopup() {
        return release7CheckPopup;
    }

    public void setSandboxErrorPopup(RichPopup sandboxErrorPopup) {
        this.sandboxErrorPopup = sandboxErrorPopup;
    }

    public RichPopup getSandboxErrorPopup() {
        return sandboxErrorPopup;
    }

    /**
     * Action listener for Button Import to Sandbox
     * @param actionEvent
     */
    public void importSandboxButtonActionListener(ActionEvent actionEvent) throws Throwable{
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        // No import can start while a sandbox is active. Otherwise, when
        // isActiveUSBsWithAppComposerPresent reports true, a warning is shown in place of the
        // import dialog.
        if(sandBoxEnabledFlag){
            //Can not proceed further with sandbox in place
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());   
        }else{
            if (CSMigratorUIUtil.isActiveUSBsWithAppComposerPresent()) {
                this.unifiedSandboxImportWarningPopup.show(new RichPopup.PopupHints());
            } else {
                // The id and offset are read here, and the dialog listener reads them again from
                // page-flow scope when the user confirms.
                getCustomizationSetIdFromRequest();
                getCustomizationSetImportOffset();
                this.importToSandboxPopup.show(new RichPopup.PopupHints());    
            }
        }
    }
    
    /**
     * ActionListener implementation for Validate Import button.
     * 
     * @param actionEvent
     */
    public void validateImportButtonActionListener(ActionEvent actionEvent) throws Throwable {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        // Same gate as the other buttons: the validate dialog opens only when no sandbox is
        // active.
        if(sandBoxEnabledFlag){
            //Can not proceed further with sandbox in place
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());   
        }else{
            getCustomizationSetIdFromRequest();
            getCustomizationSetImportOffset();
            this.validateImportPopup.show(new RichPopup.PopupHints());    
        }
    }
    
    /***
     * Action listener for Button Preview Sandbox.
     * 
     * @param actionEvent
     */
    public void previewSandboxButtonActionListener(ActionEvent actionEvent) throws Throwable {
        // Unlike the other buttons, the preview dialog opens without checking isSandboxActivated.
        getCustomizationSetIdFromRequest();
        getCustomizationSetImportOffset();
        this.previewPopup.show(new RichPopup.PopupHints());      
    }
    
    /**
     * Action listener for Button Abort
     * @param actionEvent
     */
    public void abortButtonActionListener(ActionEvent actionEvent) throws Throwable {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            //Can not proceed further with sandbox in place
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());   
        }else{
            getCustomizationSetIdFromRequest();
            getCustomizationSetImportOffset();
            this.abortPopup.show(new RichPopup.PopupHints());      
        }
    }
    
    /**
     * ActionListener implementation onAction of exiting from preiviewmode to publish or discard sandbox button.
     * @param actionEvent
     */
    public void cancelImportPublishSandboxActionListener(ActionEvent actionEvent) throws Throwable {
         
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        // Opens the same previewPopup as previewSandboxButtonActionListener, but only when no
        // sandbox is active.
        if(sandBoxEnabledFlag){
            //Can not proceed further with sandbox in place
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());   
        }else{
            getCustomizationSetIdFromRequest();
            getCustomizationSetImportOffset();
            // Prompt is needed to exit from preview mode
            this.previewPopup.show(new RichPopup.PopupHints());    
        }
    }

    /**
     * Action listener for Button Apply Sandbox
     * @param actionEvent
     */
    public void applySandboxButtonActionListener(ActionEvent actionEvent) throws Throwable {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            //Can not proceed further with sandbox in place
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());   
        }else{
            // Opens the apply-sandbox dialog without reading the selected id or offset.
            this.applySandboxPopup.show(new RichPopup.PopupHints());    
        }
    }
    
    /**
     * Gates the apply dialog in three steps. First the sandbox check, then validateJarOnApply for
     * the selected set, where TITLE and TEXT together block it, then free space in java.io.tmpdir.
     * A value of 2 or more opens applyPopup; 1 shows tmpSpaceErrorPopup.
     */
    public void applyButtonActionListener(ActionEvent actionEvent) throws Throwable {
        CSMigratorUtil.getADFLogger().finest("Entering into the method applyButtonActionListener");
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            //Can not proceed further with sandbox in place
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());   
        }else{
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            Map<String, String> validationMap = CSMigratorUIUtil.validateJarOnApply(custSetId, offset);
            if (!validationMap.isEmpty() && validationMap.get("TITLE") != null  && validationMap.get("TEXT")!= null) {
                this.uploadPopupErrorTitle = validationMap.get("TITLE");
                this.uploadPopupErrorMessage = validationMap.get("TEXT");
                this.uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                return;
            }
            int tmpSpace = 0;
            String folderName = System.getProperty("java.io.tmpdir");
            tmpSpace = CSMigratorUIUtil.getAvailableSpaceForFolder(folderName);
            if (tmpSpace >= 2) {
                this.applyPopup.show(new RichPopup.PopupHints());
            } else {
                this.tmpSpaceErrorPopup.show(new RichPopup.PopupHints());
            }
        }
        CSMigratorUtil.getADFLogger().finest("Exiting the method applyButtonActionListener");
    }

    public void setApplyPopup(RichPopup applyPopup) {
        this.applyPopup = applyPopup;
    }

    public RichPopup getApplyPopup() {
        return applyPopup;
    }

    public void setRestorePopup(RichPopup restorePopup) {
        this.restorePopup = restorePopup;
    }

    public RichPopup getRestorePopup() {
        return restorePopup;
    }

    /**
     * Same gating as apply, for restore. checkRestorePossibility runs before the sandbox test, so
     * its exceptions surface even when a sandbox is active. Any exception adds an error message
     * and is rethrown wrapped.
     */
    public void restoreButtonActionListener(ActionEvent actionEvent) {
        CSMigratorUtil.getADFLogger().finest("Entering into the method restoreButtonActionListener");
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        try {
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            Map<String, String> restoreValidationMap = CSMigratorUIUtil.checkRestorePossibility(custSetId, offset);
            if (sandBoxEnabledFlag) {
                //Can not proceed further with sandbox in place
                this.sandboxErrorPopup.show(new RichPopup.PopupHints());
            } else {
                if (!restoreValidationMap.isEmpty() && restoreValidationMap.get("TITLE") != null && 
                    restoreValidationMap.get("TEXT")!= null) {
                    this.uploadPopupErrorTitle =restoreValidationMap.get("TITLE");
                    this.uploadPopupErrorMessage =restoreValidationMap.get("TEXT");
                    this.uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                    return;
                }
                int tmpSpace = 0;
                String folderName = System.getProperty("java.io.tmpdir");
                tmpSpace = CSMigratorUIUtil.getAvailableSpaceForFolder(folderName);
                if (tmpSpace >= 2) {
                    this.restorePopup.show(new RichPopup.PopupHints());
                } else {
                    this.tmpSpaceRestorePopup.show(new RichPopup.PopupHints());
                }
            }
            CSMigratorUtil.getADFLogger().finest("Exiting the method restoreButtonActionListener");
        } catch (Exception e) {
            FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
            FacesContext context = FacesContext.getCurrentInstance();
            context.addMessage(null, msg);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Gates the restore of a sandbox import in a fixed order. Blocking errors from
     * validateCSMSandboxForRestore come first, then its warnings, then errors from
     * checkRestorePossibility; restorePopup opens only if none of them applies. A map holding only
     * WARNING_TITLE and WARNING_TEXT shows restorableSandboxWarningPopup. No free-space check is
     * made here.
     */
    public void restoreSandboxButtonActionListener(ActionEvent actionEvent) throws Throwable {
        // Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        Number custSetId = getCustomizationSetIdFromRequest();
        
            // Both checks run before the sandbox test, so their exceptions are reported even when
            // a sandbox is active.
            try {
                Integer offset = getCustomizationSetImportOffset();
                Map<String, String> validationMap =
                    CSMigratorUIUtil.validateCSMSandboxForRestore(custSetId, offset);
                Map<String, String> restoreValidationMap =
                    CSMigratorUIUtil.checkRestorePossibility(custSetId, offset);
      
            if (sandBoxEnabledFlag) {
                // Can not proceed further with sandbox in place
                this.sandboxErrorPopup.show(new RichPopup.PopupHints());
            } else {
                if (!validationMap.isEmpty() && validationMap.get("TITLE") != null && validationMap.get("TEXT") != null) {
                    this.uploadPopupErrorTitle = validationMap.get("TITLE");
                    this.uploadPopupErrorMessage = validationMap.get("TEXT");
                    this.uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                    return;
                }

                if (!validationMap.isEmpty() && validationMap.get("WARNING_TITLE") != null && validationMap.get("WARNING_TEXT") != null) {
                    this.restorableSandboxPopupWarnTitle = validationMap.get("WARNING_TITLE");
                    this.restorableSandboxPopupWarnMsg = validationMap.get("WARNING_TEXT");
                    this.restorableSandboxWarningPopup.show(new RichPopup.PopupHints());
                    return;
                }
              if (!restoreValidationMap.isEmpty() && restoreValidationMap.get("TITLE") != null && 
                  restoreValidationMap.get("TEXT")!= null) {
                  this.uploadPopupErrorTitle =restoreValidationMap.get("TITLE");
                  this.uploadPopupErrorMessage =restoreValidationMap.get("TEXT");
                  this.uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                  return;
              }
                // Reached only when none of the three checks stopped the restore.
                this.restorePopup.show(new RichPopup.PopupHints());   
             }
    }catch(Exception e) {
            FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
            FacesContext context = FacesContext.getCurrentInstance();
            context.addMessage(null, msg);
            throw new RuntimeException(e);
        }
    }
    
    public void setModuleDisabledPopup(RichPopup moduleDisabledPopup) {
        this.moduleDisabledPopup = moduleDisabledPopup;
    }

    public RichPopup getModuleDisabledPopup() {
        return moduleDisabledPopup;
    }

    public void setVericalImportNotSupportedPopup(RichPopup importNotSupported) {
        this.vericalImportNotSupportedPopup = importNotSupported;
    }

    public void setCyclicDependencyOutputText(RichOutputText cyclicDependencyOutputText) {
        this.cyclicDependencyOutputText = cyclicDependencyOutputText;
    }

    public RichPopup getVericalImportNotSupportedPopup() {
        return this.vericalImportNotSupportedPopup;
    }

    public RichOutputText getCyclicDependencyOutputText() {
        return cyclicDependencyOutputText;
    }

    public void setCycleCheckPopup(RichPopup cycleCheckPopup) {
        this.cycleCheckPopup = cycleCheckPopup;
    }

    public RichPopup getCycleCheckPopup() {
        return cycleCheckPopup;
    }
    
    public void setUploadValidationErrorPopup(RichPopup uploadValidationErrorPopup) {
        this.uploadValidationErrorPopup = uploadValidationErrorPopup;
    }

    public RichPopup getUploadValidationErrorPopup() {
        return uploadValidationErrorPopup;
    }

    public void setUploadPopupErrorTitle(String uploadPopupErrorTitle) {
        this.uploadPopupErrorTitle = uploadPopupErrorTitle;
    }

    public String getUploadPopupErrorTitle() {
        return uploadPopupErrorTitle;
    }

    public void setUploadPopupErrorMessage(String uploadPopupErrorMessage) {
        this.uploadPopupErrorMessage = uploadPopupErrorMessage;
    }

    public String getUploadPopupErrorMessage() {
        return uploadPopupErrorMessage;
    }

    public void setPreviewPopup(RichPopup previewPopup) {
        this.previewPopup = previewPopup;
    }

    public RichPopup getPreviewPopup() {
        return previewPopup;
    }

    public void setApplySandboxPopup(RichPopup applySandboxPopup) {
        this.applySandboxPopup = applySandboxPopup;
    }

    public RichPopup getApplySandboxPopup() {
        return applySandboxPopup;
    }

    public void setAbortPopup(RichPopup abortPopup) {
        this.abortPopup = abortPopup;
    }

    public RichPopup getAbortPopup() {
        return abortPopup;
    }

    public void setImportToSandboxPopup(RichPopup importSandBoxPopup) {
        this.importToSandboxPopup = importSandBoxPopup;
    }

    public RichPopup getImportToSandboxPopup() {
        return importToSandboxPopup;
    }
    
    public void setValidateImportPopup(RichPopup validateImportPopup) {
        this.validateImportPopup = validateImportPopup;
    }

    public RichPopup getValidateImportPopup() {
        return validateImportPopup;
    }

    public void setCompatibleCheckPopup(RichPopup compatibleCheckPopup) {
        this.compatibleCheckPopup = compatibleCheckPopup;
    }

    public RichPopup getCompatibleCheckPopup() {
        return compatibleCheckPopup;
    }

    public void setRestorableSandboxWarningPopup(RichPopup restorableSandboxWarningPopup) {
        this.restorableSandboxWarningPopup = restorableSandboxWarningPopup;
    }

    public RichPopup getRestorableSandboxWarningPopup() {
        return restorableSandboxWarningPopup;
    }

    public void setRestorableSandboxPopupWarnTitle(String restorableSandboxPopupWarnTitle) {
        this.restorableSandboxPopupWarnTitle = restorableSandboxPopupWarnTitle;
    }

    public String getRestorableSandboxPopupWarnTitle() {
        return restorableSandboxPopupWarnTitle;
    }

    public void setRestorableSandboxPopupWarnMsg(String restorableSandboxPopupWarnMsg) {
        this.restorableSandboxPopupWarnMsg = restorableSandboxPopupWarnMsg;
    }

    public String getRestorableSandboxPopupWarnMsg() {
        return restorableSandboxPopupWarnMsg;
    }
    
    public void setCsMetaDataIterator(UIXIterator csMetaDataIterator) {
        this.csMetaDataIterator = csMetaDataIterator;
    }

    public UIXIterator getCsMetaDataIterator() {
        return csMetaDataIterator;
    }
    
    public void setWarningNewCsSetPopUp(RichPopup warningNewCsSetPopUp) {
        this.warningNewCsSetPopUp = warningNewCsSetPopUp;
    }

    public RichPopup getWarningNewCsSetPopUp() {
        return warningNewCsSetPopUp;
    }

    public void setValidateLogOutputText(RichOutputFormatted validateLogOutputText) {
        this.validateLogOutputText = validateLogOutputText;
    }

    public RichOutputFormatted getValidateLogOutputText() {
        return validateLogOutputText;
    }

    public void setUnifiedSandboxImportWarningPopup(RichPopup unifiedSandboxImportWarningPopup) {
        this.unifiedSandboxImportWarningPopup = unifiedSandboxImportWarningPopup;
    }

    public RichPopup getUnifiedSandboxImportWarningPopup() {
        return unifiedSandboxImportWarningPopup;
    }

    public void setSelectBuildLogOutput(RichOutputFormatted selectBuildLogOutput) {
        this.selectBuildLogOutput = selectBuildLogOutput;
    }

    public RichOutputFormatted getSelectBuildLogOutput() {
        return selectBuildLogOutput;
    }

    public void setTmpSpaceErrorPopup(RichPopup tmpSpaceErrorPopup) {
        this.tmpSpaceErrorPopup = tmpSpaceErrorPopup;
    }

    public RichPopup getTmpSpaceErrorPopup() {
        return tmpSpaceErrorPopup;
    }
    
    /**
     * Repaints the selection-build log pane so that its getter runs again.
     */
    public void selectionLogRefreshActionListener(ActionEvent actionEvent) {
        AdfFacesContext.getCurrentInstance().addPartialTarget(this.selectBuildLogOutput);

    }

    public void setApplyWarningPopup(RichPopup applyWarningPopup) {
        this.applyWarningPopup = applyWarningPopup;
    }

    public void setTmpSpaceRestorePopup(RichPopup tmpSpaceRestorePopup) {
        this.tmpSpaceRestorePopup = tmpSpaceRestorePopup;
    }

    public RichPopup getApplyWarningPopup() {
        return applyWarningPopup;
    }

    public void setRestoreWarningPopup(RichPopup restoreWarningPopup) {
        this.restoreWarningPopup = restoreWarningPopup;
    }

    public RichPopup getRestoreWarningPopup() {
        return restoreWarningPopup;
    }

    public RichPopup getTmpSpaceRestorePopup() {
        return tmpSpaceRestorePopup;
    }

    /**
     * PollListener implementation for import / restore/ backup
     * 
     * @param pollEvent
     */
    public void pollListener(PollEvent pollEvent) throws Throwable{
        // Each poll tick runs the same reconciliation as the other actions.
        refreshPage();
    }
    /**
     * DialogListener implementation during Compact operation
     * 
     * @param dialogEvent
     */
    public void compactDialogListener(DialogEvent dialogEvent) throws Throwable {
        // Compacts the selected set at offset 0: its outer archive is deleted and its import
        // status becomes COMPACTED. Blocked while a sandbox is active.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            //Can not proceed further with sandbox in place
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            Number custSetId = getCustomizationSetIdFromRequest();
            // Compacting...
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,0);
            // The archive is removed before the status is written, using the set's metadata at
            // offset 0.
            CSMigratorUIUtil.deleteCSOuterZip(custSetId, csMetadata, "Import");
            // update importStatus 
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "COMPACTED",0);
            refreshPage();
        }

    }

    /**
     * DialogListener implementation to restore
     * @param dialogEvent
     */
    public void restoreCustomizationSet(DialogEvent dialogEvent) throws Throwable {
        //Restore operation - user is prompted for it.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        // The restore runs through startRestore, which first checks whether a restore has already
        // begun.
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        //Start a restore
        startRestore(custSetId,offset);
    }
    
    /**
     * DialogListener implementation to restore sandbox
     * @param dialogEvent
     */
    public void restoreSandboxCustomizationSet(DialogEvent dialogEvent) throws Throwable {
        //Restore operation - user is prompted for it.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        // The set's sandbox is destroyed before startRestore runs its own check.
        CSMigratorUIUtil.destroyCSMSandbox(custSetId,offset,deployedApplicationCriteriaMap);
        //destroy the sandbox and then start restore
        startRestore(custSetId,offset);
    }

    
    /**
     * Verifies the last metadata import and starts a restore action.
     * @param csSetId
     */
    private void startRestore(Number csSetId, int offset) throws Throwable{
        // Shared by the restore dialogs and by refreshPage's implicit-restore branch. It looks up
        // the set with the restore MDS file id in a fresh list. If that set's restore status is
        // anything but NOT_STARTED, restoreWarningPopup is shown and nothing starts. A failed
        // check is logged and the restore goes ahead.
        CSMigratorUIUtil.getADFLogger().finest("Entering method : startRestore");
        try{
            Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId, offset, "Restore");
            boolean restoreStarted = false;
            List<CSUIMetaData> list = new ArrayList(getCustomizationSetMDSData(true));
            if (list != null && !list.isEmpty()) {
                for(Iterator<CSUIMetaData> iterator = list.iterator();iterator.hasNext();) {
                    CSUIMetaData md = iterator.next();
                    CSMetadata metadata = md.getMetaData();
                    if (mdsFileId.equals(metadata.getMdsFileId())) {
                        restoreStarted = !"NOT_STARTED".equals(metadata.getRestoreStatus()) ;
                        break;
                    }
                }
            }
            if (restoreStarted) {
                this.restoreWarningPopup.show(new RichPopup.PopupHints());
                return;
            }
        }catch(Throwable t) {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred in method startRestore: ", t);
        }

        // The offset is always added here, since this method receives a plain int.
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        CSMigratorUIUtil.startRestore(csSetId, deployedApplicationCriteriaMap,offset);
        // Refreshing here re-enters refreshPage when the restore was started from there.
        refreshPage();
        CSMigratorUIUtil.getADFLogger().finest("Exit method : startRestore");
    }

    public void setAfPollObject(RichPoll afPollObject) {
        this.afPollObject = afPollObject;
    }

    public RichPoll getAfPollObject() {
        return afPollObject;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    /**
     * Action listener for Button ShowLog (In case of Apply operation)
     * @param actionEvent
     */
    public void refreshCustomizationSetApply(ActionEvent actionEvent) throws Throwable {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        // Show Log for apply. The mode comes from both statuses, and restore wins: import
        // IN_PROGRESS with restore IN_PROGRESS gives Restore. With no matching status, or when
        // verifyInProgressOperation returns null, the page only refreshes. Otherwise
        // loadRestartWarningPopup decides whether to offer a restart.
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset);
            // check if its one of the states to be reset.
            String status = csMetadata.getImportStatus();
            String mode = null;
            // The restore test below runs after this one and overwrites mode, so Restore takes
            // priority.
            if ("IN_PROGRESS".equals(status) || "BACKUP_DONE".equals(status)
                    || "ERRORED_IN_PROGRESS".equals(status)) {
                mode = "Import";
            }
            status = csMetadata.getRestoreStatus();
            if ("IN_PROGRESS".equals(status) || "ERRORED_IN_PROGRESS".equals(status)) {
                mode = "Restore";
            }
            if (mode == null) {
                refreshPage();
                return;
            }
            String importInProgress = CSMigratorUIUtil.verifyInProgressOperation(csMetadata);
            if (importInProgress == null) { // State already correct
                refreshPage();
                return;
            }
            if (CSMigratorUIUtil.loadRestartWarningPopup(mode, custSetId)) {
                this.importRestoreRestartWarningPopup.show(new RichPopup.PopupHints());
                // Decide import to restart or restore to restart
            } else {
                //dont do anything
                refreshPage();
            }
        }
    }

    /// --- Import to Sandbox case
    /**
     * Action Listener for Button Show Log
     * @param actionEvent
     */
    public void refreshCustomizationSetForSandbox(ActionEvent actionEvent) throws Throwable{
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset);
            // check if its one of the states to be reset.
            String status = csMetadata.getImportStatus();
            String mode = null;
            if ("IN_PROGRESS".equals(status) || "BACKUP_DONE".equals(status)
                    || "ERRORED_IN_PROGRESS".equals(status)) {
                mode = "Import";
            }
            status = csMetadata.getRestoreStatus();
            if ("IN_PROGRESS".equals(status) || "ERRORED_IN_PROGRESS".equals(status)) {
                mode = "Restore";
            }
            if (mode == null) {
                refreshPage();
                return;
            }
            String importInProgress = CSMigratorUIUtil.verifyInProgressOperation(csMetadata);
            // Same decision as refreshCustomizationSetApply, with the null test and the popup test
            // joined in one condition.
            if (importInProgress != null && CSMigratorUIUtil.loadRestartWarningPopup(mode, custSetId)) {
                this.importRestoreRestartWarningPopup.show(new RichPopup.PopupHints());
                // Decide import to restart or restore to restart
            } else {
                //dont do anything
                refreshPage();
            }
        }
    }
    
    
    /**
     * Aborts the currently running import operation.
     * @param actionEvent
     */
    public void abortImportAction(ActionEvent actionEvent) throws Throwable {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        // Records the abort parameters in parameterMap, keeping the previous set id, then calls
        // abortCurrentOperation with Abort_Import at the selected offset. The page is not
        // refreshed here.
        if(sandBoxEnabledFlag){
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            //Get critera Map to be used for Tool initialisation
            Map<String, Object[]> deployedApplicationCriteriaMap =
                CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            this.parameterMap.put("previousCustomizationSetId", this.parameterMap.get("customizationSetId"));
            this.parameterMap.put("customizationSetId", custSetId);
            // Archive and backup locations both point at java.io.tmpdir.
            this.parameterMap.put("customizationSetLoc", System.getProperty("java.io.tmpdir"));
            this.parameterMap.put("customizationSetBKLoc", System.getProperty("java.io.tmpdir"));
            this.parameterMap.put("migrationMode", "Import_Abort");
            // Mark status correctly
            CSMigratorUIUtil.abortCurrentOperation(custSetId, "Abort_Import",  deployedApplicationCriteriaMap, offset);
        }
    }

    public void setR1(RichRegion r1) {
        this.r1 = r1;
    }

    public RichRegion getR1() {
        return r1;
    }

    public void setR2(RichRegion r2) {
        this.r2 = r2;
    }

    public RichRegion getR2() {
        return r2;
    }

    public void setR3(RichRegion r3) {
        this.r3 = r3;
    }

    public RichRegion getR3() {
        return r3;
    }

    public void setR4(RichRegion r4) {
        this.r4 = r4;
    }

    public RichRegion getR4() {
        return r4;
    }

    public void setR5(RichRegion r5) {
        this.r5 = r5;
    }

    public RichRegion getR5() {
        return r5;
    }

    public void setR6(RichRegion r6) {
        this.r6 = r6;
    }

    public RichRegion getR6() {
        return r6;
    }

    public void setR7(RichRegion r7) {
        this.r7 = r7;
    }

    public RichRegion getR7() {
        return r7;
    }

    public void setR8(RichRegion r8) {
        this.r8 = r8;
    }

    public RichRegion getR8() {
        return r8;
    }

    public void setR9(RichRegion r9) {
        this.r9 = r9;
    }

    public RichRegion getR9() {
        return r9;
    }

    public void setR0(RichRegion r0) {
        this.r0 = r0;
    }

    public RichRegion getR0() {
        return r0;
    }
    
    /**
     * Parses the task-flow id stored at the given index. Whether or not the stored string is the
     * dummy flow, that same string is what gets parsed.
     */
    private TaskFlowId getTFId(int index){
        String taskFlowId;
        if (!"/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1".equals(regionTaskFlowIds[index])){
            taskFlowId = regionTaskFlowIds[index];
        }else{
            taskFlowId = "/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1";
        }
        return TaskFlowId.parse(taskFlowId);
    }
    
    /**
     * Each getter reads the slot with the same digit; getDynamicTaskFlowId0 reads slot 0.
     */
    public TaskFlowId getDynamicTaskFlowId1() {
        return getTFId(1);
    }

    public TaskFlowId getDynamicTaskFlowId2() {
        return getTFId(2);
    }

    public TaskFlowId getDynamicTaskFlowId3() {
        return getTFId(3);
    }

    public TaskFlowId getDynamicTaskFlowId4() {
        return getTFId(4);
    }

    public TaskFlowId getDynamicTaskFlowId5() {
        return getTFId(5);
    }

    public TaskFlowId getDynamicTaskFlowId6() {
        return getTFId(6);
    }

    public TaskFlowId getDynamicTaskFlowId7() {
        return getTFId(7);
    }

    public TaskFlowId getDynamicTaskFlowId8() {
        return getTFId(8);
    }

    public TaskFlowId getDynamicTaskFlowId9() {
        return getTFId(9);
    }

    public TaskFlowId getDynamicTaskFlowId0() {
        return getTFId(0);
    }
    
    /**
     * Builds the consolidated import log. Restore logs are included when the restore status is
     * present and not NOT_STARTED. The order of Import and Restore depends on the restart flag and
     * timestamps. With restart true, import timestamp 200 and restore 100, the list is Import then
     * Restore. With 100 and 200, or with no restart flag, Restore comes first.
     */
    public String getImportLogs() throws Throwable {
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        List<String> modeList = new ArrayList<String>();
        Map<String, String> statusMap =
            CSMigratorUIUtil.getCustomizationSetStatus(custSetId, offset);
        boolean includeRestore = false;
        boolean includeSandbox = false;
        boolean importRestart = false;
        if (statusMap != null && !statusMap.isEmpty()) {
            String restoreStatus = statusMap.get("restoreStatus");
            String importSandboxStatus =
                statusMap.get("importSandboxStatus");
            // Only include restore logs, if it was not NOT_STARTED
            if (restoreStatus != null && !"NOT_STARTED".equals(restoreStatus)) {
                includeRestore = true;
            }
            if (importSandboxStatus != null && !"NOT_STARTED".equals(importSandboxStatus)) {
                includeSandbox = true;
            }

        }
       // The restart flag counts only when its value is the string "true".
       if (statusMap.containsKey("importRestartFlag")) {
            String importRestartStr = statusMap.get("importRestartFlag");
            if (importRestartStr !=null && "true".equals(importRestartStr)) {
                    importRestart = true;
             }
        }
        String importTimeStamp = statusMap.get("importTimestamp");
        String restoreTimeStamp = statusMap.get("restoreTimestamp");
        if (importRestart && importTimeStamp !=null && restoreTimeStamp!=null){   
            // Timestamps are stored as strings and parsed as longs; a non-numeric value throws
            // NumberFormatException.
            long importTimeLong = Long.valueOf(importTimeStamp); 
            long restoreTimeLong = Long.valueOf(restoreTimeStamp);
            if (importTimeLong > restoreTimeLong) {
                modeList.add("Import");
                if (includeRestore){
                    modeList.add("Restore");
                }
            }else{
                if (includeRestore){
                    modeList.add("Restore");
                }
                modeList.add("Import");
            }
        }else{
            if (includeRestore){
                modeList.add("Restore");
            }
            modeList.add("Import");
        }

        return CSMigratorUIUtil.getConsolidatedLog(custSetId , modeList, offset);
    }

    /**
     * Validation log for the selected set and offset, read under mode Validate.
     */
    public String getValidationLogs() throws Throwable {
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        return CSMigratorUIUtil.getValidationLog(custSetId, "Validate",offset);
    }
    
    /**
     * Refreshes before hiding so the page shows current statuses when the warning closes.
     */
    public void importRestartCancelPopupContinueAction() throws Throwable {
        refreshPage();
        this.importRestoreRestartWarningPopup.hide();
    }

    /**
     * Handles the restart warning. No cancels the stuck operation through
     * markImportCanceledAndRestore. Yes restarts it. An import stuck in backup reruns the backup.
     * An import past backup is restored first, with the restart flag set and a restart thread
     * started. A stuck restore restarts only if the backup archive exists; otherwise the set and
     * its tracker row become ERRORED.
     */
    public void importRestoreRestartPopupDiaglogListener(DialogEvent dialogEvent) throws Throwable {
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            //mark import as cancel and restore that was in progress.
            markImportCanceledAndRestore();
            refreshPage();
            return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        //Get current status
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
        String status = csMetadata.getImportStatus();
        String mode = null;
        if ("IN_PROGRESS".equals(status) || "BACKUP_DONE".equals(status) || "ERRORED_IN_PROGRESS".equals(status)){
            mode =  "Import";
        }
        // Restore status is checked last, so it overrides an import mode.
        status = csMetadata.getRestoreStatus();
        if ("IN_PROGRESS".equals(status) || "ERRORED_IN_PROGRESS".equals(status)){
            mode =  "Restore";
        }
        if (mode == null){
            refreshPage();
            return;
        }

        if ("Import".equals(mode)) {
            //If backup was in progress, restart the backup. Else restore and restart the import.
            String backupStatus = csMetadata.getBackupStatus();
            // BACKUP_DONE import status or backup IN_PROGRESS means the backup phase broke off, so
            // only the backup is run again.
            if ("BACKUP_DONE".equals(csMetadata.getImportStatus()) || "IN_PROGRESS".equals(backupStatus)){
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                  "IN_PROGRESS",
                                                                  "Restarting backup operation.",
                                                                  "Restarting backup operation.");
                CSMigratorUIUtil.startBackup(custSetId, deployedApplicationCriteriaMap);
                refreshPage();
                return;
            }else{
                // Modules are reset to NOT_STARTED and the restart flag is set to true before
                // startRestore. The restart thread is started right after, in the same request.
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                  "NOT_STARTED",
                                                                  "Restarting import operation after restore.",
                                                                  "Restarting backup operation after restore.");                
                //Mark overall import restart to true
                CSMigratorUtil.updateImportRestartFlag(custSetId, true);
                //go ahead with restore
                CSMigratorUIUtil.startRestore(custSetId, deployedApplicationCriteriaMap,offset);

                //Kick an Import thread as this is a restart operation
                CSMigratorUIUtil.startRestartImportThread(custSetId, deployedApplicationCriteriaMap);
                refreshPage();
                return;
            }                
        } else if ("Restore".equals(mode)){
            // Marking the whole set INDIVIDUAL state to Not_Started
            // and overall restore status to Not_Started
            //Check if backup zip exists, only then initiate restore.
            if ( csMetadata.isBackupZipAvailable()){
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                  "NOT_STARTED",
                                                                  "Restarting restore operation.",
                                                                  "Restarting restore operation.");
                // The overall restore status is reset at the set's own offset, while startRestore
                // receives the page-flow offset.
                CSMigratorUtil.updateOverAllStatus(custSetId, mode, "NOT_STARTED", csMetadata.getOffset());
                CSMigratorUIUtil.startRestore(custSetId, deployedApplicationCriteriaMap, offset);                
            }else{
                //No Backup Zip for this set, The current set has to be ignored and marked as ERROR
                CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), mode, "ERRORED",csMetadata.getOffset());
                // update importStatus in CSM_INCOMING_TRACKER table
                CSMigratorUtil.updateStatusIncomingTracker(csMetadata.getId() + "","ERRORED", null);
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                  "ERRORED",
                                                                  "Cannot restart restore as backup archive is not found.",
                                                                  "Cannot restart restore");                
            }
            refreshPage();
            return;
        }
    }
    
    /**
     * Cancels a stuck operation. When neither status is active, Import and Restore both become
     * ERRORED and the restart flag is cleared. An import is classed as stuck in backup, stuck in
     * the main import, or otherwise errored; a restore is classed as stuck in restore.
     * handleCancelImport applies the matching changes.
     */
    public void markImportCanceledAndRestore() throws Throwable {
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
        String importStatus = csMetadata.getImportStatus();
        String restoreStatus = csMetadata.getRestoreStatus();
        String backupStatus = csMetadata.getBackupStatus();
        String mode = null;
        if ("IN_PROGRESS".equals(importStatus) || "BACKUP_DONE".equals(importStatus) || "ERRORED_IN_PROGRESS".equals(importStatus)){
            mode =  "Import";
        }
        // Checked after the import test, so a restore in progress takes priority over an import in
        // progress.
        if ("IN_PROGRESS".equals(restoreStatus) || "ERRORED_IN_PROGRESS".equals(restoreStatus)){
            mode =  "Restore";
        }
        if (mode == null){
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import",
                                               "ERRORED",offset);
            CSMigratorUtil.updateOverAllStatus(custSetId, "Restore",
                                               "ERRORED",offset);
            CSMigratorUtil.updateImportRestartFlag(custSetId, false);
            refreshPage();
            return;
        }

        // In the second test below, && binds tighter than ||, so it reads as (backup SUCCESS and
        // import IN_PROGRESS) or import ERRORED_IN_PROGRESS. An ERRORED_IN_PROGRESS import
        // therefore goes to IMPORT_MAIN_STUCK whatever its backup status, unless the first test
        // already matched.
        if ("Import".equals(mode)) {
            //If backup was in progress, the backup is treated as stuck. Else decide whether a restore is needed.
            if ("BACKUP_DONE".equals(importStatus) || "IN_PROGRESS".equals(backupStatus) ||  "ERRORED_IN_PROGRESS".equals(backupStatus)){
                handleCancelImport(BACKUP_STUCK,csMetadata,mode,custSetId, offset,deployedApplicationCriteriaMap);
            } else if ("SUCCESS".equals(backupStatus) && "IN_PROGRESS".equals(importStatus) 
                || "ERRORED_IN_PROGRESS".equals(importStatus)) {
                //Restore needs to be done
                handleCancelImport(IMPORT_MAIN_STUCK, csMetadata, mode, custSetId,offset,deployedApplicationCriteriaMap);
            }  
            else { // other error condition
                // Fallback for an import matching neither stuck case. Modules, Import and Restore
                // all become ERRORED and the page is refreshed here, while the stuck cases leave
                // the refresh to the caller.
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                  "ERRORED",
                                                                  "Import Marked Canceled, Updating importStatus as Errored.",
                                                                  "Import Marked Canceled, Updating importStatus as Errored.");                
                //mark status in MO to ERRORED..
                CSMigratorUtil.updateOverAllStatus(custSetId, "Import",
                                                   "ERRORED",offset);

                // Restore cannot happen in this case, mark it as errored
                CSMigratorUtil.updateOverAllStatus(custSetId, "Restore",
                                                   "ERRORED", offset);
                // Mark Import Restart flag in MO appropriately ...
                CSMigratorUtil.updateImportRestartFlag(custSetId, false);
                refreshPage();
            }                
        } else if ("Restore".equals(mode)){
                handleCancelImport(RESTORE_STUCK, csMetadata, mode, custSetId,offset,deployedApplicationCriteriaMap);
            }
    }
    /**
     * Applies the status changes for one stuck case. Backup stuck: backup, modules and Import
     * become ERRORED and Restore is set to RESTORED without running a restore. Main import stuck:
     * modules and Import become ERRORED and a restore is started. Restore stuck: modules and
     * Restore become ERRORED and the restart flag is cleared. Sandbox import stuck: the set's
     * sandbox is destroyed, ImportSandbox and Import become ERRORED and Restore becomes RESTORED.
     * Any other token changes nothing.
     */
    private static void handleCancelImport(String stuckMode, CSMetadata csMetadata, String mode, Number custSetId,int offset,Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        //block: BACKUP_STUCK i.e Backup is stuck.
        if (BACKUP_STUCK.equals(stuckMode)) {
            //set errored status to backup.
            CSMigratorUtil.setBackupStatus(custSetId,
                                           "ERRORED");
            CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                              "ERRORED",
                                                              "Backup is stuck, Import Marked Canceled.",
                                                              "Backup is stuck, Import Marked Canceled.");
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import",
                                               "ERRORED",offset);
            CSMigratorUtil.updateOverAllStatus(custSetId, "Restore",
                                               "RESTORED", offset);
            CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                              "ERRORED",
                                                              "Import Marked Canceled, Updating importStatus as Errored.",
                                                              "Import Marked Canceled, Updating importStatus as Errored.");
             //<<block:Backup is stuck
        } else if (IMPORT_MAIN_STUCK.equals(stuckMode)) {
            //block: IMPORT_MAIN_STUCK
            CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                              "ERRORED",
                                                              "Import Marked Canceled, Starting Restore operation.",
                                                              "Import Marked Canceled, Starting Restore operation.");
            //mark status in MO to ERRORED..
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import",
                                               "ERRORED", offset);
            //Start a Restore operation as import had started, so it has to be undone
            CSMigratorUIUtil.startRestore(custSetId, deployedApplicationCriteriaMap, offset);
             //<<block:IMPORT_MAIN_STUCK
        } else if (RESTORE_STUCK.equals(stuckMode)) { //block:RESTORE_STUCK i.e Restore is stuck.
            CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                              "ERRORED",
                                                              "Restore Marked Canceled.",
                                                              "Restore Marked Canceled.");
            //mark status in MO to ERRORED..
            CSMigratorUtil.updateOverAllStatus(custSetId, "Restore",
                                               "ERRORED", offset);
            //Set import restart flag to off
            CSMigratorUtil.updateImportRestartFlag(custSetId, false);
             //<<block:RESTORE_STUCK
        }else if(IMPORT_SANDBOX_STUCK.equals(stuckMode)){  //block:import sandbox stuck
            //delete the sandbox and undo
            String csmSandboxId = csMetadata.getCsmSandboxId();
            // The sandbox is destroyed only when the set records a sandbox id; the statuses are
            // updated either way.
            if (csmSandboxId!=null && !csmSandboxId.isEmpty()) {
                SandboxSupport sbSupport = SandboxSupport.getInstance();
                Sandbox csmSandbox = sbSupport.getSandbox(csmSandboxId);
                sbSupport.destroy(csmSandbox,true);
            }
            CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, "ImportSandbox", "ERRORED","Import Marked Canceled, Updating importSandboxStatus as Errored.","Import Marked Canceled, Updating importSandboxStatus as Errored.");

            //mark status in MO to ERRORED..
            CSMigratorUtil.updateOverAllStatus(custSetId, "ImportSandbox",
                                               "ERRORED", offset);
            //we dont require to restore, since the import to sandbox has to be undone
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import",
                                               "ERRORED", offset);
            CSMigratorUtil.updateOverAllStatus(custSetId, "Restore",
                                               "RESTORED", offset);  
        }              //block:import sandbox stuck
        
    }

    /**
     * Sandbox-aware form of markImportCanceledAndRestore, where an import is also split by its
     * sandbox status. It counts as backup stuck only when the sandbox import is NOT_STARTED, and
     * as sandbox stuck when that is IN_PROGRESS or ERRORED_IN_PROGRESS. It counts as main import
     * stuck when the sandbox import is SUCCESS and the import is IN_PROGRESS or
     * ERRORED_IN_PROGRESS. The archive lock is checked after any import branch.
     */
    public void markImportCanceledAndRestoreForUSB() throws Throwable {
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
        String importStatus = csMetadata.getImportStatus();
        String restoreStatus = csMetadata.getRestoreStatus();
        String backupStatus = csMetadata.getBackupStatus();
        String importSandboxStatus = csMetadata.getImportSandboxStatus();
        String mode = null;
        if ("IN_PROGRESS".equals(importStatus) || "BACKUP_DONE".equals(importStatus) || "ERRORED_IN_PROGRESS".equals(importStatus)){
            mode =  "Import";
        }
        if ("IN_PROGRESS".equals(restoreStatus) || "ERRORED_IN_PROGRESS".equals(restoreStatus)){
            mode =  "Restore";
        }
        if (mode == null){
            CSMigratorUtil.updateOverAllStatus(custSetId, "Import",
                                               "ERRORED",offset);
            CSMigratorUtil.updateOverAllStatus(custSetId, "Restore",
                                               "ERRORED",offset);
            CSMigratorUtil.updateImportRestartFlag(custSetId, false);
            refreshPage();
            return;
        }

        // The tests are tried in order. Backup IN_PROGRESS with sandbox status IN_PROGRESS, for
        // example, fails the first test and is handled as a stuck sandbox import.
        if ("Import".equals(mode)) {
            //If backup was in progress, the backup is treated as stuck. Else decide on sandbox or main import.
            if (("BACKUP_DONE".equals(importStatus) || "IN_PROGRESS".equals(backupStatus) || 
                "ERRORED_IN_PROGRESS".equals(backupStatus)) && "NOT_STARTED".equals(importSandboxStatus)){
               handleCancelImport(BACKUP_STUCK,csMetadata,mode,custSetId, offset,
                                  deployedApplicationCriteriaMap);
               
            }else if("IN_PROGRESS".equals(importSandboxStatus) || "ERRORED_IN_PROGRESS".equals(importSandboxStatus)){
               handleCancelImport(IMPORT_SANDBOX_STUCK,csMetadata,mode,custSetId,offset,
                                  deployedApplicationCriteriaMap);
                
            } else if ("SUCCESS".equals(importSandboxStatus) && ("IN_PROGRESS".equals(importStatus) 
                || "ERRORED_IN_PROGRESS".equals(importStatus))) {
                //Restore needs to be done
                handleCancelImport(IMPORT_MAIN_STUCK, csMetadata, mode, custSetId,offset,deployedApplicationCriteriaMap);
            }  
            else { // other error condition
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                  "ERRORED",
                                                                  "Import Marked Canceled, Updating importStatus as Errored.",
                                                                  "Import Marked Canceled, Updating importStatus as Errored.");                
                //mark status in MO to ERRORED..
                CSMigratorUtil.updateOverAllStatus(custSetId, "Import",
                                                   "ERRORED",offset);
                // Restore cannot happen in this case, mark it as errored
                CSMigratorUtil.updateOverAllStatus(custSetId, "Restore",
                                                   "ERRORED", offset);
                // Mark Import Restart flag in MO appropriately ...
                CSMigratorUtil.updateImportRestartFlag(custSetId, false);
                refreshPage();
            }     
            // Runs after every import branch, including the fallback that has already refreshed.
            CSMigratorUIUtil.checkAndUnlockCSMArchiveLock();
        } else if ("Restore".equals(mode)){
                handleCancelImport(RESTORE_STUCK,csMetadata,mode,custSetId, offset,
                                   deployedApplicationCriteriaMap);
            }
    }
    
    /**
     * Sandbox-aware restart handler. No hands off to markImportCanceledAndRestoreForUSB. For Yes,
     * the mode here ignores ERRORED_IN_PROGRESS but counts a sandbox import IN_PROGRESS. A
     * backup-phase stall reruns the backup. A broken sandbox import destroys the sandbox and
     * starts the import again. A stall after the sandbox import restores first and starts the
     * restart thread. A stuck restore restarts only if the backup archive exists.
     */
    public void importRestoreRestartUSBPopupDiaglogListener(DialogEvent dialogEvent) throws Throwable {
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            //mark import as cancel and restore that was in progress.
            markImportCanceledAndRestoreForUSB();
            refreshPage();
            return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if (offset !=null) {
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap,offset);
        }
        //Get current status
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
        String importStatus = csMetadata.getImportStatus();
        String backupStatus = csMetadata.getBackupStatus();
        String importSandboxStatus = csMetadata.getImportSandboxStatus();
        String restoreStatus = csMetadata.getRestoreStatus();
        String mode = null;
        // Unlike the non-sandbox listener, ERRORED_IN_PROGRESS statuses leave mode null here, so
        // such sets only refresh.
        if ("IN_PROGRESS".equals(importStatus) || "BACKUP_DONE".equals(importStatus) || "IN_PROGRESS".equals(importSandboxStatus)){
            mode =  "Import";
        }
        if ("IN_PROGRESS".equals(restoreStatus)){
            mode =  "Restore";
        }
        if (mode == null){
            refreshPage();
            return;
        }
        if ("Import".equals(mode)) {
            // If backup was in progress, restart the backup. Else decide on sandbox or main import.
            if (("BACKUP_DONE".equals(importStatus) || "IN_PROGRESS".equals(backupStatus)) && "NOT_STARTED".equals(importSandboxStatus)){
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "IN_PROGRESS","Restarting backup operation.",
                                                                  "Restarting backup operation.");
                CSMigratorUIUtil.startBackup(custSetId, deployedApplicationCriteriaMap);
                refreshPage();
                return;
            }else if("IN_PROGRESS".equals(importSandboxStatus)){
                //Import to sandbox broke, destroy the sandbox
                String csmSandboxId = csMetadata.getCsmSandboxId();
                // A missing sandbox id skips the destroy; the import restart below still runs.
                if (csmSandboxId!=null && !csmSandboxId.isEmpty()) {
                    SandboxSupport sbSupport = SandboxSupport.getInstance();
                    Sandbox csmSandbox = sbSupport.getSandbox(csmSandboxId);
                    sbSupport.destroy(csmSandbox,true);
                }
                //Mark the backup as in progress and go ahead with import.
                CSMigratorUtil.setBackupStatus(custSetId, "IN_PROGRESS");   
                // Backup is set to IN_PROGRESS and Import to BACKUP_DONE, the same pair
                // refreshPage treats as ready to import, and the import is also started directly
                // below.
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "IN_PROGRESS","Restarting Import  operation.",
                                                                  "Restarting Import operation.");
                // go ahead with import sandbox operation, since the the earlier operation broke
                CSMigratorUtil.updateOverAllStatus(custSetId, mode, "BACKUP_DONE", offset);
                CSMigratorUIUtil.startImport(custSetId, deployedApplicationCriteriaMap);            
            }else if("SUCCESS".equals(importSandboxStatus) && "IN_PROGRESS".equals(importStatus)){
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "NOT_STARTED", "Restarting import operation after restore.",
                                                                  "Restarting import operation after restore.");                
                //Mark overall import restart to true
                CSMigratorUtil.updateImportRestartFlag(custSetId, true);
                //go ahead with restore
                CSMigratorUIUtil.startRestore(custSetId, deployedApplicationCriteriaMap,offset);

                //Kick an Import thread as this is a restart operation
                CSMigratorUIUtil.startRestartImportThread(custSetId, deployedApplicationCriteriaMap);
                refreshPage();
                return;
                }
            }
           else if ("Restore".equals(mode)){
                // Marking the whole set INDIVIDUAL state to Not_Started
                // and overall restore status to Not_Started
                //Check if backup zip exists, only then initiate restore.
                if ( csMetadata.isBackupZipAvailable()){
                    CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                      "NOT_STARTED",
                                                                      "Restarting restore operation.",
                                                                      "Restarting restore operation.");
                    // The status reset uses the set's own id and offset, while startRestore gets
                    // the page-flow id and offset.
                    CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), mode, "NOT_STARTED",csMetadata.getOffset());
                    CSMigratorUIUtil.startRestore(custSetId, deployedApplicationCriteriaMap, offset);                
                }else{
                    //No Backup Zip for this set, The current set has to be ignored and marked as ERROR
                    CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), mode, "ERRORED",csMetadata.getOffset());
                    // update importStatus in CSM_INCOMING_TRACKER table
                    CSMigratorUtil.updateStatusIncomingTracker(csMetadata.getId() + "","ERRORED", null);
                    CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode,
                                                                      "ERRORED",
                                                                      "Cannot restart restore as backup archive is not found.",
                                                                      "Cannot restart restore");                
                }
                refreshPage();
                return;
            }
    }

    // Helpers
    private Number getCustomizationSetIdFromRequest() {
         // Reads page-flow scope despite the name. Returns null when the key is missing or holds
         // something other than a Number.
         Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataImportId");
        Number custSetId = null;
         if (obj instanceof Number){
            custSetId =  (Number)obj;
        }
        return custSetId;     
    }
    
     private Number getCustomizationSetIdFromRequestForLog() {
         // Same lookup, under the key csMetaDataImportIdForLog.
         Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataImportIdForLog");
         Number custSetId = null;
         if (obj instanceof Number){
             custSetId = (Number) obj;
         }
         return custSetId;
    }
    
    private String getCsmSandboxIdFromRequest() {
        // Null unless the page-flow value is a String.
        Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csmSandboxId");
        String csmSandboxId = null;
        if (obj instanceof String){
            csmSandboxId = (String)obj;
        }
        return csmSandboxId;
    }
    
    private Integer getCustomizationSetImportOffset() {
        // Never returns null: a missing key or a non-Integer value gives 0, so a Long 1 stored
        // under the key is read as offset 0.
        Object objOffset =  RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataImportOffset");
        Integer offset = null;
        if (objOffset instanceof Integer){
            offset = (Integer)objOffset;
        }
        if (offset == null ){
            offset = 0;
        }
        return offset;
    }
    
    private void addOffsetToCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap, Integer offset) {
        // Criteria values are one-element arrays. The offset goes under CSM_IMPORT_OFFSET_KEY and
        // replaces any earlier offset.
        Object[] offsetObjectList = new Object[1];
        offsetObjectList[0] = offset;
        if (deployedApplicationCriteriaMap == null) {
            deployedApplicationCriteriaMap = new HashMap<String, Object[]>();
        }
        deployedApplicationCriteriaMap.put("CSM_IMPORT_OFFSET_KEY", offsetObjectList);
    }

    /**
     * Action listener for Button ShowLog
     * 
     * @param actionEvent
     */
    public void logRefreshActionListener(ActionEvent actionEvent) {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        // The log pane is repainted only when no sandbox is active; otherwise the sandbox error
        // popup is shown.
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
             AdfFacesContext.getCurrentInstance().addPartialTarget(this.logOutputText);
        }
    }

    /** 
     * Setter/Getter of this.logOutputText
     * (Customization Set Import log pane - output formatted component)
     * @param logOutputText
     */
    public void setLogOutputText(RichOutputFormatted logOutputText) {
        this.logOutputText = logOutputText;
    }

    public RichOutputFormatted getLogOutputText() {
        return this.logOutputText;
    }

    /**
     * Delegates to the util; isCsmSandboxRestoreDisabled uses it to disable restore for every set.
     */
    public boolean isHotPatchingInProgress() throws Exception, Throwable{
        return CSMigratorUIUtil.isHotPatchingInProgress();
    }
    
    /**
     * Checks if we need to disable restore for CSM with SBUSB enabled
     */
    public boolean isCsmSandboxRestoreDisabled() throws Throwable {
        // Restore is disabled during hot patching, when the newest set is IN_PROGRESS or LOADED,
        // when the set to restore cannot be unpublished, or when checkRestorePossibility blocks
        // it. The list is read before the hot-patch test.
        boolean result = false;
        List<CSUIMetaData> list = getCustomizationSetMDSData();
        //disable restore for all CS when hot patching is in progress
        if (isHotPatchingInProgress()) {
            return true;
        }
        if (list != null && !list.isEmpty()) {
            CSUIMetaData meta = list.get(0);
            if ("IN_PROGRESS".equals(meta.getMetaData().getImportStatus()) || "LOADED".equals(meta.getMetaData().getImportStatus())) {
                result = true;
            } else {
                // Scans from the newest set, skipping sets whose backup ERRORED or that were
                // aborted with backup NOT_STARTED. If every set is skipped, meta stays on the last
                // one. For sets A (aborted, backup NOT_STARTED) then B (backup SUCCESS), B is
                // checked.
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    meta = list.get(i);
                    if (!"ERRORED".equals(meta.getMetaData().getBackupStatus()) && !("NOT_STARTED".equals(meta.getMetaData().getBackupStatus()) && "ABORTED".equals(meta.getMetaData().getImportStatus()))) {
                        //Skip archives with errored backup or aborted before backup
                        break;
                    }
                }
                //Check whether the archive can be unpublished
                if (!CSMigratorUIUtil.isMetadataRevEligibleForUnpublish(meta.getMetaData())) {
                    result = true;
                    return result;
                }
            }
            // When the newest set is busy, result is already true, and this check still runs on
            // that set.
            Map<String, String> restoreValidationMap =
                CSMigratorUIUtil.checkRestorePossibility(meta.getMetaData().getId(), meta.getMetaData().getOffset());
            if (!restoreValidationMap.isEmpty() && restoreValidationMap.get("TITLE") != null && restoreValidationMap.get("TEXT") != null) {
                result = true;
            }
            return result;
        }
        return false;
    }

    public void setSelectionPopup(RichPopup selectionPopup) {
        this.selectionPopup = selectionPopup;
    }

    public RichPopup getSelectionPopup() {
        return selectionPopup;
    }
    public void validationLogRefreshActionListener(ActionEvent actionEvent) {
        //Get Sandbox EnabledFlag
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
           AdfFacesContext.getCurrentInstance().addPartialTarget(this.validateLogOutputText);
        }
    }

    public void setSelectionPopupRegion(RichRegion selectionPopupRegion) {
        this.selectionPopupRegion = selectionPopupRegion;
    }

    public RichRegion getSelectionPopupRegion() {
        return selectionPopupRegion;
    }

    /**
     * Returns the selection task flows of all customizable modules, cached under taskFlowMap. A
     * missing or empty cache is rebuilt on each call. A module is kept only when its selection
     * task-flow id splits on # into exactly two parts and that definition is found. Errors are
     * logged, and the partial list is stored.
     */
    public List<iteratorVariables> getMapIterate() {
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        List<iteratorVariables> iteratorMapNew = new ArrayList<iteratorVariables>();
        iteratorMapNew = (List<iteratorVariables>) map.get("taskFlowMap");
        int mapSize = 0;
        List<iteratorVariables> iteratorMap = new ArrayList<iteratorVariables>();
        try {
            // A null cache throws here and counts as size 0, which starts the rebuild.
            mapSize = iteratorMapNew.size();
        } catch (Exception e) {
            mapSize = 0;
        }
        if(mapSize <= 0){
        boolean validateFlagbyModule = false;
        try {
            List<CSMigrationMetadata> customizableModules = CSMigratorUIUtil.getAllCustomizableModules();
            for (CSMigrationMetadata csmig : customizableModules) {
                MetadataService service = MetadataService.getInstance();
                String taskflowIdStr = csmig.getSelectionTaskflowId();
                 validateFlagbyModule = true;
                 if (taskflowIdStr != null) {
                     if(!taskflowIdStr.isEmpty()) {
                        // For "/a/flow.xml#flow" the parts are the document "/a/flow.xml" and the
                        // id "flow". An id without # or with two of them is skipped without a log
                        // entry.
                        String[] taskflowIdParts = taskflowIdStr.split("#");
                         if(taskflowIdParts != null && taskflowIdParts.length == 2) {
                             TaskFlowId taskflowId = new TaskFlowId(taskflowIdParts[0],taskflowIdParts[1]);
                             TaskFlowDefinition taskflow = service.getTaskFlowDefinition(taskflowId);
                             if(taskflow != null) {
                                 iteratorVariables module = new iteratorVariables();
                                  module.setTaskFlowId(taskflowIdStr);
                                  module.setTitle(csmig.getDisplayName());
                                  iteratorMap.add(module);
                             } else {
                                 // A definition that cannot be found is logged at finest level and
                                 // skipped.
                                 CSMigratorUIUtil.getADFLogger().finest("Exception is getting taskflow for "+ csmig.getDisplayName());
                                 continue;
                             }
                         }
                    }
                }
            }
        } catch (Throwable e) {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred", e);
        }
        // An empty result is stored too, and an empty list leads to another rebuild on the next
        // call.
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("taskFlowMap",iteratorMap);
        }
        // Returns the value now held in page-flow scope, not the local list.
        return (List<iteratorVariables>)map.get("taskFlowMap");
    }
    /**
     * False when the task-flow list is empty or null; a null list throws on size, and the catch
     * returns false.
     */
    public boolean isShowTabs() {
        List<iteratorVariables> listNew = getMapIterate();
        try {
            if(listNew.size() <= 0) {
              return false;
            }
            } catch (Exception e) {
                return false;
            }
        return true;
    }

    /**
     * Needs taskFlowMap to be filled. indexValue from page-flow scope picks the entry, with 0 as
     * the default, so an empty list throws IndexOutOfBoundsException.
     */
    public String getTaskFlowIdDynamic() {
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        String taskFlowIdValue = "";
        List<iteratorVariables> iteratorMap = new ArrayList<iteratorVariables>();
        iteratorMap = (List<iteratorVariables>)map.get("taskFlowMap");
        if (map.get("indexValue") != null){
            taskFlowIdValue =iteratorMap.get((Integer)map.get("indexValue")).getTaskFlowId();
        } else{
            taskFlowIdValue =iteratorMap.get(0).getTaskFlowId();
        }
        return taskFlowIdValue;

    }

    public boolean renderValidateButton() throws Exception, Throwable {
        return CSMigratorUIUtil.isValidationFlagEnabledByModules();
    }

    /**
     * Builds the criteria map for the selection task flow. Id, offset and first-record marker come
     * from request scope and are copied into page-flow scope; with no request id, the page-flow
     * values are used. With an id and an offset other than -1, the map holds the set id, MDS file
     * id, temp folder, import status and a re-import flag. Otherwise it is empty.
     */
    public Map<String, Object[]> getCriteriaMapForSelectionTF() throws MDSException {
        Map requestScope = ADFContext.getCurrent().getRequestScope();
        Map pageFlowScope = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        Map<String, Object[]> criteriaMap  = new HashMap<String, Object[]>();
        
        Number csId = null;
        // -1 means no first-record marker was given; only 0 allows re-import.
        int eligibleForReimport = -1;
        // -1 means no offset was found, and the map then stays empty.
        int offSet = -1;
        try{
             Object custSetId  = requestScope.get("csMetaDataImportId");
             Object offSetNum  = requestScope.get("csMetaDataImportOffset");
             Object isFirstRecord = requestScope.get("CSFILTERED_METADATA_FIRSTRECORD");

            if(isFirstRecord != null) {
                eligibleForReimport = (Integer)isFirstRecord;
            }
                if(custSetId != null) {
                    csId = (Number)custSetId;
                }
                 if(offSetNum != null) {
                     offSet = (Integer)offSetNum;
                 }
            }catch(Exception e) {
                // A failed cast is printed, and the fields keep the values they held at that
                // point.
                e.printStackTrace();
            }
        if(csId != null) {
            // When the request has an id but no offset, -1 is written to page-flow scope and the
            // map stays empty.
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csMetaDataImportId", csId);
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csMetaDataImportOffset",  offSet);
        }else {
            Object custSetId  = pageFlowScope.get("csMetaDataImportId");
            Object offSetNum  = pageFlowScope.get("csMetaDataImportOffset");
            if(custSetId != null) {
                csId = (Number)custSetId;
            }
             if(offSetNum != null) {
                 offSet = (Integer)offSetNum;
             }
        }
        if (csId!=null && offSet!=-1) {
            // get mds file id..
            Number mdsFileId = CSMigratorUtil.getMDSFileId(csId, offSet,"Import");
            Map<String, String> statusMap = CSMigratorUIUtil.getCustomizationSetStatus(csId, offSet);

            // Each criteria value is a one-element array, as elsewhere in this class.
            Object[] csArray = new  Object[1];
            csArray[0] = csId;
            criteriaMap.put("customizationsetId", csArray);
            Object[] mdsArray = new  Object[1];
            mdsArray[0] = mdsFileId;
            criteriaMap.put("mdsFileId", mdsArray);
            Object[] locArray = new  Object[1];
            locArray[0] = System.getProperty("java.io.tmpdir");
            criteriaMap.put("customizationsetLocation", locArray);
            Object[] statusArray = new  Object[1];
            statusArray[0] = statusMap.get("importStatus"); 
            criteriaMap.put("importStatus", statusArray);
            // The sandbox, backup and restore statuses feed only the re-import test below and are
            // not put into the map.
            Object[] importSandboxStatusArray = new Object[1];
            importSandboxStatusArray[0] = statusMap.get("importSandboxStatus");       
            Object[] backupStatusArray = new  Object[1];
            backupStatusArray[0] = statusMap.get("backupStatus"); 
            Object[] restoreStatusArray = new Object[1];
            restoreStatusArray[0] = statusMap.get("restoreStatus");

            Object[] reimportEnabled = new Object[1];
            Object[] isUnifiedSandboxEnabled = new Object[1];
            isUnifiedSandboxEnabled[0] = statusMap.get("isUnifiedSandboxEnabled"); 
            
            reimportEnabled[0] = "NO";
             
             // For example, on the first record with flag Y, backup ERRORED and import LOADED give
             // YES, while backup ERRORED with import ABORTED gives NO. Any error during the test
             // leaves NO.
             try {           
                 // Re-import is possible for the first record with unified sandbox enabled, when the backup errored,
                 // or the import errored after a restore or after the import to sandbox finished
                 if(eligibleForReimport == 0  
                     && "Y".equals(isUnifiedSandboxEnabled[0]) 
                     && (("ERRORED".equals(backupStatusArray[0]) && !"ABORTED".equals(statusArray[0]))
                     || ("ERRORED".equals(statusArray[0]) && "RESTORED".equals(restoreStatusArray[0])) 
                     || ("ERRORED".equals(statusArray[0]) && ("ERRORED".equals(importSandboxStatusArray[0]) 
                     || "SUCCESS".equals(importSandboxStatusArray[0])) && "NOT_STARTED".equals(restoreStatusArray[0])))) 
                  {
                      reimportEnabled[0] = "YES";
                  }
            }catch(Throwable e) {
             CSMigratorUIUtil.getADFLogger().severe(" Error in getting reimport flag" + e.getLocalizedMessage());
            }
            criteriaMap.put("reimportEnabled", reimportEnabled);
            // A re-importable set needs its archive locally. If CS_<id>.jar is missing from the
            // temp folder and apps mode is on, the archive is downloaded and its outer zip
            // extracted. Failures are only logged.
            if("YES".equals(reimportEnabled[0])) {
                try {
                    String ucmFileName = "CS_" + mdsFileId + ".jar";
                    String ucmFileNamePath =
                        System.getProperty("java.io.tmpdir").toString() + File.separator + ucmFileName;
                    File file = new File(ucmFileNamePath);
                    boolean result = false;
                    result = file.exists();
                    if (!result) { //Check for current environment
                        if ("true".equals(System.getProperty("oracle.fusion.appsMode"))) {
                            CSMigratorUIUtil.downloadFileFromUCM(csId, ucmFileNamePath, //Download file from UCM
                                                                 "Import", 
                                                                 0);
                            CSMigratorUIUtil.extractCSOuterZipOnImport(ucmFileName,
                                                                       csId); //Extract outerZip

                        }
                    }
                } catch(Throwable e) {
                    CSMigratorUIUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCriteriaMapForSelectionTF",
                                            "Exception occurred while downloading csm archive from UCM: "+ e.getLocalizedMessage());
                }
            }
            // The import status and re-import flag are also kept in page-flow scope for the page.
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("importStatus", statusMap.get("importStatus"));
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("reimportEnabled", reimportEnabled[0]);
        } else {
            // With no id or no offset, the empty map is returned and the case is logged.
            CSMigratorUIUtil.getADFLogger().severe(" getCriteriaMapForSelectionTF::i Everything null" );
        }
        return criteriaMap;
        
    }

    
    /**
     * Save-and-close for the selection popup. If any data control in the current frame has a dirty
     * transaction, the set's SelectionBuild validateStatus becomes NOT_STARTED and
     * validationRequireFlag becomes true, at offset 0, and the frame is committed. Without a set
     * id the frame is still committed. The enclosing popup is then cancelled.
     */
    public void selectionSaveAndCancelListener(ActionEvent actionEvent) {
        try {
            boolean dirty = false;
            BindingContext bc = BindingContext.getCurrent();
            DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
            Collection<DCDataControl> dcCol = dcf.datacontrols();
            ControllerContext controllerContext = ControllerContext.getInstance();
            ViewPortContext currentRootViewPort = controllerContext.getCurrentRootViewPort();
            currentRootViewPort.isDataDirty();
            // Stops at the first dirty data control, so dirty ends true if any control was dirty.
            for (DCDataControl dCDataControl : dcCol) {
                dirty = dCDataControl.isTransactionDirty();

                if (dirty) {
                    break;
                }
            }
            if (dirty) {
                Map<String, Object[]> cmap = getCriteriaMapForSelectionTF();
                System.out.println(" criteriamap select " + cmap.keySet());
                CSMigratorUIUtil.getADFLogger().severe(" criteriamap select   " + cmap.keySet());
                Object[] custSetId = cmap.get("customizationsetId");
                if(custSetId!=null){
                    Number csSetId = (Number)custSetId[0];
                    System.out.println(" criteriamap select CustId " + custSetId);
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId " + custSetId);
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild",
                                                       "validateStatus", 0,
                                                       "NOT_STARTED");
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild",
                                                       "validationRequireFlag", 0,
                                                       "true");
                    dcf.commit();
                }
                else{
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId is null ");
                    dcf.commit();
                }
            }

            RichPopup parentPopup;
            try {
                // The popup is found by walking up from the button. Failures on this path add an
                // error message and are rethrown wrapped.
                parentPopup = retriveParentPopup(actionEvent.getComponent());
                parentPopup.cancel();
            } catch (Throwable t) {
                t.printStackTrace();
                CSMigratorUIUtil.getADFLogger().severe(" error when saving Selection UI changes  "+ t);
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, t.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(t);
            }
        } catch (Throwable t) {
          CSMigratorUIUtil.getADFLogger().severe(" error when saving Selection UI changes  "+ t);
          FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, null, t.getMessage());
          FacesContext context = FacesContext.getCurrentInstance();
          context.addMessage(null, msg); 
          throw new RuntimeException(t);
        }
    }

    /**
     * Same save logic as selectionSaveAndCancelListener, but the popup stays open.
     */
    public void selectionUISaveListener(ActionEvent actionEvent) {
        try{
              boolean dirty = false;
            BindingContext bc = BindingContext.getCurrent();
            DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
            Collection<DCDataControl> dcCol = dcf.datacontrols();
            ControllerContext controllerContext = ControllerContext.getInstance();
            ViewPortContext currentRootViewPort = controllerContext.getCurrentRootViewPort();
            currentRootViewPort.isDataDirty();
            for (DCDataControl dCDataControl : dcCol) {
                dirty = dCDataControl.isTransactionDirty();

                if (dirty) {
                    break;
                }
            }
            if (dirty) {
                Map<String, Object[]> cmap = getCriteriaMapForSelectionTF();
                System.out.println(" criteriamap select " + cmap.keySet());
                CSMigratorUIUtil.getADFLogger().severe(" criteriamap select   " + cmap.keySet());
                Object[] custSetId = cmap.get("customizationsetId");
                if(custSetId!=null){
                    Number csSetId = (Number)custSetId[0];
                    System.out.println(" criteriamap select CustId " + custSetId);
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId " + custSetId);
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild",
                                                       "validateStatus", 0,
                                                       "NOT_STARTED");
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild",
                                                       "validationRequireFlag", 0,
                                                       "true");
                    dcf.commit();
                }
                else{
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId is null ");
                    dcf.commit();
                }
            }
        }catch (Throwable t) {
           
            CSMigratorUIUtil.getADFLogger().severe(" error when saving Selection UI changes  "+ t);
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, null, t.getMessage());
            FacesContext context = FacesContext.getCurrentInstance();
            context.addMessage(null, msg);
            throw new RuntimeException(t);
        }
    }

    public void setUnsavedSelectionChanges(RichPopup unsavedSelectionChanges) {
        this.unsavedSelectionChanges = unsavedSelectionChanges;
    }

    public RichPopup getUnsavedSelectionChanges() {
        return unsavedSelectionChanges;
    }

    public void selectioWarningDialogListener(DialogEvent dialogEvent) {
        // OK hides the warning, cancels the enclosing selection popup and rolls back the frame.
        if (dialogEvent.getOutcome() == DialogEvent.Outcome.ok) {
            this.unsavedSelectionChanges.hide();
            RichPopup parentPopup;
            try {
                UIComponent parent = dialogEvent.getComponent().getParent();
                UIComponent parentPanel = parent.getParent();
                // The search for the popup starts two levels above the dialog. Pending changes are
                // rolled back after the popup is cancelled. Errors on this path are logged and shown.
                parentPopup = retriveParentPopup(parentPanel);
                parentPopup.cancel();
                BindingContext bc = BindingContext.getCurrent();
                DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
                dcf.rollback();
            } catch (Exception e) {
                CSMigratorUIUtil.getADFLogger().severe(" error when discarding Selection UI changes " + e);
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage()));
            }
        } else {
            // Any other outcome only closes the warning; the selection popup stays open with its
            // edits.
            this.unsavedSelectionChanges.hide();
        }
    }

    /**
     * Recurses through getParent until a RichPopup is found, and returns null when the tree holds
     * none.
     */
    private RichPopup retriveParentPopup(UIComponent comp) {
        // work our way up the component tree until we find a parent popup

        if (null == comp) {
            return null;
        }
        if (comp instanceof RichPopup) {
            return (RichPopup)comp;
        }
        return retriveParentPopup(comp.getParent());
    }

    /**
     * Shows the selection log tab only for sets with selection support whose selection build is
     * IN_PROGRESS or ERRORED. Exceptions are logged and give false; other throwables propagate.
     */
    public boolean getShowSelectionLog() throws Throwable {
        boolean showTab = false;
        try {
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,offset);
            if (csMetadata.isSelectionSupport()){
                // Get the selection build status
                Map<String, String> statusMap =
                    CSMigratorUIUtil.getCustomizationSetStatus(custSetId, offset);
                String selectionStatus =
                    statusMap.get("selectionBuildStatus");
                if (selectionStatus !=null && ("IN_PROGRESS".equals(selectionStatus) || "ERRORED".equals(selectionStatus) )){
                    showTab = Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CSMigratorUIUtil.getADFLogger().severe(" error when retrieving Selection log status "+ e);
        }
        return showTab;
    }

    /**
     * Selection log for the selected set and offset, read under mode SelectionBuild.
     */
    public String getSelectionBuildLogs() throws Throwable {
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        return CSMigratorUIUtil.getSelectionLog(custSetId, "SelectionBuild",offset);
    }
    /**
     * Stores the id as a one-element array under mdsFileId, replacing any earlier value.
     */
    private void addMdsFileIdToCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap,
                                           Number mdsFileId) {
        Object[] mdsFileIdArray = new Object[1];
        mdsFileIdArray[0] = mdsFileId;
        if (deployedApplicationCriteriaMap == null) {
            deployedApplicationCriteriaMap = new HashMap<String, Object[]>();
        }
        deployedApplicationCriteriaMap.put("mdsFileId", mdsFileIdArray);
    }
    
    /**
     * Enabled only when FND_CSM_ENABLE_VALIDATE is exactly "Y"; "y", "N" or a missing property
     * give false.
     */
    public boolean isValidateButtonEnabled()
    {
    	boolean result = false;
    	ConfigPropertyManager configMgr = ConfigPropertyManager.getConfigPropertyManager();
    	String propertyValue = configMgr.getProperty("FND_CSM_ENABLE_VALIDATE");
    	if (propertyValue != null){
            result = "Y".equals(propertyValue);
    	}
    	return result;
    }
    /**
     * Callback pair keyed by set id: doSuccess also receives the criteria map, and doError
     * receives the failure.
     */
    public static interface Result {

        void doSuccess(Number csSetId, Map<String, Object[]> criteriaMap);

        void doError(Number csSetId, Throwable throwable);

    }

}
