// Stand-in for ADF's SecurityContext: the user is system property csm.user, else user.name.
package oracle.adf.share.security;

import java.security.Principal;

public class SecurityContext {
    public Principal getUserPrincipal() {
        final String user = System.getProperty("csm.user", System.getProperty("user.name"));
        return new Principal() {
            public String getName() {
                return user;
            }

            public String toString() {
                return user;
            }
        };
    }
}
