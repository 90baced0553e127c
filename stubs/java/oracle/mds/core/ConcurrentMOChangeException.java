// Stand-in for the metadata repository's ConcurrentMOChangeException: another session changed the object (never thrown here).
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class ConcurrentMOChangeException extends MDSException {
    public ConcurrentMOChangeException(String message) {
        super(message);
    }
}
