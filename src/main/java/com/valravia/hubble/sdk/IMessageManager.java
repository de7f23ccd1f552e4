/*
 * Defines the calls the app process makes into the upload service and carries them over Binder. A
 * caller gets an IMessageManager from Stub.asInterface. In the same process that is the Stub
 * itself; otherwise it is a Proxy that packs each call's arguments into a Parcel, tags it with a
 * transaction code, and waits in transact until the service answers. On the service side,
 * Stub.onTransact checks the interface token, unpacks the arguments in exactly the order the Proxy
 * wrote them, and calls the matching abstract method the service implements. The two halves share
 * only DESCRIPTOR and the TRANSACTION_ codes, so both sides must change together.
 */
package com.valravia.hubble.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.SystemInfo;

import java.util.Map;

/**
 * The upload service's binder interface (the Java form of its AIDL): the app process hands events
 * and settings to UploadService through it.
 */
public interface IMessageManager extends IInterface {

    /**
     * The message may be null: it travels as a presence flag, 1 or 0, followed by its own parcel
     * form only when present, so a null argument reaches the service as null.
     */
    void addMessage(Message message) throws RemoteException;

    /**
     * The raw Map goes through Parcel.writeMap, so its keys and values must be types Parcel can
     * write, and the service always receives a HashMap whatever Map type was passed.
     */
    void singleSend(Map paramsMap) throws RemoteException;

    void sendDBMessage() throws RemoteException;

    void startTimerTask() throws RemoteException;

    void stopTimerTask() throws RemoteException;

    /**
     * Booleans cross the process boundary as an int, 1 for true and 0 for false, and the receiving
     * side treats any nonzero value as true.
     */
    void setRestrictNetwork(boolean isRestrictNetwork) throws RemoteException;

    void setReportNetwork(int networkType) throws RemoteException;

    void setTimeTaskInterval(int interval) throws RemoteException;

    /**
     * A null mode is allowed, because Parcel writes and reads a null string as null.
     */
    void setReportMode(String mode) throws RemoteException;

    void setDelayCount(int count) throws RemoteException;

    void setReportCount(int reportCount) throws RemoteException;

    void setDebug(String name) throws RemoteException;

    void setEnableCollectUserData(boolean enable) throws RemoteException;

    /**
     * SystemInfo uses the same presence flag as Message, so null is passed through.
     */
    void setSystemInfo(SystemInfo systemInfo) throws RemoteException;

    void setDefaultAppInfo(AppInfo appInfo) throws RemoteException;

    void sendAppStartEvent() throws RemoteException;

    /**
     * Bundles nine settings into one transaction, so the service gets them all in a single call.
     * The seven plain values are written first, then SystemInfo and AppInfo each behind its own
     * presence flag.
     */
    void init(boolean isRestrictNetwork, int networkType, String reportMode, int delayCount, int reportCount, String logLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo appInfo) throws RemoteException;

    void sendPerformanceMessage(Message msg) throws RemoteException;

    /**
     * The state int is passed through unchanged; this interface gives it no meaning.
     */
    void onAppStateChanged(int state) throws RemoteException;

    void sendInstantMessage(Message msg) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IMessageManager {
        /**
         * Interface token. The proxy writes it first in every request and the stub checks it with
         * enforceInterface. It is also the key under which attachInterface registers the local
         * object. Changing it on only one side makes every cross-process call fail.
         */
        private static final String DESCRIPTOR = "com.valravia.hubble.sdk.IMessageManager";

        /**
         * Transaction codes are offsets from IBinder.FIRST_CALL_TRANSACTION, which is 1. So
         * addMessage is code 1 and sendInstantMessage, at offset 19, is code 20. Caller and
         * service must use the same numbering, so inserting a method anywhere but the end shifts
         * every later code.
         */
        static final int TRANSACTION_addMessage = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_singleSend = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendDBMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startTimerTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopTimerTask = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setRestrictNetwork = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setReportNetwork = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setTimeTaskInterval = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setReportMode = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setDelayCount = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setReportCount = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setDebug = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setEnableCollectUserData = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setSystemInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setDefaultAppInfo = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_sendAppStartEvent = IBinder.FIRST_CALL_TRANSACTION + 15;
        /**
         * Gives init the offset 16, that is code 17. onTransact's switch dispatches on these exact
         * values, so the constant and its case must stay paired.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_sendPerformanceMessage = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_onAppStateChanged = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_sendInstantMessage = IBinder.FIRST_CALL_TRANSACTION + 19;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on its binder returns
         * it. That is what lets asInterface skip the Proxy for callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMessageManager interface, generating a proxy if needed.
         */
        public static IMessageManager asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy, so callers must check the
            // result.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the registered object only when the binder lives in this
            // process. Calls then go straight to the implementation with no parceling, so
            // arguments are passed by reference instead of being written and read back.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageManager) {
                return (IMessageManager) iin;
            }
            // For a binder from another process, every call is marshalled by a Proxy, and each
            // call to asInterface creates a new one around the same binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, whereas Proxy hands back the remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is Binder's query for the interface name. Answering with
            // DESCRIPTOR lets the other side see which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Every case follows the same pattern: check the token, read the arguments in the
                // Proxy's write order, call the implementation, then write an empty exception
                // header so Proxy's readException returns normally. Returning true tells Binder
                // the code was handled.
                case TRANSACTION_addMessage: {
                    // enforceInterface reads the token the Proxy wrote first and throws if it is
                    // not DESCRIPTOR. It also moves the read position past the token to the first
                    // argument.
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is the presence flag. A 0 means the caller passed null and
                    // nothing else was written for this argument; otherwise the Message's own
                    // fields follow.
                    Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                    this.addMessage(message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_singleSend: {
                    data.enforceInterface(DESCRIPTOR);
                    // The concrete stub subclass's class loader is used to rebuild any custom
                    // parcelable values inside the map; the result is always a HashMap.
                    Map paramsMap = data.readHashMap(getClass().getClassLoader());
                    this.singleSend(paramsMap);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendDBMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendDBMessage();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startTimerTask: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startTimerTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopTimerTask: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopTimerTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRestrictNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans arrive as ints, and any nonzero value reads as true.
                    boolean isRestrictNetwork = data.readInt() != 0;
                    this.setRestrictNetwork(isRestrictNetwork);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setReportNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    int networkType = data.readInt();
                    this.setReportNetwork(networkType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTimeTaskInterval: {
                    data.enforceInterface(DESCRIPTOR);
                    int interval = data.readInt();
                    this.setTimeTaskInterval(interval);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setReportMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives back null when the caller sent null.
                    String mode = data.readString();
                    this.setReportMode(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDelayCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int count = data.readInt();
                    this.setDelayCount(count);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setReportCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int reportCount = data.readInt();
                    this.setReportCount(reportCount);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDebug: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    this.setDebug(name);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnableCollectUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    this.setEnableCollectUserData(enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSystemInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    SystemInfo systemInfo = data.readInt() != 0 ? SystemInfo.CREATOR.createFromParcel(data) : null;
                    this.setSystemInfo(systemInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDefaultAppInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    AppInfo appInfo = data.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(data) : null;
                    this.setDefaultAppInfo(appInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendAppStartEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendAppStartEvent();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reads must mirror Proxy.init exactly. For example, init(true, 2, mode,
                    // 5, 20, level, false, null, info) is read as 1, 2, mode, 5, 20, level, 0,
                    // then 0 for the missing SystemInfo, then 1 followed by the AppInfo fields.
                    // Dropping or reordering one read would shift every later value.
                    boolean isRestrictNetwork = data.readInt() != 0;
                    int networkType = data.readInt();
                    String reportMode = data.readString();
                    int delayCount = data.readInt();
                    int reportCount = data.readInt();
                    String logLevel = data.readString();
                    boolean enableCollectUserData = data.readInt() != 0;
                    // Each info object has its own flag, so either one can be null independently
                    // of the other.
                    SystemInfo systemInfo = data.readInt() != 0 ? SystemInfo.CREATOR.createFromParcel(data) : null;
                    AppInfo appInfo = data.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(data) : null;
                    this.init(isRestrictNetwork, networkType, reportMode, delayCount, reportCount, logLevel, enableCollectUserData, systemInfo, appInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPerformanceMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    Message msg = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                    this.sendPerformanceMessage(msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    // The state value is handed on exactly as the caller wrote it.
                    this.onAppStateChanged(state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendInstantMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag-then-fields layout as addMessage. Only the transaction code tells
                    // the service which method to run.
                    Message msg = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                    this.sendInstantMessage(msg);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's default handling, which covers Binder's
                    // own system codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client half used across processes. It holds the remote binder and turns each method into
         * one synchronous transaction, keeping no other state.
         */
        private static class Proxy implements IMessageManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so callers can hand it on or run
                // binder operations on it directly.
                return mRemote;
            }

            @Override
            public void addMessage(Message message) throws RemoteException {
                // Both parcels come from Parcel's shared pool and must go back through recycle.
                // The finally block does this even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written before any argument, because the stub's
                    // enforceInterface reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag the stub reads back; on null only the 0 is written
                    // and the message body is skipped.
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call: the thread blocks until the service's
                    // onTransact has run and written its reply.
                    mRemote.transact(Stub.TRANSACTION_addMessage, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply. After
                    // writeNoException it just consumes the empty header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void singleSend(Map paramsMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap accepts only keys and values Parcel knows how to write, and throws
                    // on others before anything is sent.
                    _data.writeMap(paramsMap);
                    mRemote.transact(Stub.TRANSACTION_singleSend, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendDBMessage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With no arguments, the request carries only the interface token, and the
                    // code alone selects the action.
                    mRemote.transact(Stub.TRANSACTION_sendDBMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startTimerTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startTimerTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopTimerTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopTimerTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRestrictNetwork(boolean isRestrictNetwork) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the boolean as 1 or 0, the form the stub decodes with a nonzero
                    // test.
                    _data.writeInt(isRestrictNetwork ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setRestrictNetwork, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setReportNetwork(int networkType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(networkType);
                    mRemote.transact(Stub.TRANSACTION_setReportNetwork, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTimeTaskInterval(int interval) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The interval is sent as is; no range check happens on this side.
                    _data.writeInt(interval);
                    mRemote.transact(Stub.TRANSACTION_setTimeTaskInterval, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setReportMode(String mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so the service can receive a null mode.
                    _data.writeString(mode);
                    mRemote.transact(Stub.TRANSACTION_setReportMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDelayCount(int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    mRemote.transact(Stub.TRANSACTION_setDelayCount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setReportCount(int reportCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reportCount);
                    mRemote.transact(Stub.TRANSACTION_setReportCount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDebug(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_setDebug, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnableCollectUserData(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setEnableCollectUserData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSystemInfo(SystemInfo systemInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (systemInfo != null) {
                        _data.writeInt(1);
                        // SystemInfo writes its own fields after the flag. Its write order must
                        // match SystemInfo.CREATOR, which the stub uses to read it back.
                        systemInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setSystemInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDefaultAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (appInfo != null) {
                        _data.writeInt(1);
                        appInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setDefaultAppInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendAppStartEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_sendAppStartEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void init(boolean isRestrictNetwork, int networkType, String reportMode, int delayCount, int reportCount, String logLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo appInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes stay in the stub's read order for init: the seven settings first,
                    // then each info object behind its own flag.
                    _data.writeInt(isRestrictNetwork ? 1 : 0);
                    _data.writeInt(networkType);
                    _data.writeString(reportMode);
                    _data.writeInt(delayCount);
                    _data.writeInt(reportCount);
                    _data.writeString(logLevel);
                    _data.writeInt(enableCollectUserData ? 1 : 0);
                    // SystemInfo's flag and body are written before AppInfo's, matching the stub,
                    // which reads SystemInfo first.
                    if (systemInfo != null) {
                        _data.writeInt(1);
                        systemInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (appInfo != null) {
                        _data.writeInt(1);
                        appInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendPerformanceMessage(Message msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendPerformanceMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAppStateChanged(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The state int is written unchanged and read back unchanged by the stub.
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onAppStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendInstantMessage(Message msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag-then-fields layout as the other Message calls, so a null message
                    // is delivered as null.
                    if (msg != null) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Uses the sendInstantMessage code. Sending this layout under a different
                    // Message code would run a different service method on the same data.
                    mRemote.transact(Stub.TRANSACTION_sendInstantMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
