/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package h9c.com.creditcard;

public final class Manifest {
    public static final class permission {
        public static final String creditcard = "getui.permission.GetuiService.h9c.com.creditcard";
    }
}
