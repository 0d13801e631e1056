/*
 * Binder IPC contract of the user dictionary service, in the same form as IUserDictionaryConfig:
 * a caller adds, finds, walks, updates and deletes the words of a named user dictionary ("alpha" or
 * "chinese"), and asks about the input sequence and mode. Stub is the receiving side and Proxy the
 * calling side; UserWord arguments travel both ways, so words that find, getFirst and getNext fill
 * come back into the caller's object.
 */
package com.ixnotec.xt9.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException when the call crosses processes. For add, delete, find,
 * getFirst, getNext and update, the Proxy reads the word that the service returns back into the
 * caller's UserWord object.
 */
public interface IUserDictionary extends IInterface {
    boolean add(String dict, UserWord word) throws RemoteException;

    boolean delete(String dict, UserWord word) throws RemoteException;

    boolean find(String dict, UserWord word) throws RemoteException;

    /**
     * getFirst and getNext return their word through the argument. Over the Proxy, the service's
     * word is copied into the object that was passed, so the caller reads each result from that
     * same object.
     */
    boolean getFirst(String dict, UserWord word) throws RemoteException;

    boolean getNext(String dict, UserWord word) throws RemoteException;

    /**
     * Both words are sent, but only wordNew is written back into the caller's object; wordOld
     * travels one way.
     */
    boolean update(String dict, UserWord wordOld, UserWord wordNew) throws RemoteException;

    /**
     * This is the only call whose reply carries a word and no boolean. It returns null when the
     * service's reply marks the word as absent.
     */
    UserWord getCurrentUserWord() throws RemoteException;

    void resetCurrentUserWord() throws RemoteException;

    boolean start(String name) throws RemoteException;

    void finish(String name) throws RemoteException;

    boolean hasActiveSequence(String name) throws RemoteException;

    boolean isStrokeOrBPMFMode() throws RemoteException;

    boolean isPinyinMode() throws RemoteException;

    /**
     * Receiving side: a service subclasses it and implements the interface methods. onTransact
     * decodes each incoming call into one of them and encodes the result into the reply.
     */
    public static abstract class Stub extends Binder implements IUserDictionary {
        /**
         * Written as the interface token by the Proxy, checked by enforceInterface in onTransact,
         * and used as the key for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.ixnotec.xt9.input.IUserDictionary";
        /**
         * The codes run from 1 to 13 with no gaps, and the six calls that carry a UserWord (add to
         * update) come first. The range test in onTransact and every code <= TRANSACTION_update
         * test on both sides rely on this order.
         */
        static final int TRANSACTION_add = 1;
        static final int TRANSACTION_delete = 2;
        static final int TRANSACTION_find = 3;
        static final int TRANSACTION_getFirst = 4;
        static final int TRANSACTION_getNext = 5;
        static final int TRANSACTION_update = 6;
        static final int TRANSACTION_getCurrentUserWord = 7;
        static final int TRANSACTION_resetCurrentUserWord = 8;
        static final int TRANSACTION_start = 9;
        static final int TRANSACTION_finish = 10;
        static final int TRANSACTION_hasActiveSequence = 11;
        static final int TRANSACTION_isStrokeOrBPMFMode = 12;
        static final int TRANSACTION_isPinyinMode = 13;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface in the same process get it
            // back from queryLocalInterface and call it directly instead of through a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into the interface. A null binder gives null, a binder whose local
         * interface is an IUserDictionary is returned as is, and any other binder is wrapped in a
         * Proxy that sends transactions.
         */
        public static IUserDictionary asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IUserDictionary)) {
                return new Proxy(obj);
            }
            return (IUserDictionary) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /** A UserWord argument: a 0 marks null, else the word follows. */
        private static UserWord readWord(Parcel data) {
            return data.readInt() != 0 ? UserWord.CREATOR.createFromParcel(data) : null;
        }

        /**
         * Writes the same 1/0 marker that readWord expects, then the word. The Stub and the Proxy
         * both use these two helpers, so arguments and replies share one layout.
         */
        private static void writeWord(Parcel reply, UserWord word) {
            if (word != null) {
                reply.writeInt(1);
                word.writeToParcel(reply);
            } else {
                reply.writeInt(0);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For this code the stub writes only its descriptor string into the reply and reads
            // nothing from data.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 13 go to Binder's own handling, so the switch below only ever
            // sees this interface's codes.
            if (code < TRANSACTION_add || code > TRANSACTION_isPinyinMode) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose interface token is not DESCRIPTOR before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            boolean result = false;
            // Stays null for the calls that carry no word. It is only written back for codes up to
            // TRANSACTION_update, where it holds the word the method may have filled in.
            UserWord word = null;
            switch (code) {
                case TRANSACTION_add:
                case TRANSACTION_delete:
                case TRANSACTION_find:
                case TRANSACTION_getFirst:
                case TRANSACTION_getNext: {
                    String dict = data.readString();
                    word = readWord(data);
                    // One branch for the five calls with the same (name, word) arguments. For
                    // example, code 3 reaches find, and code 5 falls through every test to
                    // getNext.
                    result = code == TRANSACTION_add ? add(dict, word)
                            : code == TRANSACTION_delete ? delete(dict, word)
                            : code == TRANSACTION_find ? find(dict, word)
                            : code == TRANSACTION_getFirst ? getFirst(dict, word) : getNext(dict, word);
                    break;
                }
                case TRANSACTION_update: {
                    String dict = data.readString();
                    // The old word is read before the new one, in the same order that Proxy.call
                    // writes them. Only the new word, kept in word, is returned in the reply.
                    UserWord wordOld = readWord(data);
                    word = readWord(data);
                    result = update(dict, wordOld, word);
                    break;
                }
                // Returns early because this reply has no boolean, only the no-exception header
                // and the word with its marker, which Proxy.getCurrentUserWord reads with
                // readWord.
                case TRANSACTION_getCurrentUserWord:
                    reply.writeNoException();
                    writeWord(reply, getCurrentUserWord());
                    return true;
                // The void calls (resetCurrentUserWord and finish) return with only the
                // no-exception header, and their Proxy methods read nothing more.
                case TRANSACTION_resetCurrentUserWord:
                    resetCurrentUserWord();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_start:
                    result = start(data.readString());
                    break;
                case TRANSACTION_finish:
                    finish(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hasActiveSequence:
                    result = hasActiveSequence(data.readString());
                    break;
                case TRANSACTION_isStrokeOrBPMFMode:
                    result = isStrokeOrBPMFMode();
                    break;
                // Because of the range test and the earlier cases, only TRANSACTION_isPinyinMode
                // reaches this branch.
                default:
                    result = isPinyinMode();
                    break;
            }
            // Reply layout for the boolean calls: no-exception header, result as 1 or 0, then for
            // codes 1 to 6 the word with its marker. Proxy.call reads these fields in the same
            // order.
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            if (code <= TRANSACTION_update) {
                writeWord(reply, word);
            }
            return true;
        }

        /**
         * Calling side, used when the binder belongs to another process. Each method packs its
         * arguments into a parcel, sends it with transact and unpacks the reply.
         */
        private static class Proxy implements IUserDictionary {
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

            /**
             * Sends the arguments; a boolean result comes back, and then the last word, which is
             * read back into the caller's object.
             */
            private boolean call(int code, String name, UserWord wordOld, UserWord word) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only isStrokeOrBPMFMode and isPinyinMode pass a null name. Their Stub cases
                    // read no string, so nothing is written for them.
                    if (name != null) {
                        _data.writeString(name);
                    }
                    if (code == TRANSACTION_update) {
                        writeWord(_data, wordOld);
                    }
                    if (code <= TRANSACTION_update) {
                        writeWord(_data, word);
                    }
                    // Flags 0 make a blocking call that waits until the service has filled in the
                    // reply.
                    this.mRemote.transact(code, _data, _reply, 0);
                    // Rethrows on this side any exception that the service wrote into the reply
                    // instead of the no-exception header.
                    _reply.readException();
                    boolean result = _reply.readInt() != 0;
                    // The returned word is copied only when the reply marks it as present and the
                    // caller passed an object to receive it; otherwise only the boolean is used.
                    if (code <= TRANSACTION_update && _reply.readInt() != 0 && word != null) {
                        word.readFromParcel(_reply);
                    }
                    return result;
                } finally {
                    // Both parcels go back to the pool in the finally block, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean add(String dict, UserWord word) throws RemoteException {
                return call(TRANSACTION_add, dict, null, word);
            }

            public boolean delete(String dict, UserWord word) throws RemoteException {
                return call(TRANSACTION_delete, dict, null, word);
            }

            public boolean find(String dict, UserWord word) throws RemoteException {
                return call(TRANSACTION_find, dict, null, word);
            }

            public boolean getFirst(String dict, UserWord word) throws RemoteException {
                return call(TRANSACTION_getFirst, dict, null, word);
            }

            public boolean getNext(String dict, UserWord word) throws RemoteException {
                return call(TRANSACTION_getNext, dict, null, word);
            }

            public boolean update(String dict, UserWord wordOld, UserWord wordNew) throws RemoteException {
                return call(TRANSACTION_update, dict, wordOld, wordNew);
            }

            public UserWord getCurrentUserWord() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getCurrentUserWord, _data, _reply, 0);
                    _reply.readException();
                    return readWord(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void resetCurrentUserWord() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_resetCurrentUserWord, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Goes through call with no word, so only the boolean is read back. The same holds for
             * hasActiveSequence.
             */
            public boolean start(String name) throws RemoteException {
                return call(TRANSACTION_start, name, null, null);
            }

            /**
             * Writes the name with no null check and reads no result, since the Stub's finish case
             * replies with the header only.
             */
            public void finish(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(name);
                    this.mRemote.transact(TRANSACTION_finish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean hasActiveSequence(String name) throws RemoteException {
                return call(TRANSACTION_hasActiveSequence, name, null, null);
            }

            public boolean isStrokeOrBPMFMode() throws RemoteException {
                return call(TRANSACTION_isStrokeOrBPMFMode, null, null, null);
            }

            public boolean isPinyinMode() throws RemoteException {
                return call(TRANSACTION_isPinyinMode, null, null, null);
            }
        }
    }
}
