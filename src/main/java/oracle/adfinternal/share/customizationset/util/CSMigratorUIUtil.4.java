package oracle.adfinternal.share.customizationset.util;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleDepStatus;
import oracle.javatools.annotations.Concealed;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for the customization set migration UI. They cover reading module descriptors
 * from the class path, updating the set's MDS document, checking profile-based module exclusion,
 * and cleaning up temp files.
 */
public class CSMigratorUIUtil {

    /**
     * API to set the Backup Status attribute.
     * 
     * @param customizationSetID
     * @param status
     * @throws Exception
     */
    public static void setBackupStatus(
            final Number customizationSetID,
            final String status) throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                "Set the downloadable status for: " + customizationSetID);

        try {

            Number mdsFileId =
                CSMigratorUtil.getMDSFileId(customizationSetID, 0,
                                             "Import");
            logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                    "Get the MDS Session");
            MDSSession mMDSSession = getMDSSession();
            logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                    "Get the MDS Doc");
            // The MDS document name is built from the file id, so id 42 gives "CS_42_MO.xml".
            Document csXML =
                getMutableMDSDocument("CS_" +
                                      mdsFileId +
                                      "_MO.xml",
                                      mMDSSession);
            // The document's first child must be the root element. A leading comment or processing
            // instruction would make this cast fail.
            Element root = (Element)csXML.getFirstChild();
            logInfo(CSMigratorUIUtil.class.getName(),
                    "setCSDownloadable", "Set backup status  as: " + status);
            root.setAttribute("backupStatus",
                              status);
            logInfo(CSMigratorUIUtil.class.getName(), "setBackupStatus",
                    "Update MDS");
            // The attribute change is persisted to MDS through this flush.
            mMDSSession.flushChanges();

        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "setCSDownloadable",
                                  e.getLocalizedMessage());
            // The exception is rethrown after logging so the caller still sees the original
            // failure.
            throw e;
        }
    }

    /**
     * Fetch the CS Migration metadata from the supplied metadata xml.
     * 
     * @return List<CSMigrationMetadata>
     * @throws Exception
     */
    @Concealed
    public static List<CSMigrationMetadata> getCSMigrationMetadata()
        throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "getCSMigrationMetadata",
                "Get the cs migration xml");
        List<CSMigrationMetadata> CSMigrationMetadataList = null;
        List<String> exceptionLogList = new ArrayList<String>();
        try {
            logInfo(CSMigratorUIUtil.class.getName(), "getCSMigrationMetadata",
                    "Load the XML from jar kept ubder WEB-INF lib");
            // getResources returns every copy of the descriptor on the class path, typically one
            // per jar, and each copy describes one module.
            Enumeration<URL> en =
                CSMigratorUIUtil.class.getClassLoader().getResources("META-INF/cs_migration_metadata.xml");
            if (en != null) {
                while (en.hasMoreElements()) {
                    logInfo(CSMigratorUIUtil.class.getName(),
                            "getCSMigrationMetadata", "get the first cs migrator");
                    URL metaInf = en.nextElement();
                    try {
                        logInfo(CSMigratorUIUtil.class.getName(),
                                "getCSMigrationMetadata", "get the xml data");

                        CSMigrationMetadata metadataObject = getCSMigrationMetadataObject(metaInf);
                        if (metadataObject != null) {
                            // The list is created lazily on the first parsed object. This is what
                            // separates a null result from an empty one.
                            if (CSMigrationMetadataList == null) {
                                CSMigrationMetadataList =
                                        new ArrayList<CSMigrationMetadata>();
                            }
                            // The first resource the class loader returns for a module name wins;
                            // later descriptors with the same name are skipped. The loop keeps
                            // scanning after a match, which does not change the outcome.
                            boolean addFlag = true;
                            for (CSMigrationMetadata meta : CSMigrationMetadataList) {
                                if (meta.getName().equals(metadataObject.getName())) {
                                    addFlag = false;
                                }
                            }
                            // Mode filters are applied together. If both modes report true, a
                            // module must declare both vertical and horizontal support to be
                            // listed.
                            if (isVerticalMode() &&
                                !metadataObject.isVerticalSupport()) {
                                addFlag = false;
                            }
                            if (isHorizontalMode() &&
                                !metadataObject.isHorizontalSupport()) {
                                addFlag = false;
                            }

                            if (addFlag) {
                                logInfo(CSMigratorUIUtil.class.getName(),
                                        "getCSMigrationMetadata",
                                        "Add the map for a module");
                                CSMigrationMetadataList.add(metadataObject);
                            }
                        }
                    } catch (ParserConfigurationException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (SAXException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (ClassNotFoundException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (InstantiationException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (IllegalAccessException e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    } catch (Exception e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "getCSMigrationMetadata",
                                              e.getLocalizedMessage());
                        exceptionLogList.add(e.getLocalizedMessage());
                    }

                }

            } else {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                      "getCSMigrationMetadata",
                                      "Failed to load cs_migration_metadata.xml");
                exceptionLogList.add("Failed to load cs_migration_metadata.xml");
            }
        } catch (IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "getCSMigrationMetadata",
                                  e.getLocalizedMessage());
            exceptionLogList.add("IOException: Failed to load cs_migration_metadata.xml");
        }

        // Failures from every resource are gathered and thrown together only after all resources
        // have been tried, so one unreadable descriptor fails the whole call and the caller gets
        // no partial list.
        if (exceptionLogList.size() > 0) {
            throwConsolidatedException(exceptionLogList);
        }
        // The result is null when no descriptor was found or none parsed to an object. It is an
        // empty list when descriptors parsed but every one was filtered out.
        sortCSMigrationMetadata(CSMigrationMetadataList);

        return CSMigrationMetadataList;
    }

    /**
     * sort the collection with compare logic
     * 
     * @param csMigrationMetadataList
     */
    private static void sortCSMigrationMetadata(List<CSMigrationMetadata> csMigrationMetadataList) {
        if (csMigrationMetadataList != null &&
            !csMigrationMetadataList.isEmpty()) {
            // Entries are ordered by module name using natural String order, which is
            // case-sensitive, so uppercase names sort before lowercase ones.
            Collections.sort(csMigrationMetadataList,
                             new Comparator<CSMigrationMetadata>() {
                @Override
                public int compare(CSMigrationMetadata o1,
                                   CSMigrationMetadata o2) {
                    return o1.getName().compareTo(o2.getName());
                }

                public boolean equals(Object obj) {

                    return super.equals(obj);

                }
            });
        }

    }

    /**
     * Parse the cs migration xml.
     * 
     * @param metaInf
     * @return
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws Exception
     */
    private static CSMigrationMetadata getCSMigrationMetadataObject(URL metaInf) throws IOException,
                                                                             ParserConfigurationException,
                                                                             SAXException,
                                                                             ClassNotFoundException,
                                                                             InstantiationException,
                                                                             IllegalAccessException,
                                                                             Exception {

        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get the Attribute values from the cs_migration_metadata.xml");
        String moduleName = null;
        String resClass = null;
        String displayName = null;
        String description = null;
        String migratorClass = null;
        String tfName = null;
        String tfId = null;
        boolean verticalSupport = false;
        boolean horizontalSupport = false;
        String unifiedSandboxSupport = "false";
        Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyListMap =
            null;

        CSMigrationMetadata csMigrationMetaObject = null;

        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Create the Doc Builder factory");
        DocumentBuilderFactory docBuilderFactory =
            DocumentBuilderFactory.newInstance();
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the doc builder");

        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get the META_INF info as inputstream");

        InputStream inpStream = metaInf.openStream();
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the document object");
        Document doc = docBuilder.parse(inpStream);
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the document root");
        Element docElement = doc.getDocumentElement();
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get attributes of the xml for root element CSMetadata");
        moduleName =
                docElement.getAttribute("name");
        resClass =
                docElement.getAttribute("rsBundleClass");
        displayName =
                docElement.getAttribute("displayName");
        description =
                docElement.getAttribute("description");
        String verticalSupportStr =
            docElement.getAttribute("verticalSupport");
        // DOM getAttribute returns an empty string for a missing attribute. Support is therefore
        // enabled only by the literal "true" in any case, and a missing or other value means
        // false.
        if ("true".equalsIgnoreCase(verticalSupportStr)) {
            verticalSupport = true;
        }
        String horizontalSupportStr =
            docElement.getAttribute("horizontalSupport");
        if ("true".equalsIgnoreCase(horizontalSupportStr)) {
            horizontalSupport = true;
        }

        String unifiedSandboxSupportStr =
            docElement.getAttribute("unifiedSandboxSupport");
        // Unlike the two flags above, this value is passed through as the raw attribute text. It
        // defaults to "false" only when the attribute is missing or empty.
        if (unifiedSandboxSupportStr != null &&
            !unifiedSandboxSupportStr.isEmpty()) {
            unifiedSandboxSupport = unifiedSandboxSupportStr;
        }
        List<String> repositoriesList = new ArrayList<String>();
        String repositoryListStr = docElement.getAttribute("repositoriesList");
        if (repositoryListStr != null && !repositoryListStr.isEmpty()) {
            // The list is split on commas with no trimming, so "MDS,BI" gives ["MDS", "BI"] and
            // "MDS, BI" gives ["MDS", " BI"]. Arrays.asList returns a fixed-size list.
            String[] repositoryArr = repositoryListStr.split(",");
            repositoriesList = Arrays.asList(repositoryArr);
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Get the taskFlow Details");
        NodeList nodeList =
            docElement.getElementsByTagName("ComponentTaskflow");
        // getElementsByTagName searches descendants at any depth, and only the first
        // ComponentTaskflow found is used.
        if (nodeList != null && nodeList.getLength() > 0) {
            Element tfElement = (Element)nodeList.item(0);
            tfId =
                    tfElement.getAttribute("id");
            tfName =
                    tfElement.getAttribute("name");
            migratorClass =
                    tfElement.getAttribute("migratorImplClass");
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Compute from resource bundle");
        // Translation happens only when a bundle class is named. The displayName and description
        // attributes are then treated as keys and replaced by the localized text.
        if (resClass != null && !"".equals(resClass)) {
            if (displayName != null && !"".equals(displayName)) {
                logInfo(CSMigratorUIUtil.class.getName(),
                        "getCSMigrationMetadataObject",
                        "Get the display name locale");
                displayName = computeTranslatableAttr(resClass, displayName);
            }
            if (description != null && !"".equals(description)) {
                logInfo(CSMigratorUIUtil.class.getName(),
                        "getCSMigrationMetadataObject",
                        "Get the description locale");
                description = computeTranslatableAttr(resClass, description);
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Get the dependency details");
        nodeList =
                docElement.getElementsByTagName("Dependency");
        if (nodeList != null && nodeList.getLength() > 0) {
            Element tfElement = (Element)nodeList.item(0);
            nodeList =
                    tfElement.getElementsByTagName("Module");
            if (nodeList != null && nodeList.getLength() > 0) {
                dependencyListMap =
                        new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();
                List<CSModuleDepStatus> depStatusList =
                    new ArrayList<CSModuleDepStatus>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element moduleNode = (Element)nodeList.item(i);
                    String depModuleName =
                        moduleNode.getAttribute("name");
                    depStatusList.add(new CSModuleDepStatus(depModuleName));
                }
                // The map always holds a single entry: this module mapped to the Module elements
                // found under the first Dependency element. It stays null when there is no
                // Dependency element or it has no Module children.
                dependencyListMap.put(new CSModuleDepStatus(moduleName),
                                      depStatusList);
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject",
                "Initialize the object");
        csMigrationMetaObject =
                new CSMigrationMetadata(moduleName, tfName, tfId, displayName,
                                        description, migratorClass,
                                        verticalSupport, horizontalSupport,
                                        unifiedSandboxSupport,
                                        dependencyListMap);
        // The repositories list is set only when the attribute was non-empty, so otherwise the
        // object keeps whatever its constructor provides.
        if (!repositoriesList.isEmpty()) {
            csMigrationMetaObject.setRepositoriesList(repositoriesList);
        }
        logInfo(CSMigratorUIUtil.class.getName(),
                "getCSMigrationMetadataObject", "Create the object.");
        return csMigrationMetaObject;
    }

    /**
     * Check the profile option from the session
     * 
     * @param profileOption
     * @return
     * @throws Exception
     */
    private static String getProfileOptionFromSession(String profileOption) throws Exception {
        String className = "oracle.apps.fnd.applcore.common.ApplSessionUtil";
        String invokeMethod = "getProfileValue";
        String resultStr = null;
        // The profile lookup runs only when the appsMode system property is "true"; otherwise the
        // method returns null. The utility class is loaded by name through reflection, and the
        // null target in invoke means getProfileValue is called as a static method.
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        if ("true".equalsIgnoreCase(appsMode)) {
            Class[] paramString = new Class[1];
            paramString[0] = String.class;
            Class cls = Class.forName(className);
            Method method = cls.getDeclaredMethod(invokeMethod, paramString);
            Object resultObj = method.invoke(null, profileOption);
            if (resultObj != null) {
                resultStr = resultObj.toString();
            }
        }
        return resultStr;
    }

    /**
     * Check whether the specified module is excluded or not based on the
     * supplied profileoption.
     * 
     * @param moduleName
     * @param csSetId
     * @param mode
     * @return boolean
     */
    public static boolean isModuleExcluded(String moduleName, Number csSetId,
                                           String mode, int offset) throws Throwable {
        boolean result = false;
        // Only the module named BI, in any letter case, is subject to exclusion; every other
        // module name returns false.
        if ("BI".equalsIgnoreCase(moduleName)) {
            result =
                    isModuleExcludedFromProfile(csSetId, mode, offset, "FND_CSM_BI_DISABLE");
        }
        return result;
    }

    private static boolean isModuleExcludedFromProfile(Number csSetId,
                                                       String mode, int offset, String profileOption) throws Throwable {

        boolean result = false;
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        if ("true".equalsIgnoreCase(appsMode)) {

            try {
                // The value stored in MDS for this customization set takes precedence. The session
                // profile is read only when MDS has nothing, and that value is then written back
                // so later checks for the same set see the same answer.
                String resultStr =
                    getPFValueFromMDS(profileOption, csSetId, mode, offset);
                if (resultStr == null || resultStr.isEmpty()) {
                    resultStr = getProfileOptionFromSession(profileOption);
                    if (resultStr != null && !resultStr.isEmpty()) {
                        setPFValueToMDS(profileOption, resultStr, csSetId,
                                        mode);
                    }
                }

                // Only an exact, case-sensitive "Y" excludes the module. A null value, any other
                // value, or any exception caught below leaves the module included.
                if (resultStr != null &&
                    "Y".equals(resultStr.toString())) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Get the localized translated string for a resours bundle class.
     * 
     * @param resClass
     * @param key
     * @return
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private static String computeTranslatableAttr(String resClass,
                                                  String key) throws ClassNotFoundException,
                                                                     InstantiationException,
                                                                     IllegalAccessException {
        logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                "Compute the translatable value from the resource bundle class supplied by Client");
        String localeString = null;
        ResourceBundle rBundle = null;
        logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                "Load the res bundle class");
        // The class is instantiated only to obtain its name for getBundle. getBundle then picks
        // the locale-specific variant of that bundle, falling back to the base bundle.
        Class reourceBundleClass = Class.forName(resClass);
        if (reourceBundleClass != null) {
            logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                    "Get the resource bundle instance");
            rBundle = (ResourceBundle)reourceBundleClass.newInstance();
            logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                    "Get the locale bundle");
            // The ADF context locale is preferred, and the JVM default is used when the context
            // has none.
            Locale locale = ADFContext.getCurrent().getLocale();
            if (locale == null) {
                locale = Locale.getDefault();
            }
            ResourceBundle bundle = rBundle;
            rBundle = ResourceBundle.getBundle(rBundle.getClass().getName(),
                                               locale);
            logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr",
                    "Get the localized string");
            // getString throws MissingResourceException when the key is absent. The caller's
            // catch-all records that as a failure for the module.
            localeString = rBundle.getString(key);
        }
        logInfo(CSMigratorUIUtil.class.getName(), "computeTranslatableAttr", "");
        return localeString;
    }

    /**
     * Consolidate the messages.
     * 
     * @param exceptionLogList
     * @throws Exception
     */
    private static void throwConsolidatedException(List<String> exceptionLogList) throws Exception {
        // Messages are appended back to back with no separator, so "A" and "B" become "AB".
        StringBuffer sb = new StringBuffer();
        for (String message : exceptionLogList) {
            sb.append(message);
        }
        getADFLogger().throwing(CSMigratorUIUtil.class.getName(),
                                "throwConsolidatedException",
                                new Exception(sb.toString()));
        throw new Exception(sb.toString());
    }

    /**
     * Gets the outer zip file path
     * 
     * @param customizationSetID
     * @return outer zip file path
     */
    @Concealed
    public static String getCSOuterZipAbsolutePath(Number customizationSetID,
                                                   String mode) throws MDSException {
        Number mdsFileId =
            CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
        String filePath = null;

        logInfo(CSMigratorUIUtil.class.getName(), "getCSOuterZipAbsolutePath",
                "Get the location fromjava.io.tmpdir");
        // The path is built under the JVM temp directory, so "/tmp" and id 42 give
        // "/tmp/CS_42.jar". The method returns null when the property is unset or empty.
        String location = System.getProperty("java.io.tmpdir");

        if (location != null && !location.isEmpty()) {
            filePath =
                    location + File.separator + "CS_" +
                    mdsFileId + ".jar";
            logInfo(CSMigratorUIUtil.class.getName(),
                    "getCSOuterZipAbsolutePath",
                    "File path formed: " + filePath);

        } else {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "getCSOuterZipAbsolutePath",
                                  "java.io.tmpdir not set.");
        }
        return filePath;
    }

    /**
     * Delete the outer zip file name and corresponding extracted module
     * folders.
     * 
     * @param customizationSetID
     * @param csMetadata
     * @throws MDSException
     */
    @Concealed
    public static void deleteCSOuterZip(Number customizationSetID,
                                        CSMetadata csMetadata,
                                        String mode) throws MDSException {
        Number mdsFileId =
            CSMigratorUtil.getMDSFileId(customizationSetID, 0, mode);
        String filePath = null;

        logInfo(CSMigratorUIUtil.class.getName(), "getCSOuterZipAbsolutePath",
                "Get the location from java.io.tmpdir");
        String location = System.getProperty("java.io.tmpdir");

        // An unset temp directory is only logged here, and the method carries on.
        if (location == null || location.isEmpty()) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "deleteCSOuterZip", "java.io.tmpdir not set.");
        }
        filePath =
                location + File.separator + "CS_" +
                mdsFileId + ".jar";
        logInfo(CSMigratorUIUtil.class.getName(), "deleteCSOuterZip",
                "File path formed: " + filePath);
        File sFile = new File(filePath);
        logInfo(CSMigratorUIUtil.class.getName(), "deleteCSOuterZip",
                "Deleting file: " + filePath);
        // The outer jar is removed only if present, so calling this for an id that has no jar is
        // harmless.
        if (sFile.exists()) {
            sFile.delete();
        }
        if (csMetadata != null) {
            List<String> modules = csMetadata.getModules();
            if (modules != null && !modules.isEmpty()) {

                // Each module's extracted folder sits directly under the temp directory and is
                // named after the module. A failure on one module is logged, and the remaining
                // modules are still processed.
                for (String module : modules) {
                    String dirLocation = location + File.separator + module;
                    File moduleDir = new File(dirLocation);
                    try {
                        deleteDirectory(moduleDir);
                    } catch (Exception e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "deleteCSOuterZip",
                                              "Error deleting: " +
                                              dirLocation);
                    }
                }
            }
        }
    }

    /**
     * Deletes file from local location
     * 
     * @param file
     * @throws IOException
     */
    private static void deleteDirectory(File file) throws IOException {
        // check directory is exist
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            if (file.list().length == 0) {
                // if directory is empty, delete it
                file.delete();
                System.out.println("Directory is deleted : " +
                                   file.getAbsolutePath());
            } else {
                // list all the directory contents
                String files[] = file.list();
                for (String temp : files) {
                    // construct the file structure
                    File fileDelete = new File(file, temp);
                    // recursive delete
                    deleteDirectory(fileDelete);
                }
                // check the directory again, if empty then delete it
                if (file.list().length == 0) {
                    file.delete();
                }
            }

        } else {
            // if file, then delete it
            file.delete();
        }
    }

    /**
     * Deletes the backup module files.
     * 
     * @param csMetadata
     */
    @Concealed
    public static void deleteCSBackupModuleFiles(CSMetadata csMetadata) {

        String location = System.getProperty("java.io.tmpdir");

        if (location == null || location.isEmpty()) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                  "deleteCSBackupModuleFiles",
                                  "java.io.tmpdir not set.");
        }
        if (csMetadata != null) {
            Number mdsFileId = csMetadata.getMdsFileId();
            String backupFileName =
                "CS_" +
                mdsFileId + "_BACKUP.jar";
            String backupFileNamePath =
                location + File.separator + backupFileName;
            File backupFile = new File(backupFileNamePath);
            if (backupFile.exists()) {
                backupFile.delete();
            }
        }
        if (csMetadata != null) {
            List<String> modules = csMetadata.getModules();
            if (modules != null && !modules.isEmpty()) {

                // These are the same per-module temp folders that deleteCSOuterZip removes, and
                // errors are handled the same way, one module at a time.
                for (String module : modules) {
                    String dirLocation = location + File.separator + module;
                    File moduleDir = new File(dirLocation);
                    try {
                        deleteDirectory(moduleDir);
                    } catch (Exception e) {
                        getADFLogger().severe(CSMigratorUIUtil.class.getName(),
                                              "deleteCSBackupModuleFiles",
                                              "Error deleting: " +
                                              dirLocation);
                    }
                }


            }
        }
    }


}
