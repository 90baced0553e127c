package oracle.adfinternal.share.customizationset.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSExtensionMetadata;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleExportStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleImportStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleRestoreStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleStatus;
import oracle.javatools.annotations.Concealed;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.ReadOnlyStoreException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CSMigratorUIUtil {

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
    private static CSMetadata getCSMetadataFromDoc(Number mdsFileId, 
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
        Number idLong = null;
        if (id != null) {
            idLong = new BigInteger(id);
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
                new CSMetadata(name, mdsFileId, idLong, description, moduleList,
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
        
        String isVerticalSupport = root.getAttribute("verticalSupport");
        // Unlike importRestartFlag, verticalSupport and horizontalSupport must be exactly "true"
        // in lower case; "TRUE" skips the extension lookup.
        if (isVerticalSupport != null && "true".equals(isVerticalSupport)) {
            // fetch the extension data
            Map<String, String> statusMap =
                CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL",
                                         mdsFileId);
            if (statusMap != null && !statusMap.isEmpty()) {
                // The root's id attribute string goes into the parameter named mdsFileId.
                CSExtensionMetadata csVerticalMetaData = getCSExtensionMetadataObject(statusMap, id);
                csMetadata.setCSVerticalMetaData(csVerticalMetaData);
            }
        }
        
        String isHorizontalSupport = root.getAttribute("horizontalSupport");
        if (isHorizontalSupport != null && "true".equals(isHorizontalSupport)) {
            Map<String, String> statusMap =
                CSMigratorUtil.getExtensionDetailsFromMDS("HORIZONTAL",
                                         mdsFileId);
            if (statusMap != null && !statusMap.isEmpty()) {
                CSExtensionMetadata csHorizontalMetaData = getCSExtensionMetadataObject(statusMap, id);
                csMetadata.setCSHorizontalMetaData(csHorizontalMetaData);
                
            }
        }
        
        csMetadata.setIsImportRestarted(isImportRestartFlag);
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromDoc","Get the export detail status");
        // fetch the export status.
        List<CSModuleStatus> csList =
            getCSDetail(idLong, mdsFileId, "Export");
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
        csList = getCSDetail(idLong, mdsFileId, "Import");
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
        csList = getCSDetail(idLong, mdsFileId, "Restore");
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
}
