// Stand-in for the registry of sandboxed repositories: the stand-in sandbox support has one
// provider, the store folder of the MDS stand-in.
package oracle.adf.share.sandbox;

import java.util.Collections;
import java.util.List;

import oracle.mds.core.MDSSession;

public class SandboxedRepository {

    public static List<String> getAvailableProviders(Class<?> supportClass) {
        return SandboxSupport.class.isAssignableFrom(supportClass) ?
               Collections.singletonList(MDSSession.getStoreRoot().getPath()) : Collections.<String>emptyList();
    }
}
