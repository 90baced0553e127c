package oracle.adfinternal.share.customizationset;

import java.util.HashMap;
import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.javatools.annotations.Concealed;
import oracle.mds.core.MDSSession;

/**
 * Keeps the MDS sessions that the customization set operations open on sandboxes, keyed by
 * sandbox id, until no operation is in progress any more.
 */
@Concealed
public class CSMigratorInternalMDSUtil {
    private static Map<String, MDSSession> customMDSInstances = new HashMap<String, MDSSession>();

    /**
     * Called by an operation that opened a session on a sandbox. A later session of the same
     * sandbox replaces the earlier one.
     */
    public static synchronized void registerCustomMDSInstance(String sandboxId, MDSSession mdsSession) {
        customMDSInstances.put(sandboxId, mdsSession);
    }

    /**
     * Called when no customization set has an operation in progress: drops the sandbox sessions,
     * together with any change they did not flush.
     */
    public static synchronized void checkAndReleaseCustomMDSInstances() {
        if (!customMDSInstances.isEmpty()) {
            CSMigratorUtil.logInfo(CSMigratorInternalMDSUtil.class.getName(), "checkAndReleaseCustomMDSInstances",
                                   "Releasing the MDS sessions of sandboxes " + customMDSInstances.keySet());
            customMDSInstances.clear();
        }
    }
}
