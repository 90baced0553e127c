// Stand-in for the metadata repository's ValidationException: a document failed validation (never thrown here).
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class ValidationException extends MDSException {
    public ValidationException(String message) {
        super(message);
    }
}
