package oracle.adfinternal.share.customizationset.model;

/**
* This class provides abstraction of a customization migration module which is processed during restore.
* This class holds the module name, status, short and detailed message and the start and end time
* of the module restore
*
 */
public class CSModuleRestoreStatus extends CSModuleStatus {
  /**
   * This adds nothing to CSModuleStatus. The subtype marks the restore phase for
   * setRestoreStatusList, kept apart from the export and import lists.
   */
  public CSModuleRestoreStatus(String name, String status,
                               String shortMessage, String detailMessage,
                               String startTime, String endTime) {
      super(name, status, shortMessage, detailMessage, startTime, endTime);
  }
}
