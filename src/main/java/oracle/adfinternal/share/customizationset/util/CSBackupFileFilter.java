package oracle.adfinternal.share.customizationset.util;

import java.io.File;
import java.io.FileFilter;

import oracle.javatools.annotations.Concealed;

/**
 * Picks the backup jars of customization sets, CS_<mdsFileId>_BACKUP.jar, e.g. "CS_42_BACKUP.jar".
 * The module backups (<module>/CS_<module>_BACKUP.jar) lie in sub folders and are not picked.
 */
@Concealed
public class CSBackupFileFilter implements FileFilter {

    public boolean accept(File file) {
        String fileName = file.getName();
        return file.isFile() && fileName.startsWith("CS_") && fileName.endsWith("_BACKUP.jar");
    }
}
