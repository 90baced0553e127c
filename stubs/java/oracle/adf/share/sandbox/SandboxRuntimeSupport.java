// Stand-in for the sandbox runtime: entering a sandbox makes the current ADF context work in it.
package oracle.adf.share.sandbox;

import oracle.adf.share.ADFContext;

public class SandboxRuntimeSupport {

    public static SandboxRuntimeSupport getInstance() {
        return new SandboxRuntimeSupport();
    }

    public void enterUserSandbox(Sandbox sandbox) {
        if (sandbox == null || sandbox.getState() != SandboxState.ACTIVE) {
            throw new IllegalArgumentException("Only an ACTIVE sandbox can be entered: " +
                                               (sandbox == null ? null : sandbox.getId()));
        }
        ADFContext.getCurrent().setSandboxId(sandbox.getId());
    }
}
