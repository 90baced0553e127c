/*
 * Checks how the export side reacts to a registered target store. The migration mode and sync
 * status come from comparing the source's latest metadata revision with the revision the target
 * recorded on applying a set. An export uploads its set into the target's incoming tracker only
 * while csm.target.store names a target. on switches the current store by setting csm.mds.store
 * and resetting the ADF context. appliedTarget builds a target that already recorded the source's
 * latest revision, and leaves the source current with the target registered.
 */
package oracle.adf.share.customizationset;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.MetadataRevisionPortable;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.ui.backing.CSMigratorExportBackingBean;
import oracle.adfinternal.share.customizationset.ui.backing.USBCSMExportBackingBean;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The export side's view of the registered target environment (csm.target.store). */
class TargetEnvironmentTest {
    @TempDir Path dir;

    @AfterEach
    void unregister() {
        // Clears the registration so it does not reach later tests. csm.mds.store is set anew by
        // each on call.
        System.clearProperty("csm.target.store");
    }

    static String mode() throws Throwable {
        return CSMigIntegrator.getMigrationMode().get("Migration Mode");
    }

    /** Exports the current store with the unified-sandbox profile; returns the set id once CREATED. */
    static Number export(String fullExport) throws Throwable {
        // The caller's "Y" or "N" chooses a full or delta export, and the results are named "Full
        // Migration Set" and "Delta Migration Set" by mode.
        Number id = new BigInteger(CSMigIntegrator.startExport("set", "d", SandboxImportTest.usb(), fullExport, null).get("csID"));
        CSMTestStore.waitFor(() -> {
            try {
                // The metadata is read in "Export" mode, and any Throwable is rethrown as
                // Exception so the lambda fits waitFor.
                return "CREATED".equals(CSMigratorUIUtil.getCustomizationSetMDSData(id, "Export", 0).getExportStatus());
            } catch (Throwable t) {
                throw new Exception(t);
            }
        }, 30);
        return id;
    }

    /** Works on the store as the current one, as the environment that owns it does. */
    static void on(Path store) {
        System.setProperty("csm.mds.store", store.toString());
        // The context must be reset after the property changes, or calls keep working on the store
        // picked up before.
        ADFContext.resetADFContext(null);
    }

    /** A source store with a target that applied the source's latest revision; returns the target. */
    Path appliedTarget() throws Exception {
        Path target = CSMTestStore.newStore(dir.resolve("tgt"));
        Path source = CSMTestStore.newStore(dir.resolve("src"));
        String revision = MetadataRevision.create("change").getId();
        on(target);
        // What the target's apply of a set exported at that revision records.
        MetadataRevisionPortable.parse(revision).publish("set");
        on(source);
        System.setProperty("csm.target.store", target.toString());
        return target;
    }

    @Test
    void migrationModeFollowsTargetAndUploadLandsInIt() throws Throwable {
        Path target = CSMTestStore.newStore(dir.resolve("tgt"));
        Path source = CSMTestStore.newStore(dir.resolve("src"));
        System.setProperty("csm.target.store", target.toString());
        // A target that has applied nothing makes the source offer a full set.
        assertEquals("Full Migration Set", mode());

        Number id = export("Y");
        String exported = MetadataRevision.getLatest().getId();

        on(target);
        // The upload added a NOT_APPLIED tracker entry on the target for the exported set.
        Map<String, String> entry = CSMigratorUtil.getLatestCsSetIdFromTracker("NOT_APPLIED");
        assertEquals(id.toString(), entry.get("csSetId"));
        // Activation on the target returns the same mdsFileId that the tracker entry holds.
        assertEquals(entry.get("mdsFileId"), CSMigIntegrator.activateImportJob(id, null).get("mdsFileId"));
        MetadataRevisionPortable.parse(exported).publish("set");

        on(source);
        // With the target at the exported revision and no newer change, the mode stays full.
        assertEquals("Full Migration Set", mode());
        // A change published on the source after the applied one: the delta set carries it alone.
        Sandbox sandbox = SandboxSupport.getInstance().newSandbox("p");
        CSMTestStore.write(source.resolve(".sandboxes/" + sandbox.getId()), CSMTestStore.PAGE, "<customization label=\"new\"/>");
        SandboxSupport.getInstance().publish(sandbox);
        assertEquals("Delta Migration Set", mode());
        Number delta = export("N");
        List<String> names = new ArrayList<String>();
        try (ZipFile set = new ZipFile(new File(System.getProperty("java.io.tmpdir"), "CS_" + delta + ".jar"));
             ZipInputStream jar = new ZipInputStream(set.getInputStream(set.getEntry("ADF/CS_ADF_" + delta + ".jar")))) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        // The delta module jar holds only the changed PAGE, without its leading slash, followed by
        // the export list CSV.
        assertEquals(Arrays.asList(CSMTestStore.PAGE.substring(1), "ADF_ExportList.csv"), names);
    }

    @Test
    void noTargetIsNotConfigured() throws Throwable {
        Path target = appliedTarget();
        System.clearProperty("csm.target.store");
        // Without a registered target the mode falls back to full, the backing bean reports no
        // target, and an export writes no tracker into the former target.
        assertEquals("Full Migration Set", mode());
        assertFalse(new USBCSMExportBackingBean().isTargetEnvConfigured());
        export("N");
        assertFalse(new File(target.toFile(), "oracle/adf/share/customizationsets/CSIncomingTracker.xml").exists());
    }

    @Test
    void syncRules() throws Throwable {
        Path target = appliedTarget();
        // SYNC means the source's latest revision is the one the target applied. A newer source
        // revision gives DELTA_MIG, and all three callers agree on it.
        assertEquals("SYNC", CSMigratorUIUtil.getSyncStatus());
        MetadataRevision.create("change");
        assertEquals("DELTA_MIG", CSMigratorUIUtil.getSyncStatus());
        assertEquals("DELTA_MIG", new CSMigratorExportBackingBean().getSyncStatus());
        assertEquals("DELTA_MIG", new USBCSMExportBackingBean().getSyncStatus());
        on(target);
        // A revision created on the target after its applied one makes the status NOT_SYNC, even
        // though the source also moved ahead.
        MetadataRevision.create("changed on the target");
        on(dir.resolve("src").resolve("store"));
        assertEquals("NOT_SYNC", CSMigratorUIUtil.getSyncStatus());
    }
}
