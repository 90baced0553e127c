package oracle.adf.share.customizationset;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import oracle.adf.share.ADFContext;

/**
 * Test helper: a repository store in a temporary folder holding a few customization documents,
 * the stand-ins pointed at it, and a wait for the asynchronous jobs.
 */
public final class CSMTestStore {

    public static final String PAGE = "/oracle/apps/hcm/mdssys/cust/site/site/Page1.jsff.xml";
    public static final String REGION = "/oracle/apps/fin/mdssys/cust/site/site/Region1.jsff.xml";

    private CSMTestStore() {
    }

    /** A new store below the folder, with two customization documents, made current. */
    public static Path newStore(Path folder) throws IOException {
        Path store = Files.createDirectories(folder.resolve("store"));
        System.setProperty("csm.mds.store", store.toString());
        ADFContext.resetADFContext(null);
        ADFContext.getCurrent().setSandboxId(null);
        write(store, PAGE, "<customization label=\"page\"/>");
        write(store, REGION, "<customization label=\"region\"/>");
        return store;
    }

    public static void write(Path store, String path, String xml) throws IOException {
        Path file = store.resolve(path.substring(1));
        Files.createDirectories(file.getParent());
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The document's text, or null when the store has none at that path. */
    public static String read(Path store, String path) throws IOException {
        Path file = store.resolve(path.substring(1));
        return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    /** Polls until the condition holds, failing after the given seconds. */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + condition);
            }
            Thread.sleep(100);
        }
    }
}
