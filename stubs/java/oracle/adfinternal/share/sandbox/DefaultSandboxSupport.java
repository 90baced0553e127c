// Stand-in for the default sandbox service implementation: the stand-in SandboxSupport, over the
// store of the MDS stand-in.
package oracle.adfinternal.share.sandbox;

import oracle.adf.share.sandbox.SandboxSupport;

public class DefaultSandboxSupport extends SandboxSupport {
}
