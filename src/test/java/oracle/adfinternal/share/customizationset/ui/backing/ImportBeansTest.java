package oracle.adfinternal.share.customizationset.ui.backing;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMTestStore;
import oracle.adf.share.customizationset.CSMigratorCmd;
import oracle.adf.view.rich.component.rich.RichPoll;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputFile;
import oracle.adf.view.rich.context.PageRequest;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

import org.apache.myfaces.trinidad.event.PollEvent;
import org.apache.myfaces.trinidad.model.UploadedFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import page's jobs, driven through the import beans as the page calls them. */
public class ImportBeansTest {
    static final String TMP = System.getProperty("java.io.tmpdir");
    static final Number CS_ID = 4711;
    static final ActionEvent CLICK = new ActionEvent(new RichPopup());

    @TempDir
    Path tmp;
    Path store;
    byte[] jar;
    PageRequest req;
    CSMigratorImportBackingBean bean = new CSMigratorImportBackingBean();

    /** Exports the set from a source store whose page was customized, then opens the import page on a target store. */
    @BeforeEach
    void exportFromSourceStore() throws Throwable {
        Path source = CSMTestStore.newStore(tmp.resolve("source"));
        CSMTestStore.write(source, CSMTestStore.PAGE, "<customization label=\"exported\"/>");
        CSMigratorCmd.exportCustomizationSet(CS_ID, TMP, new HashMap<String, Object[]>());
        new File(TMP, "CS_" + CS_ID + "_" + CS_ID + "_ExportList.csv").createNewFile(); // TEMP workaround
        CSMigratorUIUtil.generateCSOuterZipOnExport(CSMigratorUIUtil.getCustomizationSetMDSData(CS_ID, 0),
                                                    new HashMap<String, Object[]>());
        File outer = new File(CSMigratorUIUtil.getCSOuterZipAbsolutePath(CS_ID, "Export"));
        jar = Files.readAllBytes(outer.toPath());
        outer.delete();
        store = CSMTestStore.newStore(tmp.resolve("target"));
        ADFContext.getCurrent().getPageFlowScope().clear();
        req = PageRequest.start();
        pageFlow("N");
        bean.setAfInputFile(new RichInputFile());
        bean.setUploadValidationErrorPopup(new RichPopup());
        bean.setApplyPopup(new RichPopup());
        bean.setRestorePopup(new RichPopup());
        bean.setAbortPopup(new RichPopup());
        bean.setValidateImportPopup(new RichPopup());
    }

    @AfterEach
    void endRequest() {
        PageRequest.end();
    }

    static void pageFlow(String unifiedSandboxProfile) {
        Map<String, Object[]> criteria = new HashMap<String, Object[]>();
        criteria.put("FND_ENABLE_UNIFIED_SANDBOX", new Object[] { unifiedSandboxProfile });
        ADFContext.getCurrent().getPageFlowScope().put("criteriaMap", criteria);
    }

    /** The file the user picked, as the input's value and its value change event. */
    ValueChangeEvent pick(RichInputFile input) {
        UploadedFile file = new UploadedFile() {
            public String getFilename() { return "CS.jar"; }
            public String getContentType() { return "application/java-archive"; }
            public long getLength() { return jar.length; }
            public Object getOpaqueData() { return null; }
            public InputStream getInputStream() { return new ByteArrayInputStream(jar); }
            public void dispose() { }
        };
        input.setValue(file);
        return new ValueChangeEvent(input, null, file);
    }

    /** Selects the row of the set in the list, as the page's table does. */
    static CSMetadata select(CSMetadata md) {
        ADFContext.getCurrent().getPageFlowScope().put("csMetaDataImportId", md.getId());
        ADFContext.getCurrent().getPageFlowScope().put("csMetaDataImportOffset", md.getOffset());
        return md;
    }

    CSMetadata uploaded() throws Throwable {
        bean.csFileUpload(pick(bean.getAfInputFile()));
        assertFalse(bean.getUploadValidationErrorPopup().isShown(), bean.getUploadPopupErrorMessage());
        return select(bean.getCustomizationSetMDSData().get(0).getMetaData());
    }

    /** The page's poll, then the newest row of the list. */
    CSMetadata poll() throws Exception {
        try {
            bean.pollListener(new PollEvent(new RichPoll()));
            return bean.getCustomizationSetMDSData().get(0).getMetaData();
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    static DialogEvent ok(RichPopup popup) {
        assertTrue(popup.isShown());
        return new DialogEvent(popup, DialogEvent.Outcome.ok);
    }

    String page() throws Exception {
        return String.valueOf(CSMTestStore.read(store, CSMTestStore.PAGE));
    }

    CSMetadata applied() throws Throwable {
        uploaded();
        bean.applyButtonActionListener(CLICK);
        bean.applyCustomizationSet(ok(bean.getApplyPopup()));
        CSMTestStore.waitFor(() -> page().contains("exported") && "APPLIED_COMPACTED".equals(poll().getImportStatus()), 20);
        return select(poll());
    }

    @Test
    void upload() throws Throwable {
        CSMetadata md = uploaded();
        assertEquals("LOADED", md.getImportStatus());
        assertEquals(CS_ID.toString(), md.getId().toString());
        assertTrue(new File(TMP, "CS_" + md.getMdsFileId() + ".jar").exists());
        assertTrue(bean.isInlineNotificationExists());
    }

    @Test
    void applyAndPoll() throws Throwable {
        CSMetadata md = applied();
        assertEquals(Status.RESTORABLE, bean.getCustomizationSetMDSData().get(0).getStatus());
        assertEquals("SUCCESS", md.getBackupStatus());
        assertFalse(new File(TMP, "CS_" + md.getMdsFileId() + ".jar").exists());
    }

    @Test
    void restore() throws Throwable {
        applied();
        bean.restoreButtonActionListener(CLICK);
        bean.restoreCustomizationSet(ok(bean.getRestorePopup()));
        CSMTestStore.waitFor(() -> page().contains("\"page\"") && "RESTORED".equals(poll().getRestoreStatus()), 20);
    }

    @Test
    void logsAndStatuses() throws Throwable {
        applied();
        String log = bean.getImportLogs(); System.out.println("LOG>> " + log);
        assertTrue(log.contains("ADF"), log);
    }

    @Test
    void validate() throws Throwable {
        uploaded();
        bean.validateImportButtonActionListener(CLICK);
        bean.validationCustomizationSet(ok(bean.getValidateImportPopup()));
        CSMTestStore.waitFor(() -> "SUCCESS".equals(poll().getValidateStatus()), 10);
        String log = bean.getValidationLogs(); System.out.println("VLOG>> " + log);
        assertTrue(log.contains("ADF"), log);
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
        bean.compactDialogListener(new DialogEvent(new RichPopup(), DialogEvent.Outcome.ok));
        assertEquals("COMPACTED", poll().getImportStatus());
        assertFalse(new File(TMP, "CS_" + md.getMdsFileId() + ".jar").exists());
    }

    @Test
    void importToSandboxAndPublish() throws Throwable {
        System.setProperty("csm.unifiedSandbox", "true");
        try {
            pageFlow("Y");
            USBCSMImportBackingBean bean = new USBCSMImportBackingBean();
            RichInputFile input = new RichInputFile();
            RichPopup error = new RichPopup(), importPopup = new RichPopup(), busy = new RichPopup(), publish = new RichPopup();
            bean.setAfInputFile(input);
            bean.setUploadValidationErrorPopup(error);
            bean.setImportToSandboxPopup(importPopup);
            bean.setUsbOpBusyErrorPopup(busy);
            bean.setWarningSyncLabelPopup(busy);
            bean.setUnifiedSandboxImportWarningPopup(busy);
            bean.setTmpSpaceErrorPopup(busy);
            bean.setApplySandboxPopup(publish);
            bean.csFileUpload(pick(input));
            assertFalse(error.isShown(), bean.getUploadPopupErrorMessage());
            select(bean.getCustomizationSetMDSData().get(0).getMetaData());
            bean.importSandboxButtonActionListener(CLICK);
            bean.importToSandboxCustomizationSet(ok(importPopup));
            CSMTestStore.waitFor(() -> "SUCCESS".equals(usbMeta(bean).getImportSandboxStatus()), 10);
            assertFalse(page().contains("exported"));
            ADFContext.getCurrent().getPageFlowScope().put("csmSandboxId", usbMeta(bean).getCsmSandboxId());
            bean.applySandboxButtonActionListener(CLICK);
            bean.publishSandboxAndImport(ok(publish));
            CSMTestStore.waitFor(() -> page().contains("exported") && "APPLIED_COMPACTED".equals(usbMeta(bean).getImportStatus()), 90);
        } finally {
            System.clearProperty("csm.unifiedSandbox");
        }
    }

    static CSMetadata usbMeta(USBCSMImportBackingBean bean) throws Exception {
        try {
            bean.pollListener(new PollEvent(new RichPoll()));
            return bean.getCustomizationSetMDSData().get(0).getMetaData();
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }
}
