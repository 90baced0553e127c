/*
 * Offers one restricted entry point that creates a customization-set MDS object by passing all
 * seven arguments unchanged to CSMigratorUIUtil.generateCSMDSObject. It adds two trailing false
 * flags and keeps no state of its own.
 */
package oracle.adf.share.customizationset.util;

import javax.xml.parsers.ParserConfigurationException;

import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;
import oracle.javatools.annotations.Restricted;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.ReadOnlyStoreException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;

public class CSMigratorPublicUtil {
    @Restricted
    public static void generateCSMDSObject(Number mdsFileId,
                                    Number customizationSetID,
                                    String customizationSetName,
                                    String modules, 
                                    String description, 
                                    String mode, 
                                    String patchLevel) throws ParserConfigurationException, 
                                                              MetadataExistsException, 
                                                              ReferenceException, 
                                                              ReadOnlyStoreException, 
                                                              UnsupportedUpdateException, 
                                                              MDSIOException, 
                                                              ConcurrentMOChangeException, 
                                                              ValidationException, 
                                                              MDSException {

        // Callers cannot choose the two extra arguments because they are fixed to false here, and
        // every declared exception is passed straight up from the delegate.
        CSMigratorUIUtil.generateCSMDSObject(mdsFileId, customizationSetID, customizationSetName, modules, description, mode, patchLevel, false, false);
    }
}
