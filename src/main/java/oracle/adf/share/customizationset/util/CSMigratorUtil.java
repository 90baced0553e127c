package oracle.adf.share.customizationset.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.MOQuery;
import oracle.mds.query.MOResult;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Public utility that reads and keeps the statuses of every customization set. The overall
 * status of a mode lives on the root of CS_<fileId>_MO.xml, the per-module rows in
 * CS_<fileId>_MO_Details.xml. Besides those, three documents of its own are kept in the same
 * MDS folder, so that every run (JVM) sharing the store sees them: the file id registry
 * (CSMdsFileIdMap.xml), the incoming tracker (CSIncomingTracker.xml) and the CSM settings
 * (CSMSettings.xml).
 */
public class CSMigratorUtil {

    private static final String CS_MDS_PATH = "/oracle/adf/share/customizationsets/";
    private static final String MDS_FILE_ID_MAP = "CSMdsFileIdMap.xml";
    private static final String INCOMING_TRACKER = "CSIncomingTracker.xml";

    public static ADFLogger getADFLogger() {
        return CSMigratorUIUtil.getADFLogger();
    }

    public static void logInfo(String className, String apiName, String msg) {
        CSMigratorUIUtil.logInfo(className, apiName, msg);
    }

    public static MDSSession getMDSSession() throws MDSException {
        return CSMigratorUIUtil.getMDSSession();
    }

    public static Document getMDSDocument(String mdsFileName, MDSSession mMDSSession) throws InvalidReferenceException,
                                                                                             InvalidReferenceTypeException,
                                                                                             MetadataNotFoundException,
                                                                                             UnsupportedUpdateException {
        return CSMigratorUIUtil.getMDSDocument(mdsFileName, mMDSSession);
    }

    public static synchronized void setBackupStatus(Number customizationSetID, String status) throws Exception {
        CSMigratorUIUtil.setBackupStatus(customizationSetID, status);
    }

    public static synchronized void setCSDownloadable(Number customizationSetID, boolean isDownloadable) throws MDSIOException,
                              ConcurrentMOChangeException, ValidationException, InvalidReferenceException, InvalidReferenceTypeException,
                              MetadataNotFoundException, UnsupportedUpdateException, MDSException {
        CSMigratorUIUtil.setCSDownloadable(customizationSetID, isDownloadable);
    }

    public static synchronized void updateImportRestartFlag(Number customizationSetID, boolean flag) throws MDSException {
        CSMigratorUIUtil.updateImportRestartFlag(customizationSetID, flag);
    }

    public static synchronized void updateCSMMOProperty(Number customizationSetID, String mode, String propertyName,
                                                        int offset, String propertyValue) throws MDSException {
        CSMigratorUIUtil.updateCSMMOProperty(customizationSetID, mode, propertyName, offset, propertyValue);
    }

    public static synchronized void updateOverAllStatus(Number customizationSetID, String mode, String overAllStatus,
                                                        int offset) throws MDSException {
        CSMigratorUIUtil.updateOverAllStatus(customizationSetID, mode, overAllStatus, offset);
    }

    /**
     * Returns the id of the set's CS_<id>_MO.xml, or null when there is none at the offset. An
     * export (also Abort_Export) has its own document and ignores the offset. Every other mode,
     * null included, addresses the set's Import documents, newest createdOn first: offset 0 is the
     * newest. A null mode falls back to the export document when the set has no Import document.
     * For a named mode, a set with no document of that kind gets its own id, as those callers name
     * CS_<id> files from the result unchecked (an unknown set then fails on reading its document).
     */
    public static Number getMDSFileId(Number customizationSetID, int offset, String mode) throws MDSException {
        if (customizationSetID == null || offset < 0) {
            return null;
        }
        boolean exportMode = mode != null && mode.endsWith("Export");
        String csSetId = customizationSetID.toString();
        // The set's own id is always a candidate, since most sets use it as their file id.
        Set<String> fileIds = new LinkedHashSet<String>();
        fileIds.add(csSetId);
        Document mapXML = getDocumentIfExists(CS_MDS_PATH + MDS_FILE_ID_MAP);
        if (mapXML != null) {
            NodeList entries = mapXML.getElementsByTagName("mdsFileIdEntry");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element)entries.item(i);
                if (csSetId.equals(entry.getAttribute("csSetId"))) {
                    fileIds.add(entry.getAttribute("mdsFileId"));
                }
            }
        }
        List<String[]> importDocs = new ArrayList<String[]>();
        List<String[]> exportDocs = new ArrayList<String[]>();
        for (String fileId : fileIds) {
            Document csXML = getDocumentIfExists(CS_MDS_PATH + "CS_" + fileId + "_MO.xml");
            if (csXML != null && csSetId.equals(csXML.getDocumentElement().getAttribute("id"))) {
                String[] doc = { csXML.getDocumentElement().getAttribute("createdOn"), fileId };
                if ("Export".equals(csXML.getDocumentElement().getAttribute("mode"))) {
                    exportDocs.add(doc);
                } else {
                    importDocs.add(doc);
                }
            }
        }
        List<String[]> docs = exportMode || (mode == null && importDocs.isEmpty()) ? exportDocs : importDocs;
        // Newest first; equal createdOn values are ordered by the larger file id.
        docs.sort((a, b) -> toLong(b[0]) != toLong(a[0]) ? Long.compare(toLong(b[0]), toLong(a[0])) :
                            new BigInteger(b[1]).compareTo(new BigInteger(a[1])));
        int index = exportMode ? 0 : offset;
        if (docs.isEmpty() && mode != null) {
            return customizationSetID;
        }
        if (index >= docs.size()) {
            logInfo(CSMigratorUtil.class.getName(), "getMDSFileId",
                    "No document for set " + csSetId + ", mode " + mode + ", offset " + offset);
            return null;
        }
        return new BigInteger(docs.get(index)[1]);
    }

    /**
     * Records the pair in the file id registry (CSMdsFileIdMap.xml) for getMDSFileId. Called once
     * both documents of a set are written.
     */
    public static synchronized void updateMdsFileIdCsSetIdMap(Number mdsFileId, Number customizationSetID) throws MDSException {
        Document mapXML = getDocumentIfExists(CS_MDS_PATH + MDS_FILE_ID_MAP);
        if (mapXML != null) {
            NodeList entries = mapXML.getElementsByTagName("mdsFileIdEntry");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element)entries.item(i);
                if ((mdsFileId + "").equals(entry.getAttribute("mdsFileId")) &&
                    (customizationSetID + "").equals(entry.getAttribute("csSetId"))) {
                    return;
                }
            }
        } else {
            createDocumentIfAbsent(MDS_FILE_ID_MAP, "mdsFileIdMap");
        }
        MDSSession mMDSSession = getMDSSession();
        mapXML = CSMigratorUIUtil.getMutableMDSDocument(MDS_FILE_ID_MAP, mMDSSession);
        Element entry = mapXML.createElement("mdsFileIdEntry");
        entry.setAttribute("mdsFileId", mdsFileId + "");
        entry.setAttribute("csSetId", customizationSetID + "");
        mapXML.getDocumentElement().appendChild(entry);
        mMDSSession.flushChanges();
        logInfo(CSMigratorUtil.class.getName(), "updateMdsFileIdCsSetIdMap",
                "Recorded file id " + mdsFileId + " for set " + customizationSetID);
    }

    /**
     * Root attributes of the set's Import document at the offset (see getMDSFileId with a null
     * mode); an empty map when the set has no document.
     */
    public static Map<String, String> getCustomizationSetStatus(Number customizationSetID, int offset) throws MDSException {
        Number mdsFileId = getMDSFileId(customizationSetID, offset, null);
        if (mdsFileId == null) {
            return new HashMap<String, String>();
        }
        return getAttributeMap(getMDSDocument("CS_" + mdsFileId + "_MO.xml", getMDSSession()).getDocumentElement());
    }

    public static void updateCustomizationSetStatus(Number customizationSetID, String moduleName, String status,
                                                    String detailMessage, String shortMessage, String mode,
                                                    boolean flag, long startTime, long endTime) throws MDSException {
        updateCustomizationSetStatus(customizationSetID, moduleName, status, detailMessage, shortMessage, mode, flag,
                                     startTime, endTime, null);
    }

    /**
     * Writes the module's row of CS_<fileId>_MO_Details.xml in the mode (ExportStatus,
     * ImportStatus, RestoreStatus, ImportSandboxStatus, ValidateStatus or SelectionBuildStatus) and, when the row's status changed to
     * IN_PROGRESS, SUCCESS, BACKUP_DONE or ERRORED, rolls the rows up into the overall status of
     * the mode. The criteria map, when given, tells the run's file id (mdsFileId) and offset
     * (CSM_IMPORT_OFFSET_KEY). The flag is false at every caller and not used.
     */
    public static synchronized void updateCustomizationSetStatus(Number customizationSetID, String moduleName,
                                                                 String status, String detailMessage,
                                                                 String shortMessage, String mode, boolean flag,
                                                                 long startTime, long endTime,
                                                                 Map<String, Object[]> criteriaMap) throws MDSException {
        String detailTag = "Export".equals(mode) || "Import".equals(mode) || "Restore".equals(mode) ||
                           "ImportSandbox".equals(mode) || "Validate".equals(mode) ||
                           "SelectionBuild".equals(mode) ? mode + "Status" : null;
        if (detailTag == null) {
            getADFLogger().severe(CSMigratorUtil.class.getName(), "updateCustomizationSetStatus", "Unknown mode: " + mode);
            return;
        }
        Number mdsFileId = null;
        Object[] mdsFileIdArray = criteriaMap == null ? null : criteriaMap.get("mdsFileId");
        if (!"Export".equals(mode) && mdsFileIdArray != null && mdsFileIdArray.length > 0 && mdsFileIdArray[0] != null) {
            mdsFileId = new BigInteger(mdsFileIdArray[0].toString());
        } else {
            mdsFileId = getMDSFileId(customizationSetID, getOffsetFromCriteriaMap(criteriaMap), mode);
        }
        if (mdsFileId == null) {
            throw new IllegalStateException("No customization set document for set " + customizationSetID + ", mode " + mode);
        }
        logInfo(CSMigratorUtil.class.getName(), "updateCustomizationSetStatus",
                "CS_" + mdsFileId + "_MO_Details.xml: " + detailTag + " " + moduleName + " = " + status);
        MDSSession mMDSSession = getMDSSession();
        Document csDetailsXML = CSMigratorUIUtil.getMutableMDSDocument("CS_" + mdsFileId + "_MO_Details.xml", mMDSSession);
        NodeList rows = csDetailsXML.getElementsByTagName(detailTag);
        Element row = null;
        for (int i = 0; i < rows.getLength(); i++) {
            if (((Element)rows.item(i)).getAttribute("name").equals(moduleName)) {
                row = (Element)rows.item(i);
            }
        }
        if (row == null) {
            // A module outside the set's list (e.g. ADF on restore) gets its row on its first report.
            String containerTag = "ImportSandboxStatus".equals(detailTag) ? "ImportStatuses" : detailTag + "es";
            NodeList containers = csDetailsXML.getElementsByTagName(containerTag);
            Element container = containers.getLength() > 0 ? (Element)containers.item(0) : null;
            if (container == null) {
                container = csDetailsXML.createElement(containerTag);
                csDetailsXML.getDocumentElement().appendChild(container);
            }
            row = csDetailsXML.createElement(detailTag);
            row.setAttribute("name", moduleName);
            container.appendChild(row);
        }
        boolean statusChanged = !row.getAttribute("status").equals(status);
        row.setAttribute("status", status);
        row.setAttribute("shortMessage", shortMessage == null ? "" : shortMessage);
        row.setAttribute("startTime", startTime + "");
        row.setAttribute("endTime", endTime + "");
        NodeList detailList = row.getElementsByTagName("DetailMessage");
        Element detailElement = detailList.getLength() > 0 ? (Element)detailList.item(0) : null;
        if (detailElement == null) {
            detailElement = csDetailsXML.createElement("DetailMessage");
            row.appendChild(detailElement);
        }
        while (detailElement.getFirstChild() != null) {
            detailElement.removeChild(detailElement.getFirstChild());
        }
        CDATASection detailCDATA = csDetailsXML.createCDATASection(detailMessage == null ? "" : detailMessage);
        detailElement.appendChild(detailCDATA);
        mMDSSession.flushChanges();

        // Only a real change of a running or final row moves the overall status, so rows reset to
        // NOT_STARTED/NOT_PARTICIPATING and repeated reports leave the caller's status alone. The
        // module checks (Validate, SelectionBuild) set their overall status themselves.
        if (!statusChanged || "Validate".equals(mode) || "SelectionBuild".equals(mode) || !("IN_PROGRESS".equals(status) || "SUCCESS".equals(status) ||
                                "BACKUP_DONE".equals(status) || "ERRORED".equals(status))) {
            return;
        }
        String statusAttr = "ImportSandbox".equals(mode) ? "importSandboxStatus" : mode.toLowerCase() + "Status";
        Element root = getMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession).getDocumentElement();
        boolean backupInProgress = "Import".equals(mode) && "IN_PROGRESS".equals(root.getAttribute("backupStatus"));
        String overAllStatus = getOverAllStatus(csDetailsXML.getElementsByTagName(detailTag), backupInProgress);
        if (overAllStatus != null && !overAllStatus.equals(root.getAttribute(statusAttr))) {
            logInfo(CSMigratorUtil.class.getName(), "updateCustomizationSetStatus",
                    "CS_" + mdsFileId + "_MO.xml: " + statusAttr + " = " + overAllStatus);
            Document csXML = CSMigratorUIUtil.getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
            csXML.getDocumentElement().setAttribute(statusAttr, overAllStatus);
            mMDSSession.flushChanges();
        }
    }

    /**
     * Rolls the rows of one mode up, NOT_PARTICIPATING rows aside: any ERRORED row gives
     * ERRORED_IN_PROGRESS while other rows are IN_PROGRESS, else ERRORED. All rows BACKUP_DONE, or
     * all finished (SUCCESS/BACKUP_DONE) while the backup runs, give BACKUP_DONE; all SUCCESS gives
     * SUCCESS; anything else IN_PROGRESS. Null when no row takes part.
     */
    private static String getOverAllStatus(NodeList rows, boolean backupInProgress) {
        int participating = 0, success = 0, backupDone = 0;
        boolean running = false, errored = false;
        for (int i = 0; i < rows.getLength(); i++) {
            String rowStatus = ((Element)rows.item(i)).getAttribute("status");
            if (!"NOT_PARTICIPATING".equals(rowStatus)) {
                participating++;
                running |= "IN_PROGRESS".equals(rowStatus);
                errored |= "ERRORED".equals(rowStatus);
                success += "SUCCESS".equals(rowStatus) ? 1 : 0;
                backupDone += "BACKUP_DONE".equals(rowStatus) ? 1 : 0;
            }
        }
        if (participating == 0) {
            return null;
        } else if (errored) {
            return running ? "ERRORED_IN_PROGRESS" : "ERRORED";
        } else if (backupDone == participating || (backupInProgress && success + backupDone == participating)) {
            return "BACKUP_DONE";
        } else if (success == participating) {
            return "SUCCESS";
        }
        return "IN_PROGRESS";
    }

    /**
     * The incoming tracker CSIncomingTracker.xml: root incomingCsSetIdMap with one
     * incomingCsSetIdEntry (csSetId, mdsFileId, UcmFileId, status, modifiedOn) per incoming set.
     * A mutable request creates the document when it is missing; a read-only one then gets an
     * empty document that is not stored.
     */
    public static Document getIdFromIncomingTrackerDoc(boolean mutable) throws MDSException {
        if (mutable) {
            createDocumentIfAbsent(INCOMING_TRACKER, "incomingCsSetIdMap");
            return CSMigratorUIUtil.getMutableMDSDocument(INCOMING_TRACKER, getMDSSession());
        }
        Document trackerXML = getDocumentIfExists(CS_MDS_PATH + INCOMING_TRACKER);
        return trackerXML != null ? trackerXML : newDocument("incomingCsSetIdMap");
    }

    /**
     * Sets the status (and the UCM file id when given) of the tracker entries of the set. Sets
     * that the tracker does not list are left alone.
     */
    public static synchronized void updateStatusIncomingTracker(String csSetId, String status, String ucmFileId) throws MDSException {
        if (getIncomingTrackerEntries(getIdFromIncomingTrackerDoc(false), "csSetId", csSetId).isEmpty()) {
            logInfo(CSMigratorUtil.class.getName(), "updateStatusIncomingTracker", "Set not tracked: " + csSetId);
            return;
        }
        for (Element entry : getIncomingTrackerEntries(getIdFromIncomingTrackerDoc(true), "csSetId", csSetId)) {
            entry.setAttribute("status", status);
            if (ucmFileId != null) {
                entry.setAttribute("UcmFileId", ucmFileId);
            }
            entry.setAttribute("modifiedOn", System.currentTimeMillis() + "");
        }
        getMDSSession().flushChanges();
    }

    /**
     * The attributes of the most recently modified tracker entry with the status, or null.
     */
    public static Map<String, String> getLatestCsSetIdFromTracker(String status) throws MDSException {
        Element latest = null;
        for (Element entry : getIncomingTrackerEntries(getIdFromIncomingTrackerDoc(false), "status", status)) {
            if (latest == null || toLong(entry.getAttribute("modifiedOn")) >= toLong(latest.getAttribute("modifiedOn"))) {
                latest = entry;
            }
        }
        return latest == null ? null : getAttributeMap(latest);
    }

    /**
     * The tracker status of the set, or null when the tracker does not list it.
     */
    public static String getStatusOfCsSetIdFromTracker(String csSetId) throws MDSException {
        String status = null;
        for (Element entry : getIncomingTrackerEntries(getIdFromIncomingTrackerDoc(false), "csSetId", csSetId)) {
            status = entry.getAttribute("status");
        }
        return status;
    }

    /**
     * Gives the status to the delta sets of the set: the entries listed after it in the tracker
     * that are still NOT_APPLIED, since they were built on top of it.
     */
    public static synchronized void updateDeltaCsSetIdsStatus(String csSetId, String status) throws MDSException {
        if (getIncomingTrackerEntries(getIdFromIncomingTrackerDoc(false), "csSetId", csSetId).isEmpty()) {
            return;
        }
        boolean after = false;
        for (Element entry : getIncomingTrackerEntries(getIdFromIncomingTrackerDoc(true), null, null)) {
            if (csSetId.equals(entry.getAttribute("csSetId"))) {
                after = true;
            } else if (after && "NOT_APPLIED".equals(entry.getAttribute("status"))) {
                entry.setAttribute("status", status);
                entry.setAttribute("modifiedOn", System.currentTimeMillis() + "");
            }
        }
        getMDSSession().flushChanges();
    }

    private static List<Element> getIncomingTrackerEntries(Document trackerXML, String attrName, String attrValue) {
        List<Element> entries = new ArrayList<Element>();
        NodeList entryList = trackerXML.getElementsByTagName("incomingCsSetIdEntry");
        for (int i = 0; i < entryList.getLength(); i++) {
            Element entry = (Element)entryList.item(i);
            if (attrName == null || entry.getAttribute(attrName).equals(attrValue)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Stores the property in the CSM settings document CSMSettings.xml (root CSMSettings, one
     * property element per name with value and customizationSetId).
     */
    public static synchronized void createOrUpdateCSMSettingsDoc(String propertyName, String propertyValue,
                                                                 Number customizationSetID) throws MDSException {
        createDocumentIfAbsent("CSMSettings.xml", "CSMSettings");
        MDSSession mMDSSession = getMDSSession();
        Document settingsXML = CSMigratorUIUtil.getMutableMDSDocument("CSMSettings.xml", mMDSSession);
        Element property = getSettingsProperty(settingsXML, propertyName);
        if (property == null) {
            property = settingsXML.createElement("property");
            property.setAttribute("name", propertyName);
            settingsXML.getDocumentElement().appendChild(property);
        }
        property.setAttribute("value", propertyValue == null ? "" : propertyValue);
        property.setAttribute("customizationSetId", customizationSetID + "");
        mMDSSession.flushChanges();
    }

    /**
     * The value of the property in the settings document fileName, "" when either is missing.
     */
    public static String getCSMSettingPropertyValueFromFile(String propertyName, String fileName) throws MDSException {
        Document settingsXML = getDocumentIfExists(CS_MDS_PATH + fileName);
        Element property = settingsXML == null ? null : getSettingsProperty(settingsXML, propertyName);
        return property == null ? "" : property.getAttribute("value");
    }

    private static Element getSettingsProperty(Document settingsXML, String propertyName) {
        NodeList properties = settingsXML.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            if (((Element)properties.item(i)).getAttribute("name").equals(propertyName)) {
                return (Element)properties.item(i);
            }
        }
        return null;
    }

    /**
     * Root attributes of the extension document of the transfer context (VERTICAL or HORIZONTAL)
     * that generateExtensionCSMO wrote for the newest set (by the createdOn of its
     * CS_<fileId>_MO.xml); empty when there is none.
     */
    public static Map<String, String> getExtensionDetailsFromMDS(String transferContext) throws Exception {
        return getExtensionDetailsFromMDS(transferContext, null);
    }

    /**
     * Root attributes of extension/CS_<mdsFileId>_<shortName>_<transferContext>.xml; empty when
     * there is none. A null file id picks the newest set's document.
     */
    public static Map<String, String> getExtensionDetailsFromMDS(String transferContext, Number mdsFileId) throws Exception {
        String prefix = mdsFileId == null ? "CS_" : "CS_" + mdsFileId + "_";
        String suffix = "_" + transferContext + ".xml";
        MDSSession mdsSession = getMDSSession();
        MOQuery moQuery = null;
        Document extensionXML = null;
        long newest = Long.MIN_VALUE;
        try {
            NameCondition cond = ConditionFactory.createNameCondition(new String[] { CS_MDS_PATH + "extension/" + prefix + "%" + suffix });
            moQuery = QueryFactory.createMOQuery(mdsSession, cond);
            Iterator<MOResult> moItr = moQuery.execute();
            while (moItr.hasNext()) {
                MOReference moReference = moItr.next().getMOReference();
                String localName = moReference.getMOName().getLocalName();
                if (!localName.startsWith(prefix) || !localName.endsWith(suffix)) {
                    continue;
                }
                // The file id is the part of the name up to the next '_'.
                String fileId = localName.substring(3, localName.indexOf('_', 3));
                Document csXML = getDocumentIfExists(CS_MDS_PATH + "CS_" + fileId + "_MO.xml");
                long createdOn = csXML == null ? 0 : toLong(csXML.getDocumentElement().getAttribute("createdOn"));
                if (extensionXML == null || createdOn > newest) {
                    newest = createdOn;
                    extensionXML = mdsSession.getMetadataObject(moReference, null, null).getDocument();
                }
            }
        } finally {
            if (moQuery != null) {
                moQuery.close();
            }
        }
        return extensionXML == null ? new HashMap<String, String>() : getAttributeMap(extensionXML.getDocumentElement());
    }

    /**
     * Checks, before a module runs, that the work folder (java.io.tmpdir) can be written. When it
     * cannot, the module is marked ERRORED and the run is stopped with an InterruptedException.
     */
    public static void checkTmpDirectoryStatus(String moduleName, String mode, Number customizationSetID) throws InterruptedException {
        File tmpDirectory = new File(System.getProperty("java.io.tmpdir"));
        try {
            File probe = File.createTempFile("csm", ".tmp", tmpDirectory);
            if (probe.delete()) {
                return;
            }
        } catch (IOException e) {
            getADFLogger().severe(CSMigratorUtil.class.getName(), "checkTmpDirectoryStatus", e.getLocalizedMessage());
        }
        String message = "The temporary directory " + tmpDirectory.getAbsolutePath() + " cannot be used.";
        try {
            updateCustomizationSetStatus(customizationSetID, moduleName, "ERRORED", message,
                                         "Temporary directory not usable", mode, false,
                                         System.currentTimeMillis(), System.currentTimeMillis());
        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUtil.class.getName(), "checkTmpDirectoryStatus", e.getLocalizedMessage());
        }
        throw new InterruptedException(message);
    }

    /**
     * Whether the document with this absolute path exists.
     */
    public static boolean checkMetadataInMDS(String fullPath) throws MDSException {
        return getDocumentIfExists(fullPath) != null;
    }

    /**
     * The CSM_IMPORT_OFFSET_KEY value of the criteria map, 0 without one.
     */
    public static Integer getOffsetFromCriteriaMap(Map<String, Object[]> criteriaMap) {
        Object[] offsetArray = criteriaMap == null ? null : criteriaMap.get("CSM_IMPORT_OFFSET_KEY");
        if (offsetArray == null || offsetArray.length == 0 || offsetArray[0] == null) {
            return 0;
        }
        return Integer.valueOf(offsetArray[0].toString());
    }

    /**
     * Reads back an object that was Java-serialized and Base64-encoded into a string; null for a
     * null or empty string.
     */
    public static Object deserializeStringToObject(String serializedObject) throws IOException, ClassNotFoundException {
        if (serializedObject == null || serializedObject.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(serializedObject)))) {
            return in.readObject();
        }
    }

    /**
     * Calls preModule(moduleName, mode, customizationSetId, criteriaMap) on a new instance of the
     * module descriptor's preModule class, when it names one.
     */
    public static void checkAndCallPreModule(String moduleName, String mode, Number customizationSetID,
                                             Map<String, Object[]> criteriaMap) throws ClassNotFoundException,
                                                                                       InstantiationException,
                                                                                       IllegalAccessException {
        callModuleHook("preModule", moduleName, mode, customizationSetID, criteriaMap);
    }

    /**
     * Calls postModule(moduleName, mode, customizationSetId, criteriaMap) on a new instance of the
     * module descriptor's postModule class, when it names one.
     */
    public static void checkAndCallPostModule(String moduleName, String mode, Number customizationSetID,
                                              Map<String, Object[]> criteriaMap) throws ClassNotFoundException,
                                                                                        InstantiationException,
                                                                                        IllegalAccessException {
        callModuleHook("postModule", moduleName, mode, customizationSetID, criteriaMap);
    }

    private static void callModuleHook(String hookName, String moduleName, String mode, Number customizationSetID,
                                       Map<String, Object[]> criteriaMap) throws ClassNotFoundException,
                                                                                 InstantiationException,
                                                                                 IllegalAccessException {
        String hookClass = null;
        try {
            for (CSMigrationMetadata meta : CSMigratorUIUtil.getCSMigrationMetadata()) {
                if (meta.getName().equals(moduleName)) {
                    hookClass = "preModule".equals(hookName) ? meta.getPreModule() : meta.getPostModule();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (hookClass == null || hookClass.trim().isEmpty()) {
            return;
        }
        logInfo(CSMigratorUtil.class.getName(), "callModuleHook", "Calling " + hookClass + "." + hookName + " for " + moduleName);
        Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(hookClass.trim());
        Object hook = clazz.newInstance();
        try {
            Method hookMethod = clazz.getMethod(hookName, String.class, String.class, Number.class, Map.class);
            hookMethod.invoke(hook, moduleName, mode, customizationSetID, criteriaMap);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(hookClass + " has no public " + hookName + "(String, String, Number, Map)", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * The document with this absolute path, or null when it does not exist.
     */
    private static Document getDocumentIfExists(String fullPath) throws MDSException {
        try {
            MetadataObject mo = getMDSSession().getMetadataObject(MOReference.create(fullPath), null, null);
            return mo == null ? null : mo.getDocument();
        } catch (MetadataNotFoundException e) {
            return null;
        }
    }

    // The element's attributes as a map of name to value.
    private static Map<String, String> getAttributeMap(Element element) {
        Map<String, String> attributeMap = new HashMap<String, String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            attributeMap.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return attributeMap;
    }

    /**
     * Creates CS_MDS_PATH + fileName with an empty root element when it does not exist yet. A run
     * that loses the race to create it uses the other run's document.
     */
    private static void createDocumentIfAbsent(String fileName, String rootTag) throws MDSException {
        if (checkMetadataInMDS(CS_MDS_PATH + fileName)) {
            return;
        }
        try {
            MDSSession mMDSSession = getMDSSession();
            mMDSSession.createMetadataObject(CS_MDS_PATH + fileName, newDocument(rootTag));
            mMDSSession.flushChanges();
        } catch (Exception e) {
            if (!checkMetadataInMDS(CS_MDS_PATH + fileName)) {
                if (e instanceof MDSException) {
                    throw (MDSException)e;
                }
                throw new IllegalStateException(e);
            }
        }
    }

    private static Document newDocument(String rootTag) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument(null, rootTag, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
