// Stand-in for the metadata repository's SandboxHelper: only sandbox sessions have a version context.
package oracle.mds.sandbox;

import oracle.mds.versioning.VersionContext;

public class SandboxHelper {
    public static SandboxUsage getSandboxUsage(VersionContext versionContext) {
        return versionContext == null ? null : new SandboxUsage();
    }
}
