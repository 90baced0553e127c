/*
 * These tests drive the export backing beans in the order the export page calls them. Each test
 * builds a fresh store in its own temporary directory, opens a page request and puts an empty
 * criteria map into page-flow scope. The export helper clicks Create, confirms the dialog, waits
 * until the new set's status reads CREATED and stores its id under csMetaDataExportId. Later bean
 * calls read that key as the selected row. Export jars are found in the JVM temporary directory as
 * CS_<id>.jar, and the tests compare downloads, compaction and restarts against those files.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.event.ActionEvent;
import javax.faces.validator.ValidatorException;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMTestStore;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.context.PageRequest;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The export page's jobs, driven through its beans as the page calls them. */
class ExportBeansTest {
    /**
     * Display name of the module whose code is ADF, as the export log and module list show it.
     */
    private static final String ADF = "Oracle Application Development Framework (ADF)";
    /**
     * JUnit creates this directory for each test and deletes it afterwards, so no two tests share
     * store documents.
     */
    @TempDir Path dir;
    /**
     * The request opened in startPage. Download listeners and validators take it as their context,
     * and its messages hold what the page would show.
     */
    PageRequest req;
    /**
     * The beans read the selected set id, criteria and module lists from page-flow scope, so the
     * tests put values here as the page would.
     */
    Map<String, Object> flow;

    @BeforeEach
    void startPage() throws Exception {
        // Cleared so that a target-store setting left in the JVM does not make the target look
        // configured; targetNotConfigured depends on this.
        System.clearProperty("csm.target.store");
        CSMTestStore.newStore(dir);
        req = PageRequest.start();
        flow = ADFContext.getCurrent().getPageFlowScope();
        // An empty criteria map means no profile options are set, so unified sandbox and full
        // export stay off.
        flow.put("criteriaMap", new HashMap<String, Object[]>());
    }

    @AfterEach
    void endPage() {
        // Ends the request opened in startPage, so the next test starts with its own.
        PageRequest.end();
    }

    /**
     * Reads the export status of set id at offset 0. Any Throwable is wrapped into a checked
     * Exception so the waitFor conditions can call this method.
     */
    static String status(Number id) throws Exception {
        try {
            return CSMigratorUIUtil.getCustomizationSetMDSData(id, "Export", 0).getExportStatus();
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /**
     * For example, id 5 gives <tmpdir>/CS_5.jar, the outer jar that the tests check for, delete
     * and compare against downloads.
     */
    static File jar(Object id) {
        return new File(System.getProperty("java.io.tmpdir"), "CS_" + id + ".jar");
    }

    /**
     * Sets the value as if the user had typed it, for the name and description fields.
     */
    static RichInputText input(String value) {
        RichInputText input = new RichInputText();
        input.setValue(value);
        return input;
    }

    /**
     * The popup is new and never shown; it is used where the test checks only the outcome's
     * effect.
     */
    static DialogEvent dialog(DialogEvent.Outcome outcome) {
        return new DialogEvent(new RichPopup(), outcome);
    }

    /** Create button, then OK in the create dialog; waits for the jar and selects the new row. */
    private CSMigratorExportBackingBean export() throws Throwable {
        CSMigratorExportBackingBean bean = new CSMigratorExportBackingBean();
        RichPopup create = new RichPopup();
        // The popup must be set before the action listener runs, because the listener shows it, as
        // the assertion below confirms.
        bean.setCreatePopup(create);
        bean.setCsName(input("Sales"));
        bean.setCsDescription(new RichInputText());
        bean.createCustomizationSetActionListener(new ActionEvent(new UIPanel()));
        assertTrue(create.isShown());
        // Called as the dialog's rendering would call it, before OK is pressed.
        bean.getValueToBeSelected();
        bean.createCustomizationSetDialogListener(new DialogEvent(create, DialogEvent.Outcome.ok));
        // The dialog listener leaves the new set's id in the bean's parameter map under
        // customizationSetId.
        Number id = (Number)bean.getParameterMap().get("customizationSetId");
        // The export finishes in the background, so the status is polled until it reads CREATED,
        // with a limit of 20.
        CSMTestStore.waitFor(() -> "CREATED".equals(status(id)), 20);
        // Selects the new row, so the later download, compact and abort calls act on it.
        flow.put("csMetaDataExportId", id);
        return bean;
    }

    @Test
    void createAndStartExport() throws Throwable {
        CSMigratorExportBackingBean bean = export();
        Object id = flow.get("csMetaDataExportId");
        // A plain Create does not mark the export as full.
        assertFalse(((Map<?, ?>)flow.get("criteriaMap")).containsKey("IS_FULL_EXPORT"));
        // The outer jar nests one jar per module under a folder named after the module code, for
        // example ADF/CS_ADF_5.jar inside CS_5.jar.
        try (ZipFile zip = new ZipFile(jar(id))) {
            assertNotNull(zip.getEntry("ADF/CS_ADF_" + id + ".jar"));
        }
        assertEquals("Sales", bean.getCustomizationSetMDSData().get(0).getMetaData().getName());
        assertFalse(bean.isNoDataDisplayFlag());
        // True for the newest export until it is compacted; the compact test checks that it
        // becomes false.
        assertTrue(bean.isLatestNotCompacted());
        // The log joins the module's display name and its status with HTML markup.
        assertTrue(bean.getExportLogs().contains(ADF + "<br><b>Current Status </b>Succeeded"));
    }

    @Test
    void downloadJarAndReport() throws Throwable {
        CSMigratorExportBackingBean bean = export();
        Object id = flow.get("csMetaDataExportId");
        // Prepares the download as the page button does. The listener that follows streams the
        // file.
        bean.downloadCustomizationSet(null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bean.downloadFileListener(req, out);
        // The bytes streamed must equal the outer jar on disk.
        assertArrayEquals(Files.readAllBytes(jar(id).toPath()), out.toByteArray());
        // The offered name joins the set name and id, so Sales with id 5 gives CS_Sales_5.jar.
        assertEquals("CS_Sales_" + id + ".jar", bean.getCustomizationSetFileName());
        bean.downloadReport(null);
        out.reset();
        bean.downloadReportListener(req, out);
        // The report name adds _ExportList.csv, for example CS_Sales_5_ExportList.csv.
        assertEquals("CS_Sales_" + id + "_ExportList.csv", bean.getcsvFileName());
        // The report lists the customized documents of the test store, both its page and its
        // region.
        assertTrue(out.toString().contains(CSMTestStore.PAGE) && out.toString().contains(CSMTestStore.REGION));
        // A second download gives the same report, not the rows twice.
        String report = out.toString();
        // Reset so the second run's output is compared alone.
        out.reset();
        bean.downloadReportListener(req, out);
        assertEquals(report, out.toString());
        // Without its jar the download fails and the page shows why.
        assertTrue(jar(id).delete());
        // With the jar deleted, the listener throws a RuntimeException and posts a message to the
        // request, which the next assertion reads.
        assertThrows(RuntimeException.class, () -> bean.downloadFileListener(req, new ByteArrayOutputStream()));
        assertTrue(req.getMessages().next().getDetail().startsWith("The configuration set could not be"));
    }

    @Test
    void untickedModuleIsNotExported() throws Throwable {
        // No create popup is set, because the dialog listener is called directly without the
        // Create button.
        CSMigratorExportBackingBean bean = new CSMigratorExportBackingBean();
        bean.setCsName(input("None"));
        bean.setCsDescription(new RichInputText());
        bean.getValueToBeSelected();
        bean.getOptionalValueToBeSelected();
        // An empty optional selection is what the dialog sends when the user unticks the only
        // optional module.
        bean.setOptionalSelectedValue(new String[0]);
        bean.createCustomizationSetDialogListener(dialog(DialogEvent.Outcome.ok));
        Object id = bean.getParameterMap().get("customizationSetId");
        // No module jar was written for this id under the ADF folder of the temp directory.
        assertFalse(new File(System.getProperty("java.io.tmpdir"), "ADF/CS_ADF_" + id + ".jar").exists());
    }

    @Test
    void compact() throws Throwable {
        CSMigratorExportBackingBean bean = export();
        Object id = flow.get("csMetaDataExportId");
        // The no outcome leaves the jar in place.
        bean.compactDialogListener(dialog(DialogEvent.Outcome.no));
        assertTrue(jar(id).exists());
        // The yes outcome removes both the outer jar and the module folder, and the set's status
        // becomes DOWNLOADED_AND_COMPACTED.
        bean.compactDialogListener(dialog(DialogEvent.Outcome.yes));
        assertFalse(jar(id).exists() || new File(System.getProperty("java.io.tmpdir"), "ADF").exists());
        assertEquals("DOWNLOADED_AND_COMPACTED", status((Number)id));
        assertFalse(bean.isLatestNotCompacted());
    }

    @Test
    void abort() throws Throwable {
        CSMigratorExportBackingBean bean = export();
        bean.abortExportAction(dialog(DialogEvent.Outcome.yes));
        assertEquals("ABORTED", status((Number)flow.get("csMetaDataExportId")));
        assertTrue(bean.getExportLogs().contains("<b>Current Status </b>Aborted"));
    }

    @Test
    void restartStalledExport() throws Throwable {
        CSMigratorExportBackingBean bean = export();
        Number id = (Number)flow.get("csMetaDataExportId");
        // The export stalled two hours ago, before its jar was built.
        CSMigratorUIUtil.updateCSMMOProperty(id, "Export", "exportStatus", 0, "IN_PROGRESS");
        // Properties are stored as strings, hence the epoch milliseconds concatenated with an
        // empty string.
        CSMigratorUIUtil.updateCSMMOProperty(id, "Export", "exportTimestamp", 0, (System.currentTimeMillis() - 7200000) + "");
        // Deleting the jar makes the restart rebuild it; the final wait needs the jar to exist
        // again.
        assertTrue(jar(id).delete());
        RichPopup warning = new RichPopup();
        bean.setExportRestartWarningPopup(warning);
        // The refresh finds the export still IN_PROGRESS with an old timestamp and opens the
        // restart warning.
        bean.refreshCustomizationSetCreation(null);
        assertTrue(warning.isShown());
        // Yes restarts the export. The wait then requires both the CREATED status and a rebuilt
        // jar.
        bean.exportRestartPopupDialogListener(new DialogEvent(warning, DialogEvent.Outcome.yes));
        CSMTestStore.waitFor(() -> "CREATED".equals(status(id)) && jar(id).exists(), 20);
    }

    @Test
    void modulesOfASet() throws Throwable {
        CSMigratorExportBackingBean bean = export();
        // The module popup reads the set id and its module codes from page-flow scope, so both are
        // put there.
        flow.put("customizationSetId", flow.get("csMetaDataExportId"));
        flow.put("csModulesList", new ArrayList<String>(Collections.singletonList("ADF")));
        // Starts empty, so the assertion sees only what modulePopupListener filled in: the code
        // ADF turned into its display name.
        bean.setCsmModulesList(new ArrayList<String>());
        bean.modulePopupListener(null);
        assertEquals(Collections.singletonList(ADF), bean.getCsmModulesList());
    }

    @Test
    void createDialogModuleListsAndName() throws Throwable {
        CSMigratorExportBackingBean bean = new CSMigratorExportBackingBean();
        // The test store has no mandatory module; its one module, ADF, is offered as optional and
        // preselected.
        assertTrue(bean.getValueToBeSelected().isEmpty());
        assertEquals("ADF", bean.getOptionalValueToBeSelected().get(0).getValue());
        assertArrayEquals(new String[] { "ADF" }, bean.getOptionalSelectedValue());
        // Opted out at the last export: offered, not preselected.
        CSMigratorUtil.createOrUpdateCSMSettingsDoc("OutModules", "ADF,", null);
        CSMigratorExportBackingBean next = new CSMigratorExportBackingBean();
        next.getOptionalValueToBeSelected();
        // The opted-out module leaves its selection slot null.
        assertArrayEquals(new String[] { null }, next.getOptionalSelectedValue());
        CreateCSBackingBean create = new CreateCSBackingBean();
        // The create bean still preselects ADF after the opt-out.
        assertArrayEquals(new String[] { "ADF" }, create.getSelectedValue());
        bean.setCsName(new RichInputText());
        // Both beans share one input, so a single submitted value drives both validators.
        create.setCsName(bean.getCsName());
        bean.getCsName().setSubmittedValue("Sales_2");
        // A name with an underscore passes both validators. A name with a space, or an empty name,
        // raises ValidatorException.
        bean.customizationSetNameValidation(req, null, null);
        create.customizationSetNameValidation(req, null, null);
        bean.getCsName().setSubmittedValue("Sales 2");
        assertThrows(ValidatorException.class, () -> bean.customizationSetNameValidation(req, null, null));
        bean.getCsName().setSubmittedValue("");
        assertThrows(ValidatorException.class, () -> create.customizationSetNameValidation(req, null, null));
    }

    @Test
    void inASandboxOnlyTheSandboxErrorShows() {
        // A set sandbox id marks the session as working inside a sandbox.
        ADFContext.getCurrent().setSandboxId("sb1");
        CSMigratorExportBackingBean bean = new CSMigratorExportBackingBean();
        RichPopup create = new RichPopup(), error = new RichPopup();
        bean.setCreatePopup(create);
        bean.setSandboxErrorPopup(error);
        // The listener accepts a null event; in a sandbox it shows only the error popup.
        bean.createCustomizationSetActionListener(null);
        assertTrue(error.isShown() && !create.isShown());
    }

    @Test
    void targetNotConfigured() throws Throwable {
        CSMigratorExportBackingBean bean = new CSMigratorExportBackingBean();
        // Because csm.target.store was cleared in startPage, there is no target: an empty URL,
        // NOT_SYNC, and no sandboxes.
        assertFalse(bean.isTargetEnvConfigured());
        assertEquals("", bean.getTargetEnvironmentURL());
        assertEquals("NOT_SYNC", bean.getSyncStatus());
        assertTrue(bean.getSetOfSandboxes().isEmpty());
        // A revision with no sandbox note after a sandbox's one is not listed under that sandbox.
        SandboxSupport.getInstance().publish(SandboxSupport.getInstance().newSandbox("sb"));
        MetadataRevision.create("no sandbox");
        // Only the published sandbox gives an entry.
        assertEquals(1, bean.getSetOfSandboxes().size());
        UIComponent link = new UIPanel();
        link.getAttributes().put("sandboxId", "sb1");
        // The link's sandboxId attribute is copied into page-flow scope together with the return
        // action backCSMPage.
        bean.sandboxDetailsActionListener(new ActionEvent(link));
        // Joining both values lets one assertion check them, for example sb1 and backCSMPage.
        assertEquals("sb1backCSMPage", flow.get("sandboxId") + "" + flow.get("parentReturnAction"));
    }

    @Test
    void unifiedSandboxFullExport() throws Throwable {
        ((Map<String, Object[]>)flow.get("criteriaMap")).put("FND_ENABLE_UNIFIED_SANDBOX", new Object[] { "Y" });
        USBCSMExportBackingBean bean = new USBCSMExportBackingBean();
        RichPopup create = new RichPopup(), busy = new RichPopup();
        bean.setCreatePopup(create);
        bean.setUsbOpBusyErrorPopup(busy);
        bean.setCsName(input("Full"));
        bean.setCsDescription(input("all"));
        // The full-set button opens the same create dialog as the plain one.
        bean.createFullCustomizationSetActionListener(null);
        assertTrue(create.isShown());
        bean.getValueToBeSelected();
        bean.getOptionalValueToBeSelected();
        bean.setOptionalSelectedValue(new String[] { "ADF" });
        bean.createCustomizationSetDialogListener(new DialogEvent(create, DialogEvent.Outcome.ok));
        Number id = (Number)bean.getParameterMap().get("customizationSetId");
        CSMTestStore.waitFor(() -> "CREATED".equals(status(id)), 20);
        CSMetadata set = CSMigratorUIUtil.getCustomizationSetMDSData(id, "Export", 0);
        assertEquals("true", set.getFullCSExport());
        // The set records the source's latest metadata revision id at creation.
        assertEquals(MetadataRevision.getLatest().getId(), set.getLatestMetaRevisionOfSource());
        assertEquals(1, bean.getCustomizationSetMDSData().size());
        flow.put("csMetaDataExportId", id);
        // downloadCustomizationSet is not called here, so the selected id and its metadata are put
        // into page-flow scope directly for the listeners.
        flow.put("csMetaDataForExport", set);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bean.downloadFileListener(req, out);
        assertArrayEquals(Files.readAllBytes(jar(id).toPath()), out.toByteArray());
        assertEquals("CS_Full_" + id + ".jar", bean.getCustomizationSetFileName());
        out.reset();
        bean.downloadReportListener(req, out);
        String report = out.toString();
        assertTrue(report.contains(CSMTestStore.PAGE));
        out.reset();
        bean.downloadReportListener(req, out);
        assertEquals(report, out.toString());
        // Compacting a full export ends in the same status as a plain one.
        bean.compactDialogListener(dialog(DialogEvent.Outcome.yes));
        assertEquals("DOWNLOADED_AND_COMPACTED", status(id));
        // Another operation holds the repository lock: the busy popup instead of the dialog.
        create.hide();
        // Another archive takes the repository lock, so the create action finds it held.
        SandboxSupport.getInstance().tryLock(new SandboxArchive("other", null));
        bean.createCustomizationSetActionListener(null);
        assertTrue(busy.isShown() && !create.isShown());
    }

    @Test
    void infoTiles() {
        CSMigratorInfoTilesBean tiles = new CSMigratorInfoTilesBean();
        UIComponent tile = new UIPanel();
        // The tile is given a parent panel before it becomes the event source.
        new UIPanel().getChildren().add(tile);
        flow.put("csUIMetadataListCached", new ArrayList<Object>());
        // With an empty cached list, index 3 leaves the selection at 0, while index 1 below is
        // taken.
        tiles.tileSelected(new ClientEvent(tile, "tileSelected", Collections.<String, Object>singletonMap("index", 3)));
        assertEquals(0, tiles.getSelectedTileIndex());
        tiles.tileSelected(new ClientEvent(tile, "tileSelected", Collections.<String, Object>singletonMap("index", 1)));
        assertEquals(1, tiles.getSelectedTileIndex());
        // Selecting a tile also sets refreshTileRegion in request scope and removes the cached
        // list from page-flow scope.
        assertEquals("true", ADFContext.getCurrent().getRequestScope().get("refreshTileRegion"));
        assertNull(flow.get("csUIMetadataListCached"));
    }
}
