/*
 * Provides Greek text through ListResourceBundle for the same 16 keys that the other locale
 * bundles cover, from INVALID_ZIP to MSSG_VERTICAL_EXIST_ERROR. Through ResourceBundle.getBundle
 * it sits in front of the base bundle, which supplies English text for every key not listed here.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_el extends ListResourceBundle {


  /**
   * The deeper indentation from CREATED onward is only layout, and each row is still one key/value
   * pair of the same array. Rows split across lines, such as DOWNLOADED_AND_COMPACTED and
   * MSSG_VERTICAL_EXIST_ERROR, still hold exactly two elements.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",             "Δεν είναι δυνατή η εισαγωγή του επιλεγμένου " +
          "συνόλου διαμόρφωσης. Αν το σύνολο διαμόρφωσης είναι κατεστραμμένο, " +
          "δημιουργήστε ένα νέο σύνολο και εισαγάγετέ το χωρίς να πραγματοποιήσετε " +
          "αλλαγές μετά την εξαγωγή."},
      {"NOT_STARTED",             "Δεν έχει ξεκινήσει"},
      {"IN_PROGRESS",             "Σε εξέλιξη"},
      {"SUCCESS",                 "Ολοκληρώθηκε με επιτυχία"},
      {"ERRORED",                 "Σφάλμα"},
      {"DOWNLOADED",              "Έγινε λήψη"},
      {"DOWNLOADED_AND_COMPACTED",
         "Έγινε λήψη και συμπίεση"},
         {"CREATED",             "Δημιουργήθηκε"},
         {"LOADED",              "Φορτώθηκε"},
         {"COMPACTED",           "Συμπιέστηκε"},
         {"BACKUP_DONE",         "Ολοκληρώθηκε η δημιουργία εφεδρικών αντιγράφων"},
         {"APPLIED_COMPACTED",   "Εφαρμόστηκε και συμπιέστηκε"},
         {"RESTORED",            "Επαναφέρθηκε"},
         {"ABORT_IN_PROGRESS",   "Ματαίωση σε εξέλιξη"},
         {"ABORTED",             "Ματαιώθηκε"},
         {"MSSG_VERTICAL_EXIST_ERROR",
           "Μια άλλη κάθετη εφαρμογή είναι ήδη εγκατεστημένη στο " +
                   "τρέχον περιβάλλον."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
