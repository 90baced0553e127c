package oracle.adf.share.customizationset.spi;

import java.util.Map;

/**
 * Host service that runs the REST operations of the target environment ("UPLOADTOTARGET",
 * "GETSYNCLABLE"). The reply is XML carrying a status and a message.
 */
public interface CSMigratorServiceInterface {

    String invokeRestService(String operation, Map<String, String> params) throws Exception;
}
