// Stand-in for a sandbox archive: a name, the repositories it covers, and string and string-array
// properties; XmlArchivedProperties writes it to XML and reads it back.
package oracle.adf.share.sandbox;

import java.io.Serializable;
import java.util.List;

public class SandboxArchive implements Serializable {
    private static final long serialVersionUID = 1L;
    final XmlArchivedProperties properties;

    public SandboxArchive(String name, List<String> repositories) {
        properties = new XmlArchivedProperties(name, repositories);
    }

    protected SandboxArchive(XmlArchivedProperties xap) {
        properties = xap;
    }

    public String getName() {
        return properties.name;
    }

    // A null value removes the property.
    protected void setString(String key, String value) {
        if (value == null) {
            properties.strings.remove(key);
        } else {
            properties.strings.put(key, value);
        }
    }

    protected String getString(String key) {
        return properties.strings.get(key);
    }

    protected void setStringArray(String key, String[] values) {
        if (values == null) {
            properties.arrays.remove(key);
        } else {
            properties.arrays.put(key, values.clone());
        }
    }

    protected String[] getStringArray(String key) {
        String[] values = properties.arrays.get(key);
        return values == null ? null : values.clone();
    }
}
