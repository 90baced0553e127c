package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

/* ***********************************************************************
 *  Notes: The translation bundle for the UI string for the Customization
 *  Export-Import project.
 ************************************************************************/
public class CSMigrationResourceBundle extends ListResourceBundle {


  /**
   * Each row is a key and its English text. The locale bundles in this package reuse these exact
   * keys, and any key they leave out falls back to this text. A null key or value fails when the
   * bundle loads. If a key appears twice, the later row wins.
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
                                          "installed in the current environment."}
  };

  /**
   * Returns the shared array itself. ListResourceBundle reads it into its lookup table once, on
   * first use.
   */
  protected Object[][] getContents() {
    return contents;
  }

}
