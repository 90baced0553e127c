/*
 * Supplies Spanish labels and messages for 16 keys of the base bundle, which ListResourceBundle
 * reads from the array that getContents returns. Under a Spanish locale, ResourceBundle.getBundle
 * puts this class before the base bundle. A request for a key not listed here, for example
 * INCOMPATIBLE_JAR, returns the English value.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_es extends ListResourceBundle {


  /**
   * Values are found by key, not by position, so row order does not affect lookups. Only the key
   * strings have to agree with the base bundle.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "No puede importar el juego de " +
                                          "configuración seleccionado. Si el juego de configuración está corrupto, " +
                                          "cree un nuevo juego e impórtelo sin realizar ningún cambio después de la " +
                                          "exportación."},
      {"NOT_STARTED",                   "No Iniciado"},
      {"IN_PROGRESS",                   "En Curso"},
      {"SUCCESS",                       "Correcto"},
      {"ERRORED",                       "Error"},
      {"DOWNLOADED",                    "Descargado"},
      {"DOWNLOADED_AND_COMPACTED",      "Descargado y Compactado"},
      {"CREATED",                       "Creado"},
      {"LOADED",                        "Cargado"},
      {"COMPACTED",                     "Compactado"},
      {"BACKUP_DONE",                   "Copia de Seguridad Completada"},
      {"APPLIED_COMPACTED",             "Aplicado y Compactado"},
      {"RESTORED",                      "Restaurado"},
      {"ABORT_IN_PROGRESS",             "Aborto en curso"},
      {"ABORTED",                       "Abortado"},
      {"MSSG_VERTICAL_EXIST_ERROR",     "Ya hay otro vertical instalado " +
                                          "en el entorno actual."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
