/*
 * Gives Danish text for the 16 keys that match the base bundle's first rows, under the same
 * ListResourceBundle contract as the base class. When ResourceBundle.getBundle builds the chain
 * for a Danish locale, it finds keys missing here, such as WARNING_MODULE_DISABLED or the
 * STATUS_IMPORT_TOSB entries, in the parent bundle, so they display in English.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_da extends ListResourceBundle {


  /**
   * A null key or value here makes ListResourceBundle throw NullPointerException the first time
   * any key is looked up in this bundle.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "Du kan ikke importere det valgte " +
                                          "konfigurationssæt. Hvis konfigurationssættet er beskadiget, skal du oprette " +
                                          "et nyt sæt og importere det uden at foretage ændringer efter eksport."},
      {"NOT_STARTED",                   "Ikke startet"},
      {"IN_PROGRESS",                   "I gang"},
      {"SUCCESS",                       "Udført"},
      {"ERRORED",                       "Fejl"},
      {"DOWNLOADED",                    "Downloadet"},
      {"DOWNLOADED_AND_COMPACTED",      "Downloadet og komprimeret"},
      {"CREATED",                       "Oprettet"},
      {"LOADED",                        "Indlæst"},
      {"COMPACTED",                     "Komprimeret"},
      {"BACKUP_DONE",                   "Backup fuldført"},
      {"APPLIED_COMPACTED",             "Anvendt og komprimeret"},
      {"RESTORED",                      "Gendannet"},
      {"ABORT_IN_PROGRESS",             "Afbrydelse er i gang"},
      {"ABORTED",                       "Afbrudt"},
      {"MSSG_VERTICAL_EXIST_ERROR",     "En anden vertikal applikation er " +
                                          "allerede installeret i det aktuelle miljø."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
