/*
 * Supplies Czech text for 16 of the base bundle's 29 keys: the status labels plus INVALID_ZIP and
 * MSSG_VERTICAL_EXIST_ERROR. ListResourceBundle turns the pairs from getContents into its lookup
 * map on first use. When ResourceBundle.getBundle loads this class for a Czech locale, any other
 * key, such as SANBOX_UNSUPPORTED, resolves from the English base class.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_cs extends ListResourceBundle {


  /**
   * Each multi-part string keeps a trailing space before the plus sign. Without it the joined
   * fragments would run words together.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "Nemůžete importovat vybranou " +
                                          "sadu konfigurace. Je-li sada konfigurace poškozená, vytvořte novou sadu " +
                                          "a importujte ji bez provádění jakýchkoli změn po exportu."},
      {"NOT_STARTED",                   "Nezahájeno"},
      {"IN_PROGRESS",                   "Probíhá"},
      {"SUCCESS",                       "Proběhlo úspěšně"},
      {"ERRORED",                       "Chyba"},
      {"DOWNLOADED",                    "Stažené"},
      {"DOWNLOADED_AND_COMPACTED",      "Stažené a komprimované"},
      {"CREATED",                       "Vytvořeno"},
      {"LOADED",                        "Načteno"},
      {"COMPACTED",                     "Komprimováno"},
      {"BACKUP_DONE",                   "Zálohování bylo dokončeno"},
      {"APPLIED_COMPACTED",             "Použité a komprimované"},
      {"RESTORED",                      "Obnovené"},
      {"ABORT_IN_PROGRESS",             "Probíhá zrušení"},
      {"ABORTED",                       "Zrušeno"},
      {"MSSG_VERTICAL_EXIST_ERROR",     "V aktuálním prostředí je již " +
                                          "instalována jiná aplikace Vertical."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
