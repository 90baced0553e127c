// Stand-in for the repository's own migrator module "ADF" (oracle.adfinternal.customizationset.mds.CSMdsMigrator):
// it carries the customization documents of the MDS store (every document but those below
// /oracle/adf/share/customizationsets/) in <location>/ADF/CS_ADF_<id>.jar, one entry per document
// path (without the leading "/") plus the module's CSV report of them (REPORT, which the export
// merges into the set's report), and reports its module status as it goes. A delta export carries
// only the documents of the revisions that the criteria name. It works synchronously.
package oracle.adfinternal.customizationset.mds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adfinternal.share.customizationset.CSMigratorInternalMDSUtil;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.query.MOQuery;
import oracle.mds.query.MOResult;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.QueryFactory;

public class CSMdsMigrator implements CSMigrator {
    private static final String MODULE = "ADF";
    private static final String CS_PATH = "/oracle/adf/share/customizationsets/";
    private static final String REPORT = MODULE + "_ExportList.csv";
    // "Export:<id>" / "Import:<id>" of the sets whose operation was aborted, until it ends.
    private static final Set<String> aborted = Collections.synchronizedSet(new HashSet<String>());

    public void exportCustomizationSet(final Number customizationSetId, final String location,
                                       final Map<String, Object[]> criteriaMap) {
        final String abortKey = "Export:" + customizationSetId;
        perform(customizationSetId, "Export", abortKey, "SUCCESS", criteriaMap, new Callable<String>() {
            public String call() throws Exception {
                return writeJar(customizationSetId + "", location, criteriaMap, abortKey, getRevisedPaths(criteriaMap));
            }
        });
    }

    public void prepareBackupForImport(final Number customizationSetId, final String location,
                                       final Map<String, Object[]> criteriaMap) {
        perform(customizationSetId, "Import", null, "BACKUP_DONE", criteriaMap, new Callable<String>() {
            public String call() throws Exception {
                return writeJar("BACKUP", location, criteriaMap, null, null);
            }
        });
    }

    public void importCustomizationSet(final Number customizationSetId, final String location,
                                       final Map<String, Object[]> criteriaMap) {
        final String abortKey = "Import:" + customizationSetId;
        final String sandboxId = getImportSandboxId(criteriaMap);
        perform(customizationSetId, sandboxId == null ? "Import" : "ImportSandbox", abortKey, "SUCCESS", criteriaMap,
                new Callable<String>() {
            public String call() throws Exception {
                MDSSession session = MDSSession.createSession(sandboxId);
                if (sandboxId != null) {
                    CSMigratorInternalMDSUtil.registerCustomMDSInstance(sandboxId, session);
                }
                Set<String> paths = readJar(session, jarFile(location, customizationSetId + ""), abortKey);
                if (isAborted(abortKey)) {
                    return "nothing imported";
                }
                session.flushChanges();
                return paths.size() + " documents imported" + (sandboxId == null ? "" : " into sandbox " + sandboxId);
            }
        });
    }

    public void restoreCustomizationSet(final Number customizationSetId, final String location,
                                        final Map<String, Object[]> criteriaMap) {
        perform(customizationSetId, "Restore", null, "SUCCESS", criteriaMap, new Callable<String>() {
            public String call() throws Exception {
                MDSSession session = MDSSession.createSession(null);
                Set<String> paths = readJar(session, jarFile(location, "BACKUP"), null);
                int deleted = 0;
                for (String path : getCustomizationPaths(session, criteriaMap)) {
                    if (!paths.contains(path)) {
                        session.deleteMetadataObject(MOReference.create(path));
                        deleted++;
                    }
                }
                session.flushChanges();
                return paths.size() + " documents restored, " + deleted + " deleted";
            }
        });
    }

    public void abortExportCustomizationSet(Number customizationSetId, String location,
                                            Map<String, Object[]> criteriaMap) throws Exception {
        abort(customizationSetId, "Export", "Export", criteriaMap);
    }

    public void abortImportCustomizationSet(Number customizationSetId, String location,
                                            Map<String, Object[]> criteriaMap) throws Exception {
        abort(customizationSetId, "Import", getImportSandboxId(criteriaMap) == null ? "Import" : "ImportSandbox",
              criteriaMap);
    }

    // The status rows roll up into the overall status only for running and final states, so the
    // overall status is set to ABORTED here too: the callers wait for it.
    private static void abort(Number customizationSetId, String operation, String mode,
                              Map<String, Object[]> criteriaMap) throws Exception {
        aborted.add(operation + ":" + customizationSetId);
        report(customizationSetId, "ABORTED", operation + " of " + MODULE + " configuration set was aborted",
               operation + " Aborted", mode, System.currentTimeMillis(), criteriaMap);
        CSMigratorUtil.updateOverAllStatus(customizationSetId, operation, "ABORTED",
                                           CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap));
    }

    // Reports IN_PROGRESS, runs the work and reports doneStatus (ABORTED when aborted meanwhile)
    // or ERRORED with the message of the failure.
    private static void perform(Number customizationSetId, String mode, String abortKey, String doneStatus,
                                Map<String, Object[]> criteriaMap, Callable<String> work) {
        long startTime = System.currentTimeMillis();
        if (abortKey != null) {
            aborted.remove(abortKey);
        }
        report(customizationSetId, "IN_PROGRESS", mode + " of " + MODULE + " configuration set has started",
               mode + " Started", mode, startTime, criteriaMap);
        String status = doneStatus;
        String message;
        try {
            message = work.call();
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(), mode, e.toString());
            status = "ERRORED";
            message = e.toString();
        }
        if (abortKey != null && aborted.remove(abortKey)) {
            status = "ABORTED";
        }
        CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), mode, "Set " + customizationSetId + ": " + status + ", " + message);
        report(customizationSetId, status, mode + " of " + MODULE + " configuration set: " + message,
               mode + " " + status, mode, startTime, criteriaMap);
    }

    private static void report(Number customizationSetId, String status, String detailMessage, String shortMessage,
                               String mode, long startTime, Map<String, Object[]> criteriaMap) {
        try {
            CSMigratorUtil.updateCustomizationSetStatus(customizationSetId, MODULE, status, detailMessage, shortMessage,
                                                        mode, false, startTime, System.currentTimeMillis(), criteriaMap);
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(), "report",
                                                 "Status " + status + " not recorded: " + e);
        }
    }

    private static boolean isAborted(String abortKey) {
        return abortKey != null && aborted.contains(abortKey);
    }

    private static File jarFile(String location, String fileId) {
        return new File(location, MODULE + File.separator + "CS_" + MODULE + "_" + fileId + ".jar");
    }

    // The criteria name a sandbox only for an import to sandbox: IMPORT_MODE = {"ImportToSandbox"}.
    private static String getImportSandboxId(Map<String, Object[]> criteriaMap) {
        Object sandboxId = criteriaValue(criteriaMap, "unifiedSandboxId");
        return "ImportToSandbox".equals(criteriaValue(criteriaMap, "IMPORT_MODE")) && sandboxId != null ?
               sandboxId.toString() : null;
    }

    // The first value the criteria hold under the key, or null.
    private static Object criteriaValue(Map<String, Object[]> criteriaMap, String key) {
        Object[] value = criteriaMap == null ? null : criteriaMap.get(key);
        return value == null || value.length == 0 ? null : value[0];
    }

    // The namespaces (path prefixes) that the criteria list under the keys, e.g. VERTICAL_NAMESPACE_LIST = {List}.
    private static List<String> getNamespaces(Map<String, Object[]> criteriaMap, String... keys) {
        List<String> namespaces = new ArrayList<String>();
        for (String key : keys) {
            Object value = criteriaValue(criteriaMap, key);
            if (value instanceof List) {
                for (Object namespace : (List<?>)value) {
                    namespaces.add(String.valueOf(namespace));
                }
            }
        }
        return namespaces;
    }

    private static boolean startsWithAny(String path, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // The stored customization documents the session sees, narrowed by the namespace lists of the criteria.
    private static List<String> getCustomizationPaths(MDSSession session, Map<String, Object[]> criteriaMap) throws Exception {
        List<String> includes = getNamespaces(criteriaMap, "VERTICAL_NAMESPACE_LIST", "HORIZONTAL_NAMESPACE_LIST");
        List<String> excludes = getNamespaces(criteriaMap, "VERTICAL_EXCLUDE_NAMESPACE_LIST", "HORIZONTAL_EXCLUDE_NAMESPACE_LIST");
        List<String> paths = new ArrayList<String>();
        MOQuery query = QueryFactory.createMOQuery(session, ConditionFactory.createNameCondition(new String[] { "/%" }));
        try {
            Iterator<MOResult> results = query.execute();
            while (results.hasNext()) {
                String path = results.next().getMOReference().toString();
                if (!path.startsWith(CS_PATH) && (includes.isEmpty() || startsWithAny(path, includes)) &&
                    !startsWithAny(path, excludes)) {
                    paths.add(path);
                }
            }
        } finally {
            query.close();
        }
        return paths;
    }

    // The documents that the revisions after FROM_META_REV_ID up to TO_META_REV_ID replaced or
    // added, for a delta export; null (all documents) unless the criteria set both ids.
    private static Set<String> getRevisedPaths(Map<String, Object[]> criteriaMap) {
        Object from = criteriaValue(criteriaMap, "FROM_META_REV_ID");
        Object to = criteriaValue(criteriaMap, "TO_META_REV_ID");
        if (from == null || to == null || "".equals(from) || "".equals(to)) {
            return null;
        }
        Set<String> paths = new HashSet<String>();
        for (MetadataRevision revision : MetadataRevision.listAfter(MetadataRevision.get(from.toString()))) {
            paths.addAll(revision.getChangedPaths());
            if (revision.getId().equals(to)) {
                break;
            }
        }
        return paths;
    }

    // Writes the customization documents into CS_ADF_<fileId>.jar: those of mainline, or those the
    // sandbox sees when the criteria name one (sandboxId, a sandbox export), narrowed to the given
    // paths unless they are null. An aborted run leaves no jar.
    private static String writeJar(String fileId, String location, Map<String, Object[]> criteriaMap,
                                   String abortKey, Set<String> only) throws Exception {
        Object sandboxId = criteriaValue(criteriaMap, "sandboxId");
        MDSSession session = MDSSession.createSession(sandboxId == null ? null : sandboxId.toString());
        List<String> paths = getCustomizationPaths(session, criteriaMap);
        if (only != null) {
            paths.retainAll(only);
        }
        File jar = jarFile(location, fileId);
        jar.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        StringBuilder report = new StringBuilder("Module,Sub Module,Detail Hierarchy 1\n");
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        try {
            for (String path : paths) {
                if (isAborted(abortKey)) {
                    break;
                }
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                transformer.transform(
                    new DOMSource(session.getMetadataObject(MOReference.create(path), null, null).getDocument()),
                    new StreamResult(content));
                out.putNextEntry(new JarEntry(path.substring(1)));
                out.write(content.toByteArray());
                out.closeEntry();
                report.append(MODULE).append(",MDS,").append(path).append("\n");
            }
            out.putNextEntry(new JarEntry(REPORT));
            out.write(report.toString().getBytes("UTF-8"));
            out.closeEntry();
        } finally {
            out.close();
        }
        if (isAborted(abortKey)) {
            jar.delete();
            return "no jar written";
        }
        return paths.size() + " documents written to " + jar;
    }

    // Puts every document of the jar into the session (not flushed) and returns their paths.
    private static Set<String> readJar(MDSSession session, File jar, String abortKey) throws Exception {
        Set<String> paths = new HashSet<String>();
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        ZipFile zip = new ZipFile(jar);
        try {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements() && !isAborted(abortKey); ) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || REPORT.equals(entry.getName())) {
                    continue;
                }
                String path = entry.getName().startsWith("/") ? entry.getName() : "/" + entry.getName();
                MOReference ref = MOReference.create(path);
                try {
                    session.deleteMetadataObject(ref);
                } catch (MetadataNotFoundException e) {
                    // a new document
                }
                session.createMetadataObject(path, builder.parse(zip.getInputStream(entry)));
                paths.add(path);
            }
        } finally {
            zip.close();
        }
        return paths;
    }
}
