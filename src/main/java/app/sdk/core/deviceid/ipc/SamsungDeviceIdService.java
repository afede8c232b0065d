/*
 * Binder interface for a remote device-ID service, laid out like an AIDL-generated stub.
 * asInterface returns the in-process implementation when the binder has one. Otherwise it wraps
 * the binder in Proxy, which marshals each getDeviceId call into parcels and sends it across the
 * process boundary.
 */
package app.sdk.core.deviceid.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SamsungDeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    public static abstract class Stub extends Binder implements SamsungDeviceIdService {
        public static SamsungDeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // The descriptor must match the one the service registers, and a local object
                // found under it is used directly without IPC.
                IInterface iin = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                return iin != null && iin instanceof SamsungDeviceIdService ? (SamsungDeviceIdService) iin : new Proxy(binder);
            }
        }

        public static class Proxy implements SamsungDeviceIdService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Transaction code 1 must match the code the remote side dispatches to
                    // getDeviceId. Flags 0 make the call synchronous, so it blocks until the reply
                    // arrives.
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply before the string is
                    // read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels go back to the pool even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
