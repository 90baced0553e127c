// Stand-in for the metadata repository's InvalidReferenceTypeException: a reference of the wrong type (never thrown here).
package oracle.mds.naming;

import oracle.mds.exception.MDSException;

public class InvalidReferenceTypeException extends MDSException {
    public InvalidReferenceTypeException(String message) {
        super(message);
    }
}
