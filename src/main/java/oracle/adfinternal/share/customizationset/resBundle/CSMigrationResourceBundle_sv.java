/*
 * Holds the Swedish (_sv) texts for the sixteen keys, handed to ResourceBundle.getBundle through
 * getContents for locales whose language is sv; lookups of other keys go on to the parent bundle.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_sv extends ListResourceBundle {
    /**
     * A word broken across two literals, as in the first entry, is rejoined exactly, since +
     * inserts nothing between the pieces. None of the values holds a {n} placeholder, so no
     * argument formatting is needed on them.
     */
    static final Object[][] contents = {
        {
            "INVALID_ZIP",
            "Du kan inte importera den valda konfigurationsupps\u00e4ttningen. Om konfigurationsupps" +
            "\u00e4ttningen \u00e4r skadad skapar du en ny upps\u00e4ttning och importerar den utan att " +
            "g\u00f6ra n\u00e5gra \u00e4ndringar efter exporten."
         },  {
            "NOT_STARTED",
            "Inte p\u00e5b\u00f6rjad"
         },  {
            "IN_PROGRESS",
            "P\u00e5g\u00e5r"
         },  {
            "SUCCESS",
            "Utf\u00f6rd"
         },   {
            "ERRORED",
            "Fel"
         },   {
            "DOWNLOADED",
            "Nedladdad"
         },   {
            "DOWNLOADED_AND_COMPACTED",
            "Nedladdad och komprimerad"
         },    {
            "CREATED",
            "Skapad"
         },     {
            "LOADED",
            "Laddad"
         },   {
            "COMPACTED",
            "Komprimerad"
         },    {
            "BACKUP_DONE",
            "S\u00e4kerhetskopiering slutf\u00f6rd"
         },  {
            "APPLIED_COMPACTED",
            "Anv\u00e4nd och komprimerad"
         },  {
            "RESTORED",
            "\u00c5terst\u00e4lld"
         },  {
            "ABORT_IN_PROGRESS",
            "Avbrytning p\u00e5g\u00e5r"
         },  {
            "ABORTED",
            "Avbruten"
         },  {
            "MSSG_VERTICAL_EXIST_ERROR",
            "En annan vertikal \u00e4r redan installerad i den aktuella milj\u00f6n."
         },
    };

    /**
     * The order of the rows does not matter to lookups, because ListResourceBundle moves them into
     * a map keyed by each row's first element.
     */
    protected Object[][] getContents(){
      return contents;
    }
}
