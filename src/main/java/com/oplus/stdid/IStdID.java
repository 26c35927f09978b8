/*
 * Defines a Binder interface with one call, getId, which takes three strings and returns one. Stub
 * unmarshals transaction code 1 into getId and writes the result back, while subclasses supply
 * getId itself.
 */
package com.oplus.stdid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStdID extends IInterface {
    String getId(String packageName, String signature, String type);

    public abstract class Stub extends Binder implements IStdID {

        /**
         * Registers this object under the descriptor, so a local queryLocalInterface lookup with
         * the same string returns it directly.
         */
        public Stub() {
            attachInterface(this, "com.oplus.stdid.IStdID");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface-descriptor query is answered by writing the descriptor; any code other
            // than it and 1 falls to the Binder default.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    // Reads the three strings in the order the caller wrote them: package name,
                    // signature, type.
                    data.enforceInterface("com.oplus.stdid.IStdID");
                    String appId = data.readString();
                    String callSign = data.readString();
                    String type = data.readString();
                    String id = getId(appId, callSign, type);
                    // The no-exception header precedes the string, so a proxy's readException
                    // succeeds before it reads the result.
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                }
            }
            reply.writeString("com.oplus.stdid.IStdID");
            return true;
        }
    }
}
