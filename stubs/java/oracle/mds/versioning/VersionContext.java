// Stand-in for the metadata repository's VersionContext: present only on a session that works in a sandbox.
package oracle.mds.versioning;

public class VersionContext {
}
