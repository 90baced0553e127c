/*
 * Checks customization set export through the integrator and through the command class: the jars
 * written, their contents, the statuses recorded, and the requests refused. The integrator export
 * runs in the background and is polled until its status is CREATED; the command export is checked
 * right after it returns. entries unpacks a jar into a map, and nested jars are read by passing an
 * entry's bytes back into it.
 */
package oracle.adf.share.customizationset;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ExportTest {
    @TempDir
    Path dir;

    /** The entries of a jar (given as bytes) by name. */
    static Map<String, byte[]> entries(InputStream jar) throws IOException {
        // A TreeMap orders the names, so keySet().toString() in the outer-jar check always lists
        // them in the same order.
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // readAllBytes reads only up to the end of the current entry, so each name gets
                // its own content.
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Wraps any Throwable in an Exception, the most a Callable given to waitFor may throw.
     */
    static String status(Number id) throws Exception {
        try {
            return CSMigIntegrator.getExportStatus(id).get("Status").toString();
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    @Test
    void integratorExportEndsCreatedWithOuterJar() throws Throwable {
        CSMTestStore.newStore(dir);
        Map<String, String> started = CSMigIntegrator.startExport("set1", "d", new HashMap<String, Object[]>(), "Y", null);
        assertEquals("Export Started", started.get("Status"));
        Number id = new BigInteger(started.get("csID"));
        CSMTestStore.waitFor(() -> "CREATED".equals(status(id)), 20);
        // Two documents, the two that newStore writes.
        assertTrue(CSMigIntegrator.getExportStatus(id).get("DetailedLog").toString().contains("2 documents written"));

        // The integrator writes the outer jar to java.io.tmpdir, named by the set id.
        Map<String, byte[]> outer = entries(new FileInputStream(new File(System.getProperty("java.io.tmpdir"), "CS_" + id + ".jar")));
        assertEquals("[ADF/CS_ADF_" + id + ".jar, CSCheckSum.properties, CS_set1_" + id + "_ExportList.csv]",
                     outer.keySet().toString());
        Map<String, byte[]> module = entries(new ByteArrayInputStream(outer.get("ADF/CS_ADF_" + id + ".jar")));
        assertTrue(text(module.get(CSMTestStore.PAGE.substring(1))).contains("label=\"page\""));
        assertTrue(module.containsKey(CSMTestStore.REGION.substring(1)));
        // The report: one header, then a row per exported document.
        String csv = text(outer.get("CS_set1_" + id + "_ExportList.csv"));
        // Three lines: the header, then one row each for PAGE and REGION.
        assertEquals(3, csv.split("\n").length, csv);
        assertTrue(csv.contains(CSMTestStore.PAGE) && csv.contains(CSMTestStore.REGION), csv);
        Properties checkSum = new Properties();
        checkSum.load(new ByteArrayInputStream(outer.get("CSCheckSum.properties")));
        // The checksum file holds the set id, the module list, and a property per listed module.
        assertEquals(id.toString(), checkSum.getProperty("id"));
        assertEquals("ADF", checkSum.getProperty("modules"));
        assertNotNull(checkSum.getProperty("ADF"));
        assertTrue(CSMigratorUIUtil.getCustomizationSetMDSData(id, "Export", 0).isDownloadable());
    }

    @Test
    void integratorRefusesAndReportsHarmlessMistakes() throws Throwable {
        Path store = CSMTestStore.newStore(dir);
        // An unknown id gives an Error status and a message, not an exception.
        Map<String, StringBuffer> unknown = CSMigIntegrator.getExportStatus(424242);
        assertEquals("Error", unknown.get("Status").toString());
        assertEquals("No metadata found for Customization Set ID 424242", unknown.get("DetailedLog").toString());

        // The finally clears the sandbox so the later steps run outside it even if the check
        // fails.
        ADFContext.getCurrent().setSandboxId(SandboxSupport.getInstance().newSandbox("sb").getId());
        try {
            assertEquals("This operation is not permitted while in a sandbox. Please exit the sandbox before proceeding.",
                         CSMigIntegrator.startExport("s", "d", new HashMap<String, Object[]>(), "Y", null).get("Status"));
        } finally {
            ADFContext.getCurrent().setSandboxId(null);
        }
        CSMigratorUIUtil.generateCSMDSObject(5, 5, "running", "ADF,", "d", "Export", "");
        // Set 5 marked IN_PROGRESS is the other operation that blocks the next start.
        CSMigratorUtil.updateOverAllStatus(5, "Export", "IN_PROGRESS", 0);
        Map<String, String> busy = CSMigIntegrator.startExport("s", "d", new HashMap<String, Object[]>(), "Y", null);
        assertEquals("This operation is not permitted as some other CSM operation is in progress.", busy.get("Status"));
        assertNull(busy.get("csID"));
        // Two CS_ entries are expected in the store's customizationsets folder, so the refused
        // starts added none.
        assertEquals(2, store.resolve("oracle/adf/share/customizationsets").toFile().list((d, n) -> n.startsWith("CS_")).length);

        // A lookup without a mode still finds nothing for an unknown set.
        RuntimeException e = assertThrows(RuntimeException.class, () -> CSMigratorCmd.printMigrationStatus(424242));
        assertEquals("No such migration module found with CustomizationsetId:424242", e.getMessage());
    }

    @Test
    void cmdExportWritesModuleJarsAndStatuses() throws Throwable {
        CSMTestStore.newStore(dir);
        Path out = dir.resolve("out");
        // The command is given the set id, 55, and an output folder, and writes each module's jar
        // under its own sub folder.
        CSMigratorCmd.exportCustomizationSet(55, out.toString(), new HashMap<String, Object[]>());

        Map<String, byte[]> module = entries(new FileInputStream(out.resolve("ADF/CS_ADF_55.jar").toFile()));
        assertTrue(text(module.get(CSMTestStore.REGION.substring(1))).contains("label=\"region\""));
        CSMetadata set = CSMigratorUIUtil.getCustomizationSetMDSData(55, "Export", 0);
        assertEquals("SUCCESS", set.getExportStatus());
        assertEquals("[ADF]", set.getModules().toString());
        // The MDS file id is made apart from the set id, while the module jar name above uses the
        // set id.
        assertNotEquals("55", set.getMdsFileId().toString());
        assertEquals("SUCCESS", set.getExportStatusList().get(0).getStatus());
    }
}
