package com.yy.pushsvc.services.outline.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the service returns from onBind; the bound client uses it to register its
 * IPushUnreadCallback.
 */
public interface IPushSvcInterface extends IInterface {

    void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IPushSvcInterface {
        /**
         * Proxy and Stub must use the same descriptor; enforceInterface rejects a parcel whose
         * token differs.
         */
        private static final String DESCRIPTOR =
                "com.yy.pushsvc.services.outline.aidl.IPushSvcInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPushSvcInterface asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            // In the same process the Stub itself is returned, so calls skip parceling.
            IInterface localIInterface = paramIBinder.queryLocalInterface(DESCRIPTOR);
            if ((localIInterface != null) && ((localIInterface instanceof IPushSvcInterface))) {
                return (IPushSvcInterface) localIInterface;
            }
            return new Proxy(paramIBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setDispacthUnreadMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null callback and clears the service's field.
                    // Nothing is written to reply because the call is one-way.
                    this.setDispacthUnreadMsg(IPushUnreadCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Class implementing the interface
         */
        public static class Proxy
                implements IPushSvcInterface {


            private IBinder mRemote;

            public Proxy(IBinder paramIBinder) {
                this.mRemote = paramIBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setDispacthUnreadMsg(IPushUnreadCallback paramIPushUnreadCallback) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(this.getInterfaceDescriptor());
                    localParcel.writeStrongBinder(paramIPushUnreadCallback != null ? paramIPushUnreadCallback.asBinder() : null);
                    // FLAG_ONEWAY returns without waiting for the service, so no reply parcel is
                    // passed.
                    mRemote.transact(Stub.TRANSACTION_setDispacthUnreadMsg, localParcel, null, FLAG_ONEWAY);
                } finally {
                    localParcel.recycle();
                }
            }
        }

        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION; both processes must agree on it.
         */
        public static final int TRANSACTION_setDispacthUnreadMsg = 1;
    }
}
