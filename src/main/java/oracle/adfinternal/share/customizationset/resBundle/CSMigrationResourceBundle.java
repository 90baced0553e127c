/*
 * Supplies the default English text for a ListResourceBundle keyed by the status and error codes
 * of the configuration set export and import. ListResourceBundle calls getContents the first time
 * the bundle is queried and copies the key/value pairs into its lookup map, so this array is the
 * only source of values. The locale-suffixed bundles in this package define only some of these
 * keys. When they are loaded through ResourceBundle.getBundle, this class is their parent, so any
 * key a locale omits resolves to the text here.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

/* ***********************************************************************
 *  Notes: The translation bundle for the UI string for the Customization
 *  Export-Import project.
 ************************************************************************/
public class CSMigrationResourceBundle extends ListResourceBundle {


  /**
   * Each row is a key followed by its text. Keys are matched exactly and case-sensitively, so
   * callers must use the spellings here, such as SANBOX_UNSUPPORTED and CYCLIC_DEPENDANCY. A null
   * key or value would make ListResourceBundle throw NullPointerException on the first lookup.
   * Split strings need the trailing space before each plus sign to keep words apart. The {0} and
   * {1} in SB_MODULE_DEPENDENCY_ERROR and the word ReleaseNumber in WARNING_COMPATIBILITY_RELEASE
   * are returned as written, because the bundle fills in neither.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "You cannot import the selected " +
                                          "configuration set. If the configuration set is corrupted, create a new " +
                                          "set and import it without making any changes after export."},
      {"NOT_STARTED",                   "Not started"},
      {"IN_PROGRESS",                   "In progress"},
      {"SUCCESS",                       "Succeeded"},
      {"ERRORED",                       "Error"},
      {"DOWNLOADED",                    "Downloaded"},
      {"DOWNLOADED_AND_COMPACTED",      "Downloaded and compacted"},
      {"CREATED",                       "Created"},
      {"LOADED",                        "Loaded"},
      {"COMPACTED",                     "Compacted"},
      {"BACKUP_DONE",                   "Backup completed"},
      {"APPLIED_COMPACTED",             "Applied and compacted"},
      {"RESTORED",                      "Restored"},
      {"ABORT_IN_PROGRESS",             "Abort in progress"},
      {"ABORTED",                       "Aborted"},
      {"MSSG_VERTICAL_EXIST_ERROR",     "Another Vertical is already " +
                                          "installed in the current environment."},
      {"DOWNLOAD_ERROR_MESSAGE",        "The configuration set could not be " +
                                          "downloaded. Try again, or create a new configuration set."},
      {"WARNING_COMPATIBILITY_RELEASE", "The selected configuration set was " +
                                          "not exported from release ReleaseNumber. You can import " +
                                          "only configuration sets exported from release ReleaseNumber."},
      {"INCOMPATIBLE_JAR",              "Incompatible_Jar"},
      {"VERTICAL_IMPORT_NOT_SUPPORTED", "Vertical import not supported"},
      {"VERTICAL_IMPORT_NOT_SUPPORTED_ERROR_MSSG", "You cannot import the " +
                                          "selected configuration set because it contains a vertical " +
                                          "that this environment does not support."},
      {"CYCLIC_DEPENDANCY",             "Cyclic module dependency"},
      {"SANBOX_UNSUPPORTED",            "You cannot apply a configuration set " +
                                          "while you are working in a sandbox. Exit the sandbox and try again."},
      {"MODULE_DISABLED",               "Module disabled"},
      {"WARNING_MODULE_DISABLED",       "The configuration set contains a module " +
                                          "that is disabled in this environment, so it cannot be applied."},
      {"SB_MODULE_DEPENDENCY_ERROR",    "The module {0} supports sandboxes, " +
                                          "but it depends on the module {1}, which does not."},
      {"STATUS_IMPORT_TOSB_INPROG",     "Import to sandbox in progress"},
      {"STATUS_IMPORT_TOSB_ERRORED",    "Import to sandbox failed"},
      {"STATUS_IMPORT_TOSB_SUCCESS",    "Imported to sandbox"}
  };

  /**
   * Returns the shared static array itself rather than a copy. ListResourceBundle reads it once
   * per bundle instance, so that instance does not see changes made to the rows after its first
   * lookup.
   */
  protected Object[][] getContents() {
    return contents;
  }

}
