/*
 * These tests check rules of CSMigratorUIUtil without any page: which modules no other module
 * depends on, when a restore is allowed and the refusal text otherwise, and which sandboxes a
 * restore of a sandbox import warns about. They also cover release compatibility, reading service
 * replies with or without indentation, aborting a set with no modules, and when any process counts
 * as in progress. Tests that need metadata build a fresh store in the per-test directory and
 * create sets with generateCSMDSObject at offset 0.
 */
package oracle.adfinternal.share.customizationset.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.share.customizationset.CSMTestStore;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleDepStatus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CSMigratorUIUtilRulesTest {
    @TempDir
    Path dir;

    @Test
    void leafModulesAreThoseNoModuleDependsOn() {
        // A depends on B, as a <Dependency><Module name="B"/> in A's descriptor gives.
        Map<CSModuleDepStatus, List<CSModuleDepStatus>> aNeedsB = new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();
        // A maps to a list holding B, so B is the one module depended on. A and C remain, in input
        // order.
        aNeedsB.put(new CSModuleDepStatus("A"), Arrays.asList(new CSModuleDepStatus("B")));
        assertEquals(Arrays.asList("A", "C"),
                     CSMigratorUIUtil.identifyLeafModules(Arrays.asList(module("A", aNeedsB), module("B", null), module("C", null))));
    }

    private static CSMigrationMetadata module(String name, Map<CSModuleDepStatus, List<CSModuleDepStatus>> deps) {
        // The name fills several fields; a null dependency map means the module depends on
        // nothing.
        return new CSMigrationMetadata(name, "tf", "tfId", name, name, "impl", false, false, "false", deps);
    }

    @Test
    void onlyTheNewestAppliedSetWithItsBackupMayBeRestored() throws Throwable {
        CSMTestStore.newStore(dir);
        CSMigratorUIUtil.generateCSMDSObject(7121, 7121, "first", "A", "d", "Import", "1.0");
        // Keeps the two sets' creation times apart, so second counts as applied after first.
        Thread.sleep(3);
        CSMigratorUIUtil.generateCSMDSObject(7122, 7122, "second", "A", "d", "Import", "1.0");
        // Refusals come in order: an unknown id, no successful backup, then a missing backup
        // archive.
        assertEquals("The configuration set 99 was not found.", refusal(99));
        assertEquals("The configuration set has no completed backup to restore from.", refusal(7121));
        CSMigratorUIUtil.setBackupStatus(7121, "SUCCESS");
        assertEquals("The backup archive CS_7121_BACKUP.jar is missing.", refusal(7121));
        Path tmp = Paths.get(System.getProperty("java.io.tmpdir"));
        try {
            // Empty files are enough to pass the archive check.
            Files.write(tmp.resolve("CS_7121_BACKUP.jar"), new byte[0]);
            Files.write(tmp.resolve("CS_7122_BACKUP.jar"), new byte[0]);
            assertTrue(CSMigratorUIUtil.checkRestorePossibility(7121, 0).isEmpty());
            CSMigratorUIUtil.setBackupStatus(7122, "SUCCESS");
            // Once second also has a successful backup, first is refused until second is restored.
            assertEquals("The configuration set second was applied after this one. Restore it first.", refusal(7121));
            assertTrue(CSMigratorUIUtil.checkRestorePossibility(7122, 0).isEmpty());
            // After second is restored, second is refused and first may be restored again.
            CSMigratorUIUtil.updateOverAllStatus(7122, "Restore", "RESTORED", 0);
            assertEquals("The configuration set has already been restored or its restore has started.", refusal(7122));
            assertTrue(CSMigratorUIUtil.checkRestorePossibility(7121, 0).isEmpty());
        } finally {
            // Removed even on failure, because the temp directory is shared with other tests.
            Files.deleteIfExists(tmp.resolve("CS_7121_BACKUP.jar"));
            Files.deleteIfExists(tmp.resolve("CS_7122_BACKUP.jar"));
        }
    }

    @Test
    void restoreOfASandboxImportWarnsOfTheSandboxesToDelete() throws Throwable {
        CSMTestStore.newStore(dir);
        CSMigratorUIUtil.generateCSMDSObject(7131, 7131, "usb", "ADF", "d", "Import", "1.0");
        SandboxSupport support = SandboxSupport.getInstance();
        Sandbox csm = support.newSandbox("csm");
        support.publish(csm);
        // The set records the sandbox it was imported through.
        CSMigratorUIUtil.updateCSMMOProperty(7131, "Import", "csmSandboxId", 0, csm.getId());
        // A later publish revised mainline, but no sandbox was created from it: none to delete.
        support.publish(support.newSandbox("later"));
        assertTrue(CSMigratorUIUtil.validateCSMSandboxForRestore(7131, 0).isEmpty());
        support.newSandbox("branched");
        // A sandbox created after the set's publish is listed in the warning.
        assertTrue(CSMigratorUIUtil.validateCSMSandboxForRestore(7131, 0).get("WARNING_TEXT").startsWith("These Sandboxes branched, "));
    }

    @Test
    void aJarOfAnotherReleaseIsIncompatible() throws Throwable {
        // Release strings are compared as given, so 11.1.9.0.0 against 11.1.10.0.0 is false and
        // identical strings are true.
        assertFalse(CSMigratorUIUtil.checkReleaseCompatibility("11.1.9.0.0", "11.1.10.0.0"));
        assertTrue(CSMigratorUIUtil.checkReleaseCompatibility("11.1.10.0.0", "11.1.10.0.0"));
    }

    @Test
    void serviceRepliesAreReadWithOrWithoutIndentation() {
        assertEquals("SUCCESS", ((Map<?, ?>)CSMigratorUIUtil.convertNodesFromXml("<response><status>SUCCESS</status></response>")).get("status"));
        assertEquals("SUCCESS", ((Map<?, ?>)CSMigratorUIUtil.convertNodesFromXml("<response>\n  <status>SUCCESS</status>\n</response>")).get("status"));
    }

    @Test
    void abortOfASetWithoutModulesCallsNoMigrator() throws Throwable {
        CSMTestStore.newStore(dir);
        CSMigratorUIUtil.generateCSMDSObject(7141, 7141, "none", "", "d", "Export", "1.0");
        // The set has an empty module list; the call must finish without an exception.
        CSMigratorUIUtil.abortCurrentOperation(7141, "Abort_Export", null, 0);
    }

    private static String refusal(int csSetId) throws Exception {
        // An empty map means the restore is allowed; a refusal carries TITLE and TEXT.
        Map<String, String> result = CSMigratorUIUtil.checkRestorePossibility(csSetId, 0);
        assertEquals("Restore Validation Error", result.get("TITLE"));
        return result.get("TEXT");
    }

    @Test
    void aProcessIsInProgressOnlyWhileSomeModeRuns() throws Throwable {
        CSMTestStore.newStore(dir);
        CSMigratorUIUtil.generateCSMDSObject(31, 31, "imp", "A", "d", "Import", "1.0");
        CSMigratorUIUtil.generateCSMDSObject(32, 32, "exp", "A", "d", "Export", "1.0");
        assertFalse(CSMigratorUIUtil.isAnyCSMProcessInProgress());
        // LOADED does not count as running, while IN_PROGRESS in any mode, and
        // ERRORED_IN_PROGRESS, do.
        CSMigratorUIUtil.updateOverAllStatus(31, "Import", "LOADED", 0);
        assertFalse(CSMigratorUIUtil.isAnyCSMProcessInProgress());
        CSMigratorUIUtil.updateOverAllStatus(31, "Restore", "IN_PROGRESS", 0);
        assertTrue(CSMigratorUIUtil.isAnyCSMProcessInProgress());
        CSMigratorUIUtil.updateOverAllStatus(31, "Restore", "SUCCESS", 0);
        assertFalse(CSMigratorUIUtil.isAnyCSMProcessInProgress());
        CSMigratorUIUtil.updateOverAllStatus(32, "Export", "ERRORED_IN_PROGRESS", 0);
        assertTrue(CSMigratorUIUtil.isAnyCSMProcessInProgress());
    }
}
