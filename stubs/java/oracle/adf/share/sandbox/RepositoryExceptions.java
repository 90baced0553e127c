// Stand-in for the failure of a sandbox publish: the cause per repository name.
package oracle.adf.share.sandbox;

import java.util.Map;

public class RepositoryExceptions extends SandboxException {
    private static final long serialVersionUID = 1L;
    private final Map<String, Throwable> throwables;

    RepositoryExceptions(String message, Map<String, Throwable> throwables) {
        super(message);
        this.throwables = throwables;
    }

    public Map<String, Throwable> getThrowables() {
        return throwables;
    }
}
