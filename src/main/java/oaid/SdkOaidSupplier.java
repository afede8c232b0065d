/*
 * Returns the OAID from SdkHelper, checking and logging support on every call. It yields null for
 * a null context or when the helper reports no support.
 */
package oaid;

import android.content.Context;
import oaid.core.core.device.logging.OaidLogger;
import app.provider.IdFetcher;
import oaid.core.core.device.sdk.SdkHelper;

public class SdkOaidSupplier implements IdFetcher {


    @Override
    public String fetchId(Context context) {
        if (context == null) {
            return null;
        }

        boolean supported = SdkHelper.isSupported();
        OaidLogger.log("getOAID", "isSupported", supported);
        if (!supported) {
            return null;
        }
        return SdkHelper.getOaid(context);
    }

}
