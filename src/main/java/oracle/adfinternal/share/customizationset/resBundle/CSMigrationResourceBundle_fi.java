/*
 * Holds Finnish text for the 16 keys that every locale bundle in this package defines, exposed
 * through the getContents contract of ListResourceBundle. For any other key, the parent chain of
 * ResourceBundle.getBundle falls back to the base CSMigrationResourceBundle and returns English,
 * for example for VERTICAL_IMPORT_NOT_SUPPORTED.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_fi extends ListResourceBundle {


  /**
   * The pieces of INVALID_ZIP put the plus sign at the start of each line. The space at the end of
   * each preceding piece still keeps the words apart when they are joined.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "Et voi tuoda valittua "
                                        + "kokoonpanojoukkoa. Jos kokoonpanojoukko on vioittunut, "
                                        + "luo uusi joukko ja tuo se tekemättä muutoksia viennin jälkeen."},
      {"NOT_STARTED",                   "Ei aloitettu"},
      {"IN_PROGRESS",                   "Käynnissä"},
      {"SUCCESS",                       "Onnistui"},
      {"ERRORED",                       "Virhe"},
      {"DOWNLOADED",                    "Noudettu"},
      {"DOWNLOADED_AND_COMPACTED",      "Noudettu ja pakattu"},
      {"CREATED",                       "Luotu"},
      {"LOADED",                        "Ladattu"},
      {"COMPACTED",                     "Pakattu"},
      {"BACKUP_DONE",                   "Varmuuskopiointi valmis"},
      {"APPLIED_COMPACTED",             "Käytetty ja pakattu"},
      {"RESTORED",                      "Palautettu"},
      {"ABORT_IN_PROGRESS",             "Keskeytys on käynnissä"},
      {"ABORTED",                       "Keskeytetty"},
      {"MSSG_VERTICAL_EXIST_ERROR",     "Toinen toimiala on jo asennettu " +
                                          "nykyiseen ympäristöön."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
