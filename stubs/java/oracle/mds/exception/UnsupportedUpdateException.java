// Stand-in for the metadata repository's UnsupportedUpdateException: an update the object does not take (never thrown here).
package oracle.mds.exception;

public class UnsupportedUpdateException extends MDSException {
    public UnsupportedUpdateException(String message) {
        super(message);
    }
}
