// Stand-in for ADF's ConfigPropertyManager: host settings are system properties of the same name.
package oracle.adf.share.props;

public class ConfigPropertyManager {
    private static final ConfigPropertyManager INSTANCE = new ConfigPropertyManager();

    public static ConfigPropertyManager getConfigPropertyManager() {
        return INSTANCE;
    }

    // Null when the property is not set.
    public String getProperty(String name) {
        return System.getProperty(name);
    }
}
