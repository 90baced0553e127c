// Stand-in for the host's services of the registered target environment (CSMigratorServiceInterface
// and CSMigratorEnvInfoServiceInterface, found through META-INF/services): the target is the store
// folder named by system property csm.target.store (unset = no target registered). Source and
// target run in one JVM here, so the target's files are read and written directly. Also reads
// csm.source.host, csm.target.host, csm.target.podName and csm.target.unifiedSandbox.
package oracle.adfinternal.customizationset.target;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.adf.share.customizationset.spi.CSMigratorEnvInfoServiceInterface;
import oracle.adf.share.customizationset.spi.CSMigratorServiceInterface;
import oracle.mds.core.MDSSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSMTargetEnvironment implements CSMigratorServiceInterface, CSMigratorEnvInfoServiceInterface {
    private static final List<String> RUNNING = Arrays.asList("IN_PROGRESS", "ERRORED_IN_PROGRESS", "ABORT_IN_PROGRESS");

    // This environment and the registered target; the target keys give "" when none is registered.
    public String getEnvironmentInfo(String key) {
        String target = System.getProperty("csm.target.store");
        if ("SOURCE".equals(key)) {
            return System.getProperty("csm.source.host", MDSSession.getStoreRoot().toURI().toString());
        } else if (target == null || target.isEmpty()) {
            return "";
        } else if ("TARGET".equals(key)) {
            return System.getProperty("csm.target.host", new File(target).toURI().toString());
        } else if ("TARGET_POD_NAME".equals(key)) {
            return System.getProperty("csm.target.podName", new File(target).getName());
        }
        throw new IllegalArgumentException("Unknown environment key: " + key);
    }

    // The reply is <response><status/><message/></response>, without whitespace between elements.
    public String invokeRestService(String operation, Map<String, String> params) throws Exception {
        String target = System.getProperty("csm.target.store");
        String message;
        if (target == null || target.isEmpty()) {
            return reply("FAILURE", "No target environment is registered.");
        } else if ("GETSYNCLABLE".equals(operation)) {
            message = getSyncLabels(new File(target), params.get("hostName"));
        } else if ("UPLOADTOTARGET".equals(operation)) {
            message = upload(new File(target), params.get("FILE_PATH"));
        } else {
            return reply("FAILURE", "Unknown operation: " + operation);
        }
        return reply("SUCCESS", message);
    }

    // The target's latest revision, the latest one it applied from the source host, and its state.
    private static String getSyncLabels(File target, String sourceHostId) throws Exception {
        String latest = "";
        String sync = "";
        long latestSeq = -1;
        long syncSeq = -1;
        File[] revisions = new File(target, ".sandbox-meta/revisions").listFiles((d, n) -> n.matches("\\d+\\.properties"));
        for (File f : revisions == null ? new File[0] : revisions) {
            Properties revision = new Properties();
            try (InputStream in = Files.newInputStream(f.toPath())) {
                revision.load(in);
            }
            long seq = Long.parseLong(revision.getProperty("seq"));
            if (seq > latestSeq) {
                latestSeq = seq;
                latest = revision.getProperty("id");
            }
            if (seq > syncSeq && revision.getProperty("hostId", "").equals(sourceHostId)) {
                syncSeq = seq;
                sync = revision.getProperty("id");
            }
        }
        boolean unified = Boolean.parseBoolean(System.getProperty("csm.target.unifiedSandbox",
                                                                  System.getProperty("csm.unifiedSandbox")));
        // The callers cut each value out by position, up to the "," or "}" after it.
        return "{\"SYNC_LABEL_FOR_SOURCE\":\"" + sync + "\",\"LATEST_LABEL_TARGET\":\"" + latest +
               "\",\"TARGET_UNIFIED_SB_ENABLED\":\"" + (unified ? "Y" : "N") + "\",\"TARGET_PROCESS_STATE\":\"" +
               (isProcessRunning(target) ? "Y" : "N") + "\"}";
    }

    // Whether a set of the target has an operation running, as its CS_<id>_MO.xml statuses say.
    private static boolean isProcessRunning(File target) throws Exception {
        File[] sets = new File(target, "oracle/adf/share/customizationsets").listFiles((d, n) -> n.matches("CS_-?\\d+_MO\\.xml"));
        for (File f : sets == null ? new File[0] : sets) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            if (RUNNING.contains(root.getAttribute("importStatus")) || RUNNING.contains(root.getAttribute("restoreStatus")) ||
                RUNNING.contains(root.getAttribute("exportStatus"))) {
                return true;
            }
        }
        return false;
    }

    // Puts the jar where the target's import reads it, java.io.tmpdir/CS_<mdsFileId>.jar (this
    // JVM's tmpdir is the target's too), and lists it NOT_APPLIED in the target's incoming tracker.
    private static String upload(File target, String jarPath) throws Exception {
        Properties checkSum = new Properties();
        try (ZipFile jar = new ZipFile(jarPath)) {
            ZipEntry entry = jar.getEntry("CSCheckSum.properties");
            if (entry == null) {
                throw new Exception("Not a customization set jar: " + jarPath);
            }
            try (InputStream in = jar.getInputStream(entry)) {
                checkSum.load(in);
            }
        }
        String mdsFileId = Long.toString(System.nanoTime());
        String jarName = "CS_" + mdsFileId + ".jar";
        Files.copy(new File(jarPath).toPath(), new File(System.getProperty("java.io.tmpdir"), jarName).toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        synchronized (CSMTargetEnvironment.class) {
            File tracker = new File(target, "oracle/adf/share/customizationsets/CSIncomingTracker.xml");
            Document doc;
            if (tracker.isFile()) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tracker);
            } else {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                doc.appendChild(doc.createElement("incomingCsSetIdMap"));
            }
            Element entry = doc.createElement("incomingCsSetIdEntry");
            entry.setAttribute("csSetId", checkSum.getProperty("id"));
            entry.setAttribute("mdsFileId", mdsFileId);
            entry.setAttribute("UcmFileId", jarName);
            entry.setAttribute("status", "NOT_APPLIED");
            entry.setAttribute("modifiedOn", Long.toString(System.currentTimeMillis()));
            doc.getDocumentElement().appendChild(entry);
            tracker.getParentFile().mkdirs();
            File temp = File.createTempFile(".CSIncomingTracker", ".tmp", tracker.getParentFile());
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(temp));
            Files.move(temp.toPath(), tracker.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        }
        return jarName;
    }

    private static String reply(String status, String message) {
        return "<response><status>" + status + "</status><message>" +
               message.replace("&", "&amp;").replace("<", "&lt;") + "</message></response>";
    }
}
