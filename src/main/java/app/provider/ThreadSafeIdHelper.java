/*
 * Lazily creates one shared IdFetcher through IdProvider and uses it to return an identifier off
 * the main thread, giving null when no fetcher was created or fetching throws.
 */
package app.provider;

import android.content.Context;
import android.os.Looper;
import oaid.IdProvider;

public class ThreadSafeIdHelper {

    public static boolean initialized = false;
    public static IdFetcher fetcher;

    public static void ensureInitialized(Context context) {
        // The initialized flag stays true even when createFetcher returns null, so creation is
        // attempted once.
        if (fetcher == null && !initialized) {
            synchronized (ThreadSafeIdHelper.class) {
                // The check is repeated under the class lock so that two racing threads cannot
                // both create a fetcher.
                if (fetcher == null && !initialized) {
                    fetcher = IdProvider.createFetcher(context);
                    initialized = true;
                }
            }
        }
    }

    public static synchronized String getId(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null");
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        ensureInitialized(context);

        IdFetcher current = fetcher;
        if (current != null) {
            try {
                return current.fetchId(context);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

}
