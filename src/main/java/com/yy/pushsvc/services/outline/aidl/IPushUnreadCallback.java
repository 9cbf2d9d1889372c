package com.yy.pushsvc.services.outline.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implemented by the bound client. The service calls it to deliver fetched messages and to ask
 * whether an activity is in the foreground.
 */
public interface IPushUnreadCallback extends IInterface {

    void callback(PushUnreadMsg unreadMsg) throws RemoteException;

    boolean isActivityFrontGround() throws RemoteException;

    abstract class Stub extends Binder implements IPushUnreadCallback {

        private static final String DESCRIPTOR =
                "com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPushUnreadCallback interface,
         * generating a proxy if needed.
         */
        public static IPushUnreadCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPushUnreadCallback))) {
                return ((IPushUnreadCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callback:
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag written by Proxy.callback: 0 means a null
                    // message, otherwise a PushUnreadMsg follows.
                    callback(0 != data.readInt() ? PushUnreadMsg.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_isActivityFrontGround:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isFront = this.isActivityFrontGround();
                    // Must come before the result so that Proxy's readException finds no exception
                    // and then reads the int.
                    reply.writeNoException();
                    reply.writeInt(isFront ? 1 : 0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Class implementing the interface
         */
        public static class Proxy implements IPushUnreadCallback {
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
            public void callback(PushUnreadMsg unreadMsg) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(this.getInterfaceDescriptor());
                    // This flag must stay in front of the message body because the Stub reads it
                    // first.
                    if (null != unreadMsg) {
                        localParcel.writeInt(1);
                        unreadMsg.writeToParcel(localParcel, 0);
                    } else {
                        localParcel.writeInt(0);
                    }
                    // One-way: the service does not wait for the client, and exceptions thrown in
                    // the client are not reported back.
                    mRemote.transact(Stub.TRANSACTION_callback, localParcel, null, FLAG_ONEWAY);
                } finally {
                    localParcel.recycle();
                }
            }

            @Override
            public boolean isActivityFrontGround() throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Flags 0 make this a blocking call that waits for the client's reply.
                    mRemote.transact(Stub.TRANSACTION_isActivityFrontGround, localParcel, localParcel2, 0);
                    // Rethrows an exception the remote side wrote; otherwise the next int is the
                    // answer, with nonzero meaning true.
                    localParcel2.readException();
                    final int flag = localParcel2.readInt();
                    return flag != 0;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }
        }

        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION, and both sides must number the methods
         * the same way.
         */
        public static final int TRANSACTION_callback = 1;

        public static final int TRANSACTION_isActivityFrontGround = 2;
    }
}
