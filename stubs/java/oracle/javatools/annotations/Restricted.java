// Stand-in for the oracle.javatools annotation @Restricted: marks methods of restricted use.
package oracle.javatools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Restricted {
}
