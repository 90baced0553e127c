// Stand-in for a metadata revision of another environment, named by the text its export stores as
// latestMetaRevisionOfSource: that environment's MetadataRevision.getLatest().getId(), i.e.
// "<hostId>-<seq>". Publishing it adds a revision with that id (and that hostId) to this store's
// log, so it is this store's sync label for the source.
package oracle.adf.share.sandbox;

import java.util.Properties;

public class MetadataRevisionPortable {
    private final String id;

    private MetadataRevisionPortable(String id) {
        this.id = id;
    }

    // Blank text names no revision: publish and unpublish then do nothing.
    public static MetadataRevisionPortable parse(String text) {
        return new MetadataRevisionPortable(text == null || text.trim().isEmpty() ? null : text.trim());
    }

    // Records once that the source revision has been applied here.
    public void publish(String label) {
        synchronized (SandboxMeta.LOCK) {
            if (id != null && MetadataRevision.get(id) == null) {
                Properties p = new Properties();
                p.setProperty("id", id);
                p.setProperty("hostId", id.lastIndexOf('-') > 0 ? id.substring(0, id.lastIndexOf('-')) : "");
                p.setProperty("label", label == null ? "" : label);
                MetadataRevision.append(p);
            }
        }
    }

    public void unpublish() throws SandboxException {
        synchronized (SandboxMeta.LOCK) {
            MetadataRevision revision = id == null ? null : MetadataRevision.get(id);
            if (revision == null) {
                return;
            }
            revision.unpublish();
        }
    }

    // False when a sandbox publish changed mainline after this revision was applied.
    public boolean isEligibleForUnpublish() {
        MetadataRevision revision = id == null ? null : MetadataRevision.get(id);
        return revision == null || revision.laterPublishers().isEmpty();
    }
}
