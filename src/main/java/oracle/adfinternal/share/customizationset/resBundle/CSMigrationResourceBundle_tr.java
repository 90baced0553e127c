/*
 * Provides Turkish (_tr) text for the sixteen keys as a ListResourceBundle that
 * ResourceBundle.getBundle selects for locales whose language is tr; unlisted keys resolve through
 * the parent bundle.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_tr extends ListResourceBundle {
    /**
     * Most rows put the key and value on one line, which is only layout: every row is still a
     * two-element array with the key at index 0 and the text at index 1.
     */
    static final Object[][] contents = {
        {
            "INVALID_ZIP",
            "Se\u00E7ili konfig\u00FCrasyon k\u00FCmesini i\u00E7e " +
            "aktaramazs\u0131n\u0131z. Konfig\u00FCrasyon k\u00FCmesi " +
            "bozulduysa, yeni bir set olu\u015Fturun ve d\u0131\u015Fa " +
            "aktar\u0131m sonras\u0131nda hi\u00E7bir " +
            "de\u011Fi\u015Fiklik yapmadan i\u00E7e aktar\u0131n."
         },  {
            "NOT_STARTED","Ba\u015Flat\u0131lmad\u0131"
         },  {
            "IN_PROGRESS","Devam ediyor"
         },  {
            "SUCCESS","Ba\u015Far\u0131l\u0131"
         },   {
            "ERRORED","Hata"
         },   {
            "DOWNLOADED","\u0130ndirildi"
         },   {
            "DOWNLOADED_AND_COMPACTED","\u0130ndirildi ve s\u0131k\u0131\u015Ft\u0131r\u0131ld\u0131"
         },    {
            "CREATED","Yarat\u0131ld\u0131"
         },     {
            "LOADED","Y\u00FCklendi"
         },   {
            "COMPACTED","S\u0131k\u0131\u015Ft\u0131r\u0131ld\u0131"
         },    {
            "BACKUP_DONE","Yedekleme tamamland\u0131"
         },    {
            "APPLIED_COMPACTED","Uyguland\u0131 ve s\u0131k\u0131\u015Ft\u0131r\u0131ld\u0131"
         },{
            "RESTORED","Geri Y\u00FCklendi"
         },  {
            "ABORT_IN_PROGRESS","Devam edeni durdur"
         },  {
            "ABORTED","Durduruldu"
         },  {
            "MSSG_VERTICAL_EXIST_ERROR",
            "Ge\u00E7erli ortama ba\u015Fka bir Dikey " +
            "Uygulama zaten y\u00FCklendi."
         },
    };

    /**
     * Invoked once per bundle instance to load the map that getString reads; a repeated key here
     * would overwrite the earlier entry without warning.
     */
    protected Object[][] getContents(){
      return contents;
    }
}
