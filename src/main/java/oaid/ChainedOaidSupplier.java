/*
 * Supplies an OAID through OuidSdk. The SDK is initialized lazily on the first call that has a
 * non-null context, and the method returns null unless the SDK reports that it is initialized.
 */
package oaid;

import android.content.Context;
import oaid.core.core.device.logging.OaidLogger;
import app.ouid.OuidSdk;
import app.provider.IdFetcher;

public class ChainedOaidSupplier implements IdFetcher {
    public boolean initialized = false;

    @Override
    public String fetchId(Context context) {
        if (context == null) {
            return null;
        }
        // Initialization runs once per instance, and later calls only ask whether the SDK is
        // ready.
        if (!initialized) {
            OuidSdk.init(context);
            initialized = true;
        }

        boolean supported = OuidSdk.isInitialized();
        OaidLogger.log("getOAID", "isSupported", supported);
        if (!supported) {
            return null;
        }
        return OuidSdk.getOuid(context);
    }
}
