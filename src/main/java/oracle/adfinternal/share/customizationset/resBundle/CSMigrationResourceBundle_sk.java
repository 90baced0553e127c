/*
 * Supplies the Slovak (_sk) values for the same sixteen keys, which ResourceBundle.getBundle reads
 * through getContents when the requested locale's language is sk. Key spelling must match the
 * callers' getString arguments exactly, including case, or the lookup falls through to the parent
 * bundle or ends in MissingResourceException.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_sk extends ListResourceBundle {
    /**
     * Values mix plain ASCII with Unicode escapes, and upper- or lower-case hex digits in an
     * escape give the same character. The + in the first entry only splits one long constant over
     * two lines.
     */
    static final Object[][] contents = {
        {
            "INVALID_ZIP",
            "Nem\u00f4\u017eete importova\u0165 vybran\u00fa konfigura\u010dn\u00fa mno\u017einu. Ak je konfigura\u010dn\u00e1 mno\u017eina po\u0161koden\u00e1, vytvorte " +
            "nov\u00fa mno\u017einu a importujte ju bez toho, aby ste po exporte vykonali nejak\u00e9 zmeny."
         },  {
            "NOT_STARTED",
            "Nespusten\u00e9"
         },  {
            "IN_PROGRESS",
            "Prebieha spracovanie"
         },  {
            "SUCCESS",
            "\u00daspe\u0161n\u00e9"
         },   {
            "ERRORED",
            "Chyba"
         },   {
            "DOWNLOADED",
            "Stiahnut\u00e9"
         },   {
            "DOWNLOADED_AND_COMPACTED",
            "Stiahnut\u00e9 a komprimovan\u00e9"
         },    {
            "CREATED",
            "Vytvoren\u00e9"
         },     {
            "LOADED",
            "Zaveden\u00e9"
         },   {
            "COMPACTED",
            "Komprimovan\u00e9"
         },    {
            "BACKUP_DONE",
            "Z\u00e1lohovanie dokon\u010den\u00e9"
         },  {
            "APPLIED_COMPACTED",
            "Pou\u017eit\u00e9 a komprimovan\u00e9"
         },  {
            "RESTORED",
            "Obnoven\u00e9"
         },  {
            "ABORT_IN_PROGRESS",
            "Prebieha preru\u0161enie"
         },  {
            "ABORTED",
            "Preru\u0161en\u00e9"
         },  {
            "MSSG_VERTICAL_EXIST_ERROR",
            "V aktu\u00e1lnom prostred\u00ed je u\u017e nain\u0161talovan\u00e1 in\u00e1 vertik\u00e1lna " +
            "aplik\u00e1cia."
         },
    };

    /**
     * Returns the shared static array itself; ListResourceBundle builds its lookup map from it on
     * first use.
     */
    protected Object[][] getContents(){
      return contents;
    }
}
