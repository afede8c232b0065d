/*
 * Contract for objects that produce an identifier string from an Android Context.
 */
package app.provider;

import android.content.Context;

public interface IdFetcher {
    
    String fetchId(Context context);

}
