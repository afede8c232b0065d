/*
 * Binder client for a remote ID-query service. asInterface returns the in-process implementation
 * when the binder holds one under DESCRIPTOR. Otherwise it wraps the binder in a Proxy that packs
 * each queryId call into transaction code 1 and reads back a single string.
 */
package sdk.core.internal.rpc.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * openid aidl
 */
public interface IOpenID extends IInterface {

    abstract class Stub extends Binder implements IOpenID {

        /**
         * Interface token written first in every request; the receiving side checks it, so it must
         * match that side's descriptor exactly.
         */
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

        public static IOpenID asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            final IInterface iInterface = b.queryLocalInterface(DESCRIPTOR);
            // A local object is used directly, which skips parceling when the service runs in the
            // same process.
            if (iInterface != null && iInterface instanceof IOpenID) {
                return (IOpenID) iInterface;
            }
            return new Proxy(b);
        }

        public static class Proxy implements IOpenID {

            public IBinder remote;

            public Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The three strings are written in the same order the service reads them, so
             * reordering the arguments breaks the call.
             */
            public String queryId(final String packageName, final String serviceName, final String action) throws RemoteException {
                String result = null;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(serviceName);
                    data.writeString(action);
                    // Flag 0 makes this a synchronous call that blocks until the reply parcel is
                    // filled.
                    remote.transact(1, data, reply, 0);
                    // An exception raised by the service is rethrown here, before the result
                    // string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
