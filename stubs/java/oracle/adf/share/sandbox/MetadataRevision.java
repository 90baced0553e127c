// Stand-in for the log of mainline metadata revisions, kept in the store: one file
// <store>/.sandbox-meta/revisions/<seq>.properties per revision (id, seq, date, label, hostId,
// sandboxId of the publishing sandbox, replaced/added paths and their backup folder), in seq
// order. Ids are "<hostId>-<seq>" of the store that made them, so another environment can name
// them; an unpublished revision's file is renamed to <seq>.unpublished.
package oracle.adf.share.sandbox;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class MetadataRevision {
    private final Properties record;

    MetadataRevision(Properties record) {
        this.record = record;
    }

    public String getId() {
        return record.getProperty("id");
    }

    public Date getRecordDate() {
        return new Date(Long.parseLong(record.getProperty("date")));
    }

    // Names the sandbox whose publish made this revision; null for other revisions.
    public MetadataRevisionNoteURI getNoteURI() {
        String sandboxId = record.getProperty("sandboxId");
        return sandboxId == null ? null : new MetadataRevisionNoteURI.SandboxId(sandboxId);
    }

    // The documents that this revision replaced or added in mainline.
    public List<String> getChangedPaths() {
        List<String> paths = SandboxMeta.split(record.getProperty("replaced"));
        paths.addAll(SandboxMeta.split(record.getProperty("added")));
        return paths;
    }

    long getSeq() {
        return Long.parseLong(record.getProperty("seq"));
    }

    // This store's own host id, made on first use.
    public static String getLocalHostId() {
        File f = SandboxMeta.file("host.properties");
        Properties p = SandboxMeta.read(f);
        if (p == null) {
            p = new Properties();
            p.setProperty("hostId", "h" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            if (!SandboxMeta.create(f, p)) {
                p = SandboxMeta.read(f);
            }
        }
        return p.getProperty("hostId");
    }

    public static MetadataRevision getLatest() {
        List<MetadataRevision> all = list();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static MetadataRevision get(String id) {
        for (MetadataRevision revision : list()) {
            if (revision.getId().equals(id)) {
                return revision;
            }
        }
        return null;
    }

    // The revisions after the given one (all of them for null), oldest first.
    public static List<MetadataRevision> listAfter(MetadataRevision revision) {
        List<MetadataRevision> after = new ArrayList<>();
        for (MetadataRevision r : list()) {
            if (revision == null || r.getSeq() > revision.getSeq()) {
                after.add(r);
            }
        }
        return after;
    }

    public static MetadataRevision create(String label) {
        Properties p = new Properties();
        p.setProperty("label", label == null ? "" : label);
        return append(p);
    }

    static List<MetadataRevision> list() {
        List<MetadataRevision> all = new ArrayList<>();
        File dir = SandboxMeta.file("revisions");
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            Properties p = name.matches("\\d+\\.properties") ? SandboxMeta.read(new File(dir, name)) : null;
            if (p != null) {
                all.add(new MetadataRevision(p));
            }
        }
        all.sort(Comparator.comparingLong(MetadataRevision::getSeq));
        return all;
    }

    // Adds a revision after the latest one; without an id it gets "<local host id>-<seq>".
    static MetadataRevision append(Properties p) {
        boolean local = p.getProperty("id") == null;
        if (p.getProperty("hostId") == null) {
            p.setProperty("hostId", getLocalHostId());
        }
        p.setProperty("date", Long.toString(System.currentTimeMillis()));
        File dir = SandboxMeta.file("revisions");
        while (true) {
            // Unpublished revisions keep their seq taken, so a local id is never given twice.
            long seq = 0;
            String[] names = dir.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.matches("\\d+\\.(properties|unpublished)")) {
                    seq = Math.max(seq, Long.parseLong(name.substring(0, name.indexOf('.'))));
                }
            }
            seq++;
            p.setProperty("seq", Long.toString(seq));
            if (local) {
                p.setProperty("id", p.getProperty("hostId") + "-" + seq);
            }
            if (SandboxMeta.create(new File(dir, String.format("%010d.properties", seq)), p)) {
                return new MetadataRevision(p);
            }
        }
    }

    // The sandboxes whose publish made a revision after this one (they changed mainline again).
    List<String> laterPublishers() {
        List<String> sandboxIds = new ArrayList<>();
        for (MetadataRevision r : listAfter(this)) {
            if (r.record.getProperty("sandboxId") != null) {
                sandboxIds.add(r.record.getProperty("sandboxId"));
            }
        }
        return sandboxIds;
    }

    // Refused when sandboxes published after this revision; else rolls it back.
    void unpublish() throws SandboxException {
        if (!laterPublishers().isEmpty()) {
            throw new SandboxException("Mainline was changed by sandboxes " + laterPublishers() + " after revision " +
                                       getId() + ".");
        }
        try {
            rollBack();
        } catch (IOException e) {
            throw new SandboxException("Cannot unpublish revision " + getId() + ": " + e.getMessage(), e);
        }
    }

    // Puts mainline back as it was before this revision and takes the revision out of the log.
    private void rollBack() throws IOException {
        File backup = new File(SandboxMeta.file("revisions"), record.getProperty("backup", "-"));
        restore(backup, SandboxMeta.split(record.getProperty("replaced")), SandboxMeta.split(record.getProperty("added")));
        File dir = SandboxMeta.file("revisions");
        String name = String.format("%010d", getSeq());
        Files.move(new File(dir, name + ".properties").toPath(), new File(dir, name + ".unpublished").toPath());
        SandboxMeta.delete(backup);
    }

    // Copies the backed-up documents back into mainline and deletes the added ones.
    static void restore(File backup, List<String> replaced, List<String> added) throws IOException {
        for (String path : replaced) {
            SandboxMeta.copy(new File(backup, path), SandboxMeta.mainline(path));
        }
        for (String path : added) {
            Files.deleteIfExists(SandboxMeta.mainline(path).toPath());
        }
    }
}
