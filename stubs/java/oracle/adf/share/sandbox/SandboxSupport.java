// Stand-in for the sandbox service, over the store of the MDS stand-in. A sandbox's documents are
// under <store>/.sandboxes/<id>/ (deleted paths in its .deleted); its record is
// <store>/.sandbox-meta/sandboxes/<id>.properties (id, name, state, description, private, owner,
// features, constraints, repositories, created, baseSeq = latest revision seq at creation,
// revision = id of its publish revision). The one store-wide lock is
// <store>/.sandbox-meta/lock.properties (owner, archive, time); baselines are
// <store>/.sandbox-meta/baselines/<label>.properties. Publishing records a MetadataRevision.
package oracle.adf.share.sandbox;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import oracle.adfinternal.share.sandbox.DefaultSandboxSupport;

public class SandboxSupport {
    private static final SandboxSupport INSTANCE = new DefaultSandboxSupport();

    protected SandboxSupport() {
    }

    public static SandboxSupport getInstance() {
        return INSTANCE;
    }

    public Sandbox newSandbox(SandboxArchive archive) throws SandboxException {
        return newSandbox(archive.getName(), archive.properties.repositories);
    }

    public Sandbox newSandbox(String name) throws SandboxException {
        return newSandbox(name, null);
    }

    private Sandbox newSandbox(String name, List<String> repositories) throws SandboxException {
        if (name == null || name.trim().isEmpty()) {
            throw new SandboxException("A sandbox needs a name.");
        }
        MetadataRevision latest = MetadataRevision.getLatest();
        Properties record = new Properties();
        record.setProperty("id", UUID.randomUUID().toString());
        record.setProperty("name", name);
        record.setProperty("state", SandboxState.ACTIVE.name());
        record.setProperty("private", "true");
        record.setProperty("owner", System.getProperty("csm.user", System.getProperty("user.name")));
        record.setProperty("repositories", SandboxMeta.join(repositories));
        record.setProperty("created", Long.toString(System.currentTimeMillis()));
        record.setProperty("baseSeq", Long.toString(latest == null ? 0 : latest.getSeq()));
        if (!SandboxMeta.create(recordFile(record.getProperty("id")), record)) {
            throw new SandboxException("Sandbox id already taken: " + record.getProperty("id"));
        }
        return new Sandbox(record);
    }

    // null for an unknown id.
    public Sandbox getSandbox(String id) {
        Properties record = record(id);
        return record == null ? null : new Sandbox(record);
    }

    public List<String> getEnabledFeatureIdList(Sandbox sandbox) {
        return SandboxMeta.split(checked(sandbox).getProperty("features"));
    }

    public void enableFeatures(Sandbox sandbox, List<String> featureIds) {
        synchronized (SandboxMeta.LOCK) {
            Properties record = checked(sandbox);
            Set<String> features = new LinkedHashSet<>(SandboxMeta.split(record.getProperty("features")));
            features.addAll(featureIds);
            update(record, "features", SandboxMeta.join(features));
        }
    }

    // Every recorded sandbox.
    public List<Sandbox> getSandboxes() {
        List<Sandbox> sandboxes = new ArrayList<>();
        File[] records = SandboxMeta.file("sandboxes").listFiles();
        for (File record : records == null ? new File[0] : records) {
            Sandbox sandbox = getSandbox(record.getName().replaceFirst("\\.properties$", ""));
            if (sandbox != null) {
                sandboxes.add(sandbox);
            }
        }
        return sandboxes;
    }

    // A sandbox marked not publishable is refused by publish.
    public void setPublishable(Sandbox sandbox, boolean publishable) {
        update(sandbox, "publishable", Boolean.toString(publishable));
    }

    public void setPrivate(Sandbox sandbox, boolean isPrivate) {
        update(sandbox, "private", Boolean.toString(isPrivate));
    }

    public void setDescription(Sandbox sandbox, String description) {
        update(sandbox, "description", description);
    }

    public void setSandboxConstraints(Sandbox sandbox, SandboxConstraints constraints) {
        update(sandbox, "constraints", constraints == null ? null : constraints.toXml());
    }

    // Copies the sandbox's documents into mainline and deletes its deleted paths there, keeping
    // what it replaced so that unpublish can put mainline back.
    public void publish(Sandbox sandbox) throws SandboxException {
        synchronized (SandboxMeta.LOCK) {
            Properties record = record(sandbox == null ? null : sandbox.getId());
            if (record == null || !SandboxState.ACTIVE.name().equals(record.getProperty("state"))) {
                throw new SandboxException("Only an ACTIVE sandbox can be published: " +
                                           (record == null ? sandbox : record.getProperty("state")));
            }
            if ("false".equals(record.getProperty("publishable"))) {
                throw new SandboxException("The sandbox is marked not publishable: " + record.getProperty("name"));
            }
            String id = record.getProperty("id");
            File own = SandboxMeta.sandboxDir(id);
            List<String> written = new ArrayList<>();
            SandboxMeta.documents(own, "", written);
            List<String> deleted = new ArrayList<>();
            try {
                File list = new File(own, ".deleted");
                deleted = list.isFile() ? SandboxMeta.split(new String(Files.readAllBytes(list.toPath()), "UTF-8")) : deleted;
            } catch (IOException e) {
                throw new SandboxException("Cannot read the deleted paths of sandbox " + id, e);
            }
            deleted.removeAll(written);
            String backupName = "files-" + UUID.randomUUID();
            File backup = new File(SandboxMeta.file("revisions"), backupName);
            List<String> replaced = new ArrayList<>();
            List<String> added = new ArrayList<>();
            try {
                List<String> paths = new ArrayList<>(written);
                paths.addAll(deleted);
                for (String path : paths) {
                    if (SandboxMeta.mainline(path).isFile()) {
                        SandboxMeta.copy(SandboxMeta.mainline(path), new File(backup, path));
                        replaced.add(path);
                    } else if (written.contains(path)) {
                        added.add(path);
                    }
                }
                for (String path : written) {
                    SandboxMeta.copy(new File(own, path), SandboxMeta.mainline(path));
                }
                for (String path : deleted) {
                    Files.deleteIfExists(SandboxMeta.mainline(path).toPath());
                }
            } catch (IOException e) {
                try {
                    MetadataRevision.restore(backup, replaced, added);
                    SandboxMeta.delete(backup);
                } catch (IOException e2) {
                    update(record, "state", SandboxState.IRRECOVERABLE.name());
                }
                Map<String, Throwable> errors = new HashMap<>();
                List<String> repositories = SandboxMeta.split(record.getProperty("repositories"));
                for (String repository : repositories.isEmpty() ? Collections.singletonList("MDS") : repositories) {
                    errors.put(repository, e);
                }
                throw new RepositoryExceptions("Publish of sandbox " + id + " failed: " + e.getMessage(), errors);
            }
            Properties p = new Properties();
            p.setProperty("label", record.getProperty("name"));
            p.setProperty("sandboxId", id);
            p.setProperty("replaced", SandboxMeta.join(replaced));
            p.setProperty("added", SandboxMeta.join(added));
            p.setProperty("backup", backupName);
            record.setProperty("revision", MetadataRevision.append(p).getId());
            update(record, "state", SandboxState.PUBLISHED.name());
        }
    }

    // Returned, not thrown: why the published sandbox's changes cannot simply be rolled back;
    // null when they can (or when it is not published).
    public IneligibleForUnpublishException unpublishCheck(Sandbox sandbox) {
        MetadataRevision revision = publishRevision(sandbox);
        if (revision == null) {
            return null;
        }
        List<String> merged = revision.laterPublishers();
        List<String> refreshed = new ArrayList<>();
        String[] names = SandboxMeta.file("sandboxes").list();
        for (String name : names == null ? new String[0] : names) {
            Properties other = name.endsWith(".properties") ? SandboxMeta.read(SandboxMeta.file("sandboxes/" + name)) : null;
            if (other != null && SandboxState.ACTIVE.name().equals(other.getProperty("state")) &&
                Long.parseLong(other.getProperty("baseSeq")) >= revision.getSeq()) {
                refreshed.add(other.getProperty("id"));
            }
        }
        if (merged.isEmpty() && refreshed.isEmpty()) {
            return null;
        }
        return new IneligibleForUnpublishException("Mainline changed after sandbox " + sandbox.getId() +
                                                   " was published: published " + merged + ", created " + refreshed,
                                                   merged, refreshed);
    }

    // Puts mainline back as it was before the sandbox was published; nothing to do unless it is
    // published.
    public void unpublish(Sandbox sandbox) throws SandboxException {
        synchronized (SandboxMeta.LOCK) {
            MetadataRevision revision = publishRevision(sandbox);
            if (revision == null) {
                return;
            }
            revision.unpublish();
            update(sandbox, "state", SandboxState.UNPUBLISHED.name());
        }
    }

    public void destroy(Sandbox sandbox) {
        destroy(sandbox, false);
    }

    // Drops the sandbox's documents; retainInfo keeps its record, as DESTROYED. Mainline keeps
    // what it published.
    public void destroy(Sandbox sandbox, boolean retainInfo) {
        if (sandbox == null) {
            return;
        }
        synchronized (SandboxMeta.LOCK) {
            SandboxMeta.delete(SandboxMeta.sandboxDir(sandbox.getId()));
            Properties record = record(sandbox.getId());
            if (record != null && retainInfo) {
                update(record, "state", SandboxState.DESTROYED.name());
            } else if (record != null) {
                recordFile(sandbox.getId()).delete();
            }
        }
    }

    // The one store-wide lock, owned by no thread. Asking again for the archive that holds it
    // succeeds.
    public boolean tryLock(SandboxArchive archive) {
        String name = archive == null || archive.getName() == null ? "" : archive.getName();
        Properties lock = new Properties();
        lock.setProperty("owner", System.getProperty("csm.user", System.getProperty("user.name")));
        lock.setProperty("archive", name);
        lock.setProperty("time", Long.toString(System.currentTimeMillis()));
        File f = SandboxMeta.file("lock.properties");
        if (SandboxMeta.create(f, lock)) {
            return true;
        }
        Properties held = SandboxMeta.read(f);
        return held != null && name.equals(held.getProperty("archive"));
    }

    // Releases the lock whoever holds it; the archive is not looked at.
    public void unlock(SandboxArchive archive) {
        SandboxMeta.file("lock.properties").delete();
    }

    // Records a baseline of the store's repositories: the latest revision at this moment.
    public void newRepositoryBaselines(String label) {
        MetadataRevision latest = MetadataRevision.getLatest();
        Properties baseline = new Properties();
        baseline.setProperty("label", label);
        baseline.setProperty("date", Long.toString(System.currentTimeMillis()));
        baseline.setProperty("revision", latest == null ? "" : latest.getId());
        try {
            SandboxMeta.write(SandboxMeta.file("baselines/" + URLEncoder.encode(label, "UTF-8") + ".properties"), baseline);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Properties record(String id) {
        return id == null || !id.matches("[\\w-]+") ? null : SandboxMeta.read(recordFile(id));
    }

    private static File recordFile(String id) {
        return SandboxMeta.file("sandboxes/" + id + ".properties");
    }

    // The revision that published the sandbox, or null when it is not published.
    private static MetadataRevision publishRevision(Sandbox sandbox) {
        Properties record = record(sandbox == null ? null : sandbox.getId());
        if (record == null || !SandboxState.PUBLISHED.name().equals(record.getProperty("state"))) {
            return null;
        }
        return MetadataRevision.get(record.getProperty("revision"));
    }

    private static Properties checked(Sandbox sandbox) {
        Properties record = record(sandbox == null ? null : sandbox.getId());
        if (record == null) {
            throw new IllegalArgumentException("No such sandbox: " + (sandbox == null ? null : sandbox.getId()));
        }
        return record;
    }

    private static void update(Sandbox sandbox, String key, String value) {
        synchronized (SandboxMeta.LOCK) {
            update(checked(sandbox), key, value);
        }
    }

    private static void update(Properties record, String key, String value) {
        if (value == null) {
            record.remove(key);
        } else {
            record.setProperty(key, value);
        }
        SandboxMeta.write(recordFile(record.getProperty("id")), record);
    }
}
