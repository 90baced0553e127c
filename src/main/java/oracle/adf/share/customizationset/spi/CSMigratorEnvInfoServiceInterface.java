package oracle.adf.share.customizationset.spi;

/**
 * Host service that describes the environments, by key: "SOURCE", "TARGET", "TARGET_POD_NAME".
 */
public interface CSMigratorEnvInfoServiceInterface {

    String getEnvironmentInfo(String key) throws Exception;
}
