// Stand-in for ADF's ADFContext: the runtime context of a thread (repository sessions, user,
// locale, scopes). A thread that set no context of its own uses one process-wide context.
package oracle.adf.share;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.adf.share.security.SecurityContext;
import oracle.mds.core.MDSSession;

public class ADFContext {
    private static final ADFContext PROCESS_CONTEXT = new ADFContext();
    private static final ThreadLocal<ADFContext> CURRENT = new ThreadLocal<ADFContext>();

    private final SecurityContext securityContext = new SecurityContext();
    // Shared with other threads when this is the process-wide context; null values are allowed.
    private final Map<String, Object> pageFlowScope = Collections.synchronizedMap(new HashMap<String, Object>());
    private final Map<String, Object> requestScope = Collections.synchronizedMap(new HashMap<String, Object>());
    private volatile String sandboxId;
    // Replaced (not cleared) by setSandboxId, so that every thread's cached sessions are dropped.
    private volatile ThreadLocal<MDSSession> session = new ThreadLocal<MDSSession>();
    private volatile ThreadLocal<MDSSession> tipSession = new ThreadLocal<MDSSession>();

    public static ADFContext getCurrent() {
        ADFContext ctx = CURRENT.get();
        return ctx != null ? ctx : PROCESS_CONTEXT;
    }

    // Makes a new context current on this thread; returns the thread's own context before (null if none).
    public static ADFContext initADFContext(Object context, Object session, Object request, Object response) {
        ADFContext previous = CURRENT.get();
        CURRENT.set(new ADFContext());
        return previous;
    }

    public static void resetADFContext(ADFContext previous) {
        if (previous == null)
            CURRENT.remove();
        else
            CURRENT.set(previous);
    }

    public void setAsCurrent() {
        CURRENT.set(this);
    }

    public Object getMDSSessionAsObject() {
        return cachedSession(session, sandboxId);
    }

    public Object getTipMDSSessionAsObject() {
        return cachedSession(tipSession, null);
    }

    // This thread's session in the cache, created on first use.
    private static MDSSession cachedSession(ThreadLocal<MDSSession> cache, String sandboxId) {
        MDSSession s = cache.get();
        if (s == null) {
            s = MDSSession.createSession(sandboxId);
            cache.set(s);
        }
        return s;
    }

    public void setSandboxId(String id) {
        sandboxId = id;
        session = new ThreadLocal<MDSSession>();
        tipSession = new ThreadLocal<MDSSession>();
    }

    public String getSandboxId() {
        return sandboxId;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    public Map<String, Object> getPageFlowScope() {
        return pageFlowScope;
    }

    public Map<String, Object> getRequestScope() {
        return requestScope;
    }
}
