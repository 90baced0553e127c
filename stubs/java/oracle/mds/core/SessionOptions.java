// Stand-in for the metadata repository's SessionOptions: the options a session was made with.
package oracle.mds.core;

import oracle.mds.versioning.VersionContext;

public class SessionOptions {
    private final VersionContext versionContext;

    SessionOptions(VersionContext versionContext) {
        this.versionContext = versionContext;
    }

    // Null for a mainline session.
    public VersionContext getVersionContext() {
        return versionContext;
    }
}
