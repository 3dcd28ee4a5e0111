package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class that must keep its name (it is reached by name, not only from code).
 */
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
