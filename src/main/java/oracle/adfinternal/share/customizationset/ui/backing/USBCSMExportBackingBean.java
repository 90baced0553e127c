/*
 * Backs a page that creates, watches, downloads, compacts and aborts exported customization sets,
 * and lists sandboxes that have metadata revisions after the last sync label. startExport turns
 * the chosen mandatory and optional modules into a new set id and criteria map, loads each
 * module's CSMigrator through the context class loader and calls exportCustomizationSet, or takes
 * the extension path when a vertical or horizontal development mode is configured. Set listings,
 * flags and module lists are cached in page flow scope under fixed keys; refreshPage reloads the
 * list, clears the derived flags and queues the bound components for partial refresh. Most actions
 * first check CSMigratorUIUtil.isSandboxActivated and show sandboxErrorPopup instead of acting.
 * Sync status with a target environment comes from a REST reply whose labels are parsed, stored
 * and reused once restSvcInvoked is set.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import oracle.adf.controller.TaskFlowId;
import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.CSMigratorExtension;
import oracle.adf.share.customizationset.CSMigratorServiceProvider;
import oracle.adf.share.customizationset.spi.CSMigratorEnvInfoServiceInterface;
import oracle.adf.share.customizationset.spi.CSMigratorServiceInterface;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.MetadataRevisionNoteURI;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.session.SandboxSessionSupport;
import oracle.adf.view.rich.component.rich.RichDialog;
import oracle.adf.view.rich.component.rich.RichPoll;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.fragment.RichRegion;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelHeader;
import oracle.adf.view.rich.component.rich.output.RichOutputFormatted;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adfinternal.share.customizationset.CSMigratorInternalMDSUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.adfinternal.share.sandbox.DefaultSandboxSupport;
import oracle.mds.exception.MDSException;

import org.apache.myfaces.trinidad.component.UIXIterator;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.DisclosureEvent;
import org.apache.myfaces.trinidad.event.PollEvent;

/**
 * Keeps two kinds of state: instance fields bound to page components or holding lazily built
 * lists, and page-flow-scope entries under the static keys below that outlive a single request and
 * act as caches. refreshPage is the only method that clears the two flags derived from the cached
 * export list.
 */
public class USBCSMExportBackingBean {
    /**
     * Exposed through getParameterMap. startExport, restartExport and abortExportAction write the
     * same keys, each first moving the current customizationSetId to previousCustomizationSetId,
     * so exactly one earlier id is remembered.
     */
    private Map<String, Object> parameterMap = new HashMap<String, Object>();
    private RichDialog createCustomizationSetDialog;
    private UIXIterator customizationSetMetaDataIterator;
    private UIXIterator csmSandboxMetaRevIterator;
    private UIXIterator csmNonSbModulesListDataIterator;
    /**
     * Reused across reloads: getCustomizationSetMDSData clears and refills this same list
     * instance, so any holder of the reference, including the page flow cache, sees the new
     * contents.
     */
    private List<CSUIMetaData> csmMetaDataList;
    /**
     * Shared by getListOfSandboxes and getSetOfSandboxes; each call clears it first, so only the
     * result of the latest call is held.
     */
    private List<CSSandboxUIMetaData> csmSandboxMetaRevList;
    /**
     * Filled lazily by getListOfNonSandboxModules and served from here only while non-empty.
     */
    private List<CSMigrationMetadata> csmNonSbModulesList;

    private RichPanelGroupLayout taskFlowRegions;
    private RichPanelGroupLayout createCsButton;
    private RichPanelGroupLayout createFullCsButton;
    private RichPanelHeader createFullCsLink;
    private RichPoll afPollObject;
    /**
     * refreshPage writes -1 back here whenever the export list is non-empty.
     */
    private int pollingInterval = -1;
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
     * Ten task flow ids; slot n backs getDynamicTaskFlowIdn and region rn. The array starts with
     * ten null slots and the constructor fills them through resetTaskFlows.
     */
    private final String[] regionTaskFlowIds = new String[10]; 
    private RichInputText csName;
    private RichInputText csDescription;
    /**
     * Mandatory module names; populateMandatoryList preselects every offered entry.
     */
    private String[] selectedValue;
    private List<SelectItem> valueToBeSelected;
    /**
     * Optional leaf modules that are not listed as opted out in the stored settings; the array can
     * end with null slots, see populateOptionalList.
     */
    private String[] optionalSelectedValue;
    private List<SelectItem> optionalValueToBeSelected;
    private String delimitedModules;
    private transient RichPopup exportRestartWarningPopup;
    private transient RichPopup sandboxErrorPopup;
    private transient RichPopup createPopup;
    private transient RichPopup sandboxDetailsPopup;
    private transient RichPopup activeTargetCSMProcessWarningPopup;
    private transient RichPopup usbOpBusyErrorPopup;
    private RichOutputFormatted logOutputText;
    /**
     * These extension names are written by populateExtensionModeValues and isExtensionMode; the
     * extension export reads the names from page flow scope, not from these fields.
     */
    private String verticalName;
    private String verticalShortName;
    private transient RichInputText verticalCurrentVersionIPText;
    private transient RichInputText verticalCompatibleVersionsIPText;
    private String horizontalName;
    private String horizontalShortName;
    private transient RichInputText horizontalCurrentVersionIPText;
    private transient RichInputText horizontalCompatibleVersionsIPText;
    /**
     * Set by getSyncStatus after labels were fetched; once true,
     * getLastSandboxSyncLabelOfTargetWithSource reads stored labels instead of calling the REST
     * service again.
     */
    private boolean restSvcInvoked;
    /**
     * Cleared and refilled in place by modulePopupListener, so it must already hold a list when
     * that listener runs.
     */
    private List<String> csmModulesList;
    private UIXIterator csmModulesListDataIterator;
    /**
     * Leaf module names, recomputed by both populateMandatoryList and populateOptionalList; a
     * module outside this list is never offered as optional.
     */
    private List<String> csLeafModuleList;
    /**
     * Last count written by getListOfSandboxes or getSetOfSandboxes; zero until one of them runs.
     */
    private int sandboxesListCount = 0;
    
    /**
     * Page-flow-scope keys for values computed once and reused; refreshPage clears the first two,
     * while the module and hot-patch entries are never cleared by this bean.
     */
    private static String LATEST_NOT_COMPACTED_CACHE="LatestNotCompactedCache";
    private static String NO_DATA_DISPLAY_FLAG_CACHE="NoDataDisplayFlagCache";
    private static String CSM_ALL_CUSTOMIZABLE_MODULES_CACHE="CSM_ALL_CUSTOMIZABLE_MODULES_CACHE";
    private static String HOT_PATCH_IN_PROGRESS = "HOT_PATCH_IN_PROGRESS";
    
    /**
     * Keys written by populateExtensionModeValues; only the configured mode gets its keys, so the
     * other mode's keys stay absent.
     */
    private static String VERTICAL_MODE = "VERTICAL_MODE";
    private static String VERTICAL_NAME = "VERTICAL_NAME";
    private static String VERTICAL_SHORT_NAME = "VERTICAL_SHORT_NAME";
    
    private static String HORIZONTAL_MODE = "HORIZONTAL_MODE";
    private static String HORIZONTAL_NAME = "HORIZONTAL_NAME";
    private static String HORIZONTAL_SHORT_NAME = "HORIZONTAL_SHORT_NAME"; 
    
    private transient RichPopup tmpSpaceErrorPopup;

    /**
     * Fills regionTaskFlowIds so every getDynamicTaskFlowId getter has an id to parse.
     */
    public USBCSMExportBackingBean() {
        CSMigratorUIUtil.resetTaskFlows(this.regionTaskFlowIds);
    }

    /**
     * Returns the live map, so changes made later by the export and abort actions are visible to
     * whoever read it earlier.
     */
    public Map getParameterMap() {
        return parameterMap;
    }

    /**
     * True when any listed export has a status other than DOWNLOADED_AND_COMPACTED, ERRORED or
     * ABORTED; e.g. statuses SUCCESS and ERRORED give true, while ERRORED and ABORTED give false.
     * The answer is cached in page flow scope until refreshPage clears it.
     */
    public boolean isLatestNotCompacted() throws Throwable {
        Boolean latestCompactedStatus = false;
        latestCompactedStatus = (Boolean)ADFContext.getCurrent().getPageFlowScope().get(LATEST_NOT_COMPACTED_CACHE);
        if(latestCompactedStatus==null) {
        // reload only takes effect on a cache miss, because getMetadataExportListFromCache returns
        // a cached list unchanged.
        List<CSUIMetaData> list = getMetadataExportListFromCache(true);
        if (list != null && !list.isEmpty()) {
            for (CSUIMetaData meta : list) {
                if (!"DOWNLOADED_AND_COMPACTED".equals(meta.getMetaData().getExportStatus()) &&
                    !"ERRORED".equals(meta.getMetaData().getExportStatus()) &&
                    !"ABORTED".equals(meta.getMetaData().getExportStatus())){
                        // The loop has no break, but the flag can only turn true, so further
                        // entries cannot undo a match.
                        latestCompactedStatus = true;  
                    }
            }
        } else {
                latestCompactedStatus = false;
            }

         // false is stored too, so an empty list is not re-examined until refreshPage clears the
         // key.
         ADFContext.getCurrent().getPageFlowScope().put(LATEST_NOT_COMPACTED_CACHE,latestCompactedStatus);
                }
        return latestCompactedStatus == null ? false : latestCompactedStatus;
    }

    /**
     * Orders newest first: o2 is compared with o1, so a set created later sorts before an earlier
     * one; e.g. sets created at 10 and 20 come out as 20, then 10. createdOn must be non-null on
     * every entry or compareTo throws.
     */
    private final Comparator<CSUIMetaData> comparator = new Comparator<CSUIMetaData>() {
            @Override
            public int compare(CSUIMetaData o1, CSUIMetaData o2) {
                return o2.getMetaData().getCreatedOn().compareTo(o1.getMetaData().getCreatedOn());
            }

            @Override
            public boolean equals(Object obj) {
                return super.equals(obj);
            }
        };

    /**
     * Calls checkAndUnlockCSMArchiveLock on every read, then serves the cached list, building it
     * only when the cache is empty.
     */
    public List<CSUIMetaData> getCustomizationSetMDSData() throws Throwable {
        CSMigratorUIUtil.checkAndUnlockCSMArchiveLock();
        return getMetadataExportListFromCache(false);
    }

    /**
     * Collects sandboxes that have a metadata revision after the source sync label, one entry per
     * sandbox name. Revisions whose note is not a sandbox id are logged and skipped, as are
     * sandboxes that cannot be found or have an empty name.
     */
    public List<CSSandboxUIMetaData> getListOfSandboxes() throws Throwable {

        // Reuses the field's list, creating it on first use; clearing it here also empties a list
        // returned by an earlier call if it is the same instance.
        this.csmSandboxMetaRevList = this.csmSandboxMetaRevList == null ? new ArrayList() : this.csmSandboxMetaRevList;
        this.csmSandboxMetaRevList.clear();
        // Revisions are listed after the one named by the stored SYNC_LABEL_FOR_SOURCE label.
        Map<String, String> mdsSandboxRev = CSMigratorUIUtil.getMdsSandboxRevInfo();
        MetadataRevision beginRevExcluded =
            MetadataRevision.get(mdsSandboxRev.get("SYNC_LABEL_FOR_SOURCE"));
        List<MetadataRevision> list = MetadataRevision.listAfter(beginRevExcluded);

        String sandboxId = null;
        String note = "";
        String sandboxName = "";
        Sandbox csmSandbox = null;

        HashMap<String, CSSandboxUIMetaData> csmSandboxMetaRevMap = new HashMap<String, CSSandboxUIMetaData>();
        for (MetadataRevision mr : list) {
            if (mr != null) {

                MetadataRevisionNoteURI noteURI = mr.getNoteURI();
                // Only a revision noted with a sandbox id can be tied to a sandbox; any other note
                // is logged at severe level and the revision is skipped.
                if (noteURI instanceof MetadataRevisionNoteURI.SandboxId) {
                    sandboxId = ((MetadataRevisionNoteURI.SandboxId)noteURI).getSandboxId();
                    csmSandbox = SandboxSupport.getInstance().getSandbox(sandboxId);
                } else {
                    sandboxId = null;
                    csmSandbox = null;
                    CSMigratorUtil.getADFLogger().severe("CSMExportBackingBean", "getListOfSandboxes", "No SandboxId in MetadataRevision table."+ noteURI);
                }
                // An empty sandbox id, or one that SandboxSupport does not resolve, is skipped
                // without a log entry.
                if (sandboxId != null && !sandboxId.isEmpty() && csmSandbox != null) {
                    sandboxName = csmSandbox.getName();

                    if (sandboxName != null && !sandboxName.isEmpty()) {
                        // When several revisions belong to one sandbox name, the later one in the
                        // list replaces the earlier, so each name appears once; e.g. revisions r1
                        // then r2 of sandbox S leave only r2.
                        csmSandboxMetaRevMap.put(sandboxName, new CSSandboxUIMetaData(mr, sandboxName, sandboxId));
                    }

                }
            }
        }
        
        // When no sandbox is found, the cleared list is returned and sandboxesListCount is 0.
        if (!csmSandboxMetaRevMap.isEmpty()){
            // Built from HashMap values, so the order of the result is unspecified rather than
            // following the revisions.
            csmSandboxMetaRevList = new ArrayList<CSSandboxUIMetaData> (csmSandboxMetaRevMap.values());
        }
        // getSandboxesListCount and the deprecated getListOfSandboxesCount read this stored value.
        setSandboxesListCount(csmSandboxMetaRevList.size());

        return csmSandboxMetaRevList;
    }
    
    @Deprecated   //Use getSandboxesListCount instead.
    public int getListOfSandboxesCount() throws Throwable {
        return getSandboxesListCount();
    }

    //NOTE: Do not Use this method if we want to display data in CSM Export Page due uses HashSet.
    //We will not be able to sort Data based Sandbox Start Time
    public Set<CSSandboxUIMetaData> getSetOfSandboxes() throws Throwable {

        // Same revision walk as getListOfSandboxes, but every matching revision is added, so one
        // sandbox can yield several entries before the set step.
        this.csmSandboxMetaRevList = this.csmSandboxMetaRevList == null ? new ArrayList() : this.csmSandboxMetaRevList;
        this.csmSandboxMetaRevList.clear();
        Map<String, String> mdsSandboxRev = CSMigratorUIUtil.getMdsSandboxRevInfo();
        MetadataRevision beginRevExcluded =
            MetadataRevision.get(mdsSandboxRev.get("SYNC_LABEL_FOR_SOURCE"));
        List<MetadataRevision> list = MetadataRevision.listAfter(beginRevExcluded);

        String sandboxId = null;
        String note = "";
        String sandboxName = "";
        Sandbox csmSandbox = null;

        for (MetadataRevision mr : list) {
            if (mr != null) {

                MetadataRevisionNoteURI noteURI = mr.getNoteURI();
                if (noteURI instanceof MetadataRevisionNoteURI.SandboxId) {
                    sandboxId = ((MetadataRevisionNoteURI.SandboxId)noteURI).getSandboxId();
                    csmSandbox = SandboxSupport.getInstance().getSandbox(sandboxId);
                } else {
                    sandboxId = null;
                    csmSandbox = null;
                    CSMigratorUtil.getADFLogger().severe("CSMExportBackingBean", "getListOfSandboxes", "No SandboxId in MetadataRevision table."+ noteURI);
                }
                if (sandboxId != null && !sandboxId.isEmpty() && csmSandbox != null) {
                    this.csmSandboxMetaRevList.add(new CSSandboxUIMetaData(mr, csmSandbox.getName(), sandboxId));
                }
            }
        }
        
        //Set Data Structure ensure the uniqueness and removes duplicate entries.
        Set<CSSandboxUIMetaData> csmSandboxMetaRevSet = new HashSet<CSSandboxUIMetaData>(this.csmSandboxMetaRevList);
        // Duplicates are removed by the equals and hashCode of CSSandboxUIMetaData, so the count
        // follows those rules rather than distinct sandbox names as such.
        setSandboxesListCount(csmSandboxMetaRevSet.size());
        
        return csmSandboxMetaRevSet;
    }

    //NOTE: Do not Use this method if we want to display data in CSM Export Page due to getSetOfSandboxes() uses HashSet.
    public int getSetOfSandboxesCount() throws Throwable {
        // Returns the count stored by whichever of the list or set methods ran most recently.
        return getSandboxesListCount();
    }

    /**
     * Rebuilds the list when reload is true or nothing was loaded yet, keeping only entries that
     * are exports and not sandbox exports, each wrapped as NON_SYNTHETIC. Sorting runs on every
     * call, cached or not.
     */
    public List<CSUIMetaData> getCustomizationSetMDSData(boolean reload) throws Throwable {
        if (reload || this.csmMetaDataList == null) {
            // Creates the list once and afterwards clears and refills the same instance.
            this.csmMetaDataList = this.csmMetaDataList == null ? new ArrayList() : this.csmMetaDataList;
            this.csmMetaDataList.clear();
            for (CSMetadata csMetaData : CSMigratorUIUtil.getCustomizationSetMDSDataForSB("Export")) {
                if (csMetaData.isExport() && !csMetaData.isSandboxExport()){
                    this.csmMetaDataList.add(new CSUIMetaData(csMetaData, Status.NON_SYNTHETIC));
                }
            }
        }
        
        Collections.sort(csmMetaDataList,comparator);
        return csmMetaDataList;
    }

    public void setCreateCustomizationSetDialog(RichDialog createCustomizationSetDialog) {
        this.createCustomizationSetDialog = createCustomizationSetDialog;
    }

    public RichDialog getCreateCustomizationSetDialog() {
        return createCustomizationSetDialog;
    }
    
    /**
     * Synchronized on this bean, so two confirmations on the same instance cannot run startExport
     * together; any outcome other than ok does nothing.
     */
    public synchronized void createCustomizationSetDialogListener(DialogEvent dialogEvent) throws Throwable {
        DialogEvent.Outcome dialogOutcome = dialogEvent.getOutcome();
        if (dialogOutcome == DialogEvent.Outcome.ok) {
            this.startExport();
        }
    }

    /**
     * Creates a new export set and launches its migrators. Exceptions raised inside are logged by
     * the outer catch and not rethrown, and refreshPage runs in finally, so the caller sees only
     * what refreshPage itself throws.
     */
    public void startExport() throws Throwable {
        try {
            Map<String, Object[]> deployedApplicationCriteriaMap =
                CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            // Module metadata comes from the page flow cache, loaded on first use.
            List<CSMigrationMetadata> customizableModules = getAllCustomizableModules();
            // getSelectedValue builds the mandatory list on first use if the page has not done so.
            List<String> mandNameList = java.util.Arrays.asList(this.getSelectedValue());
            List<String> moduleNameList = new ArrayList<String>();
            List<Map<String, String>> moduleList = new ArrayList<Map<String, String>>();
            // Only modules with a service implementation class are described to the migrators, as
            // name and serviceClass pairs gathered under serviceClassList.
            for(CSMigrationMetadata meta : customizableModules) {
                if (meta.getCsmServiceImplClass() != null){
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", meta.getName());
                    map.put("serviceClass", meta.getCsmServiceImplClass());
                    moduleList.add(map);                
                }
            }
            // Criteria map values are Object arrays, so the list of pairs is stored through
            // toArray.
            deployedApplicationCriteriaMap.put("serviceClassList", moduleList.toArray());
            // A separate ArrayList is needed because Arrays.asList gives a fixed-size list that
            // could not take the optional names added below.
            moduleNameList.addAll(mandNameList);
            String optedOutModules = "";
            List<String> optionModulesList = new ArrayList<String>();
            // Starts from every leaf module; each optional module the user kept is removed,
            // leaving the opted-out ones.
            optionModulesList.addAll(CSMigratorUIUtil.identifyLeafModules(customizableModules));
            // getOptionalSelectedValue stays null until getOptionalValueToBeSelected has populated
            // it, hence the check.
            if(this.getOptionalSelectedValue() != null) {
                List<String> optionalModuleNameList = java.util.Arrays.asList(this.getOptionalSelectedValue());
                if(optionalModuleNameList != null && optionalModuleNameList.size()>0) { 
                    System.out.println("Optional Selected"+optionalModuleNameList.get(0));
                    for(String opMod : optionalModuleNameList) {
                        moduleNameList.add(opMod);
                        // A kept optional module joins the export list and leaves the opted-out
                        // candidates.
                        if(optionModulesList.contains(opMod)) {
                            optionModulesList.remove(opMod);
                        }
                    }
                }
            } 
            // Builds a comma-ended list; e.g. leaves A, B and C with only B kept give A,C, which
            // populateOptionalList later reads as ,A,C, so that only B is preselected next time.
            if(!optionModulesList.isEmpty()) {
               for(String mod : optionModulesList) { 
                   optedOutModules=optedOutModules+mod+",";
               }   
            }  
            
            CSMigratorUIUtil.getAllStringModules(customizableModules);
            
            // Joins the chosen names into one comma-separated value that generateCSMDSObject
            // records with the set.
            String csvModuleNames = CSMigratorUIUtil.getCSVModulesFromList(moduleNameList);
            // The name input must hold a value, or toString throws and the outer catch logs it; a
            // missing description becomes an empty string a few steps below.
            String customizationSetName = this.getCsName().getValue().toString();
            Object descriptionObj = this.getCsDescription().getValue();
            Map<CSMigrator, String> migImplList = new HashMap<CSMigrator, String>();
            List<CSMigratorExtension> migExtnImplList = new ArrayList<CSMigratorExtension>();
            String transferContext = null;
            String description = descriptionObj == null ? "" : descriptionObj.toString();
            // One UUID serves as both the set id and the MDS file id.
            Number setId = CSMigratorUIUtil.getUUID();
            Number mdsFileId = setId;
            //Store the opted-out modules in the CSM settings document
            CSMigratorUtil.createOrUpdateCSMSettingsDoc("OutModules", optedOutModules, setId);
            this.parameterMap.put("previousCustomizationSetId", this.parameterMap.get("customizationSetId"));
            this.parameterMap.put("customizationSetId", setId);
            // Both the set location and the backup location are the JVM temp directory, the same
            // path every migrator receives.
            this.parameterMap.put("customizationSetLoc", System.getProperty("java.io.tmpdir"));
            this.parameterMap.put("customizationSetBKLoc", System.getProperty("java.io.tmpdir"));
            this.parameterMap.put("migrationMode", "Export");
            if (deployedApplicationCriteriaMap != null)
                this.parameterMap.put("criteriaMap", deployedApplicationCriteriaMap);
            
            // Vertical mode wins when both modes are flagged; with neither, transferContext stays
            // null and the regular module path below runs.
            if(this.getIsVerticalMode()) {
                transferContext = "VERTICAL";
            }else if(this.getIsHorizontalMode()) {
                transferContext = "HORIZONTAL";
            }
            // Y is the only value that turns on the unified sandbox handling; any other value, or
            // null, skips both the delta labels and the property update.
            String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
            // IS_FULL_EXPORT is absent for a delta export; when present its first element holds
            // the Y or N flag.
            Object[] fullcsmobjectArray = deployedApplicationCriteriaMap.get("IS_FULL_EXPORT");
            if (sandboxmode != null && "Y".equals(sandboxmode) && fullcsmobjectArray == null){
                //This needs to be done only for Delta export
                //Put the sync Label for target 
                CSMigratorUIUtil.populateMetaRevisionInfo(deployedApplicationCriteriaMap, CSMigratorUIUtil.getMdsSandboxRevInfo());
            }
            // For a full export the repository baselines are stamped with the set id as text and a
            // revision note such as CustSetId:42 is created for set 42; a failure here is logged
            // and the export goes on.
            if (fullcsmobjectArray != null){
                String fullExportFlag = (String)fullcsmobjectArray[0];
                if ("Y".equals(fullExportFlag)){
                    //baseline should be stamped with the customization set id
                    try {
                        System.out.println(SandboxedRepository.getAvailableProviders(DefaultSandboxSupport.class));
                        SandboxSupport.getInstance().newRepositoryBaselines(setId+"");
                        MetadataRevision.create("CustSetId:"+setId);
                    } catch (Exception e) {
                        e.printStackTrace();
                       CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName()+":startExport",e);
                    }
                }
            }
            // Copies the keys before the regular path fills the map, so this list is empty when
            // handed to the extension path, which adds its own migrators.
            List<CSMigrator> migImplListValue = new ArrayList(migImplList.keySet());
            if (transferContext == null || transferContext.isEmpty()) {
                CSMigratorUIUtil.generateCSMDSObject(mdsFileId, setId, customizationSetName, csvModuleNames, description, "Export", CSMigratorUIUtil.getCurrentVersion());
                // Instantiates a migrator only for the modules the user chose, through the thread
                // context class loader; the map value keeps the module name for the temp-directory
                // check.
                for (CSMigrationMetadata meta : customizableModules) {
                    if (moduleNameList.contains(meta.getName())) {
                        Class<CSMigrator> clazz =
                            (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
                        migImplList.put(clazz.newInstance(), meta.getName());
                    }
                }
                // Every chosen module is first marked NOT_STARTED, with the current time as both
                // timestamps.
                for (String name : moduleNameList)
                    CSMigratorUtil.updateCustomizationSetStatus(setId, name, "NOT_STARTED",
                                                                "Creation of " + name +
                                                                " configuration set not yet started",
                                                                "Creation not started", "Export", false,
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis());
                                                                
                // Passes IS_FULL_EXPORT, which is null for a delta export.
                if (sandboxmode != null && "Y".equals(sandboxmode)){
                    CSMigratorUIUtil.updateCSMMOPropertyForUnifiedSandbox(setId, fullcsmobjectArray);
                }
                
                // Locks the repositories under an archive named after the set; on failure the
                // whole export is marked ERRORED and the RuntimeException reaches the outer catch,
                // so no migrator runs.
                try {
                     String archiveName = customizationSetName;
                     
                     // The archive spans every sandbox repository that
                     // getSandboxRepositoriesInSystem reports.
                     SandboxArchive archive = new SandboxArchive(archiveName,CSMigratorUIUtil.getSandboxRepositoriesInSystem());
                     CSMigratorUIUtil.lockRepositoryinSandboxarchive(archive);
                        if(!CSMigratorUIUtil.lockRepositoryinSandboxarchive(archive))
                              throw new Exception("Exception while acquiring lock");
     
                    }catch(Throwable e){
                        CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(),"Error occurred in startExport ",e.getLocalizedMessage());
                        CSMigratorUtil.updateOverAllStatus(setId, "Export", "ERRORED", 0);
                         throw new RuntimeException(e);
                     }
                
                try {
                    // Migrators run one after another in HashMap order, all sharing one criteria
                    // map instance; the first failure stops the loop, calls unlock, marks the
                    // export ERRORED and rethrows.
                    for(Map.Entry<CSMigrator,String> entry : migImplList.entrySet()) {
                        CSMigratorUtil.checkTmpDirectoryStatus(entry.getValue(), "Export", setId);
                        CSMigrator migImpl = entry.getKey();
                        String criteriaMapStr = CSMigratorUIUtil.criteriaMapToString(deployedApplicationCriteriaMap);
                        CSMigratorUtil.getADFLogger().finest(USBCSMExportBackingBean.class.getName(), "Module : "  + entry +" CriteriaMap : "+ criteriaMapStr);
                        migImpl.exportCustomizationSet(setId, System.getProperty("java.io.tmpdir") , deployedApplicationCriteriaMap);
                    }
                } catch(Exception e) {
                     CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(),"Error occurred in startExport ",e.getLocalizedMessage());
                     System.out.println("Releasing the USB lock acquired during backup process");  
                     SandboxSupport.getInstance().unlock(null);
                     CSMigratorUtil.updateOverAllStatus(setId, "Export", "ERRORED", 0);
                     throw new RuntimeException(e);
                }       
            }else {
                // Extension exports pick modules by vertical or horizontal support, not by the
                // user's selection.
                startExtensionExport(mdsFileId, setId, customizationSetName, description, deployedApplicationCriteriaMap, csvModuleNames, customizableModules, migImplListValue, migExtnImplList, transferContext);
            }
            // Started only when no exception escaped above, since any exception jumps straight to
            // the catch.
            CSMigratorUIUtil.startExportMonitorThread(setId, deployedApplicationCriteriaMap);
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "startExport"," Exception occured: " + e.getLocalizedMessage());
        } finally {
            this.refreshPage();
        } 
    }              
    
    /**
     * Reads the extension version fields from the bound inputs and the names cached by
     * populateExtensionModeValues, then delegates. The two checks are independent ifs; a context
     * matching neither leaves all four values null.
     */
    private void startExtensionExport(Number mdsFileId,
                                      Number setId,
                                      String customizationSetName,
                                      String description,
                                      Map<String, Object[]> deployedApplicationCriteriaMap,
                                      String csvModuleNames,
                                      List<CSMigrationMetadata> customizableModules,
                                      List<CSMigrator> migImplList,
                                      List<CSMigratorExtension> migExtnImplList,
                                      String transferContext) throws Throwable {
        String currentExtensionVersion = null;
        String compatibleExtensionFAVersion = null;
        String extensionShortName = null;
        String extensionName = null;
        Map<String,Object> pageFlow = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        if("VERTICAL".equalsIgnoreCase(transferContext)) {
            // getVerticalCurrentVersionIPText returns a fresh component holding the current
            // version when none is bound.
            currentExtensionVersion = this.getVerticalCurrentVersionIPText().getValue().toString();
            compatibleExtensionFAVersion = this.getVerticalCompatibleVersionsIPText().getValue().toString();
            extensionShortName = (String)pageFlow.get(VERTICAL_SHORT_NAME);
            extensionName = (String)pageFlow.get(VERTICAL_NAME);
        }if("HORIZONTAL".equalsIgnoreCase(transferContext)) {
            currentExtensionVersion= this.getHorizontalCurrentVersionIPText().getValue().toString();
            compatibleExtensionFAVersion = this.getHorizontalCompatibleVersionsIPText().getValue().toString();
            extensionShortName = (String)pageFlow.get(HORIZONTAL_SHORT_NAME);
            extensionName = (String)pageFlow.get(HORIZONTAL_NAME);
        }
        startExtensionExport(mdsFileId, setId, customizationSetName, description, deployedApplicationCriteriaMap, csvModuleNames, customizableModules, migImplList, migExtnImplList, extensionShortName, extensionName, currentExtensionVersion, compatibleExtensionFAVersion, transferContext);
    }
    
    /**
     * Records the extension set and its criteria, then instantiates and runs a migrator for every
     * module that supports the context. Exceptions are not caught here and reach the outer catch
     * of startExport.
     */
    private void startExtensionExport(Number mdsFileId,
                                      Number setId,
                                      String customizationSetName,
                                      String description,
                                      Map<String, Object[]> deployedApplicationCriteriaMap,
                                      String csvModuleNames,
                                      List<CSMigrationMetadata> customizableModules,
                                      List<CSMigrator> migImplList,
                                      List<CSMigratorExtension> migExtnImplList,
                                      String extensionShortName,
                                      String extensionName, 
                                      String currentExtensionVersion, 
                                      String compatibleExtensionFAVersion, 
                                      String transferContext) throws Throwable {
        

        // Writes the extension record and adds its details to the criteria map before any migrator
        // is created, so every migrator receives them.
        CSMigratorUIUtil.generateExtensionCSMO(mdsFileId, setId, customizationSetName, extensionShortName, extensionName, currentExtensionVersion, compatibleExtensionFAVersion, transferContext);
        CSMigratorUIUtil.addExtensionDetailsToCriteriaMap(deployedApplicationCriteriaMap, extensionShortName, extensionName, currentExtensionVersion, compatibleExtensionFAVersion, transferContext);
        CSMigratorUIUtil.generateCSMDSObject(mdsFileId, setId, customizationSetName, csvModuleNames, description,"Export", CSMigratorUIUtil.getCurrentVersion());
        for (CSMigrationMetadata meta : customizableModules) {
            if (isExtensionSupported(transferContext,meta)) {
                    // Two separate instances are made per module: one is run as the migrator and
                    // the other is only checked for CSMigratorExtension to supply namespace lists.
                    Class<CSMigrator> clazz = (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
                    migImplList.add(clazz.newInstance());
                    
                    Object extensionClassObject = Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass()).newInstance();
                    if(extensionClassObject instanceof CSMigratorExtension){
                        CSMigratorExtension extensionClass = (CSMigratorExtension)extensionClassObject;
                        migExtnImplList.add(extensionClass);
                    }
               
            }
        }
      
        // Namespace keys are added only when at least one extension migrator was found, and before
        // any migrator exports.
        if(!migExtnImplList.isEmpty()) {
            addExtensionNamespacesListToCriteria(migExtnImplList, deployedApplicationCriteriaMap, transferContext);
        }
        
        // Passes IS_FULL_EXPORT, null for a delta export, just as the regular path does.
        String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
        Object[] fullcsmobjectArray = deployedApplicationCriteriaMap.get("IS_FULL_EXPORT");
        if (sandboxmode != null && "Y".equals(sandboxmode)){
        CSMigratorUIUtil.updateCSMMOPropertyForUnifiedSandbox(setId, fullcsmobjectArray);
        }
        
        for (CSMigrator migImpl : migImplList){
            migImpl.exportCustomizationSet(setId, System.getProperty("java.io.tmpdir"), deployedApplicationCriteriaMap);
        }
    }
    
    /**
     * False for a null module or for a context other than VERTICAL or HORIZONTAL, compared without
     * regard to case.
     */
    private boolean isExtensionSupported(String transferContext, CSMigrationMetadata meta) {
        boolean result = false;
        if("VERTICAL".equalsIgnoreCase(transferContext)) {
            if(meta != null && meta.isVerticalSupport()) {
                result = true;
            }
        }else if("HORIZONTAL".equalsIgnoreCase(transferContext)) {
            if(meta != null && meta.isHorizontalSupport()) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Merges every extension's include and exclude namespace lists for the context and stores each
     * merged list as a one-element Object array, the value shape the criteria map uses. A key is
     * written only for a non-empty list; e.g. include lists [a] and [b, c] become one entry
     * holding [a, b, c].
     */
    private void addExtensionNamespacesListToCriteria(List<CSMigratorExtension> migExtnImplList,
                                                        Map<String, Object[]> deployedApplicationCriteriaMap,
                                                        String transferContext) {
        List<String> listOfMDSExtensionNameSpaces = new ArrayList<String>();
        List<String> listOfMDSExtensionExcludeNameSpaces = new ArrayList<String>();
        String extensionIncludeListConst = null;
        String extensionExcludeListConst  = null;
        for(CSMigratorExtension csMigExtn : migExtnImplList) {
            
            // The key constants depend only on transferContext; with an unknown context they stay
            // null and both lists stay empty, so nothing is stored.
            if("VERTICAL".equalsIgnoreCase(transferContext)) {
                extensionIncludeListConst = "VERTICAL_NAMESPACE_LIST";
                extensionExcludeListConst = "VERTICAL_EXCLUDE_NAMESPACE_LIST";
                List<String> moduleListOfMDSVerticalNameSpaces =
                    csMigExtn.getListOfMDSVerticalNameSpaces(deployedApplicationCriteriaMap);
                if (moduleListOfMDSVerticalNameSpaces != null &&
                    !moduleListOfMDSVerticalNameSpaces.isEmpty()) {
                    listOfMDSExtensionNameSpaces.addAll(moduleListOfMDSVerticalNameSpaces);
                }
                List<String> moduleListOfMDSVerticalExcludeNameSpaces =
                    csMigExtn.getListOfMDSVerticalExcludeNameSpaces(deployedApplicationCriteriaMap);
                if (moduleListOfMDSVerticalExcludeNameSpaces != null &&
                    !moduleListOfMDSVerticalExcludeNameSpaces.isEmpty()) {
                    listOfMDSExtensionExcludeNameSpaces.addAll(moduleListOfMDSVerticalExcludeNameSpaces);
                }
            }else if("HORIZONTAL".equalsIgnoreCase(transferContext)) {
                extensionIncludeListConst = "HORIZONTAL_NAMESPACE_LIST";
                extensionExcludeListConst = "HORIZONTAL_EXCLUDE_NAMESPACE_LIST";
                List<String> moduleListOfMDSHorizontalNameSpaces =
                    csMigExtn.getListOfMDSHorizontalNameSpaces(deployedApplicationCriteriaMap);
                if (moduleListOfMDSHorizontalNameSpaces != null &&
                    !moduleListOfMDSHorizontalNameSpaces.isEmpty()) {
                    listOfMDSExtensionNameSpaces.addAll(moduleListOfMDSHorizontalNameSpaces);
                }
                List<String> moduleListOfMDSHorizontalExcludeNameSpaces =
                    csMigExtn.getListOfMDSHorizontalExcludeNameSpaces(deployedApplicationCriteriaMap);
                if (moduleListOfMDSHorizontalExcludeNameSpaces != null &&
                    !moduleListOfMDSHorizontalExcludeNameSpaces.isEmpty()) {
                    listOfMDSExtensionExcludeNameSpaces.addAll(moduleListOfMDSHorizontalExcludeNameSpaces);
                }
            }
        }
        if(listOfMDSExtensionNameSpaces != null && !listOfMDSExtensionNameSpaces.isEmpty()) {
            Object[] listObject = new Object[1];
            listObject[0]=listOfMDSExtensionNameSpaces;
            deployedApplicationCriteriaMap.put(extensionIncludeListConst, listObject);
        }
        if(listOfMDSExtensionExcludeNameSpaces != null && !listOfMDSExtensionExcludeNameSpaces.isEmpty()) {
            Object[] listObject = new Object[1];
            listObject[0]=listOfMDSExtensionExcludeNameSpaces;
            deployedApplicationCriteriaMap.put(extensionExcludeListConst, listObject);
        }
    }
    
    /**
     * Runs an existing export set again: resets the stored parameters, marks the selected modules
     * NOT_STARTED under the stored metadata id and calls exportCustomizationSet on a migrator for
     * every customizable module, not only the selected ones. Exceptions propagate to the caller;
     * the monitor thread is started again at the end.
     */
    public void restartExport(Number setId) throws Throwable {
        Map<String, Object[]> deployedApplicationCriteriaMap =
            CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        List<CSMigrationMetadata> customizableModules = getAllCustomizableModules();
        // Only the mandatory selection is reset here; optional modules chosen at creation are not
        // included in the status reset.
        List<String> moduleNameList = Arrays.asList(this.getSelectedValue());
        CSMigratorUIUtil.getAllStringModules(customizableModules);
        List<CSMigrator> migImplList = new ArrayList<CSMigrator>();
        this.parameterMap.put("previousCustomizationSetId", this.parameterMap.get("customizationSetId"));
        this.parameterMap.put("customizationSetId", setId);
        this.parameterMap.put("customizationSetLoc", System.getProperty("java.io.tmpdir"));
        this.parameterMap.put("customizationSetBKLoc", System.getProperty("java.io.tmpdir"));
        this.parameterMap.put("migrationMode", "Export");
        if (deployedApplicationCriteriaMap != null)
            this.parameterMap.put("criteriaMap", deployedApplicationCriteriaMap);
        // Statuses are written against the id recorded in the stored set metadata.
        CSMetadata metadata = CSMigratorUIUtil.getCustomizationSetMDSData(setId, "Export",0);
            for (CSMigrationMetadata meta : customizableModules) {
                Class<CSMigrator> clazz =
                    (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
                migImplList.add(clazz.newInstance());
            }
            for (String name : moduleNameList)
                CSMigratorUtil.updateCustomizationSetStatus(metadata.getId(), name, "NOT_STARTED",
                                                            "Creation of " + name +
                                                            " configuration set not yet started",
                                                            "Creation not started", "Export", false,
                                                            System.currentTimeMillis(),
                                                            System.currentTimeMillis());
            for (CSMigrator migImpl : migImplList)
                migImpl.exportCustomizationSet(setId, System.getProperty("java.io.tmpdir"),
                                               deployedApplicationCriteriaMap);
        CSMigratorUIUtil.startExportMonitorThread(setId, deployedApplicationCriteriaMap);
        this.refreshPage();
    }

    /**
     * Treats ABORTED, ERRORED, SUCCESS, DOWNLOADED and DOWNLOADED_AND_COMPACTED as finished; any
     * other status, such as IN_PROGRESS, counts as still running.
     */
    private boolean isExportITerminated(CSMetadata metadata) {
        boolean exportStatusErrored = "ERRORED".equals(metadata.getExportStatus());
        boolean exportStatusSucceeded = "SUCCESS".equals(metadata.getExportStatus());
        boolean exportStatusDownloaded = "DOWNLOADED".equals(metadata.getExportStatus());
        boolean exportStatusDwnldNCompacted = "DOWNLOADED_AND_COMPACTED".equals(metadata.getExportStatus());
        boolean exportStatusAborted = "ABORTED".equals(metadata.getExportStatus());
        return
            exportStatusAborted || exportStatusErrored || exportStatusSucceeded || exportStatusDownloaded || exportStatusDwnldNCompacted;
    }

    /**
     * Reloads the export list from storage, replaces the page flow cache and clears the two flags
     * derived from it so their getters recompute. When no set reports an in-progress operation,
     * checkAndReleaseCustomMDSInstances runs. The table, the create button and, when the unified
     * sandbox value is Y, the full-export controls are then queued for partial refresh.
     */
    private void refreshPage() throws Throwable {
        List<CSUIMetaData> list = this.getCustomizationSetMDSData(true);
        // Cached before the flags are cleared, so the flag getters recompute from this fresh list
        // instead of reloading it.
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataExportListCached", list);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put(LATEST_NOT_COMPACTED_CACHE, null);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put(NO_DATA_DISPLAY_FLAG_CACHE, null);
        if (list != null && !list.isEmpty()) {
            boolean shouldPoll = false;
            boolean anyCSMInProgress = false;
            for (CSUIMetaData md : list) {
                CSMetadata metadata = md.getMetaData();
                if (!shouldPoll)
                    shouldPoll = "IN_PROGRESS".equals(metadata.getExportStatus());
                // Once one set reports an operation, verifyInProgressOperation is not called for
                // the rest.
                if (!anyCSMInProgress) {
                    if (CSMigratorUIUtil.verifyInProgressOperation(metadata) !=
                        null) {
                      anyCSMInProgress = true;
                    }
                }
            }
            if(!anyCSMInProgress)
              CSMigratorInternalMDSUtil.checkAndReleaseCustomMDSInstances();
            
            // Only a non-empty list resets the interval and refreshes the poll component.
            this.pollingInterval = -1;
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.afPollObject);        
        }
        AdfFacesContext.getCurrentInstance().addPartialTarget(this.customizationSetMetaDataIterator);
        AdfFacesContext.getCurrentInstance().addPartialTarget(this.createCsButton);
        String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
        if (sandboxmode != null && "Y".equals(sandboxmode)){
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.createFullCsButton);
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.createFullCsLink);
        }
         
    }

    public void setCustomizationSetMetaDataIterator(UIXIterator customizationSetMetaDataIterator) {
        this.customizationSetMetaDataIterator = customizationSetMetaDataIterator;
    }

    public UIXIterator getCustomizationSetMetaDataIterator() {
        return customizationSetMetaDataIterator;
    }

    /**
     * Re-renders the component whose disclosure state changed.
     */
    public void disclosureListener(DisclosureEvent disclosureEvent) {
        AdfFacesContext.getCurrentInstance().addPartialTarget(disclosureEvent.getComponent());
    }

    /**
     * Streams the outer zip of the set whose id the page stored under csMetaDataExportId. After
     * copying, the set is marked downloadable and the page refreshed; any failure is wrapped in a
     * RuntimeException. A missing or non-numeric id writes nothing.
     */
    public void downloadFileListener(FacesContext facesContext, OutputStream outputStream) {
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        if (obj instanceof Number) {
            Number custSetId = (Number)obj;
            try {
                String zipFilePath =
                    CSMigratorUIUtil.getCSOuterZipAbsolutePath(custSetId, "Export");
                // In apps mode the zip at that path is first produced by prepareZipFromUCM;
                // otherwise it must already exist on disk.
                if ("true".equals(System.getProperty("oracle.fusion.appsMode"))) {
                    CSMigratorUIUtil.prepareZipFromUCM(zipFilePath, custSetId, "Export", 0);
                }
                File file = new File(zipFilePath);
                InputStream fis = new FileInputStream(file);
                CSMigratorUIUtil.copy(fis, outputStream);
                // Marked downloadable only after the whole zip has been copied to the response.
                CSMigratorUtil.setCSDownloadable(custSetId, true);
                this.refreshPage();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }
     /**
      * Extracts every CSV entry of the set's outer zip into java.io.tmpdir under its entry name,
      * then streams the last one extracted. Failures are logged rather than thrown, so the caller
      * receives no exception.
      */
     public void downloadReportListener(FacesContext facesContext, OutputStream outputStream) {
                Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
                if (obj instanceof Number) {
                    Number custSetId = (Number)obj;
                        try {
                            String zipFilePath =
                                CSMigratorUIUtil.getCSOuterZipAbsolutePath(custSetId, "Export");
                            if ("true".equals(System.getProperty("oracle.fusion.appsMode"))) {
                                CSMigratorUIUtil.prepareZipFromUCM(zipFilePath, custSetId, "Export", 0);
                            }
                            File srcFile = new File(zipFilePath);
                            ZipInputStream in = null;
                            ZipEntry entry = null;
                            ByteArrayOutputStream out = null;
                            String csvFileName = "";
                            String location = System.getProperty("java.io.tmpdir");
                            try {
                                in = new ZipInputStream(new FileInputStream(srcFile));
                                BufferedWriter fileWriter = null;
                                // csvFileName is overwritten on each match, so with several CSV
                                // entries the last one is streamed, whereas getcsvFileName reports
                                // the first.
                                while ((entry = in.getNextEntry()) != null) {
                                    if (entry.getName().endsWith(".csv") ||
                                        entry.getName().endsWith(".CSV")) {
                                        csvFileName = entry.getName();
                                        CSMigratorUtil.logInfo(USBCSMExportBackingBean.class.getName(),
                                                               "downloadReportListener:",
                                                               "CSV File Name: " + csvFileName);
                                        out = new ByteArrayOutputStream();

                                        // The file is written afresh on each download. The bytes
                                        // are decoded with the platform default charset.
                                        fileWriter = new BufferedWriter(new FileWriter(location + File.separator + csvFileName));
                                        byte[] buf = new byte[1024];
                                        int len;
                                        // read returns -1 at the end of the current entry, so this
                                        // loop copies only that entry.
                                        while ((len = in.read(buf)) > 0) {
                                            out.write(buf, 0, len);
                                        }
                                        fileWriter.write(new String(out.toByteArray()));
                                        fileWriter.close();
                                        out.close();
                                    }
                                }
                            } catch (Exception e) {
                                CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "downloadReportListener:","Exception occured: " + e.getLocalizedMessage());
                            } finally {
                                if (in != null) {
                                    in.close();
                                    CSMigratorUtil.logInfo(USBCSMExportBackingBean.class.getName(),
                                                           "downloadReportListener:",
                                                           "Close File Input");
                                }
                            }
                                // With no CSV entry csvFileName stays empty and the path names the
                                // temp directory itself; opening it throws and the outer catch
                                // logs it.
                                File csvFile = new File(location + File.separator + csvFileName);
                            InputStream fis = new FileInputStream(csvFile);
                            CSMigratorUIUtil.copy(fis, outputStream);
                        } catch (Exception e) {
                            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(),"downloadReportListener:","Exception occured: " + e.getLocalizedMessage());
                        }
                }
     }
    
    /**
     * Loads the module metadata once per page flow and serves later calls from the page flow
     * cache.
     */
    public List<CSMigrationMetadata> getAllCustomizableModules() throws Throwable {
        CSMigratorUtil.getADFLogger().finest("Entering method : getAllCustomizableModules ");
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        List<CSMigrationMetadata> allCustomModulesCache = new ArrayList<CSMigrationMetadata>();
        
        allCustomModulesCache = (List<CSMigrationMetadata>)map.get(CSM_ALL_CUSTOMIZABLE_MODULES_CACHE);
        if(allCustomModulesCache == null) {
            allCustomModulesCache = CSMigratorUIUtil.getAllCustomizableModules();
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put(CSM_ALL_CUSTOMIZABLE_MODULES_CACHE, allCustomModulesCache);
        }
        CSMigratorUtil.getADFLogger().finest("Exit the method : getAllCustomizableModules ");
        return allCustomModulesCache;
    }

    /**
     * Copies the module names the page stored under csModulesList into csmModulesList after
     * clearing it; a stored value that is not a List leaves the field empty.
     */
    public void modulePopupListener(ActionEvent actionEvent) throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            System.out.println(" module popup action listener... 1 ");
            this.csmModulesList.clear();
            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csModulesList");
            System.out.println(" module popup action listener... 2 Obj " + obj);
            List<String> moduleList = new ArrayList<String>();
            if (obj instanceof List) {
                moduleList = (List<String>)obj;
            }

            if (!moduleList.isEmpty()) {
                this.csmModulesList.addAll(moduleList);
            }
            System.out.println(" module popup action listener... 2 csModule List " + csmModulesList);
        }
    }

    /**
     * Refreshes directly unless the stored set has an in-progress operation and
     * loadRestartWarningPopup returns true; then the warning popup is shown and
     * exportRestartPopupDialogListener handles the answer.
     */
    public void refreshCustomizationSetCreation(ActionEvent actionEvent) throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataForExport");
            CSMetadata csMetadata = null;
            if (obj instanceof CSMetadata) {
                csMetadata = (CSMetadata)obj;
            }
            // A null result means no operation is in progress for the stored set.
            String exportInProgress = CSMigratorUIUtil.verifyInProgressOperation(csMetadata);
            if (exportInProgress == null)
                this.refreshPage();
            else if (CSMigratorUIUtil.loadRestartWarningPopup("Export", csMetadata.getId()))
                exportRestartWarningPopup.show(new RichPopup.PopupHints());
            else
                this.refreshPage();
        }
    }

    /**
     * With no active sandbox, refreshes the page only when a numeric set id is stored.
     */
    public void downloadCustomizationSet(ActionEvent actionEvent) throws Throwable {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
            if (obj instanceof Number) {
                Number custSetId = (Number)obj;
                this.refreshPage();
            }
        }
    }

    public void downloadReport(ActionEvent actionEvent) throws Exception{
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        if (obj instanceof Number) {
            Number custSetId = (Number)obj;
        }
        }
    }
     /**
      * Builds the download name CS_name_id.jar, or CS_id.jar when the name is empty; e.g. name
      * Sales and id 42 give CS_Sales_42.jar. Returns null when no CSMetadata is stored under
      * csMetaDataForExport.
      */
     public String getCustomizationSetFileName() throws Throwable{
        Object obj =
        RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataForExport");
        CSMetadata csMetadata = null;
        if(obj instanceof CSMetadata) {
            csMetadata = (CSMetadata)obj;
            String csName = csMetadata.getName();
            String jarName = null;
            Number custSetId = csMetadata.getId();
            if(csName != null && !csName.isEmpty()) {
                jarName = "CS"+"_"+csName+"_"+custSetId+".jar";
            }else {
                jarName = "CS"+"_"+custSetId+".jar";
            }
            return jarName;
        }
        return null;
    }
    /**
     * Returns the first CSV entry name in the set's outer zip, an empty string when the zip is
     * absent or holds no CSV entry or reading fails before one is found, and null when no numeric
     * set id is stored.
     */
    public String getcsvFileName() throws MDSException{
       Object obj =
        RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        String csvFileName = "";
        if (obj instanceof Number) {
            Number custSetId = (Number)obj;
            String jarFileLoc =
                CSMigratorUIUtil.getCSOuterZipAbsolutePath(custSetId, "Export");
            if ("true".equals(System.getProperty("oracle.fusion.appsMode"))) {
                CSMigratorUIUtil.prepareZipFromUCM(jarFileLoc, custSetId, "Export", 0);
            }
            File srcFile = new File(jarFileLoc);
            if (!srcFile.exists())
                return "";
            ZipInputStream in = null;
            ZipEntry entry = null;
            try {
                in = new ZipInputStream(new FileInputStream(srcFile));
                while ((entry = in.getNextEntry()) != null) {
                    if (entry.getName().endsWith(".csv") ||
                        entry.getName().endsWith(".CSV")) {
                        csvFileName = entry.getName();
                        CSMigratorUtil.logInfo(USBCSMExportBackingBean.class.getName(),
                                               "getCSVFileName",
                                               "CSV FileName:" + csvFileName);
                        break;
                    }
                }
            } catch (Exception e) {
                CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getCSVFileName:","Exception occured: " + e.getLocalizedMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                        CSMigratorUtil.logInfo(USBCSMExportBackingBean.class.getName(),
                                               "getCSVFileName",
                                               "Close File Input");
                    }
                } catch (IOException ie) {
                    CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getCSVFileName:","IOException occured: " + ie.getLocalizedMessage());
                }
            }
            return csvFileName;
        } else {
            return null;
        }

    }
    public void setTaskFlowRegions(RichPanelGroupLayout taskFlowRegions) {
        this.taskFlowRegions = taskFlowRegions;
    }

    public RichPanelGroupLayout getTaskFlowRegions() {
        return taskFlowRegions;
    }

    public void setCreateCsButton(RichPanelGroupLayout createCsButton) {
        this.createCsButton = createCsButton;
    }

    public RichPanelGroupLayout getCreateCsButton() {
        return createCsButton;
    }

    /**
     * Each poll reloads the list, which also sets pollingInterval back to -1 when sets exist.
     */
    public void pollListener(PollEvent pollEvent) throws Throwable {
        this.refreshPage();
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
     * Aborts the set stored under csMetaDataExportId; a no answer leaves everything unchanged. A
     * missing or non-numeric id is passed on as null.
     */
    public void abortExportAction(DialogEvent dialogEvent) throws Throwable {
        if(dialogEvent.getOutcome().equals(DialogEvent.Outcome.no))
            return;
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        Map<String, Object[]> deployedApplicationCriteriaMap =
            CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        Number custSetId = null;
        if (obj instanceof Number) {
            custSetId = (Number)obj;
        }
        this.parameterMap.put("previousCustomizationSetId", this.parameterMap.get("customizationSetId"));
        this.parameterMap.put("customizationSetId", custSetId);
        this.parameterMap.put("customizationSetLoc", System.getProperty("java.io.tmpdir"));
        this.parameterMap.put("customizationSetBKLoc", System.getProperty("java.io.tmpdir"));
        this.parameterMap.put("migrationMode", "Abort_Export");
        CSMigratorUIUtil.abortCurrentOperation(custSetId, "Abort_Export", deployedApplicationCriteriaMap,0);
        this.refreshPage();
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
     * Parses the id in slot index; valid indexes are 0 to 9, any other throws
     * ArrayIndexOutOfBoundsException. A slot holding the dummy task flow path yields that same
     * path.
     */
    private TaskFlowId getTFId(int index) {
        String taskFlowId;
        if(!"/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1".equals(this.regionTaskFlowIds[index]))
            taskFlowId = this.regionTaskFlowIds[index];
        else
            taskFlowId = "/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1";
        return TaskFlowId.parse(taskFlowId);
    }

    /**
     * Getter n serves region rn from slot n of regionTaskFlowIds; getDynamicTaskFlowId0 reads slot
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
     * Checks the raw submitted text of the bound csName field, not the value argument. Only
     * letters, digits and underscore pass: My_Set1 is accepted, while My Set fails on the space. A
     * null or empty name is rejected too.
     */
    public void customizationSetNameValidation(FacesContext facesContext, UIComponent uIComponent,
                                               Object object) {
        String custSetName = (String)this.csName.getSubmittedValue();
        if (null != custSetName && !"".equals(custSetName)) {
            // The class [^a-zA-Z0-9_] matches any other character, so find succeeds on the first
            // offending one.
            Pattern p = Pattern.compile("[^a-zA-Z0-9_]");
            Matcher m = p.matcher(custSetName);
            if (m.find()) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                                                              "Invalid CSM Name",
                                                              "Invalid Configuration Set Name"));
            }
        } else {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                                                          "Incorrect Fields",
                                                          "Both strings are the same in the two fields."));
        }

    }

    public void setCsName(RichInputText csName) {
        this.csName = csName;
    }

    public RichInputText getCsName() {
        return csName;
    }

    public void setCsDescription(RichInputText csDescription) {
        this.csDescription = csDescription;
    }

    public RichInputText getCsDescription() {
        return csDescription;
    }
    
    /**
     * Offers every module except optional leaf modules and preselects all of them. E.g. modules A
     * as an optional leaf, B as a mandatory leaf and C as a non-leaf give choices B and C, both
     * selected.
     */
    private void populateMandatoryList() throws Throwable {
        this.valueToBeSelected = new ArrayList<SelectItem>();
        List<CSMigrationMetadata> customizableModules = CSMigratorUIUtil.getAllCustomizableModules();
        CSMigratorUtil.getCSMSettingPropertyValueFromFile("OutModules", "CSMSettings.xml");
        // Leaf status is computed over the full module list; only a leaf module without the
        // mandatory flag can be optional.
        csLeafModuleList = CSMigratorUIUtil.identifyLeafModules(customizableModules);
        for(CSMigrationMetadata meta : customizableModules) {
            
            // optional leaf modules are offered in the optional list instead
            if(csLeafModuleList.contains(meta.getName()) && !meta.isMandatoryModuleFlag()){
                continue;
            }
            this.valueToBeSelected.add(new SelectItem(meta.getName(), meta.getDisplayName(), meta.getDescription(), false));
        }
        // Sized to the choices, so every slot is filled.
        this.selectedValue = new String[this.valueToBeSelected.size()];
        int i=0;
        int j=0;
        for(SelectItem item : this.valueToBeSelected) {
            this.selectedValue[i++] = item.getValue().toString();
        }
    }
    /**
     * Offers the optional leaf modules and preselects those not named in the stored OutModules
     * setting.
     */
    private void populateOptionalList() throws Throwable {
        this.optionalValueToBeSelected = new ArrayList<SelectItem>();
        List<CSMigrationMetadata> customizableModules = CSMigratorUIUtil.getAllCustomizableModules();
        // The stored value is the comma-ended list that startExport writes for the opted-out
        // modules.
        String optedOutModulesFromSettings =  CSMigratorUtil.getCSMSettingPropertyValueFromFile("OutModules", "CSMSettings.xml");
        csLeafModuleList = CSMigratorUIUtil.identifyLeafModules(customizableModules);
        for(CSMigrationMetadata meta : customizableModules) {
            if(csLeafModuleList.contains(meta.getName()) && (!meta.isMandatoryModuleFlag())){
                this.optionalValueToBeSelected.add(new SelectItem(meta.getName(), meta.getDisplayName(), meta.getDescription(), false)); 
            }
        }
        // Sized to all options but filled only for kept ones, so opted-out entries leave null
        // slots at the end; e.g. options A and D with A stored give D followed by null.
        this.optionalSelectedValue = new String[this.optionalValueToBeSelected.size()];
        int i=0;
        int j=0;
        for(SelectItem item : this.optionalValueToBeSelected) {
            // The stored opted-out value is matched by whole comma-ended names.
            if(!("," + optedOutModulesFromSettings).contains("," + item.getValue().toString() + ",")) {
              // The leading comma lets the first name match too: stored A,C, becomes ,A,C, which
              // contains ,A, but not ,AB,. A null or empty setting contains no name followed by a
              // comma, so every option is kept.
              this.optionalSelectedValue[j++] = item.getValue().toString();  
            }
        }
    }
    
    /**
     * Joins the display names of modules that have a non-empty name with semicolons, e.g.
     * Sales;Service; with no such module the result is an empty string.
     */
    private void populateDelimitedValues() throws Throwable {
        StringBuffer delimBuffer = new StringBuffer();
        boolean isStart = true;
        for(CSMigrationMetadata meta : CSMigratorUIUtil.getAllCustomizableModules() ) {
            if(meta.getName() != null && !meta.getName().isEmpty()){
                if(isStart) {
                    delimBuffer.append(meta.getDisplayName());
                    isStart =false;
                }else{
                    delimBuffer.append(";");
                    delimBuffer.append(meta.getDisplayName());
                }
            }
        }
        this.delimitedModules = delimBuffer.toString();
    }
    
    public void setSelectedValue(String[] selectedValue) {
        selectedValue = new String[this.valueToBeSelected.size()];
        int i=0;
        for(SelectItem item : this.valueToBeSelected) {
            selectedValue[i++] = item.getValue().toString();
        }

    }
    
    public void setOptionalSelectedValue(String[] optionalSelectedValue) {
        this.optionalSelectedValue = optionalSelectedValue;
    }

    /**
     * Builds the mandatory list on first use, so startExport receives the preselected names even
     * if the choice list was never read.
     */
    public String[] getSelectedValue() throws Throwable {
        if(selectedValue == null) {
            populateMandatoryList();
        }
        return selectedValue;
    }
    
    /**
     * Not built lazily: returns null until getOptionalValueToBeSelected has run
     * populateOptionalList.
     */
    public String[] getOptionalSelectedValue() throws Throwable {
       
        return optionalSelectedValue;
    }

    public void setValueToBeSelected(List<SelectItem> valueToBeSelected) {
        this.valueToBeSelected = valueToBeSelected;
    }

    public List<SelectItem> getValueToBeSelected() throws Throwable {

        if(valueToBeSelected == null) {
            populateMandatoryList();
        }
        return valueToBeSelected;
    }
    
    public void setOptionalValueToBeSelected(List<SelectItem> optionalValueToBeSelected) {
        this.optionalValueToBeSelected = optionalValueToBeSelected;
    }
    
    /**
     * The first call builds both the optional choices and their preselection.
     */
    public List<SelectItem> getOptionalValueToBeSelected() throws Throwable {

        if(optionalValueToBeSelected == null) {
            populateOptionalList();
        }
        return optionalValueToBeSelected;
    }
    
    public String getDelimitedModules() throws Throwable {

        if(delimitedModules == null) {
            populateDelimitedValues();
        }
        return delimitedModules;
    }
    /**
     * On confirmation deletes the set's outer zip, records DOWNLOADED_AND_COMPACTED and refreshes.
     * A CSMetadata must be stored under csMetaDataForExport; without one csMetadata stays null and
     * getId throws.
     */
    public void compactDialogListener(DialogEvent dialogEvent) throws Throwable {
        if(dialogEvent.getOutcome().equals(DialogEvent.Outcome.no))
            return;
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataForExport");
        CSMetadata csMetadata = null;
        if (obj instanceof CSMetadata) {
            csMetadata = (CSMetadata)obj;
        }
        Number custSetId = csMetadata.getId();
        CSMigratorUIUtil.deleteCSOuterZip(custSetId, csMetadata, "Export");
        // Set after the zip deletion, so an exception from the delete leaves the previous status
        // in place.
        CSMigratorUtil.updateOverAllStatus(custSetId, "Export", "DOWNLOADED_AND_COMPACTED",0);
        this.refreshPage();
        String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
        if (sandboxmode != null && "Y".equals(sandboxmode)){
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.createFullCsButton);
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.createFullCsLink);
            }
       }
    }

    /**
     * Joins the Export-mode logs of the stored set; a missing or non-numeric id is passed as null.
     */
    public String getExportLogs() throws Exception {
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        Number custSetId = null;
        if (obj instanceof Number) {
            custSetId = (Number)obj;
        }

        List<String> modeList = new ArrayList<String>();
        modeList.add("Export");
        return CSMigratorUIUtil.getConsolidatedLog(custSetId, modeList,0);
    }

    public void setExportRestartWarningPopup(RichPopup exportRestartWarningPopup) {
        this.exportRestartWarningPopup = exportRestartWarningPopup;
    }

    public RichPopup getExportRestartWarningPopup() {
        return exportRestartWarningPopup;
    }

    /**
     * A no answer only refreshes. Otherwise the stored set's modules are marked IN_PROGRESS with a
     * restart note before restartExport runs them again, and the page is refreshed once more after
     * the refresh restartExport performs itself.
     */
    public void
    exportRestartPopupDialogListener(DialogEvent dialogEvent) throws Exception, Throwable {
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            this.refreshPage();
            return;
        }
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        Number custSetId = null;
        if (obj instanceof Number) {
            custSetId = (Number)obj;
        }
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, "Export",0);
        CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata,
                                            "Export", "IN_PROGRESS", "Restarting export operation.", 
                                            "Restarting export operation.");    
        this.restartExport(custSetId);
        this.refreshPage();
    }

    public void setSandboxErrorPopup(RichPopup sandboxErrorPopup) {
        this.sandboxErrorPopup = sandboxErrorPopup;
    }

    public RichPopup getSandboxErrorPopup() {
        return sandboxErrorPopup;
    }

    /**
     * Compares the target's labels with the newest local revision. With target sync label T,
     * target latest label L and newest source revision S: T = L = S gives SYNC, T = L with S
     * different gives DELTA_MIG, and any other case or an empty label gives NOT_SYNC. A failed
     * label fetch gives SYNC_EXCEPTION; other errors are logged and the value reached so far is
     * returned.
     */
    public String getSyncStatus() throws Throwable {
        String sync_status = "NOT_SYNC";
        try {
            boolean isTarEnvConfigured = isTargetEnvConfigured();
            // Without a configured target URL no labels are fetched and the status stays NOT_SYNC.
            if(true == isTarEnvConfigured){
                Map<String, String> mdsSandboxRevIds = null; 
                try{
                    mdsSandboxRevIds = getLastSandboxSyncLabelOfTargetWithSource();
                }catch (Throwable t){
                    CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getSyncStatus","Exception while getting target label");
                    sync_status = "SYNC_EXCEPTION";
                    return sync_status;
                }

                        // On the REST path both keys are always filled, at worst with an empty
                        // string.
                        String targetSyncId = mdsSandboxRevIds.get("SYNC_LABEL_FOR_SOURCE");
                        String targetLatestId = mdsSandboxRevIds.get("LATEST_LABEL_TARGET");
                        CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getSyncStatus","Sandbox Rev Ids "+mdsSandboxRevIds);
                        if (!targetSyncId.isEmpty()) {
                            // Resolves the stored label to a revision id so it can be compared
                            // with the id from MetadataRevision.getLatest.
                            targetSyncId = MetadataRevision.get(targetSyncId).getId();
                        }
                        MetadataRevision latestSourceRev = MetadataRevision.getLatest();
                        String latestSourceId = "";
                        // No local revision leaves latestSourceId empty, so with equal non-empty
                        // target labels the result is DELTA_MIG.
                        if(latestSourceRev != null){
                           latestSourceId = latestSourceRev.getId();
                           
                        }
                        CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getSyncStatus","latest SouirceId "+latestSourceId);
                        CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getSyncStatus","target SyncId  "+targetSyncId);
                        CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getSyncStatus","targetLatestId  "+targetLatestId);
                        
                           
                        if (!targetSyncId.isEmpty() && !targetLatestId.isEmpty()) {     
                            if( !targetSyncId.isEmpty() && !targetLatestId.isEmpty() && latestSourceId.equals(targetSyncId) && targetLatestId.equals(targetSyncId)) {
                                sync_status = "SYNC";
                            }else if(!targetSyncId.isEmpty() && !targetLatestId.isEmpty() && !latestSourceId.equals(targetSyncId) && targetLatestId.equals(targetSyncId)) {
                                sync_status = "DELTA_MIG";
                            }
                            else {
                                sync_status = "NOT_SYNC";
                            }
                        } else {
                            sync_status = "NOT_SYNC";
                        }
                        
                     // Marks the labels as fetched so later calls reuse them instead of calling
                     // the target again.
                     this.setRestSvcInvoked(true);
                
            }else{
                sync_status = "NOT_SYNC";
            }
        }catch (Exception e) {
                CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getSyncStatus","Exception occured while checking if source environment is in sync with target environment for migration: "+  e.getLocalizedMessage());
        }catch (Throwable e) {
            //Other throwables are suppressed
        }  
        return sync_status;
    }

    /**
     * Returns the target's labels keyed SYNC_LABEL_FOR_SOURCE, LATEST_LABEL_TARGET,
     * TARGET_PROCESS_STATE and TARGET_UNIFIED_SB_ENABLED. Fresh labels are handed to
     * setMdsSandboxRevInfo; once restSvcInvoked is set, getMdsSandboxRevInfo is read instead. Any
     * exception is logged and rethrown.
     */
    public Map<String, String> getLastSandboxSyncLabelOfTargetWithSource() throws Throwable {
        Map<String, String> mdsSandboxRevId = new HashMap<String, String>();
        try {
           if (this.isRestSvcInvoked()) {
               mdsSandboxRevId = CSMigratorUIUtil.getMdsSandboxRevInfo();
               CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getLastSandboxSyncLabelOfTargetWithSource", "RestService Is Already invoked "+mdsSandboxRevId);
           } else {
               CSMigratorServiceInterface spiImplObj =
                   (CSMigratorServiceInterface)CSMigratorServiceProvider.findService(CSMigratorServiceInterface.class,
                                                                                     this.getClass());
               Map<String, String> params = new HashMap<String, String>();
               String sourceHostId = MetadataRevision.getLocalHostId();
               params.put("hostName", sourceHostId);
               // Sends the local host id as hostName to the GETSYNCLABLE operation.
               String response = spiImplObj.invokeRestService("GETSYNCLABLE", params);
               CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getLastSandboxSyncLabelOfTargetWithSource", "RestService Response# "+response);
               // The XML reply becomes a map with status and message entries; the labels are then
               // cut out of the message text. A reply with no status throws NullPointerException
               // at the check below, which the catch logs and rethrows.
               Map<String, Object> map = (Map<String, Object>)CSMigratorUIUtil.convertNodesFromXml(response);
               if(map == null || map.isEmpty() || map.size()==0) {
                   throw new Exception("Error in fetching sync label from target");
               }
               String status = (String)map.get("status");
               if(!status.equalsIgnoreCase("SUCCESS")) {
                   throw new Exception("Error in fetching sync lable from target, status: "+status);
               }
               String message = (String)map.get("message");

               if( message.isEmpty()){
                  throw new Exception("Get sync label from Target does not have ");
               }
               String mapKey= "SYNC_LABEL_FOR_SOURCE";
                               
               // Each value starts three characters past the end of its key and ends one character
               // before the next comma; e.g. SYNC_LABEL_FOR_SOURCE is 21 characters long, so a key
               // found at index 10 starts its value at index 34. An absent key stores an empty
               // string, and a value with no later comma makes substring throw, which is logged
               // and rethrown.
               int ind = message.indexOf(mapKey);
               String targetId="";
               if (ind != -1) {
                   ind = ind + mapKey.length() + 3;
                   targetId = message.substring(ind);
                   ind = targetId.indexOf(",") - 1;
                   targetId = targetId.substring(0, ind);
                   mdsSandboxRevId.put("SYNC_LABEL_FOR_SOURCE", targetId);
               } else
                   mdsSandboxRevId.put("SYNC_LABEL_FOR_SOURCE", "");
                  
                   
               mapKey="LATEST_LABEL_TARGET";
               ind = message.indexOf(mapKey);
               if (ind != -1) {
                   ind = ind + mapKey.length() + 3;
                   targetId = message.substring(ind);
                   ind = targetId.indexOf(",")-1;
                   targetId = targetId.substring(0, ind);
                   mdsSandboxRevId.put("LATEST_LABEL_TARGET", targetId);
               } else
                   mdsSandboxRevId.put("LATEST_LABEL_TARGET", "");
               
               
               mapKey="TARGET_PROCESS_STATE";
               ind = message.indexOf(mapKey);
               if (ind != -1) {
                   ind = ind + mapKey.length() + 3;
                   targetId = message.substring(ind);
                   // TARGET_PROCESS_STATE is cut before a closing brace rather than a comma;
                   // validateAndCreatePopup shows the active-target warning when this value reads
                   // Y.
                   ind = targetId.indexOf("}")-1;
                   targetId = targetId.substring(0, ind);
                   mdsSandboxRevId.put("TARGET_PROCESS_STATE", targetId);
               } else
                   mdsSandboxRevId.put("TARGET_PROCESS_STATE", "");
               
               
               String registeredTargetSBEnabled = "";
               mapKey="TARGET_UNIFIED_SB_ENABLED";
               ind = message.indexOf(mapKey);
               if (ind != -1) {
                   ind = ind + mapKey.length() + 3;
                   targetId = message.substring(ind);
                   ind = targetId.indexOf(",")-1;
                   targetId = targetId.substring(0, ind);
                   mdsSandboxRevId.put("TARGET_UNIFIED_SB_ENABLED", targetId);
               } else
                   mdsSandboxRevId.put("TARGET_UNIFIED_SB_ENABLED", "");
               
               // Hands the parsed labels to setMdsSandboxRevInfo; the cached branch above reads
               // labels through getMdsSandboxRevInfo instead.
               CSMigratorUIUtil.setMdsSandboxRevInfo(mdsSandboxRevId);
           }
            
        } catch (ClassNotFoundException ce) {
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getLastSandboxSyncLabelOfTargetWithSource:","Exception occured: " + ce.getLocalizedMessage());
            throw ce;
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getLastSandboxSyncLabelOfTargetWithSource:","Exception occured: " + e.getLocalizedMessage());
            throw e;
        }
        return mdsSandboxRevId;
    }

    /**
     * With no active sandbox, requires getAvailableSpaceForFolder to report at least 2 for
     * java.io.tmpdir, otherwise shows tmpSpaceErrorPopup. Marks the criteria map for a full
     * export, publishes it in page flow scope as criteriaMap and goes on to
     * validateAndCreatePopup.
     */
    public void createFullCustomizationSetActionListener(ActionEvent actionEvent) {
        CSMigratorUtil.getADFLogger().finest("Entering into the method createFullCustomizationSetActionListener");
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
        int tmpSpace = 0;
        String folderName = System.getProperty("java.io.tmpdir");
        tmpSpace = CSMigratorUIUtil.getAvailableSpaceForFolder(folderName);
        if (tmpSpace >= 2) {
            Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            CSMigratorUIUtil.setCriteriaMapforFullCustomizationSet(deployedApplicationCriteriaMap);
            RequestContext.getCurrentInstance().getPageFlowScope().put("criteriaMap", deployedApplicationCriteriaMap);
            validateAndCreatePopup();
        }else {
            tmpSpaceErrorPopup.show(new RichPopup.PopupHints());
        }
        }
        CSMigratorUtil.getADFLogger().finest("Exiting the method createFullCustomizationSetActionListener");
    }
    /**
     * Same checks as the full variant, but clears the full-export settings through
     * resetCriteriaMapforFullCustomizationSet before publishing the map.
     */
    public void createCustomizationSetActionListener(ActionEvent actionEvent) {
        CSMigratorUtil.getADFLogger().finest("Entering into the method createCustomizationSetActionListener");
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
        int tmpSpace = 0;
        String folderName = System.getProperty("java.io.tmpdir");
        tmpSpace = CSMigratorUIUtil.getAvailableSpaceForFolder(folderName);
        if (tmpSpace >= 2) {
            Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            CSMigratorUIUtil.resetCriteriaMapforFullCustomizationSet(deployedApplicationCriteriaMap);
            RequestContext.getCurrentInstance().getPageFlowScope().put("criteriaMap", deployedApplicationCriteriaMap);
            validateAndCreatePopup();
        }else {
            tmpSpaceErrorPopup.show(new RichPopup.PopupHints());
        }
        }
    }

    public void setCreatePopup(RichPopup createPopup) {
        this.createPopup = createPopup;
    }

    public RichPopup getCreatePopup() {
        return createPopup;
    }
    /**
     * Re-renders the bound log output component when no sandbox is active.
     */
    public void logRefreshActionListener(ActionEvent actionEvent) {
        boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
        if (sandBoxEnabledFlag) {
            this.sandboxErrorPopup.show(new RichPopup.PopupHints());
        } else {
            AdfFacesContext.getCurrentInstance().addPartialTarget(this.logOutputText);
        }
    }

    public void setLogOutputText(RichOutputFormatted logOutputText) {
        this.logOutputText = logOutputText;
    }

    public RichOutputFormatted getLogOutputText() {
        return logOutputText;
    }
    /**
     * True only when the dev-mode profile option names the same mode as transferContext, compared
     * without regard to case; the name and short name for that mode are then kept in the fields.
     * Missing options or any error give false, with the error printed.
     */
    private boolean isExtensionMode(String transferContext) {
        boolean result = false;
        try {
           Map<String, String> extensionProfileOptions = CSMigratorUIUtil.getExtnProfileOptionsDev();
           if(extensionProfileOptions == null || extensionProfileOptions.isEmpty()) {
               return result;
           }
           String devMode = extensionProfileOptions.get("ORA_FND_APP_DEV_MODE");
           if(devMode==null || devMode.isEmpty()) {
               return result;
           }
           if("VERTICAL".equalsIgnoreCase(devMode) && "VERTICAL".equalsIgnoreCase(transferContext)) {
               this.verticalName = extensionProfileOptions.get("ORA_FND_APP_DEV_NAME");
               this.verticalShortName = extensionProfileOptions.get("ORA_FND_APP_DEV_SHORT_NAME");
               result = true;
           }else if("HORIZONTAL".equalsIgnoreCase(devMode) && "HORIZONTAL".equalsIgnoreCase(transferContext)) {
               this.horizontalName = extensionProfileOptions.get("ORA_FND_APP_DEV_NAME");
               this.horizontalShortName = extensionProfileOptions.get("ORA_FND_APP_DEV_SHORT_NAME");
               result = true;
           }
        }catch(Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
    
    /**
     * Reads the cached flag and, on a miss, runs populateExtensionModeValues and reads again. That
     * method stores VERTICAL_MODE only in vertical mode, so in any other mode the key stays absent
     * and the profile lookup repeats on each call.
     */
    public boolean getIsVerticalMode() {
        Boolean isVerticalMode = false;
        isVerticalMode = (Boolean)AdfFacesContext.getCurrentInstance().getPageFlowScope().get(VERTICAL_MODE);
        if(isVerticalMode == null) {
            populateExtensionModeValues();
            isVerticalMode = (Boolean)AdfFacesContext.getCurrentInstance().getPageFlowScope().get(VERTICAL_MODE);
        }
        return isVerticalMode == null ? false:isVerticalMode;
    }
    
    /**
     * Null unless vertical mode is on and a String name is cached.
     */
    public String getVerticalName() {
        String pVerticalName = null;
        if(this.getIsVerticalMode()) {
            Object obj = AdfFacesContext.getCurrentInstance().getPageFlowScope().get(VERTICAL_NAME);
            if(obj instanceof String) {
                pVerticalName = (String)obj;
            }
        }
        return pVerticalName;
    }
    
    /**
     * Same lookup as getIsVerticalMode for HORIZONTAL_MODE; outside horizontal mode the profile
     * lookup repeats on each call.
     */
    public boolean getIsHorizontalMode() {
        Boolean isHorizontalMode = false;
        isHorizontalMode = (Boolean)AdfFacesContext.getCurrentInstance().getPageFlowScope().get(HORIZONTAL_MODE);
        if(isHorizontalMode == null) {
            populateExtensionModeValues();
            isHorizontalMode = (Boolean)AdfFacesContext.getCurrentInstance().getPageFlowScope().get(HORIZONTAL_MODE);
        }
        return isHorizontalMode == null ? false : isHorizontalMode;
    }
    
    public String getHorizontalName() {
        String pHorizontalName = null;
        if(this.getIsHorizontalMode()) {
            Object obj = AdfFacesContext.getCurrentInstance().getPageFlowScope().get(HORIZONTAL_NAME);
            if(obj instanceof String) {
                pHorizontalName=(String)obj;
            }
        }
        return pHorizontalName;
    }

    public void setVerticalCurrentVersionIPText(RichInputText verticalCurrentVersionIPText) {
        this.verticalCurrentVersionIPText = verticalCurrentVersionIPText;
    }

    /**
     * Returns the bound component when there is one; otherwise builds a new unbound input on each
     * call, holding the current vertical version only in vertical mode, and does not keep it.
     */
    public RichInputText getVerticalCurrentVersionIPText() throws Throwable {
        if(this.verticalCurrentVersionIPText!=null ){
            return  this.verticalCurrentVersionIPText;
            }
        String pVerticalCurrentVersion = null;
        RichInputText vertVersion = new RichInputText();
        if(this.getIsVerticalMode()) {
            pVerticalCurrentVersion = CSMigratorUIUtil.getCurrentVerticalVersion();
        }
        if(pVerticalCurrentVersion != null) {
            vertVersion.setValue(pVerticalCurrentVersion);
        }
        return vertVersion;
        
    }

    public void setVerticalCompatibleVersionsIPText(RichInputText verticalCompatibleVersionsIPText) {
        this.verticalCompatibleVersionsIPText = verticalCompatibleVersionsIPText;
    }

    public RichInputText getVerticalCompatibleVersionsIPText() {
        return verticalCompatibleVersionsIPText;
    }

    public void setHorizontalCurrentVersionIPText(RichInputText horizontalCurrentVersionIPText) {
        this.horizontalCurrentVersionIPText = horizontalCurrentVersionIPText;
    }

    public RichInputText getHorizontalCurrentVersionIPText() {
        return horizontalCurrentVersionIPText;
    }

    public void setHorizontalCompatibleVersionsIPText(RichInputText horizontalCompatibleVersionsIPText) {
        this.horizontalCompatibleVersionsIPText = horizontalCompatibleVersionsIPText;
    }

    public RichInputText getHorizontalCompatibleVersionsIPText() {
        return horizontalCompatibleVersionsIPText;
    }

    public void setRestSvcInvoked(boolean restSvcInvoked) {
        this.restSvcInvoked = restSvcInvoked;
    }

    public boolean isRestSvcInvoked() {
        return restSvcInvoked;
    }

    public void setCsmSandboxMetaRevIterator(UIXIterator csmSandboxMetaDataRevIterator) {
        this.csmSandboxMetaRevIterator = csmSandboxMetaDataRevIterator;
    }

    public UIXIterator getCsmSandboxMetaRevIterator() {
        return csmSandboxMetaRevIterator;
    }

    public void setCreateFullCsLink(RichPanelHeader createFullCsLink) {
        this.createFullCsLink = createFullCsLink;
    }

    public RichPanelHeader getCreateFullCsLink() {
        return createFullCsLink;
    }

  /**
   * Stores the chosen sandbox id and a parentReturnAction of backCSMPage in page flow scope.
   */
  public void sandboxDetailsActionListener(ActionEvent actionEvent) {        
      boolean sandBoxEnabledFlag = CSMigratorUIUtil.isSandboxActivated();
      if(sandBoxEnabledFlag) {
          this.sandboxErrorPopup.show(new RichPopup.PopupHints());
      } else{
          String sandboxId = (String)actionEvent.getComponent().getAttributes().get("sandboxId");
          CSMigratorUtil.logInfo(USBCSMExportBackingBean.class.getName(), 
                                 "sandboxDetailsActionListener", 
                                 "metaRevId: " + sandboxId);
          
          Map paramMap = RequestContext.getCurrentInstance().getPageFlowScope();
          paramMap.put("sandboxId", sandboxId);
          CSMigratorUtil.logInfo(USBCSMExportBackingBean.class.getName(), 
                                 "sandboxDetailsActionListener", 
                                 "sandboxId set in pageFlowScope ");
          paramMap.put("parentReturnAction", "backCSMPage");
      }        
  }

    /**
     * Cached under envCurrURLCached. Prefers the session home page URL over the SOURCE environment
     * info; an empty result is cached as well, so later calls skip the lookup. Errors are logged
     * and the finally block returns the URL, or an empty string when none was found.
     */
    public String getCurrentEnvironmentURL() {
        String envURL = "";
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        envURL = (String)map.get("envCurrURLCached");
        try {
          if (envURL == null) {
        CSMigratorEnvInfoServiceInterface spiImplObj =
            (CSMigratorEnvInfoServiceInterface)CSMigratorServiceProvider.findService(CSMigratorEnvInfoServiceInterface.class, this.getClass());
            String currentEnvHost = spiImplObj.getEnvironmentInfo("SOURCE");
              String homePageURL = getHomePageURL();
              if(homePageURL != null && !homePageURL.isEmpty()){
                  envURL = homePageURL;
              }else if (currentEnvHost != null && !currentEnvHost.isEmpty()) {
                  envURL = currentEnvHost;
              }
              AdfFacesContext.getCurrentInstance().getPageFlowScope().put("envCurrURLCached", envURL);
          }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getCurrentEnvironmentURL:","Exception occured: " + e.getLocalizedMessage());
        } finally{
            return envURL != null ? envURL : "";
        }

    }


    /**
     * Cached under envURLCached only when non-empty, so an unconfigured target is looked up again
     * on every call and an empty string is returned.
     */
    public String getTargetEnvironmentURL() {
        String envURL = "";
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        envURL = (String)map.get("envURLCached");
        try {
          if (envURL == null) {
        CSMigratorEnvInfoServiceInterface spiImplObj =
            (CSMigratorEnvInfoServiceInterface)CSMigratorServiceProvider.findService(CSMigratorEnvInfoServiceInterface.class, this.getClass());
            String targetEnvHost = spiImplObj.getEnvironmentInfo("TARGET");
              if (targetEnvHost != null && !targetEnvHost.isEmpty()) {
                  envURL = targetEnvHost;
                  AdfFacesContext.getCurrentInstance().getPageFlowScope().put("envURLCached", envURL);
              }
          }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getTargetEnvironmentURL:","Exception occured: " + e.getLocalizedMessage());
        } finally{
            return envURL != null ? envURL : "";
        }

    }
    
    /**
     * Caches whatever TARGET_POD_NAME yields; a null reply is stored as null, which reads as a
     * miss, so it is looked up again next time and an empty string is returned.
     */
    public String getTargetEnvironmentPODName() {
        String targetPODName = "";
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        targetPODName = (String)map.get("targetPODNameCached");
        try {
          if (targetPODName == null) {
        CSMigratorEnvInfoServiceInterface spiImplObj =
            (CSMigratorEnvInfoServiceInterface)CSMigratorServiceProvider.findService(CSMigratorEnvInfoServiceInterface.class, this.getClass());
        targetPODName = spiImplObj.getEnvironmentInfo("TARGET_POD_NAME");
             AdfFacesContext.getCurrentInstance().getPageFlowScope().put("targetPODNameCached", targetPODName);
          }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getTargetEnvironmentPODName:","Exception occured: " + e.getLocalizedMessage());
        } finally{
            return targetPODName != null ? targetPODName : "";
        }
    }


    /**
     * True when getTargetEnvironmentURL gives a non-empty URL. The return in finally discards the
     * exception thrown in the catch, so the method returns false on error rather than throwing.
     */
    public boolean isTargetEnvConfigured() throws Throwable {
        boolean renderOuputField = false;
        try {
            String envURL = this.getTargetEnvironmentURL();
            if (!envURL.isEmpty()) {
                renderOuputField = true;
            }
        } catch (Exception e) {
            throw new Exception("Exception occured while checking if target environment is configured..");
        } finally {
            return renderOuputField;
        }
    }

    /**
     * Sets the headless toolkit properties, which apply to the whole JVM, then tries to put the
     * current environment URL on the system clipboard; a HeadlessException is printed and the
     * clipboard is left unchanged.
     */
    public void copyURLToClipBoard(ActionEvent actionEvent) {
         try
         {
             System.setProperty("awt.toolkit","sun.awt.HeadlessToolkit");
             System.setProperty("java.awt.headless","true");
             String url = getCurrentEnvironmentURL();
             Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
             Transferable transferable = new StringSelection(url);
             clipboard.setContents(transferable,null);
         } catch (HeadlessException he)
         {
             System.out.println(he);
         }
    }

    /**
     * Returns the clipboard text, or an empty string when the clipboard holds nothing in string
     * flavor or reading it fails.
     */
    public String getClipboardContents() {
        String result = "";
        System.setProperty("awt.toolkit","sun.awt.HeadlessToolkit");
        System.setProperty("java.awt.headless","true");

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        // Checked first so getTransferData is only asked for a flavor the contents support.
        boolean hasTransferableText =
            (contents != null) &&
            contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if ( hasTransferableText ) {
            try {
                result = (String)contents.getTransferData(DataFlavor.stringFlavor);
            }
            catch (UnsupportedFlavorException ex){
                //highly unlikely since the flavor support was checked above
                System.out.println(ex);
                ex.printStackTrace();
            }
            catch (IOException ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
        return result;
    }

    public void setCreateFullCsButton(RichPanelGroupLayout createFullCsButton) {
        this.createFullCsButton = createFullCsButton;
    }

    public RichPanelGroupLayout getCreateFullCsButton() {
        return createFullCsButton;
    }

    public void setSandboxDetailsPopup(RichPopup sandboxDetailsPopup) {
        this.sandboxDetailsPopup = sandboxDetailsPopup;
    }

    public RichPopup getSandboxDetailsPopup() {
        return sandboxDetailsPopup;
    }

    public void setCsmNonSbModulesListDataIterator(UIXIterator csmNonSbModulesListDataIterator) {
        this.csmNonSbModulesListDataIterator = csmNonSbModulesListDataIterator;
    }

    public UIXIterator getCsmNonSbModulesListDataIterator() {
        return csmNonSbModulesListDataIterator;
    }

    public void setCsmModulesList(List<String> csmModulesList) {
        System.out.println("setCsmModulesList......" + csmModulesList);
        this.csmModulesList = csmModulesList;
    }

    /**
     * Builds the list on each call from the CSMetadata stored under csMetaDataForExport, returning
     * module display names when the set has modules; no stored metadata or any error gives an
     * empty list. The csmModulesList field is not read here.
     */
    public List<String> getCsmModulesList() {
        System.out.println("getCsmModulesList......");
        List<String> modList = new ArrayList<String>();
        try {
            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataForExport");
            CSMetadata csMetadata = null;
            if (obj != null && obj instanceof CSMetadata) {
                csMetadata = (CSMetadata)obj;
                Number custSetId = csMetadata.getId();
                if (csMetadata.getModules() != null &&
                    !csMetadata.getModules().isEmpty()) {
                    modList = csMetadata.getListOfModulesDisplayName();
                }
            }
        } catch (Throwable e) {
        }
        return modList;
    }

    public void setCsmModulesListDataIterator(UIXIterator csmModulesListDataIterator) {
        this.csmModulesListDataIterator = csmModulesListDataIterator;
    }

    public UIXIterator getCsmModulesListDataIterator() {
        return csmModulesListDataIterator;
    }

    /**
     * Splits all customizable modules into sandbox-enabled, non-sandbox and both groups and keeps
     * the non-sandbox group. Served from the field while it is non-empty, so an empty result is
     * recomputed on each call.
     */
    public List<CSMigrationMetadata> getListOfNonSandboxModules() throws Throwable {

        List<CSMigrationMetadata> customizableModules = getAllCustomizableModules();

        if (this.csmNonSbModulesList != null &&
            !this.csmNonSbModulesList.isEmpty()) {
            return this.csmNonSbModulesList;
        }
        this.csmNonSbModulesList = new ArrayList();
        List<CSMigrationMetadata> sandboxEnabledModules =
            new ArrayList<CSMigrationMetadata>();
        List<CSMigrationMetadata> bothModules =
            new ArrayList<CSMigrationMetadata>();
        // The helper fills the three lists passed in; csmNonSbModulesList receives the non-sandbox
        // group directly.
        CSMigratorUIUtil.getSandboxCustomizableModules(customizableModules,
                                                       sandboxEnabledModules,
                                                       csmNonSbModulesList,
                                                       bothModules);
       return csmNonSbModulesList;
    }    

    /**
     * Joins display names with a space, a comma and two spaces between entries and nothing after
     * the last one; e.g. modules A and B give A ,  B, and no modules give an empty string.
     */
    public String getListOfNonSandboxModulesStr() throws Throwable {

        StringBuffer nonSbModulesStrBuf = new StringBuffer();
        // Fills csmNonSbModulesList, or keeps it once cached.
        getListOfNonSandboxModules();

        int csmNonSbModCount = this.csmNonSbModulesList.size();
        int count = 0;
        for (CSMigrationMetadata meta : csmNonSbModulesList) {
            nonSbModulesStrBuf.append(meta.getDisplayName());
            if (++count < csmNonSbModCount) {
                nonSbModulesStrBuf.append(" ,  ");

            }
        }

        return nonSbModulesStrBuf.toString();
    }

    /**
     * Looked up once and cached in page flow scope; this bean never clears the key, so later calls
     * return the first answer.
     */
    public boolean isHotPatchingInProgress() throws Exception, Throwable {
        CSMigratorUtil.getADFLogger().finest("Entering method : isHotPatchingInProgress ");
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        Boolean hotPatchInProgressCache = false;
        hotPatchInProgressCache = (Boolean)map.get(HOT_PATCH_IN_PROGRESS);
        if(hotPatchInProgressCache==null) {
            hotPatchInProgressCache=CSMigratorUIUtil.isHotPatchingInProgress();
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put(HOT_PATCH_IN_PROGRESS, hotPatchInProgressCache);
        }
        CSMigratorUtil.getADFLogger().finest("Exit the method : isHotPatchingInProgress ");
        return hotPatchInProgressCache == null ? false : hotPatchInProgressCache;
    }
    
    /**
     * True when the cached export list is empty or missing; cached until refreshPage clears the
     * key.
     */
    public boolean isNoDataDisplayFlag() throws Throwable {
        Boolean noDataDisplayFlag = false;
        noDataDisplayFlag = (Boolean)ADFContext.getCurrent().getPageFlowScope().get(NO_DATA_DISPLAY_FLAG_CACHE);                                 
        if(noDataDisplayFlag==null)
        {
          List<CSUIMetaData> list = getMetadataExportListFromCache(true);
          if (list != null && !list.isEmpty())
            noDataDisplayFlag = false;
          else
            noDataDisplayFlag = true;
          ADFContext.getCurrent().getPageFlowScope().put(NO_DATA_DISPLAY_FLAG_CACHE,noDataDisplayFlag);
        }
        return noDataDisplayFlag == null ? false : noDataDisplayFlag;
    }

    public void setSandboxesListCount(int sandboxesListCount) {
        this.sandboxesListCount = sandboxesListCount;
    }

    public int getSandboxesListCount() {
        return sandboxesListCount;
    }

    /**
     * Logs the URL found; when SandboxSessionSupport throws, the error is logged and null is
     * returned.
     */
    public String getHomePageURL() {
        String homePageURL = null;
        try{
            SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
            homePageURL = sessionSupport.getHomePageURL();
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(), "getHomePageURL:","HomePageURL From SandboxSessionSupport: " + homePageURL);
        }catch(Exception e){
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(),"getHomePageURL:","Exception Occurred in session support homepageURL: "+e.getMessage());
        }
        return homePageURL;
    }
    /**
     * Serves the list cached under csUIMetadataExportListCached; reload matters only on a miss,
     * where it makes getCustomizationSetMDSData rebuild. The cached object is normally the same
     * list this bean later clears and refills, so a reload updates it in place.
     */
    private List<CSUIMetaData> getMetadataExportListFromCache(boolean reload) throws Throwable {
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        List<CSUIMetaData> list = new ArrayList<CSUIMetaData>();
        list = (List<CSUIMetaData>)map.get("csUIMetadataExportListCached");
        if(list==null) {
            list = this.getCustomizationSetMDSData(reload);
            AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataExportListCached", list);
        }
        return list;
    }

    public void setActiveTargetCSMProcessWarningPopup(RichPopup activeTargetCSMProcessWarningPopup) {
        this.activeTargetCSMProcessWarningPopup = activeTargetCSMProcessWarningPopup;
    }

    public RichPopup getActiveTargetCSMProcessWarningPopup() {
        return activeTargetCSMProcessWarningPopup;
    }

    public void setUsbOpBusyErrorPopup(RichPopup usbOpBusyErrorPopup) {
        this.usbOpBusyErrorPopup = usbOpBusyErrorPopup;
    }

    public RichPopup getUsbOpBusyErrorPopup() {
        return usbOpBusyErrorPopup;
    }

    /**
     * Probes the sandbox lock with a dummy archive and releases it at once; when it cannot be
     * taken, usbOpBusyErrorPopup is shown. Otherwise the active-target warning is shown when the
     * stored TARGET_PROCESS_STATE is Y, and the create dialog in any other case.
     */
    private void validateAndCreatePopup() {
        CSMigratorUtil.getADFLogger().finest(USBCSMExportBackingBean.class.getSimpleName(),"validateAndCreatePopup","Entering the method");
        if (!SandboxSupport.getInstance().tryLock(new SandboxArchive("CSM_DUMMY_SANDBOX", null))) {
            usbOpBusyErrorPopup.show(new RichPopup.PopupHints());
            return;
        }
        SandboxSupport.getInstance().unlock(null);
        Map<String, String> mdsSandboxRevId = CSMigratorUIUtil.getMdsSandboxRevInfo();
        // A null label map counts as no active target process.
        String targetProcessState = mdsSandboxRevId == null ? null : mdsSandboxRevId.get("TARGET_PROCESS_STATE");
        if ("Y".equals(targetProcessState))
            activeTargetCSMProcessWarningPopup.show(new RichPopup.PopupHints());
        else{
            createPopup.show(new RichPopup.PopupHints());
        }
        CSMigratorUtil.getADFLogger().finest(USBCSMExportBackingBean.class.getSimpleName(),"validateAndCreatePopup","Exit the method");
    }
    
    /**
     * Reads the dev-mode profile options and, for VERTICAL or HORIZONTAL, stores the mode flag,
     * name and short name both in page flow scope and in the matching fields; any other mode
     * stores nothing. Errors are logged, not thrown.
     */
    private void populateExtensionModeValues() {
        CSMigratorUtil.getADFLogger().finest("Enter the method populateExtensionModeValues ");
        try {
            Map<String,String> extensionProfileOptions = CSMigratorUIUtil.getExtnProfileOptionsDev();
            Map<String,Object> pageFlowMap = AdfFacesContext.getCurrentInstance().getPageFlowScope();
            if(extensionProfileOptions == null || extensionProfileOptions.isEmpty()) {
                return;
            }
            String devMode = extensionProfileOptions.get("ORA_FND_APP_DEV_MODE");
            if(devMode==null || devMode.isEmpty()) {
                return;
            }
            if("VERTICAL".equalsIgnoreCase(devMode)) {
                this.verticalName = extensionProfileOptions.get("ORA_FND_APP_DEV_NAME");
                this.verticalShortName = extensionProfileOptions.get("ORA_FND_APP_DEV_SHORT_NAME");
                pageFlowMap.put(VERTICAL_MODE, true);
                pageFlowMap.put(VERTICAL_NAME, this.verticalName);
                pageFlowMap.put(VERTICAL_SHORT_NAME, this.verticalShortName);
            }else if("HORIZONTAL".equalsIgnoreCase(devMode)) {
                this.horizontalName = extensionProfileOptions.get("ORA_FND_APP_DEV_NAME");
                this.horizontalShortName = extensionProfileOptions.get("ORA_FND_APP_DEV_SHORT_NAME");
                pageFlowMap.put(HORIZONTAL_MODE, true);
                pageFlowMap.put(HORIZONTAL_NAME, this.horizontalName);
                pageFlowMap.put(HORIZONTAL_SHORT_NAME, this.horizontalShortName);
            }
        }catch(Throwable t) {
            CSMigratorUtil.getADFLogger().severe(USBCSMExportBackingBean.class.getName(),"Exception in populateExtensionModeValues:", t.getLocalizedMessage());
        }
    }

    public void setTmpSpaceErrorPopup(RichPopup tmpSpaceErrorPopup) {
        this.tmpSpaceErrorPopup = tmpSpaceErrorPopup;
    }

    public RichPopup getTmpSpaceErrorPopup() {
        return tmpSpaceErrorPopup;
    }
}
