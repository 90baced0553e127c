// Stand-in for the metadata repository's MOReference: the absolute path of a document.
package oracle.mds.core;

public class MOReference {
    final String path;

    private MOReference(String path) {
        this.path = path;
    }

    // The path is absolute; no part may be empty or begin with "." (the store's own bookkeeping).
    public static MOReference create(String path) {
        if (path == null || !path.startsWith("/") || path.endsWith("/") || path.contains("//")
            || path.contains("/.")) {
            throw new IllegalArgumentException("Invalid metadata object path: " + path);
        }
        return new MOReference(path);
    }

    public MOName getMOName() {
        return new MOName(path);
    }

    @Override
    public String toString() {
        return path;
    }
}
