/*
 * Gets the OAID from an IdServiceClient that each instance binds once, on its first call with a
 * non-null context, while remembering whether the bind succeeded. Later calls reuse that result
 * and read the OAID only while the client is connected.
 */
package oaid;

import android.content.Context;
import oaid.core.core.device.logging.OaidLogger;
import app.provider.IdFetcher;
import oaid.core.core.device.service.IdServiceClient;

public class ServiceOaidSupplier implements IdFetcher {
    public IdServiceClient service;
    public boolean initialized;
    public boolean supported;

    public ServiceOaidSupplier() {
        initialized = false;
        supported = false;
    }

    @Override
    public String fetchId(Context context) {
        if (context == null) {
            return null;
        }
        // A bind that returns anything but 1 is not retried, since initialized stays true.
        if (!initialized) {
            service = new IdServiceClient();
            // A result of 1 means the service could be bound
            supported = service.bind(context, null) == 1;
            initialized = true;
        }
        OaidLogger.log("getOAID", "isSupported", supported);
        if (!supported) {
            return null;
        }
        // A client that is supported but not yet connected yields null.
        if (service.isConnected()) {
            return service.getOaid();
        }
        return null;
    }

}
