/*
 * Carries one module's step outcome as plain strings, set once by the constructor and read through
 * getters; the export, import and restore subclasses only forward their six values here.
 */
package oracle.adfinternal.share.customizationset.model;

import oracle.javatools.annotations.Concealed;

@Concealed
/**
* This class provides abstraction of a customization migration module whose status is checked
*
 */
public class CSModuleStatus {
  /**
   * Fields have package access rather than private, so code in this package can reassign them
   * after construction even though no setter exists.
   */
  String name;
  String status;
  String shortMessage;
  String detailMessage;
  String startTime;
  String endTime;
  
  public CSModuleStatus(String name, String status,
                        String shortMessage, String detailMessage, 
                        String startTime, String endTime) {
    this.name = name;
    this.status = status;
    this.shortMessage = shortMessage;
    this.detailMessage = detailMessage;
    this.startTime = startTime;
    this.endTime = endTime;
  }
  
  public String getName() {
    return name;
  }
  
  public String getStatus() {
    return status;
  }
  
  public String getShortMessage() {
    return shortMessage;
  }
  
  public String getDetailMessage() {
    return detailMessage;
  }
  
  public String getStartTime() {
    return startTime;
  }
  
  public String getEndTime() {
    return endTime;
  }
}
