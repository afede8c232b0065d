/*
 * Closes streams and other closeables without throwing: null is skipped and an IOException is
 * logged through SecurityLog rather than passed on.
 */
package app.security.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils {

    public static void closeSecure(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                SecurityLog.logError("IOUtil", "closeSecure IOException");
            }
        }

    }

    /**
     * Overloads for input and output streams both delegate to closeSecure.
     */
    public static void closeQuietly(InputStream inputStream) {
        closeSecure(inputStream);
    }

    public static void closeQuietly(OutputStream outputStream) {
        closeSecure(outputStream);
    }

}
