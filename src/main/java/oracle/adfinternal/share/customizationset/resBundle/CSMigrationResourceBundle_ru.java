/*
 * Provides Russian-locale text for sixteen message keys through the ListResourceBundle contract.
 * ResourceBundle.getBundle picks this class for locales whose language is ru, because its name is
 * the shared base name plus _ru in the same package. A key missing here falls back to the parent
 * bundle in the chain that getBundle builds.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

/**
 * Stays public with the implicit no-argument constructor, since getBundle creates the bundle
 * reflectively; renaming or moving the class hides it from ru lookups.
 */
public class CSMigrationResourceBundle_ru extends ListResourceBundle {
    /**
     * Each row is one pair, with the key first and the display text second. Unicode escapes are
     * turned into characters before the literal is parsed, so the file stays ASCII. A line break
     * in the text must therefore be written as \n and not as a Unicode escape, which would end the
     * literal. Pieces joined with + form one constant with no separator between them.
     */
    static final Object[][] contents = {
        {
            "INVALID_ZIP",
            "\u041D\u0435\u0432\u043E\u0437\u043C\u043E\u0436\u043D\u043E \u0438\u043C\u043F\u043E\u0440\u0442\u0438\u0440\u043E\u0432\u0430\u0442\u044C " +
            "\u0432\u044B\u0431\u0440\u0430\u043D\u043D\u044B\u0439 \u043D\u0430\u0431\u043E\u0440 " +
            "\u043A\u043E\u043D\u0444\u0438\u0433\u0443\u0440\u0430\u0446\u0438\u0439. \u0415\u0441\u043B\u0438 " +
            "\u043D\u0430\u0431\u043E\u0440 \u043F\u043E\u0432\u0440\u0435\u0436\u0434\u0435\u043D, " +
            "\u0441\u043E\u0437\u0434\u0430\u0439\u0442\u0435 \u043D\u043E\u0432\u044B\u0439 \u043D\u0430\u0431\u043E\u0440 " +
            "\u0438 \u0438\u043C\u043F\u043E\u0440\u0442\u0438\u0440\u0443\u0439\u0442\u0435 \u0435\u0433\u043E, " +
            "\u043D\u0435 \u0432\u043D\u043E\u0441\u044F \u0438\u0437\u043C\u0435\u043D\u0435\u043D\u0438\u044F " +
            "\u043F\u043E\u0441\u043B\u0435 \u044D\u043A\u0441\u043F\u043E\u0440\u0442\u0430."
         },  {
            "NOT_STARTED",
            "\u041D\u0435 \u0437\u0430\u043F\u0443\u0449\u0435\u043D\u043E"
         },  {
            "IN_PROGRESS",
            "\u0412\u044B\u043F\u043E\u043B\u043D\u044F\u0435\u0442\u0441\u044F"
         },  {
            "SUCCESS",
            "\u0412\u044B\u043F\u043E\u043B\u043D\u0435\u043D\u043E \u0443" +
            "\u0441\u043F\u0435\u0448\u043D\u043E"
         },   {
            "ERRORED",
            "\u041E\u0448\u0438\u0431\u043A\u0430"
         },   {
            "DOWNLOADED",
            "\u0417\u0430\u0433\u0440\u0443\u0436\u0435\u043D\u043E \u0438\u0437 " +
            "\u0441\u0435\u0442\u0438"
         },   {
            "DOWNLOADED_AND_COMPACTED",
            "\u0417\u0430\u0433\u0440\u0443\u0436\u0435\u043D\u043E \u0438\u0437 " +
            "\u0441\u0435\u0442\u0438 \u0438 \u0441\u0436\u0430\u0442\u043E"
         },    {
            "CREATED",
            "\u0421\u043E\u0437\u0434\u0430\u043D\u043E"
         },     {
            "LOADED",
            "\u0417\u0430\u0433\u0440\u0443\u0436\u0435\u043D\u043E"
         },   {
            "COMPACTED",
            "\u0421\u0436\u0430\u0442\u043E"
         },    {
            "BACKUP_DONE",
            "\u0420\u0435\u0437\u0435\u0440\u0432\u043D\u043E\u0435 \u043A\u043E\u043F\u0438\u0440\u043E\u0432\u0430\u043D\u0438\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043D\u043E"
         },  {
            "APPLIED_COMPACTED",
            "\u041F\u0440\u0438\u043C\u0435\u043D\u0435\u043D\u043E \u0438 \u0441\u0436\u0430\u0442\u043E"
         },  {
            "RESTORED",
            "\u0412\u043E\u0441\u0441\u0442\u0430\u043D\u043E\u0432\u043B\u0435\u043D\u043E"
         },  {
            "ABORT_IN_PROGRESS",
            "\u0412\u044B\u043F\u043E\u043B\u043D\u044F\u0435\u0442\u0441\u044F \u043F\u0440\u0435\u0440\u044B\u0432\u0430\u043D\u0438\u0435"
         },  {
            "ABORTED",
            "\u041F\u0440\u0435\u0440\u0432\u0430\u043D\u043E"
         },  {
            "MSSG_VERTICAL_EXIST_ERROR",
            "\u0412 \u0442\u0435\u043A\u0443\u0449\u0435\u0439 \u0441\u0440\u0435\u0434\u0435 \u0443\u0436\u0435 \u0443\u0441\u0442\u0430\u043D" +
            "\u043E\u0432\u043B\u0435\u043D\u043E \u0434\u0440\u0443\u0433\u043E\u0435 \u0441\u043F\u0435\u0446\u0438" +
            "\u0430\u043B\u0438\u0437\u0438\u0440\u043E\u0432\u0430\u043D\u043D\u043E\u0435 \u043F\u0440\u0438\u043B\u043E" +
            "\u0436\u0435\u043D\u0438\u0435."
         },
    };

    /**
     * Read once, on the first lookup, and copied into the bundle's own map; later lookups never
     * touch the array again. A repeated key would silently replace the earlier row, and a null key
     * or value makes that first load throw NullPointerException.
     */
    protected Object[][] getContents(){
      return contents;
    }
}
