/*
 * Binds the app to UploadService and watches whether the bind succeeds. startService passes the
 * deploy mode in the intent and schedules a restart report 5 seconds later. The wrapped connection
 * cancels that report once the service connects, so the report goes out only when no connection
 * arrives in time. restartHubbleProcess lets only one delayed startService be pending at a time.
 * init must be called first, because startService needs the stored context and the connection
 * forwards to the caller's ServiceConnection.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.service.UploadService;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.MessageFactory;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class ProcessManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ProcessManager processManager;
    private static final int RESTART_DELAY = 5000; //重启延迟
    private static final  int REPORT_DELAY = 5000; //Service连接延迟。Service连接成功后会删除延迟数据上报操作
    private ServiceConnection sourceConnection;
    private Context context;
    /**
     * Bound to the main looper, so both delayed runnables run on the main thread.
     */
    private Handler handler;
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            sendRestartEvent();
        }
    };
    /**
     * Non-null while a restart is pending, which is how repeated restart requests are detected.
     */
    private Runnable restartRunnable;


    // 主要使用延迟数据上报的逻辑
    private ServiceConnection connectionWrapper = new ServiceConnection() {
        // Forwards the call to the connection passed to init, if there is one, then records a
        // successful start and cancels every pending restart report.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (sourceConnection != null)
                sourceConnection.onServiceConnected(name, service);
            CrashHandler.report("进程启动成功", null);
            handler.removeCallbacks(reportRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (sourceConnection != null) {
                sourceConnection.onServiceDisconnected(name);
            }
        }
    };

    private ProcessManager(){
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized ProcessManager getInstance(){
        if(processManager == null)
            processManager = new ProcessManager();
        return processManager;
    }

    public void init(Context context, ServiceConnection serviceConnection){
        // Keeps only the application context.
        this.context = context.getApplicationContext();
        sourceConnection = serviceConnection;
    }

    public void startService() {
        final Context sdkContext = context;
        if(null == sdkContext){
            Logger.e("Hubble start service, but context is null!");
            return;
        }
        Intent serviceIntent = new Intent(sdkContext, UploadService.class);
        Bundle bundle = new Bundle();
        bundle.putString("bundle_data_deploy_mode", HubbleStatisticsSDK.hubbleDeployType.name());
        serviceIntent.putExtras(bundle);
        try {
            // A bindService failure is reported, but the delayed report below is still posted, so
            // a failed bind also ends in a restart report.
            sdkContext.bindService(serviceIntent, connectionWrapper, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            CrashHandler.report("进程启动失败", e);
        }
        // Each call posts another report, and one successful connection removes every pending copy
        // of this runnable at once.
        handler.postDelayed(reportRunnable, REPORT_DELAY);
    }

    /**
     * A second call within the 5-second delay only logs. restartRunnable is cleared after
     * startService has run, so the next call can schedule again.
     */
    public synchronized void restartHubbleProcess() {
        if (restartRunnable != null) {
            Logger.i("Hubble 正在重启!");
        } else {
            handler.postDelayed(restartRunnable = new Runnable() {
                @Override
                public void run() {
                    startService();
                    restartRunnable = null;
                }
            }, RESTART_DELAY);
        }
    }

    /**
     * The toast appears only when the deploy type is Test and init has set a context.
     */
    private void showProcessRestartTip() {
        if (HubbleStatisticsSDK.hubbleDeployType == HubbleConstants.HubbleDeployType.Test && null != context) {
            Toast toast = Toast.makeText(context, "哈勃进程正在重启，请留意数据上报情况", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * 当哈勃进程挂掉后。上报到数据平台
     */
    private void sendRestartEvent() {
        // Sends one click event with an empty "reason" extra directly through
        // RequestManager.sendStatisticsData. Both callbacks ignore the result, and send errors are
        // only reported.
        showProcessRestartTip();
        List<Message> messages = new ArrayList<>();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("reason", "");
        messages.add(MessageFactory.createMessage(HubbleStatisticsSDK.getAppInfo("default_tag"), EventType.CLICK, "4721132146747392", extra));
        try {
            RequestManager.sendStatisticsData(messages, new BJNetCallbackV2() {

                @Override
                public void onResponse(Call call, BJResponse response) {
                }

                @Override
                public void onFailure(Call call, HttpException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

}
