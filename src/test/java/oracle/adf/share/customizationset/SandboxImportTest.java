/*
 * Imports a set into a CSM sandbox, publishes it to the target mainline, and restores it, all with
 * the FND_ENABLE_UNIFIED_SANDBOX criterion. exportToTarget must run first: it builds the target
 * and the source, registers the target through csm.target.store so that the export uploads there,
 * and then makes the target the current store with the unified-sandbox property set.
 * importToSandbox waits for the sandbox import and returns the sandbox's folder, and the tests
 * read documents from that folder or from the target to tell sandbox content from mainline
 * content.
 */
package oracle.adf.share.customizationset;

import static oracle.adf.share.customizationset.CSMTestStore.PAGE;
import static oracle.adf.share.customizationset.CSMTestStore.REGION;
import static oracle.adf.share.customizationset.CSMTestStore.read;
import static oracle.adf.share.customizationset.CSMTestStore.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import to the CSM sandbox, apply (publish) and restore, with the unified-sandbox profile. */
class SandboxImportTest {
    private static final String OLD = "<customization label=\"old\"/>";
    @TempDir Path dir;
    Path target;
    Number id;

    @AfterEach
    void reset() {
        // System properties are JVM-wide, so they are cleared after each test to keep the target
        // registration and sandbox mode out of other test classes.
        System.clearProperty("csm.target.store");
        System.clearProperty("csm.unifiedSandbox");
    }

    static Map<String, Object[]> usb() {
        Map<String, Object[]> criteria = new HashMap<String, Object[]>();
        // A one-entry criteria map, with the flag as a one-element Object array, which every entry
        // point in these tests receives.
        criteria.put("FND_ENABLE_UNIFIED_SANDBOX", new Object[] { "Y" });
        return criteria;
    }

    CSMetadata meta() throws Exception {
        try {
            return CSMigratorUIUtil.getCustomizationSetMDSData(id, 0);
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /** Exports a new source store's documents to the registered target, then works on the target. */
    void exportToTarget() throws Throwable {
        target = CSMTestStore.newStore(dir.resolve("tgt"));
        CSMTestStore.write(target, PAGE, OLD);
        Files.delete(target.resolve(REGION.substring(1)));
        CSMTestStore.newStore(dir.resolve("src"));
        // The target is registered before the export, so the export's upload lands in the target
        // store.
        System.setProperty("csm.target.store", target.toString());
        id = new BigInteger(CSMigIntegrator.startExport("set", "d", usb(), "Y", null).get("csID"));
        waitFor(() -> "CREATED".equals(meta().getExportStatus()), 30);
        System.setProperty("csm.mds.store", target.toString());
        System.setProperty("csm.unifiedSandbox", "true");
        // The context is reset after csm.mds.store changes, so later calls work on the target
        // store rather than the source.
        ADFContext.resetADFContext(null);
    }

    /** Imports the uploaded set into its CSM sandbox; returns the sandbox's folder. */
    Path importToSandbox() throws Throwable {
        assertTrue(CSMigIntegrator.startImportToSandbox(id, usb()).get("Message").contains("Import started"));
        waitFor(() -> "SUCCESS".equals(meta().getImportSandboxStatus()), 30);
        // Sandbox content lives under .sandboxes/<csmSandboxId> inside the target store.
        return target.resolve(".sandboxes/" + meta().getCsmSandboxId());
    }

    @Test
    void importToSandboxThenApply() throws Throwable {
        exportToTarget();
        Path sandbox = importToSandbox();
        assertTrue(read(sandbox, PAGE).contains("label=\"page\""));
        assertTrue(read(sandbox, REGION).contains("label=\"region\""));
        // While the set is only in the sandbox, the target mainline still holds OLD and no REGION.
        assertEquals(OLD, read(target, PAGE));
        assertNull(read(target, REGION));

        assertTrue(CSMigIntegrator.startApply(id, usb()).get("Message").contains("Apply started"));
        // The apply publishes the sandbox, so both documents reach the mainline.
        waitFor(() -> read(target, PAGE).contains("label=\"page\"") && read(target, REGION) != null, 30);
    }

    @Test
    void restoreOfSandboxImport() throws Throwable {
        exportToTarget();
        importToSandbox();
        CSMigIntegrator.startApply(id, usb());
        waitFor(() -> read(target, REGION) != null, 30);
        // A restore asked for while the apply still runs is refused with an "in progress" status,
        // not started.
        assertTrue(CSMigIntegrator.startExplicitRestore(id, usb()).get("Status").contains("in progress"));
        // The publish monitor looks at the sandbox once a minute before it ends the apply.
        waitFor(() -> "SUCCESS".equals(meta().getImportStatus()), 90);
        assertEquals("APPLIED", CSMigratorUtil.getStatusOfCsSetIdFromTracker(id + ""));

        assertTrue(CSMigIntegrator.startExplicitRestore(id, usb()).get("Message").contains("Restore started"));
        waitFor(() -> "RESTORED".equals(meta().getRestoreStatus()), 60);
        // The restore monitor frees the repository lock and marks the set restored in the tracker.
        waitFor(() -> "RESTORED".equals(CSMigratorUtil.getStatusOfCsSetIdFromTracker(id + "")), 10);
        // The repository lock file under .sandbox-meta is gone once the restore monitor has
        // finished.
        assertFalse(Files.exists(target.resolve(".sandbox-meta/lock.properties")));
        assertTrue(read(target, PAGE).contains("label=\"old\""));
        assertNull(read(target, REGION));
    }

    @Test
    void refusals() throws Throwable {
        CSMTestStore.newStore(dir);
        System.setProperty("csm.unifiedSandbox", "true");
        // No set with id 42 exists in this fresh store.
        id = 42;
        // Activation of an unknown set returns a map without mdsFileId.
        assertNull(CSMigIntegrator.activateImportJob(id, null).get("mdsFileId"));
        assertTrue(CSMigIntegrator.startImportToSandbox(id, usb()).get("Message").contains("Unexpected error"));
        // Once the current context is in a sandbox, both the apply and the sandbox import are
        // refused with a "while in a sandbox" status.
        ADFContext.getCurrent().setSandboxId("someSandbox");
        assertTrue(CSMigIntegrator.startApply(id, usb()).get("Status").contains("while in a sandbox"));
        assertTrue(CSMigIntegrator.startImportToSandbox(id, usb()).get("Status").contains("while in a sandbox"));
    }
}
