/*
 * Adds no members of its own; its only constructor just calls the parent's no-argument
 * constructor.
 */
package oracle.adfinternal.share.customizationset.resBundle;

public class CSMigrationResourceBundle_en extends CSMigrationResourceBundle {
    public CSMigrationResourceBundle_en() {
        super();
    }
}
