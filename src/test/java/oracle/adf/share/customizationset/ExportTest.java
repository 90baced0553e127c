package oracle.adf.share.customizationset;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ExportTest {
    @TempDir Path dir;

    @Test
    void integratorExport() throws Throwable {
        CSMTestStore.newStore(dir);
        Map<String, String> r = CSMigIntegrator.startExport("set1", "d", new HashMap<String, Object[]>(), "Y", null);
        System.out.println(r);
        Number id = new java.math.BigInteger(r.get("csID"));
        CSMTestStore.waitFor(() -> { System.out.println(CSMigIntegrator.getExportStatus(id)); return "CREATED".equals(CSMigIntegrator.getExportStatus(id).get("Status").toString()) || "ERRORED".equals(CSMigIntegrator.getExportStatus(id).get("Status").toString());}, 30);
        System.out.println(CSMigIntegrator.getExportStatus(id));
        java.nio.file.Files.walk(dir).forEach(System.out::println);
    }
}
