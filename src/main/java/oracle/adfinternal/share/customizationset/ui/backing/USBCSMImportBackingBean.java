/*
 * Backing bean for the customization set import page. It takes an uploaded archive, checks it,
 * registers its metadata, and then starts the long-running operations on a chosen row: backup,
 * import to sandbox, publish, validate, restore, abort and compact. Each operation gets the
 * selected set id, offset, mds file id and sandbox id, packed as one-element arrays in a criteria
 * map for the helper utilities. The chosen row is read from page flow scope keys
 * (csMetaDataImportId, csMetaDataImportOffset, csmSandboxId). Each button listener reads them
 * before opening its confirmation popup, and the matching dialog listener reads them again on
 * confirmation. Read results are cached in page flow scope under the *_CACHE keys, and refreshPage
 * reloads the list, clears most of those caches and finishes completed operations, so nearly every
 * action ends by calling it.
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
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxRuntimeSupport;
import oracle.adf.share.sandbox.SandboxState;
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
 * Request handlers and EL getters share the fields below. Popup fields are component bindings set
 * by the page; the remaining state is the row list, the caches in page flow scope and the poll
 * interval.
 */
public class USBCSMImportBackingBean {

    /**
     * Holds the value from the last upload change event; csFileUpload reads its input stream once
     * to copy it into the temp folder.
     */
    private UploadedFile csUploadFile;
    private RichPanelGroupLayout taskFlowRegions;
    /**
     * Only abortImportAction writes to this map, and the page reads it through getParameterMap. It
     * keeps the previous and current set id, the temp folder locations and the migration mode.
     */
    private Map<String, Object> parameterMap = new HashMap<String, Object>();

    /**
     * Built by getCustomizationSetMDSData. On reload it is cleared and refilled in place rather
     * than replaced, so every holder of this object sees the new rows. That includes the page flow
     * cache when getMetadataImportListFromCache stored it directly.
     */
    private List<CSUIMetaData> csmMetaDataList;
    private UIXIterator customizationSetMetaDataIterator;
    private UIXIterator csMetaDataIterator;
    private RichInputFile afInputFile;
    private RichPoll afPollObject;
    
    /**
     * Bound to the poll component through the getter and setter. refreshPage writes -1 back after
     * each refresh of a non-empty list and re-renders the poll, and the poll component treats a
     * negative interval as no polling.
     */
    private int pollingInterval = -1;
    
    /**
     * Ten dynamic regions bound by the page. Each one is paired with the getDynamicTaskFlowIdN
     * getter that has the same digit.
     */
    private RichRegion r1,r2,r3,r4,r5,r6,r7,r8,r9,r0;
    /**
     * One task flow id per region slot, indexed 0 to 9. The constructor fills every slot through
     * resetTaskFlows, and no method of this class assigns a slot after that.
     */
    private final String regionTaskFlowIds[] = new String[10];
    private String delimitedModules;
    
    /**
     * Popups and output components are transient because component bindings are not serialized
     * with the bean. After deserialization they stay null until the view binds them again.
     */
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
    private transient RichPopup usbOpBusyErrorPopup;

    private transient RichOutputFormatted logOutputText;
    
    private RichOutputText cyclicDependencyOutputText;
    private transient RichPopup cycleCheckPopup;
    private String cyclicDependencyMessageStr;
    
    private transient RichPopup moduleDisabledPopup;
    private transient RichPopup uploadValidationErrorPopup;
    /**
     * Title and text shown by uploadValidationErrorPopup. The upload, apply and restore checks all
     * fill them from the "TITLE" and "TEXT" entries of their validation maps.
     */
    private String uploadPopupErrorTitle;
    private String uploadPopupErrorMessage;
    /**
     * The restorable-sandbox warning uses its own title and message, taken from the
     * "WARNING_TITLE" and "WARNING_TEXT" entries of validateCSMSandboxForRestore.
     */
    private transient RichPopup restorableSandboxWarningPopup;
    private String restorableSandboxPopupWarnTitle;
    private String restorableSandboxPopupWarnMsg;
    
    /**
     * Keys passed to handleCancelImport to pick which stuck stage it cleans up. Each key is
     * compared with equals, so only these exact strings select a branch.
     */
    private static String BACKUP_STUCK="BACKUP_STUCK";
    private static String IMPORT_MAIN_STUCK="IMPORT_MAIN_STUCK";
    private static String RESTORE_STUCK="RESTORE_STUCK";
    private static String IMPORT_SANDBOX_STUCK="IMPORT_SANDBOX_STUCK";
    
    private transient RichPopup selectionPopup;
    private RichRegion selectionPopupRegion;
    private transient RichPopup unsavedSelectionChanges;
    
    private RichOutputFormatted validateLogOutputText;
    private RichOutputFormatted selectBuildLogOutput;
    /**
     * Page flow scope cache keys. refreshPage sets the inline metadata entries and the three
     * restore and compaction flags to null so their getters recompute, and it replaces the import
     * list entry. The customizable-modules and hot-patch entries are never reset here.
     */
    private static String INLINE_METADATA_CACHE = "metadataCache";
    private static String INLINE_METADATA_LIST_CACHE = "csUIMetadataListCache";
    private static String CSM_UI_METADATA_IMPORT_LIST_CACHE = "csUIMetadataImportListCache";
    private static String LASTMODULE_NOT_COMPACTED_CACHE = "LastModuleNotCompactedCache";
    private static String RESTORE_DISABLED_CACHE = "RestoreDisabledCache";
    private static String CSM_SANDBOX_RESTORE_DISABLED_CACHE = "CsmSandboxRestoreDisabledCache";
    private static String CSM_ALL_CUSTOMIZABLE_MODULES_CACHE = "CSM_ALL_CUSTOMIZABLE_MODULES_CACHE";
    private static String HOT_PATCH_IN_PROGRESS = "HOT_PATCH_IN_PROGRESS";
    private transient RichPopup warningSyncLabelPopup;
    private transient RichPopup tmpSpaceErrorPopup;
    private transient RichPopup tmpSpaceRestorePopup;
    
    /**
     * Runs once per bean instance. Until the slots change, every dynamic region resolves to the
     * placeholder flow set by resetTaskFlows.
     */
    public USBCSMImportBackingBean() {
        super();

        //Initialize regionTaskFlowIds to the dummy taskflow
        CSMigratorUIUtil.resetTaskFlows(regionTaskFlowIds);
    }

    public void setCsUploadFile(UploadedFile csUploadFile) {
        this.csUploadFile = csUploadFile;
    }

    public UploadedFile getCsUploadFile() {
        return csUploadFile;
    }
    
    /**
     * The module list is loaded at most once per page flow. The first call stores it under
     * CSM_ALL_CUSTOMIZABLE_MODULES_CACHE, later calls return that stored list, and refreshPage
     * leaves the entry in place.
     */
    public List<CSMigrationMetadata> getAllCustomizableModules() throws Throwable{
        CSMigratorUIUtil.getADFLogger().finest("Entering method : getAllCustomizableModules ");
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        List<CSMigrationMetadata> allCustomModulesCache = new ArrayList<CSMigrationMetadata>();
        allCustomModulesCache = (List)map.get(CSM_ALL_CUSTOMIZABLE_MODULES_CACHE);
        // A null entry, whether never set or explicitly stored as null, triggers the load and the
        // store.
        if( allCustomModulesCache == null) {
            allCustomModulesCache = CSMigratorUIUtil.getAllCustomizableModules(); 
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_ALL_CUSTOMIZABLE_MODULES_CACHE, allCustomModulesCache);
        }
        CSMigratorUIUtil.getADFLogger().finest("Exit the method : getAllCustomizableModules ");
        return allCustomModulesCache;  
    }

    public void setTaskFlowRegions(RichPanelGroupLayout taskFlowRegions) {
        this.taskFlowRegions = taskFlowRegions;
    }

    public RichPanelGroupLayout getTaskFlowRegions() {
        return taskFlowRegions;
    }      
    
    /**
     * Loads the resource bundle on every call and replaces each occurrence of the token
     * "ReleaseNumber" with the current version. For example, the text "built for ReleaseNumber"
     * with version V becomes "built for V". csFileUpload uses this text in place of the
     * validator's message for the incompatible-jar case.
     */
    public String getIncompatibleJarImportWarning() {
        ResourceBundle rs =
            BundleFactory.getBundle("oracle.adfinternal.share.customizationset.resBundle.CSMigrationResourceBundle");
        String warningMessage = rs.getString("WARNING_COMPATIBILITY_RELEASE");
        String currentPatchLevel = CSMigratorUIUtil.getCurrentVersion();
        warningMessage = warningMessage.replaceAll("ReleaseNumber",
                                                   currentPatchLevel);
        return warningMessage;
    
    }
    
    /**
     * Returns whether an inline notification exists, caching the result in page flow scope
     * @return true in case inline notification exists or else false
     */
    public boolean isInlineNotificationExists() throws Throwable{
        // Both values are cached in page flow scope. The lookup runs only when both entries are
        // null, which is the case on first use and after refreshPage clears them.
        CSMigratorUIUtil.getADFLogger().finest("Entering method : isInlineNotificationExists ");
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        CSMetadata metadata = (CSMetadata)map.get(INLINE_METADATA_CACHE);
        List<CSUIMetaData> csUIMetadataList = (List)map.get(INLINE_METADATA_LIST_CACHE);

        if( metadata == null && csUIMetadataList== null) {
            // If getCsMoForInlineNotification throws, the list is never assigned, so both null
            // values are stored and the next call tries again. If it returns null without
            // throwing, an empty list is stored, and later calls return false without searching
            // until refreshPage runs.
            try {
            CSMigratorUIUtil.getADFLogger().finest("Invoke getCsMoForInlineNotification method in : isInlineNotificationExists ");
            metadata = getCsMoForInlineNotification();
            csUIMetadataList = new ArrayList<CSUIMetaData>();
        if (metadata != null) {
                CSUIMetaData uiMetadata =
                    new CSUIMetaData(metadata, Status.NON_SYNTHETIC);
                csUIMetadataList.add(uiMetadata);
            }
            } catch (Throwable t) {
            CSMigratorUtil.getADFLogger()
                    .severe(USBCSMImportBackingBean.class.getName(),
                            "isInlineNotificationExists",
                            "Exception occurred while getting inline notifications: " + t.getLocalizedMessage());
             }
            // The result is cached even when nothing was found, so the search is not repeated on
            // every render.
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put(INLINE_METADATA_CACHE, metadata);
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put(INLINE_METADATA_LIST_CACHE, csUIMetadataList);
        } 
        CSMigratorUIUtil.getADFLogger().finest("Exit the method : isInlineNotificationExists ");
        // The answer depends only on the metadata. The cached list matters to
        // getCSMetaDataForInlineNotification, not to this boolean.
        if(metadata == null){
            return false;
        }else {
            return true;
        }
    }
    
    /**
     * Handles a new file in the upload field. It copies the file to the temp folder, unpacks and
     * checks it, and either shows the validation popup or registers the set and starts module
     * metadata generation for selection. The whole upload is refused while a sandbox is active.
     */
    public void csFileUpload(ValueChangeEvent valueChangeEvent) throws Throwable{
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(!sandBoxEnabledFlag){
        
        csUploadFile = (UploadedFile)valueChangeEvent.getNewValue();
        // The temp file is named CS_<id>.jar, with the id from getUUID. For example, id 42 gives
        // <tmpdir>/CS_42.jar. The same id later serves as the mds file id in the criteria map, and
        // getCsMoForInlineNotification builds a file name with the same pattern.
        Number mdsFileId =CSMigratorUIUtil.getUUID();
        String fileName = "CS_"+mdsFileId+".jar";
        String filePath =
            System.getProperty("java.io.tmpdir").toString() + File.separator + fileName;
        File outFile = new File(filePath);
        // A copy failure is rethrown as RuntimeException, so nothing is extracted or registered
        // for this upload.
        try {
            CSMigratorUIUtil.copy(csUploadFile.getInputStream(),
                                  new BufferedOutputStream(new FileOutputStream(outFile)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        CSMetadata inputZipDetails = null;
        Map<String, String> validationMap = new HashMap<String, String>();
        try {
            // Only the bare file name is passed to extractCSOuterZipOnImport, while the full path
            // is kept for the upload to file storage below.
            inputZipDetails =
                    CSMigratorUIUtil.extractCSOuterZipOnImport(fileName);
                validationMap =
                        CSMigratorUIUtil.validateUploadedJar(inputZipDetails);
                    String errorCode = null;
        // The upload is rejected only when the validation map is non-empty and holds both "TITLE"
        // and "TEXT". Any other map content, including a map with only one of the two keys, lets
        // the import proceed.
        if (!validationMap.isEmpty() &&
            validationMap.get("TITLE") != null &&
            validationMap.get("TEXT") !=
                null) {
                uploadPopupErrorTitle = validationMap.get("TITLE");
                // A case-insensitive match with the bundle's INCOMPATIBLE_JAR title replaces the
                // validator's text with the release-specific warning built by
                // getIncompatibleJarImportWarning.
                if(uploadPopupErrorTitle.equalsIgnoreCase(CSMigratorUIUtil.getBundleString("INCOMPATIBLE_JAR"))){
                    uploadPopupErrorMessage =
                        getIncompatibleJarImportWarning();
                }else
                uploadPopupErrorMessage =
                                    validationMap.get("TEXT");
                uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                return;
            }
            else {
              // The MDS document and extension object are created first, under the same mdsFileId
              // used for the temp file name. The rest of this branch then works against the stored
              // set id.
              CSMigratorUIUtil.generateCSMDSAndExtensionObject(inputZipDetails,mdsFileId);
              
              // The temp file is uploaded under the set id only when inputZipDetails exists and
              // the appsMode system property is exactly "true".
              if(inputZipDetails != null && "true".equals(System.getProperty("oracle.fusion.appsMode"))) {
                Number csSetId = inputZipDetails.getId();
                CSMigratorUIUtil.uploadFileToUCM(csSetId, filePath, "Import", 0);
               }
               //Set default value for Sandbox attributes on upload
              String sandboxEnabledflag = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
               // With the unified sandbox profile set to "Y", the flag and each non-null source or
               // target attribute from the archive are written to the ImportSandbox entry at
               // offset 0. Null attributes are skipped rather than written.
               if("Y".equals(sandboxEnabledflag)){
                 CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","isUnifiedSandboxEnabled",0,"Y");
                  if(inputZipDetails.getLatestMetaRevisionOfSource() != null){  
                    CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","latestMetaRevisionOfSource",0,inputZipDetails.getLatestMetaRevisionOfSource());
                 }
                 if(inputZipDetails.getFullCSExport() != null)
                 CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","fullCSExport",0,inputZipDetails.getFullCSExport());
                 if(inputZipDetails.getSourceHostInfo() != null)
                 CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","sourceHostInfo",0,inputZipDetails.getSourceHostInfo());
                 if(inputZipDetails.getLatestMetaRevisionOfTarget() != null)
                 CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","latestMetaRevisionOfTarget",0,inputZipDetails.getLatestMetaRevisionOfTarget());
               }
                      Map<String, Object[]> deployedApplicationCriteriaMap =
                            CSMigratorUIUtil.getDeployedApplicationMapCriteria();
                        // A new upload always starts at offset 0. The mds file id is added so the
                        // selection metadata trigger can find the files written above.
                        addOffsetToCriteriaMap(deployedApplicationCriteriaMap,0);
                        addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
                       CSMigratorUIUtil.triggerModuleMetadataForSelection(inputZipDetails.getId(),inputZipDetails,deployedApplicationCriteriaMap);
                    // Refreshing rebuilds the list and clears the caches, so the new set appears
                    // at once and the inline notification check runs again.
                    refreshPage();   
          }
        } catch (Exception e) {
            // Any Exception in extraction, validation or registration is shown as an error message
            // and then rethrown wrapped. A Throwable that is not an Exception is wrapped without a
            // message.
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
            FacesContext context = FacesContext.getCurrentInstance();
            context.addMessage(null, msg);
            throw new RuntimeException(e);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        } else {
            // When a sandbox is active, no copy or extraction takes place.
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
    }

    public String getCycleDetectionMessage(){
        return cyclicDependencyMessageStr;
    }
    
    /**
     * Returns the CSMetadata of the customization set to show as inline notification:
     * an in-progress one, or else the latest one from the incoming tracker.
     * @return CSMetadata describing the Inline Notification, or null if there is none
     */
    public CSMetadata getCsMoForInlineNotification() throws Throwable{
        // Looks first for an in-progress row in the freshly loaded list. Failing that, it uses the
        // incoming tracker, then makes sure the set's MO document and sandbox attributes exist,
        // reloads, and returns the row with the tracker's mdsFileId.
        List<CSUIMetaData> list = null;
        CSMetadata metadata = null;
            // The reload also replaces the import list cache, so the page shows what was just
            // read.
            list = new ArrayList<CSUIMetaData>(getCustomizationSetMDSData(true));
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_UI_METADATA_IMPORT_LIST_CACHE, list);
        // The list is sorted newest first, so the first row for which verifyInProgressOperation
        // returns non-null is the newest in-progress set. That row is returned without checking
        // the tracker.
        if (list!=null && !list.isEmpty()) {
                Iterator<CSUIMetaData> iterator = list.iterator();
                while (iterator.hasNext()) {
                    CSUIMetaData md = iterator.next();
                    metadata = md.getMetaData();
                    if(CSMigratorUIUtil.verifyInProgressOperation(metadata)!= null)
                       return metadata;
               }
           }
        // An IN_PROGRESS tracker record takes precedence over a NOT_APPLIED one. With neither,
        // there is nothing to notify and null is returned.
        Map<String,String> trackerRecord = CSMigratorUtil.getLatestCsSetIdFromTracker("IN_PROGRESS");
        if(trackerRecord==null){
             trackerRecord = CSMigratorUtil.getLatestCsSetIdFromTracker("NOT_APPLIED");
            if(trackerRecord==null)
                return null;
        }
        String ucmFileID = trackerRecord.get("UcmFileId");
        String mdsFileIdTemp   = trackerRecord.get("mdsFileId");
    // The mdsFileId must be present and numeric. An empty value throws here, and a non-numeric
    // value makes the BigInteger constructor throw NumberFormatException.
    if(mdsFileIdTemp == null || mdsFileIdTemp.isEmpty())
        throw new Exception("Error fetching mdsFileId from Incoming Tracker");
    BigInteger mdsFileId = new BigInteger(mdsFileIdTemp);
    CSMetadata inputZipDetails = null;
    // The archive is downloaded and unpacked only when the appsMode system property is "true".
    // Otherwise inputZipDetails stays null and the exception below is thrown, which both callers
    // catch and log.
    if("true".equals(System.getProperty("oracle.fusion.appsMode"))){
        String ucmFileName = "CS_"+mdsFileId+".jar";
        String ucmFileNamePath =
            System.getProperty("java.io.tmpdir").toString() + File.separator + ucmFileName;
            CSMigratorUIUtil.downloadFileFromUCM(mdsFileId, ucmFileNamePath, "Download", 0);
            inputZipDetails = CSMigratorUIUtil.extractCSOuterZipOnImport(ucmFileName);
    }
    if(inputZipDetails==null)
        throw new Exception("Exception occured while extracting outerzip..");

    // Check for the customization set MO document in MDS
    String docPath = "/oracle/adf/share/customizationsets/CS_"+mdsFileId+"_MO.xml";

    // The document is generated only when missing, so repeated notifications for the same tracker
    // record do not regenerate it.
    boolean isExists = CSMigratorUtil.checkMetadataInMDS(docPath);
    if(!isExists){
        // Generate the MDS objects if not present
        CSMigratorUIUtil.generateCSMDSAndExtensionObject(inputZipDetails,mdsFileId);
        
    }   
    // Applies the same ImportSandbox defaults as csFileUpload, plus the tracker's UcmFileId, which
    // is written whenever the profile is "Y".
    String sandboxEnabledflag =
            CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
          //Set default value for Sandbox attributes on upload
         if("Y".equals(sandboxEnabledflag)){
          CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","isUnifiedSandboxEnabled",0,"Y");
           CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","UcmFileId",0,ucmFileID);
           if(inputZipDetails.getLatestMetaRevisionOfSource() != null)
          CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","latestMetaRevisionOfSource",0,inputZipDetails.getLatestMetaRevisionOfSource());
          if(inputZipDetails.getLatestMetaRevisionOfTarget() != null)
            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","latestMetaRevisionOfTarget",0,inputZipDetails.getLatestMetaRevisionOfTarget());
          if(inputZipDetails.getFullCSExport() != null)
            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","fullCSExport",0,inputZipDetails.getFullCSExport());
          if(inputZipDetails.getSourceHostInfo() != null)
            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","sourceHostInfo",0,inputZipDetails.getSourceHostInfo());
            if(ucmFileID != null)
            CSMigratorUtil.updateCSMMOProperty(inputZipDetails.getId(),"ImportSandbox","UcmFileId",0,ucmFileID);
            

         }
            CSMetadata metadataTemp = null;
            
                // The list is reloaded again because the MO document may have just been created,
                // and the new row must be present for the match below.
                list = new ArrayList<CSUIMetaData>(getCustomizationSetMDSData(true)); 
                AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_UI_METADATA_IMPORT_LIST_CACHE, list);

            if (list!=null && !list.isEmpty()) {
                    Iterator<CSUIMetaData> iterator = list.iterator();
            if ( iterator!=null) {
                        while (iterator.hasNext()) {
                            CSUIMetaData md = iterator.next();
                            metadata = md.getMetaData();
                            if(metadata!=null){
                            // Ids are compared by their string forms, because one is a BigInteger
                            // and the other any Number. For example, 42 and 42 both print as "42".
                            // With no match, null is returned.
                            if(mdsFileId.toString().equals(metadata.getMdsFileId().toString()))
                            {
                                metadataTemp=metadata;
                                break;
                            }
                        }
               }
           }
        }
                return metadataTemp;
    }

    /**
     * Synchronized on the bean so that overlapping poll and action requests do not process the
     * same finished rows at the same time.
     */
    private synchronized void refreshPage() throws Throwable{
    // Iterates over a copy because the loop calls getCustomizationSetMDSData(true), which clears
    // and refills csmMetaDataList. Iterating that list directly would fail with a concurrent
    // modification error.
    List<CSUIMetaData> list = new ArrayList<CSUIMetaData>(getCustomizationSetMDSData(true));
    String sandboxEnabledflag = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
      // Clearing these entries makes the next isInlineNotificationExists,
      // getCSMetaDataForInlineNotification, isLastModuleNotCompacted, isRestoreDisabled and
      // isCsmSandboxRestoreDisabled recompute from the new list.
      AdfFacesContext.getCurrentInstance().getPageFlowScope().put(INLINE_METADATA_CACHE, null);
      AdfFacesContext.getCurrentInstance().getPageFlowScope().put(INLINE_METADATA_LIST_CACHE, null);
      AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_UI_METADATA_IMPORT_LIST_CACHE, list);
      AdfFacesContext.getCurrentInstance().getPageFlowScope().put(LASTMODULE_NOT_COMPACTED_CACHE, null);
      AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_SANDBOX_RESTORE_DISABLED_CACHE, null);
      AdfFacesContext.getCurrentInstance().getPageFlowScope().put(RESTORE_DISABLED_CACHE, null);
    
        // The per-row steps below run only when there are rows. With an empty list, only the
        // iterator and possibly the file input are re-rendered.
        if (( list!=null) && (!list.isEmpty())) {
            boolean shouldPoll = false;
            boolean anyCSMInProgress = false;
            Iterator<CSUIMetaData> iterator = list.iterator();
            while (iterator.hasNext()) {
                CSUIMetaData md = iterator.next();

                CSMetadata metadata = md.getMetaData();
                
                if (!shouldPoll)
                    shouldPoll = "IN_PROGRESS".equals(metadata.getImportStatus());
                // A successful import is finished here. The outer archive is deleted, the row is
                // marked APPLIED_COMPACTED at its own offset, the tracker is updated under the
                // sandbox profile, the cache is reloaded, and active sandboxes edited with the app
                // composer tool are marked non-publishable.
                if ( "SUCCESS".equals(metadata.getImportStatus())) {
                    CSMigratorUIUtil.deleteCSOuterZip(metadata.getId(), metadata, "Import");
                    CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Import", "APPLIED_COMPACTED",metadata.getOffset());
                     if(sandboxEnabledflag != null && "Y".equals(sandboxEnabledflag))
                       CSMigratorUtil.updateStatusIncomingTracker(metadata.getId()+"",  "APPLIED", null);
                    // Reload the cached list with the latest import status
                    AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_UI_METADATA_IMPORT_LIST_CACHE, getCustomizationSetMDSData(true));
                    CSMigratorUIUtil.markActiveUSBsWithAppComposerToolAsNonPublishable();
                }else if("SUCCESS".equals(metadata.getRestoreStatus())){
                    // Mark the entry as Restored
                    CSMigratorUtil.updateOverAllStatus(metadata.getId(), "Restore", "RESTORED",metadata.getOffset());
                    // For a restored row under the unified sandbox profile, the tracker is set to
                    // RESTORED and its delta set ids are marked INVALID.
                    if(sandboxEnabledflag != null && "Y".equals(sandboxEnabledflag)){
                        CSMigratorUtil.updateStatusIncomingTracker(metadata.getId()+"",  "RESTORED", null);
                        CSMigratorUtil.updateDeltaCsSetIdsStatus(metadata.getId()+"" , "INVALID");
                    }
                    
                    // Reload the cached list with the latest import status
                    AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_UI_METADATA_IMPORT_LIST_CACHE, getCustomizationSetMDSData(true));
                }else if ("BACKUP_DONE".equals(metadata.getImportStatus()) && "IN_PROGRESS".equals(metadata.getBackupStatus())) {
                    // Backup has finished but the import has not started, so the import starts
                    // now. doSuccessForImport ends with its own refreshPage, which runs nested
                    // inside this loop while the outer loop continues over its own copy.
                    doSuccessForImport(metadata.getId());
                }else {
                     // A missing sandbox counts as unpublished. Otherwise its state string is
                     // tested against the PUBLISHED condition.
                     Sandbox csmSandbox = SandboxSupport.getInstance().getSandbox(metadata.getCsmSandboxId());
                     boolean isSandboxPublished = false;
                     if(csmSandbox != null) {
                       SandboxState state = csmSandbox.getState();                      
                       isSandboxPublished = (state != null && (SandboxState.Condition.PUBLISHED.eval(state.toString())));
                     }
                     // A published sandbox import whose row needs an implicit restore starts that
                     // restore here. startRestore also calls refreshPage, nested.
                     if("SUCCESS".equals(metadata.getImportSandboxStatus())&& isSandboxPublished && CSMigratorUIUtil.implicitRestoreNeeded(metadata)){                                                                       
                                startRestore(metadata.getId(),metadata.getOffset());
                     }
                }

                // Any row with an operation still reported as running keeps the custom MDS
                // instances. They are released only when no row reports one.
                if (!anyCSMInProgress &&
                    (CSMigratorUIUtil.verifyInProgressOperation(metadata) != null))
                    anyCSMInProgress = true;
            }
            if(!anyCSMInProgress){
                CSMigratorInternalMDSUtil.checkAndReleaseCustomMDSInstances();
            }
            // After each refresh of a non-empty list the poll interval is set to -1 and the poll
            // component is re-rendered with that value.
            pollingInterval=-1;
            AdfFacesContext.getCurrentInstance().addPartialTarget(afPollObject);
        }
        // The table iterator is always re-rendered. The upload field is re-rendered only when the
        // sandbox profile value is present and not "Y".
        AdfFacesContext.getCurrentInstance().addPartialTarget(customizationSetMetaDataIterator);
        if(sandboxEnabledflag != null && !"Y".equals(sandboxEnabledflag))
        AdfFacesContext.getCurrentInstance().addPartialTarget(afInputFile);
    }

    public void fetchSelectionPopup(PopupFetchEvent fetchEvent) {
        try {
            // Marks the current request so that preferences are refreshed when the selection popup
            // content is fetched. A failure is printed and logged, and the popup still opens.
            ADFContext.getCurrent().getRequestScope().put("request_param_preferences_refresh", Boolean.TRUE);
        } catch (Throwable e) {
            e.printStackTrace();
            CSMigratorUIUtil.getADFLogger().severe(" Return action listener " + " errr " + e);
        }
        
    }
    
    public void cancelSelectionPopup(PopupCanceledEvent returnEvent){
        try{
            
           // Reloads the rows into the page flow cache and re-renders the table. It then rolls
           // back the current data control frame, so any uncommitted selection edits are dropped
           // when the popup is cancelled.
           List<CSUIMetaData> list = getCustomizationSetMDSData(true);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_UI_METADATA_IMPORT_LIST_CACHE,getCustomizationSetMDSData(true));
       AdfFacesContext.getCurrentInstance().addPartialTarget(customizationSetMetaDataIterator);
        // Errors anywhere in this block are printed and logged but not rethrown, so cancelling the
        // popup never fails the request.
        BindingContext bc = BindingContext.getCurrent();
        DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
                dcf.rollback();
            }catch (Throwable e) {
                e.printStackTrace();
                CSMigratorUIUtil.getADFLogger().severe(" Return action listener " + " errr " + e);
            } 
    }

    public void setCustomizationSetMetaDataIterator(UIXIterator customizationSetMetaDataIterator) {
        this.customizationSetMetaDataIterator = customizationSetMetaDataIterator;
    }

    public UIXIterator getCustomizationSetMetaDataIterator() {
        return customizationSetMetaDataIterator;
    }

    /**
     * Returns the live map, not a copy, so page bindings see the entries written by
     * abortImportAction.
     */
    public Map getParameterMap() {
        return parameterMap;
    }

    /**
     * Returns at most one row, the set to show as the inline notification. The result is cached
     * under INLINE_METADATA_LIST_CACHE until refreshPage resets it.
     */
    public List<CSUIMetaData> getCSMetaDataForInlineNotification() throws Throwable{
        CSMigratorUIUtil.getADFLogger().finest("Entering method : getCSMetaDataForInlineNotification ");
        List<CSUIMetaData> csUIMetadataList = new ArrayList<CSUIMetaData>();
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        csUIMetadataList = (List)map.get(INLINE_METADATA_LIST_CACHE);
        // If the lookup throws, the error is logged and handled like finding nothing.
        if(csUIMetadataList == null) {
        csUIMetadataList = new ArrayList<CSUIMetaData>();
        CSUIMetaData uiMetadata =null;
        CSMetadata csMetadata = null;
        try{
            CSMigratorUIUtil.getADFLogger().finest("Invoke getCsMoForInlineNotification method in : getCSMetaDataForInlineNotification ");
            csMetadata = getCsMoForInlineNotification();
        }catch (Throwable t) {
            CSMigratorUtil.getADFLogger()
                    .severe(USBCSMImportBackingBean.class.getName(),
                            "getCSMetaDataForInlineNotification",
                            "Exception occurred while getting inline notifications: " + t.getLocalizedMessage());
         }
        // When nothing is found, refreshPage runs, which also sets this cache entry to null. The
        // put below then stores the empty list, so later calls return it without searching again.
        if(csMetadata == null){
            refreshPage();
         }else {
            uiMetadata = new CSUIMetaData(csMetadata, Status.NON_SYNTHETIC);
            CSMigratorUIUtil.getADFLogger().finest("Metadata name : " +csMetadata.getName() +
                                       "Metadata id " +csMetadata.getId());
            csUIMetadataList.add(uiMetadata);
         }   
        // The list is stored even when empty, so "no notification" is cached just like a found
        // row.
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put(INLINE_METADATA_LIST_CACHE, csUIMetadataList);
    }
        CSMigratorUIUtil.getADFLogger().finest("Exit the method : getCSMetaDataForInlineNotification ");
        return csUIMetadataList;
    }
    /**
     * The no-argument form never forces a reload. It returns the field list and loads it only on
     * first use.
     */
    public List<CSUIMetaData> getCustomizationSetMDSData() throws Throwable {
        return getCustomizationSetMDSData(false);
    }
    
    /**
     * False only when the filtered view has no rows. This includes the case where the only row is
     * shown as the inline notification.
     */
    public boolean getShowFilteredCSMDSDataFlag() throws Throwable {
        boolean showData = true;
        List<CSUIMetaData> filteredData = getCustomizationSetMDSDataFiltered();
        if(filteredData.size() < 1) {
            showData = false;
        }
        return showData;
    }
    
    public List<CSUIMetaData> getCustomizationSetMDSDataFiltered() throws Throwable {
        CSMigratorUIUtil.getADFLogger().finest("Entering method : getCustomizationSetMDSDataFiltered ");
        List <CSUIMetaData>  csUIMetadataListCache= new ArrayList<CSUIMetaData>();
        csUIMetadataListCache = getMetadataImportListFromCache(false);
        // With exactly one cached row and an inline notification present, the filtered view is
        // empty. With two or more rows all are returned, and getFilteredIteratorStartValue returns
        // 1 so the table can skip the first.
        if( csUIMetadataListCache!=null && csUIMetadataListCache.size()==1 && isInlineNotificationExists()) {
            // A new empty list is returned: the cached one is the same object held under
            // CSM_UI_METADATA_IMPORT_LIST_CACHE, and possibly csmMetaDataList, so it stays as is.
            csUIMetadataListCache = new ArrayList<CSUIMetaData>();
        }
        
        CSMigratorUIUtil.getADFLogger().finest("Exit method : getCustomizationSetMDSDataFiltered ");
        return csUIMetadataListCache; 
    }
    /**
     * Starts at 1 when the inline notification exists, otherwise at 0. For example, three rows
     * with a notification show rows 1 and 2 in the table.
     */
    public int getFilteredIteratorStartValue() throws Throwable {
        int startValue = 0;
        if(isInlineNotificationExists()){
            startValue = 1;
        }
        return startValue;
    }
    
    /**
     * Sorts rows newest first by creation time, comparing o2 to o1. For example, rows created at
     * times 5 and 9 come out as 9, 5. A row with a null creation time fails the comparison.
     */
    private final Comparator<CSUIMetaData> comparator = new Comparator<CSUIMetaData>() {

        public int compare(final CSUIMetaData o1, final CSUIMetaData o2) {
            return o2.getMetaData().getCreatedOn().compareTo(o1.getMetaData().getCreatedOn());
        }

        // Delegates to Object equality, so two comparator instances are equal only when they are
        // the same object.
        public boolean equals(final Object obj) {
            return super.equals(obj);
        }
    };      
    public List<CSUIMetaData> getCustomizationSetMDSData(boolean reload) throws Throwable {

        // The archive lock check runs on every call, including calls that return the cached list
        // without reloading.
        CSMigratorUIUtil.checkAndUnlockCSMArchiveLock();
        Map<Number,Integer> offsetMap = new HashMap<Number,Integer>();
        // Reloads when forced, or on first use when the field is still null. Otherwise the
        // previous list and its offsets are returned unchanged.
        if (reload || csmMetaDataList == null) {     
            // The existing list object is kept and cleared, so the page flow cache and earlier
            // callers holding it see the new rows.
            csmMetaDataList = csmMetaDataList == null ? new ArrayList<CSUIMetaData>() : csmMetaDataList;
            csmMetaDataList.clear();
            for(CSMetadata csMetaData : CSMigratorUIUtil.getCustomizationSetMDSDataForSB("Import")) {
                // Keeps only import entries, and drops sets whose current run was started through
                // WLST.
                if(csMetaData.isImport() && !CSMigratorWLSTUtil.isWLSTInvocation(csMetaData.getId())) {
                    csmMetaDataList.add(new CSUIMetaData(csMetaData, Status.NON_SYNTHETIC));
                }
            }
            // Sorting happens before the restorable and offset passes, because both depend on
            // newest-first order.
            Collections.sort(csmMetaDataList ,comparator);
            
            // Only the newest APPLIED_COMPACTED row is marked RESTORABLE. Older applied rows keep
            // NON_SYNTHETIC.
            for(CSUIMetaData csUIMetaData: csmMetaDataList) {
                CSMetadata csMetadata = csUIMetaData.getMetaData();
                if("APPLIED_COMPACTED".equals(csMetadata.getImportStatus())) {
                    csUIMetaData.setStatus(Status.RESTORABLE);
                    break;
                }
            }
            // Set the Offset values:
            for(CSUIMetaData csUIMetaData: csmMetaDataList) {
                CSMetadata csMetadata = csUIMetaData.getMetaData();
                if(csMetadata.isImport()) {
                    // Offsets count repeated entries of the same set id in newest-first order. For
                    // example, ids A, B, A get offsets 0, 0, 1, so offset 0 is always the newest
                    // entry of a set. offsetMap is new on each call, so counts start again at
                    // every reload.
                    Integer offset = offsetMap.get(csMetadata.getId());
                    if(offset == null) {
                        offset = 0;
                        offsetMap.put(csMetadata.getId(), 0);
                    } else {
                        offset++;
                        offsetMap.put(csMetadata.getId(), offset);
                    }
                    // The offset is written onto the metadata object itself. Later reads of
                    // getOffset, such as in refreshPage, return this list position.
                    csMetadata.setOffset(offset);
                }
            }
        }
        return csmMetaDataList;
    }
    
    public boolean isLastModuleNotCompacted() throws Throwable {
        Boolean latestCompactedStatus = false;
        latestCompactedStatus = (Boolean)ADFContext.getCurrent().getPageFlowScope().get(LASTMODULE_NOT_COMPACTED_CACHE);
        // Computed once and cached until refreshPage sets the entry to null. An empty or missing
        // list gives false.
        if (latestCompactedStatus==null){
        List<CSUIMetaData> list = getMetadataImportListFromCache(false);
        if((list != null) &&  (!list.isEmpty())){
            // The loop always ends after the first row, so only the newest entry decides the
            // result.
            for (Iterator<CSUIMetaData> iterator = list.iterator(); iterator.hasNext(); ) {
                CSUIMetaData meta = iterator.next();
                // True when the newest row's import is IN_PROGRESS, LOADED, BACKUP_DONE or
                // ERRORED_IN_PROGRESS, or its restore is IN_PROGRESS, and its restore status is
                // not RESTORED.
                if ((("IN_PROGRESS").equals(meta.getMetaData().getImportStatus()) ||
                    "LOADED".equals(meta.getMetaData().getImportStatus()) ||
                        "BACKUP_DONE".equals(meta.getMetaData().getImportStatus()) ||
                        "ERRORED_IN_PROGRESS".equals(meta.getMetaData().getImportStatus()) ||                           
                    "IN_PROGRESS".equals(meta.getMetaData().getRestoreStatus())) && (!"RESTORED".equals(meta.getMetaData().getRestoreStatus()))) {
                    latestCompactedStatus = true;
                }else{
                    latestCompactedStatus = false;
                }
                break;
            }
        }else{
            latestCompactedStatus = false;
        }
            ADFContext.getCurrent().getPageFlowScope().put(LASTMODULE_NOT_COMPACTED_CACHE,latestCompactedStatus);
        }
        return latestCompactedStatus==null?false:latestCompactedStatus;
    }
    
    public boolean isRestoreDisabled() throws Throwable {
        Boolean restoreDisabled = false;
        restoreDisabled = (Boolean)ADFContext.getCurrent().getPageFlowScope().get(RESTORE_DISABLED_CACHE);
        // Recomputed whenever the cached entry is null. That happens after refreshPage and in
        // every case where no explicit value was stored.
        if(restoreDisabled == null){
        List<CSUIMetaData> list = getMetadataImportListFromCache(false);
   
        if ((list != null) && (!list.isEmpty())) {
            // Only the newest row is checked. IN_PROGRESS or LOADED stores true. Any other state
            // leaves the value null, which is cached as null, so the check runs again on the next
            // call and returns false.
            CSUIMetaData meta = list.get(0);
            if ("IN_PROGRESS".equals(meta.getMetaData().getImportStatus()) ||
                "LOADED".equals(meta.getMetaData().getImportStatus()))
            restoreDisabled= true;
        }else{
            restoreDisabled = false;
        }
          ADFContext.getCurrent().getPageFlowScope().put(RESTORE_DISABLED_CACHE, restoreDisabled);
        }
        return restoreDisabled==null?false:restoreDisabled;
    }

    public void disclosureListener(DisclosureEvent disclosureEvent)   {
        // Re-renders the component that fired the disclosure, so its newly shown content is sent
        // in the partial response.
        AdfFacesContext.getCurrentInstance().addPartialTarget(disclosureEvent.getComponent());
    } 

    public void setAfInputFile(RichInputFile afInputFile) {
        this.afInputFile = afInputFile;
    }

    public RichInputFile getAfInputFile() {
        return afInputFile;
    }   
    
    /**
     * Confirmation handler for abort. It exits the user from any unified sandbox, destroys the
     * set's CSM sandbox when one exists, then marks Import and ImportSandbox ABORTED and the
     * tracker ABORTED, and refreshes.
     */
    public synchronized void abortCustomizationSet(DialogEvent dialogEvent) throws Throwable  {            
        // Answering "no" leaves every status unchanged.
        if (dialogEvent.getOutcome().equals(
            DialogEvent.Outcome.no))    
            return;
        CSMigratorUIUtil.checkAndExitUserfromUSB();
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId =
            getCustomizationSetIdFromRequest();
        // The offset getter falls back to 0, so the value is never null and the intValue call
        // below is safe.
        Integer offset = getCustomizationSetImportOffset();
        if(offset != null){
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
        }     
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
        String csmSandboxIdFrommeta =csMetadata.getCsmSandboxId();
        String csmSandboxId =
            getCsmSandboxIdFromRequest();
        Object sandboxIdArray[] = new Object[1];
        // The sandbox is handled only when the page supplies a non-empty sandbox id and the stored
        // metadata also has one. Otherwise the else branch only writes the ABORTED statuses.
        if(csmSandboxId!=null && !csmSandboxId.isEmpty()&& csmSandboxIdFrommeta !=null ) {
            sandboxIdArray[0] =csmSandboxId;
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            deployedApplicationCriteriaMap.put("unifiedSandboxId",sandboxIdArray);
            // A sandbox id that no longer resolves is skipped, and the statuses are still set to
            // ABORTED.
            Sandbox csmSandbox = SandboxSupport.getInstance().getSandbox(csmSandboxId);
            try{
            if(csmSandbox != null)
            SandboxSupport.getInstance().destroy(csmSandbox);
            } catch (Exception e) {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(e);
            } finally {
                // The unlock runs even when destroy fails. A destroy failure shows an error
                // message and rethrows, so the ABORTED updates below do not run.
                SandboxSupport.getInstance().unlock(null);
            }
               // Statuses are written at offset 0 whatever row offset was selected.
               CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ABORTED", 0);
               CSMigratorUtil.updateOverAllStatus(custSetId, "ImportSandbox", "ABORTED", 0);
               CSMigratorUtil.updateStatusIncomingTracker(custSetId+"",  "ABORTED", null);
               refreshPage();
        } else {
                CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ABORTED", 0);
                CSMigratorUtil.updateOverAllStatus(custSetId, "ImportSandbox", "ABORTED", 0);
                CSMigratorUtil.updateStatusIncomingTracker(custSetId+"",  "ABORTED", null);
                refreshPage();   
            }
    }      
    /**
     * Confirmation handler for preview. It enters the set's CSM sandbox as the current user,
     * switches the session to preview mode and redirects to the home page. Nothing happens when
     * either sandbox id is missing.
     */
    public synchronized void preivewSandboxCustomizationSet(DialogEvent dialogEvent) throws Throwable  {            
        if (dialogEvent.getOutcome().equals(
            DialogEvent.Outcome.no))    
            return;
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId =
            getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if(offset != null){
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
        }     
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
        String csmSandboxIdFrommeta =csMetadata.getCsmSandboxId();
        String csmSandboxId =
            getCsmSandboxIdFromRequest();
        Object sandboxIdArray[] = new Object[1];
        if(csmSandboxId!=null && !csmSandboxId.isEmpty()&& csmSandboxIdFrommeta !=null ) {
            sandboxIdArray[0] =csmSandboxId;
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            try{   
            Sandbox csmSandbox = SandboxSupport.getInstance().getSandbox(csmSandboxId);
            // Entering the sandbox must come before setting the preview mode and redirecting, so
            // the home page opens inside that sandbox. Any failure is shown as an error message
            // and rethrown.
            SandboxRuntimeSupport.getInstance().enterUserSandbox(csmSandbox);
               SandboxSessionSupport sessionSuport = SandboxSessionSupport.getInstance(); 
               sessionSuport.setMode("preview");
               SandboxUIUtil.redirectToHomePage();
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
     * Confirmation handler for importing a set into its sandbox. It blocks sets already compacted
     * in the tracker, resets a failed earlier attempt to LOADED, marks the import IN_PROGRESS and
     * starts the backup, which begins the sandbox import chain.
     */
    public synchronized void importToSandboxCustomizationSet(DialogEvent dialogEvent) throws Throwable  {            
        if (dialogEvent.getOutcome().equals(
            DialogEvent.Outcome.no))    
            return;
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId =
            getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        // For this flow the mds file id is looked up under the ImportSandbox mode, not Import.
        Number mdsFileId = CSMigratorUtil.getMDSFileId(custSetId, offset, "ImportSandbox");
        if(mdsFileId != null){
            addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
        }
        if(offset != null){
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
        }     
        
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
        // A COMPACTED tracker entry means this set can no longer be imported. The new-set warning
        // is shown and the method returns without changing any status.
        String statusAttrVal = CSMigratorUtil.getStatusOfCsSetIdFromTracker(csMetadata.getId()+"");
        if(statusAttrVal != null && !statusAttrVal.isEmpty()) {
        if(statusAttrVal.equals("COMPACTED")){
           warningNewCsSetPopUp.show(new RichPopup.PopupHints());
            refreshPage();
            return;
        }
        }
           
        if (csMetadata != null) {
            Number id = csMetadata.getId();
            String importStatus = csMetadata.getImportStatus();
            String restoreStatus = csMetadata.getRestoreStatus();
            String backupStatus = csMetadata.getBackupStatus();
            // A previous attempt is reset when the import ERRORED and was RESTORED, when the
            // backup ERRORED and the import was not ABORTED, or when restore was not needed after
            // an import failure.
            if((importStatus.equals("ERRORED") &&
                restoreStatus.equals("RESTORED")) ||
               (backupStatus.equals("ERRORED") &&
                !"ABORTED".equals(importStatus)) ||
                csMetadata.isRestoreNotRequiredInImportFail()) {
                
                // Each module goes back to NOT_STARTED with fresh start and end times. Then the
                // set-level import is set to LOADED and the sandbox, backup and restore statuses
                // to NOT_STARTED, at offset 0.
                for (String name : csMetadata.getModules()) {
                    CSMigratorUtil.updateCustomizationSetStatus(id, name, "NOT_STARTED",
                                                    "Application of " + name + " configuration set not yet started", "Applying not started",
                                                    "Import", false, System.currentTimeMillis(),System.currentTimeMillis());
                }
                CSMigratorUtil.updateCSMMOProperty(custSetId, "Import", "importStatus", 0, "LOADED");
                CSMigratorUtil.updateCSMMOProperty(custSetId, "ImportSandbox", "importSandboxStatus", 0, "NOT_STARTED");
                CSMigratorUtil.updateCSMMOProperty(custSetId, "ImportSandbox", "backupStatus", 0, "NOT_STARTED");
                CSMigratorUtil.updateCSMMOProperty(custSetId, "ImportSandbox", "restoreStatus", 0, "NOT_STARTED");
                CSMigratorUtil.updateCSMMOProperty(custSetId, "ImportSandbox", "importTimestamp", 0, System.currentTimeMillis()+"");
                CSMigratorUtil.updateOverAllStatus(id, "Import", "LOADED",0);
            }

        }  
        // The row is marked IN_PROGRESS at its own offset, in the MO and in the tracker, before
        // the backup thread starts. That way refreshPage and the restart checks already see a
        // running import.
        CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), "Import", "IN_PROGRESS",csMetadata.getOffset());
        CSMigratorUtil.updateStatusIncomingTracker(csMetadata.getId()+"",  "IN_PROGRESS", null);
        Object criteriaMapKeyArr[] = new Object[1]; 
        // Whether the BI extender step is skipped is passed to the backup through the criteria
        // map, as a one-element array like every other criteria value.
        criteriaMapKeyArr[0] = CSMigratorUIUtil.isBIExtenderDisabled();
        CSMigratorUIUtil.getADFLogger().finest("BIPROV.SKIP.BIEXTENDER.APPLY"+criteriaMapKeyArr[0]);
        deployedApplicationCriteriaMap.put("biprov.skip.biextender.apply", criteriaMapKeyArr);
        CSMigratorUIUtil.startBackup(custSetId,deployedApplicationCriteriaMap);
        refreshPage();
    }      
    
    public synchronized void validationCustomizationSet(DialogEvent dialogEvent) throws Throwable  {            
        if (dialogEvent.getOutcome().equals(
            DialogEvent.Outcome.no))    
            return;
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId =
            getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if(offset != null){
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
        }
        // Validation reads the Import mode's mds file id, and the offset is added first so the
        // validator works on the selected entry.
        Number mdsFileId = CSMigratorUtil.getMDSFileId(custSetId, offset, "Import");
        if(mdsFileId != null){
            addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
        }
        // The validation runs asynchronously. refreshPage only updates the page, and the
        // validation log getter shows progress.
        CSMigratorUIUtil.startValidate(custSetId,deployedApplicationCriteriaMap);
        refreshPage();
    }   
    
    /**
     * Confirmation handler for a direct apply. It adds the Import mds file id and the offset, then
     * starts the backup. Unlike importToSandboxCustomizationSet, it does not reset statuses or
     * mark the import IN_PROGRESS first.
     */
    public synchronized void applyCustomizationSet(DialogEvent dialogEvent) throws Throwable  {            
        if (dialogEvent.getOutcome().equals(
            DialogEvent.Outcome.no))    
            return;
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId =
            getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        Number mdsFileId = CSMigratorUtil.getMDSFileId(custSetId, offset, "Import");
        if(mdsFileId != null){
            addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
        }
        if(offset != null){
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
        }     
        CSMigratorUIUtil.startBackup(custSetId,deployedApplicationCriteriaMap);
        refreshPage();
    }
    //Publish Sandbox and Apply start
    public synchronized void publishSandboxAndImport(DialogEvent dialogEvent) throws Throwable{
        // Confirmation handler for publishing the CSM sandbox and importing to the main line.
        // Answering "no" changes nothing.
        if (dialogEvent.getOutcome().equals(
            DialogEvent.Outcome.no)) {
            return;
        }
        //Exit the current sandbox if the user is in one
        boolean isUserInSandbox = false;
        // A user working inside any sandbox is taken out of it first, so the publish does not run
        // from within a sandbox session.
        SandboxEnvironment current = SandboxEnvironment.getCurrent();
        if (current != null){
            isUserInSandbox = true;
            SandboxUIUtil.exitSandbox();        
         }

        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        if(offset != null){
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
        }
        String csmSandboxId = getCsmSandboxIdFromRequest();
        Object sandboxIdArray[] = new Object[1];
        Object importModeStrArray[] = new Object[1];
        // A sandbox id from the page is required. Without one, the method throws before any
        // monitor thread starts or any refresh runs.
        if(csmSandboxId!=null && !csmSandboxId.isEmpty() ) {
            sandboxIdArray[0] =csmSandboxId;
            // IMPORT_MODE "ImportToMainLine" tells the publish monitor to go on to the main-line
            // import after publishing.
            importModeStrArray[0] = "ImportToMainLine";
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            deployedApplicationCriteriaMap.put("IMPORT_MODE", importModeStrArray);
            // The publish runs in a monitor thread. The refresh shows its starting state, and
            // polling picks up later changes.
            CSMigratorUIUtil.startCSMSbPublishMonitorThread(custSetId, offset, deployedApplicationCriteriaMap);
            refreshPage();
        }else {
            throw new Exception("can not find csmSandboxId from CSMMetadata");
        }
    }
    
    /**
     * Starts the main import for a set whose backup is done. refreshPage calls it, and its finally
     * block refreshes again.
     */
    private void doSuccessForImport(Number csSetId)throws Throwable {
        try{
            Map < String, Object[] > deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            // The offset, mds file id and sandbox id come from the row currently selected in page
            // flow scope, not from the row that csSetId identifies.
            Integer offset = getCustomizationSetImportOffset();
            Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId, offset, "Import");
            if (mdsFileId != null) {
                addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
            }
            if (offset != null) {
                addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset);
            }
            String csmSandboxId = getCsmSandboxIdFromRequest();
            Object sandboxIdArray[] = new Object[1];
            if (csmSandboxId != null && !csmSandboxId.isEmpty()) {
                sandboxIdArray[0] = csmSandboxId;
                deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            }
            // Failures are only logged, so a failed start leaves the row in its BACKUP_DONE state
            // for a later refresh to try again.
            CSMigratorUIUtil.startImport(csSetId,deployedApplicationCriteriaMap);
        }catch (Throwable e) {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred", e);
        } finally{
        // The refresh runs whether or not startImport succeeded.
        refreshPage();
    }
    }
    public void setImportRestoreRestartWarningPopup(RichPopup importRestoreRestartWarningPopup) {
        this.importRestoreRestartWarningPopup = importRestoreRestartWarningPopup;
    }

    public RichPopup getImportRestoreRestartWarningPopup() {
        return importRestoreRestartWarningPopup;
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
     * Opens the import-to-sandbox confirmation, one of three warnings, or an error popup, based on
     * sandbox activity, temp space, the sandbox lock and the target revision. Only the plain
     * import confirmation leads to importToSandboxCustomizationSet.
     */
    public void importSandboxButtonActionListener(ActionEvent actionEvent)throws Throwable {
        CSMigratorUIUtil.getADFLogger().finest("Entering into the method importSandboxButtonActionListener");        
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
            return;
        }
         int tmpSpace = 0;
         String folderName =  System.getProperty("java.io.tmpdir");
         // The free space reported by getAvailableSpaceForFolder for the temp folder must be at
         // least 2. Otherwise only tmpSpaceErrorPopup is shown.
         tmpSpace = CSMigratorUIUtil.getAvailableSpaceForFolder(folderName);
         if(tmpSpace >= 2){
        SandboxSupport sbSupport = SandboxSupport.getInstance();
        // Probes the sandbox lock with a dummy archive. If the lock is busy, the busy popup is
        // shown. If it is free, it is released at once, so no lock is held while the popup is
        // open.
        boolean islocked = sbSupport.tryLock(new SandboxArchive("CSM_DUMMY_SANDBOX", null));
        if(!islocked){
                usbOpBusyErrorPopup.show(new RichPopup.PopupHints());
                 return;
            }else{
            sbSupport.unlock(null);
        }
        Number custSetId =
            getCustomizationSetIdFromRequest();
        Integer offset =
            getCustomizationSetImportOffset();
        // The selected set and offset are read from page flow scope, with the offset defaulting to
        // 0. When no metadata is found, no popup appears.
        CSMetadata csMetadata =
            CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
        /****Checking the version of Target and Source****/
        String latestMetaRevisionofTarget ="";
        if(csMetadata !=null){
        latestMetaRevisionofTarget = csMetadata.getLatestMetaRevisionOfTarget();
        CSMigratorUIUtil.getADFLogger().severe("Latest revision of Target in jar ",latestMetaRevisionofTarget);
        
        // Compares the target revision recorded in the archive with the current latest revision. A
        // missing latest revision leaves the id empty, which skips the mismatch warning.
        MetadataRevision latestTargetRev = MetadataRevision.getLatest();
        String latestTargetId = "";
        if(latestTargetRev != null)
        latestTargetId = latestTargetRev.getId();
        
        CSMigratorUIUtil.getADFLogger().severe("Current revision of Target",latestTargetId);
        
        // A mismatch is reported only when both ids are non-empty and differ. For example,
        // recorded "r1" against current "r2" shows the sync label warning instead of the import
        // confirmation.
        if((latestMetaRevisionofTarget != null &&  latestTargetId != null) && (!latestMetaRevisionofTarget.isEmpty() && !latestTargetId.isEmpty())
            && !(latestMetaRevisionofTarget.equals(latestTargetId))){
                 warningSyncLabelPopup.show(new RichPopup.PopupHints()); 
        }else if(CSMigratorUIUtil.isActiveUSBsWithAppComposerPresent()) {
                       // With matching revisions, active sandboxes edited with the app composer
                       // tool get their own warning before the plain confirmation.
                       unifiedSandboxImportWarningPopup.show(new RichPopup.PopupHints()); 
        }else {
                  importToSandboxPopup.show(new RichPopup.PopupHints());
        }
        }
        /**** latest revisions chck end ****/
         }else{
             tmpSpaceErrorPopup.show(new RichPopup.PopupHints());
         }
        CSMigratorUIUtil.getADFLogger().finest("Exiting the method importSandboxButtonActionListener");
    }
    
    /**
     * Shows the validate confirmation unless a sandbox is active. validationCustomizationSet
     * handles the confirmation and reads the selected row from page flow scope again.
     */
    public void validateImportButtonActionListener(ActionEvent actionEvent)throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            getCustomizationSetIdFromRequest();
            getCustomizationSetImportOffset();
            validateImportPopup.show(new RichPopup.PopupHints());
    }
    }
    /**
     * Shows the preview confirmation unless a sandbox is active, and
     * preivewSandboxCustomizationSet handles the answer.
     */
    public  void previewSandboxButtonActionListener(ActionEvent actionEvent)throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            getCustomizationSetIdFromRequest();
            getCustomizationSetImportOffset();
                previewPopup.show(new RichPopup.PopupHints());
        }
     
    }
    
    /**
     * Shows the abort confirmation unless a sandbox is active, and abortCustomizationSet handles
     * the answer.
     */
    public  void abortButtonActionListener(ActionEvent actionEvent)throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            getCustomizationSetIdFromRequest();
            getCustomizationSetImportOffset();
                abortPopup.show(new RichPopup.PopupHints());
        }
    }
    
    /**
     * Opens the same previewPopup as previewSandboxButtonActionListener, unless a sandbox is
     * active.
     */
    public void cancelImportPublishSandboxActionListener(ActionEvent actionEvent) throws Throwable{
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            getCustomizationSetIdFromRequest();
            getCustomizationSetImportOffset();
                previewPopup.show(new RichPopup.PopupHints());
        }
    }
    
    /**
     * Shows the apply-to-sandbox confirmation popup, or the sandbox error
     * popup when a sandbox is active.
     * @param actionEvent
     * @throws Throwable
     */

    public  void applySandboxButtonActionListener(ActionEvent actionEvent)throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            applySandboxPopup.show(new RichPopup.PopupHints());
        }
    }
    
  public  void applyButtonActionListener(ActionEvent actionEvent)throws Throwable {
    boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
    if(sandBoxEnabledFlag){
        sandboxErrorPopup.show(new RichPopup.PopupHints());
    }else {
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
          // Checks the stored archive for the selected set and offset before confirming. A map
          // with both "TITLE" and "TEXT" shows the shared validation popup and stops.
          Map<String, String> validationMap =
            CSMigratorUIUtil.validateJarOnApply(custSetId, offset);
          if (!validationMap.isEmpty() &&
              validationMap.get("TITLE") !=
              null &&
              validationMap.get("TEXT") !=
              null) {
              uploadPopupErrorTitle = validationMap.get("TITLE");
              uploadPopupErrorMessage = validationMap.get("TEXT");
              uploadValidationErrorPopup.show(new RichPopup.PopupHints());
              return;
              }
        // Confirming this popup leads to applyCustomizationSet.
        applyPopup.show(new RichPopup.PopupHints());
      }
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
     * Opens the restore confirmation after the sandbox, lock and restore-possibility checks. Any
     * Exception is shown as an error message and rethrown.
     */
    public void restoreButtonActionListener(ActionEvent actionEvent) {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        try {
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
          // The restore possibility is read before the sandbox check, so it is computed even when
          // only the sandbox error popup ends up being shown.
          Map<String, String> restoreValidationMap =
              CSMigratorUIUtil.checkRestorePossibility(custSetId, offset);
        
        if (sandBoxEnabledFlag) {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            
            SandboxSupport sbSupport = SandboxSupport.getInstance();
            // Lock probe as in importSandboxButtonActionListener: a busy lock shows the busy
            // popup, and a free one is released immediately.
            boolean islocked =
                sbSupport.tryLock(new SandboxArchive("CSM_DUMMY_SANDBOX",
                                                  null));
            if (!islocked) {
                usbOpBusyErrorPopup.show(new RichPopup.PopupHints());
                return;
            } else {
                sbSupport.unlock(null);
            }

              // A restore validation map holding both "TITLE" and "TEXT" blocks the restore and
              // reuses the upload error popup.
              if (!restoreValidationMap.isEmpty() && restoreValidationMap.get("TITLE") != null && 
                 restoreValidationMap.get("TEXT") != null) {
                    uploadPopupErrorTitle = restoreValidationMap.get("TITLE");
                    uploadPopupErrorMessage = restoreValidationMap.get("TEXT");
                    uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                    return;
                }
            // Confirming this popup leads to restoreCustomizationSet.
            restorePopup.show(new RichPopup.PopupHints());
            return;
        }
        }catch (Exception e) {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
            FacesContext context = FacesContext.getCurrentInstance();
            context.addMessage(null, msg);
            throw new RuntimeException(e);
        }
    }   

    /**
     * Restore entry for sets imported through a CSM sandbox. The checks run in a fixed order, and
     * the first one that matches decides which single popup is shown.
     */
    public void restoreSandboxButtonActionListener(ActionEvent actionEvent)throws Throwable {
        CSMigratorUIUtil.getADFLogger().finest("Entering into the method restoreSandboxButtonActionListener");

        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        Number custSetId = getCustomizationSetIdFromRequest();
        try {
        Integer offset = getCustomizationSetImportOffset();
        // Both maps are computed before the sandbox-active check, so the checks run even when the
        // sandbox error popup is shown.
        Map<String, String> validationMap =
            CSMigratorUIUtil.validateCSMSandboxForRestore(custSetId, offset);
            
        Map<String, String> restoreValidationMap =
            CSMigratorUIUtil.checkRestorePossibility(custSetId, offset);
        if (sandBoxEnabledFlag) {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            // The sandbox validation error comes first and stops the flow.
            if (!validationMap.isEmpty() && validationMap.get("TITLE") != null && validationMap.get("TEXT") != null) {
                uploadPopupErrorTitle = validationMap.get("TITLE");
                uploadPopupErrorMessage = validationMap.get("TEXT");
                uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                return;
            } else if (!validationMap.isEmpty() && validationMap.get("WARNING_TITLE") != null && validationMap.get("WARNING_TEXT") != null){
                // A sandbox warning shows only the warning popup. The restore confirmation is not
                // shown in the same request.
                restorableSandboxPopupWarnTitle = validationMap.get("WARNING_TITLE");
                restorableSandboxPopupWarnMsg = validationMap.get("WARNING_TEXT");
                restorableSandboxWarningPopup.show(new RichPopup.PopupHints());
            }
            else if (!restoreValidationMap.isEmpty() && restoreValidationMap.get("TITLE") != null && restoreValidationMap.get("TEXT") != null){
                // Then the general restore check can block with the shared error popup.
                uploadPopupErrorTitle = restoreValidationMap.get("TITLE");
                uploadPopupErrorMessage = restoreValidationMap.get("TEXT");
                uploadValidationErrorPopup.show(new RichPopup.PopupHints());
                return;          
            }
             else {     
                                  // With no blocking result, temp space decides between the
                                  // restore confirmation and the space warning, using the same
                                  // threshold of 2 as the import check.
                                  int tmpSpace = 0;
                                  String folderName =  System.getProperty("java.io.tmpdir");
                                  tmpSpace = CSMigratorUIUtil.getAvailableSpaceForFolder(folderName);
                                  if(tmpSpace >= 2){
                    restorePopup.show(new RichPopup.PopupHints());
                                  }else{
                                      tmpSpaceRestorePopup.show(new RichPopup.PopupHints());
                                  }
                }
        }
        CSMigratorUIUtil.getADFLogger().finest("Entering into the method restoreSandboxButtonActionListener");
        return;
        } catch (Exception e) {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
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

    public void setVericalImportNotSupportedPopup(RichPopup vericalImportNotSupportedPopup) {
        this.vericalImportNotSupportedPopup = vericalImportNotSupportedPopup;
    }

    public void setCyclicDependencyOutputText(RichOutputText cyclicDependencyOutputText) {
            this.cyclicDependencyOutputText = cyclicDependencyOutputText;
    }
    
    public RichPopup getVericalImportNotSupportedPopup() {
        return vericalImportNotSupportedPopup;
    }

    public RichOutputText getCyclicDependencyOutputText(){
        return cyclicDependencyOutputText;
    }
    
    public void setCycleCheckPopup(RichPopup cycleCheckPopup) {
            this.cycleCheckPopup = cycleCheckPopup;
        }

    public RichPopup getCycleCheckPopup(){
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
    
    public void setImportToSandboxPopup(RichPopup importToSandboxPopup) {
        this.importToSandboxPopup = importToSandboxPopup;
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

    /**
     * Closes the selection popup when nothing is dirty. If any data control in the current frame
     * has a dirty transaction, it asks for confirmation through unsavedSelectionChanges instead.
     */
    public void selectionUICancelListener(ActionEvent actionEvent) {
       
        boolean dirty = false;
        BindingContext bc = BindingContext.getCurrent();
        DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
        Collection<DCDataControl> dcCol = dcf.datacontrols();
        ControllerContext controllerContext = ControllerContext.getInstance();
        ViewPortContext currentRootViewPort = controllerContext.getCurrentRootViewPort();
        currentRootViewPort.isDataDirty();
        // The scan stops at the first data control with a dirty transaction. An empty frame counts
        // as clean.
        for (Iterator<DCDataControl> iterator = dcCol.iterator(); iterator.hasNext(); ) {
            DCDataControl dCDataControl = iterator.next();
            dirty = dCDataControl.isTransactionDirty();
            if (dirty)
                break;
        }   
        // The warning's answer is handled by selectioWarningDialogListener, which discards the
        // edits or keeps the popup open.
        if (dirty) {
            unsavedSelectionChanges.show(new RichPopup.PopupHints());
            
        } else {
            try {

                // Cancels the nearest popup enclosing the button. A failure here is logged, shown
                // and rethrown.
                RichPopup parentPopup = retriveParentPopup(actionEvent.getComponent());
               
                parentPopup.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
                CSMigratorUIUtil.getADFLogger().severe(" error when saving Selection UI changes  " + e);
               
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Commits the selection edits of the current data control frame only when a transaction is
     * dirty. A clean frame makes this a no-op.
     */
    public void selectionUISaveListener(ActionEvent actionEvent) {

        try {

            boolean dirty = false;
            BindingContext bc = BindingContext.getCurrent();
            DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
            Collection<DCDataControl> dcCol = dcf.datacontrols();
            ControllerContext controllerContext = ControllerContext.getInstance();
            ViewPortContext currentRootViewPort =
                controllerContext.getCurrentRootViewPort();
            currentRootViewPort.isDataDirty();
            for (Iterator<DCDataControl> iterator = dcCol.iterator(); iterator.hasNext(); ) {
                DCDataControl dCDataControl = iterator.next();
                dirty = dCDataControl.isTransactionDirty();
                if (dirty)
                    break;
            }
            if (dirty) {
               Map<String, Object[]> cmap = getCriteriaMapForSelectionTF();
               System.out.println(" criteriamap select " + cmap.keySet());
               CSMigratorUIUtil.getADFLogger().severe(" criteriamap select   " + cmap.keySet());
               // When the criteria map names the set, its SelectionBuild validate status is reset
               // to NOT_STARTED and validation is flagged as required before the commit, so the
               // saved selection has to be validated again.
               Object[] custSetId = cmap.get("customizationsetId");
                if (custSetId != null) {
                    Number csSetId = (Number)custSetId[0];
                    System.out.println(" criteriamap select CustId " + custSetId);
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId " + custSetId);
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild", "validateStatus", 0, "NOT_STARTED");
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild", "validationRequireFlag", 0, "true");
                // The commit happens in both branches. A missing set id is only logged and does
                // not block saving.
                dcf.commit();
                } else {
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId is null ");
                dcf.commit();
                } 
               
        }
        } catch (Throwable e) {

CSMigratorUIUtil.getADFLogger().severe(" error when saving Selection UI changes  " + e);
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(e);
            }
    }

    /**
     * Saves like selectionUISaveListener, then always closes the enclosing popup. A clean frame is
     * closed without a commit.
     */
    public void selectionSaveAndCancelListener(ActionEvent actionEvent) {

        try {
            boolean dirty = false;
            BindingContext bc = BindingContext.getCurrent();
            DataControlFrame dcf = bc.findDataControlFrame(bc.getCurrentDataControlFrame());
            Collection<DCDataControl> dcCol = dcf.datacontrols();
            ControllerContext controllerContext = ControllerContext.getInstance();
            ViewPortContext currentRootViewPort =
                controllerContext.getCurrentRootViewPort();
            currentRootViewPort.isDataDirty();
            for (Iterator<DCDataControl> iterator = dcCol.iterator(); iterator.hasNext(); ) {
                DCDataControl dCDataControl = iterator.next();
                dirty = dCDataControl.isTransactionDirty();
                if (dirty)
                    break;
            }
            // The same dirty-only save as selectionUISaveListener, including the SelectionBuild
            // status reset.
            if (dirty) {
                Map<String, Object[]> cmap = getCriteriaMapForSelectionTF();
                System.out.println(" criteriamap select " + cmap.keySet());
                CSMigratorUIUtil.getADFLogger().severe(" criteriamap select   " + cmap.keySet());
                Object[] custSetId = cmap.get("customizationsetId");
                if (custSetId != null) {
                    Number csSetId = (Number)custSetId[0];
                    System.out.println(" criteriamap select CustId " + custSetId);
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId " + custSetId);
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild", "validateStatus", 0, "NOT_STARTED");
                    CSMigratorUtil.updateCSMMOProperty(csSetId, "SelectionBuild", "validationRequireFlag", 0, "true");
                dcf.commit();
                } else {
                    CSMigratorUIUtil.getADFLogger().severe(" criteriamap select  CustId is null ");
                    dcf.commit();
                }

            }
           
            // The popup is closed only after the save. A commit failure goes to the outer catch,
            // so the popup stays open.
            try {
                RichPopup parentPopup = retriveParentPopup(actionEvent.getComponent());
                parentPopup.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
                CSMigratorUIUtil.getADFLogger().severe(" error when saving Selection UI changes" + e);
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                throw new RuntimeException(e);
            }
                    
            
        } catch (Throwable e) {
            CSMigratorUIUtil.getADFLogger().severe(" error when saving Selection UI changes  " + e);
             FacesMessage msg =
                 new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage());
             FacesContext context = FacesContext.getCurrentInstance();
             context.addMessage(null, msg);
             throw new RuntimeException(e);
         }
    }

    public void setUnsavedSelectionChanges(RichPopup unsavedSelectionChanges) {
        this.unsavedSelectionChanges = unsavedSelectionChanges;
    }

    public RichPopup getUnsavedSelectionChanges() {
        return unsavedSelectionChanges;
    }

    public void selectioWarningDialogListener(DialogEvent dialogEvent)  {
        // OK discards the edits: the selection popup two levels above the dialog is closed and the
        // frame is rolled back; an error is logged and shown. Any other outcome only hides the
        // warning and keeps the selection popup open.
        if(dialogEvent.getOutcome() ==DialogEvent.Outcome.ok){
            unsavedSelectionChanges.hide();
            try {
                       RichPopup parentPopup =
                           retriveParentPopup(dialogEvent.getComponent().getParent().getParent());
                         parentPopup.cancel();
                BindingContext bc = BindingContext.getCurrent();
                DataControlFrame dcf =
                    bc.findDataControlFrame(bc.getCurrentDataControlFrame());
            dcf.rollback();
            }catch(Exception e){
                CSMigratorUIUtil.getADFLogger().severe(" error when discarding Selection UI changes " + e);
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, null, e.getMessage()));
            }
        }
        else
        {
            unsavedSelectionChanges.hide();
        }
     }
    
    // Walks up the component tree to the nearest enclosing popup
    private RichPopup retriveParentPopup(UIComponent comp){
           // Returns the component itself when it is a popup, and null when no ancestor is a
           // popup.
           if(comp==null)
           return null;
           if(comp instanceof RichPopup){
           return (RichPopup)comp;
           }
           return retriveParentPopup(comp.getParent());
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

    public void setSelectBuildLogOutput(RichOutputFormatted selectBuildLogOutput) {
        this.selectBuildLogOutput = selectBuildLogOutput;
    }

    public RichPopup getUnifiedSandboxImportWarningPopup() {
        return unifiedSandboxImportWarningPopup;
    }

    public RichOutputFormatted getSelectBuildLogOutput() {
        return selectBuildLogOutput;
    }
    
    /**
     * Action Listener for cancelImport button during Import Restart feature
     * @param actionEvent
     * @throws Throwable
     */
        public void importCancelPopupActionListener(ActionEvent actionEvent) throws Throwable {
            // Cancels a stuck operation in the unified sandbox flow, refreshes, and only then
            // hides the restart warning, so the page already shows the new statuses when the popup
            // closes.
            CSMigratorUIUtil.getADFLogger().finest("Entering method : importCancelPopupActionListener ");
            markImportCanceledAndRestoreForUSB();
            refreshPage();                                
            importRestoreRestartWarningPopup.hide();
            CSMigratorUIUtil.getADFLogger().finest("Exiting method : importCancelPopupActionListener ");
        }

        public void setWarningSyncLabelPopup(RichPopup warningSyncLabelPopup) {
            this.warningSyncLabelPopup = warningSyncLabelPopup;
        }

        public void setUsbOpBusyErrorPopup(RichPopup usbOpBusyErrorPopup) {
            this.usbOpBusyErrorPopup = usbOpBusyErrorPopup;
        }

        public RichPopup getWarningSyncLabelPopup() {
            return warningSyncLabelPopup;
        }

        public RichPopup getUsbOpBusyErrorPopup() {
            return usbOpBusyErrorPopup;
        }

        public void setTmpSpaceErrorPopup(RichPopup tmpSpaceErrorPopup) {
            this.tmpSpaceErrorPopup = tmpSpaceErrorPopup;
        }

        public RichPopup getTmpSpaceErrorPopup() {
            return tmpSpaceErrorPopup;
        }

        public void setTmpSpaceRestorePopup(RichPopup tmpSpaceRestorePopup) {
            this.tmpSpaceRestorePopup = tmpSpaceRestorePopup;
        }

        public RichPopup getTmpSpaceRestorePopup() {
            return tmpSpaceRestorePopup;
        }
/**
 * Each poll tick runs a full refreshPage, which also sets the poll interval back to -1.
 */
public void pollListener(PollEvent pollEvent) throws Throwable {        
                refreshPage();
            }

    /**
     * Confirmation handler for compact. It deletes the set's outer archive and marks the Import
     * status COMPACTED, unless a sandbox is active.
     */
    public void compactDialogListener(DialogEvent dialogEvent) throws Throwable {
            if (dialogEvent.getOutcome().equals( DialogEvent.Outcome.no))
                return;
            boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
            if(sandBoxEnabledFlag){
                sandboxErrorPopup.show(new RichPopup.PopupHints());
            }else {
                    Number custSetId = getCustomizationSetIdFromRequest();
                    // Compaction always reads and updates offset 0, the newest entry of the set,
                    // whatever offset is selected.
                    CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, 0);
                    CSMigratorUIUtil.deleteCSOuterZip(custSetId, csMetadata, "Import");
                    CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "COMPACTED", 0);
                 refreshPage();
        }

            }   

      public void restoreCustomizationSet(DialogEvent dialogEvent) throws Throwable {  
          if (dialogEvent.getOutcome().equals( DialogEvent.Outcome.no))    
              return;
   

          Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
          Number custSetId = getCustomizationSetIdFromRequest();
          Integer offset = getCustomizationSetImportOffset();

          // startRestore builds its own criteria map. The offset, which defaults to 0, is unboxed
          // for the call.
          startRestore(custSetId, offset);
    } 
    
    public void restoreSandboxCustomizationSet(DialogEvent dialogEvent) throws Throwable{
        if (dialogEvent.getOutcome().equals( DialogEvent.Outcome.no))    
              return;
    
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        // The CSM sandbox is destroyed before the restore starts, using the same set and offset.
        CSMigratorUIUtil.destroyCSMSandbox(custSetId,offset,deployedApplicationCriteriaMap);
        startRestore(custSetId,offset);
        }
    /**
     * Starts a restore for a given set and offset and refreshes the page. refreshPage also calls
     * it for implicit restores, which nests a refresh.
     */
    private void startRestore(Number csSetId, int offset) throws Throwable {
          Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset);
            
          // The restore reads the mds file id recorded for the Restore mode. When none is found,
          // the key is left out of the map.
          Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId, offset,
                      "Restore");
          if (mdsFileId != null) {
              addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, 
                                        mdsFileId);
          }
        
          CSMigratorUIUtil.startRestore(csSetId,deployedApplicationCriteriaMap, offset);
          refreshPage();    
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
     * Refresh button for a direct apply. It decides whether the selected row has a stuck operation
     * and offers the restart warning, or simply refreshes.
     */
    public void refreshCustomizationSetApply(ActionEvent actionEvent) throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            
        Number csSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
        // Get latest updates to see if any operation is stuck
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(csSetId, offset.intValue());
        // Mode detection: import IN_PROGRESS, BACKUP_DONE or ERRORED_IN_PROGRESS gives Import, and
        // restore IN_PROGRESS or ERRORED_IN_PROGRESS gives Restore.
        String status = csMetadata.getImportStatus();
        String mode = null;
        if("IN_PROGRESS".equals(status) 
            || "BACKUP_DONE".equals(status)
            || "ERRORED_IN_PROGRESS".equals(status))
            mode = "Import";
        // Restore is checked second, so it wins when both match. For example, import IN_PROGRESS
        // with restore ERRORED_IN_PROGRESS gives "Restore".
        status = csMetadata.getRestoreStatus();
        if("IN_PROGRESS".equals(status) 
            || "ERRORED_IN_PROGRESS".equals(status))
            mode = "Restore";
        if(mode==null){
            refreshPage();
            return;
        }
        // A status that says running while verifyInProgressOperation returns null is treated as
        // not stuck, and the page only refreshes.
        String importInProgress = CSMigratorUIUtil.verifyInProgressOperation(csMetadata);
        if(importInProgress == null) {
            refreshPage();
                    return;
                }
        // loadRestartWarningPopup decides, from the mode and set, whether the restart warning is
        // due. Its answer is handled by importRestoreRestartPopupDiaglogListener.
        if (CSMigratorUIUtil.loadRestartWarningPopup(mode,csSetId)) {
            importRestoreRestartWarningPopup.show(new RichPopup.PopupHints());
        } else {
            refreshPage();    
        }
      }
    }
    /**
     * Same stuck-operation check as refreshCustomizationSetApply, used by the sandbox flow's
     * refresh button.
     */
    public void refreshCustomizationSetForSandbox(ActionEvent actionEvent) throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }else {
            Number csSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
        // Get latest updates to see if any operation is stuck
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(csSetId, offset.intValue());
        String status = csMetadata.getImportStatus();
        String mode = null;
        if("IN_PROGRESS".equals(status) 
            || "BACKUP_DONE".equals(status)
            || "ERRORED_IN_PROGRESS".equals(status))
            mode = "Import";
        status = csMetadata.getRestoreStatus();
        if("IN_PROGRESS".equals(status) 
            || "ERRORED_IN_PROGRESS".equals(status))
            mode = "Restore";
        if(mode==null){
            refreshPage();
            return;
        }
        // A row with nothing reported as running goes straight to refresh, without asking
        // loadRestartWarningPopup.
        if(CSMigratorUIUtil.verifyInProgressOperation(csMetadata) != null){   
        if (CSMigratorUIUtil.loadRestartWarningPopup(mode,csSetId)) {
            importRestoreRestartWarningPopup.show(new RichPopup.PopupHints());
        } else {
            refreshPage();    
        }
        } else {
            refreshPage();    
        }
      }
    }

    /**
     * Aborts the running import of the selected set directly, without a confirmation popup and
     * without refreshing the page.
     */
    public void abortImportAction(ActionEvent actionEvent) throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            Map<String, Object[]> deployedApplicationCriteriaMap =
                CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            Number custSetId =
                getCustomizationSetIdFromRequest();
            Integer offset =
                getCustomizationSetImportOffset();
            // The previous set id is taken before the current one is overwritten, so the page can
            // refer to both.
            parameterMap.put("previousCustomizationSetId",
                             parameterMap.get("customizationSetId"));
            parameterMap.put("customizationSetId", custSetId);
            parameterMap.put("customizationSetLoc",
                             System.getProperty("java.io.tmpdir"));
            parameterMap.put("customizationSetBKLoc",
                             System.getProperty("java.io.tmpdir"));
            parameterMap.put("migrationMode",
                             "Import_Abort");
            // abortCurrentOperation receives the "Abort_Import" operation name together with the
            // selected offset.
            CSMigratorUIUtil.abortCurrentOperation(custSetId,
                                                   "Abort_Import",
                                                   deployedApplicationCriteriaMap, offset);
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
     * Parses the id stored in the slot. When the slot holds the placeholder path, the same
     * placeholder literal is parsed, so both branches give the same id.
     */
    private TaskFlowId getTFId(int index) {
        String taskFlowId;
        if(!"/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1".equals(regionTaskFlowIds[index])) {
            taskFlowId = regionTaskFlowIds[index];
        }
        else {
            taskFlowId = "/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1";
        }
        return TaskFlowId.parse(taskFlowId);
    }
    
    /**
     * Each numbered getter reads the slot with its own digit, and getDynamicTaskFlowId0 reads slot
     * 0.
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
     * Builds the combined log for the selected entry from the mode list below. Import is always
     * included, and Restore is included once a restore has started.
     */
    public String getImportLogs() throws Throwable {
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        List<String> modeList = new ArrayList<String>();
        Map<String,String> statusMap = CSMigratorUIUtil.getCustomizationSetStatus(custSetId,offset);
        boolean includeRestore =false;
        boolean includeSandbox =false;
        boolean importRestart =false;
        // A restore status other than NOT_STARTED adds the restore log.
        if(statusMap != null && !statusMap.isEmpty()){
            final String restoreStatus = statusMap.get("restoreStatus");
            final String importSandboxStatus = statusMap.get("importSandboxStatus");
            if(restoreStatus != null && !"NOT_STARTED".equals(restoreStatus))
                includeRestore = true;
            if(importSandboxStatus != null && !"NOT_STARTED".equals(importSandboxStatus))
                includeSandbox = true;
              }
        // A restart flag of exactly "true" makes the order follow the two timestamps.
        if(statusMap.containsKey("importRestartFlag")){
        final String importRestartStr =statusMap.get("importRestartFlag");
            if(importRestartStr != null && "true".equals(importRestartStr))
               importRestart =true;
        }
       final String importTimeStamp = statusMap.get("importTimestamp");
       final  String restoreTimeStamp  = statusMap.get("restoreTimestamp");
        // Both timestamps must be present and must parse as longs, or Long.valueOf throws. For
        // example, import 200 and restore 100 with the restart flag set give [Import, Restore],
        // while import 100 and restore 200 give [Restore, Import].
        if(importRestart && importTimeStamp != null && restoreTimeStamp != null){
            long importTimeLong = Long.valueOf(importTimeStamp);
            long restoreTimeLong = Long.valueOf(restoreTimeStamp);
            if(importTimeLong > restoreTimeLong){
            modeList.add("Import"); 
            if(includeRestore)
               modeList.add("Restore");
        }else{ 
               if(includeRestore)
                   modeList.add("Restore"); 
                       modeList.add("Import");
                    }
                    }else {
                       // Without a restart, the restore log, when included, comes before the
                       // import log.
                       if(includeRestore)
                           modeList.add("Restore");
                           modeList.add("Import");
            }
        // The consolidated log is read for the selected offset, so each entry of the same set
        // shows its own log.
        return CSMigratorUIUtil.getConsolidatedLog(custSetId, modeList,offset);
    }
    
     public String getValidationLogs() throws Throwable {
         Number custSetId = getCustomizationSetIdFromRequest();
         Integer offset = getCustomizationSetImportOffset();
         // Validation logs are read under the "Validate" mode for the selected set and offset.
         return CSMigratorUIUtil.getValidationLog(custSetId,"Validate", offset);
     }
        
    public boolean getShowSelectionLog() throws Throwable{
        boolean showTab = false;
        try{
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
            // The selection log tab appears only for sets that support selection and whose
            // selection build is IN_PROGRESS or ERRORED. An Exception hides the tab and is logged.
            if(csMetadata.isSelectionSupport()){
                Map<String,String> statusMap = CSMigratorUIUtil.getCustomizationSetStatus(custSetId,offset);
                String selectionStatus = statusMap.get("selectionBuildStatus");
                if(selectionStatus != null && ("IN_PROGRESS".equals(selectionStatus) ||
                    "ERRORED".equals(selectionStatus))){
                    showTab = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            CSMigratorUIUtil.getADFLogger().severe(" error when retrieving Selection log status " + e);
        }
        return showTab;
    }
    public String getSelectionBuildLogs() throws Throwable {
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        // Selection logs are read under the "SelectionBuild" mode for the selected offset.
        return CSMigratorUIUtil.getSelectionLog(custSetId,"SelectionBuild", offset);
    }
    
    /**
     * Refresh customization set UI on cancel
     * of Apply operation on UI
     * @throws Throwable
     */
    public void importRestartCancelPopupContinueAction() throws Throwable {
        // The refresh runs before the popup is hidden, so the table shows current statuses when it
        // closes.
        refreshPage();
        importRestoreRestartWarningPopup.hide();
    }
    
    /**
     * Dialog listener for the import/restore restart warning on UI
     * @param dialogEvent
     * @throws Throwable
     */
    public void importRestoreRestartPopupDiaglogListener(DialogEvent dialogEvent)  throws Throwable {
        // Answering "no" cancels the stuck operation through markImportCanceledAndRestore and
        // refreshes. Any other answer restarts the stuck stage below.
        if (dialogEvent.getOutcome().equals(
            DialogEvent.Outcome.no)) {
            markImportCanceledAndRestore();
            refreshPage();                                
           return;
        }
        Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = getCustomizationSetIdFromRequest();
        Integer offset = getCustomizationSetImportOffset();
        // The restart reads the mds file id recorded for the Restore mode and passes it to every
        // path below, including the backup restart.
        Number mdsFileId = CSMigratorUtil.getMDSFileId(custSetId, offset, "Restore");
        if(mdsFileId != null){
            addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
        }
        if(offset != null){
            addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
        }
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
        // The mode is detected as in refreshCustomizationSetApply. When neither status is running
        // any more, the page only refreshes.
        String status = csMetadata.getImportStatus();
        String mode = null;
        if("IN_PROGRESS".equals(status) 
            || "BACKUP_DONE".equals(status)
            || "ERRORED_IN_PROGRESS".equals(status))
            mode = "Import";
        status = csMetadata.getRestoreStatus();
        if("IN_PROGRESS".equals(status) 
            || "ERRORED_IN_PROGRESS".equals(status))
            mode = "Restore";
        if(mode==null){
            refreshPage();
            return;
        }
        // While the backup is still running, or done with the import not yet begun, it is simply
        // rerun. Otherwise the restart flag is set, the archive is restored, and the import is
        // restarted on its own thread.
        if("Import".equals(mode)) {
            String backupStatus = csMetadata.getBackupStatus();
            if("BACKUP_DONE".equals(csMetadata.getImportStatus())
                || "IN_PROGRESS".equals(backupStatus)) {
                // Restart Backup 
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "IN_PROGRESS",
                                                                  "Restarting backup operation.",
                                                                  "Restarting backup operation.");
                CSMigratorUIUtil.startBackup(custSetId,deployedApplicationCriteriaMap);
                refreshPage();
                return;
                    
            } else{
                //Restart Import after restoring the archive
                CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "NOT_STARTED",
                                                                  "Restarting import operation after restore.",
                                                                  "Restarting import operation after restore.");
                // The restart flag is written before the restore and the restart thread start.
                // getImportLogs also uses it to order the logs by timestamp.
                CSMigratorUtil.updateImportRestartFlag(custSetId,true);
                CSMigratorUIUtil.startRestore(custSetId,deployedApplicationCriteriaMap, offset);
                CSMigratorUIUtil.startRestartImportThread(custSetId,deployedApplicationCriteriaMap);
               refreshPage();
               return;
               }
        } else if("Restore".equals(mode)) {
               //Restart Restore
               if(csMetadata.isBackupZipAvailable()) {
                   // A restore restart needs the backup archive. Modules and the set-level restore
                   // go back to NOT_STARTED before the restore runs.
                   CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "NOT_STARTED",
                                                                     "Restarting restore operation.",
                                                                     "Restarting restore operation.");
                   CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "NOT_STARTED", csMetadata.getOffset());
                   CSMigratorUIUtil.startRestore(custSetId,deployedApplicationCriteriaMap, offset);
               }else{
                   // Without a backup archive, the restore cannot be repeated. The set, the
                   // tracker and each module are marked ERRORED with that reason.
                   CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), "Restore", "ERRORED",csMetadata.getOffset());
                   CSMigratorUtil.updateStatusIncomingTracker(csMetadata.getId()+"", "ERRORED", null);
                   CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                                     "Cannot restart restore as backup archive is not found.",
                                                                     "Cannot restart restore");
               }
               refreshPage();                            

            return;
        }
    }       
    /**
     * Marks Import as canceled and updates the statuses depending on
     * which operation is stuck.
     * @throws Throwable
     */
       public void markImportCanceledAndRestore() throws Throwable {
           // Cancels whichever stage is stuck for the selected entry. The statuses decide which of
           // three stuck cases applies, and handleCancelImport does the cleanup.
           Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
           Number custSetId = getCustomizationSetIdFromRequest();
           Integer offset = getCustomizationSetImportOffset();
           if(offset != null){
               addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
           }
           CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
           String importStatus = csMetadata.getImportStatus();
           String restoreStatus = csMetadata.getRestoreStatus();
           String backupStatus = csMetadata.getBackupStatus();
           // The mode is chosen by the same rule as the refresh buttons, so Restore wins when both
           // statuses show a running state.
           String mode = null;
           if("IN_PROGRESS".equals(importStatus) 
               || "BACKUP_DONE".equals(importStatus)
               || "ERRORED_IN_PROGRESS".equals(importStatus))
               mode = "Import";
           if("IN_PROGRESS".equals(restoreStatus) 
               || "ERRORED_IN_PROGRESS".equals(restoreStatus))
               mode = "Restore";
           // When nothing is running, both Import and Restore are marked ERRORED, the restart flag
           // is cleared and the page refreshes.
           if(mode==null){
               CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ERRORED", offset);
               CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "ERRORED", offset);
               CSMigratorUtil.updateImportRestartFlag(custSetId,false);
               refreshPage();
               return;
           }
           if("Import".equals(mode)) {
               // The backup counts as stuck when the import is BACKUP_DONE or the backup is
               // IN_PROGRESS or ERRORED_IN_PROGRESS. Nothing has been applied yet in that case.
               if("BACKUP_DONE".equals(importStatus)
                   || "IN_PROGRESS".equals(backupStatus)
                   || "ERRORED_IN_PROGRESS".equals(backupStatus)){
                   handleCancelImport(BACKUP_STUCK, csMetadata, mode, custSetId, offset,
                                      deployedApplicationCriteriaMap);
                       
               } else{
                   // A finished backup with the main import still running or failing mid-way means
                   // the main import is stuck, and cancelling it starts a real restore.
                   if("SUCCESS".equals(backupStatus) 
                   && ("IN_PROGRESS".equals(importStatus) || "ERRORED_IN_PROGRESS".equals(importStatus))){
                   handleCancelImport(IMPORT_MAIN_STUCK,  csMetadata, mode, custSetId, offset,
                                      deployedApplicationCriteriaMap);
                      
               }
               else {
                       // Any other Import-mode combination is simply marked ERRORED on both
                       // operations, with the restart flag cleared.
                       CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                                        "Import Marked Canceled, Updating importStatus as Errored.",
                                                                        "Import Marked Canceled, Updating importStatus as Errored.");
                               CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ERRORED", offset);
                               CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "ERRORED", offset);
                               CSMigratorUtil.updateImportRestartFlag(custSetId,false);
                               refreshPage();
                   }               
                                    
               }
           } else if("Restore".equals(mode)) { 
               // The handleCancelImport branches do not refresh. The dialog listener that called
               // this method refreshes afterwards.
               handleCancelImport(RESTORE_STUCK, csMetadata, mode, custSetId, offset,
                                      deployedApplicationCriteriaMap);
           }
       }    
    
    /**
     * Applies the status changes for one stuck stage. It is static, works only on its arguments
     * and the statuses they point to, and never refreshes the page. A key not listed below changes
     * nothing.
     */
    private static void handleCancelImport(String stuckMode, CSMetadata csMetadata, String mode, Number custSetId, int offset,
                                         Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        
      if(BACKUP_STUCK.equals(stuckMode)){
          // With the backup stuck, no customization reached the target. The backup and import are
          // marked ERRORED and the restore is recorded as RESTORED without running one.
          CSMigratorUtil.setBackupStatus(custSetId,"ERRORED");
          CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                           "Backup is stuck, Import Marked Canceled.",
                                                           "Backup is stuck, Import Marked Canceled.");
           CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ERRORED", offset);
           CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "RESTORED", offset);
           CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                           "Import Marked Canceled, Updating importStatus as Errored.",
                                                           "Import Marked Canceled, Updating importStatus as Errored.");
      } else if(IMPORT_MAIN_STUCK.equals(stuckMode)) {
          // With the main import stuck, the import is marked ERRORED and a real restore starts to
          // undo what was partly applied.
          CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                           "Import Marked Canceled, Starting Restore operation.",
                                                           "Import Marked Canceled, Starting Restore operation.");
          CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ERRORED", offset);
          CSMigratorUIUtil.startRestore(custSetId, deployedApplicationCriteriaMap,offset);
      } else if(RESTORE_STUCK.equals(stuckMode)) {
           // A stuck restore is only marked ERRORED, with the restart flag cleared. No further
           // restore is tried.
           CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                            "Restore Marked Canceled.",
                                                            "Restore Marked Canceled.");
          CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "ERRORED", offset);
          CSMigratorUtil.updateImportRestartFlag(custSetId,false);
      }
      else if(IMPORT_SANDBOX_STUCK.equals(stuckMode)) {
          // A stuck sandbox import first destroys the set's CSM sandbox, when an id is recorded,
          // passing true to destroy. Then ImportSandbox and Import are marked ERRORED and Restore
          // RESTORED, since the main line was not changed.
          String csmSandboxId = csMetadata.getCsmSandboxId();
          if(csmSandboxId!=null && !csmSandboxId.isEmpty()) {
                                  SandboxSupport sbSupport = SandboxSupport.getInstance();
                                  Sandbox csmSandbox = sbSupport.getSandbox(csmSandboxId);
                                  sbSupport.destroy(csmSandbox,true);
          }
          CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, "ImportSandbox", "ERRORED",
                                                           "Import Marked Canceled, Updating importSandboxStatus as Errored.",
                                                           "Import Marked Canceled, Updating importSandboxStatus as Errored.");
          CSMigratorUtil.updateOverAllStatus(custSetId, "ImportSandbox", "ERRORED", offset);
          CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ERRORED", offset);
          CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "RESTORED", offset);
          
      }
      
      }
     
     /**
      * Marks Import as canceled for the unified sandbox flow, updates the statuses
      * depending on which operation is stuck and unlocks the CSM archive lock.
      * @throws Throwable
      */
        public void markImportCanceledAndRestoreForUSB() throws Throwable {
            // Unified sandbox variant of markImportCanceledAndRestore. It also uses the sandbox
            // import status to tell the backup, the sandbox import and the main import apart.
            Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            Number custSetId = getCustomizationSetIdFromRequest();
            Integer offset = getCustomizationSetImportOffset();
            if(offset != null){
                addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
            }
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
            String importStatus = csMetadata.getImportStatus();
            String restoreStatus = csMetadata.getRestoreStatus();
            String backupStatus = csMetadata.getBackupStatus();
            String importSandboxStatus = csMetadata.getImportSandboxStatus();
            // The mode uses the same rule as the non-sandbox cancel, so Restore wins when both
            // statuses show a running state.
            String mode = null;
            if("IN_PROGRESS".equals(importStatus) 
                || "BACKUP_DONE".equals(importStatus)
                || "ERRORED_IN_PROGRESS".equals(importStatus))
                mode = "Import";
            if("IN_PROGRESS".equals(restoreStatus) 
                || "ERRORED_IN_PROGRESS".equals(restoreStatus))
                mode = "Restore";
            // When nothing is running, both operations are marked ERRORED, the restart flag is
            // cleared and the page refreshes.
            if(mode==null){
                CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ERRORED", offset);
                CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "ERRORED", offset);
                CSMigratorUtil.updateImportRestartFlag(custSetId,false);
                refreshPage();
                return;
            }
            if("Import".equals(mode)) {
                // The backup is treated as stuck only while the sandbox import is NOT_STARTED. For
                // example, import IN_PROGRESS, backup SUCCESS and sandbox IN_PROGRESS gives the
                // sandbox-stuck case.
                if(("BACKUP_DONE".equals(importStatus)
                    || "IN_PROGRESS".equals(backupStatus)
                    || "ERRORED_IN_PROGRESS".equals(backupStatus))
                    && "NOT_STARTED".equals(importSandboxStatus)) {
                        // Backup is stuck
                        handleCancelImport(BACKUP_STUCK, csMetadata, mode, custSetId, offset,
                                           deployedApplicationCriteriaMap);
                    } else if("IN_PROGRESS".equals(importSandboxStatus) 
                    || "ERRORED_IN_PROGRESS".equals(importSandboxStatus)){
                        // Import to sandbox is stuck
                             handleCancelImport(IMPORT_SANDBOX_STUCK, csMetadata, mode, custSetId, offset,
                                                deployedApplicationCriteriaMap);
                                    
                        }
                    
                    else if(("SUCCESS".equals(importSandboxStatus))
                            && ("IN_PROGRESS".equals(importStatus) ||"ERRORED_IN_PROGRESS".equals(importStatus)))
                            {
                            // The sandbox import succeeded but the main import is still running or
                            // failing mid-way, so cancelling it starts a restore through
                            // IMPORT_MAIN_STUCK.
                            handleCancelImport(IMPORT_MAIN_STUCK,  csMetadata, mode, custSetId, offset,
                                               deployedApplicationCriteriaMap);
                            } 
                    else{
                                   // Any other Import-mode state is marked ERRORED on both
                                   // operations, with the restart flag cleared.
                                   CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                                                    "Import Marked Canceled, Updating importStatus as Errored.",
                                                                                    "Import Marked Canceled, Updating importStatus as Errored.");
                                           CSMigratorUtil.updateOverAllStatus(custSetId, "Import", "ERRORED", offset);
                                           CSMigratorUtil.updateOverAllStatus(custSetId, "Restore", "ERRORED", offset);
                                           CSMigratorUtil.updateImportRestartFlag(custSetId,false);
                                           refreshPage();
                               } 
                // After any Import-mode cancel, the CSM archive lock is checked and released. A
                // Restore-mode cancel does not do this here.
                CSMigratorUIUtil.checkAndUnlockCSMArchiveLock();
             } else if("Restore".equals(mode)) { 
               handleCancelImport(RESTORE_STUCK, csMetadata, mode, custSetId, offset,
                                      deployedApplicationCriteriaMap);
                                    
            }
        } 
        
    /**
     * Dialog listener for the restart warning in the unified sandbox flow
     * @param dialogEvent
     * @throws Throwable 
     */

      public void importRestoreRestartUSBPopupDiaglogListener(DialogEvent dialogEvent) throws Throwable{
              // Unified sandbox restart dialog. Answering "no" cancels through
              // markImportCanceledAndRestoreForUSB, and other answers restart the stuck stage.
              if (dialogEvent.getOutcome().equals(
                  DialogEvent.Outcome.no)) {
                  markImportCanceledAndRestoreForUSB();
                  refreshPage();                                
                 return;
              }
              // The criteria map gets the Restore mode's mds file id and the offset before the
              // mode is known, and every restart path below uses it.
              Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
              Number custSetId = getCustomizationSetIdFromRequest();
              Integer offset = getCustomizationSetImportOffset();
              Number mdsFileId = CSMigratorUtil.getMDSFileId(custSetId, offset, "Restore");
              if(mdsFileId != null){
                  addMdsFileIdToCriteriaMap(deployedApplicationCriteriaMap, mdsFileId);
              }
              if(offset != null){
                  addOffsetToCriteriaMap(deployedApplicationCriteriaMap, offset) ;
              }
              CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset.intValue());
              String importStatus = csMetadata.getImportStatus();
              String backupStatus = csMetadata.getBackupStatus();
              String importSandboxStatus = csMetadata.getImportSandboxStatus();
              String restoreStatus = csMetadata.getRestoreStatus();
              // The mode here is narrower than in the refresh buttons. Import needs an import
              // IN_PROGRESS or BACKUP_DONE, or a sandbox import IN_PROGRESS, and Restore needs a
              // restore exactly IN_PROGRESS. ERRORED_IN_PROGRESS does not select either mode.
              String mode = null;
              if("IN_PROGRESS".equals(importStatus) 
                  || "BACKUP_DONE".equals(importStatus)
                  || "IN_PROGRESS".equals(importSandboxStatus))
                  mode = "Import";
              if("IN_PROGRESS".equals(restoreStatus))
                  mode = "Restore";
              if(mode==null){
                  refreshPage();
                  return;
              }
              if("Import".equals(mode)) {
                  // A backup that is pending while the sandbox import is NOT_STARTED is simply
                  // rerun.
                  if(("BACKUP_DONE".equals(importStatus)
                      || "IN_PROGRESS".equals(backupStatus)) && "NOT_STARTED".equals(importSandboxStatus)) {
                      // Restart Backup 
                      CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "IN_PROGRESS",
                                                                        "Restarting backup operation.",
                                                                        "Restarting backup operation.");
                      CSMigratorUIUtil.startBackup(custSetId,deployedApplicationCriteriaMap);
                      refreshPage();
                      return;    
                  } else if("IN_PROGRESS".equals(importSandboxStatus))
                  {
                           // A stuck sandbox import is thrown away by destroying its sandbox. The
                           // backup is set to IN_PROGRESS and the set to BACKUP_DONE, then the
                           // import starts again from the backup.
                           String csmSandboxId = csMetadata.getCsmSandboxId();
                           if(csmSandboxId!=null && !csmSandboxId.isEmpty()) {
                                                   SandboxSupport sbSupport = SandboxSupport.getInstance();
                                                   Sandbox csmSandbox = sbSupport.getSandbox(csmSandboxId);
                                                   sbSupport.destroy(csmSandbox,true);
                           }
                           
                      CSMigratorUtil.setBackupStatus(custSetId,"IN_PROGRESS");
                      CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "IN_PROGRESS",
                                                                       "Restarting Import  operation.",
                                                                       "Restarting Import operation.");
                      CSMigratorUtil.updateOverAllStatus(custSetId,mode,"BACKUP_DONE",offset);
                      CSMigratorUIUtil.startImport(custSetId,deployedApplicationCriteriaMap);
                  }
                  else if(("SUCCESS".equals(importSandboxStatus))
                   && ("IN_PROGRESS".equals(importStatus)))
                   {
                       // With the sandbox import done and the main import stuck, the restart flag
                       // is set, the archive is restored and the import restarts on its own
                       // thread, as in the non-sandbox flow.
                       CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "NOT_STARTED",
                                                                         "Restarting import operation after restore.",
                                                                         "Restarting import operation after restore.");
                       CSMigratorUtil.updateImportRestartFlag(custSetId,true);
                       CSMigratorUIUtil.startRestore(custSetId,deployedApplicationCriteriaMap, offset);
                       CSMigratorUIUtil.startRestartImportThread(custSetId,deployedApplicationCriteriaMap);
                      refreshPage();
                      return;
                  }
              } else if("Restore".equals(mode)) {
                   //Restart Restore
                   if(csMetadata.isBackupZipAvailable()) {
                       // A restore restart needs the backup archive. Without it, the set, the
                       // tracker and each module are marked ERRORED.
                       CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "NOT_STARTED",
                                                                         "Restarting restore operation.",
                                                                         "Restarting restore operation.");
                       CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), "Restore", "NOT_STARTED", csMetadata.getOffset());
                       CSMigratorUIUtil.startRestore(custSetId,deployedApplicationCriteriaMap, offset);
                   }else{
                       CSMigratorUtil.updateOverAllStatus(csMetadata.getId(), "Restore", "ERRORED",csMetadata.getOffset());
                       CSMigratorUtil.updateStatusIncomingTracker(csMetadata.getId()+"", "ERRORED", null);
                       CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, mode, "ERRORED",
                                                                         "Cannot restart restore as backup archive is not found.",
                                                                         "Cannot restart restore");
                   }
                   refreshPage();                            

                  return;
              }
        }
        
    private Number getCustomizationSetIdFromRequest() {
        // Reads the selected set id from page flow scope. A missing or non-Number value gives
        // null.
        Object obj  =  RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataImportId");
        Number custSetId = null;
        if(obj instanceof Number){
            custSetId = (Number) obj;
        }
        return custSetId;
    }
    
    private Number getCustomizationSetIdFromRequestForLog() {
        Object obj  =  RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataImportIdForLog");
        Number custSetId = null;
        if(obj instanceof Number){
            custSetId = (Number) obj;
        }
        return custSetId;
    }
    
    private String getCsmSandboxIdFromRequest() {
        // Reads the selected CSM sandbox id from page flow scope. A missing or non-String value
        // gives null.
        Object obj  =  RequestContext.getCurrentInstance().getPageFlowScope().get("csmSandboxId");
        String csmSandboxId = null;
        if(obj instanceof String){
            csmSandboxId = (String) obj;
        }
        return csmSandboxId;
    }
    
    private Integer getCustomizationSetImportOffset() {
        // Reads the selected offset from page flow scope. A missing or non-Integer value becomes
        // 0, so callers always get a non-null offset, and the newest entry of a set is the
        // default.
        Object objOffset  =  RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataImportOffset");
        Integer offset = null;
        if(objOffset instanceof Integer){
            offset = (Integer) objOffset;
        }
        if(offset == null){
            offset = 0;
        }
                 
       return offset;
    }
    
    private void addOffsetToCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap, Integer offset){
        Object offsetObjectList[] = new Object[1];
        offsetObjectList[0] = offset;
        if(deployedApplicationCriteriaMap == null){
            deployedApplicationCriteriaMap = new HashMap<String,Object[]>();
        }
        // The offset is stored as a one-element array under CSM_IMPORT_OFFSET_KEY, replacing any
        // earlier value in the same map.
        deployedApplicationCriteriaMap.put("CSM_IMPORT_OFFSET_KEY", offsetObjectList);
       }
       
    private void addMdsFileIdToCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap, Number mdsFileId){
           Object mdsFileIdArray[] = new Object[1];
           mdsFileIdArray[0] = mdsFileId;
           if(deployedApplicationCriteriaMap == null){
               deployedApplicationCriteriaMap = new HashMap<String,Object[]>();
           }
           // The mds file id is stored as a one-element array under "mdsFileId", replacing any
           // earlier value.
           deployedApplicationCriteriaMap.put("mdsFileId", mdsFileIdArray);
          }    
    /**
     * Re-renders the import log text unless a sandbox is active, in which case the sandbox error
     * popup is shown.
     */
    public void logRefreshActionListener(ActionEvent actionEvent) {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else
        AdfFacesContext.getCurrentInstance().addPartialTarget(logOutputText);
    }
    
    
    /**
     * Re-renders the validation log text unless a sandbox is active.
     */
    public void validationLogRefreshActionListener(ActionEvent actionEvent) {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag){
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else
        AdfFacesContext.getCurrentInstance().addPartialTarget(validateLogOutputText);
    }

    /**
     * Re-renders the selection build log text, with no sandbox check.
     */
    public void selectionLogRefreshActionListener(ActionEvent actionEvent) {
        AdfFacesContext.getCurrentInstance().addPartialTarget(selectBuildLogOutput);
    }

    public void setLogOutputText(RichOutputFormatted logOutputText) {
        this.logOutputText = logOutputText;
    }

    public RichOutputFormatted getLogOutputText() {
        return logOutputText;
    }
      
    public boolean isCsmSandboxRestoreDisabled() throws Throwable {
            Boolean csmSandboxRestoreDisabled = false;
            // Cached in page flow scope. Because the cache is read and written as a nullable
            // Boolean, a computed null value is recomputed on each call and reads as false.
            csmSandboxRestoreDisabled = (Boolean)ADFContext.getCurrent().getPageFlowScope().get(CSM_SANDBOX_RESTORE_DISABLED_CACHE);
            if(csmSandboxRestoreDisabled == null){
            List<CSUIMetaData> list = getMetadataImportListFromCache(false);
            // Hot patching disables sandbox restore outright, and true is cached immediately.
            if(isHotPatchingInProgress()) {
            csmSandboxRestoreDisabled= true;
            ADFContext.getCurrent().getPageFlowScope().put(CSM_SANDBOX_RESTORE_DISABLED_CACHE, csmSandboxRestoreDisabled);
            return true;
            }else{
            if ((list != null) && (!list.isEmpty())) {
                CSUIMetaData meta = list.get(0);
                // The newest row in IN_PROGRESS, LOADED or BACKUP_DONE disables restore.
                if ("IN_PROGRESS".equals(meta.getMetaData().getImportStatus()) ||
                    "LOADED".equals(meta.getMetaData().getImportStatus()) ||
                    "BACKUP_DONE".equals(meta.getMetaData().getImportStatus())) 
                csmSandboxRestoreDisabled = true;
                else
                {
                    // Otherwise rows whose import or sandbox import was ABORTED, or whose backup
                    // or sandbox import ERRORED, are skipped from the top. The scan stops at the
                    // first other row, and if every row is skipped the last row is used. For
                    // example, rows [ABORTED, backup ERRORED, APPLIED_COMPACTED] stop at the
                    // third.
                    for (int i=0; i<list.size(); i++) {                    
                        meta = list.get(i);
                        if("ABORTED".equals(meta.getMetaData().getImportStatus()) ||
                           "ABORTED".equals(meta.getMetaData().getImportSandboxStatus()) ||
                           "ERRORED".equals(meta.getMetaData().getBackupStatus()) ||
                           "ERRORED".equals(meta.getMetaData().getImportSandboxStatus())){
                           continue;
                           }else{
                            break;
                            }
                        }
                    // Restore is disabled when that row's metadata revision cannot be unpublished.
                    if(!(CSMigratorUIUtil.isMetadataRevEligibleForUnpublish(meta.getMetaData()))){
                        csmSandboxRestoreDisabled = true;
                    }
                 }
                // The restore possibility is checked for the chosen row and its own offset. Its
                // "TITLE" and "TEXT" pair turns the flag on only when the flag currently holds an
                // explicit false.
                Map<String, String> restoreValidationMap =
                    CSMigratorUIUtil.checkRestorePossibility(meta.getMetaData().getId(), meta.getMetaData().getOffset());
                if(csmSandboxRestoreDisabled!= null && !csmSandboxRestoreDisabled && 
                    !restoreValidationMap.isEmpty() && restoreValidationMap.get("TITLE") != null
                        && restoreValidationMap.get("TEXT") != null){
                csmSandboxRestoreDisabled = true;
                }
            }else{
                // With no rows there is nothing to restore, and false is cached.
                csmSandboxRestoreDisabled = false;
            }
              ADFContext.getCurrent().getPageFlowScope().put(CSM_SANDBOX_RESTORE_DISABLED_CACHE, csmSandboxRestoreDisabled);
            }        }
        return csmSandboxRestoreDisabled==null?false:csmSandboxRestoreDisabled;
    }
    
    public boolean isHotPatchingInProgress() throws Exception,Throwable {
        CSMigratorUtil.getADFLogger().finest("Entering method : isHotPatchingInProgress ");
        Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
        Boolean hotPatchInProgressCache = false;
        hotPatchInProgressCache = (Boolean)map.get(HOT_PATCH_IN_PROGRESS);
        // The hot-patch check runs at most once per page flow. refreshPage does not clear this
        // entry.
        if( hotPatchInProgressCache == null) {
            hotPatchInProgressCache = CSMigratorUIUtil.isHotPatchingInProgress(); 
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put(HOT_PATCH_IN_PROGRESS, hotPatchInProgressCache);
        }
        CSMigratorUtil.getADFLogger().finest("Exit the method : isHotPatchingInProgress ");
        return hotPatchInProgressCache==null?false:hotPatchInProgressCache;
    }
    public void setSelectionPopup(RichPopup selectionPopup) {
        this.selectionPopup = selectionPopup;
    }

    public RichPopup getSelectionPopup() {
        return selectionPopup;
    }

    public void setSelectionPopupRegion(RichRegion selectionPopupRegion) {
        this.selectionPopupRegion = selectionPopupRegion;
    }

    public RichRegion getSelectionPopupRegion() {
        return selectionPopupRegion;
    }

    /**
     * Builds the selection task flow entries for all customizable modules. A module is listed only
     * when its selection task flow id splits on "#" into exactly two parts and resolves to a
     * definition.
     */
    public List<iteratorVariables> getMapIterate() {
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        List<iteratorVariables> iteratorMapNew = new ArrayList<iteratorVariables>();
        iteratorMapNew = (List)map.get("taskFlowMap");
        int mapSize = 0;
        List <iteratorVariables> iteratorMap = new ArrayList<iteratorVariables>();
        // A missing "taskFlowMap" entry makes size() throw, and that is counted as size 0.
        try{
            mapSize = iteratorMapNew.size();
         }catch(Exception e){
             mapSize = 0;
         }
      System.out.println("map Size "+ mapSize);
      CSMigratorUIUtil.getADFLogger().severe(" map Size " + mapSize);
      if(mapSize <= 0){
            boolean validateFlagbyModule = false;
            try {
                List<CSMigrationMetadata> customizableModules = getAllCustomizableModules();
                for (CSMigrationMetadata csmig : customizableModules){
                    System.out.println("Looping through csmig " + csmig.getName() +" selectionSupport "+csmig.isSelectionSupport()+ " selection taskflowId " + csmig.getSelectionTaskflowId());          
                    CSMigratorUIUtil.getADFLogger().severe("Looping through csmig " + csmig.getName() +" selectionSupport "+csmig.isSelectionSupport()+ " selection taskflowId " + csmig.getSelectionTaskflowId());                      
                    MetadataService service = MetadataService.getInstance();
                    String taskflowIdStr = csmig.getSelectionTaskflowId();
                    validateFlagbyModule=true;
                       // For example, "/doc/path.xml#flow-id" splits into document "/doc/path.xml"
                       // and id "flow-id". An id without "#", or with more than one, is skipped.
                       if ( taskflowIdStr != null && !taskflowIdStr.isEmpty()) {
                               String[] taskflowIdParts = taskflowIdStr.split("#");
                               if ( taskflowIdParts != null && taskflowIdParts.length == 2) {
                               TaskFlowId taskflowId = new TaskFlowId(taskflowIdParts[0], taskflowIdParts[1]);
                               System.out.println("TaskFlowId through csmig " + csmig.getName() + " Doc name " + taskflowId.getDocumentName() + " FQN " + taskflowId.getFullyQualifiedName());                                
                                CSMigratorUIUtil.getADFLogger().severe("TaskFlowId through csmig " + csmig.getName() + " Doc name " + taskflowId.getDocumentName() + " FQN " + taskflowId.getFullyQualifiedName());
                                // A definition that cannot be resolved leaves the module out and
                                // is logged at finest level only.
                                TaskFlowDefinition taskflow = service.getTaskFlowDefinition(taskflowId);
                                System.out.println("TaskFlowIDef " + csmig.getName() + " taskflow" + taskflow);
                                CSMigratorUIUtil.getADFLogger().severe("TaskFlowIdDef " + csmig.getName() + " taskflow" + taskflow);
                                if(taskflow!=null) {
                                System.out.println("TaskFlowIDef not null " + csmig.getName() + " setting in the map " + taskflowIdStr );
                                CSMigratorUIUtil.getADFLogger().severe("TaskFlowIdDef not null " + csmig.getName() +" setting in the map " + taskflowIdStr);
                                iteratorVariables module = new iteratorVariables();
                                module.setTaskFlowId(taskflowIdStr);
                                module.setTitle(csmig.getSelectionTitle());
                                iteratorMap.add(module);
                                }
                                else {
                                CSMigratorUIUtil.getADFLogger().finest("Exception is getting taskflow for "+csmig.getDisplayName());
                                }   
                            }   
                          }  
                    }  
                                    
             }catch(Throwable e){
                // Any failure ends the scan, and the modules already collected are still returned.
                CSMigratorUIUtil.getADFLogger().severe("Error occurred",e);
            }
            }
      return iteratorMap;
    }
    public boolean isShowTabs() {
        CSMigratorUIUtil.getADFLogger().info("Entering the method isShowTabs");
        try{
            Map<String, Object> pageFlow=AdfFacesContext.getCurrentInstance().getPageFlowScope();
            // The built list is cached under "MapIteratorCache", so getMapIterate runs once per
            // page flow for this check. An Exception returns false and caches nothing.
            List<iteratorVariables> listNew = (List<iteratorVariables>)pageFlow.get("MapIteratorCache");
            if( listNew == null) {
                listNew = getMapIterate();
                pageFlow.put("MapIteratorCache", listNew);
            }
            System.out.println("listNew Size "+ listNew.size());
            CSMigratorUIUtil.getADFLogger().severe(" listNew Size " + listNew.size());
            if(listNew.size()<=0)
                return false;
            else
                return true;
               
        }catch(Exception e){
            return false;
        }
    }
    
      /**
       * Delegates to the utility, which decides from the modules whether validation is enabled.
       */
      public boolean renderValidateButton() throws Exception, Throwable {
                return CSMigratorUIUtil.isValidationFlagEnabledByModules();
          }
    
    /**
     * Returns the selection task flow id at the page flow "indexValue", or the first entry when no
     * index is set. The list is rebuilt on every call, and an empty list makes the lookup throw.
     */
    public String getTaskFlowIdDynamic() {
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        String taskFlowIdValue = "";
        List <iteratorVariables> iteratorMap = new ArrayList<iteratorVariables>();
        iteratorMap = getMapIterate();
        System.out.println("getTaskFlowIdDynamic::iteratorMap Size "+iteratorMap.size()+" index value "+map.get("indexValue"));
        CSMigratorUIUtil.getADFLogger().severe(" getTaskFlowIdDynamic::iteratorMap Size " + iteratorMap.size()+" index value "+map.get("indexValue"));
        if(map.get("indexValue")!=null){
            taskFlowIdValue= iteratorMap.get((Integer)map.get("indexValue")).getTaskFlowId();
            System.out.println("getTaskFlowIdDynamic::iteratorMap Size "+ iteratorMap.size() + " taskFlowIdValue value " + taskFlowIdValue);
            CSMigratorUIUtil.getADFLogger().severe(" getTaskFlowIdDynamic::iteratorMap Size " + iteratorMap.size() +" taskFlowIdValue value "+ taskFlowIdValue);
        } else {
            taskFlowIdValue= iteratorMap.get(0).getTaskFlowId(); 
            System.out.println("getTaskFlowIdDynamic::iteratorMap Size "+ iteratorMap.size()+" taskFlowIdValue else value "+taskFlowIdValue );
            CSMigratorUIUtil.getADFLogger().severe(" getTaskFlowIdDynamic::iteratorMap Size " + iteratorMap.size()+" taskFlowIdValue else value "+taskFlowIdValue);
                 
        }
        
        return taskFlowIdValue;
    }
    /**
     * Builds the criteria map for the selection task flow. It holds the set id, the Import mode's
     * mds file id, the temp folder and the current import status, each as a one-element array.
     */
    public Map<String, Object[]> getCriteriaMapForSelectionTF() throws MDSException {
        Map requestScope = ADFContext.getCurrent().getRequestScope();
        Map pageFlowScope =AdfFacesContext.getCurrentInstance().getPageFlowScope();
        Map<String, Object[]> criteriaMap = new HashMap<String, Object[]>();
        Number csId = null;
        // -1 marks a missing offset. The map is filled only when both a set id and an offset were
        // found.
        int offSet = -1;
        try {
        // The request scope takes precedence. A failed cast is printed, and any value read before
        // the failure is kept.
        Object custSetId = requestScope.get("csMetaDataImportId");
        Object offSetNum = requestScope.get("csMetaDataImportOffset");
        if(custSetId != null)
        csId = (Number) custSetId;
        if (offSetNum != null)
        offSet = (Integer) offSetNum;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            
        }
        // Ids found in the request scope are copied to page flow scope, so later requests, such as
        // the selection save listeners, can rebuild the same map. An id without an offset stores
        // -1.
        if(csId != null) {
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csMetaDataImportId", csId);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csMetaDataImportOffset", offSet);
        } else {
        // Without request values, the ids saved by an earlier request in page flow scope are used.
        Object custSetId = pageFlowScope.get("csMetaDataImportId");
        Object offSetNum = pageFlowScope.get("csMetaDataImportOffset");
        if(custSetId != null)
        csId = (Number) custSetId;
        if (offSetNum != null)
        offSet = (Integer) offSetNum;
        }
         if(csId != null && offSet != -1) {
         Number mdsFileId = CSMigratorUtil.getMDSFileId(csId, offSet, "Import");
             Map<String, String> statusMap =CSMigratorUIUtil.getCustomizationSetStatus(csId,offSet);                            
                    Object csArray[] = new Object[1];
                    csArray[0] = csId;
                    criteriaMap.put("customizationsetId", csArray);
                    Object mdsArray[] = new Object[1];
                    mdsArray[0] = mdsFileId;
                    criteriaMap.put("mdsFileId", mdsArray);
                    Object locArray[] = new Object[1];
                    locArray[0] =   System.getProperty("java.io.tmpdir");
                    criteriaMap.put("customizationsetLocation", locArray);
                    Object statusArray[] = new Object[1];
                    statusArray[0] = statusMap.get("importStatus");
                   criteriaMap.put("importStatus", statusArray);
                    // The import status is also put in page flow scope, where the selection task
                    // flow can read it.
                    AdfFacesContext.getCurrentInstance().getPageFlowScope().put("importStatus" , statusMap.get("importStatus"));
              }else {
              CSMigratorUIUtil.getADFLogger().severe(" getCriteriaMapForSelectionTF:: Everything null");
              }
        return criteriaMap;
    }

      public boolean isValidateButtonEnabled() {
              ConfigPropertyManager configMgr = ConfigPropertyManager.getConfigPropertyManager();
              String propertyValue = configMgr.getProperty("FND_CSM_ENABLE_VALIDATE");

              // The validate button is enabled only when the property FND_CSM_ENABLE_VALIDATE is
              // exactly "Y". Missing, lowercase or other values give false.
              if (propertyValue != null) {
                  return "Y".equals(propertyValue);
              }
          return false;
         }
     
    public List<String> getCsmModulesList(){
         System.out.println("Entering the method getCsmModulesList......");
         CSMigratorUIUtil.getADFLogger().finest("Entering the method getCsmModulesList :");
         List<String> modList = new ArrayList<String>();
         try{
            // Reads the set stored under "csMetaDataForImport" in page flow scope. A missing
            // value, a value of another type or an empty module list gives an empty list, and
            // errors are logged.
            Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataForImport");
           CSMetadata csMetadata = null;
           if(obj != null && obj instanceof CSMetadata){
                   csMetadata = (CSMetadata)obj;
                   if(csMetadata.getModules() != null && !csMetadata.getModules().isEmpty()){
                       modList = csMetadata.getListOfModulesDisplayName();
                   }
           }
         }catch(Throwable e){
               CSMigratorUIUtil.getADFLogger().severe("getCsmModulesList :",e);
           }
          return modList;
         }  
         /**
          * Returns the cached import list, or loads one and caches it. On a load the cached object
          * is the csmMetaDataList field itself, so later reloads change the cached rows in place.
          */
         private List <CSUIMetaData> getMetadataImportListFromCache(boolean reload) throws Throwable {
             CSMigratorUIUtil.getADFLogger().finest("Entering method : getMetadataImportListFromCache ");
             Map map=AdfFacesContext.getCurrentInstance().getPageFlowScope();
             List<CSUIMetaData> csUIMetadataListCache = new ArrayList<CSUIMetaData>();
             csUIMetadataListCache = (List)map.get(CSM_UI_METADATA_IMPORT_LIST_CACHE);
             // The reload argument matters only when nothing is cached. Every caller in this class
             // passes false, which loads only if the field list is still null.
             if( csUIMetadataListCache == null) {
                 List<CSUIMetaData> csUIMetadataList = getCustomizationSetMDSData(reload);
                 AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_UI_METADATA_IMPORT_LIST_CACHE, csUIMetadataList); 
                 CSMigratorUIUtil.getADFLogger().finest("Exit method : getMetadataImportListFromCache ");
                 return csUIMetadataList;
             }else {
                return  csUIMetadataListCache;
             }
         }  
         
    /**
     * Callback contract for an asynchronous operation on one set. doSuccess receives the set id
     * with the criteria map the operation used, and doError receives the set id with the failure.
     */
    public static interface Result {

                  public void doSuccess(final Number csSetId, final Map<String, Object[]> deployedApplicationCriteriaMap);

                  public void doError(final Number csSetId, final Throwable e);

              }               
}
