/*
 * Creates one customization set metadata document through the public utility, reads it back
 * through the UI utility, and checks every field that the arguments set, then checks that a second
 * creation with the same ids is refused.
 */
package oracle.adf.share.customizationset.util;

import java.nio.file.Path;

import oracle.adf.share.customizationset.CSMTestStore;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.mds.core.MetadataExistsException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CSMigratorPublicUtilTest {
    @TempDir
    Path dir;

    @Test
    void generatedSetReadsBackUnderItsOwnFileId() throws Throwable {
        CSMTestStore.newStore(dir);
        // By the assertions below, 77 becomes the mdsFileId and 7 the set id. "ADF,XYZ" is split
        // on commas into the module list, and the set starts NOT_STARTED.
        CSMigratorPublicUtil.generateCSMDSObject(77, 7, "pub", "ADF,XYZ", "desc", "Export", "1.0");

        CSMetadata set = CSMigratorUIUtil.getCustomizationSetMDSData(7, "Export", 0);
        assertEquals("7", set.getId().toString());
        assertEquals("77", set.getMdsFileId().toString());
        assertEquals("pub", set.getName());
        assertEquals("desc", set.getDescription());
        assertEquals("1.0", set.getPatchLevel());
        assertTrue(set.isExport());
        assertEquals("[ADF, XYZ]", set.getModules().toString());
        assertEquals("NOT_STARTED", set.getExportStatus());
        // One export status entry exists per module, in the order given, so index 1 is XYZ.
        assertEquals("XYZ", set.getExportStatusList().get(1).getName());
        // The same mdsFileId and set id again fail with MetadataExistsException, even with
        // different other arguments.
        assertThrows(MetadataExistsException.class,
                     () -> CSMigratorPublicUtil.generateCSMDSObject(77, 7, "pub", "ADF", "d", "Export", "1.0"));
    }
}
