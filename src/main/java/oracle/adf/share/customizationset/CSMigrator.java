package oracle.adf.share.customizationset;

import java.util.Map;

/**
 * Implemented by each module that takes part in customization set migration. The module's
 * META-INF/cs_migration_metadata.xml names the class (migratorImplClass), which is created with
 * its no-argument constructor. Each operation reports its module status through
 * CSMigratorUtil.updateCustomizationSetStatus. location is the folder of the module jars
 * (<location>/<module>/...), and criteriaMap the criteria of the operation (may be null).
 */
public interface CSMigrator {

    void exportCustomizationSet(Number customizationSetId, String location,
                                Map<String, Object[]> criteriaMap) throws Exception;

    void importCustomizationSet(Number customizationSetId, String location, Map<String, Object[]> criteriaMap);

    void restoreCustomizationSet(Number customizationSetId, String location, Map<String, Object[]> criteriaMap);

    void prepareBackupForImport(Number customizationSetId, String location,
                                Map<String, Object[]> criteriaMap) throws Exception;

    void abortExportCustomizationSet(Number customizationSetId, String location,
                                     Map<String, Object[]> criteriaMap) throws Exception;

    void abortImportCustomizationSet(Number customizationSetId, String location,
                                     Map<String, Object[]> criteriaMap) throws Exception;
}
