// Stand-in for the oracle.javatools annotation @Concealed: marks types and methods that are not public API.
package oracle.javatools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Concealed {
}
