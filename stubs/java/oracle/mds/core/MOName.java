// Stand-in for the metadata repository's MOName: the name of a document, such as /a/b/c.xml.
package oracle.mds.core;

public class MOName {
    private final String path;

    MOName(String path) {
        this.path = path;
    }

    // The file name: c.xml for /a/b/c.xml.
    public String getLocalName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return path;
    }
}
