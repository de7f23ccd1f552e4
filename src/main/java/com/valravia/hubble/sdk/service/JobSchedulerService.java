/*
 * Keeps a background process alive from a scheduled job. onStartJob hands the JobParameters to a
 * Handler, and the Handler's callback looks for a process named "hubble", asks ProcessManager to
 * restart it when it is absent, and then reports completion to the system. On Android N and later
 * the callback also schedules the job again through JobSchedulerUtil before finishing. onStopJob
 * drops any message not yet handled, and the static isJobServiceAlive flag records whether a job
 * has started and not yet been stopped.
 */
package com.valravia.hubble.sdk.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.valravia.hubble.sdk.mananger.ProcessManager;
import com.valravia.hubble.sdk.utils.JobProcessExist;
import com.valravia.hubble.sdk.utils.JobSchedulerUtil;
import com.valravia.hubble.sdk.utils.Logger;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class JobSchedulerService extends JobService {
    private final  String TAG = JobSchedulerService.class.getSimpleName();
    private final int JOB_TASK = 1001;
    public static  boolean isJobServiceAlive =false;

    /**
     * The callback runs on the looper of the thread that creates the service. msg.obj must carry
     * the JobParameters placed there by onStartJob, because jobFinished needs them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //3、判断hubbleSDK主进程是否存活，如果不存活，则重新启动
            doJob();
            //4、 通知系统任务执行结束
            JobParameters jobParameters = (JobParameters) msg.obj;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // Android N 及以上重新调度任务，并通知系统需要重新执行
                JobSchedulerUtil.getInstance(JobSchedulerService.this).startJobScheduler();
                // Passing true also asks the system to reschedule this job, on top of the explicit
                // startJobScheduler call above.
                jobFinished(jobParameters, true);
            } else {
                jobFinished(jobParameters, false);
            }
            return true;
        }
    });

    private void doJob(){
        if(!JobProcessExist.isProcessExist(this,"hubble")){
            // 重启hubble进程
            ProcessManager.getInstance().restartHubbleProcess();
            Logger.d(TAG,"Job service 重新启动进hubble程");
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        //1、任务交给Handler处理
        Message msg = Message.obtain();
        // The system stays bound until jobFinished is called with these same parameters, so they
        // travel with the message.
        msg.obj = jobParameters;
        msg.what = JOB_TASK;
        //2、发送消息
        handler.sendMessage(msg);
        // The job stays open until the handler calls jobFinished, which is why onStartJob returns
        // true.
        isJobServiceAlive = true;
        // 返回false表示运行完毕
        // 返回true需要接着调用jobFinished 来通知系统已执行结束.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Removing the pending JOB_TASK message stops doJob and jobFinished from running after the
        // system has already stopped the job. Returning false asks for no reschedule.
        handler.removeMessages(JOB_TASK);
        isJobServiceAlive = false;
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        // START_STICKY applies only when the service is also started through startService; it asks
        // the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
