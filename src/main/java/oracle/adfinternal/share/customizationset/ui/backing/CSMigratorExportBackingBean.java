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
import java.util.MissingResourceException;
import java.util.ResourceBundle;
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
import oracle.javatools.resourcebundle.BundleFactory;
import oracle.mds.exception.MDSException;

import org.apache.myfaces.trinidad.component.UIXIterator;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.DisclosureEvent;
import org.apache.myfaces.trinidad.event.PollEvent;

/**
 *
 * This class constitutes of the UI Elements of the customization set export
 * page and the related back end functions to cater the same on the UI side.
 *
 */

public class CSMigratorExportBackingBean {

    /**
     * Holds customizationSetId, previousCustomizationSetId, both locations, migrationMode and
     * criteriaMap. getParameterMap hands out this live map, so readers see later updates.
     */
    private Map<String, Object> parameterMap = new HashMap<String, Object>();

    private RichDialog createCustomizationSetDialog;

    private UIXIterator customizationSetMetaDataIterator;

    private UIXIterator csmSandboxMetaRevIterator;

    private UIXIterator csmNonSbModulesListDataIterator;
    
    private List<CSUIMetaData> csmMetaDataList;
    
    private List<CSSandboxUIMetaData> csmSandboxMetaRevList;
    
    private List<CSMigrationMetadata> csmNonSbModulesList;
    
    private RichPanelGroupLayout taskFlowRegions;

    private RichPanelGroupLayout createCsButton;

    private RichPanelGroupLayout createFullCsButton;
    
    private RichPanelHeader createFullCsLink;

    private RichPoll afPollObject;

    /**
     * -1 until changed, and refreshPage sets it back to -1.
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
     * Holds one task flow id per region r0 to r9; index n serves getDynamicTaskFlowIdn.
     */
    private final String[] regionTaskFlowIds = new String[10];

    private RichInputText csName;

    private RichInputText csDescription;

    private  String[] selectedValue;
    
    private  String[] optionalSelectedValue;

    private List<SelectItem> valueToBeSelected;
    
    private List<SelectItem> optionalValueToBeSelected;

    private String delimitedModules;

    private transient RichPopup exportRestartWarningPopup;
    
    private transient RichPopup sandboxErrorPopup;

    private transient RichPopup createPopup;

    private transient RichPopup sandboxDetailsPopup;
    
    private RichOutputFormatted logOutputText;

    private String verticalName;

    private String verticalShortName;

    private transient RichInputText verticalCurrentVersionIPText;

    private transient RichInputText verticalCompatibleVersionsIPText;

    private String horizontalName;

    private String horizontalShortName;

    private transient RichInputText horizontalCurrentVersionIPText;

    private transient RichInputText horizontalCompatibleVersionsIPText;
    
    // flag to control the environment status invocation
    private boolean restSvcInvoked;
    
    private List<String> csmModulesList;
    
    private UIXIterator csmModulesListDataIterator;
    
    private List<String> csLeafModuleList;
    
    private int sandboxesListCount=0;

    private RichPopup tmpSpaceErrorPopup;
    

    public CSMigratorExportBackingBean() {
        // Fills regionTaskFlowIds before any region getter reads it.
        CSMigratorUIUtil.resetTaskFlows(regionTaskFlowIds);
    }

    public Map getParameterMap() {
        return parameterMap;
    }

    public boolean isLatestNotCompacted() throws Throwable {
        List<CSUIMetaData> list =
            getCustomizationSetMDSData(true);
        if (list != null && !list.isEmpty()) {
            for (CSUIMetaData meta : list) {
                // True when any non-sandbox export set is in a state other than
                // DOWNLOADED_AND_COMPACTED, ERRORED or ABORTED, for example IN_PROGRESS or
                // SUCCESS. The list is reloaded on every call.
                if (!"DOWNLOADED_AND_COMPACTED".equals(meta.getMetaData().getExportStatus()) && !"ERRORED".equals(meta.getMetaData().getExportStatus()) &&  !"ABORTED".equals(meta.getMetaData().getExportStatus()))
                    return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Comparator based on the Creation Time
     */
    private final Comparator<CSUIMetaData> comparator = new Comparator<CSUIMetaData>() {
        @Override
        public int compare(CSUIMetaData o1, CSUIMetaData o2) {
            // Newest first: o2 is compared to o1, so a later createdOn sorts ahead. A null
            // createdOn throws.
            return o2.getMetaData().getCreatedOn().compareTo(o1.getMetaData().getCreatedOn());
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }
    };

    /**
     *  Gets the MDS for customization Sets. Filters out the CS of other mode
     * and the sandbox exports.
     *
     * @return
     * @throws Throwable
     * @see              #getCustomizationSetMDSData(boolean reload).
     */
    public List<CSUIMetaData> getCustomizationSetMDSData() throws Throwable {
        return getCustomizationSetMDSData(false);
    }

    /**
     * Get the list of sandboxes
     * Sandbox revision info present in standard table MetadataRevision
     * @return sandbox list which have some metadata changes
     * @throws Throwable
     */
    @Deprecated
    public List<CSSandboxUIMetaData> getListOfSandboxes() throws Throwable {
    	csmSandboxMetaRevList = (csmSandboxMetaRevList == null) ? new ArrayList<CSSandboxUIMetaData>() : csmSandboxMetaRevList;
    	csmSandboxMetaRevList.clear();
        
        // List the revisions created after the last sync label of the source
        Map<String,String> mdsSandboxRev = CSMigratorUIUtil.getMdsSandboxRevInfo();
        MetadataRevision beginRevExcluded = MetadataRevision.get(mdsSandboxRev.get("SYNC_LABEL_FOR_SOURCE"));
        List<MetadataRevision> list = MetadataRevision.listAfter(beginRevExcluded);
        String sandboxId = null;
        String note = "";
        String sandboxName = "";
        Sandbox csmSandbox = null;
        for (MetadataRevision mr : list){
            if(mr != null){
                MetadataRevisionNoteURI noteURI = mr.getNoteURI();
                if(noteURI instanceof MetadataRevisionNoteURI.SandboxId){
                    sandboxId = ((MetadataRevisionNoteURI.SandboxId) noteURI).getSandboxId();
                    csmSandbox = SandboxSupport.getInstance().getSandbox(sandboxId);
                } else {
                    sandboxId = null;
                    csmSandbox = null;
                    CSMigratorUtil.getADFLogger().severe("CSMigratorExportBackingBean", "getListOfSandboxes", "No SandboxId in MetadataRevision table."+noteURI);
                }
                if(sandboxId != null && !sandboxId.isEmpty() && csmSandbox != null){
                    csmSandboxMetaRevList.add(new CSSandboxUIMetaData(mr, csmSandbox.getName(), sandboxId));
                }
            }
        }
        // This stored value is what getListOfSandboxesCount returns. It stays 0 until one of the
        // sandbox list methods has run.
        setSandboxesListCount(csmSandboxMetaRevList.size());
        return csmSandboxMetaRevList;
    }
    
    /**
     * Get the set of sandboxes based on above get list of sandboxes()
     * Sandbox revision info present in standard table MetadataRevision
     * @return sandbox Set which have some metadata changes
     * @throws Throwable
     */
    public Set<CSSandboxUIMetaData> getSetOfSandboxes() throws Throwable { 
    	csmSandboxMetaRevList = (csmSandboxMetaRevList == null) ? new ArrayList<CSSandboxUIMetaData>() : csmSandboxMetaRevList;
        csmSandboxMetaRevList.clear();
        
        // List the revisions created after the last sync label of the source
        Map<String,String> mdsSandboxRev = CSMigratorUIUtil.getMdsSandboxRevInfo();
        // Only revisions created after the sync label the target holds for this source are listed.
        MetadataRevision beginRevExcluded = MetadataRevision.get(mdsSandboxRev.get("SYNC_LABEL_FOR_SOURCE"));
        List<MetadataRevision> list = MetadataRevision.listAfter(beginRevExcluded);
        String sandboxId = null;
        Sandbox csmSandbox = null;
        for (MetadataRevision mr : list){
            if(mr != null){
                MetadataRevisionNoteURI noteURI = mr.getNoteURI();
                if(noteURI instanceof MetadataRevisionNoteURI.SandboxId){
                    sandboxId = ((MetadataRevisionNoteURI.SandboxId) noteURI).getSandboxId();
                    csmSandbox = SandboxSupport.getInstance().getSandbox(sandboxId);
                } else {
                    sandboxId = null;
                    csmSandbox = null;
                    CSMigratorUtil.getADFLogger().severe("CSMigratorExportBackingBean", "getListOfSandboxes", "No SandboxId in MetadataRevision table."+noteURI);
                }
                if(sandboxId != null && !sandboxId.isEmpty() && csmSandbox != null){
                    csmSandboxMetaRevList.add(new CSSandboxUIMetaData(mr, csmSandbox.getName(), sandboxId));
                }
            }
        }
        // Duplicates collapse only as far as the equals and hashCode of CSSandboxUIMetaData allow.
        // The stored count is the size of the set, not of the list.
        Set<CSSandboxUIMetaData> csmSandboxMetaRevSet = new HashSet<CSSandboxUIMetaData>(csmSandboxMetaRevList);
        setSandboxesListCount(csmSandboxMetaRevSet.size());
        return	csmSandboxMetaRevSet;
    }
    
    @Deprecated
    public int getListOfSandboxesCount() throws Throwable {
    	return getSandboxesListCount();
    }
    
    /**
     * Returns the count from the last getSetOfSandboxes or getListOfSandboxes call, not a fresh
     * count.
     */
    public int getSetOfSandboxesCount() throws Throwable {
    	return getSandboxesListCount();
    }

    /**
     * Gets the MDS for customization Sets. Filters out the CS of other mode
     * and the sandbox exports.
     *
     * @param reload when true the data is reloaded from the store, otherwise the
     *               previously loaded list is reused. The list is also loaded when it
     *               has not been loaded yet.
     * @return All the CS Metadata Objects after sorting.
     * @throws Throwable
     * @see CSUIMetaData#getMetaData()
     * @see #comparator
     */
    public List<CSUIMetaData> getCustomizationSetMDSData(boolean reload) throws Throwable {


        // The same list object is cleared and refilled, so a reference handed out earlier sees the
        // new content. Only export sets that are not sandbox exports are kept.
        if (reload || csmMetaDataList == null) {
        	csmMetaDataList = (csmMetaDataList == null) ? new ArrayList<CSUIMetaData>() : csmMetaDataList;
            csmMetaDataList.clear();
            // sandbox exports are left out
            for (CSMetadata csMetaData : CSMigratorUIUtil.getCustomizationSetMDSData())
                if (csMetaData.isExport() && !csMetaData.isSandboxExport()){
                    csmMetaDataList.add(new CSUIMetaData(csMetaData,Status.NON_SYNTHETIC));
                }
        }
        List<CSMigrationMetadata> csmigmetaList = CSMigratorUIUtil.getCSMigrationMetadata();
        CSMigratorUIUtil.identifyLeafModules(csmigmetaList);
        // Sorted on every call, including when the cached list is reused.
        Collections.sort(csmMetaDataList, comparator);
        return csmMetaDataList;
    }

    /**
     * Set the Create Modal Dialog for Hooking with UI
     * @param createCustomizationSetDialog
     */
    public void setCreateCustomizationSetDialog(RichDialog createCustomizationSetDialog) {
        this.createCustomizationSetDialog = createCustomizationSetDialog;
    }

    /**
     * Get the Create Modal Dialog for Hooking with UI
     * @return RichDialog
     */
    public RichDialog getCreateCustomizationSetDialog() {
        return createCustomizationSetDialog;
    }

    /**
     * CreateCustomizationSet Dialog Action Listener.
     * @param dialogEvent
     * @throws Throwable
     * @see #startExport()
     */
    public synchronized void createCustomizationSetDialogListener(DialogEvent dialogEvent) throws Throwable {
        // Synchronized on this bean, so two OK clicks on the same bean run startExport one after
        // the other. Any outcome other than OK closes the dialog without exporting.
        DialogEvent.Outcome dialogOutcome = dialogEvent.getOutcome();
        if (dialogOutcome == DialogEvent.Outcome.ok) {
            startExport();
        }

    }

    /**
     * This Method Starts the Export operation for all the Modules participating in  Customization Sets.
     * It packs the data in the Customization Sets. The packed data is kept in the System temp folder.
     * @throws Throwable
     */
    public void startExport() throws Throwable {
        try {
        	
            Map<String, Object[]> deployedApplicationCriteriaMap =
                CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            List<CSMigrationMetadata> customizableModules = getAllCustomizableModules();
        
            // Arrays.asList gives a fixed-size view, so the names are copied into a growable list.
            // Mandatory selections come first, then the optional ones.
            List<String> mandNameList = Arrays.asList(getSelectedValue());
            List<String> moduleNameList = new ArrayList<String>();
            
            List<Map<String, String>> moduleList = new ArrayList<Map<String,String>>();
            // Only modules that name a service implementation class are passed on under
            // serviceClassList, as an array of maps with the keys name and serviceClass.
            for(CSMigrationMetadata meta:customizableModules)
            {
            	if(meta.getCsmServiceImplClass()!=null)
            	{
	            	Map<String, String> map = new HashMap<String, String>();
	            	map.put("name", meta.getName());
	            	map.put("serviceClass", meta.getCsmServiceImplClass());
	            	moduleList.add(map);
            	}
            }
            deployedApplicationCriteriaMap.put("serviceClassList", moduleList.toArray());
            
            moduleNameList.addAll(mandNameList);
            
            String optedOutModules = "";
            List<String> optionModulesList = new ArrayList<String>();
            // Starts from all leaf modules; each one picked in the optional selection is removed,
            // and what remains is recorded as opted out.
            optionModulesList.addAll(CSMigratorUIUtil.identifyLeafModules(customizableModules));
            
            if(getOptionalSelectedValue()!=null)
            {
            	List<String> optionalModuleNameList = Arrays.asList(getOptionalSelectedValue());
            	if(optionalModuleNameList != null && optionalModuleNameList.size()>0)
	          	{
	         	    System.out.println("Optional " +optionalModuleNameList.get(0));
	         	    for (String opMod : optionalModuleNameList) {
	         	    	moduleNameList.add(opMod);
	                    // this is to identify opted out modules.
	         	    	if(optionModulesList.contains(opMod)) {
	         	    		optionModulesList.remove(opMod);
	                    }
	                } 
	          	}
            }
           
            // Example: leaf modules A, B and C with only B picked give "A,C," with a trailing
            // comma. If nothing is left over, the value is "".
            if(!optionModulesList.isEmpty()) {
                for(String mod:optionModulesList) {
                    optedOutModules = optedOutModules+mod+",";
                }
            }
            
            CSMigratorUIUtil.getAllStringModules(customizableModules);
            
            String csvModuleNames =
                CSMigratorUIUtil.getCSVModulesFromList(moduleNameList);
            String customizationSetName = getCsName().getValue().toString();
            Object descriptionObj = getCsDescription().getValue();
            
            
            Map<CSMigrator, String> migImplList = new HashMap<CSMigrator, String>();
            //Added to collect list of CSMigratorExtension
            List<CSMigratorExtension> migExtnImplList = new ArrayList<CSMigratorExtension>();
            
            String transferContext = null;
            String description =
                descriptionObj == null ? "" : descriptionObj.toString(); //Not Mandatory.

            //Create Customization Set ID
            Number setId = CSMigratorUIUtil.getUUID();
            Number mdsFileId = setId; //The MDS file of the Customization Set
                                      // uses the same Identity as the CS Identity
            CSMigratorUtil.createOrUpdateCSMSettingsDoc("OutModules"
                                                        , optedOutModules, setId);
            // The OutModules setting saved just above is read back by populateList, so these
            // modules start unselected next time. The old id is read before it is replaced, so
            // previousCustomizationSetId holds the id of the export before this one, or null on
            // the first.
            parameterMap.put("previousCustomizationSetId",
                             parameterMap.get("customizationSetId"));
            parameterMap.put("customizationSetId", setId);
            // The output and backup locations are both the JVM temp folder.
            parameterMap.put("customizationSetLoc",
                             System.getProperty("java.io.tmpdir"));
            parameterMap.put("customizationSetBKLoc",
                             System.getProperty("java.io.tmpdir"));
            parameterMap.put("migrationMode", "Export");
            if(null!=deployedApplicationCriteriaMap)
            {
            	parameterMap.put("criteriaMap",deployedApplicationCriteriaMap);	
            }
                                             
            // isExtensionMode compares against the single dev-mode profile value, so at most one
            // of VERTICAL and HORIZONTAL can apply. With neither, the plain export path below
            // runs.
            if(getIsVerticalMode()){
                transferContext = "VERTICAL";
            }
            else if(getIsHorizontalMode())
            {
                transferContext = "HORIZONTAL";
            }
    
            String sandboxmode= CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
            
            Object[] fullcsmobjectArray = deployedApplicationCriteriaMap.get("IS_FULL_EXPORT");
            //preparing the metadata revision info from sandbox, for Non-Full CSM only
           	if(sandboxmode!=null && "Y".equals(sandboxmode) && fullcsmobjectArray == null) {
           		// Revision info is added only for a unified sandbox export that is not a full
           		// export.
           		CSMigratorUIUtil.populateMetaRevisionInfo(deployedApplicationCriteriaMap, CSMigratorUIUtil.getMdsSandboxRevInfo());
           	}
    
            // A full export records a repository baseline and a MetadataRevision, both named by
            // the set id. A failure there is logged and the export still goes on.
            if (fullcsmobjectArray != null) {
                String fullExportFlag= (String)fullcsmobjectArray[0];
                if("Y".equals(fullExportFlag))
                {
                    try {
                        System.out.println(SandboxedRepository.getAvailableProviders(DefaultSandboxSupport.class));
                        SandboxSupport.getInstance().newRepositoryBaselines(setId+"");
                        MetadataRevision.create(setId+"");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName()+":startExport",e);
                    }
                }
            }
           
            // Empty at this point because migImplList has not been filled yet. The extension path
            // adds its own migrator instances to this list.
            List<CSMigrator> migImplListValue = new ArrayList<CSMigrator>(migImplList.keySet());
            
            if (null != transferContext && !transferContext.isEmpty())
            {
            	startExtensionExport( mdsFileId,  setId,  customizationSetName,  description,
            			 deployedApplicationCriteriaMap,  csvModuleNames,  
            			 customizableModules,  migImplListValue,migExtnImplList,
            			 transferContext);
            }
            else
            {
	            CSMigratorUIUtil.generateCSMDSObject(mdsFileId, setId, customizationSetName, csvModuleNames,
	                                                 description,
	                                                 "Export",
	                                                 CSMigratorUIUtil.getCurrentVersion());
	
	            // Only the selected modules are instantiated, through the context class loader.
	            // Each class needs a public no-argument constructor and must implement
	            // CSMigrator. Instances are map keys, so each instance appears once.
	            for (CSMigrationMetadata meta : customizableModules) {
	                if (moduleNameList.contains(meta.getName())) {
	                Class<CSMigrator> clazz =
	                    (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
	                migImplList.put(clazz.newInstance(),meta.getName());
	                }
	            }

	           
	            // Status rows are written only for the selected module names, all NOT_STARTED and
	            // with identical start and end times.
	            for (String name : moduleNameList) {
	                CSMigratorUtil.updateCustomizationSetStatus(setId, name,
	                                                            "NOT_STARTED",
	                                                            "Creation of "+name+" configuration set not yet started",
	                                                            "Creation not started",
	                                                            "Export",
	                                                            false,
	                                                            System.currentTimeMillis(),
	                                                            System.currentTimeMillis());
	            }

         
	            if(sandboxmode!=null && "Y".equals(sandboxmode))
	            {
	                CSMigratorUIUtil.updateCSMMOPropertyForUnifiedSandbox(setId,fullcsmobjectArray);
	            }
	            
	            // checkTmpDirectoryStatus runs for each module right before its export. An
	            // exception from it or from a migrator stops the remaining modules and is logged
	            // by the catch below.
	            for(Map.Entry<CSMigrator, String> entry : migImplList.entrySet()) {
                    CSMigratorUtil.checkTmpDirectoryStatus(entry.getValue(),"Export", setId);

	                CSMigrator migImpl = entry.getKey();
	                migImpl.exportCustomizationSet(setId,
	                                               System.getProperty("java.io.tmpdir"), //Outlocation Path.
	                                               deployedApplicationCriteriaMap);
	            }
            }
            //Start Thread to Check whether Export is Complete or not.
            CSMigratorUIUtil.startExportMonitorThread(setId, deployedApplicationCriteriaMap);
        } catch (Exception e) {
        	// Any Exception is logged and swallowed so the page stays usable, and no monitor
        	// thread is started. Throwables that are not Exceptions propagate, after the finally
        	// block has run.
        	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"startExport",
            	" Exception occured: "+e.getLocalizedMessage());
            return;
        } finally {
            // Runs on success and on failure, so the table always shows the new set or its current
            // state.
            refreshPage();
        }
    }

    
    /**
	 * Start extension export to migrate extension contents
	 * 
	 * @param mdsFileId
	 * @param customizationSetId 
	 * @param customizationSetName 
	 * @param description 
	 * @param customizableModules 
	 * @param migImplList
	 * @param deployedApplicationCriteriaMap 
	 * @param csvModuleNames 
	 * @param migExtnImplList
	 * @param transferContext 
     * @throws Throwable
	 */
	private void startExtensionExport(Number mdsFileId, Number customizationSetId, String customizationSetName,
			String description, Map<String, Object[]> deployedApplicationCriteriaMap, String csvModuleNames,
			List<CSMigrationMetadata> customizableModules, List<CSMigrator> migImplList,
			List<CSMigratorExtension> migExtnImplList, String transferContext) throws Throwable
	{
		/*Get extension product name / Short name/ Application version
		  and Supported FA (COF) versions corresponding to extension product*/
		String currentExtensionVersion = null,compatibleExtensionFAVersion = null;
		String extensionShortName = null, extensionName = null;
		// Both contexts take their version texts from the bound inputs. For any other context, all
		// four values stay null.
		if("VERTICAL".equalsIgnoreCase(transferContext))
        {
        	currentExtensionVersion = getVerticalCurrentVersionIPText().getValue().toString();
        	compatibleExtensionFAVersion = getVerticalCompatibleVersionsIPText().getValue().toString();
        	extensionShortName = verticalShortName;
        	extensionName = verticalName;
        
        }if("HORIZONTAL".equalsIgnoreCase(transferContext))
        {
        	currentExtensionVersion = getHorizontalCurrentVersionIPText().getValue().toString();
        	compatibleExtensionFAVersion = getHorizontalCompatibleVersionsIPText().getValue().toString();
        	extensionShortName = horizontalShortName;
        	extensionName = horizontalName;
        }
		
		startExtensionExport(mdsFileId,customizationSetId, customizationSetName, description,
				deployedApplicationCriteriaMap, csvModuleNames, customizableModules,
				migImplList, migExtnImplList, extensionShortName, extensionName,
				currentExtensionVersion, compatibleExtensionFAVersion, transferContext);
	}
	/**
	 * Start extension export to migrate extension contents
	 * 
	 * @param mdsFileId
	 * @param customizationSetId 
	 * @param customizationSetName 
	 * @param description 
	 * @param customizableModules 
	 * @param migImplList
	 * @param deployedApplicationCriteriaMap 
	 * @param csvModuleNames 
	 * @param migExtnImplList
	 * @param extensionShortName 
	 * @param extensionName
	 * @param currentExtensionVersion
	 * @param compatibleExtensionFAVersion
	 * @param transferContext 
     * @throws Throwable
	 */
	private void startExtensionExport(Number mdsFileId, Number customizationSetId, String customizationSetName,
			String description, Map<String, Object[]> deployedApplicationCriteriaMap, String csvModuleNames,
			List<CSMigrationMetadata> customizableModules, List<CSMigrator> migImplList,
			List<CSMigratorExtension> migExtnImplList, String extensionShortName, String extensionName,
			String currentExtensionVersion, String compatibleExtensionFAVersion, String transferContext) 
	throws Throwable
	{
		/*Generate extension metadata and insert into CustomizationSetModulesObjects XML*/
		CSMigratorUIUtil.generateExtensionCSMO(mdsFileId, customizationSetId,
				customizationSetName, extensionShortName,
				extensionName, currentExtensionVersion,
				compatibleExtensionFAVersion, transferContext);

		/*Put extension metadata to criteria map*/
		CSMigratorUIUtil.addExtensionDetailsToCriteriaMap(deployedApplicationCriteriaMap,extensionShortName,
				extensionName, currentExtensionVersion,compatibleExtensionFAVersion,transferContext);
		
		/*Generate customization set document*/
		CSMigratorUIUtil.generateCSMDSObject(mdsFileId, customizationSetId,customizationSetName,
				csvModuleNames, description,"Export",
				CSMigratorUIUtil.getCurrentVersion());

		// The extension CSMO, the criteria entries and the CS document are all written before any
		// migrator is created. Because of this order, exportCustomizationSet finds them already in
		// place.
		for (CSMigrationMetadata meta : customizableModules) {
			// Only modules flagged for the current context take part in an extension export.
			if(isExtensionSupported(transferContext,meta)){
				Class<CSMigrator> clazz = (Class<CSMigrator>) Thread.currentThread().getContextClassLoader()
						.loadClass(meta.getMigratorImplClass());
				migImplList.add(clazz.newInstance());
				
				// A second, separate instance of the same class is created. It is used to collect
				// namespaces only if it implements CSMigratorExtension.
				Object extensionClassObject = Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass()).newInstance();
				if(extensionClassObject instanceof CSMigratorExtension){
					CSMigratorExtension extensionClass = (CSMigratorExtension) extensionClassObject;
					migExtnImplList.add(extensionClass);
				}
			}
		}
		
	    // The namespaces must be in the criteria map before the export loop below hands that map
	    // to the migrators.
	    if(!migExtnImplList.isEmpty()) {
	    	addExtensionNamespacesListToCriteria(migExtnImplList, deployedApplicationCriteriaMap, transferContext);
	    }
	    String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
	    Object[] fullcsmobjectArray = deployedApplicationCriteriaMap.get("IS_FULL_EXPORT");
	    if(sandboxmode!=null && "Y".equals(sandboxmode))
	    {
	        CSMigratorUIUtil.updateCSMMOPropertyForUnifiedSandbox(customizationSetId,fullcsmobjectArray);
	    }
	    /*Perform the export operation*/
		for (CSMigrator migImpl : migImplList) {
			// Every migrator gets the same criteria map and the JVM temp folder. An exception
			// stops the rest and propagates to the catch in startExport.
			migImpl.exportCustomizationSet(customizationSetId,
			System.getProperty("java.io.tmpdir"), //Outlocation Path.
			deployedApplicationCriteriaMap);
		}
	}

	
	/**
	 * Checks whether an extension is supported for the specified transfer context
	 * 
	 * @param transferContext
	 * @param meta
	 * @return(true/false) depending on content, whether the module supports extension for
	 * vertical or horizontal context
	 */
	private boolean isExtensionSupported(String transferContext,
			CSMigrationMetadata meta) {
		// A null meta, or a context other than VERTICAL or HORIZONTAL (case ignored), gives false.
		boolean result = false;
		if("VERTICAL".equalsIgnoreCase(transferContext))
        {
            if(null!=meta && meta.isVerticalSupport())
                {
                    result = true;
                }
        }else if("HORIZONTAL".equalsIgnoreCase(transferContext))
            {
                if(null!=meta && meta.isHorizontalSupport())
                    {
                        result = true;
                    }

            }
        return result;
	}

	/**
	 * Accumulates the extension namespace lists of the modules for this export operation 
	 * and adds them to the criteria map.
	 * 
	 * @param migExtnImplList 
	 * @param deployedApplicationCriteriaMap
	 * @param transferContext 
	 */
	private void addExtensionNamespacesListToCriteria(List<CSMigratorExtension> migExtnImplList,
			Map<String, Object[]> deployedApplicationCriteriaMap,
			String transferContext) 
	{

	    //These variables are used to accumulate the  namesapces from various modules for further processing 
		List<String> listOfMDSExtensionNameSpaces = new ArrayList<String>();
		List<String> listOfMDSExtensionExcludeNameSpaces = new ArrayList<String>();

		String extensionIncludeListConst = null;
		String extensionExcludeListConst = null;

	    // The lists of all extension migrators are concatenated in order, and duplicates are kept.
	    // A null or empty list adds nothing.
	    for (CSMigratorExtension csMigExtn : migExtnImplList) {
	        
            if("VERTICAL".equalsIgnoreCase(transferContext))
            {
            	extensionIncludeListConst = "VERTICAL_NAMESPACE_LIST";
            	extensionExcludeListConst = "VERTICAL_EXCLUDE_NAMESPACE_LIST";
                List<String> moduleListOfMDSVerticalNameSpaces = csMigExtn.getListOfMDSVerticalNameSpaces(deployedApplicationCriteriaMap);
                if(null!=moduleListOfMDSVerticalNameSpaces && !moduleListOfMDSVerticalNameSpaces.isEmpty())
{
                    listOfMDSExtensionNameSpaces.addAll(moduleListOfMDSVerticalNameSpaces);
                }
                
                List<String> moduleListOfMDSVerticalExcludeNameSpaces = csMigExtn.getListOfMDSVerticalExcludeNameSpaces(deployedApplicationCriteriaMap);
                if(null!=moduleListOfMDSVerticalExcludeNameSpaces && !moduleListOfMDSVerticalExcludeNameSpaces.isEmpty())
{
                    listOfMDSExtensionExcludeNameSpaces.addAll(moduleListOfMDSVerticalExcludeNameSpaces);
                }

            }
            else if("HORIZONTAL".equalsIgnoreCase(transferContext))
            {
            	extensionIncludeListConst = "HORIZONTAL_NAMESPACE_LIST";
            	extensionExcludeListConst = "HORIZONTAL_EXCLUDE_NAMESPACE_LIST";
                List<String> moduleListOfMDSHorizontalNameSpaces = csMigExtn.getListOfMDSHorizontalNameSpaces(deployedApplicationCriteriaMap);
                if(null!=moduleListOfMDSHorizontalNameSpaces && !moduleListOfMDSHorizontalNameSpaces.isEmpty())
{
                    
                    listOfMDSExtensionNameSpaces.addAll(moduleListOfMDSHorizontalNameSpaces);
                }
                
                List<String> moduleListOfMDSHorizontalExcludeNameSpaces = csMigExtn.getListOfMDSHorizontalExcludeNameSpaces(deployedApplicationCriteriaMap);
                if(null!=moduleListOfMDSHorizontalExcludeNameSpaces && !moduleListOfMDSHorizontalExcludeNameSpaces.isEmpty())
                {
                    
                    listOfMDSExtensionExcludeNameSpaces.addAll(moduleListOfMDSHorizontalExcludeNameSpaces);
                }
            }
	        
	    }

	    //update criteria map with the accumulated list
	    if (null != listOfMDSExtensionNameSpaces && !listOfMDSExtensionNameSpaces.isEmpty()) {
	         // Criteria map values are Object[], so the list is wrapped as the single element. A
	         // key is written only when its list is non-empty; otherwise an earlier value under
	         // that key stays.
	         Object[] listObject = new Object[1];
	         listObject[0]=listOfMDSExtensionNameSpaces;
	         deployedApplicationCriteriaMap.put(extensionIncludeListConst, listObject);
	      }

	    if (null != listOfMDSExtensionExcludeNameSpaces && !listOfMDSExtensionExcludeNameSpaces.isEmpty()) {
	         Object[] listObject = new Object[1];
	         listObject[0]=listOfMDSExtensionExcludeNameSpaces;
	         deployedApplicationCriteriaMap.put(extensionExcludeListConst, listObject);
	      }
	}

	/**
	 * This method restarts the previously errored out/aborted export operation
     * @throws Throwable 
	 */

    public void restartExport(Number setId) throws Throwable {
        // Reuses the given set id instead of creating a new one and re-runs every customizable
        // module. Exceptions propagate, and in that case no refresh happens.
        Map<String, Object[]> deployedApplicationCriteriaMap =
            CSMigratorUIUtil.getDeployedApplicationMapCriteria();
        List<CSMigrationMetadata> customizableModules =
            getAllCustomizableModules();
        List<String> moduleNameList =
            Arrays.asList(getSelectedValue());
        CSMigratorUIUtil.getAllStringModules(customizableModules);
        List<CSMigrator> migImplList = new ArrayList<CSMigrator>();
        parameterMap.put("previousCustomizationSetId",
                         parameterMap.get("customizationSetId"));
        parameterMap.put("customizationSetId", setId);
        parameterMap.put("customizationSetLoc",
                         System.getProperty("java.io.tmpdir"));
        parameterMap.put("customizationSetBKLoc",
                         System.getProperty("java.io.tmpdir"));
        parameterMap.put("migrationMode", "Export");
        if(null!=deployedApplicationCriteriaMap)
            {
                parameterMap.put("criteriaMap",deployedApplicationCriteriaMap);	
            }
        
        CSMetadata metadata = CSMigratorUIUtil.getCustomizationSetMDSData(setId,"Export", 0);

        for (CSMigrationMetadata meta : customizableModules) {
            Class<CSMigrator> clazz =
                (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
            migImplList.add(clazz.newInstance());
        }

        // Status is reset to NOT_STARTED only for the mandatory selection from getSelectedValue,
        // under the id held in the fetched metadata.
        for (String name : moduleNameList) {
            CSMigratorUtil.updateCustomizationSetStatus(metadata.getId(), name,
                                                        "NOT_STARTED",
                                                        "Creation of "+name+" configuration set not yet started",
                                                        "Creation not started",
                                                        "Export",
                                                        false,
                                                        System.currentTimeMillis(),
                                                        System.currentTimeMillis());
        }   

        for (CSMigrator migImpl : migImplList) {
            migImpl.exportCustomizationSet(setId,
                                           System.getProperty("java.io.tmpdir"), //Outlocation Path.
                                           deployedApplicationCriteriaMap);
        }
        //Start Thread to Check whether Export is Complete or not.
        CSMigratorUIUtil.startExportMonitorThread(setId, deployedApplicationCriteriaMap);

        refreshPage();
    }

    private boolean isExportITerminated(CSMetadata metadata) {
        boolean exportStatusErrored =
            "ERRORED".equals(metadata.getExportStatus());
        boolean exportStatusSucceeded =
            "SUCCESS".equals(metadata.getExportStatus());
        boolean exportStatusDownloaded =
            "DOWNLOADED".equals(metadata.getExportStatus());
        boolean exportStatusDwnldNCompacted =
            "DOWNLOADED_AND_COMPACTED".equals(metadata.getExportStatus());
        boolean exportStatusAborted =
            "ABORTED".equals(metadata.getExportStatus());
        return
            exportStatusAborted || exportStatusErrored || exportStatusSucceeded ||
            exportStatusDownloaded || exportStatusDwnldNCompacted;
    }

    /**
     * Reloads the list from the store. With an empty list, no MDS instances are released and the
     * poll is not re-rendered.
     */
    private void refreshPage() throws Throwable {
        List<CSUIMetaData> list =
            getCustomizationSetMDSData(true);
        if (list != null && !list.isEmpty()) {
            boolean shouldPoll = false;
            boolean anyCSMInProgress = false;
            for (CSUIMetaData md : list) {
                CSMetadata metadata = md.getMetaData();
                if(!shouldPoll)
        shouldPoll = "IN_PROGRESS".equals(metadata.getExportStatus());
                    
                // verifyInProgressOperation returns non-null for a set that still has an operation
                // running.
                if(!anyCSMInProgress) {
                    if(null!=CSMigratorUIUtil.verifyInProgressOperation(metadata))
        anyCSMInProgress = true;
                }
            }

            // Custom MDS instances are released only when no set has an operation in progress.
            if(!anyCSMInProgress) {
                CSMigratorInternalMDSUtil.checkAndReleaseCustomMDSInstances();
            }

            // A negative interval stops the poll. The poll component is added as a partial target
            // so the client receives the new interval.
            pollingInterval = -1;
            AdfFacesContext.getCurrentInstance().addPartialTarget(afPollObject);
        }

        AdfFacesContext.getCurrentInstance().addPartialTarget(customizationSetMetaDataIterator);
        AdfFacesContext.getCurrentInstance().addPartialTarget(createCsButton);

        // The full customization set button and link are re-rendered only in unified sandbox mode.
        String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
        if(sandboxmode!=null && "Y".equals(sandboxmode))
        {
            AdfFacesContext.getCurrentInstance().addPartialTarget(createFullCsButton);
            AdfFacesContext.getCurrentInstance().addPartialTarget(createFullCsLink);
        }
        
    }

    /**
     * Set the Iterator for the UIModel.
     * @param customizationSetMetaDataIterator
     */
    public void setCustomizationSetMetaDataIterator(UIXIterator customizationSetMetaDataIterator) {
        this.customizationSetMetaDataIterator = customizationSetMetaDataIterator;
    }

    /**
     * Get the Iterator for the UIModel.
     * @return Iterator for the UIModel.
     */
    public UIXIterator getCustomizationSetMetaDataIterator() {
        return customizationSetMetaDataIterator;
    }

    /**
     * Partial Trigger: adds the disclosed component as a partial target so that it is re-rendered.
     * @param disclosureEvent
     */
    public void disclosureListener(DisclosureEvent disclosureEvent) {
        AdfFacesContext.getCurrentInstance().addPartialTarget(disclosureEvent.getComponent());
    }

    /**
     *  The Download Button of a Customization Set object on the UI will have the link to this method.
     *  The current page flow scope holds the selected Customization Set ID. The zip of that Customization
     *  Set is written to the request OutputStream.
     * @param facesContext
     * @param outputStream
     */
    public void downloadFileListener(FacesContext facesContext,
                                     OutputStream outputStream) {

    	CSMigratorUtil.getADFLogger().finest("Entering into method downloadFileListener");
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        // Without a numeric id in the page flow scope, nothing is written to the response.
        if (obj instanceof Number) {
            Number custSetId = (Number)obj;
            try {

                // In apps mode, the zip is first rebuilt from UCM at this path before it is read.
                String zipFilePath = CSMigratorUIUtil.getCSOuterZipAbsolutePath(custSetId,"Export");
                //Preparing CSM ZIP file from UCM if it is there.
                if("true".equals(System.getProperty("oracle.fusion.appsMode")))
                    CSMigratorUIUtil.prepareZipFromUCM(zipFilePath,custSetId,"Export", 0);
                
                File file = new File(zipFilePath);
                InputStream fis = new FileInputStream(file);
                CSMigratorUIUtil.copy(fis,outputStream);
                // Marked downloadable only after the whole file was copied to the response.
                CSMigratorUtil.setCSDownloadable(custSetId, true);
                CSMigratorUtil.getADFLogger().finest("File downloaded successfully" );
                refreshPage();
                CSMigratorUtil.getADFLogger().finest("Exiting method downloadFileListener");
            } catch (Throwable e) {
                ResourceBundle csMigrationBundle = BundleFactory.getBundle("oracle.adfinternal.share.customizationset.resBundle.CSMigrationResourceBundle");
                // If the bundle lacks the key, the message text stays "".
                String downloadErrorMsg = "";
                try{
                downloadErrorMsg = csMigrationBundle.getString("DOWNLOAD_ERROR_MESSAGE");
                }
                catch(MissingResourceException ex)
                {
                	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"downloadFileListener:",
                    	"Exception occured: "+ex.getLocalizedMessage());
                }
                FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, null, downloadErrorMsg);
                FacesContext context = FacesContext.getCurrentInstance();
                context.addMessage(null, msg);
                // Rethrown so the download fails visibly instead of delivering an empty file.
                throw new RuntimeException(e);

            }
        }

    }
    
    /**
     * This method downloads the CSV report found in the Customization Set Zip Content
     * @param facesContext
     * @param outputStream
     */
    public void downloadReportListener(FacesContext facesContext,
                                     OutputStream outputStream) {
        Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        if (obj instanceof Number) {
            Number custSetId = (Number)obj;
            try {

                String zipFilePath = CSMigratorUIUtil.getCSOuterZipAbsolutePath(custSetId,"Export");
                //Preparing CSM ZIP file from UCM if it is there.
                if("true".equals(System.getProperty("oracle.fusion.appsMode")))
                	CSMigratorUIUtil.prepareZipFromUCM(zipFilePath,custSetId,"Export",0);
                File srcFile = new File(zipFilePath);
                String csvFileName = "";
                String tmpDir = System.getProperty("java.io.tmpdir");
                
                ZipInputStream in = null;
                
                try {
                    in = new ZipInputStream(new FileInputStream(srcFile));
                    ZipEntry entry;
                    // Only names ending in ".csv" or ".CSV" match; a mixed-case suffix such as
                    // ".Csv" is not picked up. When several CSV entries exist, each is written and
                    // the last one becomes csvFileName.
                    while ((entry = in.getNextEntry()) != null) {
                        if (entry.getName().endsWith(".csv")
                            || entry.getName().endsWith(".CSV")) {
                            // Entries whose name resolves outside the temp folder, such as
                            // "../r.csv", are skipped, so the extracted report is only ever
                            // written below java.io.tmpdir.
                            if (!isInsideFolder(tmpDir, new File(tmpDir+File.separator+entry.getName()))) {
                                CSMigratorUtil.logInfo(CSMigratorExportBackingBean.class.getName(),"downloadReportListener:",
                                    "Skipping CSV entry outside the report folder: "+entry.getName());
                                continue;
                            }
                            csvFileName = entry.getName();
                            
                            CSMigratorUtil.logInfo(CSMigratorExportBackingBean.class.getName(),"downloadReportListener:",
                                "CSV File Name: "+csvFileName);
                            
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            BufferedWriter fileWriter =  new BufferedWriter(new FileWriter(tmpDir+File.separator+csvFileName));
                            byte[] buf = new byte[1024];
                            int len;
                            
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // this copies only the bytes of the matched CSV.
                            while ((len = in.read(buf)) > 0)
                            {
                                 out.write(buf, 0, len);
                            }
                            // The bytes are decoded with the platform default charset before being
                            // written out as characters.
                            fileWriter.write(new String(out.toByteArray()));
                            fileWriter.close();
                            out.close();
                        }
                    }
                    
                } catch (Exception e) {
                	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"downloadReportListener:",
                    	"Exception occured: "+e.getLocalizedMessage());
               } finally {
                    // An IOException from close is not handled here and reaches the outer catch,
                    // which logs it and sends nothing.
                    if(in  != null) {
                        in.close();
                        CSMigratorUtil.logInfo(CSMigratorExportBackingBean.class.getName(),"downloadReportListener:","Close File Input");
                    }
                }
                
                // With no CSV entry, csvFileName is still "", so this names the temp folder
                // itself. Opening it throws, and the outer catch logs the failure with nothing
                // written to the response.
                File csvFile = new File(tmpDir+File.separator+csvFileName);
                InputStream fis = new FileInputStream(csvFile);
                CSMigratorUIUtil.copy(fis,outputStream);
                
            } catch (Exception e) {
            	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"downloadReportListener:",
                	"Exception occured: "+e.getLocalizedMessage());

            }
        }
    }

    /**
     * True only when the canonical path of file lies below the canonical path of folder. A
     * separator is forced onto the end of the base, so with folder "/tmp" a file at "/tmpx/r.csv"
     * is rejected. An entry named "../r.csv" resolves to "/r.csv" and is rejected too.
     * Canonicalising resolves ".." and symbolic links and may throw IOException.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Get all the Customizable Modules.
     * @return
     * @throws Throwable
     */
    public List<CSMigrationMetadata> getAllCustomizableModules() throws Throwable {
        return CSMigratorUIUtil.getAllCustomizableModules();
    }

    /**
     * Popup Action listener for the CSM - Component  Details. 
     * Loads the module list from the page flow scope.
     * @param actionEvent
     * @throws Throwable 
     */

    public void modulePopupListener(ActionEvent actionEvent) throws Throwable
    {
        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
        else {
            System.out.println( " module popup action listener... 1 ");
            // csmModulesList must have been set through setCsmModulesList before this runs. It is
            // cleared and refilled in place.
            csmModulesList.clear();
            Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csModulesList");
            System.out.println( " module popup action listener... 2 Obj " + obj);
            List<String> moduleList = new ArrayList();
            // A value that is not a List leaves the popup list empty.
            if(obj instanceof List)
                moduleList = (List<String>)obj;
            if(!moduleList.isEmpty())
                csmModulesList.addAll(moduleList);
            System.out.println( " module popup action listener... 2 csModule List " + csmModulesList);
        }
    }

    /**
     * This button Action listener will pick the selected customization set and check whether or not the
     * restart Export popup is to be shown. The restart Export popup will be presented when
     * an Export operation of the customization set is still considered in progress.
     * @param actionEvent
     * @throws Throwable 
     */
    public void refreshCustomizationSetCreation(ActionEvent actionEvent) throws Throwable {

        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());         
        }
        else
        {
            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
            Number custSetId =  null;
            if (obj instanceof Number) {
                custSetId = (Number)obj;
            }

            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,
        																		"Export",
                                                                                0);

            // Null means no operation is running for this set, so a refresh is all that is needed.
            String exportInProgress =
                CSMigratorUIUtil.verifyInProgressOperation(csMetadata);
            if (null == exportInProgress) {
                refreshPage();
                return;
            }

            // The restart warning appears only when loadRestartWarningPopup returns true;
            // otherwise the page just refreshes.
            if (CSMigratorUIUtil.loadRestartWarningPopup("Export",
                                                         custSetId)) {
                exportRestartWarningPopup.show(new RichPopup.PopupHints());
            } else {
                refreshPage();
            }
        }


    }

    /**
     * Button Action listener for the Customization Set Download. It refreshes the page, the ADF
     * framework will trigger the 'downloadFileListener' to write the stream of the zip to the response.
     * @param actionEvent
     * @throws Throwable 
     * @see CSMigratorExportBackingBean#downloadFileListener(FacesContext facesContext,OutputStream outputStream)
     */
    public void downloadCustomizationSet(ActionEvent actionEvent) throws Throwable {

        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());         
        }
        else
        {   
            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
            // The zip itself is streamed by downloadFileListener. Here the page is only refreshed,
            // and only when a set id is selected.
            if (obj instanceof Number) {
                Number custSetId = (Number)obj;
                refreshPage();
            }   
        }


    }

    /**
     * Button Action listener for the Report Download. The ADF framework will trigger the
     * 'downloadReportListener' to write the report to the response.
     * @param actionEvent
     * @throws Exception 
     * @see CSMigratorExportBackingBean#downloadReportListener(FacesContext facesContext,OutputStream outputStream)
     */
    public void downloadReport(ActionEvent actionEvent)
        throws Exception {
        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());         
        }
        else
        {
            Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
            if (obj instanceof Number) {
                Number custSetId = (Number)obj;
            }
        }
    }

    /**
     * GetUI Helper method  to get the Customization Set File Name based on the  customization set name.
     * If the customization set name is Empty, then the Name is generated by using
     * the CS  Identity combined with 'CS_'text. If customization set name is present, then it will be
     * used in pair with  'CS_' and Customization Set Identity.
     * @return
     * @throws Throwable
     */
    public String getCustomizationSetFileName() throws Throwable {
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        if (obj instanceof Number) {
            Number custSetId = (Number)obj;
            CSMetadata csMetadata =
                CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,
        								"Export",0);
            String csName = csMetadata.getName();

            String jarName = null;


            // Example: name "Sales" with id 1234 gives "CS_Sales_1234.jar", while a null or empty
            // name gives "CS_1234.jar". When no id is selected, the method returns null.
            if (csName != null && !csName.isEmpty()) {
                jarName = "CS_"+csName+"_"+custSetId+".jar";
            } else {
                jarName = "CS_"+custSetId+".jar";
            }

            return jarName;
        }
        return null;
    }

    /**
     * GetUI Helper method to get the associated CSV name with the Customization Set in question
     * @return
     * @throws MDSException
     */
    public String getcsvFileName() throws MDSException {
        Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        String csvFileName = "";
        if (obj instanceof Number) {
            Number custSetId = (Number)obj;
            String jarFileLoc = CSMigratorUIUtil.getCSOuterZipAbsolutePath(custSetId,"Export");
            
            //Preparing CSM ZIP file from UCM if it is there.
            if("true".equals(System.getProperty("oracle.fusion.appsMode")))
            	CSMigratorUIUtil.prepareZipFromUCM(jarFileLoc,custSetId,"Export",0);
            
            File srcFile = new File(jarFileLoc);
            // A missing zip gives "", and no numeric id gives null.
            if(!srcFile.exists())
                return "";
            
            ZipInputStream in = null;
            
            try {
                in = new ZipInputStream(new FileInputStream(srcFile));
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    if (entry.getName().endsWith(".csv")
                        || entry.getName().endsWith(".CSV")) {
                        csvFileName = entry.getName();
                        
                        CSMigratorUtil.logInfo(CSMigratorExportBackingBean.class.getName(),"getCSVFileName",
                            "CSV FileName:"+csvFileName);
                        // The first CSV entry found is the one whose name is returned.
                        break;
                    }
                }
            } catch (Exception e) {
            	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getCSVFileName:",
                	"Exception occured: "+e.getLocalizedMessage());
           } finally {
                // A close error is logged, and the name already found is still returned.
                try {
                    if(in  != null) {
                        in.close();
                        CSMigratorUtil.logInfo(CSMigratorExportBackingBean.class.getName(),"getCSVFileName","Close File Input");
                    }
                } catch(IOException ie) {
                	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getCSVFileName:",
                    	"IOException occured: "+ie.getLocalizedMessage());

                }
            }
            return csvFileName;
        }
        return null;
    }

    /**
     * This is the Containing Panel layout object that carries all the Regions.
     * @param taskFlowRegions
     */
    public void setTaskFlowRegions(RichPanelGroupLayout taskFlowRegions) {
        this.taskFlowRegions = taskFlowRegions;
    }

    /**
     * This is the Containing Panel layout object that carries all the Regions.
     * @return
     */
    public RichPanelGroupLayout getTaskFlowRegions() {
        return taskFlowRegions;
    }

    /**
     * This is Containing the Button which creates the Customization Set based on the Selected Checkbox and
     * CS Name and Description.
     * @param createCsButton
     */
    public void setCreateCsButton(RichPanelGroupLayout createCsButton) {
        this.createCsButton = createCsButton;
    }

    /**
     * This is Containing the Button which creates the Customization Set based on the Selected Checkbox and
     * CS Name and Description.
     * @return createCsButton
     */
    public RichPanelGroupLayout getCreateCsButton() {
        return createCsButton;
    }


    /**
     * This is an Poll event trigger which responds and refreshes the CS UI
     * @param pollEvent
     * @throws Throwable 
     * @see CSMigratorExportBackingBean#refreshPage()
     */
    public void pollListener(PollEvent pollEvent) throws Throwable {
        refreshPage();
    }

    /**
     * Sets the Polling Object.
     * @param afPollObject
     */
    public void setAfPollObject(RichPoll afPollObject) {
        this.afPollObject = afPollObject;
    }

    /**
     * Gets the Polling Object.
     * @return
     */
    public RichPoll getAfPollObject() {
        return afPollObject;
    }

    /**
     * Sets the Polling Interval, Value is set To Millisecs.
     * @param pollingInterval
     */
    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    /**
     * Gets the Polling Interval, Value is set To Millisecs.
     * @return
     */
    public int getPollingInterval() {
        return pollingInterval;
    }

    /**
     * Abort Export Operation of the selected customization set.
     * @param dialogEvent
     * @throws Throwable 
     * @see CSMigratorExportBackingBean#refreshPage()
     */
    public void abortExportAction(DialogEvent dialogEvent) throws Throwable {
        // Only an explicit No cancels; any other outcome goes on with the abort.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no)) {
            return;
        }

        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
        else
        {

            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
            Map<String, Object[]> deployedApplicationCriteriaMap =
                CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            Number custSetId = null;
            if (obj instanceof Number) {
                custSetId = (Number)obj;
            }
            parameterMap.put("previousCustomizationSetId",
                             parameterMap.get("customizationSetId"));
            parameterMap.put("customizationSetId", custSetId);
            parameterMap.put("customizationSetLoc",
                             System.getProperty("java.io.tmpdir"));
            parameterMap.put("customizationSetBKLoc",
                             System.getProperty("java.io.tmpdir"));
            parameterMap.put("migrationMode", "Abort_Export");

            // Uses the set id from the page flow scope, which is null when none is selected.
            CSMigratorUIUtil.abortCurrentOperation(custSetId,
                                                   "Abort_Export",
                                                   deployedApplicationCriteriaMap,
                                                   0);
            refreshPage();
        }

    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r1 - Region 1.
     */
    public void setR1(RichRegion r1) {
        this.r1 = r1;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r1 - Region 1.
     */
    public RichRegion getR1() {
        return r1;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r2 - Region 2.
     */
    public void setR2(RichRegion r2) {
        this.r2 = r2;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r2 - Region 2.
     */
    public RichRegion getR2() {
        return r2;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r3 - Region 3.
     */
    public void setR3(RichRegion r3) {
        this.r3 = r3;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r3 - Region 3.
     */
    public RichRegion getR3() {
        return r3;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r4 - Region 4.
     */
    public void setR4(RichRegion r4) {
        this.r4 = r4;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r4 - Region 4.
     */
    public RichRegion getR4() {
        return r4;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r5 - Region 5.
     */
    public void setR5(RichRegion r5) {
        this.r5 = r5;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r5 - Region 5.
     */
    public RichRegion getR5() {
        return r5;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r6 - Region 6.
     */
    public void setR6(RichRegion r6) {
        this.r6 = r6;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r6 - Region 6.
     */
    public RichRegion getR6() {
        return r6;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r7 - Region 7.
     */
    public void setR7(RichRegion r7) {
        this.r7 = r7;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r7 - Region 7.
     */
    public RichRegion getR7() {
        return r7;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r8 - Region 8.
     */
    public void setR8(RichRegion r8) {
        this.r8 = r8;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r8 - Region 8.
     */
    public RichRegion getR8() {
        return r8;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r9 - Region 9.
     */
    public void setR9(RichRegion r9) {
        this.r9 = r9;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r9 - Region 9.
     */
    public RichRegion getR9() {
        return r9;
    }

    /**
     * Sets the RichRegion for customizationset namespace tables.
     * @param r0 - Region 0.
     */
    public void setR0(RichRegion r0) {
        this.r0 = r0;
    }

    /**
     * Gets the RichRegion for customization namespace tables.
     * @return r0 - Region 0.
     */
    public RichRegion getR0() {
        return r0;
    }

    /**
     * index must be within 0 to 9, the length of regionTaskFlowIds; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private TaskFlowId getTFId(int index) {
        String taskFlowId;
        if(!"/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1".equals(regionTaskFlowIds[index]))
        {
            taskFlowId = regionTaskFlowIds[index];
        } else {
            taskFlowId = "/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1";
        }
        return TaskFlowId.parse(taskFlowId);
    }

    /**
     * Gets the task flow id of the Region 1.
     * @return task flow id of the region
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
     * Custom Validator of the CS Name. The name must not be empty and may only contain
     * letters, digits and underscores.
     * @param facesContext
     * @param uIComponent
     * @param object
     */
    public void customizationSetNameValidation(FacesContext facesContext,
                                               UIComponent uIComponent,
                                               Object object) {
       
        // Checks the submitted text of the bound csName input, not the value argument.
        String custSetName = (String)csName.getSubmittedValue();
        if(null==custSetName || "".equals(custSetName))
        {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                                                          "Incorrect Fields",
                                                          "Both strings are the same in the two fields."));
        }
        else
        {
            // Any character outside ASCII letters, digits and underscore fails. For example,
            // "Sales_2" passes, while "Sales-2" and "Sales 2" fail.
            Pattern p = Pattern.compile("[^a-zA-Z0-9_]");    
            Matcher m = p.matcher(custSetName);
            if (m.find()) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                                                              "Invalid CSM Name",
                                                              "Invalid Configuration Set Name"));
            }     
        }
        
    }

    /**
     * Setter for the Customization Set Name.
     * @param csName Name input of the Customization Set.
     * @see #customizationSetNameValidation(FacesContext, UIComponent, Object)
     */
    public void setCsName(RichInputText csName) {
        this.csName = csName;
    }

    /**
     * Getter for the Customization Set Name.
     * @return csName Name input of the Customization Set.
     * @see #customizationSetNameValidation(FacesContext, UIComponent, Object)
     */
    public RichInputText getCsName() {
        return csName;
    }

    /**
     * Setter for the Customization Set Description.
     * @param csDescription
     */
    public void setCsDescription(RichInputText csDescription) {
        this.csDescription = csDescription;
    }
    
    /**
     *  Getter for the Customization Set Description.
     * @return csDescription
     */

    public RichInputText getCsDescription() {
        return csDescription;
    }

    private void populateList()  throws Throwable{
        valueToBeSelected = new ArrayList<SelectItem>();
        optionalValueToBeSelected = new ArrayList<SelectItem>();
        List<CSMigrationMetadata> customizableModules =
            CSMigratorUIUtil.getAllCustomizableModules();

        String optedOutModulesFromSettings = CSMigratorUtil.getCSMSettingPropertyValueFromFile("OutModules"
                                                                                                , "CSMSettings.xml");
        csLeafModuleList = CSMigratorUIUtil.identifyLeafModules(customizableModules);
        // The optional list holds only leaf modules that are not flagged mandatory. Every non-leaf
        // module and every mandatory leaf goes to the mandatory list.
        for (CSMigrationMetadata meta : customizableModules) {
            if(csLeafModuleList.contains(meta.getName())) {
                if( !meta.isMandatoryModuleFlag())
                    optionalValueToBeSelected.add(new SelectItem(meta.getName(),meta.getDisplayName(),
                        meta.getDescription(),false));
                else
                    valueToBeSelected.add(new SelectItem(meta.getName(),meta.getDisplayName(),
                         meta.getDescription(),false));
            } else {
                valueToBeSelected.add(new SelectItem(meta.getName(),meta.getDisplayName(),
                     meta.getDescription(),false));
            }
        }
        // Every mandatory item starts preselected.
        selectedValue = new String[valueToBeSelected.size()];
        // Sized for all optional items but filled only for those not opted out, so trailing slots
        // stay null. For example, three optional items with one opted out give {"X", "Y", null}.
        optionalSelectedValue=new String[optionalValueToBeSelected.size()];
        int i = 0;
        int j=0;
        for (SelectItem item : valueToBeSelected) {
        selectedValue[i++] =
            item.getValue().toString();
        }
        
        // opted out optional modules are not preselected
        for (SelectItem item : optionalValueToBeSelected) {
            
            // Checked against the OutModules text saved by startExport, e.g. "A,C,".
            if(!("," + optedOutModulesFromSettings).contains("," + item.getValue().toString() + ","))
            {
                optionalSelectedValue[j++] =
                    item.getValue().toString();
            }
            
        }
    }

    private void populateDelimitedValues() throws Throwable {
        StringBuffer delimBuffer = new StringBuffer();
        boolean isStart = true;
        for (CSMigrationMetadata meta : CSMigratorUIUtil.getAllCustomizableModules()) {
            // Modules with a null or empty name are left out. Display names are joined with ";",
            // as in "Sales;Service", with no trailing separator.
            if (meta.getName() != null && !meta.getName().isEmpty()) {
                if (isStart) {
                    delimBuffer.append(meta.getDisplayName());
                    isStart = false;
                } else {
                    delimBuffer.append(";");
                    delimBuffer.append(meta.getDisplayName());
                }
            }
        }

        delimitedModules = delimBuffer.toString();
    }

    public void setSelectedValue(String[] selectedValue)
    {
        selectedValue = new String[valueToBeSelected.size()];
        int i = 0;
        for (SelectItem item : valueToBeSelected)
        {
        selectedValue[i++] =
                item.getValue().toString();
        }
    }

    public void setOptionalSelectedValue(String[] optionalSelectedValue)
    {
        this.optionalSelectedValue = optionalSelectedValue;
    }
    
    /**
     * The first call loads both the mandatory and the optional lists, together with their
     * preselections.
     */
    public String[] getSelectedValue() throws Throwable
    {
        if (this.selectedValue == null)
            populateList();
        return selectedValue;
    }

    /**
     * Does not load anything: returns null until getSelectedValue, getValueToBeSelected or
     * getOptionalValueToBeSelected has run populateList.
     */
    public String[] getOptionalSelectedValue() throws Throwable
    {
        return optionalSelectedValue;
    }
    
    
    public void setValueToBeSelected(List<SelectItem> valueToBeSelected)
    {
        this.valueToBeSelected = valueToBeSelected;
    }

    public List<SelectItem> getValueToBeSelected() throws Throwable
    {
        if (this.valueToBeSelected == null)
            populateList();
        return valueToBeSelected;
    }

    public void setOptioanlValueToBeSelected(List<SelectItem> optionalValueToBeSelected)
    {
        this.optionalValueToBeSelected = optionalValueToBeSelected;
    }

    public List<SelectItem> getOptionalValueToBeSelected() throws Throwable
    {
        if (this.optionalValueToBeSelected == null)
            populateList();
            return optionalValueToBeSelected;
    }

    /**
     * Built once per bean and reused after that.
     */
    public String getDelimitedModules() throws Throwable {
        if (this.delimitedModules == null)
            populateDelimitedValues();
        return delimitedModules;
    }

    /**
     * CompactDialog Listener: After the CS is downloaded, the outer zip of the customization set
     * is deleted and the overall status is set to 'DOWNLOADED_AND_COMPACTED'.
     *
     * This Listener will also Partial trigger the refresh of this UI objects on the Dialog.
     *
     * @param dialogEvent
     * @throws Throwable 
     */
    public void compactDialogListener(DialogEvent dialogEvent) throws Throwable
    {
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no))
        {
        return;
        }

        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
        else
        {
            Object obj =
                RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
            Number custSetId = null;
            if (obj instanceof Number)
            custSetId =
                    (Number)obj;

            // The zip is deleted before the status becomes DOWNLOADED_AND_COMPACTED, so that
            // status is written only after the delete returned.
            CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,"Export", 0);
            CSMigratorUIUtil.deleteCSOuterZip(custSetId, csMetadata,"Export");

            CSMigratorUtil.updateOverAllStatus(custSetId,"Export",
                                               "DOWNLOADED_AND_COMPACTED",0);
            refreshPage();
            
            //update partial trigger for sandbox region
            String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
            if(sandboxmode!=null && "Y".equals(sandboxmode))
            {
                AdfFacesContext.getCurrentInstance().addPartialTarget(createFullCsButton);
                AdfFacesContext.getCurrentInstance().addPartialTarget(createFullCsLink);
            }
        }
    }


    /**
    * Export Status Logs: the consolidated export log of the selected customization set.
     * @return formatted log text
     * @throws Exception 
    */
    public String getExportLogs() throws Exception
    {
        Object obj = RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        Number custSetId = null;
        if (obj instanceof Number) {
        custSetId = (Number)obj;
        }

        List<String> modeList = new ArrayList<String>();
        modeList.add("Export");

        // custSetId is null when no set is selected and is passed on unchanged.
        return CSMigratorUIUtil.getConsolidatedLog(custSetId, modeList, 0);

    }
    
    /**
    * Sets the Restart popup Warning Dialog.
    * @param exportRestartWarningPopup
    */
    public void setExportRestartWarningPopup(RichPopup exportRestartWarningPopup)
    {
        this.exportRestartWarningPopup = exportRestartWarningPopup;
    }

    public RichPopup getExportRestartWarningPopup()
    {
        return exportRestartWarningPopup;
    }

    public void exportRestartPopupDialogListener(DialogEvent dialogEvent) throws Exception, Throwable
    {
        // No only refreshes the page and restarts nothing.
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.no))
        {
        refreshPage();
        return;
        }
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get("csMetaDataExportId");
        Number custSetId =  null;
        if (obj instanceof Number) {
            custSetId = (Number)obj;
        }
        CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId,"Export",0); 

        // Modules are marked IN_PROGRESS first. restartExport then writes NOT_STARTED for each
        // selected module before its migrators run.
        CSMigratorUIUtil.updateIndividualModulesOnRestart(csMetadata, "Export","IN_PROGRESS",
                                                            "Restarting export operation.",
                                                          "Restarting export operation.");
        
        //restart the export operation
        restartExport(custSetId);
        refreshPage();
    }
    
    /**
     * Set Sandboxing Error popup object
     * @param sandboxErrorPopup
     */
    public void setSandboxErrorPopup(RichPopup sandboxErrorPopup) {
        this.sandboxErrorPopup = sandboxErrorPopup;
    }

    /**
     * Get Sandboxing Error popup object
     * @return sandboxErrorPopup
     */
    public RichPopup getSandboxErrorPopup() {
        return sandboxErrorPopup;
    }

    
    /**
     * Verify whether the last Source's SyncID corresponds with the Target server or not.
     * <p>param value of - status : is in sync or not</p> 
     * @return status
     * @throws Throwable
     */
    public String getSyncStatus() throws Throwable { 
        // Every failure path, including a Throwable that is dropped without logging, ends in
        // NOT_SYNC.
        String sync_status = "NOT_SYNC";
        try {
            if(true == isTargetEnvConfigured()) {
                Map<String,String> mdsSandboxRevIds = getLastSandboxSyncLabelOfTargetWithSource();
                
                // If a key is absent, for example after a failed fetch, this gives null and the
                // following isEmpty throws. The result stays NOT_SYNC and the flag stays false, so
                // the next call asks the target again.
                String targetSyncId = mdsSandboxRevIds.get("SYNC_LABEL_FOR_SOURCE");
                String targetLatestId = mdsSandboxRevIds.get("LATEST_LABEL_TARGET");
                
                CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(), "isRenderInlineNotification", "Sandbox Rev Ids "+mdsSandboxRevIds);
                
                // The label is looked up as a local MetadataRevision so its id compares with the
                // local latest revision; any failure in this lookup lands in the catch below and
                // leaves NOT_SYNC.
                if(!targetSyncId.isEmpty())
                    targetSyncId = MetadataRevision.get(targetSyncId).getId();
                
                MetadataRevision latestSourceRev = MetadataRevision.getLatest();
                String latestSourceId ="";
                if(latestSourceRev!=null)
                    latestSourceId = latestSourceRev.getId();
                
                CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(), "isRenderInlineNotification", "latest SouirceId "
                                                      +latestSourceId);
                CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(), "isRenderInlineNotification", "target SyncId  "
                                                      +targetSyncId);
                CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(), "isRenderInlineNotification", "targetLatestId  "
                                                      +targetLatestId);

                // Worked example: source latest R7 with target sync R5 and target latest R5 gives
                // DELTA_MIG. Source latest R5 with the same target gives SYNC. Target latest R6
                // gives NOT_SYNC whatever the source is. An empty target label on either side also
                // gives NOT_SYNC.
                if(!targetSyncId.isEmpty() && !targetLatestId.isEmpty()) {
                    if(!targetSyncId.isEmpty() && !targetLatestId.isEmpty() && latestSourceId.equals(targetSyncId) 
                        && targetLatestId.equals(targetSyncId))
                        sync_status = "SYNC";
                    else if(!targetSyncId.isEmpty() && !targetLatestId.isEmpty() && !latestSourceId.equals(targetSyncId) 
                        && targetLatestId.equals(targetSyncId))
                        sync_status = "DELTA_MIG";
                    else
                        sync_status = "NOT_SYNC";
                } else 
                    sync_status = "NOT_SYNC";
                
                // Set only after a full evaluation against a configured target. From then on
                // getLastSandboxSyncLabelOfTargetWithSource serves the cached labels without a
                // service call.
                setRestSvcInvoked(true);
            } else 
                sync_status = "NOT_SYNC";
        } catch(Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(), "isRenderInlineNotification", 
            	"Exception occured while checking if source environment is in sync with target environment for migration: "+e.getLocalizedMessage()); 
        } catch (Throwable e) {
        }
        
        
        return sync_status;
    }
   
    /**
     * Gets the Sandbox Ids of the Latest sync the Target environment 
     * in reference to Source environment.
     * <p> Map key - value : SYNC_LABEL_FOR_SOURCE - sandbox id</p>
     * <p>Map key - value : LATEST_LABEL_TARGET - sandbox id</p>
     * @return mdsSandboxRevId
     */ 
    public Map<String,String> getLastSandboxSyncLabelOfTargetWithSource() {
        
        Map<String,String> mdsSandboxRevId = new HashMap<String, String>();
        try {
            // Once getSyncStatus has set the flag, the target is not asked again and the map
            // cached in CSMigratorUIUtil is returned instead.
            if(isRestSvcInvoked() ) {
                mdsSandboxRevId =  CSMigratorUIUtil.getMdsSandboxRevInfo();
                CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(), "getLastSandboxSyncLabelOfTargetWithSource", "RestService Is Already invoked "
                                                                        +mdsSandboxRevId);
            } else {
                CSMigratorServiceInterface spiImplObj = (CSMigratorServiceInterface) CSMigratorServiceProvider.findService(CSMigratorServiceInterface.class, getClass());
                Map<String,String> params = new HashMap<String,String>();
              
                String sourceHostId = MetadataRevision.getLocalHostId(); 
                params.put("hostName", sourceHostId);
                // The reply is XML that convertNodesFromXml turns into a map. It must carry status
                // SUCCESS (case ignored) and a non-empty message, otherwise the exceptions below
                // are logged and an empty map is returned.
                String response = spiImplObj.invokeRestService("GETSYNCLABLE", params);
                CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(), "getLastSandboxSyncLabelOfTargetWithSource","RestService Response# "
                                                                      +response);
                
                Map<String,Object> map;
                map = (Map<String,Object>)CSMigratorUIUtil.convertNodesFromXml(response);
                if(map == null || map.isEmpty() || (map.size()==0))
                    throw new Exception("Error in fetching sync label from target"); 
                
                // A reply without status or message throws NullPointerException here, which the
                // Exception catch logs like the other failures.
                String status = (String) map.get("status");
                if(!status.equalsIgnoreCase("SUCCESS"))
                    throw new Exception("Error in fetching sync lable from target, status: "+status); 
                
                String message = (String)map.get("message");
                if(message.isEmpty())
                    throw new Exception("Get sync label from Target does not have ");
                
                String targetId="";
                //Parsing the Map String response to get the values.
                // parse: SYNC_LABEL_FOR_SOURCE = <revision id>
                String mapKey = "SYNC_LABEL_FOR_SOURCE";
                // The three labels are cut out of the message by position rather than parsed. Each
                // value starts three characters after its key ends. SYNC_LABEL_FOR_SOURCE is 21
                // characters long, so a key found at index 10 puts the value at 10 + 21 + 3 = 34.
                // Each value ends one character before the next "," after it.
                int ind = message.indexOf(mapKey);
               
                // A key absent from the message is stored as "", which getSyncStatus treats as not
                // in sync.
                if(ind != -1) {
                    ind = ind+mapKey.length()+3;
                    targetId = message.substring(ind);
                    // If no "," follows, indexOf gives -1 and substring(0, -2) throws
                    // StringIndexOutOfBoundsException. The catch below logs it, the partly filled
                    // map is returned, and the shared revision info is left as it was.
                    ind = targetId.indexOf(",")-1;
                    targetId = targetId.substring(0,ind);
                    mdsSandboxRevId.put("SYNC_LABEL_FOR_SOURCE", targetId);
                } else
                    mdsSandboxRevId.put("SYNC_LABEL_FOR_SOURCE", "");
                
                // parse: LATEST_LABEL_TARGET = <revision id>
                mapKey = "LATEST_LABEL_TARGET";
                ind = message.indexOf(mapKey);
                if(ind != -1) {
                    // LATEST_LABEL_TARGET is 19 characters, so a key at index 50 puts the value at
                    // 50 + 19 + 3 = 72.
                    ind = ind+mapKey.length()+3;
                    targetId = message.substring(ind);
                    ind = targetId.indexOf(",")-1;
                    targetId = targetId.substring(0,ind);
                    mdsSandboxRevId.put("LATEST_LABEL_TARGET", targetId);
                } else
                    mdsSandboxRevId.put("LATEST_LABEL_TARGET", "");
                
                String registeredTargetSBEnabled="";
                // parse: TARGET_UNIFIED_SB_ENABLED = Y / N
                mapKey = "TARGET_UNIFIED_SB_ENABLED";
                ind = message.indexOf(mapKey);
                if(ind != -1) {
                    // TARGET_UNIFIED_SB_ENABLED is 25 characters, so the value starts 28
                    // characters after the key's start. It ends one character before the next ",",
                    // so a "," must follow it even when it is the last field.
                    ind = ind+mapKey.length()+3;
                    targetId = message.substring(ind);
                    ind = targetId.indexOf(",")-1;
                    targetId = targetId.substring(0,ind);
                    mdsSandboxRevId.put("TARGET_UNIFIED_SB_ENABLED", targetId);
                } else
                    mdsSandboxRevId.put("TARGET_UNIFIED_SB_ENABLED", "");
                // Stored only after all three keys were handled, so a failed fetch or parse leaves
                // the info cached by an earlier call in place.
                CSMigratorUIUtil.setMdsSandboxRevInfo(mdsSandboxRevId);
                 
            }
        } catch (ClassNotFoundException ce) {
        	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getLastSandboxSyncLabelOfTargetWithSource:",
            	"Exception occured: "+ce.getLocalizedMessage());
       } catch (Exception e)  {
               	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getLastSandboxSyncLabelOfTargetWithSource:",
                    	"Exception occured: "+e.getLocalizedMessage());

        } catch (Throwable e) {
        }
        return mdsSandboxRevId;
        
    }
    
    /**
     * This Button is action Listener for full customizationset.
     * Unless sandboxing is activated, it sets up the criteria map for the full customization set
     * and shows the create popup.
     * 
     * @param actionEvent
     */
    public void createFullCustomizationSetActionListener(ActionEvent actionEvent) {
        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
        else
        {
            Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
            CSMigratorUIUtil.setCriteriaMapforFullCustomizationSet(deployedApplicationCriteriaMap);
            RequestContext.getCurrentInstance().getPageFlowScope().put("criteriaMap",deployedApplicationCriteriaMap);
            createPopup.show(new RichPopup.PopupHints());
        }       
    }

    
    /**
     * This Button is action Listener for non-sandbox customization set
     * @param actionEvent
     */
    public void createCustomizationSetActionListener(ActionEvent actionEvent) {
        CSMigratorUtil.getADFLogger().finest("Entering into the method createCustomizationSetActionListener");
    	boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
        else
        {
            int tmpSpace = 0;
            String folderName = System.getProperty("java.io.tmpdir");
            tmpSpace = CSMigratorUIUtil.getAvailableSpaceForFolder(folderName);
            // The create popup opens only when getAvailableSpaceForFolder reports at least 2 for
            // java.io.tmpdir; otherwise the temp space popup is shown.
            if(tmpSpace >= 2)
            {
                Map<String, Object[]> deployedApplicationCriteriaMap = CSMigratorUIUtil.getDeployedApplicationMapCriteria();
                // The full-set criteria are reset here, while
                // createFullCustomizationSetActionListener sets them. Both paths publish the map
                // as criteriaMap before opening the same create popup.
                CSMigratorUIUtil.resetCriteriaMapforFullCustomizationSet(deployedApplicationCriteriaMap);

                RequestContext.getCurrentInstance().getPageFlowScope().put("criteriaMap",deployedApplicationCriteriaMap);
                createPopup.show(new RichPopup.PopupHints());
            }
            else
            {
                tmpSpaceErrorPopup.show(new RichPopup.PopupHints());
            }
            
        }

        CSMigratorUtil.getADFLogger().finest("Exiting the method createCustomizationSetActionListener");
    }

    /**
     * Set the Create Popup object
     * @param createPopup
     */
    public void setCreatePopup(RichPopup createPopup) {
        this.createPopup = createPopup;
    }

    /**
     * Get the Create Popup object
     * @return createPopup
     */
    public RichPopup getCreatePopup() {
        return createPopup;
    }
    
    /**
     * Action listener for refreshing the log contents. 
     * It will re-render the output formatted instance
     * @param actionEvent
     */
    public void logRefreshActionListener(ActionEvent actionEvent) {
        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
        else
        {
            AdfFacesContext.getCurrentInstance().addPartialTarget(logOutputText);
        }
    }

    /**
     * Set the logoutput formatted instance.
     * @param logOutputText
     */
    public void setLogOutputText(RichOutputFormatted logOutputText) {
        this.logOutputText = logOutputText;
    }

    /**
     * Get logoutput formatted instance.
     * @return logOutputText
     */
    public RichOutputFormatted getLogOutputText() {
        return logOutputText;
    }
    
    /**
     * Internal imple method to get the mode for Extension
     * @param transferContext
     * @return
     */
    private boolean isExtensionMode(String transferContext)
    {
        // As a side effect, fills the name and short name fields for the matching context. Returns
        // true only when ORA_FND_APP_DEV_MODE equals the context, case ignored. Missing options or
        // any Throwable give false.
        boolean result = false;
        try {

            //read the profile options for dev mode
            Map<String,String> extensionProfileOptions = CSMigratorUIUtil.getExtnProfileOptionsDev();

            if (null != extensionProfileOptions && !extensionProfileOptions.isEmpty())
            {
                
                String devMode = extensionProfileOptions.get("ORA_FND_APP_DEV_MODE");
                if(devMode == null || devMode.isEmpty())
                    return result;
                if("VERTICAL".equalsIgnoreCase(devMode) && "VERTICAL".equalsIgnoreCase(transferContext))
                {
                    verticalName = extensionProfileOptions.get("ORA_FND_APP_DEV_NAME");
                    verticalShortName = extensionProfileOptions.get("ORA_FND_APP_DEV_SHORT_NAME");
                    result = true;
                }else if("HORIZONTAL".equalsIgnoreCase(devMode) && "HORIZONTAL".equalsIgnoreCase(transferContext))
{
                    horizontalName = extensionProfileOptions.get("ORA_FND_APP_DEV_NAME");
                    horizontalShortName = extensionProfileOptions.get("ORA_FND_APP_DEV_SHORT_NAME");
                    result = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;

    }
    
    /**
     * Whether Product is susceptible to Extension Vertical criteria
     * @return result
     */
    public boolean getIsVerticalMode() {
        return isExtensionMode("VERTICAL");
    }
    
    /**
     * Getter for Vertical Context Name
     * @return
     */
    public String getVerticalName() {
        String pVerticalName = null;
        // Re-reads the profile options on every call.
        if(getIsVerticalMode())
            pVerticalName = verticalName;
        return pVerticalName;
    }

    /**
     * Whether Product is susceptible to Extension Horizontal criteria
     * @return result
     */
    public boolean getIsHorizontalMode() {
        return isExtensionMode("HORIZONTAL");
    }

    /**
     * Getter for Horizontal Context Name
     * @return
     */
    public String getHorizontalName() {
        String pHorizontalName =  null;
        if(getIsHorizontalMode())
            pHorizontalName = horizontalName;
        return pHorizontalName;
    }

    /**
     * Sets the Input Text Field for Vertical Current Version 
     * @param verticalCurrentVersionIPText
     */
    public void setVerticalCurrentVersionIPText(RichInputText verticalCurrentVersionIPText) {

        this.verticalCurrentVersionIPText = verticalCurrentVersionIPText;
    }

    /**
     * Gets the Input Text Field for Vertical Current Version 
     * @return verticalCurrentVersionIPText
     */
    public RichInputText getVerticalCurrentVersionIPText() throws Throwable {

        // While the field is unbound, each call returns a new unbound input. That input is
        // prefilled with the current vertical version only in vertical mode.
        if(this.verticalCurrentVersionIPText!=null)
            return this.verticalCurrentVersionIPText;
        
        String pVerticalCurrentVersion = null;
        RichInputText vertVersion = new RichInputText();
        
        if(getIsVerticalMode()) 
            pVerticalCurrentVersion = CSMigratorUIUtil.getCurrentVerticalVersion();
        
        if(pVerticalCurrentVersion!=null)
            vertVersion.setValue(pVerticalCurrentVersion);
        return vertVersion;
    }
    
    /**
     * Sets the Input Text Field for Vertical Compatible Versions 
     * @param verticalCompatibleVersionsIPText
     */
    public void setVerticalCompatibleVersionsIPText(RichInputText verticalCompatibleVersionsIPText) {
        this.verticalCompatibleVersionsIPText = verticalCompatibleVersionsIPText;
    }

    /**
     * Gets the Input Text Field for Vertical Compatible Versions 
     * @return verticalCompatibleVersionsIPText
     */
    public RichInputText getVerticalCompatibleVersionsIPText() {
        return verticalCompatibleVersionsIPText;
    }
    
    /**
     * Sets the Input Text Field for Horizontal Current Version 
     * @param horizontalCurrentVersionIPText
     */
    public void setHorizontalCurrentVersionIPText(RichInputText horizontalCurrentVersionIPText) {
        this.horizontalCurrentVersionIPText = horizontalCurrentVersionIPText;
    }

    /**
     * Gets the Input Text Field for Horizontal Current Version 
     * @return horizontalCurrentVersionIPText
     */
    public RichInputText getHorizontalCurrentVersionIPText() {
        // Null until the page binds it, since there is no fallback input here.
        return horizontalCurrentVersionIPText;
    }
    
    /**
     * Sets the Input Text Field for Horizontal Compatible Versions 
     * @param horizontalCompatibleVersionsIPText
     */
    public void setHorizontalCompatibleVersionsIPText(RichInputText horizontalCompatibleVersionsIPText) {
        this.horizontalCompatibleVersionsIPText = horizontalCompatibleVersionsIPText;
    }

    /**
     * Gets the Input Text Field for Horizontal Compatible Versions 
     * @return horizontalCompatibleVersionsIPText
     */
    public RichInputText getHorizontalCompatibleVersionsIPText() {
        return horizontalCompatibleVersionsIPText;
    }
    
    /**
     * Sets the Flag for REST svc invoked.
     * @param restSvcInvoked
     */
    public void setRestSvcInvoked(boolean restSvcInvoked) {
        this.restSvcInvoked = restSvcInvoked;
    }

    /**
     * Gets the Flag for REST svc invoked.
     * @return restSvcInvoked
     */
    public boolean isRestSvcInvoked() {
        return restSvcInvoked;
    }
    
    /**
     * Sets the Iterator for sandbox CSM revision info
     * @param csmSandboxMetaDataRevIterator
     */
    public void setCsmSandboxMetaRevIterator(UIXIterator csmSandboxMetaDataRevIterator) {
        this.csmSandboxMetaRevIterator = csmSandboxMetaDataRevIterator;
    }

    /**
     * Gets the Iterator for sandbox CSM revision info.
     * @return
     */
    public UIXIterator getCsmSandboxMetaRevIterator() {
        return csmSandboxMetaRevIterator;
    }

    /**
     * Panel header Full CS - Creation link
     * @param createFullCsLink
     */
    public void setCreateFullCsLink(RichPanelHeader createFullCsLink) {
        this.createFullCsLink = createFullCsLink;
    }

    /**
     * Panel header Full CS - Creation link
     * @return createFullCsLink
     */
    public RichPanelHeader getCreateFullCsLink() {
        return createFullCsLink;
    }
    
    /**
     * Puts the selected sandbox id and the return action into the page flow scope.
     * @param actionEvent
     */
    public void sandboxDetailsActionListener(ActionEvent actionEvent) {
        
        //If sandboxing is activated show the error popup, else proceed with this method
        boolean sandBoxEnabledFlag= CSMigratorUIUtil.isSandboxActivated();
        if(sandBoxEnabledFlag)
        {
            sandboxErrorPopup.show(new RichPopup.PopupHints());
        }
        else
        {
            String sandboxId =
                (String)actionEvent.getComponent().getAttributes().get("sandboxId");
            CSMigratorUtil.logInfo(CSMigratorExportBackingBean.class.getName(), "sandboxDetailsActionListener", "metaRevId: "+sandboxId);
            Map paramMap = RequestContext.getCurrentInstance().getPageFlowScope();
            
            // Set the sandboxId as parameter in the page flow scope
            paramMap.put("sandboxId", sandboxId);
            CSMigratorUtil.logInfo(CSMigratorExportBackingBean.class.getName(), "sandboxDetailsActionListener", "sandboxId set in pageFlowScope ");
            paramMap.put("parentReturnAction", "backCSMPage");
        }

    }

    /**
     * Gets the current environment URL
     * @return
     */    
    public String getCurrentEnvironmentURL() {
        String envURL = "";
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        //If the cached environment url is not null then it is returned
        envURL = (String)map.get("envCurrURLCached");
        try {
            // Cached per page flow under envCurrURLCached, with the sandbox home page URL taking
            // precedence over the SOURCE host. Even "" is cached, so an empty result is not looked
            // up again in this page flow.
            if(envURL == null) {
                CSMigratorEnvInfoServiceInterface spiImplObj = (CSMigratorEnvInfoServiceInterface)
                                                                  CSMigratorServiceProvider.findService(CSMigratorEnvInfoServiceInterface.class,getClass());
                String currentEnvHost = spiImplObj.getEnvironmentInfo("SOURCE");
                String homePageURL = getHomePageURL();
                if(homePageURL != null && !homePageURL.isEmpty())
                    envURL = homePageURL;
                else if(currentEnvHost != null && !currentEnvHost.isEmpty())
                    envURL = currentEnvHost;
                AdfFacesContext.getCurrentInstance().getPageFlowScope().put("envCurrURLCached",envURL);
            }
        } catch (Exception e) {
        	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getCurrentEnvironmentURL:",
            	"Exception occured: "+e.getLocalizedMessage());
        } catch (Throwable e)  {
        }
        if(envURL != null)
            return envURL;
        else
            return "";
    }
    
    /**
     * Gets the target environment URL
     * @return
     */    
    public String getTargetEnvironmentURL() {
        String envURL = "";
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        //If the cached environment url is not null then it is returned
        envURL = (String)map.get("envURLCached");
        try {
            if(envURL == null) {
                CSMigratorEnvInfoServiceInterface spiImplObj = (CSMigratorEnvInfoServiceInterface)
                                                                  CSMigratorServiceProvider.findService(CSMigratorEnvInfoServiceInterface.class, getClass());
                String targetEnvHost = spiImplObj.getEnvironmentInfo("TARGET");
                // Only a non-empty target URL is cached, so an empty one is looked up again on
                // each call.
                if(targetEnvHost != null && !targetEnvHost.isEmpty()) {
                    envURL = targetEnvHost;
                    AdfFacesContext.getCurrentInstance().getPageFlowScope().put("envURLCached",envURL);
                }
            }
        } catch (Exception e) {
        	CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getTargetEnvironmentURL:",
            	"Exception occured: "+e.getLocalizedMessage());
        } catch (Throwable e) {
       }
        if(envURL != null)
            return envURL;
        else
            return "";
    }
    
    /**
     * Gets the target environment POD Name
     * @return
     */    
    public String getTargetEnvironmentPODName() {
        String targetPODName = "";
        Map map = AdfFacesContext.getCurrentInstance().getPageFlowScope();
        //If the cached target POD name is not null then it is returned
        targetPODName = (String)map.get("targetPODNameCached");
        try {
            if(targetPODName == null) {
                CSMigratorEnvInfoServiceInterface spiImplObj = (CSMigratorEnvInfoServiceInterface)
                                                                  CSMigratorServiceProvider.findService(CSMigratorEnvInfoServiceInterface.class, getClass());
                targetPODName = spiImplObj.getEnvironmentInfo("TARGET_POD_NAME");
                // Cached exactly as returned. A null value reads back as null, so it is looked up
                // again next time.
                AdfFacesContext.getCurrentInstance().getPageFlowScope().put("targetPODNameCached",targetPODName);
            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getTargetEnvironmentPODName:",
              	"Exception occured: "+e.getLocalizedMessage());
        } catch (Throwable e) {
       }
        if(targetPODName != null)
            return targetPODName;
        else
            return "";
    }

    /**
     * True If target environment info is configured
     * @return
     */
    public boolean isTargetEnvConfigured() throws Throwable { 
        boolean renderOuputField= false;
        try {

                String envURL = getTargetEnvironmentURL();
                // True exactly when the target URL is non-empty.
                if(!envURL.isEmpty())
                {
                    renderOuputField = true;
                }

            
        } catch (Throwable e) {
        }
        return renderOuputField;
        
    }
    
    public void copyURLToClipBoard(ActionEvent actionEvent) {
        try {
            // These system properties are JVM-wide and affect every later AWT use in the same
            // server process.
            System.setProperty("awt.toolkit", "sun.awt.HeadlessToolkit");
            System.setProperty("java.awt.headless", "true");
            String url = getCurrentEnvironmentURL();
            
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable transferable = new StringSelection(url);
            
            clipboard.setContents(transferable, null);
        } catch (HeadlessException he) {
            System.out.println(he);
        }
    }
    
    public String getClipboardContents() {
        String result = "";
        System.setProperty("awt.toolkit", "sun.awt.HeadlessToolkit");
        System.setProperty("java.awt.headless", "true");
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        //odd: the Object param of getContents is not currently used
        Transferable contents = clipboard.getContents(null);
        boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                result = (String)contents.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException ex) {
                //highly unlikely since we are using a standard DataFlavor
                System.out.println(ex);
                ex.printStackTrace();
            } catch (IOException ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Full Customization Set Create button Panel Item
     * @param createFullCsButton
     */
    public void setCreateFullCsButton(RichPanelGroupLayout createFullCsButton) {
        this.createFullCsButton = createFullCsButton;
    }

    /**
     * Full Customization Set Create button Panel Item
     * @return
     */
    public RichPanelGroupLayout getCreateFullCsButton() {
        return createFullCsButton;
    }
    
    /**
     * Set Popup before prompting the full customizationset creation
     * @param sandboxDetailsPopup
     */
    public void setSandboxDetailsPopup(RichPopup sandboxDetailsPopup) {
        this.sandboxDetailsPopup = sandboxDetailsPopup;
    }

    /**
     * Get Popup before proceeding the full customization set creation
     * @return sandboxDetailsPopup
     */
    public RichPopup getSandboxDetailsPopup() {
        return sandboxDetailsPopup;
    }

    /**
     * Iterator for non-sandbox modules regions
     * @param csmNonSbModulesListDataIterator
     */
    public void setCsmNonSbModulesListDataIterator(UIXIterator csmNonSbModulesListDataIterator) {
        this.csmNonSbModulesListDataIterator = csmNonSbModulesListDataIterator;
    }

    /**
     * Iterator for non-sandbox modules regions
     * @return csmNonSbModulesListDataIterator
     */
    public UIXIterator getCsmNonSbModulesListDataIterator() {
        return csmNonSbModulesListDataIterator;
    }

    /**
     * Set the list of customizationset modules
     * @param csmModulesList
     */
    public void setCsmModulesList(List<String> csmModulesList) {
        System.out.println( "setCsmModulesList......"+csmModulesList);
        this.csmModulesList = csmModulesList;
    }

    /**
     * Get the list of customizationset modules
     * @return modList
     */
    public List<String> getCsmModulesList() {
        System.out.println( "getCsmModulesList......");
        List<String> modList = new ArrayList<String>();
        Object csSetId =null;
        try {
            ADFContext context = ADFContext.getCurrent();
            Map scope;
            if (context != null) {
                scope = context.getPageFlowScope();
                if(scope!=null)
                {
                    csSetId = scope.get("customizationSetId");    
                }
            }
            System.out.println("CustomizationSetId "+csSetId);
            // Display names come from the set whose id sits under customizationSetId in the ADF
            // page flow scope. A missing id or any failure gives an empty list.
            if (csSetId!=null && csSetId instanceof Number) {
                Number customizationSetId = (Number)csSetId;
                CSMetadata metadata =
                    CSMigratorUIUtil.getCustomizationSetMDSData(customizationSetId, 0);
                if(metadata.getModules()!=null && !metadata.getModules().isEmpty())
                {
                    modList = metadata.getListOfModulesDisplayName();
                }
            }
        } catch (Throwable e) {}
        return modList;
    }

    /**
     * Panel List iterator for modules present for a customizationset csm object
     * @param csmModulesListDataIterator
     */
    public void setCsmModulesListDataIterator(UIXIterator csmModulesListDataIterator) {
        this.csmModulesListDataIterator = csmModulesListDataIterator;
    }

    /**
     * Panel List iterator for modules present for a customizationset csm object
     * @return csmModulesListDataIterator
     */
    public UIXIterator getCsmModulesListDataIterator() {
        return csmModulesListDataIterator;
    }
    
    /**
     * Get the list of non-sandbox modules
     * @return
     */
    public List<CSMigrationMetadata> getListOfNonSandboxModules() throws Throwable {
        List<CSMigrationMetadata> customizableModules =
            getAllCustomizableModules();

        // Cached once non-empty; an empty result is recomputed on each call.
        if(csmNonSbModulesList!=null && !csmNonSbModulesList.isEmpty())
            return csmNonSbModulesList;
        else {
            csmNonSbModulesList = new ArrayList<CSMigrationMetadata>();
            List<CSMigrationMetadata> sandboxEnabledModules = new ArrayList<CSMigrationMetadata>();
            List<CSMigrationMetadata> bothModules = new ArrayList<CSMigrationMetadata>();
            // getSandboxCustomizableModules fills the three lists passed in, and only the
            // non-sandbox list is kept.
            CSMigratorUIUtil.getSandboxCustomizableModules(customizableModules, sandboxEnabledModules, csmNonSbModulesList, bothModules);
        }
        return csmNonSbModulesList;
    }
    
    /**
     * Return the displayName of non-sandbox modules as string
     * @return nonSbModulesStrBuf
     */
    public String getListOfNonSandboxModulesStr() throws Throwable {
        StringBuffer nonSbModulesStrBuf = new StringBuffer();
        // Fills csmNonSbModulesList, or keeps it once cached.
        getListOfNonSandboxModules();
            int csmNonSbModCount =csmNonSbModulesList.size();
            int count=0;
            // Example: A, B and C give "A,B,C" with no trailing comma.
            for(CSMigrationMetadata meta:csmNonSbModulesList) {
                nonSbModulesStrBuf.append(meta.getDisplayName());
                count++;
                if(count<csmNonSbModCount)
                    nonSbModulesStrBuf.append(",");
            }
  
        return nonSbModulesStrBuf.toString();
    }
    
    /**
     * Whether hot patching is in progress
     * @return boolean hot.patching.in.progress.
     */
    public boolean isHotPatchingInProgress() throws Exception, Throwable {
        return CSMigratorUIUtil.isHotPatchingInProgress();
    }
    
    /**
     *    This flag is for No data to display.
     *      
     */
    public boolean isNoDataDisplayFlag() throws Throwable {

        // Reloads from the store on every call.
        List<CSUIMetaData> list =
            getCustomizationSetMDSData(true);
        if (list != null && !list.isEmpty()) {
            return false;
        } 

        return true;
    }

    public void setSandboxesListCount(int sandboxesListCount) {
        this.sandboxesListCount = sandboxesListCount;
    }

    public int getSandboxesListCount() {
        return sandboxesListCount;
    }
    
    /**
     * Return the Sandbox Home page URL
     * @return homepageURL
     */   
    public String getHomePageURL(){
        String homePageURL = null;
        try {
            SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
            homePageURL = sessionSupport.getHomePageURL();
            
             CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getHomePageURL:",
                    "HomePageURL From SandboxSessionSupport: "+homePageURL);      
        }
        catch(Exception e){
            CSMigratorUtil.getADFLogger().severe(CSMigratorExportBackingBean.class.getName(),"getHomePageURL:",
                    "Exception Occurred in session support homepageURL: "+e.getMessage());
        }            
        // null when the lookup throws.
        return homePageURL; 
    }

    public void setTmpSpaceErrorPopup(RichPopup tmpSpaceErrorPopup) {
        this.tmpSpaceErrorPopup = tmpSpaceErrorPopup;
    }

    public RichPopup getTmpSpaceErrorPopup() {
        return tmpSpaceErrorPopup;
    }
}
