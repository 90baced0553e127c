package oracle.adfinternal.share.customizationset.util;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.security.SecurityContext;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleStatus;
import oracle.javatools.annotations.Concealed;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.ReadOnlyStoreException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.MOQuery;
import oracle.mds.query.MOResult;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("oracle-deprecation")
public class CSMigratorUIUtil {

    private static ADFLogger _adfCSLogger   = ADFLogger.createADFLogger("oracle.adf.share.customizationset");

    /**
     * Used with matches(), so it must cover the whole local name. Group 1 is the numeric file id,
     * for example 42 from "CS_42_MO.xml". Names written by generateCSMO follow this "CS_" + id +
     * "_MO.xml" form.
     */
    public static final Pattern CS_MO_PATT = Pattern.compile("CS_(\\d+?)_MO\\.xml");
    
    
    // get ADF logger in this util.
    public static ADFLogger getADFLogger()
    {
        return _adfCSLogger;
    }

    public static void logInfo(String className, String apiName, String msg) {
        // The level is checked first so that nothing is logged when info is disabled. Callers
        // still build the message string beforehand.
        if (getADFLogger().isInfo()) {
            getADFLogger().info(className, apiName, msg);
        }
    }

    public static void logWarning(String className, String apiName, String msg) {

        if (getADFLogger().isWarning()) {
            getADFLogger().warning(className, apiName, msg);
        }
    }

    public static void logSevere(String className, String apiName, String msg) {
        if (getADFLogger().isSevere()) {
            getADFLogger().severe(className, apiName, msg);
        }
    }


    private static String cyclicDependencyMessage = "";

    private static Map<String,String> mdsSandboxRevInfo = new HashMap<String,String>();

    public static final String DUMMY_CS_TASKFLOW = "/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1";
    
    // Get the MDS Session from ADF Context 
    public static MDSSession getMDSSession() throws MDSException
    {
        ADFContext ctx = ADFContext.getCurrent();
        // The session is taken from the ADF context of the current thread.
        MDSSession mMDSSession = (MDSSession)ctx.getMDSSessionAsObject();
        return mMDSSession;
    }

    // Log each entry of the criteria map.
    public static void displayCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap) {
        logInfo(CSMigratorUIUtil.class.getName(), "displayCriteriaMap", "Enter");

        Iterator<Map.Entry<String, Object[]>> iterator = deployedApplicationCriteriaMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object[]> entry = iterator.next();
            // Values are Object[], so string concatenation prints the array's type and hash code,
            // not its elements.
            logInfo(CSMigratorUIUtil.class.getName(), "displayCriteriaMap",
                    "Key : " + entry.getKey() + " Value :" + entry.getValue());
        }
        logInfo(CSMigratorUIUtil.class.getName(), "displayCriteriaMap", " End");
    }

    public static void setMdsSandboxRevInfo(Map<String,String> mdsSandboxRevInfo) {
        // The caller's map itself is kept, not a copy. Later changes the caller makes to it are
        // visible here, and this one static map is shared by every user of the class.
        CSMigratorUIUtil.mdsSandboxRevInfo = mdsSandboxRevInfo;
    }

    public static Map<String,String> getMdsSandboxRevInfo() {
        return mdsSandboxRevInfo;
    }


    public static class ModuleStatus {
        private final CSMigrationMetadata migrationMetadata;
        private final CSModuleStatus moduleStatus;

        public ModuleStatus(CSMigrationMetadata migrationMetadata_,
                            CSModuleStatus moduleStatus_) {
            migrationMetadata = migrationMetadata_;
            moduleStatus = moduleStatus_;
        }

        public CSMigrationMetadata getMigrationMetadata() {
            return migrationMetadata;
        }

        public CSModuleStatus getModuleStatus() {
            return moduleStatus;
        }
    }

    public static List<ModuleStatus> getStatusesForModules(CSMetadata metadata)
            throws Throwable {
        List<ModuleStatus> retList = new ArrayList<>();
        // The module list is copied into a new list before it is used for the membership checks.
        List<String> modules = new ArrayList<>(metadata.getModules());
        Number mdsFileId = CSMigratorUtil.getMDSFileId(metadata.getId(), metadata.getOffset(), metadata.getMode());
        List<CSModuleStatus> moduleStatuses;
        // Export mode takes precedence over everything else. Otherwise restore beats sandbox
        // import, and sandbox import beats a plain import. The chosen string selects which status
        // detail getCSDetail reads.
        if("Export".equals(metadata.getMode())){
            moduleStatuses = getCSDetail(metadata.getId(),mdsFileId, "Export");
        }else if(metadata.isRestoreAvailable()) {
            moduleStatuses = getCSDetail(metadata.getId(),mdsFileId, "Restore");
        } else if(metadata.isSandboxImport()){
            moduleStatuses = getCSDetail(metadata.getId(),mdsFileId, "ImportSandbox");
        } else {
            moduleStatuses = getCSDetail(metadata.getId(),mdsFileId, "Import");
        }
        
        // The result follows the order of getAllCustomizableModules, not the order of
        // metadata.getModules(). Selected modules that are not customizable are dropped without
        // notice.
        for (CSMigrationMetadata meta : getAllCustomizableModules(metadata.getId(), metadata.getMode(), metadata.getOffset())) {
            if (modules.contains(meta.getName())) {                
                CSModuleStatus status = null;
                // The loop has no break, so if the same name appears more than once, the last
                // matching status is used.
                for(CSModuleStatus moduleStatus : moduleStatuses) {
                    if(moduleStatus.getName().equals(meta.getName())) {
                        status = moduleStatus;
                    }
                }
                // Every selected customizable module must have a status. One missing status aborts
                // the whole call, and no partial list is returned.
                if(status == null) {
                    throw new RuntimeException("Module status not found :" +
                                               meta.getName());
                }
                retList.add(new ModuleStatus(meta,status));
            }
        }
        return retList;

    }



    /*
     * This method is to get the Document from MDS
     */
    @Concealed
    public static Document getMDSDocument(final String mdsFileName,
                                          final MDSSession mMDSSession) throws InvalidReferenceException,
                                                                               InvalidReferenceTypeException,
                                                                               MetadataNotFoundException,
                                                                               UnsupportedUpdateException {

        logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocument",
               "Private method to get the documnet object from MDS");


        logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocument", "Create MO Ref");

        //Create MO reference to the CS_(id)_MO.xml
        MOReference CSMORef = MOReference.create("/oracle/adf/share/customizationsets/" +
                                                 mdsFileName);
        logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocument",
                                          "Get Mutable Object");

        //Get Meta Object 
        MetadataObject mCSRefMO = mMDSSession.getMetadataObject(CSMORef, null , null);

        logInfo(CSMigratorUIUtil.class.getName(),
               "getMDSDocument", "Get the Doc from MDs");

        //Retrieve the document
        Document csXML = mCSRefMO.getDocument();

        logInfo(CSMigratorUIUtil.class.getName(),
               "getMDSDocument", "Return thr doc");
        return csXML;

    }
    
    /*
     * This method is to get the Mutable Document from MDS
     */
    @Concealed
    public static Document getMutableMDSDocument(final String mdsFileName,
                                          final MDSSession mMDSSession) throws InvalidReferenceException,
                                                                                       InvalidReferenceTypeException,
                                                                                       MetadataNotFoundException,
                                                                                       UnsupportedUpdateException {

        logInfo(CSMigratorUIUtil.class.getName(), "getMutableMDSDocument",
                                                  "Private method to get the documnet object from MDS");


        logInfo(CSMigratorUIUtil.class.getName(), "getMutableMDSDocument", "Create MO Ref");

        //Create MO reference to the CS_(id)_MO.xml
        MOReference CSMORef = MOReference.create("/oracle/adf/share/customizationsets/" +
                                                         mdsFileName);
        logInfo(CSMigratorUIUtil.class.getName(), "getMutableMDSDocument",
                                                  "Get Mutable Object");

        //Get Meta Object 
        MetadataObject mCSRefMO = mMDSSession.getMutableMO(CSMORef, null , null);

        logInfo(CSMigratorUIUtil.class.getName(),
                        "getMutableMDSDocument", "Get the Doc from MDs");

        //Retrieve the document
        Document csXML = mCSRefMO.getDocument();

        logInfo(CSMigratorUIUtil.class.getName(),
                        "getMutableMDSDocument", "Return thr doc");
        return csXML;

    }

    /*
     * This method is to delete the customization set MDS object.
     */
    public static void deleteCSMDSDocument(final String mdsFileName,
                                           final MDSSession mMDSSession) throws MDSException
                                                 {
        logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocument", "Create MO Ref");

        MOReference CSMORef = MOReference.create("/oracle/adf/share/customizationsets/" +
                                                 mdsFileName);
        if(CSMORef != null) {
            logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocument",
                                              "Delete MO");
            //Delete the MO
            mMDSSession.deleteMetadataObject(CSMORef);
            logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocument",
                                              "Flush Changes");
            //Flush changes
            mMDSSession.flushChanges();
        }        
    }
    
    /**
     * Returns the customization set documents that match the wildcard, keyed by the numeric id
     * taken from each object's local name. It returns an empty map when the query reports no
     * results.
     */
    private static Map<Number,Document> getMDSDocMap(final String filePathWildCard, final MDSSession mdsSession) throws Exception
    {
        logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocList",
                        "Searching the files in MDS with wild card: " + filePathWildCard );
        
        List<Document> returnList = new ArrayList<Document>();
        String [] names = new String [1]; 
        names[0] = filePathWildCard; 
        MOQuery moQuery = null;
        try
        {                        
            // create name condition by specifying the conditions.
            logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocList", "Condition creation");
            final NameCondition cond =
                ConditionFactory.createNameCondition(names);
            
            if(cond == null)
            {
                throw new Exception("Unable to create Name Condition from ConditionFactory.createNameCondition" );
            }
            
            logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocList", "Query creation");
            // create the query.
            moQuery = QueryFactory.createMOQuery(mdsSession, cond);
            if(moQuery == null)
            {
                Exception e = new Exception("Unable to create query from QueryFactory.createMOQuery(mdsSession, cond)");
                getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                                  "getMDSDocList", e.getLocalizedMessage());
                throw e;
            }
            
            final Iterator<MOResult> moItr = moQuery.execute();           
            // An iterator that is the query object itself is taken to mean no results. The map
            // returned then is the immutable empty map, so callers must not add to it.
            if (moQuery == moItr) {
                getADFLogger().warning(CSMigratorUIUtil.class.getName(),
                                "getMDSDocList","No Docs found in MDS");
                return Collections.emptyMap();
            }
            Map<Number,Document> returnMap = new HashMap<>();
            logInfo(CSMigratorUIUtil.class.getName(),"getMDSDocList", "Iterating over the MDS Docs");
            while (moItr.hasNext()) {
                logInfo(CSMigratorUIUtil.class.getName(),"getMDSDocList", "Get the MO Result");
                
                MOResult moResult = moItr.next();
                logInfo(CSMigratorUIUtil.class.getName(),"getMDSDocList", "Get the MO Reference");
                
                MOReference moReference = moResult.getMOReference();
                logInfo(CSMigratorUIUtil.class.getName(),"getMDSDocList", "Get the Meta Object");
                
                MetadataObject mCSRefMO = mdsSession.getMetadataObject(moReference, null, null);
                logInfo(CSMigratorUIUtil.class.getName(),"getMDSDocList", "Get the document object");
                
                Document csXML = mCSRefMO.getDocument();
                logInfo(CSMigratorUIUtil.class.getName(),"getMDSDocList", "Add to the list");
                
                // The local name must match the whole pattern, so "CS_42_MO.xml" yields key 42.
                // "CS_42_MO_Details.xml" and other names are skipped, although their documents
                // have already been loaded.
                Matcher mat = CS_MO_PATT.matcher(moReference.getMOName().getLocalName());
                if (mat.matches()) {
                    // Keys are BigInteger, so lookups must also use BigInteger: a map lookup with
                    // Integer 42 does not find the BigInteger key 42, because equals differs
                    // across Number types. A later document with the same id replaces an earlier
                    // one.
                    BigInteger mdsFileId = new BigInteger(mat.group(1)); 
                    returnMap.put(mdsFileId,csXML);
                }
            }            
            return returnMap;
        }
        catch (Exception e)
        {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                            "getMDSDocList", e.getLocalizedMessage());
            throw e;
        }
        finally
        {
            // This close runs on every path, including the early empty return and the rethrown
            // exceptions.
            if(moQuery!=null)
            {
                logInfo(CSMigratorUIUtil.class.getName(), "getMDSDocList", "Closing the MOQuery");    
                moQuery.close();
            }            
        }                
    }

    /*
    * This method is to persist the customization set detail(CS_(ID)_MO_Details.xml) and 
    * Customization set metadata (CS_(ID)_MO.xml) object.
    */

    public static void generateCSMDSObject(Number mdsFileId,
                                           final Number customizationSetID,
                                           final String customizationSetName,
                                           final String modules,
                                           final String description , 
                                           final String mode,
                                           final String patchLevel) throws ParserConfigurationException,
                                                                           MetadataExistsException,
                                                                           ReferenceException,
                                                                           ReadOnlyStoreException,
                                                                           UnsupportedUpdateException,
                                                                           MDSIOException,
                                                                           ConcurrentMOChangeException,
                                                                           ValidationException,
                                                                           MDSException {
        // The vertical and horizontal flags default to false here. The support attributes can
        // still be set when isVerticalMode() or isHorizontalMode() is true.
        generateCSMDSObject(mdsFileId, customizationSetID, customizationSetName, modules, description, mode, patchLevel, false,
                     false);
    }

    /*
    * This method is to persist the customization set detail(CS_(ID)_MO_Details.xml) and 
    * Customization set metadata (CS_(ID)_MO.xml) object.
    */
    @Concealed
    public static void generateCSMDSObject(Number mdsFileId,
                                           final Number customizationSetID,
                                           final String customizationSetName,
                                           final String modules,
                                           final String description, 
                                           final String mode,
                                           final String patchLevel,
                                           final boolean isVertical,
                                           final boolean isHorizontal) throws ParserConfigurationException,
                                                                           MetadataExistsException,
                                                                           ReferenceException,
                                                                           ReadOnlyStoreException,
                                                                           UnsupportedUpdateException,
                                                                           MDSIOException,
                                                                           ConcurrentMOChangeException,
                                                                           ValidationException,
                                                                           MDSException {
        try {
            logInfo(CSMigratorUIUtil.class.getName(),
                    "generateCSMDSObject", "Get the mds session.");

            //Get the MDS session from ADF context
            final MDSSession mMDSSession = CSMigratorUIUtil.getMDSSession();


            logInfo(CSMigratorUIUtil.class.getName(),
                    "generateCSMDSObject", "Call Private method to create CS_<ID>_MO.xml");

            //Call generateCSMO method 
            generateCSMO(mMDSSession, mdsFileId, customizationSetID, customizationSetName, modules, description, mode, patchLevel, isVertical, isHorizontal);


            logInfo(CSMigratorUIUtil.class.getName(),
                    "generateCSMDSObject", "Call Private method to create CS_<ID>_MO_Details.xml");

            //Call generateCSMODetails mtehod
            generateCSMODetails(mMDSSession, mdsFileId, customizationSetID, modules);
            // This runs only when both MDS objects were written without an exception.
            CSMigratorUtil.updateMdsFileIdCsSetIdMap(mdsFileId, customizationSetID);

        } catch (ParserConfigurationException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (MetadataExistsException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (ReferenceException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (ReadOnlyStoreException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (UnsupportedUpdateException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (MDSIOException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (ConcurrentMOChangeException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (ValidationException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        } catch (MDSException f) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "generateCSMDSObject",
                                  f.getLocalizedMessage());
            throw f;
        }
    }

    /*
    * This method is to persist the customization set metadata (CS_(ID)_MO.xml) object.
    */

    private static void generateCSMO(MDSSession mMDSSession, Number mdsFileId,
                                     final Number customizationSetID,
                                     final String customizationSetName,
                                     final String modules,
                                     final String description, 
                                     final String mode, 
                                     final String patchLevel, 
                                     final boolean isVertical,
                                     final boolean isHorizontal) throws ParserConfigurationException,
                                                                          MetadataExistsException,
                                                                          ReferenceException,
                                                                          UnsupportedUpdateException,
                                                                          ReadOnlyStoreException,
                                                                          MDSIOException,
                                                                          ConcurrentMOChangeException,
                                                                          ValidationException {
        // Create new document and get the root element of the document

        //Initialize the document factory.
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMO",
                                          "Create Document.");
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder documentBuilder = domFactory.newDocumentBuilder();

        // The document has no namespace, and CustomizationSet is its root element.
        Document newDoc = documentBuilder.getDOMImplementation().createDocument(null,
                                                                                "CustomizationSet",
                                                                                null);

        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMO",
                                          "Create Root element.");
        Element root = newDoc.getDocumentElement();

        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMO",
                                          "Set the attributes.");

        //Set the initial set of values for attributes of the root element.
        root.setAttribute("id", customizationSetID.toString());
        root.setAttribute("name", customizationSetName);
        root.setAttribute("description", description);
        root.setAttribute("modules", modules);
        root.setAttribute("exportStatus", "NOT_STARTED");
        root.setAttribute("importStatus", "NOT_STARTED");
        root.setAttribute("backupStatus", "NOT_STARTED");
        root.setAttribute("restoreStatus", "NOT_STARTED");
        root.setAttribute("importSandboxStatus", "NOT_STARTED");
        // Empty strings are written so the attribute is always present on a new set, even before a
        // value is known.
        root.setAttribute("csmSandboxId", "");
        root.setAttribute("isUnifiedSandboxEnabled", "N");
        root.setAttribute("latestMetaRevisionOfSource", "");
        root.setAttribute("fullCSExport", "true");
        root.setAttribute("importRestartFlag", "false");
        // Each timestamp calls currentTimeMillis separately, so the four values can differ by a
        // millisecond or so.
        root.setAttribute("exportTimestamp", System.currentTimeMillis() + "");
        root.setAttribute("importTimestamp", System.currentTimeMillis() + "");
        root.setAttribute("restoreTimestamp", System.currentTimeMillis() + "");
        root.setAttribute("createdOn", System.currentTimeMillis() + "");
        root.setAttribute("createdBy", getCurrentUserName());
        root.setAttribute("patchLevel",patchLevel);
        root.setAttribute("isDownloadable","false");
        root.setAttribute("mode",mode);    
        root.setAttribute("UcmFileId","");
        root.setAttribute("UcmBackupFileId","");
        root.setAttribute("FND_CSM_BI_DISABLE","");
        // The support attributes are written only when true. Otherwise they are absent rather than
        // "false", so readers must treat a missing attribute as not supported.
        if(isVerticalMode() || isVertical) {
            root.setAttribute("verticalSupport","true");    
        } 
        if(isHorizontalMode() || isHorizontal) {
            root.setAttribute("horizontalSupport","true");
        }
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMO",
                                          "Attributes initialized");

        //Create the MO using file name.
        mMDSSession.createMetadataObject("/oracle/adf/share/customizationsets/CS_" +
                                         mdsFileId + "_MO.xml", newDoc);
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMO",
                                          "Metadata object created.");

        //Flush all the changes to mds,
        mMDSSession.flushChanges();
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMO",
                                          "Document uploaded to MDS.");
    }
   
    private static String getCurrentUserName() {
        // "anonymous" is recorded as the creator when there is no current ADF context or no
        // security context.
        String user = "anonymous";
        ADFContext adfCtx = ADFContext.getCurrent();
        if (adfCtx != null) {
            SecurityContext secCntx = adfCtx.getSecurityContext();
            if (secCntx != null) {
                user = secCntx.getUserPrincipal().getName();
            }
        }
        return user;
    }
}
