// Stand-in for the metadata repository's MOQuery: the stored documents a session sees whose
// absolute paths match the condition, in path order (changes not yet flushed are not seen).
package oracle.mds.query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.persistence.MDSIOException;

public class MOQuery {
    private final MDSSession session;
    private final NameCondition condition;

    MOQuery(MDSSession session, NameCondition condition) {
        this.session = session;
        this.condition = condition;
    }

    public Iterator<MOResult> execute() throws MDSIOException {
        File root = MDSSession.getStoreRoot();
        Set<String> paths = new TreeSet<>();
        collect(root, "", paths);
        if (session.getSandboxId() != null) {
            File sandbox = new File(root, ".sandboxes/" + session.getSandboxId());
            File deleted = new File(sandbox, ".deleted");
            try {
                if (deleted.isFile()) {
                    paths.removeAll(Files.readAllLines(deleted.toPath()));
                }
            } catch (IOException e) {
                throw new MDSIOException("Cannot read " + deleted, e);
            }
            collect(sandbox, "", paths);
        }
        List<MOResult> results = new ArrayList<>();
        for (String path : paths) {
            if (condition.matches(path)) {
                results.add(new MOResult(MOReference.create(path)));
            }
        }
        return results.iterator();
    }

    public void close() {
    }

    // Adds the documents below dir, skipping names that begin with ".".
    private static void collect(File dir, String prefix, Set<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = prefix + "/" + file.getName();
            if (file.getName().startsWith(".")) {
                continue;
            } else if (file.isDirectory()) {
                collect(file, path, paths);
            } else {
                paths.add(path);
            }
        }
    }
}
