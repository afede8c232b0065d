/*
 * Returns the OAID from VendorIdHelper, which judges support from the given context. Support is
 * checked and logged on every call, and a null context or no support yields null.
 */
package oaid;

import android.content.Context;
import oaid.core.core.device.logging.OaidLogger;
import app.provider.IdFetcher;
import oaid.core.core.device.vendor.VendorIdHelper;

public class VendorOaidSupplier implements IdFetcher {
    @Override
    public String fetchId(Context context) {
        if (context == null) {
            return null;
        }

        boolean supported = VendorIdHelper.isSupported(context);
        OaidLogger.log("getOAID", "isSupported", supported);
        if (!supported) {
            return null;
        }
        return VendorIdHelper.getOaid(context);
    }

}
