/*
 * Covers three lookups of CSMigratorUtil on a fresh store. Import documents of one set are picked
 * by index, newest first, and export documents are kept apart. Per-module status reports roll up
 * into each mode's overall status. Incoming tracker entries are found and updated by status and
 * id. report writes one module row and reads back the mode's overall attribute, and entry builds
 * tracker XML as the target's upload writes it.
 */
package oracle.adf.share.customizationset.util;

import java.nio.file.Path;

import oracle.adf.share.customizationset.CSMTestStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CSMigratorUtilTest {
    @TempDir
    Path dir;

    @Test
    void importDocumentsGoNewestFirstAndExportHasItsOwn() throws Throwable {
        CSMTestStore.newStore(dir);
        // The files are made in the order 30, 20, 10, with a 3 ms sleep between them so their
        // creation times differ and the newest-first order is fixed.
        for (int fileId : new int[] { 30, 20, 10 }) { // oldest first
            CSMigratorPublicUtil.generateCSMDSObject(fileId, 7, "imp", "ADF", "d", "Import", "1.0");
            Thread.sleep(3);
        }
        CSMigratorPublicUtil.generateCSMDSObject(7, 7, "exp", "ADF", "d", "Export", "1.0");
        // Index 0 is the newest import document, 10. A null or "Restore" mode reads the same
        // import list, index 3 is past its end and gives null, and "Export" finds the separate
        // export document 7.
        assertEquals("10", CSMigratorUtil.getMDSFileId(7, 0, "Import").toString());
        assertEquals("20", CSMigratorUtil.getMDSFileId(7, 1, null).toString());
        assertEquals("30", CSMigratorUtil.getMDSFileId(7, 2, "Restore").toString());
        assertNull(CSMigratorUtil.getMDSFileId(7, 3, "Import"));
        assertEquals("7", CSMigratorUtil.getMDSFileId(7, 1, "Export").toString());
    }

    @Test
    void moduleRowsRollUpIntoTheOverallStatusOfTheMode() throws Throwable {
        CSMTestStore.newStore(dir);
        CSMigratorPublicUtil.generateCSMDSObject(5, 5, "imp", "A,B", "d", "Import", "1.0");
        CSMigratorPublicUtil.generateCSMDSObject(6, 6, "exp", "A,B", "d", "Export", "1.0");
        // Export: one of two modules at SUCCESS keeps the overall status IN_PROGRESS, and both at
        // SUCCESS make it SUCCESS.
        assertEquals("IN_PROGRESS", report(6, "A", "SUCCESS", "Export"));
        assertEquals("SUCCESS", report(6, "B", "SUCCESS", "Export"));
        assertEquals("IN_PROGRESS", report(5, "A", "IN_PROGRESS", "Import"));
        // The overall status becomes BACKUP_DONE only when both modules report it.
        assertEquals("IN_PROGRESS", report(5, "A", "BACKUP_DONE", "Import"));
        assertEquals("BACKUP_DONE", report(5, "B", "BACKUP_DONE", "Import"));
        // B, marked NOT_PARTICIPATING, is left out of ImportSandbox, so A alone decides the
        // overall status.
        report(5, "B", "NOT_PARTICIPATING", "ImportSandbox");
        assertEquals("IN_PROGRESS", report(5, "A", "IN_PROGRESS", "ImportSandbox"));
        assertEquals("SUCCESS", report(5, "A", "SUCCESS", "ImportSandbox"));
        assertEquals("IN_PROGRESS", report(5, "A", "IN_PROGRESS", "Restore"));
        // An error while another module still runs shows as ERRORED_IN_PROGRESS, and it becomes
        // ERRORED once A ends, even with A at SUCCESS.
        assertEquals("ERRORED_IN_PROGRESS", report(5, "B", "ERRORED", "Restore"));
        assertEquals("ERRORED", report(5, "A", "SUCCESS", "Restore"));
    }

    private static String report(int csSetId, String module, String status, String mode) throws Exception {
        long now = System.currentTimeMillis();
        CSMigratorUtil.updateCustomizationSetStatus(csSetId, module, status, "", "", mode, false, now, now);
        // Lowercases the mode's first letter and adds "Status": "ImportSandbox" gives
        // "importSandboxStatus" and "Export" gives "exportStatus".
        String attr = Character.toLowerCase(mode.charAt(0)) + mode.substring(1) + "Status";
        return CSMigratorUtil.getCustomizationSetStatus(csSetId, 0).get(attr);
    }

    @Test
    void incomingTrackerEntriesChangeStatus() throws Throwable {
        Path store = CSMTestStore.newStore(dir);
        // Entries as the target's upload adds them.
        CSMTestStore.write(store, "/oracle/adf/share/customizationsets/CSIncomingTracker.xml",
                           "<incomingCsSetIdMap>" + entry(10, 1000) + entry(11, 3000) + entry(12, 2000) + "</incomingCsSetIdMap>");
        // The latest NOT_APPLIED entry is picked by modifiedOn: 11, at 3000, beats 12 at 2000 and
        // 10 at 1000.
        assertEquals("11", CSMigratorUtil.getLatestCsSetIdFromTracker("NOT_APPLIED").get("csSetId"));
        CSMigratorUtil.updateStatusIncomingTracker("11", "IN_PROGRESS", "CS_x.jar");
        // The update stores the new status together with the given UcmFileId.
        assertEquals("CS_x.jar", CSMigratorUtil.getLatestCsSetIdFromTracker("IN_PROGRESS").get("UcmFileId"));
        CSMigratorUtil.updateStatusIncomingTracker("11", "RESTORED", null);
        CSMigratorUtil.updateStatusIncomingTracker("99", "RESTORED", null);
        assertEquals("RESTORED", CSMigratorUtil.getStatusOfCsSetIdFromTracker("11"));
        // Updating the unknown id 99 adds no entry, so its status stays null.
        assertNull(CSMigratorUtil.getStatusOfCsSetIdFromTracker("99"));
        CSMigratorUtil.updateDeltaCsSetIdsStatus("11", "INVALID");
        assertEquals("NOT_APPLIED", CSMigratorUtil.getStatusOfCsSetIdFromTracker("10"));
        // After the delta update for 11, entry 12 reads INVALID while entry 10 keeps NOT_APPLIED.
        assertEquals("INVALID", CSMigratorUtil.getStatusOfCsSetIdFromTracker("12"));
    }

    private static String entry(int csSetId, long modifiedOn) {
        // mdsFileId is "9" followed by the id, so id 10 gives 910 and a UcmFileId of CS_910.jar.
        return "<incomingCsSetIdEntry csSetId=\"" + csSetId + "\" mdsFileId=\"9" + csSetId + "\" UcmFileId=\"CS_9" + csSetId
               + ".jar\" status=\"NOT_APPLIED\" modifiedOn=\"" + modifiedOn + "\"/>";
    }
}
