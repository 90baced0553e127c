/*
 * Exports a single sandbox through SandboxMigrator and checks the jar, the set's metadata and the
 * status map that getMigrationStatus returns. SandboxMigrator.export returns at once with an
 * IN_PROGRESS map holding the mdsFileId, and callers poll getMigrationStatus with that id until
 * exportStatus reads SUCCESS. Refusals come back as ERRORED maps with a message in exportLog,
 * except in createSandboxInfo, which throws. createSandboxInfo writes a sandbox description file,
 * and SimpleSandboxArchive parses it back and builds a new sandbox from it.
 */
package oracle.adf.share.customizationset.sandbox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipFile;

import oracle.adf.share.customizationset.CSMTestStore;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SandboxMigratorTest {
    /**
     * A document written only inside the sandbox folder, so the export list shows whether sandbox
     * content was included.
     */
    private static final String SB_DOC = "/oracle/apps/crm/mdssys/cust/site/site/Sb.jsff.xml";

    @TempDir
    Path dir;

    @Test
    void exportOfSandboxEndsInJar() throws Throwable {
        Path store = CSMTestStore.newStore(dir);
        Sandbox sb = SandboxSupport.getInstance().newSandbox("sb1");
        // Sandbox documents are stored under .sandboxes/<sandbox id> inside the store.
        CSMTestStore.write(store.resolve(".sandboxes/" + sb.getId()), SB_DOC, "<customization label=\"sb\"/>");

        // The export call does not wait: its map reports IN_PROGRESS and the id to poll with.
        Map<String, String> started = SandboxMigrator.export(sb.getId(), null);
        assertEquals("IN_PROGRESS", started.get("exportStatus"), started.toString());
        String id = started.get("mdsFileId");
        SandboxMigrator migrator = new SandboxMigrator();
        CSMTestStore.waitFor(() -> "SUCCESS".equals(migrator.getMigrationStatus(id, "Export").get("exportStatus")), 20);

        String jar = migrator.getMigrationStatus(id, "Export").get("exportArchiveLocation");
        // The archive goes to the JVM temp folder as CS_<mdsFileId>.jar.
        assertEquals(new File(System.getProperty("java.io.tmpdir"), "CS_" + id + ".jar").getPath(), jar);
        try (ZipFile outer = new ZipFile(jar)) {
            assertNotNull(outer.getEntry("CSCheckSum.properties"));
            // The outer export list is named after the sandbox name and the id, here
            // CS_CS_sb1_<id>_ExportList.csv.
            String csv = new String(outer.getInputStream(outer.getEntry("CS_CS_sb1_" + id + "_ExportList.csv")).readAllBytes(), "UTF-8");
            // The sandbox's own document goes with the mainline ones it sees.
            assertTrue(csv.contains(SB_DOC) && csv.contains(CSMTestStore.PAGE), csv);
            assertNotNull(outer.getEntry("ADF/CS_ADF_" + id + ".jar"));
        }
        // The set's metadata records the export as a sandbox export and records the source
        // sandbox's id.
        Map<String, String> set = CSMigratorUtil.getCustomizationSetStatus(Long.valueOf(id), 0);
        assertEquals("true", set.get("sandboxExport"));
        assertEquals(sb.getId(), set.get("csmSandboxId"));
    }

    @Test
    void refusalsAndStatusMapping() throws Throwable {
        CSMTestStore.newStore(dir);
        assertEquals("Invalid sandbox ID: nope: sandbox does not exist.", SandboxMigrator.export("nope", null).get("exportLog"));
        Sandbox published = SandboxSupport.getInstance().newSandbox("p");
        // Publishing takes the sandbox out of ACTIVE, so its export is refused with ERRORED and
        // the state message.
        SandboxSupport.getInstance().publish(published);
        Map<String, String> refused = SandboxMigrator.export(published.getId(), null);
        assertEquals("ERRORED", refused.get("exportStatus"));
        assertEquals("Invalid sandbox: not in ACTIVE state.", refused.get("exportLog"));
        // A migrator class that fails to load.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A class loader with no parent and no classes of its own cannot load the migrator, and
        // export reports ERRORED instead of throwing. The previous loader is put back in finally.
        Thread.currentThread().setContextClassLoader(new ClassLoader(null) {});
        try {
            assertEquals("ERRORED", SandboxMigrator.export(SandboxSupport.getInstance().newSandbox("a").getId(), null).get("exportStatus"));
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }

        SandboxMigrator migrator = new SandboxMigrator();
        // An id with no metadata gives an empty map, not null.
        assertTrue(migrator.getMigrationStatus("424242", "Export").isEmpty());
        // Set 9 is created with every module NOT_STARTED, and getMigrationStatus reports that
        // state as IN_PROGRESS.
        CSMigratorUIUtil.generateCSMDSObject(9, 9, "s", "ADF,", "d", "Export", "");
        assertEquals("IN_PROGRESS", migrator.getMigrationStatus("9", "Export").get("exportStatus"));
        CSMigratorUtil.updateOverAllStatus(9, "Export", "ERRORED", 0);
        Map<String, String> errored = migrator.getMigrationStatus("9", "Export");
        assertEquals("ERRORED", errored.get("exportStatus"));
        // An errored export reports no archive location.
        assertNull(errored.get("exportArchiveLocation"));
    }

    @Test
    void sandboxInfoRoundTrip() throws Throwable {
        CSMTestStore.newStore(dir);
        SandboxSupport support = SandboxSupport.getInstance();
        Sandbox sb = support.newSandbox("sb1");
        support.enableFeatures(sb, Arrays.asList("AppComposer", "Flex"));
        SandboxConstraints constraints =
            SandboxConstraints.fromXml("<sandboxConstraints><constraint name=\"layer\">site</constraint></sandboxConstraints>");
        support.setSandboxConstraints(sb, constraints);

        // The sandbox info file is written into the given folder, and only its file name is
        // returned, so it is resolved against dir to read it.
        String name = new SandboxMigrator().createSandboxInfo(dir.toString(), sb.getId());
        SimpleSandboxArchive archive = SimpleSandboxArchive.parse(new String(Files.readAllBytes(dir.resolve(name)), "UTF-8"));
        assertEquals("sb1", archive.getName());
        // The copy is a new sandbox with its own id and the given name, and it carries over the
        // enabled features, in order, and the constraints XML.
        Sandbox copy = SimpleSandboxArchive.newSandbox("copy", archive);
        assertNotEquals(sb.getId(), copy.getId());
        assertEquals("copy", copy.getName());
        assertEquals(Arrays.asList("AppComposer", "Flex"), support.getEnabledFeatureIdList(copy));
        assertEquals(constraints.toXml(), copy.getConstraints().toXml());

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                                                  () -> new SandboxMigrator().createSandboxInfo(dir.toString(), "nope"));
        assertEquals("Invalid sandbox ID: nope: sandbox does not exist.", e.getMessage());
        // An unknown sandbox id gives IllegalArgumentException, and a folder that does not exist
        // gives a RuntimeException.
        assertThrows(RuntimeException.class, () -> new SandboxMigrator().createSandboxInfo(dir.resolve("none").toString(), sb.getId()));
    }
}
