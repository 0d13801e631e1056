/*
 * Defines a Binder IPC contract through which a caller can run a word query against a user
 * dictionary service, ask about Chinese support, and ask for the selected language id and whether
 * the language changed. Stub is the receiving side: onTransact checks the interface token,
 * dispatches on the transaction code to the abstract methods, and writes a no-exception marker
 * followed by the result. Proxy is the calling side: each method writes the token and any argument
 * into a Parcel, transacts with the matching code, rethrows any remote exception and then reads
 * the result. asInterface chooses between the in-process object and a Proxy.
 */
package com.ixnotec.xt9.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IUserDictionaryConfig extends IInterface {
    /**
     * Only the filter string crosses the process boundary; results come back by being read into
     * the list the caller passes, so that list is the output.
     */
    void query(String s, List<String> list) throws RemoteException;

    boolean isSupportChineseTraditional() throws RemoteException;

    boolean isSupportChineseSimplify() throws RemoteException;

    int getCurrentUserSelectedLanguageId() throws RemoteException;

    boolean isLanguageChange() throws RemoteException;

    public static abstract class Stub extends Binder implements IUserDictionaryConfig {
        /**
         * Every Proxy call writes this string as the interface token and every numbered Stub case
         * checks it with enforceInterface, so both sides must use the same descriptor.
         */
        private static final String DESCRIPTOR = "com.ixnotec.xt9.input.IUserDictionaryConfig";
        /**
         * These codes must match the case labels in onTransact and the literal codes Proxy passes
         * to transact, which repeat the numbers rather than referencing these constants.
         */
        static final int TRANSACTION_getCurrentUserSelectedLanguageId = 4;
        static final int TRANSACTION_isLanguageChange = 5;
        static final int TRANSACTION_isSupportChineseSimplify = 3;
        static final int TRANSACTION_isSupportChineseTraditional = 2;
        static final int TRANSACTION_query = 1;

        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface return it, so
            // asInterface hands in-process callers the object itself instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process and implements the interface. Otherwise it returns a Proxy that forwards every
         * call over the binder.
         */
        public static IUserDictionaryConfig asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IUserDictionaryConfig)) {
                return new Proxy(obj);
            }
            return (IUserDictionaryConfig) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This is shared by the boolean cases and starts false on each call. It becomes true
            // only when the implementation returns true, and is then written as 1, or 0 otherwise.
            boolean _result = false;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The receiving side always hands query an empty list, because the caller's
                    // list contents are never sent; whatever the implementation adds is written
                    // back in the reply.
                    List<String> _arg1 = new ArrayList<>();
                    query(_arg0, _arg1);
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before reading any value.
                    reply.writeNoException();
                    reply.writeStringList(_arg1);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = isSupportChineseTraditional();
                    reply.writeNoException();
                    if (_result2) {
                        _result = true;
                    }
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = isSupportChineseSimplify();
                    reply.writeNoException();
                    if (_result3) {
                        _result = true;
                    }
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    int _result4 = getCurrentUserSelectedLanguageId();
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result5 = isLanguageChange();
                    reply.writeNoException();
                    if (_result5) {
                        _result = true;
                    }
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                // This code is answered with the descriptor string without checking an interface
                // token, unlike the numbered cases.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder and turns each interface call into a synchronous transact with
         * flags 0.
         */
        private static class Proxy implements IUserDictionaryConfig {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void query(String filter, List<String> wordList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Both Parcels are taken from the pool and recycled in finally, so they are
                // returned even when transact or readException throws.
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(filter);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _reply.readStringList(wordList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isSupportChineseTraditional() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Booleans travel as ints, and any nonzero value reads as true.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isSupportChineseSimplify() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getCurrentUserSelectedLanguageId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isLanguageChange() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
