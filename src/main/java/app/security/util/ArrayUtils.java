/*
 * Treats a null string array the same as one with no elements.
 */
package app.security.util;

public class ArrayUtils {

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }
}
