// Stand-in for the sandbox environment of the current request: present only while the current
// ADF context works in a sandbox.
package oracle.adf.share.sandbox;

import oracle.adf.share.ADFContext;

public class SandboxEnvironment {

    private SandboxEnvironment() {
    }

    public static SandboxEnvironment getCurrent() {
        return ADFContext.getCurrent().getSandboxId() == null ? null : new SandboxEnvironment();
    }
}
