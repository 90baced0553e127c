package oracle.adfinternal.share.customizationset.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.adf.share.ADFContext;
import oracle.adfinternal.share.customizationset.model.CSExtensionMetadata;
import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.resBundle.CSMigrationResourceBundle;

public class CSMigratorUIUtil 
{
    private static void getCheckSumList(Map<String, String> fileModuleMap, Map<String, String> csMetadataMap, String location) 
        throws NoSuchAlgorithmException, FileNotFoundException, IOException
    {
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Create the checksum for individual modules");
        
        Properties checkSumProp = new Properties();     
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Set of module names");
        // Iterate for each of the module individually and get the file location and corresponding checksum. Add to the properties object.
        Set<String> moduleNames = fileModuleMap.keySet();   
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Iterate over each file");
        for(String module: moduleNames) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "get the file location");
            String fileLoc = location + File.separator + fileModuleMap.get(module);
            
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "get the chksum for the file location");
            String checkSum = getCheckSumForFile(fileLoc);
            
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "init the map");
            checkSumProp.put(module, checkSum);
        }
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Set of CS Meta Object Properties");
        // Add CS Meta Object Properties to the props file
        Set<String> csMOAttrs = csMetadataMap.keySet();
        for(String csMOAttr: csMOAttrs) {
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "insert into the properties CSAttrs details");
            checkSumProp.put(csMOAttr, csMetadataMap.get(csMOAttr));
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "inserted into the properties: "+csMOAttr+" :: "+csMetadataMap.get(csMOAttr));
        }
        
        String checkSumFileLoc = location + File.separator + "CSCheckSum.properties";
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Checksum properties file location");
        // write the properties to a file
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "");
        
        checkSumProp.store(new FileOutputStream(new File(checkSumFileLoc)), "Store the chksum properties file");
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumList", "Put the check sum file details in the map for zip");
        
        // fileModuleMap has the details of the files corresponding to modules
        // Insert the check sum properties file in the fileModuleMap so that it gets zipped.
        fileModuleMap.put("CSCheckSum.properties", "CSCheckSum.properties");            
    }

    /*
     * Get the check sum value for a file in hex format.
     */
    private static String getCheckSumForFile(String fileLoc) 
        throws NoSuchAlgorithmException, FileNotFoundException, IOException 
    {      
        
        String checkSum = null;
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "form the message digest with MD5");
        MessageDigest md = MessageDigest.getInstance( "MD5" );
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "Create the input stream");
        // Create the input stream
        InputStream fin = new FileInputStream(fileLoc);
        try {
            logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "create the digest input stream");
            fin = new DigestInputStream(fin, md);
            byte[] dataBytes = new byte[1024];
            int nread = 0;
            while ((nread = fin.read(dataBytes)) != -1) md.update(dataBytes, 0, nread);
        }
        finally {
            try {
                logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "Closing the File Inpustream");
                fin.close(); 
            }
            catch(IOException e) {   
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", e.getLocalizedMessage());
            }
        }  

        // get the byte format value of the file check sum
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "get the byte checksum");
        byte[] digest = md.digest();
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "convert the byte to hex format method");
        // convert the byte format of the value to hex
        StringBuffer hexString = new StringBuffer();
        for (int i=0;i<digest.length;i++) {
          hexString.append(Integer.toHexString(0xFF & digest[i]));
        }
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "get the check sum as string");
        checkSum = hexString.toString();        
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", "Return check sum");
        return checkSum;
    }

    private static void deleteFiles(Map<String, String> sourceFileMap, String location) 
    {
        Set<String> keys = sourceFileMap.keySet();
        for(String key: keys) {
            String sourceFile = sourceFileMap.get(key);
            File sFile = new File(location + File.separator + sourceFile);
            if(sFile.exists()) {
                logInfo(CSMigratorUIUtil.class.getName(), "deleteFiles", "Delting file: " + location + File.separator + sourceFile);
                sFile.delete();
            }
        }
    }

    /**
     * Method that takes care of extracting the outer backup zip file from the java.io.tmpdir directory.
     * @param pfileName: File name of the outer zip
     * @return always null
     * @throws Exception
     */
    public static CSMetadata extractCSOuterBackupZipOnImport(String pfileName) 
        throws Exception 
    {
            
        CSMetadata csMetadata = null;
        try {
            Map<String, String> moduleFileMap = new HashMap<String, String>(); 
            String location = System.getProperty("java.io.tmpdir");
            logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnImport",  "Location ofjava.io.tmpdir : " + location);
            
            if(location == null || "".equals(location)) {
                Exception e = new Exception("System property java.io.tmpdir not set.");
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  e.getLocalizedMessage());
                throw e;
            }

            //unzip the outer zip
            String zipFileStr = location + File.separator + pfileName;
            logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Outer jar full path" + zipFileStr);
        
            ZipFile zipFile = new ZipFile(zipFileStr);
            
            Enumeration en = zipFile.entries();
            logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore", "Iterating over the zip files entries.");
            while(en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                String fileName = entry.getName();
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Zip file: " + fileName);
                File destFilePath = new File(location, fileName);
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Dest File path: " + destFilePath);
                // skip entries that would be written outside the extraction directory
                if(!destFilePath.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
                    continue;
                }
                destFilePath.getParentFile().mkdirs();
                if(entry.isDirectory()) {
                    continue;
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "Get the InputStream for current entry of the zip file");
                //get the InputStream for current entry of the zip file using InputStream method
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));            
                int b;
                byte buffer[] = new byte[1024];

                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "read the current entry from the zip file, extract it");
                FileOutputStream fos = new FileOutputStream(destFilePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

                while((b = bis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, b);
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  "flush the output stream and close it");
                bos.flush(); 
                bos.close();    

                logInfo(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore", "close the input stream.");
                bis.close(); 
            } 
        }catch(IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractCSOuterBackupZipOnRestore",  e.getLocalizedMessage());
            throw e;
        }
        return csMetadata;
    
    }

    /**
     * Unzips the outer zip file found in the java.io.tmpdir directory, drops the modules that are not supported
     * in the current environment, verifies the module files against the stored check sums and returns the CS metadata.
     * <br> The CS module names are derived from the top level folder of each zip entry.
     * @param pfileName: File name of the outer zip
     * @return
     * @throws Throwable
     * 
     */
    public static CSMetadata extractCSOuterZipOnImport(String pfileName) 
        throws Throwable 
    {
            
        CSMetadata csMetadata = null;
        try {
            Map<String, String> moduleFileMap = new HashMap<String, String>(); 
            String location = System.getProperty("java.io.tmpdir");
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Location of java.io.tmpdir" + location);
            
            if(location == null || "".equals(location)) {
                Exception e = new Exception("System property java.io.tmpdir not set.");
                getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  e.getLocalizedMessage());
                throw e;
            }

            //unzip the outer zip
            String zipFileStr = location + File.separator + pfileName;
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Outer jar full path" + zipFileStr);
        
            ZipFile zipFile = new ZipFile(zipFileStr);
            
            // zip file location map by module names
            Enumeration en = zipFile.entries();
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "Iterating over the zip files entries.");
            while(en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                String fileName = entry.getName();
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Zip file: " + fileName);
                if(fileName.endsWith("csv"))
                    continue;
                String moduleName = null;
                File destFilePath = new File(location, fileName);
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Dest File path: " + destFilePath);
                // skip entries that would be written outside the extraction directory
                if(!destFilePath.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
                    continue;
                }
                destFilePath.getParentFile().mkdirs();
                if(entry.isDirectory()) {
                    continue;
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "Get the InputStream for current entry of the zip file");
                //get the InputStream for current entry of the zip file using InputStream method
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));            
                int b;
                byte buffer[] = new byte[1024];

                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "read the current entry from the zip file, extract it");
                FileOutputStream fos = new FileOutputStream(destFilePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

                while((b = bis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, b);
                }
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport",  "flush the output stream and close it");
                bos.flush(); 
                bos.close();    

                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "close the input stream.");
                bis.close(); 

                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "get the full path");
                String fullPath = destFilePath.getAbsolutePath();
                if(!fileName.contains("CSCheckSum.properties"))
                    moduleName = fileName.substring(0, fileName.indexOf(File.separator));
                else
                    moduleName = fileName.substring(fileName.lastIndexOf(File.separator)+1);
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", "put it in the map for checksum verification");
                moduleFileMap.put(moduleName, fullPath);
                logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport" , "Module name: " + moduleName + " , fullPath: "+fullPath);
            }
            // verify and get the CSMetadata
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport" , "Check the individual check sum and get the CSMetadata");
            // Get all the supported modules in the receiving Env
            Map<String,CSMigrationMetadata> supportedModulesMap = 
                getModuleSetSupportedInEnvironment(null,null,0,false,false);
            // Remove the modules in the zip that are not supported in the receiving Env
            if(!moduleFileMap.isEmpty()){
                Map<String, String> moduleFileMapCopy = new HashMap<String, String>(moduleFileMap); 
                // iterate over the copy so that entries can be removed from the original map
                Set<String> modulesInZip = moduleFileMapCopy.keySet();
                for (String moduleName : modulesInZip) {
                    if(!supportedModulesMap.containsKey(moduleName)
                      && !moduleName.equals("CSCheckSum.properties")) {
                        //The current module is exported but not supported in the current tenant Env.
                        moduleFileMap.remove(moduleName);
                    }
                }       
            }
            csMetadata = getMetadataWithCheckSumVerification(moduleFileMap);
            
            // Once verified delete the check sum file as it is of no use
            File sFile = new File(location + File.separator + "CSCheckSum.properties");
            logInfo(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport" , "delete checksum : " + location + File.separator + "CSCheckSum.properties");
            sFile.delete();   
            
        }catch(IOException e) {
            getADFLogger().severe(CSMigratorUIUtil.class.getName(), "extractOuterZipOnImport", e.getLocalizedMessage());
            throw e;
        }
        return csMetadata;
    
    }   

    
    private static CSMetadata getMetadataWithCheckSumVerification(Map<String, String> moduleFileMap) 
        throws Throwable
    {
        
        CSMetadata csMetadata = null;
        logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "Checks the individual modyle files using the check sum file stored.");
        if(moduleFileMap != null && !moduleFileMap.isEmpty()) {
            String chkSumFilePath = moduleFileMap.get("CSCheckSum.properties");
            if(chkSumFilePath != null && !"".equals(chkSumFilePath)) {
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "initialize the properties file");
                File chkSumFile = new File(chkSumFilePath);
                FileInputStream fin = new FileInputStream(chkSumFile);
                Properties chkSumProperties = new Properties();
                chkSumProperties.load(fin);
                
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "delete the chksum entry");
                moduleFileMap.remove("CSCheckSum.properties");
                
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "Get the modules");
                Set<String> modules = moduleFileMap.keySet();
                
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "iterate and read the check sum for each module in the properties file");
                for(String module: modules) {
                    logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get chk sum from properties file");
                    String chkSumOld = (String) chkSumProperties.getProperty(module);

                    String fileLoc = (String) moduleFileMap.get(module);
                    logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get the file loc: " + fileLoc);
                    String chkSumNew = getCheckSumForFile(fileLoc);
                    logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get the actual chk sum for the file: " + chkSumNew);

                    if(!chkSumNew.equals(chkSumOld)) {
                        ResourceBundle rBundle = new CSMigrationResourceBundle();
                        Locale locale = ADFContext.getCurrent().getLocale();
                        if (locale == null) {
                            locale = Locale.getDefault();
                        }
                        String bundleName = rBundle.getClass().getName();
                        rBundle = ResourceBundle.getBundle(bundleName, locale);
                        String message = rBundle.getString("INVALID_ZIP");           
                        getADFLogger().throwing(CSMigratorUIUtil.class.getName(), "getCheckSumForFile", new Exception(message));
                        throw new Exception(message);
                    }
                }            
                logInfo(CSMigratorUIUtil.class.getName(), "verifyCheckSum", "get the CS Metadata from the properties file");
                csMetadata =  getCSMetadataFromProperties(chkSumProperties);           
            }else {
                throw new Exception("verifyWithCheckSum: Check Sum properties file not present in the zip.");
            }
        }else {
            throw new Exception("verifyWithCheckSum: zip File Entries cannot be entry.");
        }
        return csMetadata;
    }
    
    private static CSMetadata getCSMetadataFromProperties(Properties attrProperties) 
        throws Throwable
    {
            
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromProperties", "Get the CS Meta data from the properties");
        CSMetadata csMetadata = null;
        // retrieve the name and id and forma the CS metadata object from the CSAttrProperties object
        String name = attrProperties.getProperty("name");
        Number id = new BigInteger(attrProperties.getProperty("id"));
        String description = attrProperties.getProperty("description");
        List<String> modules = getListFromModules(attrProperties.getProperty("modules"));
        String createdBy = attrProperties.getProperty("createdBy");
        String createdOnStr= attrProperties.getProperty("createdOn");
        Long createdOn = new Long(createdOnStr);
        String patchLevel = attrProperties.getProperty("patchLevel");
        boolean downloadable = Boolean.parseBoolean(attrProperties.getProperty("isDownloadable"));
        csMetadata = new CSMetadata(name, Long.valueOf(0L), id, description, modules, createdBy, createdOn, patchLevel, downloadable);
        //vertical
        String verticalShortName = attrProperties.getProperty("verticalShortName");
        if(verticalShortName != null && !verticalShortName.isEmpty())
        {
            String verticalName = attrProperties.getProperty("verticalName");
            String verticalId = attrProperties.getProperty("verticalId");
            String verticalVersion = attrProperties.getProperty("version");
            String verticalCompatibleRelease = attrProperties.getProperty("verticalCompatibleRelease");
            CSExtensionMetadata csVerticalMetaData = new CSExtensionMetadata(verticalId,"0",verticalShortName,verticalName,verticalVersion,verticalCompatibleRelease,"VERTICAL");
            csMetadata.setCSVerticalMetaData(csVerticalMetaData);
        }
        //horizontal
        String horizontalShortName = attrProperties.getProperty("horizontalShortName");
        if(horizontalShortName != null && !horizontalShortName.isEmpty()){
            String horizontalName = attrProperties.getProperty("horizontalName");
            String horizontalId = attrProperties.getProperty("horizontalId");
            String horizontalVersion = attrProperties.getProperty("version");
            String horizontalCompatibleRelease = attrProperties.getProperty("horizontalCompatibleRelease");
            CSExtensionMetadata csHorizontalMetaData = new CSExtensionMetadata(horizontalId,"0",horizontalShortName,horizontalName,horizontalVersion,horizontalCompatibleRelease,"HORIZONTAL");
            csMetadata.setCSHorizontalMetaData(csHorizontalMetaData);
        }
        
        //Unified Sandbox Flag
        String sandboxEnabledflag = attrProperties.getProperty("isUnifiedSandboxEnabled");  
        if(sandboxEnabledflag!= null && !sandboxEnabledflag.isEmpty()){
            csMetadata.setSandboxEnabledflag(sandboxEnabledflag);
        }else{
            csMetadata.setSandboxEnabledflag("N");
        }
        
        String latestMetaRevisionOfSource = attrProperties.getProperty("latestMetaRevisionOfSource");
        if(latestMetaRevisionOfSource!= null && !latestMetaRevisionOfSource.isEmpty()) {
            csMetadata.setLatestMetaRevisionOfSource(latestMetaRevisionOfSource);  
        }
        
        String fullCSExport = attrProperties.getProperty("fullCSExport");
        if(fullCSExport!= null && !fullCSExport.isEmpty()) {
            csMetadata.setFullCSExport(fullCSExport);  
        }
        
        logInfo(CSMigratorUIUtil.class.getName(), "getCSMetadataFromProperties", "Formed the CS Meta data from the properties");
        return csMetadata;
    }
    
    public static void resetTaskFlows(String[] taskFlows) {
            Arrays.fill(taskFlows, "/oracle/adfinternal/share/customizationset/ui/cs-incoming-outgoing-dummy-1.xml#cs-incoming-outgoing-dummy-1");

    }
}
