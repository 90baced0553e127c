/*
 * Runs each backup and restore entry point against a fresh document store per test. Each test
 * backs up, alters the store with change, restores, and then checks the documents, usually with
 * assertAsBackedUp. WLST and integrator restores and integrator backups start threads, so those
 * tests take a thread-id mark before the call and wait for every later thread to end before they
 * assert; the import path polls its status instead. Tests that set java.io.tmpdir rely on
 * resetTmpdir to put back the value read at class load, so no test leaks the setting to the next.
 */
package oracle.adf.share.customizationset;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Backup and restore through CSMigratorWLST, CSMigIntegrator and CSMigratorCmd. The WLST job
 * writes its module backups to /tmp and its backup jar to java.io.tmpdir, so its tests run with
 * java.io.tmpdir set to /tmp (the default here).
 */
class BackupRestoreTest {

    /**
     * Absent from a fresh store; change adds it and assertAsBackedUp requires it gone, so a
     * restore must also remove documents added after the backup.
     */
    static final String NEW = "/oracle/apps/scm/mdssys/cust/site/site/New.jsff.xml";
    /**
     * Read once when the class loads, before any test changes the property; the integrator tests
     * look for their jars here and resetTmpdir puts it back.
     */
    static final String TMP = System.getProperty("java.io.tmpdir");

    /**
     * JUnit gives each test a new empty folder, so every newStore starts with only PAGE and
     * REGION.
     */
    @TempDir Path dir;

    @AfterEach
    void resetTmpdir() {
        System.setProperty("java.io.tmpdir", TMP);
    }

    /**
     * Each call gives a new, empty map, so no operation sees entries left by another.
     */
    static Map<String, Object[]> criteria() {
        return new HashMap<String, Object[]>();
    }

    /** Changes one document, deletes the other and adds a third. */
    static void change(Path store) throws Exception {
        CSMTestStore.write(store, CSMTestStore.PAGE, "<customization label=\"changed\"/>");
        // substring(1) drops the leading slash so the path resolves inside the store folder rather
        // than from the file system root.
        new File(store.toFile(), CSMTestStore.REGION.substring(1)).delete();
        CSMTestStore.write(store, NEW, "<customization label=\"new\"/>");
    }

    /**
     * Undoes each effect of change in turn: PAGE has its backed-up label again, REGION is back,
     * and NEW is gone.
     */
    static void assertAsBackedUp(Path store) throws Exception {
        assertTrue(CSMTestStore.read(store, CSMTestStore.PAGE).contains("label=\"page\""));
        assertTrue(CSMTestStore.read(store, CSMTestStore.REGION).contains("label=\"region\""));
        assertNull(CSMTestStore.read(store, NEW));
    }

    /** The next thread id: the threads started after this call have larger ids. */
    static long mark() {
        // Thread ids are handed out from a rising counter when a thread is built, so this
        // never-started thread takes the next id and any thread built afterwards gets a larger
        // one.
        return new Thread().getId();
    }

    /** Waits for the threads started since the mark (those of the job) to end. */
    static void awaitThreads(long mark) throws Exception {
        // Up to 40 s; any thread started after the mark counts, not only the job's, so the wait
        // also covers threads the job itself started.
        CSMTestStore.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getId() > mark), 40);
    }

    static String text(Object value) {
        // String.valueOf gives "null" for a null status, so a missing value reaches matches and
        // equals instead of throwing.
        return String.valueOf(value);
    }

    /**
     * Unlike Callable, get may throw any Throwable, which the status calls passed to awaitStatus
     * declare.
     */
    interface Status {
        Object get() throws Throwable;
    }

    /** Polls the status call (at most 20 s) until its text matches the pattern. */
    static void awaitStatus(String pattern, Status status) throws Throwable {
        // 200 polls with 100 ms sleeps bound the wait; after the loop the status is asked again
        // for the check and once more for its failure message.
        for (int i = 0; i < 200 && !text(status.get()).matches(pattern); i++) {
            Thread.sleep(100);
        }
        assertTrue(text(status.get()).matches(pattern), text(status.get()));
    }

    /**
     * Checks that the jar named in the message is already in /tmp when startBackup returns, and
     * gives back the set id as text for a later restore.
     */
    static String wlstBackup() throws Throwable {
        Map<String, String> backup = CSMigratorWLST.startBackup("adf-config.xml", "nightly", "before", criteria());
        String id = backup.get("ID");
        assertTrue(backup.get("MESSAGE").contains("Please copy the zip from /tmp/CS_" + id + "_BACKUP."), backup.get("MESSAGE"));
        assertTrue(new File("/tmp/CS_" + id + "_BACKUP.jar").isFile());
        return id;
    }

    static String wlstRestore(String id) throws Throwable {
        // The mark is taken before the call so the restore's threads are counted; the finally
        // waits for them even when startRestore throws, so they cannot run into the next test.
        long mark = mark();
        try {
            return CSMigratorWLST.startRestore("adf-config.xml", new BigInteger(id), criteria());
        } finally {
            awaitThreads(mark);
        }
    }

    @Test
    void wlstBackupThenRestore() throws Throwable {
        System.setProperty("java.io.tmpdir", "/tmp");
        Path store = CSMTestStore.newStore(dir);
        String first = wlstBackup();
        change(store);
        // The second backup records the changed store and the PAGE write after it differs from
        // both backups, so only a restore from the first jar reaches the state assertAsBackedUp
        // expects.
        String second = wlstBackup();
        CSMTestStore.write(store, CSMTestStore.PAGE, "<customization label=\"later\"/>");
        // The first set is restored from its own jar, not from the latest module backup.
        String restore = wlstRestore(first);
        // The restore answers with message text; either word in it means the restore was refused
        // or failed.
        assertFalse(restore.contains("ERROR") || restore.contains("not valid"), restore);
        assertEquals("SUCCESS", CSMigratorUIUtil.getCustomizationSetMDSData(new BigInteger(first), 0).getRestoreStatus());
        assertAsBackedUp(store);
        // The jars lie in the shared /tmp, not in the test's folder, so the test deletes them
        // itself.
        new File("/tmp/CS_" + first + "_BACKUP.jar").delete();
        new File("/tmp/CS_" + second + "_BACKUP.jar").delete();
    }

    @Test
    void wlstRestoreNeedsItsJarAndRunsOnce() throws Throwable {
        System.setProperty("java.io.tmpdir", "/tmp");
        Path store = CSMTestStore.newStore(dir);
        String id = wlstBackup();
        File jar = new File("/tmp/CS_" + id + "_BACKUP.jar");
        File away = dir.resolve("away.jar").toFile();
        // Moving the jar into the test folder hides it from the restore, and moving it back
        // returns the same file.
        assertTrue(jar.renameTo(away));
        change(store);
        Exception e = assertThrows(Exception.class, () -> wlstRestore(id));
        assertEquals("CS_" + id + "_BACKUP.jar does not exist. Restore process cannot proceed.", e.getMessage());
        // The refused restore leaves the status at NOT_STARTED, which is why the set can still be
        // restored once the jar is back.
        assertEquals("NOT_STARTED", CSMigratorUIUtil.getCustomizationSetMDSData(new BigInteger(id), 0).getRestoreStatus());
        // Copied back, the set restores; a second restore of it does nothing.
        assertTrue(away.renameTo(jar));
        wlstRestore(id);
        assertAsBackedUp(store);
        change(store);
        wlstRestore(id);
        // REGION stays deleted as the last change left it.
        assertNull(CSMTestStore.read(store, CSMTestStore.REGION));
        jar.delete();
    }

    @Test
    void integratorBackupThenRestore() throws Throwable {
        Path store = CSMTestStore.newStore(dir);
        long mark = mark();
        // The id comes back as text in the map, and the backup's work runs on threads, so the
        // status is read only after they end.
        Number id = new BigInteger(CSMigIntegrator.startBackup("nightly", "before", criteria()).get("ID"));
        awaitThreads(mark);
        assertEquals("SUCCESS", text(CSMigIntegrator.checkBackupStatus(id)));
        // The tmpdir property keeps its default here, so the jar is looked for under TMP, not
        // /tmp.
        assertTrue(new File(TMP, "CS_" + id + "_BACKUP.jar").isFile());
        assertTrue(text(CSMigIntegrator.getImportBackupConsolidatedLog(id)).contains("Backup completed"));
        change(store);
        mark = mark();
        assertFalse(CSMigIntegrator.startRestore(id, criteria()).get("MESSAGE").contains("not valid"));
        awaitThreads(mark);
        assertEquals("RESTORED", text(CSMigIntegrator.checkRestoreStatus(id)));
        assertTrue(text(CSMigIntegrator.getRestoreConsolidatedLog(id)).contains("Succeeded"));
        assertAsBackedUp(store);
    }

    @Test
    void integratorRestoreOfUnknownSet() throws Throwable {
        CSMTestStore.newStore(dir);
        long mark = mark();
        // 42 lies below 10^19, where getCSID's ids start, and the answer says the id is not valid
        // for WLST invocation.
        assertTrue(CSMigIntegrator.startRestore(42, criteria()).get("MESSAGE").startsWith(
            "This customization set ID is not valid for WLST invocation."));
        awaitThreads(mark);
        // Both lookups report missing metadata, so the refused restore left no record of the set.
        assertTrue(text(CSMigIntegrator.checkRestoreStatus(42)).startsWith("No metadata found for Customization Set ID: 42"));
        assertTrue(text(CSMigIntegrator.checkBackupStatus(42)).startsWith("No metadata found for Customization Set ID: 42"));
    }

    @Test
    void restoreOfSetNotBackedUpByWlst() throws Throwable {
        Path store = CSMTestStore.newStore(dir);
        // Points java.io.tmpdir at the test folder so whatever the job writes there stays out of
        // the shared folder.
        System.setProperty("java.io.tmpdir", dir.toString());
        // getUUID ids fit in a long, below getCSID's range, so the integrator gives no ID and WLST
        // reports the id not valid.
        Number id = CSMigratorUIUtil.getUUID();
        CSMigratorUIUtil.generateCSMDSObject(id, id, "page", "ADF,", "before", "Import", null);
        CSMigratorCmd.backupCustomizationSet(id, dir.toString(), criteria());
        CSMigratorUIUtil.generateCSOuterBackupZipOnImport(CSMigratorUIUtil.getCustomizationSetMDSData(id, 0));
        change(store);
        long mark = mark();
        assertNull(CSMigIntegrator.startRestore(id, criteria()).get("ID"));
        awaitThreads(mark);
        assertTrue(CSMigratorWLST.startRestore("adf-config.xml", id, criteria()).contains("not valid"));
        // REGION is still missing, so neither refused call restored anything.
        assertNull(CSMTestStore.read(store, CSMTestStore.REGION));
    }

    @Test
    void explicitRestoreOfImportedSet() throws Throwable {
        // The export reads this store; newStore below then makes the tgt store current, so the
        // import writes into tgt.
        CSMTestStore.newStore(dir.resolve("src"));
        Number exportId = CSMigratorUIUtil.getUUID();
        CSMigratorCmd.exportCustomizationSet(exportId, TMP, criteria());
        // The outer jar, as the export monitor makes it.
        CSMigratorUIUtil.generateCSOuterZipOnExport(CSMigratorUIUtil.getCustomizationSetMDSData(exportId, "Export", 0), criteria());
        // The outer jar is named by the set's MDS file id, not by exportId.
        String jar = TMP + File.separator + "CS_" +
                     CSMigratorUIUtil.getCustomizationSetMDSData(exportId, "Export", 0).getMdsFileId() + ".jar";

        Path store = CSMTestStore.newStore(dir.resolve("tgt"));
        // The target is made to differ from the export, PAGE "old" and REGION missing, so the
        // import and the explicit restore each leave a visible mark.
        CSMTestStore.write(store, CSMTestStore.PAGE, "<customization label=\"old\"/>");
        new File(store.toFile(), CSMTestStore.REGION.substring(1)).delete();
        Number id = new BigInteger(CSMigIntegrator.startImport(jar, criteria()).get("ID"));
        // The implicit restore thread compacts the finished import at its first poll after it.
        awaitStatus("SUCCESS|APPLIED_COMPACTED", () -> CSMigIntegrator.checkImportStatus(id));
        // The import brought REGION over from the exported store.
        assertTrue(CSMTestStore.read(store, CSMTestStore.REGION).contains("label=\"region\""));

        long mark = mark();
        // This call's map uses the key "Message", unlike "MESSAGE" of the other starts.
        assertTrue(CSMigIntegrator.startExplicitRestore(id, criteria()).get("Message").contains("Restore started.."));
        awaitThreads(mark);
        assertEquals("RESTORED", text(CSMigIntegrator.checkRestoreStatus(id)));
        // The explicit restore returns the target to its state before the import: PAGE "old" again
        // and REGION gone.
        assertTrue(CSMTestStore.read(store, CSMTestStore.PAGE).contains("label=\"old\""));
        assertNull(CSMTestStore.read(store, CSMTestStore.REGION));
    }

    @Test
    void cmdBackupThenRestore() throws Throwable {
        Path store = CSMTestStore.newStore(dir);
        Number id = CSMigratorUIUtil.getUUID();
        // The cmd backup works from an existing set id, so its metadata is made first; the WLST
        // and integrator backups instead return a new id.
        CSMigratorUIUtil.generateCSMDSObject(id, id, "cmd", "ADF,", "before", "Import", null);
        String location = dir.resolve("backup").toString();
        CSMigratorCmd.backupCustomizationSet(id, location, criteria());
        // The command returns only when done, so the module jar, in its module sub folder, and the
        // BACKUP_DONE status are checked with no thread wait.
        assertTrue(new File(location, "ADF/CS_ADF_BACKUP.jar").isFile());
        assertEquals("BACKUP_DONE", CSMigratorUIUtil.getCustomizationSetMDSData(id, 0).getImportStatus());
        change(store);
        CSMigratorCmd.restoreCustomizationSet(id, location, criteria());
        assertEquals("SUCCESS", CSMigratorUIUtil.getCustomizationSetMDSData(id, 0).getRestoreStatus());
        assertAsBackedUp(store);
    }
}
