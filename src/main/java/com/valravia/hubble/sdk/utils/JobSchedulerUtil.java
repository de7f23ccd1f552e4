/*
 * Keeps one process-wide instance that schedules a single job, fixed id 0, for
 * JobSchedulerService. The job requires any network and charging. startJobScheduler first cancels
 * the job when the service reports itself alive, then schedules it again. On N and above the job
 * runs once after a minimum delay of 30 s; below N it is periodic with a 30 s interval. Both
 * methods do nothing when no JobScheduler is available or the API level is below Lollipop.
 */
package com.valravia.hubble.sdk.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.valravia.hubble.sdk.service.JobSchedulerService;

public class JobSchedulerUtil {

    private final String TAG ="JobSchedulerUtil";
    private final int JOB_ID = 0;
    private JobScheduler mJobScheduler;
    private Context context;
    private static volatile JobSchedulerUtil jobSchedulerUtil;
    //jobService的启动间隔/延迟，30s
    private long DEFAULT_INITIAL_BACKOFF_MILLIS = 30 * 1000;

    /**
     * The first caller's context is kept for the life of the singleton, and later getInstance
     * arguments are ignored.
     */
    private JobSchedulerUtil(Context context){
        this.context = context;
        mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully built instance.
     */
    public static JobSchedulerUtil getInstance(Context context){
        if(jobSchedulerUtil == null){
            synchronized(JobSchedulerUtil.class){
                if(jobSchedulerUtil == null){
                    jobSchedulerUtil = new JobSchedulerUtil(context);
                }
            }
        }
        return jobSchedulerUtil;
    }

    /**
     * 启动JobScheduler
     */
    public void startJobScheduler(){
        if(mJobScheduler == null){
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Logger.i(TAG, "SKD版本过低，不支持JobScheduler");
            return;
        }
        if(JobSchedulerService.isJobServiceAlive){
            //如果 jobService 已经持有，先停止任务；在启动新任务
            stopJobScheduler();
        }
        //启动jobService
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,new ComponentName(context,JobSchedulerService.class));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            builder.setMinimumLatency(DEFAULT_INITIAL_BACKOFF_MILLIS);
            builder.setBackoffCriteria(30 * 1000,0);
        }else {
            builder.setPeriodic(DEFAULT_INITIAL_BACKOFF_MILLIS);
        }
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(true);
        JobInfo jobInfo = builder.build();

        // Scheduling under the same JOB_ID replaces any pending job with that id.
        mJobScheduler.schedule(jobInfo);
    }

    public void stopJobScheduler(){
        if(mJobScheduler == null){
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Logger.i(TAG, "SKD版本过低，不支持JobScheduler");
            return;
        }
        // Cancels only JOB_ID and leaves the app's other jobs alone.
        mJobScheduler.cancel(JOB_ID);
    }
}
