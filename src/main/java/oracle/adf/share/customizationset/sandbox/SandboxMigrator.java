/*
 * Starts an asynchronous export of a sandbox's customizations into a customization set, and later
 * reports its progress. export picks the modules that support unified sandboxes and records a new
 * set with one NOT_STARTED status row per module. It then has each module's migrator export into
 * the temp directory, starts a monitor thread and returns the set id as mdsFileId. For Export
 * mode, getMigrationStatus takes that id back, reads the set's metadata document and turns its
 * export status into SUCCESS, IN_PROGRESS or ERRORED with an HTML log. Both methods run inside a
 * fresh ADF context and restore the previous one afterwards.
 */
package oracle.adf.share.customizationset.sandbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleStatus;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.mds.core.MDSSession;

import org.w3c.dom.Document;

public class SandboxMigrator  {
	
	/**
	 * Keys of the maps returned by export and getMigrationStatus; callers read the log, the
	 * status, the set id and the archive path under these names.
	 */
	protected static final String M_KEY_EXPORT_LOG = "exportLog";
	protected static final String M_KEY_EXPORT_STATUS = "exportStatus";
	protected static final String M_KEY_MDS_FILE_ID = "mdsFileId";
	protected static final String M_KEY_EXP_ARCH_LOCATION = "exportArchiveLocation";


	/**
	 * An unknown or non-ACTIVE sandbox returns status ERRORED with a log message, and no export is
	 * started. Otherwise the status is IN_PROGRESS and the map carries mdsFileId for later
	 * getMigrationStatus calls. If a step throws, the exception is printed and the status is
	 * ERRORED, with the exception message as the log.
	 */
	public static Map<String, String> export(String sandboxId, Map<String, Object[]> criteriaMap) throws Throwable {

		Map<String, String> exportStatusMap = new HashMap<String, String>();
		String exportLog = "";
		// save the current context so that it can be reset later
		ADFContext oldContext = null;
		try {
			oldContext = ADFContext.initADFContext(null, null, null, null);

			SandboxSupport support = SandboxSupport.getInstance();
			Sandbox sandbox = support.getSandbox(sandboxId);
			if (sandbox == null) {
				exportLog = "Invalid sandbox ID: " + sandboxId + ": sandbox does not exist.";
				exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_LOG, exportLog);
				exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "ERRORED");
				return exportStatusMap;
			}
			if (!SandboxState.ACTIVE.equals(sandbox.getState())) {
				exportLog = "Invalid sandbox: not in ACTIVE state.";
				exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_LOG, exportLog);
				exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "ERRORED");
				return exportStatusMap;
			}

			List<CSMigrationMetadata> customizableModules = CSMigratorUIUtil.getAllCustomizableModules();
			List<String> moduleNameList = new ArrayList<String>();
			List<CSMigrator> migImplList = new ArrayList<CSMigrator>();
			// Only modules whose unified sandbox support is "true" or "both" take part; any other
			// value, including null, fails both checks and skips the module.
			for (CSMigrationMetadata csmig : customizableModules) {
				if (!"true".equals(csmig.getUnifiedSandboxSupport())) {
					if (!"both".equals(csmig.getUnifiedSandboxSupport())) {
						continue;
					}
				}

				// The migrator class is loaded through the thread's context class loader and built
				// with its no-argument constructor; a missing class or a failing constructor lands
				// in the catch blocks below and yields ERRORED.
				Class<CSMigrator> clazz =
					(Class<CSMigrator>)Thread.currentThread().getContextClassLoader().loadClass(csmig.getMigratorImplClass());
				migImplList.add(clazz.newInstance());
				// Names are added in the same order as the migrators, so the two lists stay paired
				// by index.
				moduleNameList.add(csmig.getName());
			}

			String selectedModuleNames = CSMigratorUIUtil.getCSVModulesFromList(moduleNameList);

			// A caller's map is modified in place; the two entries below overwrite any existing
			// values under the same keys and reach every migrator and the monitor thread.
			if (criteriaMap == null) {
				criteriaMap = new HashMap<String, Object[]>();
			}
			criteriaMap.put("sandboxId", new Object[]{ sandboxId });
			criteriaMap.put("sandboxExport", new Object[]{ "SANDBOX_EXPORT" });

			String customizationSetName = "CS_" + sandbox.getName();
			// One generated id serves as both the set id and the MDS file id, so
			// getMigrationStatus can later find the metadata as CS_<id>_MO.xml.
			Number setId = CSMigratorUIUtil.getUUID();
			Number mdsFileId = setId;

			String description = "Export of sandbox " + sandbox.getName();
			CSMigratorUIUtil.generateCSMDSObject(mdsFileId, setId, customizationSetName, selectedModuleNames, description,
												 "Export", CSMigratorUIUtil.getCurrentVersion());

			// Marks the set's Export metadata as a sandbox export and records which sandbox it
			// came from.
			CSMigratorUtil.updateCSMMOProperty(setId, "Export", "sandboxExport", 0, "true");
			CSMigratorUtil.updateCSMMOProperty(setId, "Export", "csmSandboxId", 0, sandboxId);

			// Status rows are written for every selected module before any migrator is called, so
			// each module already has a NOT_STARTED entry when its export begins.
			for (String name : moduleNameList) {
				CSMigratorUtil.updateCustomizationSetStatus(setId, name, "NOT_STARTED",
															"Creation of " + name + " configuration set not yet started",
															"Creation not started", "Export", false,
															System.currentTimeMillis(), System.currentTimeMillis());
			}

			// Every migrator gets the same set id, the system temp directory as output location
			// and the shared criteria map, and they are called one after another on this thread.
			for (CSMigrator migImpl : migImplList) {
				migImpl.exportCustomizationSet(setId, System.getProperty("java.io.tmpdir"), criteriaMap);
			}

			// The monitor starts only after all migrators have returned, and export does not wait
			// for it.
			CSMigratorUIUtil.startExportMonitorThread(setId, criteriaMap);

			List<String> modeList = new ArrayList<String>();
			modeList.add("Export");
			exportLog = CSMigratorUIUtil.getConsolidatedLog(setId,
															modeList,
															0);

			String log = CSMigratorUIUtil.getConsolidatedLog(setId,
					modeList,
					0);
			CSMigratorUtil.getADFLogger().severe(SandboxMigrator.class.getName(),"getStatus",
					"Exportt Exportlog###" + log);
			
			// Even on success the status is IN_PROGRESS, not SUCCESS; completion is learned by
			// passing the mdsFileId (e.g. id 42 stored as "42") to getMigrationStatus.
			exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_LOG, exportLog);
			exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "IN_PROGRESS");
			//get the mds file Id of the CSM created
			exportStatusMap.put(SandboxMigrator.M_KEY_MDS_FILE_ID, mdsFileId + "");
		} catch (Exception e) {
			e.printStackTrace();
			exportLog = "Exception occured in sandbox export" + e.getMessage();
			exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_LOG, exportLog);
			exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "ERRORED");
		} catch (Throwable e) {
			// This branch also covers Errors, such as a failed class load, and builds the same
			// ERRORED map as the Exception branch.
			e.printStackTrace();
			exportLog = "Exception occured in sandbox export" + e.getMessage();
			exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_LOG, exportLog);
			exportStatusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "ERRORED");
		} finally {
			// Runs on the early returns as well, so the previous context is restored on every path
			// through the try.
			ADFContext.resetADFContext(oldContext);
		}

		return exportStatusMap;
	}

	
	
	/*  create CSM Sandbox meta data xml file for the sandbox. This file will be required by
CSM during import/restore as it contains the sandbox name and constraints and all
required info about the original source sandbox */
	
	public String createSandboxInfo(String location, String sandboxId){
		// The XML goes to location/SandboxMetadata.xml, replacing any existing file, and the
		// method returns only the bare file name, not the full path.
		String sbMetaFileName = "SandboxMetadata.xml";
		String sbMetaFileLoc = location + File.separator + sbMetaFileName;
		String sbInfoXML = null;
		//create xml file for storing sandbox info
		//create the Sandbox Archive 
		sbInfoXML = SimpleSandboxArchive.newInstance(sandboxId).toXml();
		
		// newInstance above throws IllegalArgumentException for an unknown or non-ACTIVE sandbox
		// before any file is opened; write failures here are printed and rethrown unchecked.
		try{
			PrintStream out = new PrintStream(new FileOutputStream(sbMetaFileLoc));
			out.print(sbInfoXML);
			out.flush();
			out.close();
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		//return the name of sandbox meta file
		return sbMetaFileName;
	}
	
	
	
	/**
	 * Takes the mdsFileId returned by export; only mode "Export" fills the map, and any other mode
	 * returns it empty. A non-numeric id throws NumberFormatException before any context is set
	 * up, while later failures are printed and return whatever entries were already put.
	 */
	public Map<String, String> getMigrationStatus(String mdsFileId, String mode) {
		
		Map<String, String> statusMap = new HashMap<String, String>();
		String detailStatusLog = "";
		Number mdsFileIdNum = Long.valueOf(mdsFileId);
		CSMetadata csMetadata = null;
		// save the current context so that it can be reset later
		ADFContext oldContext = null;
		try {
			oldContext = ADFContext.initADFContext(null, null, null, null);

			//get CS meta data.
			String csMetadatFileName = "CS_" + mdsFileId + "_MO.xml";
			MDSSession mdsSession = CSMigratorUtil.getMDSSession();
			Document csXML = CSMigratorUtil.getMDSDocument(csMetadatFileName, mdsSession);
			csMetadata = CSMigratorUIUtil.getCSMetadataFromDoc(mdsFileIdNum, csXML);

			//forming the log in detail
			if ("Export".equals(mode)){
				List<String> modeList = new ArrayList<String>();
				modeList.add("Export");

				String exportLog = "";
				StringBuffer formattedStrBuffer = new StringBuffer();
				// Failures while building the per-module log are printed and swallowed, so the
				// overall status below is still reported with whatever log text was collected.
				try {
					List<CSModuleStatus> csModStatusList =
						CSMigratorUIUtil.getCSDetail(mdsFileIdNum, mdsFileIdNum, "Export");
					for (CSModuleStatus csModuleStatus : csModStatusList) {
						String moduleName = CSMigratorUIUtil.getUserDisplayName(csModuleStatus.getName());
						String detailMessage = csModuleStatus.getDetailMessage();
						StringBuffer detailMsgBuf = new StringBuffer("");
						StringBuffer processedDetailMsgBuf = new StringBuffer("");
						
						processedDetailMsgBuf.append(detailMessage);
						// Modules whose display name comes back null are left out of the log; the
						// detail block and its separator appear only when the module has a detail
						// message.
						if (moduleName != null) {
							formattedStrBuffer.append("<b>Module </b>" + moduleName + "<br>");
							formattedStrBuffer.append("<b>Current Status </b>" + csModuleStatus.getStatus() +
													  "<br>");
							if (detailMessage != null) {
								formattedStrBuffer.append("<b>Detail Messages</b><br>" +
														  processedDetailMsgBuf.toString());
								formattedStrBuffer.append("<hr><br>");
							}
						}
					}
					
					CSMigratorUtil.getADFLogger().severe(SandboxMigrator.class.getName(),"getStatus",
							"Status Exportlog###" + formattedStrBuffer.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				statusMap.put(SandboxMigrator.M_KEY_EXPORT_LOG, formattedStrBuffer.toString());
				
				CSMigratorUtil.getADFLogger().severe(SandboxMigrator.class.getName(),"getStatus",
						"ExportStatus" + csMetadata.getExportStatus());
				// CREATED gives SUCCESS plus the archive path, ERRORED and ERRORED_IN_PROGRESS
				// give ERRORED, and any other value counts as still running.
				if (csMetadata.getExportStatus().equals("CREATED")) {
					statusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "SUCCESS");

					//compute the location of the produced jar file
					String csmJarName =
						"CS_" + mdsFileId + ".jar";
					String location = System.getProperty("java.io.tmpdir");
					// With id 42 the path is the temp directory followed by CS_42.jar, the same
					// directory export gave to the migrators.
					String zipFileStr = location + File.separator + csmJarName;
					statusMap.put(SandboxMigrator.M_KEY_EXP_ARCH_LOCATION, zipFileStr);
				} else if (!csMetadata.getExportStatus().equals("ERRORED")
						&& !csMetadata.getExportStatus().equals("ERRORED_IN_PROGRESS")) {
					statusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "IN_PROGRESS");
				} else {
					statusMap.put(SandboxMigrator.M_KEY_EXPORT_STATUS, "ERRORED");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			ADFContext.resetADFContext(oldContext);
		}
		CSMigratorUtil.getADFLogger().severe(SandboxMigrator.class.getName(),"getStatus",
				"StatusMap:" + statusMap.toString());
		return statusMap;

	}
}
