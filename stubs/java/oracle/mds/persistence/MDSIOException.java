// Stand-in for the metadata repository's MDSIOException: the store could not be read or written.
package oracle.mds.persistence;

import oracle.mds.exception.MDSException;

public class MDSIOException extends MDSException {
    public MDSIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
