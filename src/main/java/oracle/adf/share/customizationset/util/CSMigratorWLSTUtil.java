package oracle.adf.share.customizationset.util;

import java.math.BigInteger;

/**
 * Ids of the customization sets that WLST and the integrator back up. The UI makes its set ids
 * from System.nanoTime (CSMigratorUIUtil.getUUID), which always fits in a long. getCSID gives ids
 * from 10^19 up to 2*10^19, beyond the long range, so isWLSTInvocation tells them apart from the
 * id alone, in any JVM.
 */
public class CSMigratorWLSTUtil {
    private static final BigInteger WLST_ID_BASE = BigInteger.TEN.pow(19);

    /**
     * The last time-based part given out, so ids asked for in the same microsecond still differ.
     */
    private static long lastCSID;

    /**
     * A new id, used both as the customization set id and as its MDS file id. Example: a call at
     * 1700000000000 ms gives 10001700000000000000.
     */
    public static synchronized Number getCSID() {
        lastCSID = Math.max(lastCSID + 1, System.currentTimeMillis() * 1000);
        return WLST_ID_BASE.add(BigInteger.valueOf(lastCSID));
    }

    /**
     * True when the id is one that getCSID gives; false for null or non-integral ids.
     */
    public static boolean isWLSTInvocation(Number csID) {
        if (csID == null) {
            return false;
        }
        try {
            BigInteger id = new BigInteger(csID.toString());
            return id.compareTo(WLST_ID_BASE) >= 0 && id.compareTo(WLST_ID_BASE.shiftLeft(1)) < 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
