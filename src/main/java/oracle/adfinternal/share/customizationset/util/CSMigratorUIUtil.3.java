package oracle.adfinternal.share.customizationset.util;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleExportStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleImportStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleRestoreStatus;
import oracle.adfinternal.share.customizationset.model.CSModuleStatus;
import oracle.adfinternal.share.customizationset.resBundle.CSMigrationResourceBundle;
import oracle.javatools.annotations.Concealed;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.persistence.MDSIOException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static helpers that read and update customization set status in MDS. Overall status is kept on
 * the root of CS_<fileId>_MO.xml, and per-module status in CS_<fileId>_MO_Details.xml. The file id
 * comes from CSMigratorUtil.getMDSFileId for a set id, an offset and a mode.
 */
public class CSMigratorUIUtil
{

  /**
   * Creates a List of CSModuleStatus object generated on the basis of the CS Id provided
   * @param customizationSetID : Customization Set ID
   * @param mdsFileId : MDS file id to be read.
   * @param mode : Export, Import, Restore or ImportSandbox
   * @return a List of CSModuleStatus
   */
  @Concealed
  public static List<CSModuleStatus> getCSDetail(Number customizationSetID, Number mdsFileId, String mode)
                             throws InvalidReferenceException, InvalidReferenceTypeException, MetadataNotFoundException, UnsupportedUpdateException, XPathExpressionException,
                             MDSException {
    logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the list of CSModuleStatus from CS Id for export/import");
    String detailTag = null;
    List<CSModuleStatus> csList = new ArrayList<CSModuleStatus>();
    if ("Export".equals(mode)) {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Export mode.");
      detailTag = "ExportStatus";
    } else if ("Import".equals(mode)) {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Import mode.");
      detailTag = "ImportStatus";
    } else if ("Restore".equals(mode)) {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Import mode.");
      detailTag = "RestoreStatus";
    }
    else if("ImportSandbox".equals(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Import mode.");
      detailTag = "ImportSandboxStatus";      
    }
    try {
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the MDS Session");
      MDSSession mdsSession = getMDSSession();
      logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the MDS Doc: CS_<>_MO_Details.xml");
      // The file name embeds the file id. For id 42 this reads CS_42_MO_Details.xml.
      Document csDetailsXML = getMDSDocument("CS_" + mdsFileId + "_MO_Details.xml", mdsSession);
      // Each element with the mode's status tag becomes one list entry, kept in document order.
      NodeList statusesList = csDetailsXML.getElementsByTagName(detailTag);
      // When no element matches, the method returns an empty list rather than null.
      if (statusesList != null && statusesList.getLength() > 0) {
        for (int i = 0; i < statusesList.getLength(); i++) {
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the Module Element.");
          Element element = (Element)statusesList.item(i);
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Get the individual attributes.");
          String name = element.getAttribute("name");
          String status = element.getAttribute("status");
          String shortMessage = element.getAttribute("shortMessage");
          String startTime = element.getAttribute("startTime");
          String endTime = element.getAttribute("endTime");
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Process the detailed message which is CDATA.");
          String detailMessage = null;

          XPath xPath = XPathFactory.newInstance().newXPath();
          // The detail text is looked up by the module's name attribute under the same tag. For
          // tag "ImportStatus" and name "HR" the expression is
          // //ImportStatus[@name='HR']/DetailMessage/text(). XPath string evaluation yields the
          // first match in document order, or an empty string when nothing matches, so trim()
          // always has a value. If two status elements share a name, both get the first one's
          // message.
          detailMessage =
              xPath.evaluate("//" + detailTag + "[@" + "name" + "='" + name + "']/" + "DetailMessage" +
                             "/text()", csDetailsXML).trim();
          CSModuleStatus detailStatus = null;
          if ("Export".equals(mode)) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleExportStatus object");
            detailStatus =
                new CSModuleExportStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          } else if ("Import".equals(mode)) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleImportStatus object");
            detailStatus =
                new CSModuleImportStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          } else if ("Restore".equals(mode)) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleRestoreStatus object");
            detailStatus =
                new CSModuleRestoreStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          }
          else if ("ImportSandbox".equals(mode))
          {
            // ImportSandbox entries use the import status type. getConsolidatedLog merges them
            // into the Import section by module name.
            logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Form the CSModuleRestoreStatus object");
            detailStatus =
                new CSModuleImportStatus(name, status, shortMessage, detailMessage, startTime, endTime);
          }
          logInfo(CSMigratorUIUtil.class.getName(), "getCSDetail", "Add object to list.");
          csList.add(detailStatus);
        }
      }
    } catch (InvalidReferenceException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceTypeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (MetadataNotFoundException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (UnsupportedUpdateException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (XPathExpressionException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    } catch (MDSException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCSDetail", e.getLocalizedMessage());
      throw e;
    }
    return csList;
  }
  
  /**
   * Gets the consolidated logging messages from export, restore and import
   * @param customizationSetID
   * @param modeList - a list of export and/or import and/or restore mode.
   * @param offset
   * @return- logging messages from export, restore and import.
   * @throws InvalidReferenceException
   * @throws InvalidReferenceTypeException
   * @throws MetadataNotFoundException
   * @throws UnsupportedUpdateException
   * @throws XPathExpressionException
   * @throws MDSException
   * @throws Exception
   */
  public static String getConsolidatedLog(Number customizationSetID, List<String> modeList, int offset) throws InvalidReferenceException,
      InvalidReferenceTypeException, MetadataNotFoundException, UnsupportedUpdateException,
      XPathExpressionException,
      MDSException, Exception {
    String formattedText = null;
    StringBuffer formattedStrBuffer = new StringBuffer();
    logInfo(CSMigratorUIUtil.class.getName(), "getConsolidatedLog", "Starting getConsolidated llogging methods.");
    List<List<CSModuleStatus>> csModuleStatusLists = new ArrayList<List<CSModuleStatus>>();
    Number mdsFileId;
    // One list is built per mode, each from that mode's own file id at the given offset.
    for ( String mode : modeList) {
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);
      csModuleStatusLists.add(getCSDetail(customizationSetID, mdsFileId, mode));
    }
    // Get Import Sandbox details, so that we can show consolidated details from both the imports.
    mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, "Import");
    List<CSModuleStatus> importSandboxStatusListByModules = getCSDetail(customizationSetID, mdsFileId, "ImportSandbox");
    Map<String, CSModuleStatus> importSandboxStatusMap = new HashMap<String, CSModuleStatus>();
    for(CSModuleStatus modStatus : importSandboxStatusListByModules)
    {
      // Entries are keyed by module name. If a name repeats, the later entry replaces the earlier
      // one.
      importSandboxStatusMap.put(modStatus.getName(), modStatus);
    }
    // Now we have one list of details per mode.
    int modeIndex = 0;
    // This is empty only when modeList is empty. If modes are given but have no module entries,
    // the result holds just the section headers.
    if (csModuleStatusLists.isEmpty()) {
      formattedText = "No messages to display.";
      return formattedText;
    }
    for (List<CSModuleStatus> csModuleStatusList : csModuleStatusLists) {
      // Relies on csModuleStatusLists being filled in the same order as modeList. The lists and
      // modes are paired by position, not by lookup.
      String mode = modeList.get(modeIndex);
      formattedStrBuffer.append("<hr>");
      formattedStrBuffer.append("<b>" + mode + "</b><br>" + "<hr>");
      modeIndex++;

      for (CSModuleStatus csModuleStatus : csModuleStatusList) {
        String moduleName = getUserDisplayName(csModuleStatus.getName());
        CSModuleStatus importsbModuleStatus = null;
        String detailMessage = csModuleStatus.getDetailMessage();
        String importSandboxDetailMsg = "";
        // Import Sandbox details should be appended to Import details
        if(mode.equals("Import"))
        {
          importsbModuleStatus = importSandboxStatusMap.get(csModuleStatus.getName());
          if(importsbModuleStatus!=null && importsbModuleStatus.getDetailMessage()!=null)
          {
            importSandboxDetailMsg = importsbModuleStatus.getDetailMessage();
          }
          // append sandbox details
          detailMessage = detailMessage + importSandboxDetailMsg;
        }
        String status = getModuleCurrentStatus(csModuleStatus, importsbModuleStatus, mode);
        // Modules with no display name in the migration metadata are left out of the log entirely,
        // along with their status and messages.
        if (moduleName != null) {
          formattedStrBuffer.append("<b>Module </b>" + moduleName + "<br>");
          if (status != null) {
            formattedStrBuffer.append("<b>Current Status </b>" + status + "<br>");
          }
          if (detailMessage != null) {
            formattedStrBuffer.append("<b>Detail Messages</b><br>" + detailMessage);
            formattedStrBuffer.append("<hr><br>");
          }
        }
      }
    }
    formattedText = formattedStrBuffer.toString();
    return formattedText;
  }

  /**
   * Gets the userDisplayName based on the moduleName
   * @param moduleName
   * @return String
   * @throws Exception
   */
  private static String getUserDisplayName(String moduleName) throws Exception {
    String displayName = null;
    if (moduleName == null) {
      return displayName;
    }
    // Get the migration metadata of all modules
    List<CSMigrationMetadata> csMigrationDataList = getCSMigrationMetadata();
    if (csMigrationDataList != null) {
      for (CSMigrationMetadata csMigrationData : csMigrationDataList) {
        if (moduleName.equals(csMigrationData.getName()))
          displayName = csMigrationData.getDisplayName();
      }
    }
    return displayName;
  }

  /**
   * Returns the value of Current Version
   * @return the version, or an empty string if it cannot be determined
   */
  public static String getCurrentVersion() {
    String currentPatchLevel = null;
    try {
      // When this system property is "true", a fixed version is returned and no reflection is
      // attempted.
      if ("true".equals(System.getProperty("adf.csm.checkCompatibleJar.testmode"))) {
        return "12.2.1.0";
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "from AboutPageBean..");
      // Check if the API is available for getting the version
      String pageBeanClass = "oracle.apps.fnd.applcore.patterns.uishell.ui.bean.AboutPageBean";
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Get the class loader");
      // The version bean is loaded by name through the context class loader and called by
      // reflection. This class therefore has no compile-time dependency on it.
      ClassLoader cLoader = Thread.currentThread().getContextClassLoader();
      if (cLoader == null) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Class loader not found.");
        throw new Exception("Class loader not found.");
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Load the class");
      Class csAboutPageBeanClass = cLoader.loadClass(pageBeanClass);
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Check if the class is loaded");
      if (csAboutPageBeanClass == null) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Class " + pageBeanClass + " not loaded.");
        return "";
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Create an instance of the FND util class");
      Object csPageBeanObject =
        csAboutPageBeanClass.newInstance();
      Class[] paramClasses = new Class[] {};
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "get the page bean method");
      Method getVersionMethod = csAboutPageBeanClass.getMethod("getVersion", paramClasses);

      if (getVersionMethod == null) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "getVersion method not found.");
        return "";
      }
      logInfo(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "Invoke the getVersion method");
      currentPatchLevel =
          (String)getVersionMethod.invoke(csPageBeanObject);
      if (currentPatchLevel == null || currentPatchLevel.isEmpty()) {
        logSevere(CSMigratorUIUtil.class.getName(), "getCurrentVersion", "getVersion returned Null Version.");
        return "";
      }
    } catch (Throwable e) {
      logWarning(CSMigratorUIUtil.class.getName(), "getCurrentVersion", e.getMessage());
      return "";
    }
    return currentPatchLevel;
  }
  /**
   * Uses the locale from the ADF context, falling back to the JVM default when it is null.
   * getString throws MissingResourceException when the token is absent.
   */
  private static String getMessageFromResourceBundle(String token) {
    ResourceBundle rBundle = new CSMigrationResourceBundle();
    Locale locale =
      ADFContext.getCurrent().getLocale();
    if (locale == null)
      locale = Locale.getDefault();
    ResourceBundle bundle = rBundle;
    rBundle =
        ResourceBundle.getBundle(rBundle.getClass().getName(), locale);
    String message = rBundle.getString(token);
    return message;
  }

  /**
   * Gets the Export, Import and Restore status from MDS
   *
   * @param customizationSetID - Customization Set ID
   * @param offset 
   * @return csStatus  - Returns a Map of CS status.
   * @throws InvalidReferenceException
   * @throws InvalidReferenceTypeException
   * @throws MetadataNotFoundException
   * @throws UnsupportedUpdateException
   * @throws MDSException
   */
  @Concealed
  public static Map<String, String> getCustomizationSetStatus(Number customizationSetID, int offset) throws InvalidReferenceException,
                                     InvalidReferenceTypeException, MetadataNotFoundException,
                                     UnsupportedUpdateException, MDSException {
    // Thin delegate, so the UI calls go through this class.
    logInfo(CSMigratorUIUtil.class.getName(), "getCustomizationSetStatus", "get the Statuses for CS ID");
    Map<String, String> statusMap = CSMigratorUtil.getCustomizationSetStatus(customizationSetID, offset);
    return statusMap;
  }

  /**
   * Sets the export/import/restore status in CS_<>_MO.xml
   * @param customizationSetID - Customization Set ID
   * @param mode - export/import/restore
   * @param overAllStatus - Overall status for all the individul modules for the customization set ID
   * @param offset - ignored for export.
   * @throws MDSException
   */
  @Concealed
  public static void updateOverAllStatus(Number customizationSetID, String mode, String overAllStatus, int offset) throws MDSException {
    Number mdsFileId = null;
    // Export status always lives in the offset-0 file, whatever offset is passed.
    if("Export".equals(mode)){
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
    } else {
      mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, offset, mode);
    }
    logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "Get the MDS Session");
    MDSSession mMDSSession = getMDSSession();
    logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "Get CS_<ID>_MO.xml");
    Document csXML = getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
    logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "Get the roor element");
    // The root element must be the document's first child node. A leading comment or processing
    // instruction would make this cast fail.
    Element root = (Element)csXML.getFirstChild();
    // The mode is matched case-insensitively here, while the file id lookup above receives the
    // string unchanged. Any other mode, such as "ImportSandbox", sets no attribute, but
    // flushChanges still runs.
    if ("Import".equalsIgnoreCase(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "IMPORT: Set overall Status");
      root.setAttribute("importStatus", overAllStatus);
    } else if ("Export".equalsIgnoreCase(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "EXPORT: Set overall Status");
      root.setAttribute("exportStatus", overAllStatus);
    } else if ("Restore".equalsIgnoreCase(mode))
    {
      logInfo(CSMigratorUIUtil.class.getName(), "updateCustomizationSetStatus", "RESTORE: Set overall Status");
      root.setAttribute("restoreStatus", overAllStatus);
    }
    // Persists the attribute change made on the mutable document.
    mMDSSession.flushChanges();
  }

  /**
   * Reads the downloadable flag of the customization set from its CS_<>_MO.xml.
   * @param customizationSetID - Customization Set ID
   * @return - boolean value
   * @throws InvalidReferenceException
   * @throws InvalidReferenceTypeException
   * @throws MetadataNotFoundException
   * @throws UnsupportedUpdateException
   * @throws MDSException
   */
  @Concealed
  public static boolean isCSDownloadable(Number customizationSetID) throws InvalidReferenceException, InvalidReferenceTypeException,
                                MetadataNotFoundException, UnsupportedUpdateException, MDSException {
    boolean result = false;
    logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable",
            "Get the download status for a pericular Customization Set ID. From UI");
    try {
      // The flag is always read from the offset-0 Export file.
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, "Export");
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the MDS Doc");
      Document csXML = getMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the Root element");
      Element root = (Element)csXML.getFirstChild();
      logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Get the download status.");
      // DOM returns an empty string for a missing attribute. parseBoolean gives false for that and
      // for anything but "true" in any case, so an absent flag means not downloadable.
      String downloadStatus = root.getAttribute("isDownloadable");
      if (downloadStatus != null) {
        logInfo(CSMigratorUIUtil.class.getName(), "isCSDownloadable", "Convert to boolean");
        result = Boolean.parseBoolean(downloadStatus);
      }
    } catch (InvalidReferenceException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceTypeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MetadataNotFoundException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (UnsupportedUpdateException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MDSException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "isCSDownloadable", e.getLocalizedMessage());
      throw e;
    }
    return result;
  }

  /**
   * Sets the value for cs downloadable status
   * @param customizationSetID
   * @param isDownloadable
   * @throws MDSIOException
   * @throws ConcurrentMOChangeException
   * @throws ValidationException
   */
  @Concealed
  public static void setCSDownloadable(Number customizationSetID, boolean isDownloadable) throws MDSIOException,
                              ConcurrentMOChangeException, ValidationException, InvalidReferenceException, InvalidReferenceTypeException,
                              MetadataNotFoundException, UnsupportedUpdateException, MDSException {
    logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable",
            "Set the downloadable status for: " + customizationSetID);
    try {
      // Same offset-0 Export file that isCSDownloadable reads, so the flag round-trips.
      Number mdsFileId = CSMigratorUtil.getMDSFileId(customizationSetID, 0, "Export");
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Get the MDS Session");
      MDSSession mMDSSession = getMDSSession();
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Get the MDS Doc");
      Document csXML = getMutableMDSDocument("CS_" + mdsFileId + "_MO.xml", mMDSSession);
      Element root = (Element)csXML.getFirstChild();
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Set dwonloadable as: " + isDownloadable);
      // Written as "true" or "false", the form isCSDownloadable parses back.
      root.setAttribute("isDownloadable", isDownloadable + "");
      logInfo(CSMigratorUIUtil.class.getName(), "setCSDownloadable", "Update MDS");
      mMDSSession.flushChanges();
    } catch (MDSIOException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (ConcurrentMOChangeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (ValidationException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (InvalidReferenceTypeException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MetadataNotFoundException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (UnsupportedUpdateException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    } catch (MDSException e) {
      getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable", e.getLocalizedMessage());
      throw e;
    }
  }

 
}
