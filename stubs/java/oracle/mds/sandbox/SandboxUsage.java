// Stand-in for the metadata repository's SandboxUsage: the sandbox a version context works in.
package oracle.mds.sandbox;

public class SandboxUsage {
    SandboxUsage() {
    }
}
