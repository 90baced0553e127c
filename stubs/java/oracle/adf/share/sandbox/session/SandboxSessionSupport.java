// Stand-in for the sandbox session of the current ADF context: its mode is kept in the context's
// page-flow scope.
package oracle.adf.share.sandbox.session;

import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.props.ConfigPropertyManager;

public class SandboxSessionSupport {
    private static final String MODE = SandboxSessionSupport.class.getName() + ".mode";
    private final Map<String, Object> scope;

    private SandboxSessionSupport(Map<String, Object> scope) {
        this.scope = scope;
    }

    public static SandboxSessionSupport getInstance() {
        return new SandboxSessionSupport(ADFContext.getCurrent().getPageFlowScope());
    }

    // "preview" shows the sandbox without working in it.
    public void setMode(String mode) {
        scope.put(MODE, mode);
    }

    // The host's home page, a host setting; unset, there is none to go back to.
    public String getHomePageURL() {
        return ConfigPropertyManager.getConfigPropertyManager().getProperty("csm.homePageURL");
    }
}
