// Stand-in for the unified sandbox UI's SandboxUIUtil: leaves the user's sandbox, and sends the
// browser to the home page (ends the response of the current page request).
package oracle.adfinternal.unifiedsandbox.ui.util;

import javax.faces.context.FacesContext;

import oracle.adf.share.ADFContext;

public class SandboxUIUtil {
    public static void exitSandbox() {
        ADFContext.getCurrent().setSandboxId(null);
    }

    public static void redirectToHomePage() {
        FacesContext context = FacesContext.getCurrentInstance();
        if (context != null)
            context.responseComplete();
    }
}
