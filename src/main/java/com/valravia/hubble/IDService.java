/*
 * Bound service that answers GET_ID requests. Its binder comes from a Messenger wrapping
 * ServerIdHandler, which asks DeviceIDUtils.getDidAndOaid for the ids. The handler then sends did,
 * OAID and the support flag back to the request's replyTo as a REPLY_ID message. On destroy, it
 * drops pending handler messages and ends the process.
 */
package com.valravia.hubble;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.valravia.hubble.listener.IDListener;
import com.valravia.hubble.utils.Constant;
import com.valravia.hubble.utils.LogLevel;
import com.valravia.hubble.utils.Logger;

public class IDService extends Service {
    private Messenger clientMessenger;
    /**
     * Created with no looper argument, so it runs on the thread that constructs the service.
     */
    private ServerIdHandler serverIdHandler = new ServerIdHandler();
    private Messenger serverIdMessenger = new Messenger(serverIdHandler);

    private class ServerIdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies go to the sender of the message that asked for them.
            final Messenger replyTo = msg.replyTo;
            if (msg.arg1 == Constant.GET_ID) {
                Logger.d("收到获取oaid和did的消息");
                DeviceIDUtils.getDidAndOaid(getApplicationContext(), new IDListener() {
                    @Override
                    public void onResult(String did,String oaid,boolean isSupport) {
                        synchronized (IDService.this) {
                            // clientMessenger is a shared field, so it is set and used under the
                            // service lock; each send then goes to this request's own replyTo.
                            clientMessenger = replyTo;
                            IDService.this.sendMessage(did,oaid,isSupport);
                        }
                    }
                });
            }
        }
    }

    /**
     * The bundle keys match those read by HubbleIDHelper's client handler; a failed send is only
     * printed.
     */
    private void sendMessage(String did,String oaid,boolean isSupport){
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constant.KEY_IS_Support, isSupport);
        bundle.putString(Constant.KEY_OAID, oaid);
        bundle.putString(Constant.KEY_DID, did);
        msg.setData(bundle);
        msg.arg1 = Constant.REPLY_ID;
        try {
            clientMessenger.send(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return serverIdMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
        serverIdHandler.removeCallbacksAndMessages(null);
        try {
            // System.exit ends the whole process hosting the service once it is destroyed.
            System.exit(0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setDebug(LogLevel.debug);
    }

}
