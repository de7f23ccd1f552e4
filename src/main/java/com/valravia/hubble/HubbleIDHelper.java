/*
 * Singleton that supplies device identifiers: a did, an OAID with a support flag, and lazily
 * cached android id, imei, uuid and device id. The synchronous getters look in memory, then shared
 * preferences, a content provider and the SD card, in that order. When those caches are empty, the
 * asynchronous getters queue the listener, bind IDService and send it a GET_ID message through a
 * Messenger. The reply reaches the main-thread handler, which caches the values, drains both
 * listener queues through onIdResult and unbinds. A five-second fallback answers still-queued
 * listeners with a locally created did if no reply comes first.
 */
package com.valravia.hubble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.valravia.hubble.listener.DidListener;
import com.valravia.hubble.listener.IDListener;
import com.valravia.hubble.listener.OAIDListener;
import com.valravia.hubble.utils.Constant;
import com.valravia.hubble.utils.CrashReporter;
import com.valravia.hubble.utils.LogLevel;
import com.valravia.hubble.utils.Logger;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 帮助获取did和oaid等id
 */
public class HubbleIDHelper {
    private Messenger mServerMessenger;
    /**
     * Runs on the main looper and reacts only to REPLY_ID messages; an exception here is printed
     * and reported, never rethrown.
     */
    private Handler mClientHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.arg1 == Constant.REPLY_ID) {

                    String did = msg.getData().getString(Constant.KEY_DID);
                    Logger.d("收到服务端消息 did:" + did);
                    String oaid = msg.getData().getString(Constant.KEY_OAID);
                    Logger.d("收到服务端消息 oaid:" + oaid);
                    boolean isSupport = msg.getData().getBoolean(Constant.KEY_IS_Support);
                    Logger.d("收到服务端消息 isSupport:" + isSupport);
                    // The did is cached even when null or empty, but getDidSync treats empty as
                    // missing, so it then falls through to the other caches.
                    mCacheDid = did;
                    if (isSupport) {
                        // An OAID from an unsupported device is passed to listeners but never
                        // cached, so getOaidSync keeps looking for it.
                        mCacheOAID = oaid;
                    }
                    onIdResult(did, oaid, isSupport);
                    // The binding is released after every reply, so the next request that misses
                    // the caches binds the service again.
                    unBindService();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReporter.postCatchedException(e);
            }
        }
    };
    /**
     * Sent as replyTo with each request, so the service's answer lands in mClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);
    private static volatile HubbleIDHelper instance;
    /**
     * Listeners waiting for a service reply; they are added and drained only while the instance
     * lock is held.
     */
    private final Queue<OAIDListener> mOAIDListeners = new LinkedList<>();
    private final Queue<DidListener> mDidListeners = new LinkedList<>();
    private String mCacheOAID;
    private String mCacheDid;
    private String mCacheAid;
    private SharedPreferences mPreferences;
    /**
     * Stored in the "sp_oaid" preferences; isSupportOaid reads it with a default of true, and
     * onIdResult writes it.
     */
    private static final String SUPPORT_OAID = "key_support_oaid";

    //服务连接
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServerMessenger = new Messenger(service);
            Logger.d("onServiceConnected");
            synchronized (HubbleIDHelper.this) {
                if (!mOAIDListeners.isEmpty() || !mDidListeners.isEmpty()) {
                    sendGetIdMessageToServer();
                } else {
                    unBindService();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("onServiceDisconnected");
            mServerMessenger = null;
        }
    };
    private Intent mServiceIntent;

    private Context mContext;
    private String mImei;
    private String mUuid;
    private String mDeviceId;

    private HubbleIDHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // The application context is kept, so the singleton does not hold the caller's context.
        mContext = context.getApplicationContext();
        mPreferences = context.getSharedPreferences("sp_oaid", Context.MODE_PRIVATE);
        Logger.setDebug(LogLevel.debug);
    }

    /**
     * Fallback posted by sendPreventCrash; it answers every queued listener with a did from
     * createDidByAid, an empty OAID and support false.
     */
    private Runnable mCrashRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (HubbleIDHelper.this) {
                //不能获取oaid，获取本地aid
                String did = DeviceIDUtils.createDidByAid(mContext);
                onIdResult(did, "", false);
                unBindService();
            }
        }
    };

    /**
     * Removes the pending fallback first, so the listeners are not answered twice. The support
     * flag is written only while the stored value is false, so it cannot go from true back to
     * false. For example, a reply with true stores true, and a later fallback with false is
     * skipped. Each queue is polled until empty, did listeners before OAID listeners, so each
     * listener is called once.
     */
    private synchronized void onIdResult(String did, String oaid, boolean isSupport) {
        mClientHandler.removeCallbacks(mCrashRunnable);
        if (!mPreferences.getBoolean(SUPPORT_OAID, false)) {
            mPreferences.edit().putBoolean(SUPPORT_OAID, isSupport).apply();
        }
        for (; ; ) {
            DidListener event = mDidListeners.poll();
            if (event == null) {
                break;
            }
            event.onResult(did);
        }
        for (; ; ) {
            OAIDListener event = mOAIDListeners.poll();
            if (event == null) {
                break;
            }
            event.onResult(isSupport, oaid);
        }
    }

    /**
     * Double-checked locking on a volatile field; the context is used only by the first successful
     * call.
     */
    public static HubbleIDHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (HubbleIDHelper.class) {
                if (instance == null) {
                    instance = new HubbleIDHelper(context);
                }
            }
        }
        return instance;
    }

    private void startService() {
        // bindService is always issued from the main thread; calls from other threads are posted
        // to mClientHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mServiceIntent = new Intent(mContext, IDService.class);
            mContext.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            mClientHandler.post(new Runnable() {
                @Override
                public void run() {
                    mServiceIntent = new Intent(mContext, IDService.class);
                    mContext.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
                }
            });
        }
    }

    private void sendPreventCrash() {
        // Every request posts another copy of the runnable; removeCallbacks in onIdResult removes
        // all pending copies.
        mClientHandler.postDelayed(mCrashRunnable, 5000);
    }

    private void sendGetIdMessageToServer() {
        // Does nothing while unbound; a failed send is only printed, and the queued listeners then
        // wait for the fallback.
        if (mServerMessenger != null) {
            Message message = Message.obtain();
            message.replyTo = mClientMessenger;
            message.arg1 = Constant.GET_ID;
            try {
                mServerMessenger.send(message);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void unBindService() {
        // Only unbinds while a messenger is held, so a second call, or a call after
        // onServiceDisconnected, does nothing.
        if (mServerMessenger != null) {
            try {
                Logger.d("unBindService");
                mContext.unbindService(mConnection);
                mContext.stopService(mServiceIntent);
                mServerMessenger = null;
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReporter.postCatchedException(e);
            }
        }
    }

    /**
     * 获取aid
     */
    public String getAid() {
        // Only a non-empty android id is cached, so an empty or failed lookup is retried on the
        // next call; the result can be null.
        try {
            if (!TextUtils.isEmpty(mCacheAid)) {
                Logger.d("aid走内存缓存");
                return mCacheAid;
            }
            String aid = DeviceIDUtils.getAndroidId(mContext);
            if (!TextUtils.isEmpty(aid)) {
                mCacheAid = aid;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.postCatchedException(e);
        }
        return mCacheAid;
    }

    /**
     * 获取oaid和did
     * 可选oaid是否成功 ,如果不是必须，建议可用did
     * 可用方法 getOaid和getDid
     * 不可用方法getOaidSync和getDidSync
     */

    public void getHubbleId(final IDListener idListener) {
        // Requests the did with isGetDid true, then the OAID from inside the did callback, and
        // hands both to idListener together.
        getDid(new DidListener() {
            @Override
            public void onResult(final String did) {
                getOaid(new OAIDListener() {
                    @Override
                    public void onResult(boolean support, String oaid) {
                        idListener.onResult(did, oaid, support);
                    }
                });
            }
        }, true);
    }

    /**
     * 同步获取did
     */
    public synchronized String getDidSync(boolean isGetDid) {
        // Each lookup assigns mCacheDid before testing it, so an empty result is overwritten by
        // the next source.
        if (!TextUtils.isEmpty(mCacheDid)) {
            Logger.d("回调did走内存缓存:" + mCacheDid);
            return mCacheDid;
        } else if (!TextUtils.isEmpty(mCacheDid = DeviceIDUtils.getDidFromSP(mContext))) {
            Logger.d("回调did走sp缓存:" + mCacheDid);
            return mCacheDid;
        } else if (!TextUtils.isEmpty(mCacheDid = DeviceIDUtils.getDidFromContentProvider(mContext))) {
            Logger.d("回调did走ContentProvider缓存:" + mCacheDid);
            return mCacheDid;
        } else if (!TextUtils.isEmpty(mCacheDid = DeviceIDUtils.getDidFromSD(mContext))) {
            Logger.d("回调did走sd缓存:" + mCacheDid);
            return mCacheDid;
        } else {
            boolean supportOaid = isSupportOaid();
            // With isGetDid true on a device that may support OAID, an empty string makes getDid
            // wait for the service instead of creating a did here. For example, with API 24 or
            // later and no stored flag, isSupportOaid returns true, so the result is "".
            if (isGetDid && supportOaid) {
                return "";
            }
            //oaid没回调或者没有，oaid获取不到
            return mCacheDid = DeviceIDUtils.getDidWithoutOaid(mContext);
        }
    }

    /**
     * 同步获取oaid
     */
    public synchronized String getOaidSync() {
        // Same cache order as getDidSync, but returns "" when all sources are empty instead of
        // creating a value.
        if (!TextUtils.isEmpty(mCacheOAID)) {
            Logger.d("回调oaid走内存缓存:" + mCacheOAID);
            return mCacheOAID;
        } else if (!TextUtils.isEmpty(mCacheOAID = DeviceIDUtils.getOaidFromSP(mContext))) {
            Logger.d("回调oaid走sp缓存:" + mCacheOAID);
        } else if (!TextUtils.isEmpty(mCacheOAID = DeviceIDUtils.getOaidFromContentProvider(mContext))) {
            Logger.d("回调oaid走ContentProvider缓存:" + mCacheOAID);
        } else if (!TextUtils.isEmpty(mCacheOAID = DeviceIDUtils.getOaidFromSD(mContext))) {
            Logger.d("回调oaid走sd卡缓存:" + mCacheOAID);
        } else {
            Logger.d("缓存没有oaid");
            return "";
        }
        return mCacheOAID;
    }

    private boolean isSupportOaid() {
        // Below Android N, OAID is always treated as unsupported. From N onward it counts as
        // supported until a result stores false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mPreferences.getBoolean(SUPPORT_OAID, true);
        }
        return false;
    }

    /**
     * 获取oaid，及其状态
     */
    public synchronized void getOaid(OAIDListener listener) {
        // Unsupported devices are answered at once with false and an empty OAID, without
        // contacting the service.
        if (!isSupportOaid()) {
            Logger.d("不支持oaid,直接返回:");
            listener.onResult(false, "");
            return;
        }
        try {
            String oaid = getOaidSync();
            if (!TextUtils.isEmpty(oaid)) {
                if (listener != null) {  //如果缓存中有则直接回调
                    listener.onResult(true, oaid);
                }
                return;
            }
            // If a listener is queued, it is answered later by onIdResult, from either the service
            // reply or the fallback.
            if (listener != null) {
                mOAIDListeners.add(listener);
            }
            Logger.d("启动子进程取获取oaid");
            // Reuses an open connection; otherwise binding starts, and onServiceConnected sends
            // the request.
            if (mServerMessenger != null) {
                sendGetIdMessageToServer();
            } else {
                startService();
            }
            sendPreventCrash();
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.postCatchedException(e);
            if (listener != null) {
                listener.onResult(false, "");
            }
        }
    }

    /**
     * 如果结果不要求 非空，isGetDid 不用传true
     *
     * @param listener
     * @param isGetDid 是否必须返回did,如果是则will调用oaid,可能导致长延时
     */
    public synchronized void getDid(DidListener listener, boolean isGetDid) {
        try {
            boolean supportOaid = isSupportOaid();
            // Passing true makes getDidSync return "" rather than a locally created did, so the
            // listener is answered only after the service or the fallback replies.
            String did = getDidSync(isGetDid && supportOaid);
            if (!TextUtils.isEmpty(did)) {
                if (listener != null) {  //如果缓存中有则直接回调
                    listener.onResult(did);
                }
                return;
            }
            if (listener != null) {
                mDidListeners.add(listener);
            }
            Logger.d("启动子进程取获取did: isGetDid:");
            if (mServerMessenger != null) {
                sendGetIdMessageToServer();
            } else {
                startService();
            }
            sendPreventCrash();
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.postCatchedException(e);
            // On any failure, the listener gets an empty did right away instead of waiting.
            if (listener != null) {
                listener.onResult("");
            }
        }
    }

    /**
     * 获取imei
     */
    public String getImei() {
        // Lazily cached; a null result is fetched again on the next call.
        if (mImei == null) {
            mImei = DeviceIDUtils.getImei(mContext);
        }
        return mImei;
    }

    /**
     * 获取uuid
     */
    public String getUUIDStr() {
        // Lazily cached; a null result is fetched again on the next call.
        if (mUuid == null) {
            mUuid = DeviceIDUtils.getUUIDStr(mContext);
        }
        return mUuid;
    }

    /**
     * 获取deviceId
     */
    public String getDeviceId(Context context) {
        // Lazily cached from the helper's application context.
        if (mDeviceId == null) {
            mDeviceId = DeviceIDUtils.getDeviceId(mContext);
        }
        return mDeviceId;
    }


}
