/*
 * Supplies Romanian text for the status labels and error messages of customization set migration.
 * Java's ListResourceBundle finds each message by its key in the table that getContents returns.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_ro extends ListResourceBundle
{
    /**
     * Each row pairs a lookup key with its message text. A null key or value makes
     * ListResourceBundle throw NullPointerException when the table is first read.
     */
    static final Object[][] contents =
      {
        {"INVALID_ZIP","Nu puteţi importa setul de personalizări selectat. Dacă setul de personalizări este corupt. creaţi un nou set şi importaţi-l fără a efectua modificări după export."},
        {"NOT_STARTED","Nu a fost pornit"},
        {"IN_PROGRESS","În curs"},
        {"SUCCESS","Reuşit"},
        {"ERRORED","Eroare"},
        {"DOWNLOADED","Descărcat"},
        {"DOWNLOADED_AND_COMPACTED","Descărcat şi compactat"},
        {"CREATED","Creat"},
        {"LOADED","Încărcat"},
        {"COMPACTED","Compactat"},
        {"BACKUP_DONE","Copie de siguranţă finalizată"},
        {"APPLIED_COMPACTED","Aplicat şi compactat"},
        {"RESTORED","Restabilit"},
        {"ABORT_IN_PROGRESS","Abandonare în curs"},
        {"ABORTED","Abandonat"},
        { "MSSG_VERTICAL_EXIST_ERROR","Altă verticală este instalată deja în meniul curent." }
        };   
        
    /**
     * Returns the shared static array itself, which ListResourceBundle loads into its lookup map
     * on first use.
     */
    protected Object[][] getContents()
    {
        return contents;
    } 
}
