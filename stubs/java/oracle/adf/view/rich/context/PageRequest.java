// Stand-in for the request a page runs in: the JSF FacesContext and the Trinidad RequestContext of
// the current thread. start() begins a request on this thread, end() ends it. Only the members
// the project or JSF itself use do work; the others throw UnsupportedOperationException.
package oracle.adf.view.rich.context;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;

import oracle.adf.share.ADFContext;

import org.apache.myfaces.trinidad.change.ChangeManager;
import org.apache.myfaces.trinidad.config.RegionManager;
import org.apache.myfaces.trinidad.context.AccessibilityProfile;
import org.apache.myfaces.trinidad.context.Agent;
import org.apache.myfaces.trinidad.context.DialogService;
import org.apache.myfaces.trinidad.context.PageFlowScopeProvider;
import org.apache.myfaces.trinidad.context.PageResolver;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.webapp.UploadedFileProcessor;

public class PageRequest extends FacesContext {
    private final List<String> messageClientIds = new ArrayList<String>();
    private final List<FacesMessage> messages = new ArrayList<FacesMessage>();
    private boolean renderResponse;
    private boolean responseComplete;
    /**
     * The view root always takes its locale from ADFContext, whereas JSF's UIViewRoot uses a
     * locale set on it and otherwise asks the application's ViewHandler.
     */
    private UIViewRoot viewRoot = new UIViewRoot() {
        public Locale getLocale() {
            return ADFContext.getCurrent().getLocale();
        }
    };

    /** Ends any request of this thread, then makes a new one current; returns its FacesContext. */
    public static PageRequest start() {
        end();
        PageRequest request = new PageRequest();
        setCurrentInstance(request);
        new Trinidad().attach();
        return request;
    }

    /** Ends this thread's request, if any; the request scope ends with it, the page flow does not. */
    public static void end() {
        FacesContext faces = FacesContext.getCurrentInstance();
        if (faces != null)
            faces.release();
        RequestContext trinidad = RequestContext.getCurrentInstance();
        if (trinidad != null) {
            trinidad.release();
            ADFContext.getCurrent().getRequestScope().clear();
        }
    }

    /**
     * This accepts a null message and stores it with its client id; the JSF FacesContext contract
     * throws NullPointerException for a null message.
     */
    public void addMessage(String clientId, FacesMessage message) {
        messageClientIds.add(clientId);
        messages.add(message);
    }

    public Iterator<FacesMessage> getMessages() {
        return new ArrayList<FacesMessage>(messages).iterator();
    }

    public Iterator<FacesMessage> getMessages(String clientId) {
        List<FacesMessage> found = new ArrayList<FacesMessage>();
        for (int i = 0; i < messages.size(); i++)
            if (clientId == null ? messageClientIds.get(i) == null : clientId.equals(messageClientIds.get(i)))
                found.add(messages.get(i));
        return found.iterator();
    }

    public UIViewRoot getViewRoot() { return viewRoot; }
    public void setViewRoot(UIViewRoot root) { viewRoot = root; }
    public void renderResponse() { renderResponse = true; }
    public boolean getRenderResponse() { return renderResponse; }
    public void responseComplete() { responseComplete = true; }
    public boolean getResponseComplete() { return responseComplete; }
    public void release() { setCurrentInstance(null); }
    // No servlet container: JSF components check for null and then keep their own state.
    public ExternalContext getExternalContext() { return null; }

    /**
     * These members throw UnsupportedOperationException, whereas JSF's own FacesContext
     * implementations return the application, the maximum severity (null when there are no
     * messages), the render kit and the response objects.
     */
    public Application getApplication() { throw new UnsupportedOperationException(); }
    public Iterator<String> getClientIdsWithMessages() { throw new UnsupportedOperationException(); }
    public FacesMessage.Severity getMaximumSeverity() { throw new UnsupportedOperationException(); }
    public RenderKit getRenderKit() { throw new UnsupportedOperationException(); }
    public ResponseStream getResponseStream() { throw new UnsupportedOperationException(); }
    public void setResponseStream(ResponseStream stream) { throw new UnsupportedOperationException(); }
    public ResponseWriter getResponseWriter() { throw new UnsupportedOperationException(); }
    public void setResponseWriter(ResponseWriter writer) { throw new UnsupportedOperationException(); }

    /** The Trinidad RequestContext of the request: its page-flow scope is ADFContext's. */
    private static class Trinidad extends RequestContext {
        public Map<String, Object> getPageFlowScope() { return ADFContext.getCurrent().getPageFlowScope(); }

        /**
         * Every Trinidad member below throws UnsupportedOperationException instead of returning
         * what Trinidad's own RequestContext implementation provides; getPageFlowScope above is
         * the only one that works.
         */
        private static <T> T unsupported() { throw new UnsupportedOperationException(); }
        public Map<String, Object> getViewMap() { return unsupported(); }
        public Map<String, Object> getViewMap(boolean create) { return unsupported(); }
        public void returnFromDialog(Object value, Map<Object, Object> parameters) { unsupported(); }
        public DialogService getDialogService() { return unsupported(); }
        public void launchDialog(UIViewRoot root, Map<String, Object> parameters, UIComponent source, boolean useWindow, Map<String, Object> properties) { unsupported(); }
        public boolean isPostback() { return unsupported(); }
        public boolean isPartialRequest(FacesContext context) { return unsupported(); }
        public boolean isDebugOutput() { return unsupported(); }
        public boolean isClientValidationDisabled() { return unsupported(); }
        public String getOutputMode() { return unsupported(); }
        public String getSkinFamily() { return unsupported(); }
        public boolean isInternalViewRequest(FacesContext context) { return unsupported(); }
        public Accessibility getAccessibilityMode() { return unsupported(); }
        public AccessibilityProfile getAccessibilityProfile() { return unsupported(); }
        public ClientValidation getClientValidation() { return unsupported(); }
        public boolean isAnimationEnabled() { return unsupported(); }
        public boolean isRightToLeft() { return unsupported(); }
        public Locale getFormattingLocale() { return unsupported(); }
        public char getNumberGroupingSeparator() { return unsupported(); }
        public char getDecimalSeparator() { return unsupported(); }
        public String getCurrencyCode() { return unsupported(); }
        public int getTwoDigitYearStart() { return unsupported(); }
        public String getOracleHelpServletUrl() { return unsupported(); }
        public Map<String, Object> getHelpTopic() { return unsupported(); }
        public Map<String, Object> getHelpSystem() { return unsupported(); }
        public TimeZone getTimeZone() { return unsupported(); }
        public ChangeManager getChangeManager() { return unsupported(); }
        public PageFlowScopeProvider getPageFlowScopeProvider() { return unsupported(); }
        public PageResolver getPageResolver() { return unsupported(); }
        public RegionManager getRegionManager() { return unsupported(); }
        public void addPartialTarget(UIComponent target) { unsupported(); }
        public void addPartialTargets(UIComponent from, String... targets) { unsupported(); }
        public Set<UIComponent> getPartialTargets(UIComponent from) { return unsupported(); }
        public void addPartialTriggerListeners(UIComponent listener, String[] triggers) { unsupported(); }
        public void partialUpdateNotify(UIComponent updated) { unsupported(); }
        public UploadedFileProcessor getUploadedFileProcessor() { return unsupported(); }
        public Long getUploadedFileMaxMemory() { return unsupported(); }
        public Long getUploadedFileMaxDiskSpace() { return unsupported(); }
        public String getUploadedFileTempDir() { return unsupported(); }
        public Map<String, List<Color>> getColorPalette() { return unsupported(); }
        public Map<Object, Map<Object, String>> getFormatter() { return unsupported(); }
        public Agent getAgent() { return unsupported(); }
        public Object saveComponent(UIComponent component) { return unsupported(); }
        public UIComponent restoreComponent(Object state) { return unsupported(); }
    }
}
