package app.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The position of a getter among its class's fields, starting at 1.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Meta {
    /**
     * Kept at run time and allowed only on methods, so reflection over getters can read this
     * number.
     */
    int value();
}
