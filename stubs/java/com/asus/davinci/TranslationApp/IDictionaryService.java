/*
 * Stand-in for the Binder contract of the outside translation service that DictionaryActivity
 * binds (the package its import names), in the generated-AIDL form, with only the calls that the
 * activity makes. See README.md.
 */
package com.asus.davinci.TranslationApp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDictionaryService extends IInterface {
    /** The dictionary words that start with the given word; null when there are none. */
    String[] getZHtoENWordList(String word) throws RemoteException;

    /** {phonetic, HTML page, word} for the word; the word is null when it is unknown. */
    String[] getPhoneticAndWebViewContent(String word, boolean flag) throws RemoteException;

    public static abstract class Stub extends Binder implements IDictionaryService {
        private static final String DESCRIPTOR = "com.asus.davinci.TranslationApp.IDictionaryService";
        static final int TRANSACTION_getZHtoENWordList = 1;
        static final int TRANSACTION_getPhoneticAndWebViewContent = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDictionaryService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDictionaryService)) {
                return new Proxy(obj);
            }
            return (IDictionaryService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getZHtoENWordList:
                    data.enforceInterface(DESCRIPTOR);
                    String[] list = getZHtoENWordList(data.readString());
                    reply.writeNoException();
                    reply.writeStringArray(list);
                    return true;
                case TRANSACTION_getPhoneticAndWebViewContent:
                    data.enforceInterface(DESCRIPTOR);
                    String word = data.readString();
                    String[] content = getPhoneticAndWebViewContent(word, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeStringArray(content);
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDictionaryService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            private String[] call(int code, String word, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(word);
                    if (code == TRANSACTION_getPhoneticAndWebViewContent) {
                        _data.writeInt(flag);
                    }
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String[] getZHtoENWordList(String word) throws RemoteException {
                return call(TRANSACTION_getZHtoENWordList, word, 0);
            }

            public String[] getPhoneticAndWebViewContent(String word, boolean flag) throws RemoteException {
                return call(TRANSACTION_getPhoneticAndWebViewContent, word, flag ? 1 : 0);
            }
        }
    }
}
