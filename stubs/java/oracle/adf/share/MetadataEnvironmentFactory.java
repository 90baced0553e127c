// Stand-in for ADF's MetadataEnvironmentFactory: unified-sandbox environment when system property
// csm.unifiedSandbox is "true".
package oracle.adf.share;

public class MetadataEnvironmentFactory {
    public static boolean isUnified() {
        return Boolean.getBoolean("csm.unifiedSandbox");
    }
}
