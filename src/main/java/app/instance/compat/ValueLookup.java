/*
 * Looks up a string value by key with a default.
 */
package app.instance.compat;

public interface ValueLookup {
    String lookup(String key, String defaultValue);
}
