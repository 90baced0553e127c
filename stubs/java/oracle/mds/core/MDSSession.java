// Stand-in for the metadata repository's MDSSession: the document /a/b/c.xml is the file
// <store>/a/b/c.xml, the store being the folder of system property csm.mds.store. A sandbox
// session writes into <store>/.sandboxes/ID (deleted paths listed in its .deleted) and reads its
// own copy first, then mainline. Changes are kept in the session until flushChanges, which
// writes each file atomically (temp file + rename).
package oracle.mds.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.mds.persistence.MDSIOException;
import oracle.mds.versioning.VersionContext;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MDSSession {
    private static final String EMPTY_CDATA = "\uE000csm-empty-cdata\uE000";
    private final String sandboxId;
    private final SessionOptions sessionOptions;
    // What this session changed or created (the document) or deleted (null), by path.
    private final Map<String, Document> changes = new LinkedHashMap<>();

    private MDSSession(String sandboxId) {
        this.sandboxId = sandboxId;
        sessionOptions = new SessionOptions(sandboxId == null ? null : new VersionContext());
    }

    public static File getStoreRoot() {
        return new File(System.getProperty("csm.mds.store",
                                           new File(System.getProperty("java.io.tmpdir"), "csm-mds-store").getPath()));
    }

    // A null sandbox id gives a mainline session.
    public static MDSSession createSession(String sandboxId) {
        return new MDSSession(sandboxId);
    }

    public String getSandboxId() {
        return sandboxId;
    }

    public SessionOptions getSessionOptions() {
        return sessionOptions;
    }

    // The two configuration arguments are not used.
    public MetadataObject getMetadataObject(MOReference ref, Object custConfig, Object typeConfig)
        throws MetadataNotFoundException {
        return new MetadataObject(current(ref.path));
    }

    public MetadataObject getMutableMO(MOReference ref, Object custConfig, Object typeConfig)
        throws MetadataNotFoundException {
        Document document = current(ref.path);
        changes.put(ref.path, document);
        return new MetadataObject(document);
    }

    public MetadataObject createMetadataObject(String path, Document document) throws MetadataExistsException {
        String name = MOReference.create(path).path;
        if (changes.containsKey(name) ? changes.get(name) != null : find(name) != null) {
            throw new MetadataExistsException("Metadata object already exists: " + name);
        }
        changes.put(name, document);
        return new MetadataObject(document);
    }

    public void deleteMetadataObject(MOReference ref) throws MetadataNotFoundException {
        current(ref.path);
        changes.put(ref.path, null);
    }

    // Writes what this session changed, created or deleted since its last flush.
    public void flushChanges() throws MDSIOException {
        // One flush at a time, so that the updates of a sandbox's .deleted list do not interleave.
        synchronized (MDSSession.class) {
            for (Iterator<Map.Entry<String, Document>> it = changes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Document> change = it.next();
                String path = change.getKey();
                try {
                    if (change.getValue() != null) {
                        write(file(path), serialize(change.getValue()));
                        updateDeleted(path, false);
                    } else {
                        Files.deleteIfExists(file(path).toPath());
                        updateDeleted(path, true);
                    }
                } catch (Exception e) {
                    throw new MDSIOException("Cannot write metadata object " + path, e);
                }
                it.remove();
            }
        }
    }

    // javax.xml.transform leaves out an empty CDATA section, so a copy holds a marker in its place.
    private static byte[] serialize(Document document) throws Exception {
        Document copy = (Document) document.cloneNode(true);
        NodeList elements = copy.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            for (Node child = elements.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof CDATASection && ((CDATASection) child).getLength() == 0) {
                    ((CDATASection) child).setData(EMPTY_CDATA);
                }
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(copy), new StreamResult(out));
        return out.toString().replace("<![CDATA[" + EMPTY_CDATA + "]]>", "<![CDATA[]]>").getBytes(StandardCharsets.UTF_8);
    }

    // The session's document: its own change, else a fresh parse of the stored file.
    private Document current(String path) throws MetadataNotFoundException {
        Document document = changes.containsKey(path) ? changes.get(path) : read(path);
        if (document == null) {
            throw new MetadataNotFoundException("Metadata object not found: " + path);
        }
        return document;
    }

    private Document read(String path) {
        File file = find(path);
        try {
            if (file != null) {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
                // The root element must be the first child: drop comments and the like before it.
                while (document.getFirstChild() != document.getDocumentElement()) {
                    document.removeChild(document.getFirstChild());
                }
                return document;
            }
        } catch (NoSuchFileException e) {
            // Deleted since find: not there.
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read metadata object " + path + " from " + file, e);
        }
        return null;
    }

    // The file this session reads for the path, or null when it sees no document there.
    private File find(String path) {
        File own = file(path);
        if (own.isFile()) {
            return own;
        }
        File mainline = new File(getStoreRoot(), path);
        return sandboxId != null && mainline.isFile() && !deleted().contains(path) ? mainline : null;
    }

    // The file this session writes for the path.
    private File file(String path) {
        return new File(sandboxId == null ? getStoreRoot() : new File(getStoreRoot(), ".sandboxes/" + sandboxId), path);
    }

    private Set<String> deleted() {
        Set<String> paths = new LinkedHashSet<>();
        try {
            File list = file("/.deleted");
            if (sandboxId != null && list.isFile()) {
                paths.addAll(Files.readAllLines(list.toPath()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return paths;
    }

    // A sandbox lists the paths it deleted; writing a path again takes it off the list.
    private void updateDeleted(String path, boolean isDeleted) throws IOException {
        Set<String> paths = deleted();
        if (sandboxId != null && (isDeleted ? paths.add(path) : paths.remove(path))) {
            StringBuilder text = new StringBuilder();
            for (String p : paths) {
                text.append(p).append('\n');
            }
            write(file("/.deleted"), text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        Path temp = Files.createTempFile(file.getParentFile().toPath(), "." + file.getName(), ".tmp");
        try {
            Files.write(temp, content);
            Files.move(temp, file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}
