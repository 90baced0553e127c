// Stand-in for the metadata repository's InvalidReferenceException: an invalid reference (never thrown here).
package oracle.mds.naming;

import oracle.mds.exception.MDSException;

public class InvalidReferenceException extends MDSException {
    public InvalidReferenceException(String message) {
        super(message);
    }
}
