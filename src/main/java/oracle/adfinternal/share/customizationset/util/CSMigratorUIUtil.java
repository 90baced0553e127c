package oracle.adfinternal.share.customizationset.util;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import oracle.adf.share.ADFContext;
import oracle.adf.share.MetadataEnvironmentFactory;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.CSMigratorServiceProvider;
import oracle.adf.share.customizationset.spi.CSMigratorEnvInfoServiceInterface;
import oracle.adf.share.customizationset.spi.CSMigratorServiceInterface;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.props.ConfigPropertyManager;
import oracle.adf.share.sandbox.IneligibleForUnpublishException;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.MetadataRevisionNoteURI;
import oracle.adf.share.sandbox.MetadataRevisionPortable;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.security.SecurityContext;
import oracle.adfinternal.share.customizationset.model.CSExtensionMetadata;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleDepStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleExportStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleImportStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleRestoreStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleStatus;
import oracle.adfinternal.share.customizationset.resBundle.CSMigrationResourceBundle;
import oracle.adfinternal.share.customizationset.ui.backing.CSUIMetaData;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMExecuteThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMExportMonitorThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMImplicitImportThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMImplicitRestoreThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMNonSandboxImportMonitorThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMRestoreMonitorThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMSandboxPublishMonitorThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMScheduleThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMStatusCheckThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMTaskPool;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.resourcebundle.BundleFactory;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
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
import oracle.mds.sandbox.SandboxHelper;
import oracle.mds.sandbox.SandboxUsage;
import oracle.mds.versioning.VersionContext;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers that read and update customization set status in MDS. Overall status is kept on
 * the root of CS_<fileId>_MO.xml, and per-module status in CS_<fileId>_MO_Details.xml. The file id
 * comes from CSMigratorUtil.getMDSFileId for a set id, an offset and a mode.
 */
/**
 * Static helpers for the customization set migration UI. They cover reading module descriptors
 * from the class path, updating the set's MDS document, checking profile-based module exclusion,
 * and cleaning up temp files.
 */
/** 
 * Utility class  for CSMigratorUI. This class defines the following
 *  1. Methods required to upload/download from UCM.
 * 
 **/
/**
 * Static entry points that start restore, backup and import runs for a customization set. Import
 * and backup progress is recorded in status fields that later calls read back.
 */
/**
 * 
 * CSMigratorUIUtil
 * 
 * This class is used by UI beans to share common methods used across beans.
 */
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
        return (MDSSession)ctx.getMDSSessionAsObject();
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



    /**
     * Adds a newTag child with name set to moduleType, status NOT_STARTED, empty shortMessage,
     * startTime and endTime, and a DetailMessage child holding an empty CDATA section. Only the
     * first element named startTag receives it; if none exists, nothing is added and nothing is
     * reported.
     */
    private static void createXMLDetailAttributes(Document CSDetailsXML, 
                                                  String startTag, 
                                                  String newTag, 
                                                  String moduleType) {
        //     Get the STATUSes.


        logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Create detail tag and attributes in CS_<ID>__MO_Details.xml");
        NodeList statusesList = CSDetailsXML.getElementsByTagName(startTag);
        logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Start tag: " + startTag);
        if (statusesList != null && statusesList.getLength() > 0) {
            logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Get the status element");
            //       Only the first matching element is used; just one will be there.
            Element statusesElement = (Element)statusesList.item(0);
            Element newTagElement = CSDetailsXML.createElement(newTag);
            logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Set the attributes");
            newTagElement.setAttribute("name", moduleType);
            newTagElement.setAttribute("status", "NOT_STARTED");
            newTagElement.setAttribute("shortMessage", "");
            newTagElement.setAttribute("startTime", "");
            newTagElement.setAttribute("endTime", "");
            logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Get the detail message TAG");                
            /* Crerate the detail message TAG */
            Element detailMssgElement = 
                CSDetailsXML.createElement("DetailMessage");
            /* Create the CDATA */
            CDATASection newCDATA = CSDetailsXML.createCDATASection("");
            logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Append with the new  CDATA");        
            /* Append the CDATA */
            detailMssgElement.appendChild(newCDATA);
            logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Add the deatil message tag");        
            /* Appen the detail message TAG */
            newTagElement.appendChild(detailMssgElement);
            logInfo(CSMigratorUIUtil.class.getName(), "createXMLDetailAttributes","Add to the export statuses");        
            statusesElement.appendChild(newTagElement);
        }
    }

    /**
     * Builds the per-set details document with a CustomizationSet root and ExportStatuses,
     * ImportStatuses and RestoreStatuses containers, seeds NOT_STARTED entries for each listed
     * module, and stores it in MDS.
     */
    private static void generateCSMODetails(MDSSession mMDSSession, Number mdsFileId, 
                                            Number customizationSetID,
                                            String modules) throws ParserConfigurationException, 
                                                                   MetadataExistsException, 
                                                                   ReferenceException, 
                                                                   UnsupportedUpdateException, 
                                                                   ReadOnlyStoreException, 
                                                                   MDSIOException, 
                                                                   ConcurrentMOChangeException, 
                                                                   ValidationException {

        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Create the document.");
        Document csDetailsXML = 
            DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument(null, 
                                                                                                            
                                                                                                            "CustomizationSet", 
                                                                                                            null);
        
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Create Root element.");
        Element root = csDetailsXML.getDocumentElement();
                

        //         Export import status.
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Create the Export Import Statuses Element");
        Element expRoot = csDetailsXML.createElement("ExportStatuses");
        Element impRoot = csDetailsXML.createElement("ImportStatuses");
        Element resRoot = csDetailsXML.createElement("RestoreStatuses");
        // The three containers must be attached to the root before the module loop, because
        // createXMLDetailAttributes finds them with getElementsByTagName on the document, and that
        // finds only nodes already in the tree; a detached container would silently get no status
        // entries.
        root.appendChild(expRoot);
        root.appendChild(impRoot);
        root.appendChild(resRoot);
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Create the Export Import Restore Statuses Element added.");
        // A null or empty modules string leaves the three containers empty, but the document is
        // still created.
        if (modules != null && !"".equals(modules)) {
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Tokenize the modules.");
            //         Add the modules.
            StringTokenizer moduleTokens = new StringTokenizer(modules, ",");
            while (moduleTokens.hasMoreTokens()) {
                String moduleType = moduleTokens.nextToken();
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Calling createXMLDetailAttributes for Import.");
                createXMLDetailAttributes(csDetailsXML, "ImportStatuses", 
                                          "ImportStatus", moduleType);
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Calling createXMLDetailAttributes for Export.");
                createXMLDetailAttributes(csDetailsXML, "ExportStatuses", 
                                          "ExportStatus", moduleType);
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Calling createXMLDetailAttributes for Restore.");
                createXMLDetailAttributes(csDetailsXML, "RestoreStatuses", 
                                          "RestoreStatus", moduleType);
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Calling createXMLDetailAttributes for ImportSandboxStatus.");
                // ImportSandboxStatus entries share the ImportStatuses container, so for modules
                // "A,B" it holds ImportStatus A, ImportSandboxStatus A, ImportStatus B,
                // ImportSandboxStatus B in that order.
                createXMLDetailAttributes(csDetailsXML, "ImportStatuses", 
                                          "ImportSandboxStatus", moduleType);
            }
        }

        // The path is built from mdsFileId; for example 42 gives
        // "/oracle/adf/share/customizationsets/CS_42_MO_Details.xml". Creating an object that
        // already exists throws MetadataExistsException.
        mMDSSession.createMetadataObject("/oracle/adf/share/customizationsets/CS_" + 
                                         mdsFileId + "_MO_Details.xml", 
                                         csDetailsXML);
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Metdata object created.");
        // The new document is written to the store only by flushChanges; skipping it leaves the
        // object pending in this session.
        mMDSSession.flushChanges();
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSMODetails","Document uploaded to MDS.");
    }

    @Concealed
    public static List<CSMetadata> getCustomizationSetMDSData() throws Exception,
                                                         Throwable {
        logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Fetching the CS metadata information.");
        List<CSMetadata> csMetadataList = new ArrayList<CSMetadata>();
        Map<Number, Document> mdsDocMap = null;
        try {
            logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Fetching the MDS Session.");
            MDSSession mdsSession = getMDSSession();
            
            logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Searching the CS Metadata files in MDS");
            // The pattern is passed as it stands to getMDSDocMap; the map keys are the MDS file
            // ids handed on to getCSMetadataFromDoc.
            mdsDocMap = 
                    getMDSDocMap("/oracle/adf/share/customizationsets/CS%MO.xml", 
                                 mdsSession);


            // No matching documents gives an empty list, never null.
            if (mdsDocMap == null || mdsDocMap.isEmpty()) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getMDSDocList", "No MDS documents found.");
                return csMetadataList;
            }

        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getMDSDocList",e.getLocalizedMessage());
            throw e;
        }

        logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Iterating over CS Metadata files in MDS");
        for (Map.Entry<Number, Document> entry : mdsDocMap.entrySet()) {

            logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Getting the CS Metadata file");
            CSMetadata csMetadata =
                getCSMetadataFromDoc(entry.getKey(), entry.getValue());

            // A null CSMetadata is skipped with a warning, so the list may hold fewer entries than
            // the map.
            if (csMetadata != null) {
                logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData", "The CS Metadata file added to the list.");
                csMetadataList.add(csMetadata);
            } else {
                getADFLogger().warning(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData", "The CS Metadata file not added to the list.");

            }

        }
        return csMetadataList;
    }


    /**
     * Does nothing when the set has no vertical metadata; csMetadata itself must not be null.
     */
    public static void addVerticalDetailsToCriteriaMap(CSMetadata csMetadata, 
                                                       Map<String, 
                                                           Object[]> criteriaMap) {
        CSExtensionMetadata verticalMetadata = 
            csMetadata.getCSVerticalMetaData();
        if (verticalMetadata == null) {
            return;
        }

        if (criteriaMap == null) {
            criteriaMap = new HashMap<String, Object[]>();
        }

        addExtensionDetailsToCriteriaMap(criteriaMap, 
                                            verticalMetadata.getExtensionShortName(),
                                            verticalMetadata.getExtensionName(),
                                            verticalMetadata.getVersion(),
                                            verticalMetadata.getCompatibleRelease(),
                                            "VERTICAL");
    }
    
    /**
     * Does nothing when the set has no horizontal metadata; csMetadata itself must not be null.
     */
    public static void addHorizontalDetailsToCriteriaMap(CSMetadata csMetadata, 
                                                         Map<String, 
                                                             Object[]> criteriaMap) {
        CSExtensionMetadata horizontalMetadata = 
            csMetadata.getCSHorizontalMetaData();
        if (horizontalMetadata == null) {
            return;
        }

        if (criteriaMap == null) {
            criteriaMap = new HashMap<String, Object[]>();
        }

        addExtensionDetailsToCriteriaMap(criteriaMap, 
                                            horizontalMetadata.getExtensionShortName(),
                                            horizontalMetadata.getExtensionName(),
                                            horizontalMetadata.getVersion(),
                                            horizontalMetadata.getCompatibleRelease(),
                                            "HORIZONTAL");
    }

    /**
     * Passes a null mode, so the given offset is always used.
     */
    public static CSMetadata getCustomizationSetMDSData(Number customizationSetID, int offset) throws Throwable {
       return getCustomizationSetMDSData(customizationSetID, null, offset);
    }
    
    @Concealed
    public static CSMetadata getCustomizationSetMDSData(Number customizationSetID, String mode, int offset) throws Throwable {
        logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Inside getCustomizationSetMDSData.");
        
        CSMetadata csMetadata = null;
        try {
            Number mdsFileId = null;
            // In Export mode the offset is ignored and 0 is passed; any other mode, including
            // null, passes the caller's offset.
            if (mode != null && "Export".equals(mode)) {
                mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
            } else {
                mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);
            }

            // A missing file id yields null rather than an exception, so callers must check the
            // result.
            if (mdsFileId == null) {
                return null;
            }

            // For example, file id 7 gives "CS_7_MO.xml".
            String csMetadatFileName =
                "CS_" + mdsFileId + "_MO.xml";
            logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Metadata file name: " +
                                         csMetadatFileName);
            logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Get the MDS session");
            MDSSession mdsSession = getMDSSession();
            logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Get the doc from MDS");
            Document csXML =
                getMDSDocument(csMetadatFileName, mdsSession);
            logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData","Get the CSMetadat object from doc");
            csMetadata = getCSMetadataFromDoc(mdsFileId, csXML);
        } catch (Throwable e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCustomizationSetMDSData",e.getLocalizedMessage());
            throw e;
        }
        return csMetadata;
    }

    /**
     * Maps the root attributes of a set document to a CSMetadata, then attaches extension metadata
     * and per-module export, import and restore statuses.
     */
    public static CSMetadata getCSMetadataFromDoc(Number mdsFileId, 
                                                   Document csXML) throws InvalidReferenceException, 
                                                                          InvalidReferenceTypeException, 
                                                                          MetadataNotFoundException, 
                                                                          UnsupportedUpdateException, 
                                                                          XPathExpressionException, 
                                                                          MDSException, 
                                                                          Throwable {
        CSMetadata csMetadata = null;
        // Get the root element.
        Element root = csXML.getDocumentElement();
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Get the XML meta dat from doc.");
        String name = root.getAttribute("name");
        String id = root.getAttribute("id");
        Number csId = null;
        if (id != null) {
            csId = new BigInteger(id);
        }
        String description = root.getAttribute("description");

        String modulesStr = root.getAttribute("modules");
        List<String> moduleList = null;
        if (modulesStr != null && !modulesStr.isEmpty()) {
            moduleList = new ArrayList<String>();
            StringTokenizer strTok = new StringTokenizer(modulesStr, ",");
            while (strTok.hasMoreTokens()) {
                String moduleName = strTok.nextToken();
                moduleList.add(moduleName);
            }
        }
        
        String exportStatus = root.getAttribute("exportStatus");
        String importStatus = root.getAttribute("importStatus");
        String restoreStatus = root.getAttribute("restoreStatus");
        String backupStatus = root.getAttribute("backupStatus");
        String createdBy = root.getAttribute("createdBy");
        String createdOnStr = root.getAttribute("createdOn");
        // id and createdOn must hold numeric text; otherwise the BigInteger or Long parsing throws
        // NumberFormatException and no CSMetadata is built for this document.
        Long createdOn = new Long(createdOnStr);
        String isDownloadable = root.getAttribute("isDownloadable");
        String mode = root.getAttribute("mode");
        String isImportRestartedStr = root.getAttribute("importRestartFlag");        
        // new Boolean(String) is true only for "true" in any letter case; every other value,
        // including a missing flag, gives false.
        boolean isImportRestartFlag = new Boolean(isImportRestartedStr).booleanValue();
        // Only export and restore map ERRORED_IN_PROGRESS to IN_PROGRESS; the import status is
        // passed on exactly as stored.
        if (exportStatus.equals("ERRORED_IN_PROGRESS")) {
            exportStatus = "IN_PROGRESS";
        }

        if (restoreStatus.equals("ERRORED_IN_PROGRESS")) {
            restoreStatus = "IN_PROGRESS";
        }

        boolean downLoadadbleBool = false;

        if (isDownloadable != null) {
            downLoadadbleBool = Boolean.parseBoolean(isDownloadable);
        }
        
        String patchLevel = root.getAttribute("patchLevel");

        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Form the CSMetadata object.");
        csMetadata =
                new CSMetadata(name, mdsFileId, csId, description, moduleList,
                               exportStatus, importStatus, restoreStatus,
                               backupStatus, createdBy, createdOn, patchLevel,
                               downLoadadbleBool, mode);

        String importSandboxStatus = root.getAttribute("importSandboxStatus");
        if (importSandboxStatus != null) {
            csMetadata.setImportSandboxStatus(importSandboxStatus);
        }
        
        String csmSandboxIdStr = root.getAttribute("csmSandboxId");
        // csmSandboxId and fullCSExport are set only when non-empty; importSandboxStatus,
        // isUnifiedSandboxEnabled and latestMetaRevisionOfSource are set whenever non-null.
        if (csmSandboxIdStr != null && !csmSandboxIdStr.isEmpty()) {
            csMetadata.setCsmSandboxId(csmSandboxIdStr);
        }

        String sandboxEnabledFlag = root.getAttribute("isUnifiedSandboxEnabled");
        if (sandboxEnabledFlag != null) {
            csMetadata.setSandboxEnabledflag(sandboxEnabledFlag);
        }

        String latestMetaRevisionOfSource = root.getAttribute("latestMetaRevisionOfSource");
        if (latestMetaRevisionOfSource != null) {
            csMetadata.setLatestMetaRevisionOfSource(latestMetaRevisionOfSource);
        }
        
        String fullCSExport = root.getAttribute("fullCSExport");
        if (fullCSExport != null && !fullCSExport.isEmpty()) {
            csMetadata.setFullCSExport(fullCSExport);
        }

        csMetadata.setSandboxExport(Boolean.parseBoolean(root.getAttribute("sandboxExport")));

        String sourceHostInfo = root.getAttribute("sourceHostInfo");
        if (sourceHostInfo != null && !sourceHostInfo.isEmpty()) {
            csMetadata.setSourceHostInfo(sourceHostInfo);
        }

        String latestMetaRevisionOfTarget = root.getAttribute("latestMetaRevisionOfTarget");
        if (latestMetaRevisionOfTarget != null && !latestMetaRevisionOfTarget.isEmpty()) {
            csMetadata.setLatestMetaRevisionOfTarget(latestMetaRevisionOfTarget);
        }

        String validateStatus = root.getAttribute("validateStatus");
        if (validateStatus != null) {
            csMetadata.setValidateStatus(validateStatus);
        }
        csMetadata.setValidateRequire(Boolean.parseBoolean(root.getAttribute("validationRequireFlag")));
        csMetadata.setSelectionSupport(Boolean.parseBoolean(root.getAttribute("selectionSupport")));

        String validateTimeStamp = root.getAttribute("validateTimeStamp");
        if (validateTimeStamp != null && !validateTimeStamp.isEmpty()) {
            csMetadata.setValidateTimeStamp(new Long(validateTimeStamp));
        }

        String selectionBuildStatus = root.getAttribute("selectionBuildStatus");
        if (selectionBuildStatus != null) {
            csMetadata.setSelectionBuildStatus(selectionBuildStatus);
        }

        String selectionTimeStamp = root.getAttribute("selectionTimeStamp");
        if (selectionTimeStamp != null && !selectionTimeStamp.isEmpty()) {
            csMetadata.setSelectionTimeStamp(selectionTimeStamp);
        }
        
        String isVerticalSupport = root.getAttribute("verticalSupport");
        // Unlike importRestartFlag, verticalSupport and horizontalSupport must be exactly "true"
        // in lower case; "TRUE" skips the extension lookup.
        if (isVerticalSupport != null && "true".equals(isVerticalSupport)) {
            // fetch the extension data
            Map<String, String> statusMap =
                CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL",
                                         mdsFileId);
            if (statusMap != null && !statusMap.isEmpty()) {
                CSExtensionMetadata csVerticalMetaData = getCSExtensionMetadataObject(statusMap, String.valueOf(mdsFileId));
                csMetadata.setCSVerticalMetaData(csVerticalMetaData);
            }
        }
        
        String isHorizontalSupport = root.getAttribute("horizontalSupport");
        if (isHorizontalSupport != null && "true".equals(isHorizontalSupport)) {
            Map<String, String> statusMap =
                CSMigratorUtil.getExtensionDetailsFromMDS("HORIZONTAL",
                                         mdsFileId);
            if (statusMap != null && !statusMap.isEmpty()) {
                CSExtensionMetadata csHorizontalMetaData = getCSExtensionMetadataObject(statusMap, String.valueOf(mdsFileId));
                csMetadata.setCSHorizontalMetaData(csHorizontalMetaData);
                
            }
        }
        
        csMetadata.setIsImportRestarted(isImportRestartFlag);
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Get the export detail status");
        // fetch the export status.
        List<CSModuleStatus> csList =
            getCSDetail(csId, mdsFileId, "Export");
        List<CSModuleExportStatus> csExportList =
            new ArrayList<CSModuleExportStatus>();
        if (csList != null && !csList.isEmpty()) {
            for (CSModuleStatus csStatus : csList) {
                csExportList.add((CSModuleExportStatus)csStatus);
            }
        }
        // A status list is set only when it has entries, so for an empty detail CSMetadata keeps
        // whatever its constructor gave that list.
        if (!csExportList.isEmpty()) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Set the import detail status");
            csMetadata.setExportStatusList(csExportList);
        }
        // fetch the import status
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Get the import detail status");
        csList = getCSDetail(csId, mdsFileId, "Import");
        List<CSModuleImportStatus> csImportList =
            new ArrayList<CSModuleImportStatus>();
        if (csList != null && !csList.isEmpty()) {
            for (CSModuleStatus csStatus : csList) {
                csImportList.add((CSModuleImportStatus)csStatus);
            }
        }

        if (!csImportList.isEmpty()) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Set the import detail status");
            csMetadata.setImportStatusList(csImportList);
        }
        // fetch the restore status
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Get the restore detail status");
        csList = getCSDetail(csId, mdsFileId, "Restore");
        List<CSModuleRestoreStatus> csRestoreList =
            new ArrayList<CSModuleRestoreStatus>();
        if (csList != null && !csList.isEmpty()) {
            for (CSModuleStatus csStatus : csList) {
                csRestoreList.add((CSModuleRestoreStatus)csStatus);
            }
        }

        if (!csRestoreList.isEmpty()) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Set the restore detail status");
            csMetadata.setRestoreStatusList(csRestoreList);
        }
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Return thr CS meta data object.");
        return csMetadata;
    }

    /**
     * Returns null for a null or empty map; keys missing from the map become null fields.
     */
    private static CSExtensionMetadata getCSExtensionMetadataObject(Map<String, String> statusMap, String mdsFileId) {
        CSExtensionMetadata csEXtensionMetaData = null;
        if (statusMap != null && !statusMap.isEmpty()) {
            String id = statusMap.get("extensionId");
            String extensionShortName = statusMap.get("extensionShortName");
            String extensionName = statusMap.get("extensionName");
            String version = statusMap.get("version");
            String compatibleRelease = statusMap.get("compatibleRelease");
            String transferContext = statusMap.get("transferContext");
            csEXtensionMetaData = new CSExtensionMetadata(id, mdsFileId, 
                                                          extensionShortName, 
                                                          extensionName, 
                                                          version, 
                                                          compatibleRelease, 
                                                          transferContext);
            return csEXtensionMetaData;
        }
        return csEXtensionMetaData;
    }



  /**
   * Creates a List of CSModuleStatus object generated on the basis of the CS Id provided
   * @param customizationSetID : Customization Set ID
   * @param mdsFileId : MDS file id to be read.
   * @param mode : Export, Import, Restore or ImportSandbox
   * @return a List of CSModuleStatus
   */
  @Concealed
  public static List<CSModuleStatus> getCSDetail(Number customizationSetID, Number mdsFileId, String mode)
                             throws InvalidReferenceException, InvalidReferenceTypeException, MetadataNotFoundException, UnsupportedUpdateException, XPathExpressionException,
                             MDSException {
    logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the list of CSModuleStatus from CS Id for export/import");
    String detailTag = null;
    List<CSModuleStatus> csList = new ArrayList<CSModuleStatus>();
    if ("Export".equals(mode)) {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Export mode.");
      detailTag = "ExportStatus";
    } else if ("Import".equals(mode)) {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Import mode.");
      detailTag = "ImportStatus";
    } else if ("Restore".equals(mode)) {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Import mode.");
      detailTag = "RestoreStatus";
    }
    else if("ImportSandbox".equals(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Import mode.");
      detailTag = "ImportSandboxStatus";      
    }
    else if ("Validate".equals(mode) || "SelectionBuild".equals(mode))
    {
      // Rows of the module checks: ValidateStatus or SelectionBuildStatus.
      detailTag = mode + "Status";
    }
    try {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the MDS Session");
      MDSSession mdsSession = getMDSSession();
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the MDS Doc: CS_<>_MO_Details.xml");
      // The file name embeds the file id. For id 42 this reads CS_42_MO_Details.xml.
      Document csDetailsXML = getMDSDocument("CS_" + mdsFileId + "_MO_Details.xml", mdsSession);
      // Each element with the mode's status tag becomes one list entry, kept in document order.
      NodeList statusesList = csDetailsXML.getElementsByTagName(detailTag);
      // When no element matches, the method returns an empty list rather than null.
      if (statusesList != null && statusesList.getLength() > 0) {
        for (int i = 0; i < statusesList.getLength(); i++) {
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the Module Element.");
          Element element = (Element)statusesList.item(i);
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the individual attributes.");
          String name = element.getAttribute("name");
          String status = element.getAttribute("status");
          String shortMessage = element.getAttribute("shortMessage");
          String startTime = element.getAttribute("startTime");
          String endTime = element.getAttribute("endTime");
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Process the detailed message which is CDATA.");
          String detailMessage = null;

          XPath xPath = XPathFactory.newInstance().newXPath();
          // The detail text is looked up by the module's name attribute under the same tag. For
          // tag "ImportStatus" and name "HR" the expression is
          // //ImportStatus[@name='HR']/DetailMessage/text(). XPath string evaluation yields the
          // first match in document order, or an empty string when nothing matches, so trim()
          // always has a value. If two status elements share a name, both get the first one's
          // message.
          detailMessage =
              xPath.evaluate("//" + detailTag + "[@" + "name" + "='" + name + "']/" + "DetailMessage" +
                             "/text()", csDetailsXML).trim();
          CSModuleStatus detailStatus = null;
          if ("Export".equals(mode)) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleExportStatus object");
            detailStatus =
                new CSModuleExportStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          } else if ("Import".equals(mode)) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleImportStatus object");
            detailStatus =
                new CSModuleImportStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          } else if ("Restore".equals(mode)) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleRestoreStatus object");
            detailStatus =
                new CSModuleRestoreStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          }
          else if ("ImportSandbox".equals(mode) || "Validate".equals(mode) || "SelectionBuild".equals(mode))
          {
            // ImportSandbox entries use the import status type. getConsolidatedLog merges them
            // into the Import section by module name.
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleRestoreStatus object");
            detailStatus =
                new CSModuleImportStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          }
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Add object to list.");
          csList.add(detailStatus);
        }
      }
    } catch (InvalidReferenceException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceTypeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (MetadataNotFoundException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (UnsupportedUpdateException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (XPathExpressionException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (MDSException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    }
    return csList;
  }
  
  /**
   * Gets the consolidated logging messages from export, restore and import
   * @param customizationSetID
   * @param modeList - a list of export and/or import and/or restore mode.
   * @param offset
   * @return- logging messages from export, restore and import.
   * @throws InvalidReferenceException
   * @throws InvalidReferenceTypeException
   * @throws MetadataNotFoundException
   * @throws UnsupportedUpdateException
   * @throws XPathExpressionException
   * @throws MDSException
   * @throws Exception
   */
  public static String getConsolidatedLog(Number customizationSetID, List<String> modeList, int offset) throws InvalidReferenceException,
      InvalidReferenceTypeException, MetadataNotFoundException, UnsupportedUpdateException,
      XPathExpressionException,
      MDSException, Exception {
    String formattedText = null;
    StringBuffer formattedStrBuffer = new StringBuffer();
    logInfo(CSMigratorUIUtil.class.getName(), "getConsolidatedLog", "Starting getConsolidated llogging methods.");
    List<List<CSModuleStatus>> csModuleStatusLists = new ArrayList<List<CSModuleStatus>>();
    Number mdsFileId;
    // One list is built per mode, each from that mode's own file id at the given offset.
    for ( String mode : modeList) {
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);
      csModuleStatusLists.add(getCSDetail(customizationSetID, mdsFileId, mode));
    }
    // Get Import Sandbox details, so that we can show consolidated details from both the imports.
    mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, "Import");
    List<CSModuleStatus> importSandboxStatusListByModules = getCSDetail(customizationSetID, mdsFileId, "ImportSandbox");
    Map<String, CSModuleStatus> importSandboxStatusMap = new HashMap<String, CSModuleStatus>();
    for(CSModuleStatus modStatus : importSandboxStatusListByModules)
    {
      // Entries are keyed by module name. If a name repeats, the later entry replaces the earlier
      // one.
      importSandboxStatusMap.put(modStatus.getName(), modStatus);
    }
    // Now we have one list of details per mode.
    int modeIndex = 0;
    // This is empty only when modeList is empty. If modes are given but have no module entries,
    // the result holds just the section headers.
    if (csModuleStatusLists.isEmpty()) {
      formattedText = "No messages to display.";
      return formattedText;
    }
    for (List<CSModuleStatus> csModuleStatusList : csModuleStatusLists) {
      // Relies on csModuleStatusLists being filled in the same order as modeList. The lists and
      // modes are paired by position, not by lookup.
      String mode = modeList.get(modeIndex);
      formattedStrBuffer.append("<hr>");
      formattedStrBuffer.append("<b>" + mode + "</b><br>" + "<hr>");
      modeIndex++;

      for (CSModuleStatus csModuleStatus : csModuleStatusList) {
        String moduleName = getUserDisplayName(csModuleStatus.getName());
        CSModuleStatus importsbModuleStatus = null;
        String detailMessage = csModuleStatus.getDetailMessage();
        String importSandboxDetailMsg = "";
        // Import Sandbox details should be appended to Import details
        if(mode.equals("Import"))
        {
          importsbModuleStatus = importSandboxStatusMap.get(csModuleStatus.getName());
          if(importsbModuleStatus!=null && importsbModuleStatus.getDetailMessage()!=null)
          {
            importSandboxDetailMsg = importsbModuleStatus.getDetailMessage();
          }
          // append sandbox details
          detailMessage = detailMessage + importSandboxDetailMsg;
        }
        String status = getModuleCurrentStatus(csModuleStatus, importsbModuleStatus, mode);
        // Modules with no display name in the migration metadata are left out of the log entirely,
        // along with their status and messages.
        if (moduleName != null) {
          formattedStrBuffer.append("<b>Module </b>" + moduleName + "<br>");
          if (status != null) {
            formattedStrBuffer.append("<b>Current Status </b>" + status + "<br>");
          }
          if (detailMessage != null) {
            formattedStrBuffer.append("<b>Detail Messages</b><br>" + detailMessage);
            formattedStrBuffer.append("<hr><br>");
          }
        }
      }
    }
    formattedText = formattedStrBuffer.toString();
    return formattedText;
  }

  /**
   * Gets the userDisplayName based on the moduleName
   * @param moduleName
   * @return String
   * @throws Exception
   */
  public static String getUserDisplayName(String moduleName) throws Exception {
    String displayName = null;
    if (moduleName == null) {
      return displayName;
    }
    // Get the migration metadata of all modules
    List<CSMigrationMetadata> csMigrationDataList = getCSMigrationMetadata();
    if (csMigrationDataList != null) {
      for (CSMigrationMetadata csMigrationData : csMigrationDataList) {
        if (moduleName.equals(csMigrationData.getName()))
          displayName = csMigrationData.getDisplayName();
      }
    }
    return displayName;
  }

  /**
   * Returns the value of Current Version
   * @return the version, or an empty string if it cannot be determined
   */
  public static String getCurrentVersion() {
    String currentPatchLevel = null;
    try {
      // When this system property is "true", a fixed version is returned and no reflection is
      // attempted.
      if ("true".equals(System.getProperty("adf.csm.checkCompatibleJar.testmode"))) {
        return "12.2.1.0";
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "from AboutPageBean..");
      // Check if the API is available for getting the version
      String pageBeanClass = "oracle.apps.fnd.applcore.patterns.uishell.ui.bean.AboutPageBean";
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Get the class loader");
      // The version bean is loaded by name through the context class loader and called by
      // reflection. This class therefore has no compile-time dependency on it.
      ClassLoader cLoader = Thread.currentThread().getContextClassLoader();
      if (cLoader == null) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Class loader not found.");
        throw new Exception("Class loader not found.");
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Load the class");
      Class csAboutPageBeanClass = cLoader.loadClass(pageBeanClass);
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Check if the class is loaded");
      if (csAboutPageBeanClass == null) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Class " + pageBeanClass + " not loaded.");
        return "";
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Create an instance of the FND util class");
      Object csPageBeanObject =
        csAboutPageBeanClass.newInstance();
      Class[] paramClasses = new Class[] {};
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "get the page bean method");
      Method getVersionMethod = csAboutPageBeanClass.getMethod("getVersion", paramClasses);

      if (getVersionMethod == null) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "getVersion method not found.");
        return "";
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Invoke the getVersion method");
      currentPatchLevel =
          (String)getVersionMethod.invoke(csPageBeanObject);
      if (currentPatchLevel == null || currentPatchLevel.isEmpty()) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "getVersion returned Null Version.");
        return "";
      }
    } catch (Throwable e) {
      logWarning(CSMigratorUIUtil.class.getName(), "getCurrentVersion", e.getMessage());
      return "";
    }
    return currentPatchLevel;
  }
  /**
   * Uses the locale from the ADF context, falling back to the JVM default when it is null.
   * getString throws MissingResourceException when the token is absent.
   */
  private static String getMessageFromResourceBundle(String token) {
    ResourceBundle rBundle = new CSMigrationResourceBundle();
    Locale locale =
      ADFContext.getCurrent().getLocale();
    if (locale == null)
      locale = Locale.getDefault();
    rBundle =
        ResourceBundle.getBundle(rBundle.getClass().getName(), locale);
    return rBundle.getString(token);
  }

  /**
   * Gets the Export, Import and Restore status from MDS
   *
   * @param customizationSetID - Customization Set ID
   * @param offset 
   * @return csStatus  - Returns a Map of CS status.
   * @throws InvalidReferenceException
   * @throws InvalidReferenceTypeException
   * @throws MetadataNotFoundException
   * @throws UnsupportedUpdateException
   * @throws MDSException
   */
  @Concealed
  public static Map<String, String> getCustomizationSetStatus(Number customizationSetID, int offset) throws InvalidReferenceException,
                                     InvalidReferenceTypeException, MetadataNotFoundException,
                                     UnsupportedUpdateException, MDSException {
    // Thin delegate, so the UI calls go through this class.
    logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetStatus", "get the Statuses for CS ID");
    return CSMigratorUtil.getCustomizationSetStatus(customizationSetID, offset);
  }

  /**
   * Sets the export/import/restore status in CS_<>_MO.xml
   * @param customizationSetID - Customization Set ID
   * @param mode - export/import/restore
   * @param overAllStatus - Overall status for all the individul modules for the customization set ID
   * @param offset - ignored for export.
   * @throws MDSException
   */
  @Concealed
  public static void updateOverAllStatus(Number customizationSetID, String mode, String overAllStatus, int offset) throws MDSException {
    Number mdsFileId = null;
    // Export status always lives in the offset-0 file, whatever offset is passed.
    if("Export".equals(mode)){
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
    } else {
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);
    }
    logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();
    logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "Get CS_<ID>_MO.xml");
    Document csXML = getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
    logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "Get the roor element");
    // The root element must be the document's first child node. A leading comment or processing
    // instruction would make this cast fail.
    Element root = (Element)csXML.getFirstChild();
    // The mode is matched case-insensitively here, while the file id lookup above receives the
    // string unchanged. Any other mode, such as "SelectionBuild", sets no attribute, but
    // flushChanges still runs.
    if ("Import".equalsIgnoreCase(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "IMPORT: Set overall Status");
      root.setAttribute("importStatus", overAllStatus);
    } else if ("Export".equalsIgnoreCase(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "EXPORT: Set overall Status");
      root.setAttribute("exportStatus", overAllStatus);
    } else if ("Restore".equalsIgnoreCase(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "RESTORE: Set overall Status");
      root.setAttribute("restoreStatus", overAllStatus);
    } else if ("ImportSandbox".equalsIgnoreCase(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "IMPORT SANDBOX: Set overall Status");
      root.setAttribute("importSandboxStatus", overAllStatus);
    }
    // Persists the attribute change made on the mutable document.
    mMDSSession.flushChanges();
  }

  /**
   * Reads the downloadable flag of the customization set from its CS_<>_MO.xml.
   * @param customizationSetID - Customization Set ID
   * @return - boolean value
   * @throws InvalidReferenceException
   * @throws InvalidReferenceTypeException
   * @throws MetadataNotFoundException
   * @throws UnsupportedUpdateException
   * @throws MDSException
   */
  @Concealed
  public static boolean isCSDownloadable(Number customizationSetID) throws InvalidReferenceException, InvalidReferenceTypeException,
                                MetadataNotFoundException, UnsupportedUpdateException, MDSException {
    boolean result = false;
    logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable",
            "Get the download status for a pericular Customization Set ID. From UI");
    try {
      // The flag is always read from the offset-0 Export file.
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, "Export");
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the MDS Doc");
      Document csXML = getMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the Root element");
      Element root = (Element)csXML.getFirstChild();
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the download status.");
      // DOM returns an empty string for a missing attribute. parseBoolean gives false for that and
      // for anything but "true" in any case, so an absent flag means not downloadable.
      String downloadStatus = root.getAttribute("isDownloadable");
      if (downloadStatus != null) {
        logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Convert to boolean");
        result = Boolean.parseBoolean(downloadStatus);
      }
    } catch (InvalidReferenceException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceTypeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MetadataNotFoundException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (UnsupportedUpdateException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MDSException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    }
    return result;
  }

  /**
   * Sets the value for cs downloadable status
   * @param customizationSetID
   * @param isDownloadable
   * @throws MDSIOException
   * @throws ConcurrentMOChangeException
   * @throws ValidationException
   */
  @Concealed
  public static void setCSDownloadable(Number customizationSetID, boolean isDownloadable) throws MDSIOException,
                              ConcurrentMOChangeException, ValidationException, InvalidReferenceException, InvalidReferenceTypeException,
                              MetadataNotFoundException, UnsupportedUpdateException, MDSException {
    logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable",
            "Set the downloadable status for: " + customizationSetID);
    try {
      // Same offset-0 Export file that isCSDownloadable reads, so the flag round-trips.
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, "Export");
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Get the MDS Doc");
      Document csXML = getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      Element root = (Element)csXML.getFirstChild();
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Set dwonloadable as: " + isDownloadable);
      // Written as "true" or "false", the form isCSDownloadable parses back.
      root.setAttribute("isDownloadable", isDownloadable + "");
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Update MDS");
      mMDSSession.flushChanges();
    } catch (MDSIOException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (ConcurrentMOChangeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (ValidationException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceTypeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MetadataNotFoundException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (UnsupportedUpdateException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MDSException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    }
  }

 



    /**
     * API to set the Backup Status attribute.
     * 
     * @param customizationSetID
     * @param status
     * @throws Exception
     */
    public static void setBackupStatus(
            final Number customizationSetID,
            final String status) throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                "Set the downloadable status for: " + customizationSetID);

        try {

            Number mdsFileId =
                CSMigratorUtil.getMDSFileId(customizationSetID, 0,
                                             "Import");
            logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                    "Get the MDS Session");
            MDSSession mMDSSession = getMDSSession();
            logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                    "Get the MDS Doc");
            // The MDS document name is built from the file id, so id 42 gives "CS_42_MO.xml".
            Document csXML =
                getMutableMDSDocument("CS_" +
                                      mdsFileId +
                                      "_MO.xml",
                                      mMDSSession);
            // The document's first child must be the root element. A leading comment or processing
            // instruction would make this cast fail.
            Element root = (Element)csXML.getFirstChild();
            logInfo(CSMigratorUIUtil.class.getName(),
                    "setCSDownloadable", "Set backup status  as: " + status);
            root.setAttribute("backupStatus",
                              status);
            logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                    "Update MDS");
            // The attribute change is persisted to MDS through this flush.
            mMDSSession.flushChanges();

        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable",
                                  e.getLocalizedMessage());
            // The exception is rethrown after logging so the caller still sees the original
            // failure.
            throw e;
        }
    }

    /**
     * Fetch the CS Migration metadata from the supplied metadata xml.
     * 
     * @return List<CSMigrationMetadata>
     * @throws Exception
     */
    @Concealed
    public static List<CSMigrationMetadata> getCSMigrationMetadata()
        throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "getCSMigrationMetadata",
                "Get the cs migration xml");
        List<CSMigrationMetadata> CSMigrationMetadataList = null;
        List<String> exceptionLogList = new ArrayList<String>();
        try {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSMigrationMetadata",
                    "Load the XML from jar kept ubder WEB-INF lib");
            // getResources returns every copy of the descriptor on the class path, typically one
            // per jar, and each copy describes one module.
            Enumeration<URL> en =
                CSMigratorUIUtil.class.getClassLoader().getResources("META-INF/cs_migration_metadata.xml");
            if (en != null) {
                while (en.hasMoreElements()) {
                    logInfo(CSMigratorUIUtil.class.getName(),
                            "getCSMigrationMetadata", "get the first cs migrator");
                    URL metaInf = en.nextElement();
                    try {
                        logInfo(CSMigratorUIUtil.class.getName(),
                                "getCSMigrationMetadata", "get the xml data");

                        CSMigrationMetadata metadataObject = getCSMigrationMetadataObject(metaInf);
                        if (metadataObject != null) {
                            // The list is created lazily on the first parsed object. This is what
                            // separates a null result from an empty one.
                            if (CSMigrationMetadataList == null) {
                                CSMigrationMetadataList =
                                        new ArrayList<CSMigrationMetadata>();
                            }
                            // The first resource the class loader returns for a module name wins;
                            // later descriptors with the same name are skipped. The loop keeps
                            // scanning after a match, which does not change the outcome.
                            boolean addFlag = true;
                            for (CSMigrationMetadata meta : CSMigrationMetadataList) {
                                if (meta.getName().equals(metadataObject.getName())) {
                                    addFlag = false;
                                }
                            }
                            // Mode filters are applied together. If both modes report true, a
                            // module must declare both vertical and horizontal support to be
                            // listed.
                            if (isVerticalMode() &&
                                !metadataObject.isVerticalSupport()) {
                                addFlag = false;
                            }
                            if (isHorizontalMode() &&
                                !metadataObject.isHorizontalSupport()) {
                                addFlag = false;
                            }

                            if (addFlag) {
                                logInfo(CSMigratorUIUtil.class.getName(),
                                        "getCSMigrationMetadata",
                                        "Add the map for a module");
                                CSMigrationMetadataList.add(metadataObject);
                            }
                        }
                    } catch (ParserConfigurationException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (SAXException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (ClassNotFoundException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (InstantiationException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (IllegalAccessException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (Exception e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    }

                }

            } else {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                      "getCSMigrationMetadata",
                                      "Failed to load cs_migration_metadata.xml");
                exceptionLogList.add("Failed to load cs_migration_metadata.xml");
            }
        } catch (IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "getCSMigrationMetadata",
                                  e.getLocalizedMessage());
            exceptionLogList.add("IOException: Failed to load cs_migration_metadata.xml");
        }

        // Failures from every resource are gathered and thrown together only after all resources
        // have been tried, so one unreadable descriptor fails the whole call and the caller gets
        // no partial list.
        if (exceptionLogList.size() > 0) {
            throwConsolidatedException(exceptionLogList);
        }
        // The result is null when no descriptor was found or none parsed to an object. It is an
        // empty list when descriptors parsed but every one was filtered out.
        sortCSMigrationMetadata(CSMigrationMetadataList);

        return CSMigrationMetadataList;
    }

    /**
     * sort the collection with compare logic
     * 
     * @param csMigrationMetadataList
     */
    private static void sortCSMigrationMetadata(List<CSMigrationMetadata> csMigrationMetadataList) {
        if (csMigrationMetadataList != null &&
            !csMigrationMetadataList.isEmpty()) {
            // Entries are ordered by module name using natural String order, which is
            // case-sensitive, so uppercase names sort before lowercase ones.
            Collections.sort(csMigrationMetadataList,
                             new Comparator<CSMigrationMetadata>() {
                @Override
                public int compare(CSMigrationMetadata o1,
                                   CSMigrationMetadata o2) {
                    return o1.getName().compareTo(o2.getName());
                }

                public boolean equals(Object obj) {

                    return super.equals(obj);

                }
            });
        }

    }

    /**
     * Parse the cs migration xml.
     * 
     * @param metaInf
     * @return
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws Exception
     */
    private static CSMigrationMetadata getCSMigrationMetadataObject(URL metaInf) throws IOException,
                                                                             ParserConfigurationException,
                                                                             SAXException,
                                                                             ClassNotFoundException,
                                                                             InstantiationException,
                                                                             IllegalAccessException,
                                                                             Exception {

        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get the Attribute values from the cs_migration_metadata.xml");
        String moduleName = null;
        String resClass = null;
        String displayName = null;
        String description = null;
        String migratorClass = null;
        String tfName = null;
        String tfId = null;
        boolean verticalSupport = false;
        boolean horizontalSupport = false;
        String unifiedSandboxSupport = "false";
        Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap =
            null;

        CSMigrationMetadata csMigrationMetaObject = null;

        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Create the Doc Builder factory");
        DocumentBuilderFactory docBuilderFactory =
            DocumentBuilderFactory.newInstance();
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the doc builder");

        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get the META_INF info as inputstream");

        InputStream inpStream = metaInf.openStream();
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the document object");
        Document doc = docBuilder.parse(inpStream);
        inpStream.close();
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the document root");
        Element docElement = doc.getDocumentElement();
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get attributes of the xml for root element CSMetadata");
        moduleName =
                docElement.getAttribute("name");
        resClass =
                docElement.getAttribute("rsBundleClass");
        displayName =
                docElement.getAttribute("displayName");
        description =
                docElement.getAttribute("description");
        String verticalSupportStr =
            docElement.getAttribute("verticalSupport");
        // DOM getAttribute returns an empty string for a missing attribute. Support is therefore
        // enabled only by the literal "true" in any case, and a missing or other value means
        // false.
        if ("true".equalsIgnoreCase(verticalSupportStr)) {
            verticalSupport = true;
        }
        String horizontalSupportStr =
            docElement.getAttribute("horizontalSupport");
        if ("true".equalsIgnoreCase(horizontalSupportStr)) {
            horizontalSupport = true;
        }

        String unifiedSandboxSupportStr =
            docElement.getAttribute("unifiedSandboxSupport");
        // Unlike the two flags above, this value is passed through as the raw attribute text. It
        // defaults to "false" only when the attribute is missing or empty.
        if (unifiedSandboxSupportStr != null &&
            !unifiedSandboxSupportStr.isEmpty()) {
            unifiedSandboxSupport = unifiedSandboxSupportStr;
        }
        List<String> repositoriesList = new ArrayList<String>();
        String repositoryListStr = docElement.getAttribute("repositoriesList");
        if (repositoryListStr != null && !repositoryListStr.isEmpty()) {
            // The list is split on commas with no trimming, so "MDS,BI" gives ["MDS", "BI"] and
            // "MDS, BI" gives ["MDS", " BI"]. Arrays.asList returns a fixed-size list.
            String[] repositoryArr = repositoryListStr.split(",");
            repositoriesList = Arrays.asList(repositoryArr);
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the taskFlow Details");
        NodeList nodeList =
            docElement.getElementsByTagName("ComponentTaskflow");
        // getElementsByTagName searches descendants at any depth, and only the first
        // ComponentTaskflow found is used.
        if (nodeList != null && nodeList.getLength() > 0) {
            Element tfElement = (Element)nodeList.item(0);
            tfId =
                    tfElement.getAttribute("id");
            tfName =
                    tfElement.getAttribute("name");
            migratorClass =
                    tfElement.getAttribute("migratorImplClass");
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Compute from resource bundle");
        // Translation happens only when a bundle class is named. The displayName and description
        // attributes are then treated as keys and replaced by the localized text.
        if (resClass != null && !"".equals(resClass)) {
            if (displayName != null && !"".equals(displayName)) {
                logInfo(CSMigratorUIUtil.class.getName(),
                        "getCSMigrationMetadataObject",
                        "Get the display name locale");
                displayName = computeTranslatableAttr(resClass, displayName);
            }
            if (description != null && !"".equals(description)) {
                logInfo(CSMigratorUIUtil.class.getName(),
                        "getCSMigrationMetadataObject",
                        "Get the description locale");
                description = computeTranslatableAttr(resClass, description);
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get the dependency details");
        nodeList =
                docElement.getElementsByTagName("Dependency");
        if (nodeList != null && nodeList.getLength() > 0) {
            Element tfElement = (Element)nodeList.item(0);
            nodeList =
                    tfElement.getElementsByTagName("Module");
            if (nodeList != null && nodeList.getLength() > 0) {
                dependencyListMap =
                        new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();
                List<CSModuleDepStatus> depStatusList =
                    new ArrayList<CSModuleDepStatus>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element moduleNode = (Element)nodeList.item(i);
                    String depModuleName =
                        moduleNode.getAttribute("name");
                    depStatusList.add(new CSModuleDepStatus(depModuleName));
                }
                // The map always holds a single entry: this module mapped to the Module elements
                // found under the first Dependency element. It stays null when there is no
                // Dependency element or it has no Module children.
                dependencyListMap.put(new CSModuleDepStatus(moduleName),
                                      depStatusList);
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Initialize the object");
        csMigrationMetaObject =
                new CSMigrationMetadata(moduleName, tfName, tfId, displayName,
                                        description, migratorClass,
                                        verticalSupport, horizontalSupport,
                                        unifiedSandboxSupport,
                                        dependencyListMap);
        // The repositories list is set only when the attribute was non-empty, so otherwise the
        // object keeps whatever its constructor provides.
        if (!repositoriesList.isEmpty()) {
            csMigrationMetaObject.setRepositoriesList(repositoriesList);
        }
        csMigrationMetaObject.setMandatoryModuleFlag("true".equalsIgnoreCase(docElement.getAttribute("mandatoryModuleFlag")));
        csMigrationMetaObject.setSelectionSupport("true".equalsIgnoreCase(docElement.getAttribute("selectionSupport")));
        csMigrationMetaObject.setSelectionTaskflowId(docElement.getAttribute("selectionTaskflowId"));
        csMigrationMetaObject.setSelectionTitle(docElement.getAttribute("selectionTitle"));
        csMigrationMetaObject.setValidationSupport("true".equalsIgnoreCase(docElement.getAttribute("validationSupport")));
        csMigrationMetaObject.setCsmServiceImplClass(docElement.getAttribute("csmServiceImplClass"));
        csMigrationMetaObject.setPreModule(docElement.getAttribute("preModule"));
        csMigrationMetaObject.setPostModule(docElement.getAttribute("postModule"));
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Create the object.");
        return csMigrationMetaObject;
    }

    /**
     * Check the profile option from the session
     * 
     * @param profileOption
     * @return
     * @throws Exception
     */
    private static String getProfileOptionFromSession(String profileOption) throws Exception {
        String className = "oracle.apps.fnd.applcore.common.ApplSessionUtil";
        String invokeMethod = "getProfileValue";
        String resultStr = null;
        // The profile lookup runs only when the appsMode system property is "true"; otherwise the
        // method returns null. The utility class is loaded by name through reflection, and the
        // null target in invoke means getProfileValue is called as a static method.
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        if ("true".equalsIgnoreCase(appsMode)) {
            Class[] paramString = new Class[1];
            paramString[0] = String.class;
            Class cls = Class.forName(className);
            Method method = cls.getDeclaredMethod(invokeMethod, paramString);
            Object resultObj = method.invoke(null, profileOption);
            if (resultObj != null) {
                resultStr = resultObj.toString();
            }
        }
        return resultStr;
    }

    /**
     * Check whether the specified module is excluded or not based on the
     * supplied profileoption.
     * 
     * @param moduleName
     * @param csSetId
     * @param mode
     * @return boolean
     */
    public static boolean isModuleExcluded(String moduleName, Number csSetId,
                                           String mode, int offset) throws Throwable {
        boolean result = false;
        // Only the module named BI, in any letter case, is subject to exclusion; every other
        // module name returns false.
        if ("BI".equalsIgnoreCase(moduleName)) {
            result =
                    isModuleExcludedFromProfile(csSetId, mode, offset, "FND_CSM_BI_DISABLE");
        }
        return result;
    }

    private static boolean isModuleExcludedFromProfile(Number csSetId,
                                                       String mode, int offset, String profileOption) throws Throwable {

        boolean result = false;
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        if ("true".equalsIgnoreCase(appsMode)) {

            try {
                // The value stored in MDS for this customization set takes precedence. The session
                // profile is read only when MDS has nothing, and that value is then written back
                // so later checks for the same set see the same answer.
                String resultStr =
                    getPFValueFromMDS(profileOption, csSetId, mode, offset);
                if (resultStr == null || resultStr.isEmpty()) {
                    resultStr = getProfileOptionFromSession(profileOption);
                    if (resultStr != null && !resultStr.isEmpty()) {
                        setPFValueToMDS(profileOption, resultStr, csSetId,
                                        mode);
                    }
                }

                // Only an exact, case-sensitive "Y" excludes the module. A null value, any other
                // value, or any exception caught below leaves the module included.
                if (resultStr != null &&
                    "Y".equals(resultStr.toString())) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Get the localized translated string for a resours bundle class.
     * 
     * @param resClass
     * @param key
     * @return
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private static String computeTranslatableAttr(String resClass,
                                                  String key) throws ClassNotFoundException,
                                                                     InstantiationException,
                                                                     IllegalAccessException {
        logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                "Compute the translatable value from the resource bundle class supplied by Client");
        String localeString = null;
        ResourceBundle rBundle = null;
        logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                "Load the res bundle class");
        // The class is instantiated only to obtain its name for getBundle. getBundle then picks
        // the locale-specific variant of that bundle, falling back to the base bundle.
        Class resourceBundleClass = Class.forName(resClass);
        if (resourceBundleClass != null) {
            logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                    "Get the resource bundle instance");
            rBundle = (ResourceBundle)resourceBundleClass.newInstance();
            logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                    "Get the locale bundle");
            // The ADF context locale is preferred, and the JVM default is used when the context
            // has none.
            Locale locale = ADFContext.getCurrent().getLocale();
            if (locale == null) {
                locale = Locale.getDefault();
            }
            rBundle = ResourceBundle.getBundle(rBundle.getClass().getName(),
                                               locale);
            logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                    "Get the localized string");
            // getString throws MissingResourceException when the key is absent. The caller's
            // catch-all records that as a failure for the module.
            localeString = rBundle.getString(key);
        }
        logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr", "");
        return localeString;
    }

    /**
     * Consolidate the messages.
     * 
     * @param exceptionLogList
     * @throws Exception
     */
    private static void throwConsolidatedException(List<String> exceptionLogList) throws Exception {
        // Messages are appended back to back with no separator, so "A" and "B" become "AB".
        StringBuffer sb = new StringBuffer();
        for (String message : exceptionLogList) {
            sb.append(message);
        }
        getADFLogger().throwing(CSMigratorUIUtil.class.getName(),
                                "throwConsolidatedException",
                                new Exception(sb.toString()));
        throw new Exception(sb.toString());
    }

    /**
     * Gets the outer zip file path
     * 
     * @param customizationSetID
     * @return outer zip file path
     */
    @Concealed
    public static String getCSOuterZipAbsolutePath(Number customizationSetID,
                                                   String mode) throws MDSException {
        Number mdsFileId =
            CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
        String filePath = null;

        logInfo(CSMigratorUIUtil.class.getName(), "getCSOuterZipAbsolutePath",
                "Get the location fromjava.io.tmpdir");
        // The path is built under the JVM temp directory, so "/tmp" and id 42 give
        // "/tmp/CS_42.jar". The method returns null when the property is unset or empty.
        String location = System.getProperty("java.io.tmpdir");

        if (location != null && !location.isEmpty()) {
            filePath =
                    location + File.separator + "CS_" +
                    mdsFileId + ".jar";
            logInfo(CSMigratorUIUtil.class.getName(),
                    "getCSOuterZipAbsolutePath",
                    "File path formed: " + filePath);

        } else {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "getCSOuterZipAbsolutePath",
                                  "java.io.tmpdir not set.");
        }
        return filePath;
    }

    /**
     * Delete the outer zip file name and corresponding extracted module
     * folders.
     * 
     * @param customizationSetID
     * @param csMetadata
     * @throws MDSException
     */
    @Concealed
    public static void deleteCSOuterZip(Number customizationSetID,
                                        CSMetadata csMetadata,
                                        String mode) throws MDSException {
        Number mdsFileId =
            CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
        String filePath = null;

        logInfo(CSMigratorUIUtil.class.getName(), "getCSOuterZipAbsolutePath",
                "Get the location from java.io.tmpdir");
        String location = System.getProperty("java.io.tmpdir");

        // An unset temp directory is only logged here, and the method carries on.
        if (location == null || location.isEmpty()) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "deleteCSOuterZip", "java.io.tmpdir not set.");
        }
        filePath =
                location + File.separator + "CS_" +
                mdsFileId + ".jar";
        logInfo(CSMigratorUIUtil.class.getName(), "deleteCSOuterZip",
                "File path formed: " + filePath);
        File sFile = new File(filePath);
        logInfo(CSMigratorUIUtil.class.getName(), "deleteCSOuterZip",
                "Deleting file: " + filePath);
        // The outer jar is removed only if present, so calling this for an id that has no jar is
        // harmless.
        if (sFile.exists()) {
            sFile.delete();
        }
        if (csMetadata != null) {
            List<String> modules = csMetadata.getModules();
            if (modules != null && !modules.isEmpty()) {

                // Each module's extracted folder sits directly under the temp directory and is
                // named after the module. A failure on one module is logged, and the remaining
                // modules are still processed.
                for (String module : modules) {
                    String dirLocation = location + File.separator + module;
                    File moduleDir = new File(dirLocation);
                    try {
                        deleteDirectory(moduleDir);
                    } catch (Exception e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "deleteCSOuterZip",
                                              "Error deleting: " +
                                              dirLocation);
                    }
                }
            }
        }
    }

    /**
     * Deletes file from local location
     * 
     * @param file
     * @throws IOException
     */
    private static void deleteDirectory(File file) throws IOException {
        // check directory is exist
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            if (file.list().length == 0) {
                // if directory is empty, delete it
                file.delete();
                System.out.println("Directory is deleted : " +
                                   file.getAbsolutePath());
            } else {
                // list all the directory contents
                String files[] = file.list();
                for (String childName : files) {
                    // construct the file structure
                    File fileDelete = new File(file, childName);
                    // recursive delete
                    deleteDirectory(fileDelete);
                }
                // check the directory again, if empty then delete it
                if (file.list().length == 0) {
                    file.delete();
                }
            }

        } else {
            // if file, then delete it
            file.delete();
        }
    }

    /**
     * Deletes the backup module files.
     * 
     * @param csMetadata
     */
    @Concealed
    public static void deleteCSBackupModuleFiles(CSMetadata csMetadata) {

        String location = System.getProperty("java.io.tmpdir");

        if (location == null || location.isEmpty()) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "deleteCSBackupModuleFiles",
                                  "java.io.tmpdir not set.");
        }
        if (csMetadata != null) {
            Number mdsFileId = csMetadata.getMdsFileId();
            String backupFileName =
                "CS_" +
                mdsFileId + "_BACKUP.jar";
            String backupFileNamePath =
                location + File.separator + backupFileName;
            File backupFile = new File(backupFileNamePath);
            if (backupFile.exists()) {
                backupFile.delete();
            }
        }
        if (csMetadata != null) {
            List<String> modules = csMetadata.getModules();
            if (modules != null && !modules.isEmpty()) {

                // These are the same per-module temp folders that deleteCSOuterZip removes, and
                // errors are handled the same way, one module at a time.
                for (String module : modules) {
                    String dirLocation = location + File.separator + module;
                    File moduleDir = new File(dirLocation);
                    try {
                        deleteDirectory(moduleDir);
                    } catch (Exception e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "deleteCSBackupModuleFiles",
                                              "Error deleting: " +
                                              dirLocation);
                    }
                }


            }
        }
    }





    /**
     * Rewrites the merged CSV in place through a sibling ".tmp" file. All lines are kept except
     * repeated header lines. The method does nothing if the file is missing, and it logs errors
     * instead of throwing them.
     */
    public static void formatConsolidatedCSV(String csvFileLoc) {
        try {
            File mergedFile = new File(csvFileLoc);
            if (mergedFile.exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "formatConsolidatedCSV", 
                        "Create the file input stream for the merged csv file");

                File tempFile = new File(csvFileLoc + ".tmp");

                BufferedReader br = new BufferedReader(new FileReader(csvFileLoc));
                PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
                String line = null;
                int firstLine = 0;


                // Keep only the first header line of the merged module CSVs
                while ((line = br.readLine()) != null) {
                    // Any line that contains either phrase counts as a header. Only the first such
                    // line in the whole file is kept, and every later match is dropped, even if it
                    // is a data row.
                    if (!line.trim().contains("Detail Hierarchy 1") && !line.trim().contains("Sub Module")) {
                        pw.println(line);
                        pw.flush();
                    } else {
                        if (firstLine == 0) {
                            pw.println(line);
                            pw.flush();
                            firstLine = 1;
                        }
                    }

                }
                // Both streams are closed before the delete and rename so that neither file is
                // still held open.
                pw.close();
                br.close();
            
                // The original file is deleted before the rename because File.renameTo does not
                // reliably replace an existing target. A failed delete or rename is only logged,
                // and the cleaned content then stays in the .tmp file.
                if (!mergedFile.delete()) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                          "Error in createConsolidatedCSV: Could not delete csv file");

                }

                if (!tempFile.renameTo(mergedFile)) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                          "Error in createConsolidatedCSV: Could not rename csv file");

                }

                logInfo(CSMigratorUIUtil.class.getName(), "formatConsolidatedCSV", 
                        "End of formatting the consolidated csv file");
            }
        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                  e.getLocalizedMessage());

        }

    }

    /**
     * Concatenates the CSV entries of each module jar into one file in pCustomizationSetLoc, then
     * collapses the headers. It returns only the file name, not the path. For a set named "Sales"
     * with id 42 the name is "CS_Sales_42_ExportList.csv".
     */
    public static String createConsolidatedCSV(Number pCustomizationId, String pCustomizationSetLoc,
                                               Map<String, String> ModuleMap, CSMetadata csMetadata) {


        String csvFileName =
            "CS_" + csMetadata.getName() + "_" + pCustomizationId + "_ExportList.csv";
        String csvFileLoc = pCustomizationSetLoc + File.separator + csvFileName;


        logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                "Set of module names");
        // Get the module names.

        Map<String, String> fileModuleMap = new TreeMap<String, String>(ModuleMap);
        // The TreeMap copy iterates module names in sorted order, so the rows in the CSV follow
        // that order.
        Set<String> moduleNames = fileModuleMap.keySet();

        logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                "Iterate over each file");

        // Iterate over each file
        for (String module : moduleNames) {

            logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                    "get the file location");

            String fileLoc = pCustomizationSetLoc + File.separator + fileModuleMap.get(module);
            File srcFile = new File(fileLoc);
            // Modules whose jar is not on disk add nothing to the CSV.
            if (!srcFile.exists()) {
                continue;
            }
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                   "Create the file input stream for the module jar");
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                   "Write to CSV");

            // zip input stream to get contents from the module jar
            ZipInputStream in = null;

            // A failure in one module jar is logged and the loop goes on with the next module. The
            // CSV may then hold only part of that module's rows.
            try {
                in = new ZipInputStream(new FileInputStream(srcFile));

                ZipEntry entry;

                while ((entry = in.getNextEntry()) != null) {
                    // filter based on file name

                    if (entry.getName().endsWith(".csv") || entry.getName().endsWith(".CSV")) {
                        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), 
                                               "createConsolidatedCSV", 
                                               "CSV File Name: " + entry.getName());

                        ByteArrayOutputStream out = new ByteArrayOutputStream();

                        byte[] buf = new byte[1024];
                        int len;
                        // in.read returns -1 at the end of the current zip entry, not the end of
                        // the jar. This loop therefore copies exactly one CSV entry, and
                        // getNextEntry then moves to the next one.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        // The file is opened in append mode once the entry has been read. Every
                        // .csv entry of every module jar is added to the end of the same file,
                        // after anything already in it. The separate header lines are only
                        // collapsed later by formatConsolidatedCSV.
                        BufferedWriter fileWriter = new BufferedWriter(new FileWriter(csvFileLoc, true));
                        // new String(byte[]) and FileWriter both use the platform default charset.
                        fileWriter.write(new String(out.toByteArray()));
                        fileWriter.close();
                        out.close();


                    }
                }
            } catch (Exception e) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                      "Exception occured in createConsolidatedCSV", 
                                      e.getLocalizedMessage());
            } finally {
                try {

                    if (in != null) {
                        in.close();
                        logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                "Close Zip File Input Stream");
                    }
                } catch (IOException ie) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                          "Exception occured in createConsolidatedCSV", 
                                          ie.getLocalizedMessage());

                }
            }
        }
        // Header collapsing runs once, after every module's CSV has been appended, so it sees all
        // the repeated headers together.
        formatConsolidatedCSV(csvFileLoc);
        return csvFileName;
    }

    /**
     * Builds CS_<mdsFileId>.jar in java.io.tmpdir. It holds the per-module export jars plus the
     * consolidated CSV. It then uploads the jar, and a second time when the unified sandbox
     * profile is "Y". For mdsFileId 15 the jar is "CS_15.jar".
     */
    @Concealed
    public static void generateCSOuterZipOnExport(CSMetadata csMetadata, Map<String, Object[]> deployedApplicationCriteriaMap) throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                "after the individual modules have completed export");


        FileOutputStream fout = null;
        ZipOutputStream zout = null;
        FileInputStream fin = null;
        List<String> modules = null;
        Number customizationSetID = null;
        Number mdsFileId = null;
        String zipFileStr = null;
        String csmJarName = null;

        try {

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Get ID from CSMO");
            customizationSetID = csMetadata.getId();
            mdsFileId = csMetadata.getMdsFileId();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Get the location from java.io.tmpdir");

            String location = System.getProperty("java.io.tmpdir");
            // Every input and output file is resolved under this directory, so a missing temp dir
            // aborts before anything is written.
            if (location == null || "".equals(location)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                      "System property java.io.tmpdir not set.");
                throw new Exception("System property java.io.tmpdir not set.");
            }
            // Pick the full path for file name

            csmJarName =
                "CS_" + mdsFileId + ".jar";

            zipFileStr = location + File.separator + csmJarName;

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Outer jar full path " + location + File.separator + "CS_" +
                    mdsFileId + ".jar");
            // If the outer jar already exists, the method returns without rebuilding it and
            // without uploading. Only a jar built in this call is uploaded.
            if (new File(zipFileStr).exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                        "File Exists: " + zipFileStr);
                return;
            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Get Modules from CSMO");
            modules = csMetadata.getModules();

            // A null module list aborts the export with an exception.
            if (modules == null || "".equals(modules)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                      "No modules supplied.");
                throw new Exception("No modules supplied.");
            }

            Map<String, String> csMetadataMap = new HashMap<String, String>();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Init the CS MO attr map");

            initCSMetadataMap(csMetadataMap, csMetadata);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "form the child zip name");
            Map<String, String> sourceFileMap = new HashMap<String, String>();

            // Iterate over each module
            for (String moduleName: modules) {

                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                        "Get the module name: " + moduleName);

                String sourceFile =
                    (new StringBuilder().append(moduleName)).append(File.separator).append("CS_").append(moduleName).append("_").append(customizationSetID).append(".jar").toString();
                // A module without an export jar is left out of the outer jar and the CSV. It is
                // logged only at info level.
                boolean fileExists = new File(location + File.separator + sourceFile).exists();
                if (!(fileExists)) {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "File: " + sourceFile + "does not exist.");
                    continue;
                }


                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                        "File: " + sourceFile);


                // The value is a path relative to the temp directory. It is also used as the zip
                // entry name, so each module jar keeps its module folder inside the outer jar,
                // e.g. module "HR" with set id 7 gives "HR/CS_HR_7.jar".
                sourceFileMap.put(moduleName, sourceFile);


            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Create the checksum file and add to list");

            // Set the checkSumFile details in the Map
            getCheckSumList(sourceFileMap, csMetadataMap, location);

            // This must run before the consolidated CSV is added to sourceFileMap at the next
            // step. createConsolidatedCSV opens every value in the map as a module jar, so the CSV
            // must not be among them yet.
            String CSVFileName = createConsolidatedCSV(customizationSetID, location, sourceFileMap, csMetadata);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Put the consolidated csv file details in the map for zip");

            // The key and value are the same file name, with no folder, so the consolidated CSV
            // sits at the top level of the outer jar.
            // No module jar held a CSV entry when the file was never written.
            if (new File(location + File.separator + CSVFileName).exists())
                sourceFileMap.put(CSVFileName, CSVFileName);
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Create the outer zip file output stream");
            // FileOutputStream creates the outer jar or truncates an existing one.
            fout = new FileOutputStream(zipFileStr);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Create the zip out put stream");
            zout = new ZipOutputStream(fout);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Byte buffer");
            byte[] buffer = new byte[1024];
            // Iterate over each module jar
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "iterate through the module jars");

            // Fetch the files from Map
            Set<String> keys = sourceFileMap.keySet();

            // Iterate over each file
            for (String key: keys) {

                // Any read or write failure is rethrown and ends the whole build. The finally
                // block still closes the current entry and input stream.
                try {


                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "create the file input stream for the module jar");

                    String sourceFile = sourceFileMap.get(key);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "new FileInputStream");
                    fin = new FileInputStream(location + File.separator + sourceFile);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "put to zip");
                    zout.putNextEntry(new ZipEntry(sourceFile));

                    int length = -1;
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "Write to zip");

                    // read returns -1 at end of file, which ends the copy.
                    for (length = fin.read(buffer); length > 0; length = fin.read(buffer)) {
                        zout.write(buffer, 0, length);
                    }


                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                    throw e;
                } finally {

                    // The entry is closed even on failure so that zout can still be closed cleanly
                    // in the outer finally.
                    if (zout != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                "zout.closeEntry()");
                        zout.closeEntry();
                    }

                    if (fin != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                "fin.close();");
                        fin.close();
                    }
                }
            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Delete the module jar after addition to the ZIP");
            // This is reached only when every entry was written without an exception. Any failure
            // rethrows before this point, and the module jars stay in the temp directory.
            deleteFiles(sourceFileMap, location);

        } catch (FileNotFoundException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;
        } catch (IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } finally {
            // Closing zout writes the zip's central directory. The outer jar is not a readable
            // archive until this close has run.
            if (zout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "zout.close()");
                    zout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
            if (fout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "fout.close()");
                    fout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                "Delete the module jar after addition to the ZIP");


        // The upload runs only after the finally block has closed the streams, so it sends a
        // finished jar. Any exception above is rethrown, so nothing is uploaded when the build
        // fails.
        uploadFileToUCM(customizationSetID, zipFileStr, "Export", 0);
        // Also upload to the target UCM when the unified sandbox profile is enabled
        String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
        if (sandboxmode != null) {
            // Only the exact value "Y" triggers the second upload. A null or any other value skips
            // it.
            if ("Y".equals(sandboxmode)) {
                uploadToTargetUCM(csmJarName, zipFileStr);
            }
        }
    }

    /**
     * Same flow as generateCSOuterZipOnExport, with these differences. It reads
     * <module>/CS_<module>_BACKUP.jar, which has no set id. It adds no consolidated CSV and leaves
     * the module jars in place. The output is CS_<mdsFileId>_BACKUP.jar, e.g. "CS_15_BACKUP.jar",
     * uploaded as "BackupForImport".
     */
    public static void generateCSOuterBackupZipOnImport(CSMetadata csMetadata) throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                "after the individual modules have completed export");


        FileOutputStream fout = null;
        ZipOutputStream zout = null;
        FileInputStream fin = null;
        List<String> modules = null;
        Number customizationSetID = null;
        Number mdsFileId = null;
        String zipFileStr = null;

        try {

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Get ID from CSMO");
            customizationSetID = csMetadata.getId();
            mdsFileId = csMetadata.getMdsFileId();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Get the location from java.io.tmpdir");

            String location = System.getProperty("java.io.tmpdir");
            if (location == null || "".equals(location)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                      "System property java.io.tmpdir not set.");
                throw new Exception("System property java.io.tmpdir not set.");
            }
            // Pick the full path for file name
            zipFileStr = location + File.separator + "CS_" + mdsFileId +
                "_BACKUP.jar";
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Outer jar full path " + location + File.separator + "CS_" +
                    mdsFileId + "_BACKUP.jar");
            // An existing backup jar is neither rebuilt nor uploaded again.
            if (new File(zipFileStr).exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                        "File Exists: " + zipFileStr);
                return;
            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Get Modules from CSMO");
            modules = csMetadata.getModules();

            if (modules == null || "".equals(modules)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                      "No modules supplied.");
                throw new Exception("No modules supplied.");
            }

            Map<String, String> csMetadataMap = new HashMap<String, String>();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Init the CS MO attr map");

            initCSMetadataMap(csMetadataMap, csMetadata);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "form the child zip name");
            Map<String, String> sourceFileMap = new HashMap<String, String>();

            // Iterate over each module
            for (String moduleName: modules) {

                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                        "Get the module name: " + moduleName);

                String sourceFile =

                    (new StringBuilder().append(moduleName)).append(File.separator).append("CS_").append(moduleName).append("_BACKUP.jar").toString();
                // Modules without a backup jar are skipped and not in the outer jar.
                boolean fileExists = new File(location + File.separator + sourceFile).exists();
                if (!(fileExists)) {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "File: " + sourceFile + "does not exist.");
                    continue;
                }


                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", "File: " + sourceFile);


                sourceFileMap.put(moduleName, sourceFile);


            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Create the checksum file and add to list");

            // Set the checkSumFile details in the Map
            getCheckSumList(sourceFileMap, csMetadataMap, location);


            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Create the outer zip file output stream");
            fout = new FileOutputStream(zipFileStr);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "reate the zip out put stream");
            zout = new ZipOutputStream(fout);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Byte buffer");
            byte[] buffer = new byte[1024];
            // Iterate over each module jar
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "iterate through the module jars");

            // Fetch the files from Map
            Set<String> keys = sourceFileMap.keySet();

            // Iterate over each file
            for (String key: keys) {

                // A failure on one module jar is rethrown and stops the backup, so no upload
                // happens.
                try {


                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "create the file input stream for the module jar");

                    String sourceFile = sourceFileMap.get(key);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "new FileInputStream");
                    fin = new FileInputStream(location + File.separator + sourceFile);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "put to zip");
                    zout.putNextEntry(new ZipEntry(sourceFile));

                    int length = -1;
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "Write to zip");

                    for (length = fin.read(buffer); length > 0; length = fin.read(buffer)) {
                        zout.write(buffer, 0, length);
                    }


                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                    throw e;
                } finally {

                    if (zout != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                "zout.closeEntry()");
                        zout.closeEntry();
                    }

                    if (fin != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                "fin.close();");
                        fin.close();
                    }
                }
            }

        } catch (FileNotFoundException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;
        } catch (IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } finally {
            if (zout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "zout.close()");
                    zout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
            if (fout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "fout.close()");
                    fout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                "Delete the module jar after addition to the ZIP");

        // The streams are already closed here, so the uploaded backup jar is complete.
        uploadFileToUCM(customizationSetID, zipFileStr, "BackupForImport", 0);
    }




  /**
   * Invoke the UPLOADTOTARGET rest service of
   * CSMigratorServiceInterface to upload the zip file
   * to the target environment.
   * @param csmJarName - Name of the file to upload.
   * @param zipFilePath - Local file system location of the file to upload.
   */
  public static void uploadToTargetUCM(String csmJarName,String zipFilePath) {
    try {
      CSMigratorServiceInterface spiImplObj =
        (CSMigratorServiceInterface)CSMigratorServiceProvider.findService(CSMigratorServiceInterface.class,
                                                                          CSMigratorUIUtil.class);

      Map<String,String> params = new HashMap<String,String>();
      String sourceHostId = MetadataRevision.getLocalHostId();
      params.put ( "SRC_HOST_NAME",sourceHostId );
      params.put ( "FILE_NAME",csmJarName );
      params.put ( "FILE_PATH",zipFilePath );      
      // The service reply is an XML string, and the "status" entry of the map built from it
      // decides the outcome.
      String response = spiImplObj.invokeRestService("UPLOADTOTARGET",params);
      Map<String,Object> map = (Map<String,Object>)convertNodesFromXml(response);
      String status=(String)map.get("status");
      // The exception is caught by the handler below, so a non-SUCCESS status, like any other
      // failure, is only logged and never reaches the caller. The comparison ignores case, so
      // "success" also passes.
      if ( !(status.equalsIgnoreCase("SUCCESS")) ){
        throw new Exception("Error uploading the file to target environment: " + status);
      }
    } catch (ClassNotFoundException ce) {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                           "uploadToTargetUCM",
                                           "Exception occured: " + ce.getLocalizedMessage());

    } catch(Exception e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                            "uploadToTargetUCM",
                            "Exception occured " + e.getLocalizedMessage());
    }
  }

  
  /**
   * Invoke the upload method of the UCM file util class
   * through reflection. Get the UCM file
   * id and update the same in corresponding MDS file.
   * @param csId - CustSetMO Id to uniquely identify the CustSetMO in MDS.
   * @param zipFilePath - Local file system location of the zip file to upload.
   */
  public static void uploadFileToUCM(Number csId, String zipFilePath, String mode, int offset) {
    File file = null;
    Class csUCMClass = null;
    Object csUCMObject = null;

    Method uploadToUCMMethod = null;
    Class[] paramClasses = null;
    String ucmFileID = null;
    try {
      file = new File(zipFilePath);

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "init the map");
      // Each early return below logs and exits without uploading or updating any id, so the caller
      // sees no difference from success.
      if (!file.exists()) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Zip file: " + zipFilePath + " does not exist");
        return;
      }

      String appsMode = System.getProperty("oracle.fusion.appsMode");
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Check if the fusion apps mode is on");

      // Upload runs only when the system property is "true" in any case; an unset property or any
      // other value skips it.
      if (!"true".equalsIgnoreCase(appsMode)) {
        logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Not in fusion apps");
        return;
      }

      String ucmUtilClass = "oracle.apps.fnd.applcore.csm.view.UCMFileUtil";
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Get the class loader");
      ClassLoader cLoader = Thread.currentThread().getContextClassLoader();

      if (cLoader == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Class loader not found.");
        return;
      }
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Load the class");
      // The helper class is loaded by name through the thread's context class loader, so it is
      // resolved only at run time. A missing class ends in the Throwable handler below as a logged
      // warning.
      csUCMClass = cLoader.loadClass(ucmUtilClass);

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Check if the class is loaded");
      if (csUCMClass == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Class " + ucmUtilClass + " not loaded.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Create an instance of the FND util class");
      csUCMObject = csUCMClass.newInstance();

      paramClasses = new Class[] { java.lang.String.class };
      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "get the upload method");
      uploadToUCMMethod = csUCMClass.getMethod("uploadToUCM", paramClasses);

      if (uploadToUCMMethod == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "uploadToUCM method not found.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Invoke the upload method");
      ucmFileID = (String)uploadToUCMMethod.invoke(csUCMObject, zipFilePath);

      logInfo(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", "Update the MDS file id");
      // Mode "Upload" (any case) records the id in the incoming tracker. Any other mode records it
      // on the root of CS_<mdsFileId>_MO.xml.
      if (mode.equalsIgnoreCase("Upload"))
        updateUcmFileIdInIncomingTracker(csId, ucmFileID);
      else
        updateUcmFileId(csId, ucmFileID,mode,offset);

    } catch (Throwable e) {
      // This catches Throwable, so even Errors raised by the reflective call end here, and only
      // the message is logged.
      logWarning(CSMigratorUIUtil.class.getName(), "uploadFileToUCM", e.getMessage());
    }
  }

  /**
   * Remove all the backup per phase, except for the one that was required
   * for this run.
   * A temporary directory is created on As server for extracting import and backup zips.
   * So this method make sure only the required backup per phase is availble
   * in the temporary directory.
   */
  public static void deleteRedundantBackups(Number csId, String location) {
    File tmpDirectory = new File(location);
    if (!tmpDirectory.exists()) {
      return;
    }

    // listFiles returns null when the path is not a readable directory, hence the null check.
    File[] fileList = tmpDirectory.listFiles(new CSBackupFileFilter());

    if (fileList != null && fileList.length > 0) {
      for (int i = 0; i < fileList.length; i++) {
        File backupFile = fileList[i];
        if (backupFile != null) {
          String fileName = backupFile.getName();
          // Matching is by substring, so for csId 12 a backup whose name contains 123 or 512 is
          // also kept. Only filtered files whose names lack "12" anywhere are deleted, and delete
          // failures are ignored.
          if (!fileName.contains(csId.toString())) {
            backupFile.delete();
          }
        }
      }
    }

  }

  /**
   * Read the MDS DOM and update the attribute with provided ucm file id
   */
  private static void updateUcmFileId(Number customizationSetID, String fileID, String mode, int offset) throws
    MDSException {

    Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get CS_<ID>_MO.xml");
    Document csXML = getMutableMDSDocument("CS_" + mdsFileId +
                                           "_MO.xml", mMDSSession);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the root element");
    // This relies on the document's first child being the root element. The change is persisted
    // only by the flush below.
    Element root = (Element)csXML.getFirstChild();

    // Only the exact, case-sensitive mode "BackupForImport" writes UcmBackupFileId, and
    // getUcmFileId reads that attribute back only for mode "Restore". Every other mode shares
    // UcmFileId.
    if ("BackupForImport".equals(mode))
      root.setAttribute("UcmBackupFileId", fileID);
    else
      root.setAttribute("UcmFileId", fileID);
    mMDSSession.flushChanges();
  }

  private static void updateUcmFileIdInIncomingTracker(Number customizationSetID,
                                                       String fileID) throws MDSException {

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Get CS_<ID>_MO.xml");
    Document csXML = CSMigratorUtil.getIdFromIncomingTrackerDoc(true);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Get the tag Statuses");

    String parentTag = "incomingCsSetIdMap";
    String childTag = "incomingCsSetIdEntry";

    // Locate the incoming cs set id entries.
    NodeList mapTagList = csXML.getElementsByTagName(parentTag);

    NodeList csSetEntryList = null;
    if (mapTagList != null && mapTagList.getLength() > 0) {
      // Only the first incomingCsSetIdMap element is searched. When there is none, no entry
      // changes but the session is still flushed.
      Element csSetEntryElement = (Element)mapTagList.item(0);
      csSetEntryList = csSetEntryElement.getElementsByTagName(childTag);
    }

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "if the CsSetId found");
    if (csSetEntryList != null && csSetEntryList.getLength() > 0) {
      logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Iterate over diff statuses");
      for (int i = 0; i < csSetEntryList.getLength(); i++) {
        Element csSetIdEntryElement = (Element)csSetEntryList.item(i);
        String csSetId = csSetIdEntryElement.getAttribute("csSetId");

        logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker",
                "Get the value of csSetId: " + csSetId);
        // Every matching entry is updated, not only the first. Ids compare case-insensitively
        // against the number's string form, so 100 matches "100" but not "100.0".
        if (csSetId != null && !"".equals(csSetId) && csSetId.equalsIgnoreCase(customizationSetID + "")) {
          logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker",
                  "Set ucm file Id to: " + fileID);
          csSetIdEntryElement.setAttribute("UcmFileId", fileID);
          csSetIdEntryElement.setAttribute("modifiedOn",
                                           System.currentTimeMillis() + "");
          logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileIdInIncomingTracker", "Updated ucm file Id ");
        }
      }
    }
    mMDSSession.flushChanges();
  }

    public static void updateImportRestartFlag(Number customizationSetID, boolean flag) throws MDSException {

    // The restart flag always lives in the "Import" document at offset 0 and is stored as "true"
    // or "false".
    Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, "Import");

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get CS_<ID>_MO.xml");
    Document csXML = getMutableMDSDocument("CS_" + mdsFileId +
                                           "_MO.xml", mMDSSession);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the root element");
    Element root = (Element)csXML.getFirstChild();
        root.setAttribute("importRestartFlag", flag + "") ;

    mMDSSession.flushChanges();
  }

  /**
   * Get the UCM FIl eID from MDS and download the file
   */
  public static void downloadFileFromUCM(Number csId, String zipFilePath, String mode, int offset) {
    try {
      String appsMode = System.getProperty("oracle.fusion.appsMode");
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Check if the fusion apps mode is on");

      if (!"true".equalsIgnoreCase(appsMode)) {
        logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Not in fusion apps");
        return;
      }

      String ucmUtilClass = "oracle.apps.fnd.applcore.csm.view.UCMFileUtil";
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Get the class loader");
      ClassLoader cLoader = Thread.currentThread().getContextClassLoader();

      if (cLoader == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Class loader not found.");
        return;
      }
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Load the class");
      Class csUCMClass = cLoader.loadClass(ucmUtilClass);

      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Check if the class is loaded");
      if (csUCMClass == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Class " + ucmUtilClass + " not loaded.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Create an instance of the FND util class");
      Object csUCMObject = csUCMClass.newInstance();

      Class[] paramClasses = new Class[] { String.class, String.class };
      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "get the upload method");
      Method downloadFromUCMMethod = csUCMClass.getMethod("downloadFromUCM", paramClasses);

      if (downloadFromUCMMethod == null) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "uploadToUCM method not found.");
        return;
      }

      String ucmFileID = "";
      // Mode "Download" (any case) reads the id from the incoming tracker. Other modes read it
      // from the CS document root via getUcmFileId.
      if (mode.equalsIgnoreCase("Download"))
        ucmFileID = getUcmFileIdFromIncomingTracker(csId);
      else
        ucmFileID = getUcmFileId(csId, mode, offset);

      // DOM getAttribute returns an empty string, not null, for a missing attribute, so both
      // checks are needed. With no id nothing is downloaded and the target path is left untouched.
      if (ucmFileID == null || "".equals(ucmFileID)) {
        logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "File id not obrained from MDS.");
        return;
      }

      logInfo(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", "Invoke the upload method");
      downloadFromUCMMethod.invoke(csUCMObject, ucmFileID, zipFilePath);

    } catch (Throwable e) {
      logWarning(CSMigratorUIUtil.class.getName(), "downloadFileFromUCM", e.getMessage());
    }
  }

  /**
   * Read the MDS DOM and read the provided ucm file id
   */
  private static String getUcmFileIdFromIncomingTracker(Number customizationSetID) throws MDSException {
    String fileID = "";

    logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "Get CS_<ID>_MO.xml");
    Document csXML = CSMigratorUtil.getIdFromIncomingTrackerDoc(false);

    logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "Get the tag Statuses");

    String parentTag = "incomingCsSetIdMap";
    String childTag = "incomingCsSetIdEntry";

    // Locate the incoming cs set id entries.
    NodeList mapTagList = csXML.getElementsByTagName(parentTag);
    NodeList csSetEntryList = null;
    if (mapTagList != null && mapTagList.getLength() > 0) {
      Element csSetEntryElement = (Element)mapTagList.item(0);
      csSetEntryList = csSetEntryElement.getElementsByTagName(childTag);
    }

    logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "if the CsSetId found");
    Element csSetIdEntryElement = null;
    if (csSetEntryList != null && csSetEntryList.getLength() > 0) {
      logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker",
              "Iterate over diff statuses");
      for (int i = 0; i < csSetEntryList.getLength(); i++) {
        csSetIdEntryElement = (Element)csSetEntryList.item(i);
        // Entries are matched on their mdsFileId attribute. The first match is returned, and an
        // empty string when there is none.
        String csSetId = csSetIdEntryElement.getAttribute("mdsFileId");

        logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker",
                "Get the value of csSetId: " + csSetId);
        if (csSetId != null && !"".equals(csSetId) && csSetId.equalsIgnoreCase(customizationSetID + "")) {
          logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "get ucm fileId: ");
          fileID = csSetIdEntryElement.getAttribute("UcmFileId");
          logInfo(CSMigratorUIUtil.class.getName(), "getUcmFileIdFromIncomingTracker", "ucm fileId: " + fileID);
          return fileID;
        }
      }
    } else
      return fileID;
    return fileID;

  }

  /**
   * Read the MDS DOM and read the provided ucm file id
   */
  private static String getUcmFileId(Number customizationSetID, String mode, int offset) throws MDSException {
    Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get CS_<ID>_MO.xml");
    Document csXML = getMDSDocument("CS_" + mdsFileId +
                                    "_MO.xml", mMDSSession);

    logInfo(CSMigratorUIUtil.class.getName(), "updateUcmFileId", "Get the root element");
    Element root = (Element)csXML.getFirstChild();

    String fileID = null;
    // This is case-sensitive: only "Restore" reads the backup id written under mode
    // "BackupForImport", and any other mode reads UcmFileId.
    if ("Restore".equals(mode))
      fileID = root.getAttribute("UcmBackupFileId");
    else
      fileID = root.getAttribute("UcmFileId");

    return fileID;
  }

  /**
   * Prepare the UCM zip file. The file is
   * downloadde from UCM to temporary file location and
   * instead of the zip file. This makes sure that all the code
   * using the zipFilePath can access it without any modifications.
   */
  public static void prepareZipFromUCM(String zipFilePath, Number csId, String mode, int offset) {
    // The download goes to a side path, for example "/tmp/cs.zip" becomes "/tmp/cs.zip_UCM", so a
    // failed or skipped download leaves any existing zip in place.
    String ucmZipFilePath = zipFilePath + "_UCM";
    downloadFileFromUCM(csId, ucmZipFilePath, mode, offset);
    File ucmZipFile = new File(ucmZipFilePath);
    // downloadFileFromUCM logs and swallows all errors, so the existence of the side file is the
    // only signal that a download happened.
    if (!ucmZipFile.exists())
      return;

    File zipFile = new File(zipFilePath);
    // The old zip is removed first because File.renameTo can fail on some platforms when the
    // destination already exists.
    if (zipFile.exists())
      zipFile.delete();

    ucmZipFile.renameTo(zipFile);
  }

  private static void initCSMetadataMap(Map<String, String> csMetadataMap, CSMetadata csMetadata) {

    logInfo(CSMigratorUIUtil.class.getName(), "initCSMetadataMap", "Init the CS MO attr map");
    // getId must be non-null. The + "" conversions below would store the text "null" for a null
    // value.
    csMetadataMap.put("id", csMetadata.getId().toString());
    csMetadataMap.put("name", csMetadata.getName());
    csMetadataMap.put("description", csMetadata.getDescription());
    csMetadataMap.put("createdBy", csMetadata.getCreatedby());
    csMetadataMap.put("createdOn", csMetadata.getCreatedOn() + "");
    csMetadataMap.put("patchLevel", csMetadata.getPatchLevel());
    csMetadataMap.put("isDownloadable", csMetadata.isDownloadable() + "");
    csMetadataMap.put("modules", getModulesFromList(csMetadata.getModules()));
    csMetadataMap.put("isUnifiedSandboxEnabled",
                      csMetadata.getSandboxEnabledflag());
    csMetadataMap.put("latestMetaRevisionOfSource",
                      csMetadata.getLatestMetaRevisionOfSource());
    csMetadataMap.put("fullCSExport", csMetadata.getFullCSExport());

    CSExtensionMetadata csVerticalMetadata = csMetadata.getCSVerticalMetaData();
    logInfo(CSMigratorUIUtil.class.getName(), "initCSMetadataMap", "Init the Vertical attr map");
    if (csVerticalMetadata != null) {
      csMetadataMap.put("verticalName", csVerticalMetadata.getExtensionName());
      csMetadataMap.put("verticalShortName",
                        csVerticalMetadata.getExtensionShortName());
      csMetadataMap.put("verticalId", csVerticalMetadata.getId());
      csMetadataMap.put("version", csVerticalMetadata.getVersion());
      csMetadataMap.put("verticalCompatibleRelease", csVerticalMetadata.getCompatibleRelease());
    }

    CSExtensionMetadata csHorizontalMetadata = csMetadata.getCSHorizontalMetaData();
    logInfo(CSMigratorUIUtil.class.getName(), "initCSMetadataMap", "Init the Horizontal attr map");
    if (csHorizontalMetadata != null) {
      csMetadataMap.put("horizontalName",
                        csHorizontalMetadata.getExtensionName());
      csMetadataMap.put("horizontalShortName",
                        csHorizontalMetadata.getExtensionShortName());
      csMetadataMap.put("horizontalId", csHorizontalMetadata.getId());
      // Both extension blocks write the same "version" key, so when vertical and horizontal
      // metadata are both present the horizontal version replaces the vertical one.
      csMetadataMap.put("version", csHorizontalMetadata.getVersion());
      csMetadataMap.put("horizontalCompatibleRelease",
                        csHorizontalMetadata.getCompatibleRelease());
    }
  }

  private static String getModulesFromList(List<String> modules) {
    logInfo(CSMigratorUIUtil.class.getName(), "getModulesFromList", "list of modules to comma separated string");
    StringBuffer moduleStr = new StringBuffer();
    boolean first = true;
    for (String module : modules) {
      if (first) {
        // For ["a","b"] this yields "a,b", and an empty list yields "".
        moduleStr = moduleStr.append(module);
        first = false;
      } else
        moduleStr = moduleStr.append("," + module);

    }
    return moduleStr.toString();
  }

  private static List<String> getListFromModules(String modulesStr) throws Throwable {
    logInfo(CSMigratorUIUtil.class.getName(), "getMgetListFromModulesodulesFromList",
            "Convert a , separated string to List of modules");
    List<String> moduleList = null;
    // A null or empty string yields null rather than an empty list, so callers must handle null.
    if (modulesStr != null && !modulesStr.isEmpty()) {
      moduleList = new ArrayList<String>();
      // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives "a" and "b" while
      // "a, b" gives "a" and " b".
      StringTokenizer strTok = new StringTokenizer(modulesStr, ",");
      while (strTok.hasMoreTokens()) {
        String moduleName = strTok.nextToken();

        // Only modules that pass isModuleLoaded are kept, so the result may be shorter than the
        // input or empty.
        if (isModuleLoaded(moduleName))
          moduleList.add(moduleName);
      }
    }

    return moduleList;
  }

  private static boolean isModuleLoaded(String moduleName) throws Throwable {
    boolean result = false;

    result = !isModuleExcluded(moduleName, null, null, 0);
    Map<String, CSMigrationMetadata> supportedModulesinEnv =
      getModuleSetSupportedInEnvironment(null, null, 0, false, false);
    result = supportedModulesinEnv.containsKey(moduleName);
    return result;
  }


    private static void getCheckSumList(Map<String, String> fileModuleMap, Map<String, String> csMetadataMap, String location) 
        throws NoSuchAlgorithmException, FileNotFoundException, IOException
    {
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Create the checksum for individual modules");
        
        Properties checkSumProp = new Properties();     
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Set of module names");
        // Iterate for each of the module individually and get the file location and corresponding checksum. Add to the properties object.
        Set<String> moduleNames = fileModuleMap.keySet();   
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Iterate over each file");
        for(String module: moduleNames) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "get the file location");
            String fileLoc = location + File.separator + fileModuleMap.get(module);
            
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "get the chksum for the file location");
            String checkSum = getCheckSumForFile(fileLoc);
            
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "init the map");
            checkSumProp.put(module, checkSum);
        }
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Set of CS Meta Object Properties");
        // Add CS Meta Object Properties to the props file
        Set<String> csMOAttrs = csMetadataMap.keySet();
        for(String csMOAttr: csMOAttrs) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "insert into the properties CSAttrs details");
            checkSumProp.put(csMOAttr, csMetadataMap.get(csMOAttr));
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "inserted into the properties: "+csMOAttr+" :: "+csMetadataMap.get(csMOAttr));
        }
        
        String checkSumFileLoc = location + File.separator + "CSCheckSum.properties";
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Checksum properties file location");
        // write the properties to a file
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "");
        
        FileOutputStream checkSumOut = new FileOutputStream(new File(checkSumFileLoc));
        checkSumProp.store(checkSumOut, "Store the chksum properties file");
        checkSumOut.close();
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Put the check sum file details in the map for zip");
        
        // fileModuleMap has the details of the files corresponding to modules
        // Insert the check sum properties file in the fileModuleMap so that it gets zipped.
        fileModuleMap.put("CSCheckSum.properties", "CSCheckSum.properties");            
    }

    /*
     * Get the check sum value for a file in hex format.
     */
    private static String getCheckSumForFile(String fileLoc) 
        throws NoSuchAlgorithmException, FileNotFoundException, IOException 
    {      
        
        String checkSum = null;
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "form the message digest with MD5");
        MessageDigest md = MessageDigest.getInstance( "MD5" );
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "Create the input stream");
        // Create the input stream
        InputStream fin = new FileInputStream(fileLoc);
        try {
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "create the digest input stream");
            fin = new DigestInputStream(fin, md);
            byte[] dataBytes = new byte[1024];
            int nread = 0;
            while ((nread = fin.read(dataBytes)) != -1) md.update(dataBytes, 0, nread);
        }
        finally {
            try {
                logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "Closing the File Inpustream");
                fin.close(); 
            }
            catch(IOException e) {   
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", e.getLocalizedMessage());
            }
        }  

        // get the byte format value of the file check sum
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "get the byte checksum");
        byte[] digest = md.digest();
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "convert the byte to hex format method");
        // convert the byte format of the value to hex
        StringBuffer hexString = new StringBuffer();
        for (int i=0;i<digest.length;i++) {
          hexString.append(Integer.toHexString(0xFF & digest[i]));
        }
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "get the check sum as string");
        checkSum = hexString.toString();        
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "Return check sum");
        return checkSum;
    }

    private static void deleteFiles(Map<String, String> sourceFileMap, String location) 
    {
        Set<String> keys = sourceFileMap.keySet();
        for(String key: keys) {
            String sourceFile = sourceFileMap.get(key);
            File sFile = new File(location + File.separator + sourceFile);
            if(sFile.exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "deleteFiles", "Delting file: " + location + File.separator + sourceFile);
                sFile.delete();
            }
        }
    }

    /**
     * Method that takes care of extracting the outer backup zip file from the java.io.tmpdir directory.
     * @param pfileName: File name of the outer zip
     * @return always null
     * @throws Exception
     */
    public static CSMetadata extractCSOuterBackupZipOnImport(String pfileName) 
        throws Exception 
    {
            
        CSMetadata csMetadata = null;
        try {
            String location = System.getProperty("java.io.tmpdir");
            logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnImport",  "Location ofjava.io.tmpdir : " + location);
            
            if(location == null || "".equals(location)) {
                Exception e = new Exception("System property java.io.tmpdir not set.");
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  e.getLocalizedMessage());
                throw e;
            }

            //unzip the outer zip
            String zipFileStr = location + File.separator + pfileName;
            logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Outer jar full path" + zipFileStr);
        
            ZipFile zipFile = new ZipFile(zipFileStr);
            
            Enumeration en = zipFile.entries();
            logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore", "Iterating over the zip files entries.");
            while(en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                String fileName = entry.getName();
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Zip file: " + fileName);
                File destFilePath = new File(location, fileName);
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Dest File path: " + destFilePath);
                // skip entries that would be written outside the extraction directory
                if(!destFilePath.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
                    continue;
                }
                destFilePath.getParentFile().mkdirs();
                if(entry.isDirectory()) {
                    continue;
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Get the InputStream for current entry of the zip file");
                //get the InputStream for current entry of the zip file using InputStream method
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));            
                int b;
                byte buffer[] = new byte[1024];

                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "read the current entry from the zip file, extract it");
                FileOutputStream fos = new FileOutputStream(destFilePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

                while((b = bis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, b);
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "flush the output stream and close it");
                bos.flush(); 
                bos.close();    

                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore", "close the input stream.");
                bis.close(); 
            } 
            zipFile.close();
        }catch(IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  e.getLocalizedMessage());
            throw e;
        }
        return csMetadata;
    
    }

    /**
     * Unzips the outer zip file found in the java.io.tmpdir directory, drops the modules that are not supported
     * in the current environment, verifies the module files against the stored check sums and returns the CS metadata.
     * <br> The CS module names are derived from the top level folder of each zip entry.
     * @param pfileName: File name of the outer zip
     * @return
     * @throws Throwable
     * 
     */
    public static CSMetadata extractCSOuterZipOnImport(String pfileName) 
        throws Throwable 
    {
        return extractCSOuterZipOnImport(pfileName, null);
    }

    // csId: the set whose stored module exclusion applies; null for an archive not loaded yet.
    public static CSMetadata extractCSOuterZipOnImport(String pfileName, Number csId) 
        throws Throwable 
    {
            
        CSMetadata csMetadata = null;
        try {
            Map<String, String> moduleFileMap = new HashMap<String, String>(); 
            String location = System.getProperty("java.io.tmpdir");
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Location of java.io.tmpdir" + location);
            
            if(location == null || "".equals(location)) {
                Exception e = new Exception("System property java.io.tmpdir not set.");
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  e.getLocalizedMessage());
                throw e;
            }

            //unzip the outer zip
            String zipFileStr = location + File.separator + pfileName;
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Outer jar full path" + zipFileStr);
        
            ZipFile zipFile = new ZipFile(zipFileStr);
            
            // zip file location map by module names
            Enumeration en = zipFile.entries();
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "Iterating over the zip files entries.");
            while(en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                String fileName = entry.getName();
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Zip file: " + fileName);
                if(fileName.endsWith("csv"))
                    continue;
                String moduleName = null;
                File destFilePath = new File(location, fileName);
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Dest File path: " + destFilePath);
                // skip entries that would be written outside the extraction directory
                if(!destFilePath.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
                    continue;
                }
                destFilePath.getParentFile().mkdirs();
                if(entry.isDirectory()) {
                    continue;
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Get the InputStream for current entry of the zip file");
                //get the InputStream for current entry of the zip file using InputStream method
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));            
                int b;
                byte buffer[] = new byte[1024];

                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "read the current entry from the zip file, extract it");
                FileOutputStream fos = new FileOutputStream(destFilePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

                while((b = bis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, b);
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "flush the output stream and close it");
                bos.flush(); 
                bos.close();    

                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "close the input stream.");
                bis.close(); 

                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "get the full path");
                String fullPath = destFilePath.getAbsolutePath();
                if(!fileName.contains("CSCheckSum.properties"))
                    moduleName = fileName.substring(0, fileName.indexOf("/"));
                else
                    moduleName = fileName.substring(fileName.lastIndexOf("/")+1);
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "put it in the map for checksum verification");
                moduleFileMap.put(moduleName, fullPath);
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport" , "Module name: " + moduleName + " , fullPath: "+fullPath);
            }
            zipFile.close();
            // verify and get the CSMetadata
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport" , "Check the individual check sum and get the CSMetadata");
            // Get all the supported modules in the receiving Env
            Map<String,CSMigrationMetadata> supportedModulesMap = 
                getModuleSetSupportedInEnvironment(csId,"Import",0,false,false);
            // Remove the modules in the zip that are not supported in the receiving Env
            if(!moduleFileMap.isEmpty()){
                Map<String, String> moduleFileMapCopy = new HashMap<String, String>(moduleFileMap); 
                // iterate over the copy so that entries can be removed from the original map
                Set<String> modulesInZip = moduleFileMapCopy.keySet();
                for (String moduleName : modulesInZip) {
                    if(!supportedModulesMap.containsKey(moduleName)
                      && !moduleName.equals("CSCheckSum.properties")) {
                        //The current module is exported but not supported in the current tenant Env.
                        moduleFileMap.remove(moduleName);
                    }
                }       
            }
            csMetadata = getMetadataWithCheckSumVerification(moduleFileMap);
            
            // Once verified delete the check sum file as it is of no use
            File sFile = new File(location + File.separator + "CSCheckSum.properties");
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport" , "delete checksum : " + location + File.separator + "CSCheckSum.properties");
            sFile.delete();   
            
        }catch(IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", e.getLocalizedMessage());
            throw e;
        }
        return csMetadata;
    
    }   

    
    private static CSMetadata getMetadataWithCheckSumVerification(Map<String, String> moduleFileMap) 
        throws Throwable
    {
        
        CSMetadata csMetadata = null;
        logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "Checks the individual modyle files using the check sum file stored.");
        if(moduleFileMap != null && !moduleFileMap.isEmpty()) {
            String chkSumFilePath = moduleFileMap.get("CSCheckSum.properties");
            if(chkSumFilePath != null && !"".equals(chkSumFilePath)) {
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "initialize the properties file");
                File chkSumFile = new File(chkSumFilePath);
                FileInputStream fin = new FileInputStream(chkSumFile);
                Properties chkSumProperties = new Properties();
                chkSumProperties.load(fin);
                fin.close();
                
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "delete the chksum entry");
                moduleFileMap.remove("CSCheckSum.properties");
                
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "Get the modules");
                Set<String> modules = moduleFileMap.keySet();
                
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "iterate and read the check sum for each module in the properties file");
                for(String module: modules) {
                    logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get chk sum from properties file");
                    String chkSumOld = chkSumProperties.getProperty(module);

                    String fileLoc = moduleFileMap.get(module);
                    logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get the file loc: " + fileLoc);
                    String chkSumNew = getCheckSumForFile(fileLoc);
                    logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get the actual chk sum for the file: " + chkSumNew);

                    if(!chkSumNew.equals(chkSumOld)) {
                        ResourceBundle rBundle = new CSMigrationResourceBundle();
                        Locale locale = ADFContext.getCurrent().getLocale();
                        if (locale == null) {
                            locale = Locale.getDefault();
                        }
                        String bundleName = rBundle.getClass().getName();
                        rBundle = ResourceBundle.getBundle(bundleName, locale);
                        String message = rBundle.getString("INVALID_ZIP");           
                        getADFLogger().throwing(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", new Exception(message));
                        throw new Exception(message);
                    }
                }            
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get the CS Metadata from the properties file");
                csMetadata =  getCSMetadataFromProperties(chkSumProperties);           
            }else {
                throw new Exception("verifyWithCheckSum: Check Sum properties file not present in the zip.");
            }
        }else {
            throw new Exception("verifyWithCheckSum: zip File Entries cannot be entry.");
        }
        return csMetadata;
    }
    
    private static CSMetadata getCSMetadataFromProperties(Properties attrProperties) 
        throws Throwable
    {
            
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromProperties", "Get the CS Meta data from the properties");
        CSMetadata csMetadata = null;
        // retrieve the name and id and forma the CS metadata object from the CSAttrProperties object
        String name = attrProperties.getProperty("name");
        Number id = new BigInteger(attrProperties.getProperty("id"));
        String description = attrProperties.getProperty("description");
        List<String> modules = getListFromModules(attrProperties.getProperty("modules"));
        String createdBy = attrProperties.getProperty("createdBy");
        String createdOnStr= attrProperties.getProperty("createdOn");
        Long createdOn = new Long(createdOnStr);
        String patchLevel = attrProperties.getProperty("patchLevel");
        boolean downloadable = Boolean.parseBoolean(attrProperties.getProperty("isDownloadable"));
        csMetadata = new CSMetadata(name, Long.valueOf(0L), id, description, modules, createdBy, createdOn, patchLevel, downloadable);
        //vertical
        String verticalShortName = attrProperties.getProperty("verticalShortName");
        if(verticalShortName != null && !verticalShortName.isEmpty())
        {
            String verticalName = attrProperties.getProperty("verticalName");
            String verticalId = attrProperties.getProperty("verticalId");
            String verticalVersion = attrProperties.getProperty("version");
            String verticalCompatibleRelease = attrProperties.getProperty("verticalCompatibleRelease");
            CSExtensionMetadata csVerticalMetaData = new CSExtensionMetadata(verticalId,"0",verticalShortName,verticalName,verticalVersion,verticalCompatibleRelease,"VERTICAL");
            csMetadata.setCSVerticalMetaData(csVerticalMetaData);
        }
        //horizontal
        String horizontalShortName = attrProperties.getProperty("horizontalShortName");
        if(horizontalShortName != null && !horizontalShortName.isEmpty()){
            String horizontalName = attrProperties.getProperty("horizontalName");
            String horizontalId = attrProperties.getProperty("horizontalId");
            String horizontalVersion = attrProperties.getProperty("version");
            String horizontalCompatibleRelease = attrProperties.getProperty("horizontalCompatibleRelease");
            CSExtensionMetadata csHorizontalMetaData = new CSExtensionMetadata(horizontalId,"0",horizontalShortName,horizontalName,horizontalVersion,horizontalCompatibleRelease,"HORIZONTAL");
            csMetadata.setCSHorizontalMetaData(csHorizontalMetaData);
        }
        
        //Unified Sandbox Flag
        String sandboxEnabledflag = attrProperties.getProperty("isUnifiedSandboxEnabled");  
        if(sandboxEnabledflag!= null && !sandboxEnabledflag.isEmpty()){
            csMetadata.setSandboxEnabledflag(sandboxEnabledflag);
        }else{
            csMetadata.setSandboxEnabledflag("N");
        }
        
        String latestMetaRevisionOfSource = attrProperties.getProperty("latestMetaRevisionOfSource");
        if(latestMetaRevisionOfSource!= null && !latestMetaRevisionOfSource.isEmpty()) {
            csMetadata.setLatestMetaRevisionOfSource(latestMetaRevisionOfSource);  
        }
        
        String fullCSExport = attrProperties.getProperty("fullCSExport");
        if(fullCSExport!= null && !fullCSExport.isEmpty()) {
            csMetadata.setFullCSExport(fullCSExport);  
        }
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromProperties", "Formed the CS Meta data from the properties");
        return csMetadata;
    }
    
    public static void resetTaskFlows(String[] taskFlows) {
            Arrays.fill(taskFlows, "/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1");

    }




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
            if (csMetadata != null && ("Import".equals(mode) || "Restore".equals(mode))){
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
                finalModuleList = new ArrayList<CSMigrationMetadata>();
                if (modulesInMDS != null && !modulesInMDS.isEmpty()) {
                    for (String moduleName : modulesInMDS) {
                        if (allModulesInEnvMap.containsKey(moduleName)){
                              finalModuleList.add(allModulesInEnvMap.get(moduleName));
                        }
                    }
                    sortCSMigrationMetadata(finalModuleList);
                }
            } else {
                // If the set data exists but lists no modules, an empty list is returned.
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



    /**
     * Holds the cycle path text built during detectCycle. It is reset when detectCycle starts and
     * cleared again before the text is returned.
     */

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
            Class mdsMigratorClass = Class.forName("oracle.adfinternal.customizationset.mds.CSMdsMigrator");
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Initializing CSMdsMigrator instance..");
            Object mdsMigratorInstance = mdsMigratorClass.newInstance(); // uses the no-argument constructor
            // getDeclaredMethod matches the exact parameter types Number, String and Map, and
            // finds only methods declared on that class, not inherited ones.
            Method method =
                mdsMigratorClass.getDeclaredMethod("restoreCustomizationSet", params);
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Invoking MDS Restore...");
            // An exception thrown inside the restore arrives wrapped in InvocationTargetException,
            // whose own message is normally null, so the ERRORED detail below takes its cause's.
            method.invoke(mdsMigratorInstance, pCustomizationId, pCustomizationSetLoc, criteriaMap);
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet", "Invoked MDS Restore using reflection");
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "restoreCustomizationSet",
                                  cause.getLocalizedMessage());
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "Exception Occurred in ADF Import", cause.getLocalizedMessage(), "Restore",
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
  if (metadata == null) {
    // no data return here
    return;
  }
  addReleaseInfoToCriteria(deployedApplicationCriteriaMap, metadata.getPatchLevel());
  addVerticalDetailsToCriteriaMap(metadata, deployedApplicationCriteriaMap);
  addHorizontalDetailsToCriteriaMap(metadata, deployedApplicationCriteriaMap);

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
           if (!lockRepositoryinSandboxarchive(archive)) {
               throw new Exception("Exception while acquiring lock");
           }
           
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
               sandboxIdArray[0] = csmSandbox.getId();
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
        Thread csmStatusCheckThread = new Thread( new CSMStatusCheckThread(csmTaskPool, csSetId, offset, deployedApplicationCriteriaMap));
        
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
        objectList[0] = patchLevel;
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
    
   



  /**
   * The lock is on the class, so restores in this JVM run one at a time. Sandbox validation and
   * teardown run before the NOT_STARTED check, so they happen even when the restore has already
   * begun.
   */
  public static synchronized void startRestore(Number csSetId, Map<String, Object[]> deployedApplicationCriteriaMap, int offset) throws Throwable{
    List<CSMigrationMetadata> customizableModules = getAllCustomizableModules(csSetId, "Restore", offset);
    CSMetadata csMetadata = getCustomizationSetMDSData(csSetId, offset);
    // Check sandbox mode

       String sandboxmode = getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
   
    // Only the exact value "Y" enables sandbox handling; null or any other value skips it.
    if (null !=  sandboxmode && sandboxmode.equals("Y")) {
        
     Map<String, String> validationMap = validateCSMSandboxForRestore(csSetId, offset);
     if(!validationMap.isEmpty()){
        String validationError="";
        // TEXT wins over WARNING_TEXT; when both are absent the exception message is null.
        if(validationMap.get("TEXT")!=null && !validationMap.get("TEXT").isEmpty())
            validationError= validationMap.get("TEXT");
        else
            validationError= validationMap.get("WARNING_TEXT");
        CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "startRestore", "Restore Validation Failed "+validationError);
        // Any non-empty validation map aborts the restore, even one that holds only WARNING_TEXT.
        throw new Exception(validationError);
       }
             
             
            try {
                destroyCSMSandbox(csSetId, offset, deployedApplicationCriteriaMap);
            } catch (Exception e) {
                    // All three trackers are marked before the original exception is rethrown, so
                    // the caller still sees the teardown cause.
                    updateOverAllStatus(csSetId, "Restore", "ERRORED", offset);
                    CSMigratorUtil.updateStatusIncomingTracker(csSetId + "", "ERRORED", null);
                    CSMigratorUtil.updateDeltaCsSetIdsStatus(csSetId + "", "INVALID");
                    CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "startRestore", "Error in Unpublishing CSM Sandbox and Metadata Revision. ");
                    throw e;
            }
    }
    
    // The restore proceeds only from NOT_STARTED. Any other status returns silently, after any
    // sandbox teardown above.
    if(!"NOT_STARTED".equals(csMetadata.getRestoreStatus())){
      return;
    }
    // These calls add entries to the caller's criteria map in place.
    addVerticalDetailsToCriteriaMap(csMetadata, deployedApplicationCriteriaMap);
    addHorizontalDetailsToCriteriaMap(csMetadata, deployedApplicationCriteriaMap);
    
    List<String> excludeModules = new ArrayList<String>();

    //UCM Details 
    Number mdsFileId = CSMigratorUtil.getMDSFileId(csSetId, offset, "Restore");
    // For example, mdsFileId 42 gives "CS_42_BACKUP.jar" under java.io.tmpdir.
    String backupFileName = "CS_" + mdsFileId + "_BACKUP.jar";
    
    //Creating CS_ID_BACKUP.jar file
    String backupFileNamePath = System.getProperty("java.io.tmpdir").toString() + File.separator + backupFileName;
    // The jar is downloaded only in apps mode; otherwise it must already be in the temp dir, or
    // the check below throws.
    if("true".equals(System.getProperty("oracle.fusion.appsMode"))){
      downloadFileFromUCM(csSetId, backupFileNamePath, "Restore", offset);
    }
    
    //if not exists throw exception
    if (new File(backupFileNamePath).exists() == false) {
        throw new Exception(backupFileName + " does not exist. Restore process cannot proceed.");
    }

    // Extraction happens before the status becomes IN_PROGRESS, so a failure here leaves the
    // recorded status unchanged.
    extractCSOuterBackupZipOnImport(backupFileName);

    //update MDS status
    updateOverAllStatus(csSetId, "Restore", "IN_PROGRESS", offset);
    CSMigratorUtil.updateStatusIncomingTracker(csSetId + "", "IN_PROGRESS", null);
    //Restoring Metadata files
    startMDSRestore(csSetId, System.getProperty("java.io.tmpdir"), deployedApplicationCriteriaMap);
    //Restoring OPSS files
    startOperationWithDependency(csSetId, deployedApplicationCriteriaMap, "Restore", offset, customizableModules);  
    
}

  public static void startImplicitImportThread(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) {
    CSMImplicitImportThread implicitImportRunnableObject = new CSMImplicitImportThread(custSetId, deployedApplicationCriteriaMap);
    // The thread is started and no handle is kept, so callers cannot join it or learn when it
    // ends.
    Thread implicitImportThread = new Thread(implicitImportRunnableObject);
    implicitImportThread.start();
  }
  
  public static void startRestartImportThread(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) {
    // The extra true argument marks this run as a restart of the import.
    CSMImplicitImportThread implicitImportRunnableObject = new CSMImplicitImportThread(custSetId, deployedApplicationCriteriaMap, true);
    Thread implicitImportThread = new Thread(implicitImportRunnableObject);
    implicitImportThread.start();
  }
 
  /**Method to check if restart is required or not.
   * @param mode
   * @param customizationSetID
   * @return true if the last timestamp of the mode is more than an hour old
   */
  public static boolean loadRestartWarningPopup(String mode, Number customizationSetID) throws Exception {
    boolean result = false;
    String timeStampKey = null;
    // An unknown mode, a missing status map or a missing key all give false.
    if ("Export".equals(mode)) {
        timeStampKey = "exportTimestamp";
    } else if ("Import".equals(mode)) {
        timeStampKey = "importTimestamp";
    } else if ("Restore".equals(mode)) {
        timeStampKey = "restoreTimestamp";
    }
    if (timeStampKey == null) {
        return result;
    }
    Map<String, String> timeMap = CSMigratorUtil.getCustomizationSetStatus(customizationSetID, 0);
    if(timeMap == null){
        return result;
    }
    String lastTimestampStr = timeMap.get(timeStampKey);
    if (lastTimestampStr == null) {
        return result;
    }
    // The timestamp is epoch millis held as a string; a non-numeric value throws
    // NumberFormatException.
    long lastTimestamp = Long.parseLong(lastTimestampStr);
    long currentTimestamp = System.currentTimeMillis();
    long timeDifference = currentTimestamp - lastTimestamp;
    // The difference must be strictly more than 3,600,000 ms. For example, stored 1,000,000 and
    // now 4,600,001 gives 3,600,001, which is true; exactly one hour is false.
    if (timeDifference > 60 * 60 * 1000L) {
        result = true;
    }
    return result;
}
  
  public static void updateIndividualModulesOnRestart(CSMetadata csMetadata, String mode, String status, String detailMessage, String shortMessage) throws Exception {
    // Every module gets the same status and messages. The two timestamps come from separate clock
    // reads and can differ by a millisecond.
    List<String> modulelist = csMetadata.getModules();
      for (String moduleName : modulelist) {
          CSMigratorUtil.updateCustomizationSetStatus(csMetadata.getId(), moduleName, status, detailMessage, shortMessage, mode, false, System.currentTimeMillis(), System.currentTimeMillis());
      }
      
  }

  
  /**
   * A jar counts as Rel 7 when any entry name contains "CS_ADF_OPSS". For example, location
   * "/tmp/cs" and id 7 give /tmp/cs/ADF/CS_ADF_7.jar. A missing jar returns false rather than
   * throwing.
   */
  public static boolean isRel7Jar(Number pCustomizationId, String pCustomizationSetLoc) throws IOException {
    boolean result = false;
    CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isRel7Jar", "Check if it is a Rel 7 jar");
    String zipFilePath = pCustomizationSetLoc + File.separator + "ADF" + File.separator + "CS_ADF_" + pCustomizationId + ".jar";
    if (!new File(zipFilePath).exists()) {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isRel7Jar", "Jar file does not exist: " + zipFilePath);
      return result;
    }

    ZipFile zipFile = new ZipFile(zipFilePath);
    Enumeration en = zipFile.entries();
    while (en.hasMoreElements()) {
      ZipEntry entry = (ZipEntry)en.nextElement();
      String fileName = entry.getName();
      if (fileName != null && fileName.contains("CS_ADF_OPSS")) {
        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isRel7Jar", "Rel 7 jar checked.");
        result = true;
        break;
      }
    }
    zipFile.close();
    return result;
  }

  public static boolean checkReleaseCompatibility(String jarPatchLevel, String currentPatchLevel) throws IOException {
    CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "checkReleaseCompatibility", "Check if it is a compatible jar to import");
    boolean result = true;
    if (jarPatchLevel == null || currentPatchLevel == null) {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "checkReleaseCompatibility", "Either jar version or current environment version is null.");
      return result;
    }
    result = jarPatchLevel.equalsIgnoreCase(currentPatchLevel);

    CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "checkReleaseCompatibility", "Retun result: " + result);

    return result;

  }

  /**
   * True only when the session, its options, its version context and a sandbox usage all exist;
   * each missing link logs at severe and gives false.
   */
  public static boolean isSandboxActivated() {
    boolean result = false;
    ADFContext ctx = ADFContext.getCurrent();
    MDSSession mMDSSession = (MDSSession)ctx.getMDSSessionAsObject();
    if (mMDSSession != null) {
      SessionOptions mdsSessionOptions = mMDSSession.getSessionOptions();
      if (mdsSessionOptions != null) {
        VersionContext vCtx = mdsSessionOptions.getVersionContext();
        if (vCtx != null) {
          SandboxUsage sandboxUsage = SandboxHelper.getSandboxUsage(vCtx);
          if (sandboxUsage != null) {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "Sandbox is activated.");
            result = true;
          } else {
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "Sandbox is not activated.");
          }
        } else {
          CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "MDS Version Context is null.");
        }
      } else {
        CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "MDS Session Options not found.");
      }
    } else {
      CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isSandboxActivated", "MDS Session not found.");
    }
    return result;
  }
  
  private static String getAttributeValueCSMO(String optionName, Number customizationSetID, int offset) throws Exception{
      //Get the mdsFileId for reading/writing the CS_ID_MO.xml file
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, null);
      //Get the MDS Session.
      logInfo(CSMigratorUIUtil.class.getName(), "getStoredProfileOption", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      //Get the CS_<ID>_MO.xml
      logInfo(CSMigratorUIUtil.class.getName(), "getStoredProfileOption", "Get CS_<ID>_MO.xml");
      Document csXML = getMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      //Parse the document and get attribute value
      logInfo(CSMigratorUIUtil.class.getName(), "getStoredProfileOption", "Get the root element");
      //Get the profile option value
      Element root = (Element)csXML.getFirstChild();
      // The first child must be the root element, or the cast fails. A missing attribute yields an
      // empty string, not null.
      String profileValue = root.getAttribute(optionName);
      return profileValue;
  }
  
  private static void setAttributeCSMO(String optionName, String optionValue, Number customizationSetID, int offset) throws Exception{
      //Get the mdsFileId for reading/writing the CS_ID_MO.xml file
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, null);
      //Get the MDS Session.
      logInfo(CSMigratorUIUtil.class.getName(), "setStoredProfileOption", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      //Get the CS_<ID>_MO.xml
      logInfo(CSMigratorUIUtil.class.getName(), "setStoredProfileOption", "Get CS_<ID>_MO.xml");
      Document csXML = getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      //Get the root element of the document
      logInfo(CSMigratorUIUtil.class.getName(), "setStoredProfileOption", "Get the root element");
      //Set the profile option value in the xml.
      Element root = (Element)csXML.getFirstChild();
      root.setAttribute(optionName, optionValue);
      // The attribute change is held in the session until this flush writes it to MDS.
      mMDSSession.flushChanges();
  }
  
  /**
   * A value is read only for Import or Restore and only after the backup reached SUCCESS;
   * otherwise null is returned.
   */
  private static String getPFValueFromMDS(String optionName, Number custSetId, String mode, int offset) throws Throwable{
      String result = null;
      //Check valid args
      if(custSetId != null && mode != null && ("Import".equals(mode) || "Restore".equals(mode))){
          CSMetadata metadata = getCustomizationSetMDSData(custSetId, offset);
          if ("SUCCESS".equals(metadata.getBackupStatus())) {
              result = getAttributeValueCSMO(optionName, custSetId, offset);
          }
      }
      return result;
  }
  
  /**
   * Writes happen only for Import, always with offset 0, and only while the backup is NOT_STARTED;
   * in every other case nothing is stored.
   */
  private static void setPFValueToMDS(String optionName, String optionValue, Number custSetId, String mode) throws Throwable{
      //Check valid args
      if(custSetId != null && mode != null && "Import".equals(mode)){
          CSMetadata metadata = getCustomizationSetMDSData(custSetId,0);
          if("NOT_STARTED".equals(metadata.getBackupStatus())){
              setAttributeCSMO(optionName, optionValue, custSetId, 0);              
          }
      }
  }
  
    /**This method returns the values of the ORA_FND_APP_DEV_MODE, ORA_FND_APP_DEV_NAME and
     * ORA_FND_APP_DEV_SHORT_NAME profile options from the session.
     * @return Map of the profile option values, or null if ORA_FND_APP_DEV_MODE is not set
     */
  public static Map<String, String> getExtnProfileOptionsDev() throws Exception{
  Map<String, String> verticalDetailsMap = null;
  
  String mode = getProfileOptionFromSession("ORA_FND_APP_DEV_MODE");
  String verticalName = getProfileOptionFromSession("ORA_FND_APP_DEV_NAME");
  String verticalShortName = getProfileOptionFromSession("ORA_FND_APP_DEV_SHORT_NAME");

  // The name and short name are stored even when null; the map exists only when the mode is
  // non-empty.
  if(mode!=null && !mode.isEmpty()){
      if(verticalDetailsMap == null) {
          verticalDetailsMap = new HashMap<String, String>();
      }          
      verticalDetailsMap.put("ORA_FND_APP_DEV_MODE", mode);
      verticalDetailsMap.put("ORA_FND_APP_DEV_SHORT_NAME", verticalShortName);
      verticalDetailsMap.put("ORA_FND_APP_DEV_NAME", verticalName);
  }
      
  return verticalDetailsMap;
  
  }
  
  /**Gets the MDS FilePath for the extension xml.
   * @param mdsFileId
   * @param transferContext
   * @param extensionShortName
   * @return the MDS path of the extension xml
   */
  private static String getExtnMOMDSFilePath(Number mdsFileId,String transferContext, String extensionShortName) {
      // For example, mdsFileId 42, short name "ABC" and context VERTICAL give
      // /oracle/adf/share/customizationsets/extension/CS_42_ABC_VERTICAL.xml.
      return "/oracle/adf/share/customizationsets/extension/" + "CS_" + mdsFileId + "_"+extensionShortName+"_"+transferContext+".xml";
  }
  
    /**Generates the extension xml for the transfer context of a customization set and stores it in MDS.
     * @param mdsFileId
     * @param customizationSetID
     * @param customizationSetName
     * @param extensionShortName
     * @param extensionName
     * @param version
     * @param compatibleRelease
     * @param transferContext
     */
    public static void generateExtensionCSMO(Number mdsFileId, Number customizationSetID, String customizationSetName, String extensionShortName, String extensionName, String version, String compatibleRelease, String transferContext) throws Throwable{
        MDSSession mMDSSession = getMDSSession();
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Create Document.");
        Document newDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument(null, "CSMExtension", null);
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Create Root element.");
        Element root = newDoc.getDocumentElement();    
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Set the attributes.");
        root.setAttribute("id", customizationSetID.toString());
        root.setAttribute("name", customizationSetName);
        root.setAttribute("extensionName", extensionName);            
        root.setAttribute("version", version);
        root.setAttribute("compatibleRelease", compatibleRelease);
        root.setAttribute("transferContext", transferContext);            
        root.setAttribute("extensionShortName", extensionShortName);
        // This timestamp is overwritten below, so the extensionId written to MDS never comes from
        // this line.
        root.setAttribute("extensionId", System.currentTimeMillis()+"");
        
        String extensionId=null;
        Map<String, String> prevExtensionDetailsMap = CSMigratorUtil.getExtensionDetailsFromMDS(transferContext);
        String prevExtensionShortName=null;
        if(prevExtensionDetailsMap !=null && ! prevExtensionDetailsMap.isEmpty() ){
            prevExtensionShortName=prevExtensionDetailsMap.get("extensionShortName");
        }
        
        // Only one vertical extension may exist
        if("VERTICAL".equalsIgnoreCase(transferContext) && prevExtensionShortName !=null && !prevExtensionShortName.isEmpty()){
            if(!extensionShortName.equalsIgnoreCase(prevExtensionShortName)){
                    throw new Exception(getMessageFromResourceBundle("MSSG_VERTICAL_EXIST_ERROR") + " " + prevExtensionShortName);
            }
        }
        
        
        if (prevExtensionDetailsMap == null || prevExtensionDetailsMap.isEmpty()) {
            extensionId=System.currentTimeMillis()+"";
          
        } else {
            extensionId = prevExtensionDetailsMap.get("extensionId");
     
        }
        // The id of any extension already recorded for this transfer context is reused, so
        // regenerating keeps one id; a new timestamp id is made only when no details exist.
        root.setAttribute("extensionId", extensionId);
        
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Attributes initialized");
        String mdsFilePath = getExtnMOMDSFilePath(mdsFileId,transferContext, extensionShortName);
        mMDSSession.createMetadataObject(mdsFilePath, newDoc);
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Metadata object created. " + mdsFilePath);
        mMDSSession.flushChanges();
        logInfo(CSMigratorUIUtil.class.getName(), "generateExtensionCSMO", "Document uploaded to MDS.");
    }
    
    /**Adds the extension details to the criteria map under the vertical or horizontal key.
     * @param deployedApplicationCriteriaMap
     * @param extensionShortName
     * @param extensionName
     * @param version
     * @param compatibleRelease
     * @param transferContext
     */
    public static void addExtensionDetailsToCriteriaMap(Map<String, Object[]> deployedApplicationCriteriaMap, String extensionShortName, String extensionName, String version, String compatibleRelease, String transferContext){
        Map<String, String> extensionDetailsMap = new HashMap<String, String>();
        String extensionKey =null;
        if("VERTICAL".equalsIgnoreCase(transferContext)){
                extensionDetailsMap.put("verticalName", extensionName);
                extensionDetailsMap.put("verticalShortName", extensionShortName);
                extensionDetailsMap.put("version", version);
                extensionDetailsMap.put("verticalCompatibleRelease", compatibleRelease);
                extensionKey="vertical";
            }else if("HORIZONTAL".equalsIgnoreCase(transferContext)){
                extensionDetailsMap.put("horizontalName", extensionName);
                extensionDetailsMap.put("horizontalShortName", extensionShortName);
                extensionDetailsMap.put("version", version);
                extensionDetailsMap.put("horizontalCompatibleRelease", compatibleRelease);
                extensionKey="horizontal";
            }
           
            // The entry replaces any earlier one under the same key. A transfer context other than
            // VERTICAL or HORIZONTAL stores an empty map under a null key.
            Object[] listObject = new Object[1];
            listObject[0] = extensionDetailsMap;
            deployedApplicationCriteriaMap.put(extensionKey, listObject);
          }

    /**
     * Any failure while reading the profile options gives false.
     */
    public static boolean isVerticalMode(){
        boolean result = false;
        try {
        Map<String, String> verticalProfileOptions = CSMigratorUIUtil.getExtnProfileOptionsDev();
        if(verticalProfileOptions == null || verticalProfileOptions.isEmpty()){
            return result;
        }
        String devMode = verticalProfileOptions.get("ORA_FND_APP_DEV_MODE");
        if(devMode == null || devMode.isEmpty()){
            return result;
        }
        if ("VERTICAL".equalsIgnoreCase(devMode)) {
            result = true;
        }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    
    /**
     * Any failure while reading the profile options gives false.
     */
    public static boolean isHorizontalMode(){
        boolean result = false;
        try {
            Map<String, String> horizontalProfileOptions = CSMigratorUIUtil.getExtnProfileOptionsDev();
            if(horizontalProfileOptions == null || horizontalProfileOptions.isEmpty()){
                return result;
            }
            String devMode = horizontalProfileOptions.get("ORA_FND_APP_DEV_MODE");
            if(devMode == null || devMode.isEmpty()){
                return result;
            }
            if ("HORIZONTAL".equalsIgnoreCase(devMode)) {
                result = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
    
    /**
     * This fails only when a different short name is already recorded, or when the incoming
     * version is lower. Missing vertical metadata or no recorded vertical both pass. The
     * short-name check here is case-sensitive.
     */
    public static boolean validateVerticalImport(CSMetadata csMetadata) throws Throwable{
        boolean result = true;
        logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "Start of the function.");
        CSExtensionMetadata csVerticalMetadata = csMetadata.getCSVerticalMetaData();
        if(csVerticalMetadata == null){
            return result;
        }
        String verticalShortName = csVerticalMetadata.getExtensionShortName();
        csVerticalMetadata.getId();
        String verticalVersion = csVerticalMetadata.getVersion();
        
        Map<String, String> prevVerticalInfoMap = CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL");
        if(prevVerticalInfoMap ==null || prevVerticalInfoMap.isEmpty()){
            logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "VerticalInfoMap is Null or Empty.." + result);
            return result;
        }
        String prevVerticalShortname = prevVerticalInfoMap.get("extensionShortName");
        String prevVerticalVersion = prevVerticalInfoMap.get("version");
        if(prevVerticalShortname != null && !prevVerticalShortname.equals(verticalShortName)){
            result=false;
            logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "Vertical short name matches.." + result);
            return result;
        }
        if(prevVerticalVersion != null && !prevVerticalVersion.isEmpty() && verticalVersion != null && !verticalVersion.isEmpty()){
            try{
                // A negative result means the incoming version is older. A failure to compare is
                // logged and treated as passing.
                int compare = CSMigratorUIUtil.compareJarVersions(verticalVersion, prevVerticalVersion);
                if(compare < 0){
                    result = false;
                logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport","Current vertical version is less than previous version.." + result);
                    return result;
                }    
            }catch (Throwable e){
                CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMigratorUIUtil.class.getName(), "validateVerticalImport", e.getLocalizedMessage(), e);
            }
        }

        logInfo(CSMigratorUIUtil.class.getName(), "validateVerticalImport", "End of the function.." + result);
        return result;
    }



  /**
   * Drops every module that isModuleExcluded reports for this set from both maps, as a key and
   * (through tempDependencyList) as a listed dependency. A null or empty dependantListMap leaves
   * both maps unchanged. Both maps are modified in place.
   */
  private static void clearExcludedModulesFromDependency(Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap, 
                                                  Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantListMap,
                                                  String mode,
                                                  Number csSetId, 
                                                  int offset) throws Throwable {

    Set<CSModuleDepStatus> removalList = null; 

    // detect required Dependecy Modules
    if (dependantListMap != null && !dependantListMap.isEmpty())  {

      Set<CSModuleDepStatus> csModulekeySet = dependantListMap.keySet();

      for (CSModuleDepStatus csModuleKey : csModulekeySet) {

        String moduleName = csModuleKey.getName();

        if (isModuleExcluded(moduleName,
                             csSetId,
                             mode, 
                             offset)) {

          // The set is created only once a first excluded module is found, so it stays null when
          // nothing is excluded.
          if (removalList == null)
            removalList = new HashSet();
            
          removalList.add(csModuleKey);

          List<CSModuleDepStatus> tempDependantList = dependantListMap.get(csModuleKey);

          if (tempDependantList != null) {

            for (CSModuleDepStatus dependantModuleKey : tempDependantList) {

              List<CSModuleDepStatus> tempDependencyList = dependencyListMap.get(dependantModuleKey);
      
              if (tempDependencyList != null) {

                for (CSModuleDepStatus dependantModule : tempDependencyList) {
                
                  if (moduleName.equals(dependantModule.getName()))  {

                    tempDependencyList.remove(dependantModule);
                    break;
                  }
                }
              }
            }
          }
        }
      }
      
      // Removal is deferred to this second pass because removing keys from dependantListMap while
      // iterating its keySet above would throw ConcurrentModificationException.
      if (removalList != null && !removalList.isEmpty()) {

        for (CSModuleDepStatus removeModule : removalList) {

          if (dependantListMap.containsKey(removeModule))  {

            dependantListMap.remove(removeModule);
          }

          if (dependencyListMap.containsKey(removeModule)) {

            dependencyListMap.remove(removeModule);
          }
        }

      }

    } //dependantListMap
  }

  /**
   * Validate uploaded Jar against the current environment.
   * @throws Throwable 
   */
  public static Map<String,String> validateUploadedJar(CSMetadata inputZipDetails) throws Throwable {
    
    // An empty map means every check passed. Checks run in a fixed order: release compatibility,
    // vertical import, dependency cycles, then sandbox dependency. The first failure returns. The
    // first three failures also delete the uploaded zip; a sandbox-dependency failure does not.
    Map<String,String> resultMap = new HashMap<String,String>();

    try{
        System.out.println("ValidateUploaded Jar " + inputZipDetails.getId());
        boolean isCompatibleRelease;
        //We need this for testing with old releae patch levels
        if ("true".equals(System.getProperty("adf.csm.checkCompatibleJar.testmode"))) {
          // With the test-mode system property set to "true", fixed versions replace the jar's
          // patch level and the current version.
          isCompatibleRelease = checkReleaseCompatibility("11.1.9.0.0", "11.1.10.0.0");
        } else {
          isCompatibleRelease = checkReleaseCompatibility(inputZipDetails.getPatchLevel(), getCurrentVersion());
        }
        if (!isCompatibleRelease) {
          // These are bundle keys put as they are, unlike the later checks, which resolve their
          // text through getBundleString.
          resultMap.put("TITLE", "INCOMPATIBLE_JAR");
          resultMap.put("TEXT", "WARNING_COMPATIBILITY_RELEASE");
          deleteCSOuterZip(inputZipDetails.getId(), inputZipDetails, "Import");
          return resultMap;
        }
        
        //validate the vertical Jar import
        if (!validateVerticalImport(inputZipDetails)) {
          resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("VERTICAL_IMPORT_NOT_SUPPORTED"));
          resultMap.put("TEXT", CSMigratorUIUtil.getBundleString("VERTICAL_IMPORT_NOT_SUPPORTED_ERROR_MSSG"));
          deleteCSOuterZip(inputZipDetails.getId(), inputZipDetails, "Import");
          return resultMap;
        }

        Map<String, CSMigrationMetadata> supportedModulesMap = convertModuleListToMap(getCSMigrationMetadata());
        
        List<CSMigrationMetadata> customizableModules = new ArrayList<CSMigrationMetadata>();        
        List<String> moduleList = inputZipDetails.getModules();
        for(String moduleName:moduleList){
          // A module in the jar that the current environment does not list maps to null, so the
          // list can hold null entries.
          customizableModules.add(supportedModulesMap.get(moduleName));
        }

        //validate Cycles in dependency
        String cycleMessage = detectCycle(customizableModules);
        if (!cycleMessage.isEmpty() && !"".equals(cycleMessage)) {
          resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("CYCLIC_DEPENDANCY"));
          resultMap.put("TEXT", cycleMessage);
          deleteCSOuterZip(inputZipDetails.getId(), inputZipDetails, "Import");
          return resultMap;
        }
        
        //Validate SB Dependency
        boolean sandboxEnabledInEnv = MetadataEnvironmentFactory.isUnified() ;
        boolean incomingJarSBEnabled = inputZipDetails.getSandboxEnabledflag() != null &&
                                       inputZipDetails.getSandboxEnabledflag().equalsIgnoreCase("Y");
        
        //Check invalid Sandbox dependency only when sandbox is enabled in both the env and the Jar
        if (!sandboxEnabledInEnv || !incomingJarSBEnabled) {
          return resultMap;
        }

        String invalidSBDependency = detectInvalidSBDepenency(customizableModules,inputZipDetails);
        if (invalidSBDependency == null) {
          return resultMap;
        } else {
          resultMap.put("TITLE", invalidSBDependency);
          resultMap.put("TEXT", invalidSBDependency);      
          return resultMap;
        }

      
    }catch(Exception e){
      // Any Exception is rethrown unchecked. Errors pass through as they are.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Get the value from the customization set migration bundle
   * @param key
   * @return
   */
  public static final String getBundleString(String key) {
      return getCSMigrationBundle().getString(key);
  }
  
  /**
   * Get the customization set bundle
   * @return
   */
  private static ResourceBundle getCSMigrationBundle() {
      String baseName  = "oracle.adfinternal.share.customizationset.resBundle.CSMigrationResourceBundle";
      FacesContext ctx = FacesContext.getCurrentInstance();

      // Inside a JSF request the bundle follows the view root's locale and the thread context
      // loader. Outside one, the default lookup is used.
      if (ctx != null) {
          UIViewRoot uiRoot = ctx.getViewRoot();
          Locale     locale = uiRoot.getLocale();
          ClassLoader ldr   = Thread.currentThread().getContextClassLoader();
          return BundleFactory.getBundle(baseName, locale, ldr);
      }

      return BundleFactory.getBundle(baseName);
  }  

  public static void generateCSMDSAndExtensionObject(CSMetadata inputZipDetails, Number mdsFileId) throws Throwable {
    try{
      boolean isVertical = false;
      boolean isHorizontal = false;
      CSExtensionMetadata csVerticalMetadata = inputZipDetails.getCSVerticalMetaData();
      CSExtensionMetadata csHorizontalMetadata = inputZipDetails.getCSHorizontalMetaData();
      if(csVerticalMetadata != null){
        generateExtensionCSMO(mdsFileId, inputZipDetails.getId(), inputZipDetails.getName(), 
                              csVerticalMetadata.getExtensionShortName(), 
                              csVerticalMetadata.getExtensionName(), 
                              csVerticalMetadata.getVersion(), 
                              csVerticalMetadata.getCompatibleRelease(), "VERTICAL");
        isVertical = true;
      }
      if(csHorizontalMetadata != null){
        generateExtensionCSMO(mdsFileId, inputZipDetails.getId(), inputZipDetails.getName(), 
                              csHorizontalMetadata.getExtensionShortName(), 
                              csHorizontalMetadata.getExtensionName(), 
                              csHorizontalMetadata.getVersion(), 
                              csHorizontalMetadata.getCompatibleRelease(), "HORIZONTAL");
        isHorizontal = true;
      }

      inputZipDetails.getSandboxEnabledflag();

      // The CSMO is generated before the per-module rows. Each module starts at NOT_STARTED, and
      // the overall status is set to LOADED last. verifyInProgressOperation counts LOADED as in
      // progress.
      generateCSMDSObject(mdsFileId, inputZipDetails.getId(), inputZipDetails.getName(), getCSVModulesFromList(inputZipDetails.getModules()),
                          inputZipDetails.getDescription(), "Import", inputZipDetails.getPatchLevel(), isVertical, isHorizontal);
      //after generating the CSMO, you need to update the individual status per module 
      for(String name:inputZipDetails.getModules()){
        CSMigratorUtil.updateCustomizationSetStatus(inputZipDetails.getId(), name, "NOT_STARTED", 
                                                    "Application of "+name+" customization set not yet started", "Applying not started", "Import", false, 
                                                     System.currentTimeMillis(), System.currentTimeMillis());

      }  
      updateOverAllStatus(inputZipDetails.getId(), "Import", "LOADED", 0);  
    
    }catch(Throwable e){
      throw new RuntimeException(e);
    }
  }

  /**
   * Validate if you are able to select the  given set of modules. This validation would happen when MDS is being accessed.
   * @param custSetId
   * @param offset
   * @return
   */
  public static Map<String,String> validateJarOnApply(Number custSetId, Integer offset) throws Throwable{
    Map<String,String> resultMap = new HashMap<String,String>();
    boolean verticalFlag = false;
    boolean horizontalFlag = false;
    //Get the metadata and check whether it has vertical or horizontal extension metadata.
    CSMetadata csMetadata = CSMigratorUIUtil.getCustomizationSetMDSData(custSetId, offset);
    if(csMetadata != null){
      CSExtensionMetadata csVerticalMetadata = csMetadata.getCSVerticalMetaData();
      if(csVerticalMetadata != null){
        verticalFlag =  true;
      }
      CSExtensionMetadata csHorizontalMetadata = csMetadata.getCSHorizontalMetaData();
      if(csHorizontalMetadata != null){
        horizontalFlag = true;
      }
    }

    // An active sandbox blocks apply whatever the module list contains. An empty result map means
    // apply may go ahead.
    boolean sandBoxEnabledFlag = isSandboxActivated();
    if(sandBoxEnabledFlag){
      resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("SANBOX_UNSUPPORTED"));
      resultMap.put("TEXT", CSMigratorUIUtil.getBundleString("SANBOX_UNSUPPORTED"));
      return resultMap;
    }else{
      //check whether the module list can be applied.
      if(isModuleListNotValid(custSetId, "Import", offset, verticalFlag, horizontalFlag)){
        resultMap.put("TITLE", CSMigratorUIUtil.getBundleString("MODULE_DISABLED"));
        resultMap.put("TEXT", CSMigratorUIUtil.getBundleString("WARNING_MODULE_DISABLED"));
        return resultMap;
      }
    }
    return resultMap;
  }

    /**
    * This is used to check if a restore is needed because the import
    * errored after a successful backup and no restore was started.
    */
    public static boolean implicitRestoreNeeded(CSMetadata metadata) throws MDSException, XPathExpressionException {
        boolean result = false;
        boolean importStatusErrored = "ERRORED".equals(metadata.getImportStatus());
        boolean backupStatusSuccess = "SUCCESS".equals(metadata.getBackupStatus());
        boolean restoreStatusNotStarted = "NOT_STARTED".equals(metadata.getRestoreStatus());
        // A restore is needed only when all three hold: import ERRORED, backup SUCCESS, restore
        // NOT_STARTED.
        result = importStatusErrored && backupStatusSuccess && restoreStatusNotStarted;
        return result;
    }
   
    /**
     * Return true if the import is in a terminal state
     * (aborted, errored, succeeded or applied and compacted).
     */
    public static boolean isImportITerminated(CSMetadata metadata) {
        boolean result = false;
        boolean importStatusErrored = "ERRORED".equals(metadata.getImportStatus());
        boolean importStatusSucceeded = "SUCCESS".equals(metadata.getImportStatus());
        boolean importStatusAppliedAndCompacted = "APPLIED_COMPACTED".equals(metadata.getImportStatus());
        boolean importStatusAborted = "ABORTED".equals(metadata.getImportStatus());
        // Any other import status, including null, counts as not terminated.
        result = importStatusAborted || importStatusErrored || importStatusSucceeded || importStatusAppliedAndCompacted;
        return result;
    }

/**
 * This method return the currently imported vertical jar version.
 * @return
 * @throws Throwable 
 */
public static String getCurrentVerticalVersion() throws Throwable{
  String currentVertVersion = null;
  Map<String,String> verticalDetails = CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL");

  if(verticalDetails != null && !verticalDetails.isEmpty() && verticalDetails.containsKey("version")){
    currentVertVersion = verticalDetails.get("version");
  }

  return currentVertVersion;
}
  
    /**
     * Method to compare Jar versions
     * @param version1
     * @param version2
     * @return
     */
    public static int compareJarVersions(String version1, String version2) {
        // Segments are compared as integers, and a missing trailing segment counts as 0. "1.10" vs
        // "1.9" gives 1, and "1.2" vs "1.2.0" gives 0. A non-numeric segment throws
        // NumberFormatException.
        String[] ver1 = version1.split("\\.");
        String[] ver2 = version2.split("\\.");

        int length = Math.max(ver1.length, ver2.length);

        for (int i = 0; i < length; i++) {
            int ver1Int = i < ver1.length ? Integer.parseInt(ver1[i]) : 0;
            int ver2Int = i < ver2.length ? Integer.parseInt(ver2[i]) : 0;

            if (ver1Int < ver2Int) {
                return -1;
            } else if (ver1Int > ver2Int) {
                return 1;
            }
        }
        return 0;

    }

    public static Sandbox createCSMSandbox(CSMetadata csmMetadata) throws Exception {
        
        Sandbox csmSandbox = null;
        String archiveName = csmMetadata.getName();
        // The archive takes the customization set's name and spans every repository listed in the
        // migration metadata.
        SandboxArchive archive = new SandboxArchive(archiveName, getSandboxRepositoriesInSystem());

        try {

            csmSandbox = SandboxSupport.getInstance().newSandbox(archive);
            System.out.println("Successfull Creation of Sandbox with ID " + csmSandbox.getId());
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMigratorUIUtil.class.getName(), "createCSMSandbox", e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }


        return csmSandbox;
    }

    public static boolean lockRepositoryinSandboxarchive(SandboxArchive archive) throws Exception {
        // Poll until the archive can be locked or the timeout is reached.

        long timeout = 600000; // 10 mins
        long elapsedTime = 0;
        long interval = 5000; // Check every 5 seconds
        boolean locked = false;

        // Tries the lock every 5000 ms for up to 600000 ms, which is at most 120 sleeps. Only
        // sleep time is counted, not time spent in tryLock. If the lock is never obtained, the
        // method returns false.
        while (!locked && elapsedTime < timeout) {
            locked = SandboxSupport.getInstance().tryLock(archive);

            if (!locked) {
                try {
                    Thread.sleep(interval); // Wait for 5 seconds
                    elapsedTime += interval;
                } catch (InterruptedException e) {
                    // An interrupt stops polling at once and surfaces as a checked Exception
                    // wrapping the InterruptedException.
                    throw new Exception(e);
                }
            }
        }
        return locked;
    }

    /**
     * This method will return the repositories that are involved in MIgration Profile metadata.
     * @return
     * @throws Exception
     */
    public static List<String> getSandboxRepositoriesInSystem() throws Exception {
        //get the unique set repositoriesList in the MetadataInfo 

        Set<String> repositoriesInSystem = new HashSet<String>();
        try {

            List<CSMigrationMetadata> metaInfoList = CSMigratorUIUtil.getCSMigrationMetadata();

            for (CSMigrationMetadata meta : metaInfoList) {
                repositoriesInSystem.addAll(meta.getRepositoriesList());

            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMigratorUIUtil.class.getName(), "getSandboxRepositoriesInSystem", e.getLocalizedMessage(), e);
            throw e;
        }
        List<String> repositoryList = new ArrayList<String>();
        repositoryList.addAll(repositoriesInSystem);
        return repositoryList;
    }


    /**
     * Starts the monitor and returns at once. The thread is not joined.
     */
    public static void startNonSandboxModulesThread(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) {

        CSMNonSandboxImportMonitorThread nonSBMonitor = new CSMNonSandboxImportMonitorThread(custSetId, deployedApplicationCriteriaMap);
        Thread nonSBMonitorThread = new Thread(nonSBMonitor);
        nonSBMonitorThread.start();

    }

    public static void setCriteriaMapforFullCustomizationSet(Map<String, Object[]> deployedApplicationCriteriaMap) {
        //When performing a full export all the metadata objects irrespective of the time stamp would be exported.
        // For this, we need to set a criteria in the deployedApplicationCriteriaMap.
        Object[] objectArray = new Object[1];
        // Criteria values are one-element arrays. The reset method removes this key again.
        objectArray[0] = "Y";
        deployedApplicationCriteriaMap.put("IS_FULL_EXPORT", objectArray);

    }

    public static void resetCriteriaMapforFullCustomizationSet(Map<String, Object[]> deployedApplicationCriteriaMap) {

        deployedApplicationCriteriaMap.remove("IS_FULL_EXPORT");
    }


    /**
     * The CSA should detect all the META_DATA entires after the last synched revision. 
     For this, we have to provide both from and to revision filetime criteria like:
     
     From_Rev - first revision that is newer than the latest sync revision.
     To_Rev - the latest revision in metadata.
     
     the from revisions id is gotten from the latestSyncRev of the backup and the end date
     is the current revision.
     * @param deployedApplicationCriteriaMap
     * @param mdsLabels
     */

    public static void populateMetaRevisionInfo(Map<String, Object[]> deployedApplicationCriteriaMap,Map<String, String> mdsLabels) throws Exception {
        // Each key gets its own one-element array. Reusing one array would make the FROM and TO
        // entries share it, so the later value would overwrite the earlier one.
        Object[] objectArray = new Object[1];
       
        String lastSyncedRevId  = mdsLabels.get("SYNC_LABEL_FOR_SOURCE");

        if (lastSyncedRevId != null && !lastSyncedRevId.isEmpty()) {
            objectArray[0] = lastSyncedRevId;
        } else
            objectArray[0] = "";

        deployedApplicationCriteriaMap.put("FROM_META_REV_ID", objectArray);
        objectArray = new Object[1];

        String latestSourceId = "";
                 MetadataRevision latestSourceRev = MetadataRevision.getLatest();
                 if (latestSourceRev != null) {
                     latestSourceId = latestSourceRev.getId();
                     objectArray[0] = latestSourceId;
                 } else
                     objectArray[0] = "";
                 deployedApplicationCriteriaMap.put("TO_META_REV_ID", objectArray);
        
                 // The date keys are written only when both revision ids are non-empty. Otherwise
                 // any FROM/TO date already in the map is kept as it was.
                 if (lastSyncedRevId != null && !lastSyncedRevId.isEmpty() && 
                     latestSourceId != null && !latestSourceId.isEmpty()) {  
                     // The FROM date belongs to the last synced revision and is meant as an
                     // exclusive bound. The TO date of the latest revision is inclusive.
                     MetadataRevision beginRevExcluded = MetadataRevision.get(lastSyncedRevId);
                     Date beginRevDateExcluded = beginRevExcluded.getRecordDate();
                     MetadataRevision endRevIncluded = MetadataRevision.get(latestSourceId);
                     Date endRevDateIncluded = endRevIncluded.getRecordDate();
        
                     objectArray = new Object[1];
                     objectArray[0] = beginRevDateExcluded;
                     deployedApplicationCriteriaMap.put("FROM_META_REV_DATE", objectArray);
                     objectArray = new Object[1];
                     objectArray[0] = endRevDateIncluded;
                     deployedApplicationCriteriaMap.put("TO_META_REV_DATE", objectArray);
                 }
        
    
    }


    /**
     * This method updates the status of the list of CSMigrationMetaData objects to the status passed as input.
     * 
     * @param csId
     * @param moduleStatus
     * @param mode
     * @param status
     * @param msg
     */
    public static void updateModuleStatus(Number csId, List<CSMigrationMetadata> moduleStatus, String mode, String status, String msg) throws Exception {

        try {

            for (CSMigrationMetadata meta : moduleStatus) {

                CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "updateModuleStatus ", "Updating module " + meta.getName() + " status as " + status);
                CSMigratorUtil.updateCustomizationSetStatus(csId, meta.getName(), status, msg, msg, mode, false, System.currentTimeMillis(),
                                                            System.currentTimeMillis());

            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUIUtil.class.getName(), "updateModuleStatus:", "Exception occured: " + e.getLocalizedMessage());
            throw e;
        }
    }


    /**
     * Verifies if the import/restore/export is in progress on the csMeta input.
     * @param csMeta
     * @return
     */
    public static String verifyInProgressOperation(CSMetadata csMeta) {

        // LOADED counts as in progress alongside the IN_PROGRESS variants.
        List<String> inProgressStatusList = new ArrayList<String>();
        inProgressStatusList.add("IN_PROGRESS");
        inProgressStatusList.add("ERRORED_IN_PROGRESS");
        inProgressStatusList.add("ABORT_IN_PROGRESS");
        inProgressStatusList.add("LOADED");

        // Import is checked before restore, and restore before export, so only the first match is
        // reported. Null means no operation is running.
        if (csMeta.getImportStatus() != null && inProgressStatusList.contains(csMeta.getImportStatus())) {
            return "IMPORT_IN_PROGRESS";
        } else if ((csMeta.getRestoreStatus() != null) && (inProgressStatusList.contains(csMeta.getRestoreStatus()))) {
            return "RESTORE_IN_PROGRESS";
        } else if ((csMeta.getExportStatus() != null) && (inProgressStatusList.contains(csMeta.getExportStatus()))) {
            return "EXPORT_IN_PROGRESS";
        }
        return null;
    }


    /**
     * Convert nodes from xml.
     * @param xml
     * @return
     */
    public static Object convertNodesFromXml(String xml)  {
        // Never throws. Any parse failure is logged (or swallowed, for non-Exception throwables)
        // and leaves an empty map. getBytes uses the platform default charset.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            try {
                InputStream is = new ByteArrayInputStream(xml.getBytes());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                dbf.setExpandEntityReferences(false);
                try {
                    // reject DOCTYPE declarations to prevent external entity expansion
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException pce) {
                    // Reached only when the parser does not support the DOCTYPE feature; secure
                    // processing is enabled instead.
                    dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                map = (Map<String, Object>) createMap(document.getDocumentElement());
            } catch (Exception e) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "convertNodesFromXml", e.getLocalizedMessage());
            }
        } catch (Throwable e) {}
        return map;
    }
    
    /**
     * Create map
     * @param node
     * @return
     */
    public static Object createMap(Node node) {
        // Element children become keys mapped to their own nested result. A repeated element name
        // turns into a LinkedList in document order, so <a><b>1</b><b>2</b></a> gives {b=[1, 2]}.
        // When a text node is reached, its text is returned at once in place of the map; blank
        // text between child elements (indentation) is skipped. Other node types are stored under
        // their node name with a null value.
        Map<String, Object> map = new HashMap<String, Object>();

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currentNode = nodeList.item(i);
            String name = currentNode.getNodeName();
            Object value = null;
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                value = createMap(currentNode);
            } else if (currentNode.getNodeType() == Node.TEXT_NODE) {
                if (nodeList.getLength() > 1 && currentNode.getTextContent().trim().isEmpty()) continue;
                return currentNode.getTextContent();
            }

            if (map.containsKey(name)) {
                Object existingValue = map.get(name);
                if (existingValue instanceof List) {
                    ((List<Object>)existingValue).add(value);
                } else {
                    List<Object> valueList = new LinkedList<Object>();
                    valueList.add(existingValue);
                    valueList.add(value);
                    map.put(name, valueList);
                }
            } else {
                map.put(name, value);
            }
        }
        return map;
    }    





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
      Number csId = null;
      if (id != null) {
          csId = new BigInteger(id);
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getAttributeValueFromDoc", "CustomizationSetId: " +csId );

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

    /**
     * Start the Export Monitor Thread
     */
    public static void startExportMonitorThread(Number custSetId,
                                                Map<String, Object[]>  deployedApplicationCriteriaMap) {
        CSMExportMonitorThread exportMonitorRunnableObject = new CSMExportMonitorThread(custSetId, deployedApplicationCriteriaMap);
        Thread exportMonitorThread = new Thread(exportMonitorRunnableObject);
        exportMonitorThread.start();
    }

    /**
     * Starts the export of the given modules and of the chosen optional modules, as the export
     * page does, and returns the id of the new customization set.
     */
    public static Number startExport(String customizationSetName, String description, List<String> modules,
                                     Map<String, Object[]> deployedApplicationCriteriaMap,
                                     String[] optionalModules) throws Throwable {
        List<CSMigrationMetadata> customizableModules = getAllCustomizableModules();
        List<Map<String, String>> serviceClassList = new ArrayList<Map<String, String>>();
        for (CSMigrationMetadata meta : customizableModules) {
            if (meta.getCsmServiceImplClass() != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", meta.getName());
                map.put("serviceClass", meta.getCsmServiceImplClass());
                serviceClassList.add(map);
            }
        }
        deployedApplicationCriteriaMap.put("serviceClassList", serviceClassList.toArray());

        // The leaf modules that are not chosen are stored as opted out, e.g. "A,C,".
        List<String> moduleNameList = new ArrayList<String>(modules);
        List<String> optedOutModules = identifyLeafModules(customizableModules);
        if (optionalModules != null) {
            for (String opMod : optionalModules) {
                moduleNameList.add(opMod);
                optedOutModules.remove(opMod);
            }
        }
        // Names this environment has no module for would never report, so they take no part.
        moduleNameList.retainAll(getAllStringModules(customizableModules));
        // The MDS file of the set uses the same id as the set.
        Number setId = getUUID();
        logInfo(CSMigratorUIUtil.class.getName(), "startExport", "Starting export of CS ID: " + setId + " modules: " + moduleNameList);
        CSMigratorUtil.createOrUpdateCSMSettingsDoc("OutModules", getCSVModulesFromList(optedOutModules), setId);

        String sandboxmode = getUnifiedSandboxProfileValueFromCriteriaMap(deployedApplicationCriteriaMap);
        Object[] fullcsmobjectArray = deployedApplicationCriteriaMap.get("IS_FULL_EXPORT");
        if ("Y".equals(sandboxmode) && fullcsmobjectArray == null) {
            // A delta export takes what changed after the sync label of the target.
            populateMetaRevisionInfo(deployedApplicationCriteriaMap, getMdsSandboxRevInfo());
        }
        if (fullcsmobjectArray != null && "Y".equals(fullcsmobjectArray[0])) {
            try {
                SandboxSupport.getInstance().newRepositoryBaselines(setId + "");
                MetadataRevision.create("CustSetId:" + setId);
            } catch (Exception e) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "startExport", e.getLocalizedMessage());
            }
        }
        generateCSMDSObject(setId, setId, customizationSetName, getCSVModulesFromList(moduleNameList), description,
                            "Export", getCurrentVersion());

        Map<CSMigrator, String> migImplList = new HashMap<CSMigrator, String>();
        for (CSMigrationMetadata meta : customizableModules) {
            if (moduleNameList.contains(meta.getName())) {
                Class<CSMigrator> clazz =
                    (Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass());
                migImplList.put(clazz.newInstance(), meta.getName());
            }
        }
        for (String name : moduleNameList) {
            CSMigratorUtil.updateCustomizationSetStatus(setId, name, "NOT_STARTED",
                                                        "Creation of " + name + " configuration set not yet started",
                                                        "Creation not started", "Export", false,
                                                        System.currentTimeMillis(), System.currentTimeMillis());
        }
        if ("Y".equals(sandboxmode)) {
            updateCSMMOPropertyForUnifiedSandbox(setId, fullcsmobjectArray);
            // The export monitor thread releases the lock when the export ends.
            if (!lockRepositoryinSandboxarchive(new SandboxArchive(customizationSetName, getSandboxRepositoriesInSystem()))) {
                updateOverAllStatus(setId, "Export", "ERRORED", 0);
                throw new Exception("Exception while acquiring lock");
            }
        }
        try {
            for (Map.Entry<CSMigrator, String> entry : migImplList.entrySet()) {
                CSMigratorUtil.checkTmpDirectoryStatus(entry.getValue(), "Export", setId);
                entry.getKey().exportCustomizationSet(setId, System.getProperty("java.io.tmpdir"), deployedApplicationCriteriaMap);
            }
        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "startExport", e.getLocalizedMessage());
            if ("Y".equals(sandboxmode)) {
                SandboxSupport.getInstance().unlock(null);
            }
            updateOverAllStatus(setId, "Export", "ERRORED", 0);
            throw e;
        }
        startExportMonitorThread(setId, deployedApplicationCriteriaMap);
        return setId;
    }

    /**
     * Marks the export MO as a unified sandbox export: whether it is full ("true"/"false") and the
     * latest metadata revision of this environment, which the target publishes as its sync label.
     */
    public static void updateCSMMOPropertyForUnifiedSandbox(Number customizationSetID, Object[] isFullExportCriteria) throws MDSException {
        boolean fullCSExport = isFullExportCriteria != null && "Y".equals(isFullExportCriteria[0]);
        MetadataRevision latestSourceRev = MetadataRevision.getLatest();
        updateCSMMOProperty(customizationSetID, "Export", "isUnifiedSandboxEnabled", 0, "Y");
        updateCSMMOProperty(customizationSetID, "Export", "fullCSExport", 0, fullCSExport + "");
        updateCSMMOProperty(customizationSetID, "Export", "latestMetaRevisionOfSource", 0,
                            latestSourceRev == null ? "" : latestSourceRev.getId());
    }

    /**
     * Names of the modules no other module of the list depends on. Only these can be left out of
     * an export.
     */
    public static List<String> identifyLeafModules(List<CSMigrationMetadata> customizableModules) {
        List<String> leafModules = new ArrayList<String>();
        Set<String> dependencyModules = new HashSet<String>();
        if (customizableModules == null) {
            return leafModules;
        }
        for (CSMigrationMetadata meta : customizableModules) {
            if (meta.getDependencyList() != null) {
                for (List<CSModuleDepStatus> dependencyList : meta.getDependencyList().values()) {
                    for (CSModuleDepStatus dependency : dependencyList) {
                        dependencyModules.add(dependency.getName());
                    }
                }
            }
        }
        for (CSMigrationMetadata meta : customizableModules) {
            if (!dependencyModules.contains(meta.getName())) {
                leafModules.add(meta.getName());
            }
        }
        return leafModules;
    }

    /**
     * The leaf modules that are not mandatory: the modules an export may leave out.
     */
    public static List<String> getOptionalModulesList() throws Throwable {
        List<String> optionalModules = new ArrayList<String>();
        List<CSMigrationMetadata> customizableModules = getAllCustomizableModules();
        List<String> leafModules = identifyLeafModules(customizableModules);
        for (CSMigrationMetadata meta : customizableModules) {
            if (leafModules.contains(meta.getName()) && !meta.isMandatoryModuleFlag()) {
                optionalModules.add(meta.getName());
            }
        }
        return optionalModules;
    }

    /**
     * Free space of the folder in whole gigabytes.
     */
    public static int getAvailableSpaceForFolder(String folderName) {
        long freeSpace = new File(folderName).getUsableSpace();
        logInfo(CSMigratorUIUtil.class.getName(), "getAvailableSpaceForFolder", "Free space in " + folderName + ": " + freeSpace);
        return (int)(freeSpace / (1024L * 1024L * 1024L));
    }

    /**
     * Readable form of the criteria map for logging: each key with the elements of its value.
     */
    public static String criteriaMapToString(Map<String, Object[]> deployedApplicationCriteriaMap) {
        StringBuilder builder = new StringBuilder("{");
        if (deployedApplicationCriteriaMap != null) {
            for (Map.Entry<String, Object[]> entry : deployedApplicationCriteriaMap.entrySet()) {
                builder.append(entry.getKey()).append("=").append(Arrays.toString(entry.getValue())).append("; ");
            }
        }
        return builder.append("}").toString();
    }

    /**
     * True while an export, import or restore of any set runs, as verifyInProgressOperation tells
     * it, except that a LOADED set is not running: it waits to be applied.
     */
    public static boolean isAnyCSMProcessInProgress() throws Throwable {
        List<String> inProgressStatusList = Arrays.asList("IN_PROGRESS", "ERRORED_IN_PROGRESS", "ABORT_IN_PROGRESS");
        for (CSMetadata csMeta : getCustomizationSetMDSData()) {
            if (inProgressStatusList.contains(csMeta.getImportStatus()) ||
                inProgressStatusList.contains(csMeta.getRestoreStatus()) ||
                inProgressStatusList.contains(csMeta.getExportStatus())) {
                logInfo(CSMigratorUIUtil.class.getName(), "isAnyCSMProcessInProgress", "In progress: CS ID " + csMeta.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the CSM archive lock when no CSM process is in progress and no set waits in its
     * sandbox to be published: it is then left over from a process that ended without releasing it.
     */
    public static void checkAndUnlockCSMArchiveLock() {
        try {
            if (isAnyCSMProcessInProgress()) {
                return;
            }
            for (CSMetadata csMeta : getCustomizationSetMDSData()) {
                if ("BACKUP_DONE".equals(csMeta.getImportStatus())) {
                    return;
                }
            }
            SandboxSupport support = SandboxSupport.getInstance();
            // The probe takes the lock when it is free, so the unlock below always leaves it free.
            if (!support.tryLock(new SandboxArchive("CSM_DUMMY_SANDBOX", null))) {
                logInfo(CSMigratorUIUtil.class.getName(), "checkAndUnlockCSMArchiveLock", "No CSM process in progress, releasing the archive lock.");
            }
            support.unlock(null);
        } catch (Throwable e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "checkAndUnlockCSMArchiveLock", e.getLocalizedMessage());
        }
    }

    /**
     * Empty when the applied set may be restored; otherwise TITLE and TEXT tell why not.
     */
    public static Map<String, String> checkRestorePossibility(Number csSetId, int offset) throws Exception {
        Map<String, String> resultMap = new HashMap<String, String>();
        String errorMsg = null;
        try {
            CSMetadata csMetadata = getCustomizationSetMDSData(csSetId, offset);
            if (csMetadata == null) {
                errorMsg = "The configuration set " + csSetId + " was not found.";
            } else if (!"NOT_STARTED".equals(csMetadata.getRestoreStatus())) {
                errorMsg = "The configuration set has already been restored or its restore has started.";
            } else if (!"SUCCESS".equals(csMetadata.getBackupStatus())) {
                errorMsg = "The configuration set has no completed backup to restore from.";
            } else if (!"true".equals(System.getProperty("oracle.fusion.appsMode")) && !csMetadata.isBackupZipAvailable()) {
                errorMsg = "The backup archive CS_" + csMetadata.getMdsFileId() + "_BACKUP.jar is missing.";
            } else {
                // Restores go newest first: a set applied later that is not restored comes first.
                for (CSMetadata other : getCustomizationSetMDSData()) {
                    if (other.isImport() && !csMetadata.getMdsFileId().toString().equals(other.getMdsFileId().toString()) &&
                        other.getCreatedOn() > csMetadata.getCreatedOn() && "SUCCESS".equals(other.getBackupStatus()) &&
                        !"SUCCESS".equals(other.getRestoreStatus()) && !"RESTORED".equals(other.getRestoreStatus())) {
                        errorMsg = "The configuration set " + other.getName() + " was applied after this one. Restore it first.";
                    }
                }
            }
        } catch (Throwable e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "checkRestorePossibility", e.getLocalizedMessage());
            throw new Exception(e);
        }
        if (errorMsg != null) {
            resultMap.put("TITLE", "Restore Validation Error");
            resultMap.put("TEXT", errorMsg);
        }
        return resultMap;
    }

    /**
     * Host setting: the profile in apps mode, else the config property.
     */
    public static boolean isHotPatchingInProgress() throws Exception {
        return isHostSettingOn("HOT_PATCH_IN_PROGRESS");
    }

    /**
     * Whether the BI extender step is skipped on apply (criteria value biprov.skip.biextender.apply).
     * Host setting: the profile in apps mode, else the config property.
     */
    public static Object isBIExtenderDisabled() throws Exception {
        return Boolean.valueOf(isHostSettingOn("biprov.skip.biextender.apply"));
    }

    // Whether the host setting is "Y" or "true": the profile in apps mode, else the config property.
    private static boolean isHostSettingOn(String name) throws Exception {
        String value = getProfileOptionFromSession(name);
        if (value == null) {
            value = ConfigPropertyManager.getConfigPropertyManager().getProperty(name);
        }
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    // if user is in sandbox or preview it then exit from that
    public static void checkAndExitUserfromUSB() {
        if (SandboxEnvironment.getCurrent() != null) {
            logInfo(CSMigratorUIUtil.class.getName(), "checkAndExitUserfromUSB", "User is in a sandbox, exiting it.");
            SandboxUIUtil.exitSandbox();
        }
    }

    // Feature id of the App Composer tool among the enabled features of a sandbox.
    private static final String APP_COMPOSER_TOOL = "AppComposer";

    // Active unified sandboxes that have the App Composer tool enabled.
    private static List<Sandbox> getActiveUSBsWithAppComposerTool() {
        List<Sandbox> appComposerSandboxes = new ArrayList<Sandbox>();
        SandboxSupport support = SandboxSupport.getInstance();
        for (Sandbox sandbox : support.getSandboxes()) {
            if (SandboxState.ACTIVE.equals(sandbox.getState()) &&
                support.getEnabledFeatureIdList(sandbox).contains(APP_COMPOSER_TOOL)) {
                appComposerSandboxes.add(sandbox);
            }
        }
        return appComposerSandboxes;
    }

    public static boolean isActiveUSBsWithAppComposerPresent() {
        return !getActiveUSBsWithAppComposerTool().isEmpty();
    }

    /**
     * After an import changed mainline, the active App Composer sandboxes are based on an older
     * mainline and may no longer be published.
     */
    public static void markActiveUSBsWithAppComposerToolAsNonPublishable() {
        for (Sandbox sandbox : getActiveUSBsWithAppComposerTool()) {
            logInfo(CSMigratorUIUtil.class.getName(), "markActiveUSBsWithAppComposerToolAsNonPublishable",
                    "Marking sandbox " + sandbox.getName() + " as non publishable.");
            SandboxSupport.getInstance().setPublishable(sandbox, false);
        }
    }

    public static boolean isValidationFlagEnabledByModules() throws Throwable {
        for (CSMigrationMetadata meta : getAllCustomizableModules()) {
            if (meta.isValidationSupport()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates the set module by module on a thread (rows in mode Validate, outcome in
     * validateStatus).
     */
    public static void startValidate(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap) throws MDSException {
        logInfo(CSMigratorUIUtil.class.getName(), "startValidate", "Start validation of CS ID: " + custSetId);
        startModuleCheckThread(custSetId, deployedApplicationCriteriaMap, "Validate");
    }

    /**
     * After upload: records whether modules of the set support selection and builds their
     * selection metadata on a thread (rows in mode SelectionBuild, outcome in selectionBuildStatus).
     */
    public static void triggerModuleMetadataForSelection(Number custSetId, CSMetadata inputZipDetails,
                                                         Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        boolean selectionSupport = false;
        Map<String, CSMigrationMetadata> allModulesMap = convertModuleListToMap(getCSMigrationMetadata());
        for (String moduleName : inputZipDetails.getModules()) {
            CSMigrationMetadata meta = allModulesMap.get(moduleName);
            selectionSupport = selectionSupport || (meta != null && meta.isSelectionSupport());
        }
        updateCSMMOProperty(custSetId, "SelectionBuild", "selectionSupport", 0, selectionSupport + "");
        updateCSMMOProperty(custSetId, "SelectionBuild", "validateStatus", 0, "NOT_STARTED");
        if (selectionSupport) {
            startModuleCheckThread(custSetId, deployedApplicationCriteriaMap, "SelectionBuild");
        } else {
            // Nothing to build: the set can be validated at once.
            updateCSMMOProperty(custSetId, "SelectionBuild", "selectionBuildStatus", 0, "SUCCESS");
        }
    }

    public static String getValidationLog(Number customizationSetID, String mode, Integer offset) throws Exception {
        return getConsolidatedLog(customizationSetID, Arrays.asList(mode), offset);
    }

    public static String getSelectionLog(Number customizationSetID, String mode, Integer offset) throws Exception {
        return getConsolidatedLog(customizationSetID, Arrays.asList(mode), offset);
    }

    // Marks the check IN_PROGRESS, then runs checkModulesOfSet on a thread.
    private static void startModuleCheckThread(final Number custSetId, final Map<String, Object[]> deployedApplicationCriteriaMap,
                                               final String mode) throws MDSException {
        updateCSMMOProperty(custSetId, "SelectionBuild", "Validate".equals(mode) ? "validateStatus" : "selectionBuildStatus", 0, "IN_PROGRESS");
        Thread moduleCheckThread = new Thread(new Runnable() {
            public void run() {
                checkModulesOfSet(custSetId, deployedApplicationCriteriaMap, mode);
            }
        });
        moduleCheckThread.start();
    }

    /**
     * Makes the checks of an apply for each module of the set (for SelectionBuild only the modules
     * declaring selection support) and writes a row per module in the mode. The set gets ERRORED
     * when a module fails, WARNING when one is excluded by profile, otherwise SUCCESS.
     */
    private static void checkModulesOfSet(Number custSetId, Map<String, Object[]> deployedApplicationCriteriaMap, String mode) {
        boolean isValidate = "Validate".equals(mode);
        String overAllStatus = "SUCCESS";
        try {
            int offset = CSMigratorUtil.getOffsetFromCriteriaMap(deployedApplicationCriteriaMap);
            CSMetadata csMetadata = getCustomizationSetMDSData(custSetId, offset);
            String location = System.getProperty("java.io.tmpdir");
            String ucmFileName = "CS_" + csMetadata.getMdsFileId() + ".jar";
            // In apps mode the archive may have been loaded on another node: fetch it as the import does.
            if ("true".equals(System.getProperty("oracle.fusion.appsMode")) && !new File(location, ucmFileName).exists()) {
                downloadFileFromUCM(custSetId, location + File.separator + ucmFileName, "Import", offset);
                extractCSOuterZipOnImport(ucmFileName, custSetId);
            }
            Map<String, CSMigrationMetadata> allModulesMap = convertModuleListToMap(getCSMigrationMetadata());
            Map<String, CSMigrationMetadata> supportedModulesMap =
                getModuleSetSupportedInEnvironment(custSetId, "Import", offset, csMetadata.getCSVerticalMetaData() != null,
                                                   csMetadata.getCSHorizontalMetaData() != null);
            for (String moduleName : csMetadata.getModules()) {
                CSMigrationMetadata meta = allModulesMap.get(moduleName);
                if (!isValidate && (meta == null || !meta.isSelectionSupport())) {
                    continue;
                }
                long startTime = System.currentTimeMillis();
                String status = "SUCCESS";
                String msg = "Module " + moduleName + " passed the checks.";
                if (isModuleExcluded(moduleName, custSetId, "Import", offset)) {
                    msg = "Module " + moduleName + " is excluded by profile and will not be applied.";
                    overAllStatus = "ERRORED".equals(overAllStatus) ? overAllStatus : "WARNING";
                } else if (meta == null || !supportedModulesMap.containsKey(moduleName)) {
                    status = "ERRORED";
                    msg = "Module " + moduleName + " is not supported or is disabled in this environment.";
                } else if (!new File(location + File.separator + moduleName, "CS_" + moduleName + "_" + custSetId + ".jar").exists()) {
                    status = "ERRORED";
                    msg = "The archive of module " + moduleName + " is missing from " + location + ".";
                } else {
                    try {
                        CSMigratorUtil.checkTmpDirectoryStatus(moduleName, mode, custSetId);
                        CSMigrator.class.cast(Thread.currentThread().getContextClassLoader().loadClass(meta.getMigratorImplClass()).newInstance());
                    } catch (Throwable e) {
                        status = "ERRORED";
                        msg = "Module " + moduleName + " cannot be applied: " + e;
                    }
                }
                if ("ERRORED".equals(status)) {
                    overAllStatus = "ERRORED";
                }
                logInfo(CSMigratorUIUtil.class.getName(), "checkModulesOfSet", mode + " " + status + ": " + msg);
                CSMigratorUtil.updateCustomizationSetStatus(custSetId, moduleName, status, msg, msg, mode, false,
                                                            startTime, System.currentTimeMillis(),
                                                            deployedApplicationCriteriaMap);
            }
        } catch (Throwable e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "checkModulesOfSet", e.getLocalizedMessage());
            overAllStatus = "ERRORED";
        }
        try {
            updateCSMMOProperty(custSetId, "SelectionBuild", isValidate ? "validateTimeStamp" : "selectionTimeStamp", 0,
                                System.currentTimeMillis() + "");
            if (isValidate) {
                updateCSMMOProperty(custSetId, "SelectionBuild", "validationRequireFlag", 0, "false");
            }
            updateCSMMOProperty(custSetId, "SelectionBuild", isValidate ? "validateStatus" : "selectionBuildStatus", 0, overAllStatus);
        } catch (MDSException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "checkModulesOfSet", e.getLocalizedMessage());
        }
    }

    /**
     * The static form of the export page's sync check: SYNC, DELTA_MIG (the target is at its sync
     * label and this environment has moved on), NOT_SYNC, or SYNC_EXCEPTION when the labels of
     * the target cannot be fetched.
     */
    public static String getSyncStatus() throws Throwable {
        String syncStatus = "NOT_SYNC";
        try {
            CSMigratorEnvInfoServiceInterface envInfoImplObj =
                (CSMigratorEnvInfoServiceInterface)CSMigratorServiceProvider.findService(CSMigratorEnvInfoServiceInterface.class,
                                                                                        CSMigratorUIUtil.class);
            String targetEnvHost = envInfoImplObj == null ? null : envInfoImplObj.getEnvironmentInfo("TARGET");
            if (targetEnvHost == null || targetEnvHost.isEmpty()) {
                logInfo(CSMigratorUIUtil.class.getName(), "getSyncStatus", "No target environment configured.");
                return syncStatus;
            }
            Map<String, String> mdsSandboxRevIds = null;
            try {
                mdsSandboxRevIds = getLastSandboxSyncLabelOfTargetWithSource();
            } catch (Throwable t) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getSyncStatus", "Exception while getting target label " + t.getLocalizedMessage());
                return "SYNC_EXCEPTION";
            }
            String targetSyncId = mdsSandboxRevIds.get("SYNC_LABEL_FOR_SOURCE");
            String targetLatestId = mdsSandboxRevIds.get("LATEST_LABEL_TARGET");
            if (!targetSyncId.isEmpty()) {
                targetSyncId = MetadataRevision.get(targetSyncId).getId();
            }
            MetadataRevision latestSourceRev = MetadataRevision.getLatest();
            String latestSourceId = latestSourceRev == null ? "" : latestSourceRev.getId();
            if (!targetSyncId.isEmpty() && !targetLatestId.isEmpty() && targetLatestId.equals(targetSyncId)) {
                syncStatus = latestSourceId.equals(targetSyncId) ? "SYNC" : "DELTA_MIG";
            }
            logInfo(CSMigratorUIUtil.class.getName(), "getSyncStatus", "latest source: " + latestSourceId + " target sync: " +
                    targetSyncId + " target latest: " + targetLatestId + " status: " + syncStatus);
        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getSyncStatus", e.getLocalizedMessage());
        }
        return syncStatus;
    }

    /**
     * Asks the target for its labels (GETSYNCLABLE) and keeps them in mdsSandboxRevInfo. Each
     * value starts three characters after its key and ends one character before the next comma
     * or closing brace; a missing key gives "".
     */
    private static Map<String, String> getLastSandboxSyncLabelOfTargetWithSource() throws Exception {
        CSMigratorServiceInterface spiImplObj =
            (CSMigratorServiceInterface)CSMigratorServiceProvider.findService(CSMigratorServiceInterface.class,
                                                                              CSMigratorUIUtil.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("hostName", MetadataRevision.getLocalHostId());
        String response = spiImplObj.invokeRestService("GETSYNCLABLE", params);
        Map<String, Object> map = (Map<String, Object>)convertNodesFromXml(response);
        String status = (String)map.get("status");
        String message = (String)map.get("message");
        if (!"SUCCESS".equalsIgnoreCase(status) || message == null || message.isEmpty()) {
            throw new Exception("Error in fetching sync label from target, status: " + status);
        }
        Map<String, String> mdsSandboxRevId = new HashMap<String, String>();
        for (String mapKey : new String[] { "SYNC_LABEL_FOR_SOURCE", "LATEST_LABEL_TARGET", "TARGET_PROCESS_STATE",
                                            "TARGET_UNIFIED_SB_ENABLED" }) {
            String targetId = "";
            int ind = message.indexOf(mapKey);
            if (ind != -1) {
                targetId = message.substring(ind + mapKey.length() + 3);
                Matcher end = Pattern.compile("[,}]").matcher(targetId);
                targetId = end.find() ? targetId.substring(0, end.start() - 1) : targetId;
            }
            mdsSandboxRevId.put(mapKey, targetId);
        }
        setMdsSandboxRevInfo(mdsSandboxRevId);
        return mdsSandboxRevId;
    }

    /**
     * Names of the sandboxes published after the sync label of the target, each once.
     */
    public static List<String> getListOfSandboxes() {
        List<String> sandboxNames = new ArrayList<String>();
        try {
            Map<String, String> mdsSandboxRev = getLastSandboxSyncLabelOfTargetWithSource();
            MetadataRevision beginRevExcluded = MetadataRevision.get(mdsSandboxRev.get("SYNC_LABEL_FOR_SOURCE"));
            for (MetadataRevision mr : MetadataRevision.listAfter(beginRevExcluded)) {
                Object noteURI = mr == null ? null : mr.getNoteURI();
                if (noteURI instanceof MetadataRevisionNoteURI.SandboxId) {
                    Sandbox csmSandbox =
                        SandboxSupport.getInstance().getSandbox(((MetadataRevisionNoteURI.SandboxId)noteURI).getSandboxId());
                    if (csmSandbox != null && csmSandbox.getName() != null && !sandboxNames.contains(csmSandbox.getName())) {
                        sandboxNames.add(csmSandbox.getName());
                    }
                }
            }
        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getListOfSandboxes", e.getLocalizedMessage());
        }
        return sandboxNames;
    }

    /**
     * The sets of the given mode (all sets for null), with their sandbox enabled and non sandbox
     * enabled modules and the unified sandbox flag of the registered target filled in.
     */
    public static List<CSMetadata> getCustomizationSetMDSDataForSB(String mode) throws Throwable {
        List<CSMetadata> csMetadataList = new ArrayList<CSMetadata>();
        Map<String, CSMigrationMetadata> allModulesMap = convertModuleListToMap(getCSMigrationMetadata());
        String registeredTargetUSBFlag = getMdsSandboxRevInfo().get("TARGET_UNIFIED_SB_ENABLED");
        for (CSMetadata csMetadata : getCustomizationSetMDSData()) {
            if (mode != null && !mode.equals(csMetadata.getMode())) {
                continue;
            }
            List<CSMigrationMetadata> setModules = new ArrayList<CSMigrationMetadata>();
            if (csMetadata.getModules() != null) {
                for (String moduleName : csMetadata.getModules()) {
                    if (allModulesMap.containsKey(moduleName)) {
                        setModules.add(allModulesMap.get(moduleName));
                    }
                }
            }
            List<CSMigrationMetadata> sandboxEnabledModules = new ArrayList<CSMigrationMetadata>();
            List<CSMigrationMetadata> nonSandboxEnabledModules = new ArrayList<CSMigrationMetadata>();
            getSandboxCustomizableModules(setModules, sandboxEnabledModules, nonSandboxEnabledModules,
                                          new ArrayList<CSMigrationMetadata>());
            csMetadata.setSandboxEnabledModules(getAllStringModules(sandboxEnabledModules));
            csMetadata.setNonSandboxEnabledModules(getAllStringModules(nonSandboxEnabledModules));
            csMetadata.setRegisteredTargetUSBFlag(registeredTargetUSBFlag);
            csMetadataList.add(csMetadata);
        }
        return csMetadataList;
    }

    /**
     * The static form of the import page's inline notification: takes the pending archive of the
     * incoming tracker, fetches and extracts it, registers it in MDS if it is not yet, and returns
     * its metadata; null when there is no pending archive for the set.
     */
    public static CSMetadata activateImportJob(Number csSetId) throws Throwable {
        Map<String, String> mdsObj = CSMigratorUtil.getLatestCsSetIdFromTracker("IN_PROGRESS");
        if (mdsObj == null) {
            mdsObj = CSMigratorUtil.getLatestCsSetIdFromTracker("NOT_APPLIED");
        }
        if (mdsObj == null || mdsObj.get("mdsFileId") == null || mdsObj.get("mdsFileId").isEmpty() ||
            (csSetId != null && mdsObj.get("csSetId") != null && !csSetId.toString().equals(mdsObj.get("csSetId")))) {
            logInfo(CSMigratorUIUtil.class.getName(), "activateImportJob", "No pending archive for CS ID: " + csSetId);
            return null;
        }
        BigInteger mdsFileId = new BigInteger(mdsObj.get("mdsFileId"));
        String ucmFileName = "CS_" + mdsFileId + ".jar";
        String ucmFileNamePath = System.getProperty("java.io.tmpdir") + File.separator + ucmFileName;
        if ("true".equals(System.getProperty("oracle.fusion.appsMode"))) {
            downloadFileFromUCM(mdsFileId, ucmFileNamePath, "Download", 0);
        }
        if (!new File(ucmFileNamePath).exists()) {
            throw new Exception("Exception occured while extracting outerzip..");
        }
        CSMetadata inputZipDetails = extractCSOuterZipOnImport(ucmFileName);
        if (!CSMigratorUtil.checkMetadataInMDS("/oracle/adf/share/customizationsets/CS_" + mdsFileId + "_MO.xml")) {
            generateCSMDSAndExtensionObject(inputZipDetails, mdsFileId);
        }
        if (MetadataEnvironmentFactory.isUnified()) {
            Number id = inputZipDetails.getId();
            updateCSMMOProperty(id, "ImportSandbox", "isUnifiedSandboxEnabled", 0, "Y");
            if (inputZipDetails.getLatestMetaRevisionOfSource() != null) {
                updateCSMMOProperty(id, "ImportSandbox", "latestMetaRevisionOfSource", 0, inputZipDetails.getLatestMetaRevisionOfSource());
            }
            if (inputZipDetails.getFullCSExport() != null) {
                updateCSMMOProperty(id, "ImportSandbox", "fullCSExport", 0, inputZipDetails.getFullCSExport());
            }
            if (inputZipDetails.getSourceHostInfo() != null) {
                updateCSMMOProperty(id, "ImportSandbox", "sourceHostInfo", 0, inputZipDetails.getSourceHostInfo());
            }
            if (mdsObj.get("UcmFileId") != null) {
                updateCSMMOProperty(id, "ImportSandbox", "UcmFileId", 0, mdsObj.get("UcmFileId"));
            }
        }
        return getCSMetadataFromDoc(mdsFileId, getMDSDocument("CS_" + mdsFileId + "_MO.xml", getMDSSession()));
    }

    /**
     * The static form of the import page's abort: destroys the CSM sandbox of the set and
     * releases the archive lock, or aborts a running import (abortCurrentOperation); the set and
     * the incoming tracker are marked ABORTED.
     */
    public static void abortImportCustomizationSet(Number csSetId, String csmSandboxId,
                                                   Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        logInfo(CSMigratorUIUtil.class.getName(), "abortImportCustomizationSet", "Aborting import of CS ID: " + csSetId + " sandbox: " + csmSandboxId);
        if (csmSandboxId != null && !csmSandboxId.isEmpty()) {
            Object[] sandboxIdArray = new Object[1];
            sandboxIdArray[0] = csmSandboxId;
            deployedApplicationCriteriaMap.put("unifiedSandboxId", sandboxIdArray);
            Sandbox csmSandbox = SandboxSupport.getInstance().getSandbox(csmSandboxId);
            try {
                if (csmSandbox != null) {
                    SandboxSupport.getInstance().destroy(csmSandbox);
                }
            } finally {
                // The lock is released even when destroy fails.
                SandboxSupport.getInstance().unlock(null);
            }
        } else if ("IN_PROGRESS".equals(getCustomizationSetMDSData(csSetId, 0).getImportStatus())) {
            // The migrators abort the running import, which is then restored from its backup.
            abortCurrentOperation(csSetId, "Abort_Import", deployedApplicationCriteriaMap, 0);
            CSMigratorUtil.updateStatusIncomingTracker(csSetId + "", "ABORTED", null);
            return;
        }
        updateOverAllStatus(csSetId, "Import", "ABORTED", 0);
        updateOverAllStatus(csSetId, "ImportSandbox", "ABORTED", 0);
        CSMigratorUtil.updateStatusIncomingTracker(csSetId + "", "ABORTED", null);
    }
    
    public static IneligibleForUnpublishException verifyCSMSandboxRestorable(CSMetadata csMetadata) {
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
            if (affectedSandboxes != null && !affectedSandboxes.isEmpty()) {
                waringMsg= "These Sandboxes ";
                StringBuffer sbNames=new StringBuffer();
                for (Sandbox sb : affectedSandboxes)
                    sbNames = sbNames.append(sb.getName()+", ");
                  waringMsg = waringMsg + sbNames +" needs to be deleted for restoring this customization set. Please delete the Sandboxes to proceed with Restore.";
            }
            
            if (!waringMsg.isEmpty()) {
                    validationMsg.put("WARNING_TITLE", "Restore Validation Warning");
                    validationMsg.put("WARNING_TEXT",waringMsg);
            }       
            return validationMsg;
        }
        
        return validationMsg;
    
    }

    public synchronized static void destroyCSMSandbox(Number csSetId, Integer offSet, Map<String, Object[]> deployedApplicationCriteriaMap) throws Throwable {
        CSMetadata csMetadata =  getCustomizationSetMDSData(csSetId, offSet);
        
        String archiveName = csMetadata.getName(); 
        SandboxArchive archive = new SandboxArchive(archiveName, getSandboxRepositoriesInSystem());
        if (!lockRepositoryinSandboxarchive(archive)) {
            throw new Exception("Exception while acquiring lock");
        }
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

    public static void  startNonSandboxImportAfterPublish(Number csSetId, Integer offSet, Map<String, Object[]> deployedApplicationCriteriaMap,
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
            startOperationWithDependency(csSetId, deployedApplicationCriteriaMap, "Import", 0, listofModulesForMainlineImport);
            startNonSandboxModulesThread(csSetId, deployedApplicationCriteriaMap);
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
                        csSbModuleStatusStr.equals("NOT_STARTED")) {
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
