// Stand-in for the metadata repository's ReadOnlyStoreException: the store takes no writes (never thrown here).
package oracle.mds.exception;

public class ReadOnlyStoreException extends MDSException {
    public ReadOnlyStoreException(String message) {
        super(message);
    }
}
