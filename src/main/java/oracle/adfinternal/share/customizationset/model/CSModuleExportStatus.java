package oracle.adfinternal.share.customizationset.model;

import oracle.javatools.annotations.Concealed;

@Concealed
/**
* This class provides abstraction of a customization migration module which is processed during export.
* This class holds the module name, status, short and detailed message and the start and end time
* of the module export
*
 */
public class CSModuleExportStatus extends CSModuleStatus {
  /**
   * This adds nothing to CSModuleStatus. The subtype only marks the phase, so CSMetadata keeps the
   * export list typed apart from the import and restore lists.
   */
  public CSModuleExportStatus(String name, String status,
                               String shortMessage, String detailMessage,
                               String startTime, String endTime) {
    super(name, status, shortMessage, detailMessage, startTime, endTime);
  }
}
