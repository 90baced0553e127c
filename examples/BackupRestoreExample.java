import java.util.HashMap;
import java.util.Map;

import oracle.adf.share.customizationset.CSMigratorWLST;

/**
 * Does the host's (WLST's) part of a backup and a restore of the customization documents of a
 * repository store folder: java examples/BackupRestoreExample.java <storeFolder>
 */
public class BackupRestoreExample {
    public static void main(String[] args) throws Throwable {
        System.setProperty("csm.mds.store", args[0]);
        String adfConfig = args[0] + "/adf-config.xml";
        Map<String, String> backup =
            CSMigratorWLST.startBackup(adfConfig, "Example backup", "Backup before changes", new HashMap<String, Object[]>());
        System.out.println("startBackup returned: " + backup);
        String restore = CSMigratorWLST.startRestore(adfConfig, new java.math.BigInteger(backup.get("ID")),
                                                     new HashMap<String, Object[]>());
        System.out.println("startRestore returned: " + restore);
    }
}
