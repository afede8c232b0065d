/*
 * Fetches a string by key, with a fallback value supplied.
 */
package app.instance.compat;

public interface StringProvider {
    String getString(String key, String defaultValue);
}
