/*
 * Drives a full import into a target store and checks what it leaves behind. exportAndSwitch must
 * run first in each test: it exports a source store, makes a fresh target store, writes the
 * target's incoming tracker entry and copies the jar into the test folder, and it sets the setId
 * and target fields that later helpers read. The tests then import through the integrator, the
 * command entry point or the step-by-step calls, and inspect the store documents, the set's
 * metadata, the tracker and the backup jar. Polling goes through CSMTestStore.waitFor, with the
 * small static helpers turning each Throwable into a checked Exception.
 */
package oracle.adf.share.customizationset;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Imports into a target store of a jar exported from another store: CSMigIntegrator.startImport
 * (backup, then import, then the implicit restore thread's APPLIED_COMPACTED), CSMigratorCmd's
 * import, abortImportJob, the status entry points, and jars that are not customization sets.
 */
class ImportTest {
    /**
     * Shared temp folder where the export writes CS_<id>.jar and the import writes
     * CS_<mdsFileId>_BACKUP.jar. It is not the per-test folder, so files in it can outlive a test.
     */
    static final String TMP = System.getProperty("java.io.tmpdir");
    static final String OLD = "<customization label=\"old\"/>";
    /**
     * Used with String.matches, so the whole status must equal one of the two values: "SUCCESS"
     * passes, while "IN_PROGRESS" and "SUCCESS_X" do not.
     */
    static final String DONE = "SUCCESS|APPLIED_COMPACTED";
    @TempDir Path dir;
    /**
     * setId and target stay null until exportAndSwitch has run.
     */
    Number setId;
    Path target;

    /** Exports the two documents of a source store, then makes a target store holding only PAGE (OLD). */
    private String exportAndSwitch() throws Throwable {
        CSMTestStore.newStore(dir.resolve("src"));
        // The empty criteria map and "Y" ask for a full export. The returned "csID" string becomes
        // a BigInteger, so later equality checks compare against the same Number type.
        setId = new BigInteger(CSMigIntegrator.startExport("set", "d", new HashMap<String, Object[]>(), "Y", null).get("csID"));
        CSMTestStore.waitFor(() -> "CREATED".equals(meta(setId).getExportStatus()), 20);
        target = CSMTestStore.newStore(dir.resolve("tgt"));
        CSMTestStore.write(target, CSMTestStore.PAGE, OLD);
        // With REGION removed, the target holds only PAGE. A later REGION document therefore
        // proves the import wrote it, and a missing one after a restore proves the restore took it
        // away.
        Files.delete(target.resolve(CSMTestStore.REGION.substring(1)));
        // The host lists the delivered set in the incoming tracker.
        CSMTestStore.write(target, "/oracle/adf/share/customizationsets/CSIncomingTracker.xml", "<incomingCsSetIdMap>" +
                           "<incomingCsSetIdEntry csSetId=\"" + setId + "\" mdsFileId=\"" + setId + "\" status=\"NOT_APPLIED\" modifiedOn=\"1\"/>" +
                           "</incomingCsSetIdMap>");
        // The host carries the jar over (the source's copy stays in the shared temp folder).
        return Files.copy(Path.of(TMP, "CS_" + setId + ".jar"), dir.resolve("CS_" + setId + ".jar")).toString();
    }

    /** Waits for the import's end: SUCCESS, or APPLIED_COMPACTED when the implicit restore thread polls after it. */
    private Number startImport(String jar) throws Throwable {
        // The returned "ID" is parsed the same way as csID, so it can be compared with setId.
        Number id = new BigInteger(CSMigIntegrator.startImport(jar, null).get("ID"));
        // The status is polled until it reaches either end state, because the restore thread may
        // already have compacted the set by the time of the check.
        CSMTestStore.waitFor(() -> importStatus(id).matches(DONE), 20);
        return id;
    }

    static CSMetadata meta(Number id) throws Exception {
        // waitFor lambdas can only throw Exception, so any Throwable from the lookup is wrapped in
        // one.
        try { return CSMigratorUIUtil.getCustomizationSetMDSData(id, 0); } catch (Throwable t) { throw new Exception(t); }
    }

    static String importStatus(Number id) throws Exception {
        try { return CSMigIntegrator.checkImportStatus(id).toString(); } catch (Throwable t) { throw new Exception(t); }
    }

    static String tracker(Number id) throws Exception {
        // Concatenating with "" passes the tracker the id as text, for example "42".
        return CSMigratorUtil.getStatusOfCsSetIdFromTracker(id + "");
    }

    String doc(String path) throws Exception {
        return CSMTestStore.read(target, path);
    }

    /** CSMImplicitRestoreThread compacts a set at its first poll after the import, up to 60 s later. */
    @Test
    void integratorImportBacksUpImportsAndCompacts() throws Throwable {
        Number id = startImport(exportAndSwitch());
        // The import runs under the same id that the export handed out.
        assertEquals(setId, id);
        assertTrue(doc(CSMTestStore.PAGE).contains("label=\"page\"") && doc(CSMTestStore.REGION) != null);
        CSMetadata imported = meta(id);
        assertEquals("SUCCESS", imported.getBackupStatus());
        // The backup was taken before the import: it holds the target's old PAGE and no REGION.
        try (ZipFile backup = new ZipFile(TMP + "/CS_" + imported.getMdsFileId() + "_BACKUP.jar");
             ZipInputStream module = new ZipInputStream(backup.getInputStream(backup.getEntry("ADF/CS_ADF_BACKUP.jar")))) {
            String entries = "";
            for (ZipEntry e; (e = module.getNextEntry()) != null; ) {
                // Builds a "name;" list of the backup module's entries and puts PAGE's content
                // right after PAGE's name. PAGE without its leading slash matches the jar's
                // relative entry names.
                entries += e.getName() + (e.getName().equals(CSMTestStore.PAGE.substring(1)) ? new String(module.readAllBytes()) : "") + ";";
            }
            assertTrue(entries.contains(OLD) && !entries.contains("Region1"), entries);
        }
        // Waits up to 75 rather than 20, to cover the restore thread's poll, which can come as
        // late as 60 s after the import.
        CSMTestStore.waitFor(() -> "APPLIED_COMPACTED".equals(importStatus(id)), 75);
        assertEquals("APPLIED", tracker(id));
        // After compaction, the set's jar is no longer in the temp folder under its mdsFileId.
        assertFalse(new File(TMP, "CS_" + imported.getMdsFileId() + ".jar").exists());
    }

    @Test
    void cmdImportPutsTheJarsDocumentsInTheStore() throws Throwable {
        String jar = exportAndSwitch();
        // The command path runs the import alone, with no backup and no status polling, so only
        // the documents are checked.
        CSMigratorCmd.importCustomizationSet(setId, jar, null);
        assertTrue(doc(CSMTestStore.PAGE).contains("label=\"page\"") && doc(CSMTestStore.REGION) != null);
    }

    @Test
    void abortOfARunningImportRestoresTheBackup() throws Throwable {
        // The import's steps one by one, without the implicit threads that compact a finished import.
        String jar = exportAndSwitch();
        Number id = setId;
        // Activation comes first and records the set as LOADED, as the last abort test shows. The
        // backup must come before the import, so that the restore has the old PAGE to put back.
        CSMigIntegrator.activateImportJob(id, null);
        CSMigratorUIUtil.startBackupAlone(id, new HashMap<String, Object[]>());
        CSMigratorCmd.importCustomizationSet(id, jar, null);
        assertTrue(doc(CSMTestStore.PAGE).contains("label=\"page\""));
        // The abort goes by the recorded status: make it that of an import whose module still runs.
        CSMigratorUtil.updateOverAllStatus(id, "Import", "IN_PROGRESS", 0);
        assertTrue(CSMigIntegrator.abortImportJob(id, null).get("Message").contains("Abort started"));
        CSMTestStore.waitFor(() -> "ABORTED".equals(tracker(id)), 20);
        assertEquals("ABORTED", meta(id).getImportStatus());
        assertEquals("SUCCESS", meta(id).getRestoreStatus());
        // The XML processing instruction, such as an XML declaration, that the restored document
        // may carry is stripped before comparing with OLD.
        assertEquals(OLD, doc(CSMTestStore.PAGE).replaceAll("<\\?.*\\?>", ""));
        assertNull(doc(CSMTestStore.REGION));
    }

    @Test
    void aModuleThatFailsEndsTheImportErrored() throws Throwable {
        String jar = exportAndSwitch();
        // The module cannot write PAGE over a folder.
        Files.delete(target.resolve(CSMTestStore.PAGE.substring(1)));
        // PAGE's path becomes a folder holding a child folder, so the module's write of PAGE
        // fails. The backup before it still succeeds.
        Files.createDirectories(target.resolve(CSMTestStore.PAGE.substring(1)).resolve("x"));
        Number id = new BigInteger(CSMigIntegrator.startImport(jar, null).get("ID"));
        CSMTestStore.waitFor(() -> "ERRORED".equals(importStatus(id)), 20);
        assertEquals("SUCCESS", meta(id).getBackupStatus());
        // The "Import" detailed log carries the module's write error.
        assertTrue(CSMigIntegrator.checkStatus(id, "Import").get("DetailedLog").contains("Cannot write metadata object"));
    }

    @Test
    void abortOfALoadedImportOnlyMarksItAborted() throws Throwable {
        exportAndSwitch();
        CSMigIntegrator.activateImportJob(setId, null);
        // Activation alone moves the import status to LOADED, with no backup or import yet.
        assertEquals("LOADED", meta(setId).getImportStatus());
        CSMigIntegrator.abortImportJob(setId, null);
        CSMTestStore.waitFor(() -> "ABORTED".equals(tracker(setId)), 20);
        assertEquals("ABORTED", meta(setId).getImportStatus());
        // No backup exists to restore, so the restore never starts and PAGE keeps OLD.
        assertEquals("NOT_STARTED", meta(setId).getRestoreStatus());
        assertEquals(OLD, doc(CSMTestStore.PAGE).replaceAll("<\\?.*\\?>", ""));
    }

    @Test
    void statusAndLogOfAnImportAndOfAnUnknownSet() throws Throwable {
        Number id = startImport(exportAndSwitch());
        Map<String, String> status = CSMigIntegrator.checkStatus(id, "Import");
        assertTrue(status.get("Status").matches(DONE), status.get("Status"));
        assertTrue(status.containsKey("CSM Sandbox Id"));
        // "2 documents" are PAGE and REGION, the two documents the source store exports.
        assertTrue(status.get("DetailedLog").contains("Import of ADF configuration set: 2 documents imported"), status.get("DetailedLog"));
        assertTrue(print(id).contains("MigrationMode: Import" + System.lineSeparator() + "MODULE NAME: ADF" +
                                      System.lineSeparator() + "MODULE STATUS: SUCCESS"));

        // No set with id 42 exists in the target store, so each entry point meets an unknown set.
        Number unknown = 42;
        assertEquals("No such migration module found with CustomizationsetId:42",
                     assertThrows(RuntimeException.class, () -> print(unknown)).getMessage());
        // checkImportStatus reports the unknown id in its returned text instead of throwing.
        assertTrue(CSMigIntegrator.checkImportStatus(unknown).toString().startsWith("No metadata found for Customization Set ID: 42"));
        // checkStatus on an unknown set throws instead of returning a map.
        assertThrows(oracle.mds.core.MetadataNotFoundException.class, () -> CSMigIntegrator.checkStatus(unknown, "Import"));
        // Passes if the call returns without throwing for an unknown set.
        CSMigratorUIUtil.startImport(unknown, new HashMap<String, Object[]>());
    }

    private static String print(Number id) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Output goes to an in-memory stream with autoflush, and the old System.out is put back in
        // finally, so a throw from printMigrationStatus still restores console output.
        System.setOut(new PrintStream(text, true));
        try {
            CSMigratorCmd.printMigrationStatus(id);
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }

    @Test
    void startImportRejectsJarsThatAreNotCustomizationSets() throws Throwable {
        String jar = exportAndSwitch();
        // An entry outside the ADF/ module folder is refused by the checksum check with one
        // message, and an ADF/ entry in a jar without CSCheckSum.properties with another.
        assertEquals("verifyWithCheckSum: zip File Entries cannot be entry.", rejected("lib/a.txt", "x".getBytes()));
        assertEquals("verifyWithCheckSum: Check Sum properties file not present in the zip.", rejected("ADF/a.txt", "x".getBytes()));
        byte[] checkSums;
        try (ZipFile exported = new ZipFile(jar)) {
            checkSums = exported.getInputStream(exported.getEntry("CSCheckSum.properties")).readAllBytes();
        }
        assertEquals(CSMigratorUIUtil.getBundleString("INVALID_ZIP"),
                     rejected("CSCheckSum.properties", checkSums, "ADF/CS_ADF_" + setId + ".jar", "changed".getBytes()));
        // With a null mode the lookup reads import documents, so this proves that none of the
        // refused jars left an import record for the set.
        assertNull(CSMigratorUtil.getMDSFileId(setId, 0, null));
    }

    /** The message startImport fails with for a jar of these entries (name, content, ...). */
    private String rejected(Object... entries) throws Exception {
        File jar = dir.resolve("other.jar").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            // Arguments alternate name and content, stepping by 2. An odd count makes entries[i +
            // 1] throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String)entries[i]));
                out.write((byte[])entries[i + 1]);
            }
        }
        // startImport wraps the checksum failure in a RuntimeException, so the message is read
        // from its cause.
        return assertThrows(RuntimeException.class, () -> CSMigIntegrator.startImport(jar.getPath(), null)).getCause().getMessage();
    }
}
