/*
 * Reads a string property by key, given a caller-supplied default.
 */
package app.instance.compat;

public interface PropertyReader {
    String read(String key, String defaultValue);
}
