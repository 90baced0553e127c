// Stand-in for the metadata repository's MetadataObject: one document of the store.
package oracle.mds.core;

import org.w3c.dom.Document;

public class MetadataObject {
    private final Document document;

    MetadataObject(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
