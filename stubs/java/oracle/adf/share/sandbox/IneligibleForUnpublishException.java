// Stand-in for the answer of SandboxSupport.unpublishCheck: why a published sandbox cannot simply
// be unpublished (sandboxes published after it, sandboxes created from mainline after it).
package oracle.adf.share.sandbox;

import java.util.Collection;

public class IneligibleForUnpublishException extends SandboxException {
    private static final long serialVersionUID = 1L;
    private final Collection<String> mergedSandboxes;
    private final Collection<String> refreshedSandboxes;

    IneligibleForUnpublishException(String message, Collection<String> mergedSandboxes,
                                    Collection<String> refreshedSandboxes) {
        super(message);
        this.mergedSandboxes = mergedSandboxes;
        this.refreshedSandboxes = refreshedSandboxes;
    }

    public boolean isMainlineRevised() {
        return !mergedSandboxes.isEmpty();
    }

    public Collection<String> getMergedSandboxes() {
        return mergedSandboxes;
    }

    public boolean isMainlineBranched() {
        return !refreshedSandboxes.isEmpty();
    }

    public Collection<String> getRefreshedSandboxes() {
        return refreshedSandboxes;
    }
}
