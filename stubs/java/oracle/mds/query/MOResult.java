// Stand-in for the metadata repository's MOResult: one document a query found.
package oracle.mds.query;

import oracle.mds.core.MOReference;

public class MOResult {
    private final MOReference reference;

    MOResult(MOReference reference) {
        this.reference = reference;
    }

    public MOReference getMOReference() {
        return reference;
    }
}
