/*
 * Value type wrapping an int code; the five constants cover codes 0 through 4, and equality and
 * hashing depend only on that code, so new ConfigSource(1) equals SECONDARY.
 */
package app.instance;

import java.util.Arrays;

public final class ConfigSource {
    public static final ConfigSource DEFAULT = new ConfigSource(0);
    public static final ConfigSource QUATERNARY = new ConfigSource(3);
    public static final ConfigSource QUINARY = new ConfigSource(4);
    public static final ConfigSource SECONDARY = new ConfigSource(1);
    public static final ConfigSource TERTIARY = new ConfigSource(2);
    public final int code;

    public ConfigSource(int code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals these constants even with
        // the same code.
        if (o != null && ConfigSource.class == o.getClass() && this.code == ((ConfigSource) o).code) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hash(Integer.valueOf(this.code));
    }

    public final int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
