// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field a response may leave out or give in an unusable form; it then keeps its Java
 * default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Optional {
}
