package oracle.adf.share.customizationset;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CatalogueTest {
    @TempDir
    Path dir;

    @Test
    void catalogueWithoutTarget() throws Throwable {
        CSMTestStore.newStore(dir);
        System.clearProperty("csm.target.store");
        // ADF is the only module here: a leaf no other module depends on, and not mandatory.
        assertEquals("ADF", CSMigIntegrator.getOptionalModules().get("Modules"));
        assertEquals("Full Migration Set", CSMigIntegrator.getMigrationMode().get("Migration Mode"));
        assertTrue(CSMigIntegrator.getListofMigrationSets().isEmpty());
    }
}
