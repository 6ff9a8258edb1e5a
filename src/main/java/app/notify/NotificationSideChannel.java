/*
 * Binder interface with a single one-way call, notify, that carries a package name, id, tag and an
 * optional Notification across processes. Callers wrap a received IBinder with
 * NotificationSideChannelStub.asInterface. The receiving side subclasses the stub and implements
 * notify, which onTransact calls after unmarshalling the fields. The proxy's write order and
 * onTransact's read order must stay identical, since the parcel carries no field names.
 */
package app.notify;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    /**
     * The proxy writes this string as an interface token and onTransact checks it with
     * enforceInterface, so both sides must compute the same value.
     */
    String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void notify(String packageName, int id, String tag, Notification notification) throws RemoteException;

    class ParcelHelper {
        /**
         * Writes a presence flag, 1 followed by the value or just 0 for null. onTransact reads
         * this flag before deciding whether to build a Notification.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel p, T value, int flags) {
            if (value != null) {
                p.writeInt(1);
                value.writeToParcel(p, flags);
                return;
            }
            p.writeInt(0);
        }
    }

    abstract class NotificationSideChannelStub extends Binder implements NotificationSideChannel {

        private static class Proxy implements NotificationSideChannel {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void notify(String packageName, int id, String tag, Notification notification) throws RemoteException {
                Parcel p = Parcel.obtain();
                try {
                    p.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
                    p.writeString(packageName);
                    p.writeInt(id);
                    p.writeString(tag);
                    ParcelHelper.writeNullableParcelable(p, notification, 0);
                    // Code 1 must match the check in onTransact. With FLAG_ONEWAY, transact does
                    // not wait for the receiver and no reply parcel is used, hence null.
                    this.remote.transact(1, p, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to its pool even if transact throws.
                    p.recycle();
                }
            }
        }

        public static NotificationSideChannel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local NotificationSideChannel registered under DESCRIPTOR is used directly. Any
            // other binder, including a remote one, is wrapped in a Proxy.
            IInterface iInterface = binder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
            if (!(iInterface instanceof NotificationSideChannel)) {
                return new Proxy(binder);
            }
            return (NotificationSideChannel) iInterface;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(NotificationSideChannel.DESCRIPTOR);
                String packageName = data.readString();
                int id = data.readInt();
                String tag = data.readString();
                // A flag of 0 means the sender passed a null notification.
                Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                notify(packageName, id, tag, notification);
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
