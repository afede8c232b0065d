/*
 * Returns the OAID from ProviderIdHelper after logging whether that helper reports support. A null
 * context or an unsupported helper yields null.
 */
package oaid;

import android.content.Context;
import oaid.core.core.device.helper.ProviderIdHelper;
import oaid.core.core.device.logging.OaidLogger;
import app.provider.IdFetcher;

public class ProviderOaidSupplier implements IdFetcher {
    @Override
    public String fetchId(Context context) {
        if (context == null) {
            return null;
        }

        // Support is checked again on every call rather than cached.
        boolean supported = ProviderIdHelper.isSupported();
        OaidLogger.log("getOAID", "isSupported", supported);
        if (!supported) {
            return null;
        }
        return ProviderIdHelper.getOaid(context);

    }


}
