// Stand-in for ADF Faces' AdfFacesContext: the page-flow scope (ADFContext's map) and partial
// page rendering, which has nothing to re-render outside a browser.
package oracle.adf.view.rich.context;

import java.util.Map;

import javax.faces.component.UIComponent;

import oracle.adf.share.ADFContext;

public class AdfFacesContext {
    private static final AdfFacesContext INSTANCE = new AdfFacesContext();

    public static AdfFacesContext getCurrentInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getPageFlowScope() {
        return ADFContext.getCurrent().getPageFlowScope();
    }

    public void addPartialTarget(UIComponent component) {
    }
}
