/*
 * These tests drive the import beans as the import page calls them. Before each test a set is
 * exported from a source store whose page carries an "exported" customization. The outer jar's
 * bytes are kept and its file deleted, then a second target store is created and a request opened
 * with the unified-sandbox profile off and the classic bean's popups in place. pick serves those
 * bytes as an upload, and uploaded puts the resulting row into page-flow scope as the selection.
 * poll runs the page poll on whichever bean has an input file. applied chains upload, apply and
 * the wait for APPLIED_COMPACTED. The tests read the target page to see whether customizations
 * arrived or were restored.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UICommand;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCDataControl;
import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMTestStore;
import oracle.adf.share.customizationset.CSMigratorCmd;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.view.rich.component.rich.RichPoll;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputFile;
import oracle.adf.view.rich.context.PageRequest;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMNonSandboxImportMonitorThread;
import oracle.adfinternal.share.customizationset.ui.monitor.CSMTaskPool;
import oracle.adfinternal.share.customizationset.ui.monitor.SandboxPublishThread;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.apache.myfaces.trinidad.event.PollEvent;
import org.apache.myfaces.trinidad.model.UploadedFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import page's jobs, driven through the import beans as the page calls them. */
public class ImportBeansTest {
    /**
     * Jars are written to and looked up in the JVM temporary directory by the name
     * CS_<mdsFileId>.jar.
     */
    static final String TMP = System.getProperty("java.io.tmpdir");
    /**
     * Id of the exported set; the uploaded row must carry the same id.
     */
    static final Number CS_ID = 4711;
    /**
     * One shared click for button listeners. Its source command has no attributes.
     */
    static final ActionEvent CLICK = new ActionEvent(new UICommand());

    @TempDir
    Path tmp;
    /**
     * The target store; page() reads from it.
     */
    Path store;
    /**
     * The outer jar's bytes, read once per test and served by every upload.
     */
    byte[] jar;
    PageRequest req;
    /**
     * JUnit Jupiter makes a new test instance per test by default, so each test gets fresh beans.
     */
    CSMigratorImportBackingBean bean = new CSMigratorImportBackingBean();
    /**
     * Has no input file unless a test sets one, which is how poll picks between the two beans.
     */
    USBCSMImportBackingBean usb = new USBCSMImportBackingBean();

    /** Exports the set from a store whose page was customized, then opens the import page on another store. */
    @BeforeEach
    void exportFromSourceStore() throws Throwable {
        Path source = CSMTestStore.newStore(tmp.resolve("source"));
        // The source page carries the customization whose arrival in the target store the tests
        // look for.
        CSMTestStore.write(source, CSMTestStore.PAGE, "<customization label=\"exported\"/>");
        // Exports to the temp directory with empty criteria; the next call wraps the module jars
        // in the outer zip.
        CSMigratorCmd.exportCustomizationSet(CS_ID, TMP, new HashMap<String, Object[]>());
        CSMigratorUIUtil.generateCSOuterZipOnExport(CSMigratorUIUtil.getCustomizationSetMDSData(CS_ID, 0),
                                                    new HashMap<String, Object[]>());
        File outer = new File(CSMigratorUIUtil.getCSOuterZipAbsolutePath(CS_ID, "Export"));
        jar = Files.readAllBytes(outer.toPath());
        // Deleted so that the jar found under TMP after an upload is the one the upload wrote.
        outer.delete();
        // Created after the export, so the target page starts without the "exported"
        // customization.
        store = CSMTestStore.newStore(tmp.resolve("target"));
        // Cleared so that no value from the source export carries over into the import page.
        ADFContext.getCurrent().getPageFlowScope().clear();
        req = PageRequest.start();
        // N keeps the unified-sandbox profile off, so the classic import paths run.
        pageFlow("N");
        // Each popup is set before any listener runs, so listeners can show them and ok() can
        // check isShown.
        bean.setAfInputFile(new RichInputFile());
        bean.setUploadValidationErrorPopup(new RichPopup());
        bean.setSandboxErrorPopup(new RichPopup());
        bean.setApplyPopup(new RichPopup());
        bean.setRestorePopup(new RichPopup());
        bean.setAbortPopup(new RichPopup());
        bean.setValidateImportPopup(new RichPopup());
        bean.setImportRestoreRestartWarningPopup(new RichPopup());
    }

    @AfterEach
    void endRequest() {
        PageRequest.end();
        // Clears the property set by the unified-sandbox test, so it does not carry over into
        // later tests.
        System.clearProperty("csm.unifiedSandbox");
    }

    /**
     * Replaces the criteria map with one that holds only the unified-sandbox profile option.
     */
    static void pageFlow(String unifiedSandboxProfile) {
        Map<String, Object[]> criteria = new HashMap<String, Object[]>();
        criteria.put("FND_ENABLE_UNIFIED_SANDBOX", new Object[] { unifiedSandboxProfile });
        ADFContext.getCurrent().getPageFlowScope().put("criteriaMap", criteria);
    }

    /** The file the user picked: the input's value, and its value change event. */
    ValueChangeEvent pick(RichInputFile input) {
        // getInputStream returns a new stream on each call, so the bean can read the upload more
        // than once.
        UploadedFile file = new UploadedFile() {
            public String getFilename() { return "CS.jar"; }
            public String getContentType() { return "application/java-archive"; }
            public long getLength() { return jar.length; }
            public Object getOpaqueData() { return null; }
            public InputStream getInputStream() { return new ByteArrayInputStream(jar); }
            public void dispose() { }
        };
        // The file is set both as the input's value and as the event's new value; the old value is
        // null.
        input.setValue(file);
        return new ValueChangeEvent(input, null, file);
    }

    /** Selects the set's row in the list, as the page's table does. */
    static CSMetadata select(CSMetadata md) {
        // The table's selection is kept as the set id plus its offset, and the beans read both
        // keys.
        ADFContext.getCurrent().getPageFlowScope().put("csMetaDataImportId", md.getId());
        ADFContext.getCurrent().getPageFlowScope().put("csMetaDataImportOffset", md.getOffset());
        return md;
    }

    CSMetadata uploaded() throws Throwable {
        bean.csFileUpload(pick(bean.getAfInputFile()));
        // The bean's error text is the failure message, so a rejected upload shows why.
        assertFalse(bean.getUploadValidationErrorPopup().isShown(), bean.getUploadPopupErrorMessage());
        return select(bean.getCustomizationSetMDSData().get(0).getMetaData());
    }

    /** The page's poll, then the newest row of the list. */
    CSMetadata poll() throws Exception {
        try {
            // A non-null input file on the USB bean means the test is driving the unified-sandbox
            // page.
            if (usb.getAfInputFile() != null) {
                usb.pollListener(new PollEvent(new RichPoll()));
                return usb.getCustomizationSetMDSData().get(0).getMetaData();
            }
            bean.pollListener(new PollEvent(new RichPoll()));
            return bean.getCustomizationSetMDSData().get(0).getMetaData();
        } catch (Throwable t) {
            // Wrapped so that poll can be used inside waitFor conditions that declare only
            // Exception.
            throw new Exception(t);
        }
    }

    static DialogEvent ok(RichPopup popup) {
        // Asserts that the button opened its popup before building the OK the user would press.
        assertTrue(popup.isShown());
        return new DialogEvent(popup, DialogEvent.Outcome.ok);
    }

    String page() throws Exception {
        return CSMTestStore.read(store, CSMTestStore.PAGE);
    }

    CSMetadata applied() throws Throwable {
        uploaded();
        bean.applyButtonActionListener(CLICK);
        bean.applyCustomizationSet(ok(bean.getApplyPopup()));
        // Applying writes the customization into the target page. The status ends as
        // APPLIED_COMPACTED, and the wait requires both.
        CSMTestStore.waitFor(() -> page().contains("exported") && "APPLIED_COMPACTED".equals(poll().getImportStatus()), 20);
        // Reselects the refreshed row, so later actions use its current offset.
        return select(poll());
    }

    @Test
    void upload() throws Throwable {
        ADFContext.getCurrent().setSandboxId("someSandbox");
        // Inside a sandbox the upload is refused with the sandbox error popup, and no row is
        // created.
        bean.csFileUpload(pick(bean.getAfInputFile()));
        assertTrue(bean.getSandboxErrorPopup().isShown());
        ADFContext.getCurrent().setSandboxId(null);
        assertTrue(bean.getCustomizationSetMDSData(true).isEmpty());

        CSMetadata md = uploaded();
        assertEquals("LOADED", md.getImportStatus());
        assertEquals(CS_ID.toString(), md.getId().toString());
        // The upload writes the jar to the temp directory under the row's mdsFileId.
        assertTrue(new File(TMP, "CS_" + md.getMdsFileId() + ".jar").exists());
        assertTrue(bean.isInlineNotificationExists());
        assertEquals(md.getMdsFileId(), bean.getCSMetaDataForInlineNotification().get(0).getMetaData().getMdsFileId());
        // The filtered list stays empty while the full list holds the uploaded row.
        assertTrue(bean.getCustomizationSetMDSDataFiltered().isEmpty());
    }

    @Test
    void applyAndPoll() throws Throwable {
        CSMetadata md = applied();
        assertEquals(Status.RESTORABLE, bean.getCustomizationSetMDSData().get(0).getStatus());
        assertEquals("SUCCESS", md.getBackupStatus());
        // The apply compacts the set, removing its jar from the temp directory.
        assertFalse(new File(TMP, "CS_" + md.getMdsFileId() + ".jar").exists());
        assertFalse(bean.isInlineNotificationExists());
        String log = bean.getImportLogs();
        // The log is the assertion message, so a failure prints it.
        assertTrue(log.contains("<b>Import</b>") && log.contains("Succeeded") && log.contains("2 documents imported"), log);
    }

    @Test
    void restore() throws Throwable {
        applied();
        bean.restoreButtonActionListener(CLICK);
        bean.restoreCustomizationSet(ok(bean.getRestorePopup()));
        // Waits until the target page holds the quoted text "page" again and the restore status
        // reads RESTORED.
        CSMTestStore.waitFor(() -> page().contains("\"page\"") && "RESTORED".equals(poll().getRestoreStatus()), 20);
    }

    @Test
    void validate() throws Throwable {
        uploaded();
        bean.validateImportButtonActionListener(CLICK);
        bean.validationCustomizationSet(ok(bean.getValidateImportPopup()));
        // Validation leaves the import status alone and reports its result as validateStatus.
        CSMTestStore.waitFor(() -> "SUCCESS".equals(poll().getValidateStatus()), 10);
        assertTrue(bean.getValidationLogs().contains("Module ADF passed the checks."));
    }

    @Test
    void abort() throws Throwable {
        uploaded();
        bean.abortButtonActionListener(CLICK);
        bean.abortCustomizationSet(ok(bean.getAbortPopup()));
        assertEquals("ABORTED", poll().getImportStatus());
    }

    @Test
    void compact() throws Throwable {
        CSMetadata md = uploaded();
        // Any popup will do here; OK removes the jar and sets the status to COMPACTED.
        bean.compactDialogListener(new DialogEvent(new RichPopup(), DialogEvent.Outcome.ok));
        assertEquals("COMPACTED", poll().getImportStatus());
        assertFalse(new File(TMP, "CS_" + md.getMdsFileId() + ".jar").exists());
    }

    /** Uploads the set and leaves its backup stopped an hour ago; the refresh then offers the restart popup. */
    RichPopup stuck() throws Throwable {
        Number id = uploaded().getId();
        // Overall and backup statuses are both left IN_PROGRESS, with an import timestamp of 1000
        // ms after the epoch, long past.
        CSMigratorUtil.updateOverAllStatus(id, "Import", "IN_PROGRESS", 0);
        CSMigratorUtil.setBackupStatus(id, "IN_PROGRESS");
        CSMigratorUtil.updateCSMMOProperty(id, "Import", "importTimestamp", 0, "1000");
        // The refresh sees the stale run and opens the restart warning, which ok() then checks.
        bean.refreshCustomizationSetApply(CLICK);
        return bean.getImportRestoreRestartWarningPopup();
    }

    @Test
    void restartOrCancelStuckImport() throws Throwable {
        // OK restarts the import, which runs on to APPLIED_COMPACTED.
        bean.importRestoreRestartPopupDiaglogListener(ok(stuck()));
        CSMTestStore.waitFor(() -> page().contains("exported") && "APPLIED_COMPACTED".equals(poll().getImportStatus()), 20);
        // A second stuck run answered No is cancelled: both its import and backup statuses become
        // ERRORED.
        bean.importRestoreRestartPopupDiaglogListener(new DialogEvent(stuck(), DialogEvent.Outcome.no));
        CSMetadata canceled = poll();
        assertEquals("ERRORED", canceled.getImportStatus());
        assertEquals("ERRORED", canceled.getBackupStatus());
    }

    /** The table's filtered list leaves the entries whole; a restart at BACKUP_DONE reruns the backup. */
    @Test
    void restartAfterBackupDone() throws Throwable {
        Number id = uploaded().getId();
        // The filtered list is empty while the full list still holds the entry.
        assertTrue(usb.getCustomizationSetMDSDataFiltered().isEmpty());
        assertEquals(1, usb.getCustomizationSetMDSData().size());
        CSMigratorUtil.updateOverAllStatus(id, "Import", "BACKUP_DONE", 0);
        CSMigratorUtil.setBackupStatus(id, "SUCCESS");
        // The restart is called directly, without a refresh, on a set whose backup already
        // succeeded.
        usb.importRestoreRestartPopupDiaglogListener(new DialogEvent(new RichPopup(), DialogEvent.Outcome.ok));
        CSMTestStore.waitFor(() -> page().contains("exported") && "APPLIED_COMPACTED".equals(poll().getImportStatus()), 20);
    }

    /** Monitors end on an empty pool, an errored sandbox import or a sandbox not found. */
    @Test
    void monitorsEnd() throws Throwable {
        Number id = uploaded().getId();
        // A task pool for the Import mode at offset 0, with the last two arguments null.
        CSMTaskPool pool = new CSMTaskPool(id, "Import", 0, null, null);
        pool.scheduleModulesToBeProcessed();
        // After scheduling on this pool, stopThread returns true.
        assertTrue(pool.stopThread());
        CSMigratorUtil.updateOverAllStatus(id, "Import", "SUCCESS", 0);
        // Import reads SUCCESS but ImportSandbox reads ERRORED; the monitor must then return
        // within 10 seconds.
        CSMigratorUtil.updateOverAllStatus(id, "ImportSandbox", "ERRORED", 0);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new CSMNonSandboxImportMonitorThread(id, new HashMap<String, Object[]>()).run());
        // The publish monitor, run on the test thread for a sandbox id that does not exist, ends
        // and leaves the import ERRORED.
        new SandboxPublishThread("gone", id, new HashMap<String, Object[]>(), 0).run();
        assertEquals("ERRORED", poll().getImportStatus());
    }

    @Test
    void selection() throws Throwable {
        Number id = uploaded().getId();
        assertFalse(bean.isShowTabs());
        // The selection task flow's criteria carry the set id under customizationsetId.
        assertEquals(CS_ID.toString(), bean.getCriteriaMapForSelectionTF().get("customizationsetId")[0].toString());
        DCDataControl dataControl = new DCDataControl();
        // Registers a dirty data control in the current frame, so the save listener has a
        // transaction to handle.
        BindingContext.getCurrent().findDataControlFrame(BindingContext.getCurrent().getCurrentDataControlFrame()).datacontrols().add(dataControl);
        dataControl.setTransactionDirty(true);
        RichPopup popup = new RichPopup();
        UICommand save = new UICommand();
        popup.getChildren().add(save);
        popup.show(new RichPopup.PopupHints());
        // Save inside the open popup clears the dirty flag, hides the popup and sets
        // validationRequireFlag to true on the set.
        bean.selectionSaveAndCancelListener(new ActionEvent(save));
        assertFalse(dataControl.isTransactionDirty() || popup.isShown());
        assertEquals("true", CSMigratorUtil.getCustomizationSetStatus(id, 0).get("validationRequireFlag"));
    }

    /** The unified-sandbox page: import into the CSM sandbox, preview, publish; restore, once newer sandboxes are deleted. */
    @Test
    void importToSandboxPreviewAndPublish() throws Throwable {
        // Both the system property and the Y profile are set before the USB bean is used.
        System.setProperty("csm.unifiedSandbox", "true");
        pageFlow("Y");
        RichPopup error = new RichPopup(), toSandbox = new RichPopup(), preview = new RichPopup(), publish = new RichPopup(),
            warning = new RichPopup(), restore = new RichPopup();
        usb.setAfInputFile(new RichInputFile());
        usb.setUploadValidationErrorPopup(error);
        usb.setImportToSandboxPopup(toSandbox);
        usb.setPreviewPopup(preview);
        usb.setApplySandboxPopup(publish);
        usb.setRestorableSandboxWarningPopup(warning);
        usb.setRestorePopup(restore);
        // Setting the USB bean's input file also makes poll use that bean from here on.
        usb.csFileUpload(pick(usb.getAfInputFile()));
        assertFalse(error.isShown(), usb.getUploadPopupErrorMessage());
        select(usb.getCustomizationSetMDSData().get(0).getMetaData());
        usb.importSandboxButtonActionListener(CLICK);
        usb.importToSandboxCustomizationSet(ok(toSandbox));
        // Importing to a sandbox puts the customization into the sandbox's copy under
        // .sandboxes/<id>, while the mainline page stays unchanged.
        CSMTestStore.waitFor(() -> "SUCCESS".equals(poll().getImportSandboxStatus()), 10);
        String sandboxId = poll().getCsmSandboxId();
        assertTrue(CSMTestStore.read(store.resolve(".sandboxes/" + sandboxId), CSMTestStore.PAGE).contains("exported"));
        assertFalse(page().contains("exported"));

        // Preview reads the sandbox id from page-flow scope under csmSandboxId.
        ADFContext.getCurrent().getPageFlowScope().put("csmSandboxId", sandboxId);
        usb.previewSandboxButtonActionListener(CLICK);
        usb.preivewSandboxCustomizationSet(ok(preview));
        // Preview makes the sandbox current and completes the response.
        assertEquals(sandboxId, ADFContext.getCurrent().getSandboxId());
        assertTrue(req.getResponseComplete());

        // Publishing leaves the sandbox, so the context has no sandbox id afterwards.
        usb.publishSandboxAndImport(new DialogEvent(publish, DialogEvent.Outcome.ok));
        assertNull(ADFContext.getCurrent().getSandboxId());
        // The publish monitor looks at the sandbox once a minute.
        CSMTestStore.waitFor(() -> page().contains("exported") && "APPLIED_COMPACTED".equals(poll().getImportStatus()), 90);

        // A sandbox created after the import makes restore warn with its name. Once it is
        // destroyed, the restore popup opens and the page returns to holding "page".
        Sandbox later = SandboxSupport.getInstance().newSandbox("later");
        usb.restoreSandboxButtonActionListener(CLICK);
        assertTrue(warning.isShown() && usb.getRestorableSandboxPopupWarnMsg().contains("later"));
        SandboxSupport.getInstance().destroy(later);
        usb.restoreSandboxButtonActionListener(CLICK);
        usb.restoreSandboxCustomizationSet(ok(restore));
        CSMTestStore.waitFor(() -> page().contains("\"page\"") && "RESTORED".equals(poll().getRestoreStatus()), 20);
    }
}
