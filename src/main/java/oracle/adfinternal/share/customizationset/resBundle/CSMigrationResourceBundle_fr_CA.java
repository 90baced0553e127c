/*
 * Gives Canadian French wording for the same 16 keys as the French bundle. For fr_CA,
 * ResourceBundle.getBundle searches this table, then CSMigrationResourceBundle_fr, then the base
 * bundle. Keys that neither French table defines, such as DOWNLOAD_ERROR_MESSAGE, come back in
 * English.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_fr_CA extends ListResourceBundle {


  /**
   * Some values differ from the fr table, for example SUCCESS is Réussite here where fr has
   * Succès, and INVALID_ZIP is worded differently. Because this table defines every key of the fr
   * table, a fr_CA lookup never reaches the fr values.
   */
  static final Object[][] contents = {
    {"INVALID_ZIP",                   "Vous ne pouvez pas importer le "
                                      + "jeu de configurations sélectionné. Si ce "
                                      + "jeu est corrompu, recréez-le et "
                                      + "importez-le sans y apporter de modification après l'exportation."},
    {"NOT_STARTED",                   "Non démarré"},
    {"IN_PROGRESS",                   "En cours"},
    {"SUCCESS",                       "Réussite"},
    {"ERRORED",                       "Erreur"},
    {"DOWNLOADED",                    "Téléchargé"},
    {"DOWNLOADED_AND_COMPACTED",      "Téléchargé et compressé"},
    {"CREATED",                       "Créé"},
    {"LOADED",                        "Chargé"},
    {"COMPACTED",                     "Compressé"},
    {"BACKUP_DONE",                   "Sauvegarde terminée"},
    {"APPLIED_COMPACTED",             "Appliqué et compressé"},
    {"RESTORED",                      "Restauré"},
    {"ABORT_IN_PROGRESS",             "Abandon en cours"},
    {"ABORTED",                       "Abandonné"},
    {"MSSG_VERTICAL_EXIST_ERROR",     "Une autre application verticale est "
                                      + "déjà installée dans l'environnement courant."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
