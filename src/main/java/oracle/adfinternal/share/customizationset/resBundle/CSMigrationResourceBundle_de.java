/*
 * Holds German translations of the 16 status and error strings also defined in the base bundle,
 * served through ListResourceBundle. When ResourceBundle.getBundle resolves a German locale,
 * lookups check this table first and then the base class. Keys defined only in the base, such as
 * CYCLIC_DEPENDANCY, therefore return English text until a row is added here.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_de extends ListResourceBundle {


  /**
   * INVALID_ZIP is built from four literals, which the compiler joins into one constant. The space
   * at the end of each piece is what separates the words.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "Sie können das ausgewählte " +
                                          "Konfigurationsset nicht importieren. Wenn das Konfigurationsset " +
                                          "beschädigt ist, erstellen Sie ein neues Set, und importieren Sie es, ohne " +
                                          "Änderungen nach dem Export vorzunehmen."},
      {"NOT_STARTED",                   "Nicht gestartet"},
      {"IN_PROGRESS",                   "Wird ausgeführt"},
      {"SUCCESS",                       "Erfolgreich"},
      {"ERRORED",                       "Fehler"},
      {"DOWNLOADED",                    "Heruntergeladen"},
      {"DOWNLOADED_AND_COMPACTED",      "Heruntergeladen und komprimiert"},
      {"CREATED",                       "Erstellt"},
      {"LOADED",                        "Geladen"},
      {"COMPACTED",                     "Komprimiert"},
      {"BACKUP_DONE",                   "Backup abgeschlossen"},
      {"APPLIED_COMPACTED",             "Angewendet und komprimiert"},
      {"RESTORED",                      "Wiederhergestellt"},
      {"ABORT_IN_PROGRESS",             "Abbruch wird ausgeführt"},
      {"ABORTED",                       "Abgebrochen"},
      {"MSSG_VERTICAL_EXIST_ERROR",     "Eine andere vertikale Anwendung ist " +
                                          "bereits in der aktuellen Umgebung installiert."}
  };

  /**
   * Hands ListResourceBundle this class's own static table, which the bundle reads into its lookup
   * map on the first query.
   */
  protected Object[][] getContents() {
    return contents;
  }

}
