// Stand-in for the metadata repository's MetadataExistsException: createMetadataObject on a path that exists.
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class MetadataExistsException extends MDSException {
    public MetadataExistsException(String message) {
        super(message);
    }
}
