package oracle.adfinternal.share.customizationset.model;

import oracle.javatools.annotations.Concealed;

@Concealed
/**
* This class provides abstraction of a customization migration module which is processed during import.
* This class holds the module name, status, short and detailed message and the start and end time
* of the module import
*
 */
public class CSModuleImportStatus extends CSModuleStatus {
  /**
   * This adds nothing to CSModuleStatus. The subtype marks the import phase, so
   * setImportStatusList accepts only import results, not export or restore ones.
   */
  public CSModuleImportStatus(String name, String status,
                               String shortMessage, String detailMessage,
                               String startTime, String endTime) {
      super(name, status, shortMessage, detailMessage, startTime, endTime);
  }
}
