// Stand-in for JDeveloper's @Concealed: marks types and methods that are not public API.
package oracle.javatools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Concealed {
}
