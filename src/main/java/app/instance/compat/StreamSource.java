package app.instance.compat;

import java.io.InputStream;

@Deprecated
public abstract class StreamSource {
    /**
     * Subclasses supply the stream; load never reaches it.
     */
    public abstract InputStream openStream();

    // Always fails with a NullPointerException.
    public final void load() {
        throw null;
    }
}
