/*
 * Provides entry points for customization-set migration: export, import, restore and backup each
 * set the ADF context, do any mode-specific preparation, and then pass a mode string to
 * invokeCustomizationSet. invokeCustomizationSet reads the registered migration metadata, loads
 * each entry's migrator class by name through the thread's context class loader, creates it as a
 * CSMigrator and calls the method for the mode. Import first copies the input jar into
 * java.io.tmpdir and extracts it, then gives the migrators that directory as their location.
 * printMigrationStatus prints the per-module status of one customization set.
 */
package oracle.adf.share.customizationset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.customizationset.util.CSMigratorWLSTUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.model.CSModuleStatus;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

/**
 * General methods for port utility for MDS Artifacts
 */
public class CSMigratorCmd {

    /**
     * Calls each registered migrator in list order. One try block covers the whole loop, so the
     * first Exception stops the remaining migrators; it is logged and not passed to the caller.
     */
    private static void invokeCustomizationSet(Number pCustomizationId,
                                               String pCustomizationSetLoc,
                                               Map<String, Object[]> criteriaMap,
                                               String mode) 
    {
        try 
        {
            // The id is made into a string, so 42 becomes "42". The value is JVM-wide, and the
            // finally block echoes it.
            System.setProperty("CSMCmd_CustId",
                               "" + pCustomizationId);
            CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                         "Get the metadata from the jar files");
            List<CSMigrationMetadata> csMigrationList =
                CSMigratorUIUtil.getCSMigrationMetadata();
            // An empty list only logs here, and the loop below then runs zero times.
            if (csMigrationList == null || csMigrationList.isEmpty()) 
            {
                CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(),
                              "invokeCustomizationSet",
                              "CS MigrationList is empty !");
            }
            CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                         "Iterate over the list");
            for (CSMigrationMetadata csMetadata : csMigrationList) 
            {
                CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                             "Get the migrator class name");
                String migratorClass =
                    csMetadata.getMigratorImplClass();
                // An entry without a class name is logged and skipped, and the loop goes on.
                if (migratorClass != null && !migratorClass.isEmpty()) 
                {
                    CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                                 "Init class loader");
                    // A class name this loader cannot resolve throws ClassNotFoundException, which
                    // is caught below and ends the loop.
                    ClassLoader cLoader =
                        Thread.currentThread().getContextClassLoader();
                    CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                                 "Check if the class is loaded");
                    Class csMigratorClass =
                        cLoader.loadClass(migratorClass);
                    if (csMigratorClass == null) 
                    {
                        CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(),
                                      "invokeCustomizationSet",
                                      "Migrator Class not loaded.");
                    }
                    else 
                    {
                        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                                     "Cast to CS migrator");
                        // newInstance needs an accessible no-argument constructor; otherwise it
                        // throws InstantiationException or IllegalAccessException. A class that is
                        // not a CSMigrator fails the cast with ClassCastException, which the
                        // Exception branch catches.
                        CSMigrator csMigratorImpl =
                            (CSMigrator)csMigratorClass.newInstance();
                        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                                     "Call the  method");

                        // The literal is compared first, so a null mode reaches the final else and
                        // logs instead of throwing.
                        if ("Export".equals(mode)) 
                        {
                            CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(),
                                         "invokeCustomizationSet",
                                         "Calling Export...");
                            csMigratorImpl.exportCustomizationSet(pCustomizationId,
                                                                  pCustomizationSetLoc,
                                                                  criteriaMap);
                        } 
                        else if ("Import".equals(mode)) 
                        {
                            CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(),
                                         "invokeCustomizationSet",
                                         "Calling Import...");
                            csMigratorImpl.importCustomizationSet(pCustomizationId,
                                                                  pCustomizationSetLoc,
                                                                  criteriaMap);
                        } 
                        else if ("Restore".equals(mode)) 
                        {
                            CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(),
                                         "invokeCustomizationSet",
                                         "Calling Restore...");
                            csMigratorImpl.restoreCustomizationSet(pCustomizationId,
                                                                   pCustomizationSetLoc,
                                                                   criteriaMap);
                        } 
                        else if ("BackupForImport".equals(mode)) 
                        {
                            CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(),
                                         "invokeCustomizationSet",
                                         "Calling Restore...");
                            // BackupForImport is the one mode whose method name differs from the
                            // mode string.
                            csMigratorImpl.prepareBackupForImport(pCustomizationId,
                                                                  pCustomizationSetLoc,
                                                                  criteriaMap);
                        } 
                        else 
                        {
                            CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(),
                                          "invokeCustomizationSet",
                                          "No valid operation passed !");
                        }
                    }
                }
                else 
                {
                    CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(),
                                  "invokeCustomizationSet",
                                  "Migrator Class not found.");
                }

            }
        }
        catch (InstantiationException e) 
        {
            CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(), "exportCustomizationSet",
                                        e.getLocalizedMessage());

        }
        catch (IllegalAccessException e) 
        {
            CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(), "exportCustomizationSet",
                                        e.getLocalizedMessage());

        }
        catch (ClassNotFoundException e) 
        {
            CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(), "exportCustomizationSet",
                                        e.getLocalizedMessage());

        }
        catch (Exception e) 
        {
            CSMigratorUIUtil.getADFLogger().severe(CSMigratorCmd.class.getName(), "exportCustomizationSet",
                                        e.getLocalizedMessage());

        }
        finally 
        {
            // Runs whether or not a migrator failed, and prints the id stored at the start to
            // standard output.
            System.out.println("CSMCmd_CustId: " + System.getProperty("CSMCmd_CustId"));
        }

    }

    private static final String NAMED_ADF_CONTEXT = "CS-ADF-Named-Context";

    /**
     * Binds the current ADFContext as current again on the calling thread. If there is none, it
     * prints a notice and carries on without one.
     */
    public static void loadADFContext() throws Exception 
    {
        // Get the current ADFContext
        ADFContext ctx = ADFContext.getCurrent();
        if (ctx != null) 
        {
            ctx.setAsCurrent();
        } 
        else 
        {
            System.out.println("ADFContext is NULL..");
        }
    }

    /**
     * Gathers the names of every registered module and writes a new Export record under a fresh
     * UUID, with the names joined by the CSV helper and the current version. Only after that does
     * it run the migrators. The id fills two of the record's string fields, so 42 gives "42".
     */
    public static void exportCustomizationSet(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String, Object[]> criteriaMap) throws Exception 
    {
        List<String> modules = new ArrayList<String>();
        loadADFContext();
        for (CSMigrationMetadata meta : CSMigratorUIUtil.getCSMigrationMetadata()) 
        {
            modules.add(meta.getName());
        }
        CSMigratorUIUtil.generateCSMDSObject(CSMigratorUIUtil.getUUID(),
                                             pCustomizationId,
                                             pCustomizationId + "",
                                             CSMigratorUIUtil.getCSVModulesFromList(modules),   
                                             pCustomizationId + "",
                                             "Export",
                                             CSMigratorUIUtil.getCurrentVersion());

        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                     "Calling Export...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc,
                               criteriaMap, "Export");

    }

    public static void importCustomizationSet(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String, Object[]> criteriaMap) throws Throwable 
    {
        loadADFContext();
        
        // The offset comes from the criteria map and is used only for the file id lookup below.
        Integer offset =
            CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);

        Number mdsFileId = null;

        // Under WLST, the id passed in already is the metadata MDS file id, so no lookup is made.
        if (CSMigratorWLSTUtil.isWLSTInvocation(pCustomizationId)) 
        {
            // WLST will always pass the metadata MDS ID.
            mdsFileId = pCustomizationId;
        } 
        else 
        {
            mdsFileId =
                    CSMigratorUtil.getMDSFileId(pCustomizationId, offset,
                                                "Import");
        }

        // For file id 1001, the jar is written to java.io.tmpdir as CS_1001.jar.
        String fileName = "CS_" + mdsFileId + ".jar";
        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "importcustomizationset",
                     "MDS fileName for Import: " + fileName);
        File outFile =
            new File(System.getProperty("java.io.tmpdir").toString() +
                     File.separator + fileName);
        CSMetadata inputZipDetails = null;
        // First copy the jar file to the
        // java.io.tmpdir
        try 
        {
            InputStream is =
                new BufferedInputStream(new FileInputStream(new File(pCustomizationSetLoc)));
            OutputStream os =
                new BufferedOutputStream(new FileOutputStream(outFile));
            // The copy must complete before extraction, which is given only this file name. An
            // IOException here, or any failure during extraction, is logged and returns before any
            // migrator runs.
            CSMigratorUIUtil.copy(is, os);
        }
        catch (IOException e) 
        {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred while uploading the input file",
                              e);
            return;
        }

        // Get the zip file details

        try 
        {
            inputZipDetails =
                    CSMigratorUIUtil.extractCSOuterZipOnImport(fileName);
        }
        catch (Exception e) 
        {
            CSMigratorUIUtil.getADFLogger().severe("Error occurred while uploading the input file",
                              e);
            return;
        }

        // Initialize the customizationSetLocation to point to the
        // jar file location
        pCustomizationSetLoc =
                System.getProperty("java.io.tmpdir").toString();

        // From here on, the migrators receive the temp directory holding the copied jar instead of
        // the caller's path.
        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                     "Calling Import...");

        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc,
                               criteriaMap, "Import");
    }

    /**
     * Passes straight to the migrators in Restore mode, with no file copy and no offset lookup.
     */
    public static void restoreCustomizationSet(Number pCustomizationId,
                                               String pCustomizationSetLoc,
                                               Map<String, Object[]> criteriaMap) throws Exception {

        loadADFContext();

        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                     "Calling Restore...");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc,
                               criteriaMap, "Restore");
    }

    /**
     * Marks the overall import IN_PROGRESS at offset 0 and the backup status IN_PROGRESS before
     * the migrators run in BackupForImport mode. An IN_PROGRESS backup status is what
     * CSMigIntegratorThread.backupForImportCustomizationSet requires before it records SUCCESS or
     * ERRORED.
     */
    public static void backupCustomizationSet(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String, Object[]> criteriaMap) throws Exception {

        loadADFContext();

        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "invokeCustomizationSet",
                     "Calling backup...");
        CSMigratorUtil.updateOverAllStatus(pCustomizationId, "Import",
                                           "IN_PROGRESS", 0);
        CSMigratorUtil.setBackupStatus(pCustomizationId, "IN_PROGRESS");
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc,
                               criteriaMap, "BackupForImport");
    }

    
    /**
     * Loads the metadata at offset 0 and throws if there is none. The list is chosen by mode: the
     * export list for an export, otherwise the restore list when a restore is available, otherwise
     * the import list. After a MigrationMode header, each module prints four labelled lines and
     * two blank lines. The same text goes to standard output and the info log.
     */
    public static void printMigrationStatus(Number csSetId) throws Throwable {
        loadADFContext();
        CSMetadata metadata=
        CSMigratorUIUtil.getCustomizationSetMDSData(csSetId, 0);
        if(metadata==null)
            throw new RuntimeException("No such migration module found with CustomizationsetId:"+csSetId);
        List<? extends CSModuleStatus> statuses=metadata.isExport()?metadata.getExportStatusList():(metadata.isRestoreAvailable()?metadata.getRestoreStatusList():metadata.getImportStatusList());
        String newLine=System.getProperty("line.separator");
        StringBuilder b=new StringBuilder();
        b.append("MigrationMode: ").append(metadata.getMode()).append(newLine);
        for(CSModuleStatus status:statuses){
            b.append("MODULE NAME: ").append(status.getName()).append(newLine).
              append("MODULE STATUS: ").append(status.getStatus()).append(newLine).
              append("SHORT MESSAGE: ").append(status.getShortMessage()).append(newLine).
              append("DETAIL MESSAGE: ").append(status.getDetailMessage()).append(newLine).append(newLine).append(newLine);
        }       
        System.out.println(b.toString());
        CSMigratorUIUtil.logInfo(CSMigratorCmd.class.getName(), "printMigrationStatus", b.toString());
    }
}
