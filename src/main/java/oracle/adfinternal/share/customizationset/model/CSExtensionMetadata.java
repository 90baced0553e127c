/*
 * Holds seven descriptive strings for one extension used by a customization set. The constructor
 * fixes them once and the getters read them back. The fields are private and there are no setters,
 * so the values cannot change after construction.
 */
package oracle.adfinternal.share.customizationset.model;

/**
* This class contains information about the vertical/horizontal extensions used in a customization set
*/
public class CSExtensionMetadata {
  private String id;
  private String mdsFileId;
  private String extensionShortName;
  private String extensionName;
  private String version;
  private String compatibleRelease;
  private String transferContext;

  /**
   * Arguments are stored exactly as given, with no null checks, trimming or validation, so each
   * getter returns whatever was passed here, including null.
   */
  public CSExtensionMetadata(String id, String mdsFileId, String extensionShortName, String extensionName,
                             String version, String compatibleRelease, String transferContext) {
    this.id = id;
    this.mdsFileId = mdsFileId;
    this.extensionShortName = extensionShortName;
    this.extensionName = extensionName;
    this.version = version;
    this.compatibleRelease = compatibleRelease;
    this.transferContext = transferContext;
  }

  public String getId() {
    return id;
  }

  public String getMdsFileId() {
    return mdsFileId;
  }

  public String getExtensionShortName() {
    return extensionShortName;
  }

  public String getExtensionName() {
    return extensionName;
  }

  public String getVersion() {
    return version;
  }

  public String getCompatibleRelease() {
    return compatibleRelease;
  }

  public String getTransferContext() {
    return transferContext;
  }
}
