// Stand-in helper (no product counterpart) for the sandbox stand-ins: their plain bookkeeping
// files under <store>/.sandbox-meta/, read fresh on every call, and atomic file writes.
package oracle.adf.share.sandbox;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.mds.core.MDSSession;

import org.w3c.dom.Document;

final class SandboxMeta {
    // One bookkeeping writer at a time in this JVM (holds no store state).
    static final Object LOCK = new Object();

    static File file(String name) {
        return new File(new File(MDSSession.getStoreRoot(), ".sandbox-meta"), name);
    }

    // The sandbox's own folder in the store (owned by the MDS stand-in).
    static File sandboxDir(String id) {
        return new File(MDSSession.getStoreRoot(), ".sandboxes/" + id);
    }

    static File mainline(String path) {
        return new File(MDSSession.getStoreRoot(), path);
    }

    // null when the file does not exist.
    static Properties read(File f) {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(f.toPath())) {
            p.load(in);
            return p;
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(File f, Properties p) {
        try {
            Path temp = temp(f, p);
            Files.move(temp, f.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Writes f only if it does not exist yet (a hard link is created atomically or not at all).
    static boolean create(File f, Properties p) {
        Path temp = null;
        try {
            temp = temp(f, p);
            Files.createLink(f.toPath(), temp);
            return true;
        } catch (FileAlreadyExistsException e) {
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            delete(temp == null ? null : temp.toFile());
        }
    }

    private static Path temp(File f, Properties p) throws IOException {
        f.getParentFile().mkdirs();
        Path temp = Files.createTempFile(f.getParentFile().toPath(), "." + f.getName(), ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) {
            p.store(out, null);
        }
        return temp;
    }

    static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Path temp = Files.createTempFile(to.getParentFile().toPath(), "." + to.getName(), ".tmp");
        try {
            Files.copy(from.toPath(), temp, StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp, to.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    static void delete(File f) {
        File[] children = f == null ? null : f.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        if (f != null) {
            f.delete();
        }
    }

    static String join(Collection<String> values) {
        return values == null ? "" : String.join("\n", values);
    }

    static List<String> split(String value) {
        List<String> list = new ArrayList<>();
        for (String s : value == null ? new String[0] : value.split("\n")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    // Document paths (/a/b.xml) of the files under dir, skipping names that begin with ".".
    static void documents(File dir, String prefix, Collection<String> paths) {
        String[] names = dir.list();
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            File f = new File(dir, name);
            if (name.startsWith(".")) {
                continue;
            } else if (f.isDirectory()) {
                documents(f, prefix + "/" + name, paths);
            } else {
                paths.add(prefix + "/" + name);
            }
        }
    }

    static Document newDocument(String rootName) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(rootName));
            return doc;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a valid XML document: " + e.getMessage(), e);
        }
    }

    static String toXml(Document doc) {
        try {
            StringWriter out = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
