// Stand-in for the metadata repository's MDSException: the top of its checked exceptions.
package oracle.mds.exception;

public class MDSException extends Exception {
    public MDSException(String message) {
        super(message);
    }

    public MDSException(String message, Throwable cause) {
        super(message, cause);
    }
}
