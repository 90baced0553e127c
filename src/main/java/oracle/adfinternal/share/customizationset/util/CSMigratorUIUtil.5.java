package oracle.adfinternal.share.customizationset.util;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.javatools.annotations.Concealed;

public class CSMigratorUIUtil {

    /**
     * Rewrites the merged CSV in place through a sibling ".tmp" file. All lines are kept except
     * repeated header lines. The method does nothing if the file is missing, and it logs errors
     * instead of throwing them.
     */
    public static void formatConsolidatedCSV(String csvFileLoc) {
        try {
            File mergedFile = new File(csvFileLoc);
            if (mergedFile.exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "formatConsolidatedCSV", 
                        "Create the file input stream for the merged csv file");

                File tempFile = new File(csvFileLoc + ".tmp");

                BufferedReader br = new BufferedReader(new FileReader(csvFileLoc));
                PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
                String line = null;
                int firstLine = 0;


                // Keep only the first header line of the merged module CSVs
                while ((line = br.readLine()) != null) {
                    // Any line that contains either phrase counts as a header. Only the first such
                    // line in the whole file is kept, and every later match is dropped, even if it
                    // is a data row.
                    if (!line.trim().contains("Detail Hierarchy 1") && !line.trim().contains("Sub Module")) {
                        pw.println(line);
                        pw.flush();
                    } else {
                        if (firstLine == 0) {
                            pw.println(line);
                            pw.flush();
                            firstLine = 1;
                        }
                    }

                }
                // Both streams are closed before the delete and rename so that neither file is
                // still held open.
                pw.close();
                br.close();
            
                // The original file is deleted before the rename because File.renameTo does not
                // reliably replace an existing target. A failed delete or rename is only logged,
                // and the cleaned content then stays in the .tmp file.
                if (!mergedFile.delete()) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                          "Error in createConsolidatedCSV: Could not delete csv file");

                }

                if (!tempFile.renameTo(mergedFile)) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                          "Error in createConsolidatedCSV: Could not rename csv file");

                }

                logInfo(CSMigratorUIUtil.class.getName(), "formatConsolidatedCSV", 
                        "End of formatting the consolidated csv file");
            }
        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                  e.getLocalizedMessage());

        }

    }

    /**
     * Concatenates the CSV entries of each module jar into one file in pCustomizationSetLoc, then
     * collapses the headers. It returns only the file name, not the path. For a set named "Sales"
     * with id 42 the name is "CS_Sales_42_ExportList.csv".
     */
    public static String createConsolidatedCSV(Number pCustomizationId, String pCustomizationSetLoc,
                                               Map<String, String> ModuleMap, CSMetadata csMetadata) {


        String csvFileName =
            "CS_" + csMetadata.getName() + "_" + pCustomizationId + "_ExportList.csv";
        String csvFileLoc = pCustomizationSetLoc + File.separator + csvFileName;


        logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                "Set of module names");
        // Get the module names.

        Map<String, String> fileModuleMap = new TreeMap<String, String>(ModuleMap);
        // The TreeMap copy iterates module names in sorted order, so the rows in the CSV follow
        // that order.
        Set<String> moduleNames = fileModuleMap.keySet();

        logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                "Iterate over each file");

        // Iterate over each file
        for (String module : moduleNames) {

            logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                    "get the file location");

            String fileLoc = pCustomizationSetLoc + File.separator + fileModuleMap.get(module);
            File srcFile = new File(fileLoc);
            // Modules whose jar is not on disk add nothing to the CSV.
            if (!srcFile.exists()) {
                continue;
            }
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                   "Create the file input stream for the module jar");
            CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                   "Write to CSV");

            // zip input stream to get contents from the module jar
            ZipInputStream in = null;

            // A failure in one module jar is logged and the loop goes on with the next module. The
            // CSV may then hold only part of that module's rows.
            try {
                in = new ZipInputStream(new FileInputStream(srcFile));

                ZipEntry entry;

                while ((entry = in.getNextEntry()) != null) {
                    // filter based on file name

                    if (entry.getName().endsWith(".csv") || entry.getName().endsWith(".CSV")) {
                        CSMigratorUtil.logInfo(CSMigratorUIUtil.class.getName(), 
                                               "createConsolidatedCSV", 
                                               "CSV File Name: " + entry.getName());

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The file is opened in append mode. Every .csv entry of every module jar
                        // is added to the end of the same file, after anything already in it. The
                        // separate header lines are only collapsed later by formatConsolidatedCSV.
                        BufferedWriter fileWriter = new BufferedWriter(new FileWriter(csvFileLoc, true));

                        byte[] buf = new byte[1024];
                        int len;
                        // in.read returns -1 at the end of the current zip entry, not the end of
                        // the jar. This loop therefore copies exactly one CSV entry, and
                        // getNextEntry then moves to the next one.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        // new String(byte[]) and FileWriter both use the platform default charset.
                        fileWriter.write(new String(out.toByteArray()));
                        fileWriter.close();
                        out.close();


                    }
                }
            } catch (Exception e) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                      "Exception occured in createConsolidatedCSV", 
                                      e.getLocalizedMessage());
            } finally {
                try {

                    if (in != null) {
                        in.close();
                        logInfo(CSMigratorUIUtil.class.getName(), "createConsolidatedCSV", 
                                "Close Zip File Input Stream");
                    }
                } catch (IOException ie) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), 
                                          "Exception occured in createConsolidatedCSV", 
                                          ie.getLocalizedMessage());

                }
            }
        }
        // Header collapsing runs once, after every module's CSV has been appended, so it sees all
        // the repeated headers together.
        formatConsolidatedCSV(csvFileLoc);
        return csvFileName;
    }

    /**
     * Builds CS_<mdsFileId>.jar in java.io.tmpdir. It holds the per-module export jars plus the
     * consolidated CSV. It then uploads the jar, and a second time when the unified sandbox
     * profile is "Y". For mdsFileId 15 the jar is "CS_15.jar".
     */
    @Concealed
    public static void generateCSOuterZipOnExport(CSMetadata csMetadata) throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                "after the individual modules have completed export");


        FileOutputStream fout = null;
        ZipOutputStream zout = null;
        FileInputStream fin = null;
        List<String> modules = null;
        Number customizationSetID = null;
        Number mdsFileId = null;
        String zipFileStr = null;
        String csmJarName = null;

        try {

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Get ID from CSMO");
            customizationSetID = csMetadata.getId();
            mdsFileId = csMetadata.getMdsFileId();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Get the location from java.io.tmpdir");

            String location = System.getProperty("java.io.tmpdir");
            // Every input and output file is resolved under this directory, so a missing temp dir
            // aborts before anything is written.
            if (location == null || "".equals(location)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                      "System property java.io.tmpdir not set.");
                throw new Exception("System property java.io.tmpdir not set.");
            }
            // Pick the full path for file name

            csmJarName =
                "CS_" + mdsFileId + ".jar";

            zipFileStr = location + File.separator + csmJarName;

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Outer jar full path " + location + File.separator + "CS_" +
                    mdsFileId + ".jar");
            // If the outer jar already exists, the method returns without rebuilding it and
            // without uploading. Only a jar built in this call is uploaded.
            if (new File(zipFileStr).exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                        "File Exists: " + zipFileStr);
                return;
            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Get Modules from CSMO");
            modules = csMetadata.getModules();

            // A null module list aborts the export with an exception.
            if (modules == null || "".equals(modules)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                      "No modules supplied.");
                throw new Exception("No modules supplied.");
            }

            Map<String, String> csMetadataMap = new HashMap<String, String>();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Init the CS MO attr map");

            initCSMetadataMap(csMetadataMap, csMetadata);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "form the child zip name");
            Map<String, String> sourceFileMap = new HashMap<String, String>();

            // Iterate over each module
            for (String moduleName: modules) {

                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                        "Get the module name: " + moduleName);

                String sourceFile =
                    (new StringBuilder().append(moduleName)).append(File.separator).append("CS_").append(moduleName).append("_").append(customizationSetID).append(".jar").toString();
                // A module without an export jar is left out of the outer jar and the CSV. It is
                // logged only at info level.
                boolean fileExists = new File(location + File.separator + sourceFile).exists();
                if (!(fileExists)) {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "File: " + sourceFile + "does not exist.");
                    continue;
                }


                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                        "File: " + sourceFile);


                // The value is a path relative to the temp directory. It is also used as the zip
                // entry name, so each module jar keeps its module folder inside the outer jar,
                // e.g. module "HR" with set id 7 gives "HR/CS_HR_7.jar".
                sourceFileMap.put(moduleName, sourceFile);


            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Create the checksum file and add to list");

            // Set the checkSumFile details in the Map
            getCheckSumList(sourceFileMap, csMetadataMap, location);

            // This must run before the consolidated CSV is added to sourceFileMap at the next
            // step. createConsolidatedCSV opens every value in the map as a module jar, so the CSV
            // must not be among them yet.
            String CSVFileName = createConsolidatedCSV(customizationSetID, location, sourceFileMap, csMetadata);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Put the consolidated csv file details in the map for zip");

            // The key and value are the same file name, with no folder, so the consolidated CSV
            // sits at the top level of the outer jar.
            sourceFileMap.put(CSVFileName, CSVFileName);
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Create the outer zip file output stream");
            // FileOutputStream creates the outer jar or truncates an existing one.
            fout = new FileOutputStream(zipFileStr);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Create the zip out put stream");
            zout = new ZipOutputStream(fout);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Byte buffer");
            byte[] buffer = new byte[1024];
            // Iterate over each module jar
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "iterate through the module jars");

            // Fetch the files from Map
            Set<String> keys = sourceFileMap.keySet();

            // Iterate over each file
            for (String key: keys) {

                // Any read or write failure is rethrown and ends the whole build. The finally
                // block still closes the current entry and input stream.
                try {


                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "create the file input stream for the module jar");

                    String sourceFile = sourceFileMap.get(key);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "new FileInputStream");
                    fin = new FileInputStream(location + File.separator + sourceFile);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "put to zip");
                    zout.putNextEntry(new ZipEntry(sourceFile));

                    int length = -1;
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "Write to zip");

                    // read returns -1 at end of file, which ends the copy.
                    for (length = fin.read(buffer); length > 0; length = fin.read(buffer)) {
                        zout.write(buffer, 0, length);
                    }


                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                    throw e;
                } finally {

                    // The entry is closed even on failure so that zout can still be closed cleanly
                    // in the outer finally.
                    if (zout != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                "zout.closeEntry()");
                        zout.closeEntry();
                    }

                    if (fin != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                                "fin.close();");
                        fin.close();
                    }
                }
            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                    "Delete the module jar after addition to the ZIP");
            // This is reached only when every entry was written without an exception. Any failure
            // rethrows before this point, and the module jars stay in the temp directory.
            deleteFiles(sourceFileMap, location);

        } catch (FileNotFoundException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;
        } catch (IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } finally {
            // Closing zout writes the zip's central directory. The outer jar is not a readable
            // archive until this close has run.
            if (zout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "zout.close()");
                    zout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
            if (fout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                            "fout.close()");
                    fout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterZipOnExport", 
                "Delete the module jar after addition to the ZIP");


        // The upload runs only after the finally block has closed the streams, so it sends a
        // finished jar. Any exception above is rethrown, so nothing is uploaded when the build
        // fails.
        uploadFileToUCM(customizationSetID, zipFileStr, "Export", 0);
        // Also upload to the target UCM when the unified sandbox profile is enabled
        String sandboxmode = CSMigratorUIUtil.getUnifiedSandboxProfileValueFromCriteriaMap();
        if (sandboxmode != null) {
            // Only the exact value "Y" triggers the second upload. A null or any other value skips
            // it.
            if ("Y".equals(sandboxmode)) {
                uploadToTargetUCM(csmJarName, zipFileStr);
            }
        }
    }

    /**
     * Same flow as generateCSOuterZipOnExport, with these differences. It reads
     * <module>/CS_<module>_BACKUP.jar, which has no set id. It adds no consolidated CSV and leaves
     * the module jars in place. The output is CS_<mdsFileId>_BACKUP.jar, e.g. "CS_15_BACKUP.jar",
     * uploaded as "BackupForImport".
     */
    public static void generateCSOuterBackupZipOnImport(CSMetadata csMetadata) throws Exception {

        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                "after the individual modules have completed export");


        FileOutputStream fout = null;
        ZipOutputStream zout = null;
        FileInputStream fin = null;
        List<String> modules = null;
        Number customizationSetID = null;
        Number mdsFileId = null;
        String zipFileStr = null;

        try {

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Get ID from CSMO");
            customizationSetID = csMetadata.getId();
            mdsFileId = csMetadata.getMdsFileId();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Get the location from java.io.tmpdir");

            String location = System.getProperty("java.io.tmpdir");
            if (location == null || "".equals(location)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                      "System property java.io.tmpdir not set.");
                throw new Exception("System property java.io.tmpdir not set.");
            }
            // Pick the full path for file name
            zipFileStr = location + File.separator + "CS_" + mdsFileId +
                "_BACKUP.jar";
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Outer jar full path " + location + File.separator + "CS_" +
                    mdsFileId + "_BACKUP.jar");
            // An existing backup jar is neither rebuilt nor uploaded again.
            if (new File(zipFileStr).exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                        "File Exists: " + zipFileStr);
                return;
            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Get Modules from CSMO");
            modules = csMetadata.getModules();

            if (modules == null || "".equals(modules)) {
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                      "No modules supplied.");
                throw new Exception("No modules supplied.");
            }

            Map<String, String> csMetadataMap = new HashMap<String, String>();

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Init the CS MO attr map");

            initCSMetadataMap(csMetadataMap, csMetadata);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "form the child zip name");
            Map<String, String> sourceFileMap = new HashMap<String, String>();

            // Iterate over each module
            for (String moduleName: modules) {

                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                        "Get the module name: " + moduleName);

                String sourceFile =

                    (new StringBuilder().append(moduleName)).append(File.separator).append("CS_").append(moduleName).append("_BACKUP.jar").toString();
                // Modules without a backup jar are skipped and not in the outer jar.
                boolean fileExists = new File(location + File.separator + sourceFile).exists();
                if (!(fileExists)) {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "File: " + sourceFile + "does not exist.");
                    continue;
                }


                logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", "File: " + sourceFile);


                sourceFileMap.put(moduleName, sourceFile);


            }

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Create the checksum file and add to list");

            // Set the checkSumFile details in the Map
            getCheckSumList(sourceFileMap, csMetadataMap, location);


            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Create the outer zip file output stream");
            fout = new FileOutputStream(zipFileStr);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "reate the zip out put stream");
            zout = new ZipOutputStream(fout);

            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "Byte buffer");
            byte[] buffer = new byte[1024];
            // Iterate over each module jar
            logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                    "iterate through the module jars");

            // Fetch the files from Map
            Set<String> keys = sourceFileMap.keySet();

            // Iterate over each file
            for (String key: keys) {

                // A failure on one module jar is rethrown and stops the backup, so no upload
                // happens.
                try {


                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "create the file input stream for the module jar");

                    String sourceFile = sourceFileMap.get(key);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "new FileInputStream");
                    fin = new FileInputStream(location + File.separator + sourceFile);

                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "put to zip");
                    zout.putNextEntry(new ZipEntry(sourceFile));

                    int length = -1;
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "Write to zip");

                    for (length = fin.read(buffer); length > 0; length = fin.read(buffer)) {
                        zout.write(buffer, 0, length);
                    }


                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                    throw e;
                } finally {

                    if (zout != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                "zout.closeEntry()");
                        zout.closeEntry();
                    }

                    if (fin != null) {
                        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                                "fin.close();");
                        fin.close();
                    }
                }
            }

        } catch (FileNotFoundException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;
        } catch (IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } catch (Exception e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                  e.getLocalizedMessage());
            throw e;

        } finally {
            if (zout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "zout.close()");
                    zout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
            if (fout != null) {
                try {
                    logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                            "fout.close()");
                    fout.close();
                } catch (Exception e) {
                    getADFLogger().severe(CSMigratorUIUtil.class.getName(), "generateOuterZip", 
                                          e.getLocalizedMessage());
                }
            }
        }
        logInfo(CSMigratorUIUtil.class.getName(), "generateCSOuterBackupZipOnImport", 
                "Delete the module jar after addition to the ZIP");

        // The streams are already closed here, so the uploaded backup jar is complete.
        uploadFileToUCM(customizationSetID, zipFileStr, "BackupForImport", 0);
    }
}
