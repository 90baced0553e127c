// Stand-in for the oracle.javatools class BundleFactory: hands on to java.util.ResourceBundle.getBundle.
package oracle.javatools.resourcebundle;

import java.util.Locale;
import java.util.ResourceBundle;

public class BundleFactory {
    public static ResourceBundle getBundle(String baseName) {
        return ResourceBundle.getBundle(baseName);
    }

    public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        return ResourceBundle.getBundle(baseName, locale, loader);
    }
}
