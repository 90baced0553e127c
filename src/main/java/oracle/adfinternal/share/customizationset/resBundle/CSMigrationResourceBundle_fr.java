/*
 * Supplies French text for 16 keys of the base bundle through ListResourceBundle. When
 * ResourceBundle.getBundle resolves fr_CA, the Canadian French bundle in this package is this
 * class's child, and the base class is its parent. A French lookup of a key missing here, such as
 * SB_MODULE_DEPENDENCY_ERROR, therefore returns English.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_fr extends ListResourceBundle {


  /**
   * Every key here also appears in the fr_CA table. For a Canadian locale, these values would be
   * consulted only for keys fr_CA does not define, and the fr_CA table defines every key that this
   * table defines.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "Vous ne pouvez pas importer "
                                        + "l'ensemble de configuration sélectionné. Si l'ensemble de "
                                        + "configuration est endommagé, créez-en un et "
                                        + "importez-le sans effectuer de modification après l'export."},
      {"NOT_STARTED",                   "Non démarré"},
      {"IN_PROGRESS",                   "En cours"},
      {"SUCCESS",                       "Succès"},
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
      {"MSSG_VERTICAL_EXIST_ERROR",     "Une autre application verticale est " +
                                          "déjà installée dans l'environnement en cours."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
