package oracle.adf.share.customizationset;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the implementations of the spi interfaces that the host environment provides.
 */
public class CSMigratorServiceProvider {

    /**
     * The first implementation of serviceInterface registered under META-INF/services, looked up
     * through the class loader of caller (the system class loader when caller has none); null when
     * the host provides none.
     */
    public static Object findService(Class<?> serviceInterface, Class<?> caller) {
        Iterator<?> services = ServiceLoader.load(serviceInterface, caller.getClassLoader()).iterator();
        return services.hasNext() ? services.next() : null;
    }
}
