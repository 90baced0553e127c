/*
 * Gives Thai (_th) text for the sixteen keys, written entirely as Unicode escapes.
 * ResourceBundle.getBundle chooses this class for locales whose language is th, calls getContents
 * once, and serves getString from the resulting map. Any key absent here is resolved through the
 * parent bundle instead.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

/**
 * Must remain a public class with a usable no-argument constructor, because getBundle instantiates
 * it by name; the name suffix alone ties it to the th locale.
 */
public class CSMigrationResourceBundle_th extends ListResourceBundle {
    /**
     * Most values are cut into many short literals joined with +, and the cuts are purely
     * cosmetic: the pieces form one constant string with nothing added between them. Spaces that
     * belong in the text are therefore carried inside the literals, as at the end of several
     * INVALID_ZIP pieces, and deleting one changes the displayed message. Escapes are turned into
     * characters before parsing, so a bad hex digit is a compile error and not a runtime one.
     */
    static final Object[][] contents = {
        {
            "INVALID_ZIP",
            "\u0E04\u0E38\u0E13\u0E44\u0E21\u0E48\u0E2A\u0E32" +
            "\u0E21\u0E32\u0E23\u0E16\u0E2D\u0E34\u0E21\u0E1B" +
            "\u0E2D\u0E23\u0E4C\u0E15\u0E0A\u0E38\u0E14\u0E04\u0E2D\u0E19\u0E1F\u0E34\u0E40\u0E01\u0E2D\u0E40" +
            "\u0E23\u0E0A\u0E31\u0E19\u0E17\u0E35\u0E48\u0E40\u0E25\u0E37\u0E2D\u0E01 " +
            "\u0E2B\u0E32\u0E01\u0E0A\u0E38\u0E14\u0E04\u0E2D\u0E19\u0E1F\u0E34\u0E40\u0E01\u0E2D" +
            "\u0E40\u0E23\u0E0A\u0E31\u0E19\u0E40\u0E2A\u0E35\u0E22\u0E2B\u0E32\u0E22 " +
            "\u0E43\u0E2B\u0E49\u0E2A\u0E23\u0E49\u0E32\u0E07\u0E0A\u0E38\u0E14\u0E43\u0E2B\u0E21\u0E48 " +
            "\u0E41\u0E25\u0E30\u0E2D\u0E34\u0E21\u0E1B\u0E2D\u0E23\u0E4C\u0E15\u0E42\u0E14\u0E22" +
            "\u0E44\u0E21\u0E48\u0E15\u0E49\u0E2D\u0E07\u0E14\u0E33\u0E40\u0E19\u0E34\u0E19\u0E01\u0E32" +
            "\u0E23\u0E40\u0E1B\u0E25\u0E35\u0E48\u0E22\u0E19\u0E41\u0E1B\u0E25\u0E07\u0E43\u0E14" +
            "\u0E46 " +
            "\u0E2B\u0E25\u0E31\u0E07\u0E08\u0E32\u0E01\u0E40\u0E2D" +
            "\u0E47\u0E01\u0E0B\u0E4C\u0E1B\u0E2D\u0E23\u0E4C\u0E15"
         },  {
            "NOT_STARTED",
            "\u0E44\u0E21\u0E48\u0E44\u0E14\u0E49\u0E40\u0E23" +
            "\u0E34\u0E48\u0E21\u0E15\u0E49\u0E19"
         },  {
            "IN_PROGRESS",
            "\u0E01\u0E33\u0E25\u0E31\u0E07\u0E14\u0E33" +
            "\u0E40\u0E19\u0E34\u0E19\u0E01\u0E32\u0E23"
         },  {
            "SUCCESS",
            "\u0E2A\u0E33\u0E40\u0E23\u0E47\u0E08"
         },   {
            "ERRORED",
            "\u0E02\u0E49\u0E2D\u0E1C" +
            "\u0E34\u0E14\u0E1E\u0E25\u0E32\u0E14"
         },   {
            "DOWNLOADED",
            "\u0E14\u0E32\u0E27\u0E19\u0E4C" +
            "\u0E42\u0E2B\u0E25\u0E14\u0E41\u0E25\u0E49\u0E27"
         },   {
            "DOWNLOADED_AND_COMPACTED",
            "\u0E14\u0E32\u0E27\u0E19\u0E4C" +
            "\u0E42\u0E2B\u0E25\u0E14\u0E41\u0E25\u0E30\u0E22" +
            "\u0E48\u0E2D\u0E02\u0E19\u0E32\u0E14\u0E41" +
            "\u0E25\u0E49\u0E27"
         },   {
            "CREATED",
            "\u0E2A\u0E23\u0E49\u0E32\u0E07\u0E41\u0E25\u0E49" +
            "\u0E27"
         },   {
            "LOADED",
            "\u0E42\u0E2B\u0E25\u0E14\u0E41\u0E25\u0E49" +
            "\u0E27"
         },    {
            "COMPACTED",
            "\u0E22\u0E48\u0E2D\u0E02\u0E19\u0E32\u0E14" +
            "\u0E41\u0E25\u0E49\u0E27"
         },  {
            "BACKUP_DONE",
            "\u0E01\u0E32\u0E23\u0E2A\u0E33\u0E23\u0E2D" +
            "\u0E07\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25" +
            "\u0E40\u0E2A\u0E23\u0E47\u0E08\u0E2A\u0E21"+
            "\u0E1A\u0E39\u0E23\u0E13\u0E4C"
         },  {
            "APPLIED_COMPACTED",
            "\u0E19\u0E33\u0E44\u0E1B\u0E43\u0E0A\u0E49" +
            "\u0E41\u0E25\u0E30\u0E22\u0E48\u0E2D\u0E02" +
            "\u0E19\u0E32\u0E14\u0E41\u0E25\u0E49\u0E27"
         },  {
            "RESTORED",
            "\u0E40\u0E23\u0E35\u0E22" +
            "\u0E01\u0E04\u0E37\u0E19\u0E41" +
            "\u0E25\u0E49\u0E27"
         },  {
            "ABORT_IN_PROGRESS",
            "\u0E01\u0E33\u0E25\u0E31\u0E07" +
            "\u0E14\u0E33\u0E40\u0E19\u0E34" +
            "\u0E19\u0E01\u0E32\u0E23\u0E25\u0E49" +
            "\u0E21\u0E40\u0E25\u0E34\u0E01"
         },  {
            "ABORTED",
            "\u0E25\u0E49\u0E21\u0E40\u0E25\u0E34" +
            "\u0E01\u0E41\u0E25\u0E49\u0E27"
         },  {
            "MSSG_VERTICAL_EXIST_ERROR",
            "\u0E21\u0E35\u0E01\u0E32\u0E23" +
            "\u0E15\u0E34\u0E14\u0E15\u0E31" +
            "\u0E49\u0E07\u0E41\u0E2D\u0E1B" +
            "\u0E1E\u0E25\u0E34\u0E40\u0E04" +
            "\u0E0A\u0E31\u0E19\u0E40\u0E09" +
            "\u0E1E\u0E32\u0E30\u0E14\u0E49" +
            "\u0E32\u0E19\u0E2D\u0E37\u0E48" +
            "\u0E19\u0E43\u0E19\u0E23\u0E30" +
            "\u0E1A\u0E1A\u0E1B\u0E31\u0E08" +
            "\u0E08\u0E38\u0E1A\u0E31\u0E19" +
            "\u0E41\u0E25\u0E49\u0E27"
         },
    };

    /**
     * Called by ListResourceBundle on the first lookup, which copies each pair into its map. A
     * duplicate key would let the later row win silently, and a null element would make that first
     * load throw NullPointerException. The sixteen pairs here match the key set of the sibling
     * locale bundles.
     */
    protected Object[][] getContents(){
      return contents;
    }
}
