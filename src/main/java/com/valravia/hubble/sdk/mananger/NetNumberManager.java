/*
 * Numbers outgoing requests per day with two counters, one for ordinary messages and one for live
 * requests, and writes the number as "req_idx" into the extra parameters. The counters and the
 * date of the last numbering are static, and they are saved to SharedPreferences after each
 * numbering. They are read back only while the date field is still null, that is, at the first
 * call in a process. A new calendar day resets the counters. Both public methods are synchronized
 * on the class, so numbering happens one call at a time.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NetNumberManager {

    private static final String NETWORK_TRANS_ID = "hubble_network_transId";
    private static volatile long ordinary_req_idx;
    private static volatile long live_req_idx;
    /**
     * Null until the first call loads it, and afterwards the time of the last numbered request;
     * comparing against it detects a change of day.
     */
    private static Date mCurrentReportDate;
    private static String key_ordinary = "key_ordinary";
    private static String key_live = "key_live";
    private static String key_date = "key_date";
    private static final String TAG = NetNumberManager.class.getSimpleName();

    /**
     * Writes with apply, so the disk write is asynchronous and the static fields stay
     * authoritative within the process.
     */
    private static void saveNetWorkNumber(Context context, Date date) {
        mCurrentReportDate = date;
        SharedPreferences sharedPreferences = context.getSharedPreferences(NETWORK_TRANS_ID, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Logger.d(TAG, "ordinary_req_idx进行持久化:" + ordinary_req_idx);
            Logger.d(TAG, "live_req_idx进行持久化:" + live_req_idx);
            Logger.d(TAG, "操作时间进行持久化:" + date);
            sharedPreferences.edit()
                    .putLong(key_ordinary, ordinary_req_idx)
                    .putLong(key_live, live_req_idx)
                    .putLong(key_date, date.getTime())
                    .apply();
        }
    }

    /**
     * On a new day the ordinary counter restarts at 1 and the live counter at 0. On the same day
     * the ordinary counter goes up by one, or back to 1 once it reaches Long.MAX_VALUE. For
     * example, a stored count of 4 from today gives the next message req_idx "5", while the first
     * message after midnight gets "1". The index is also set on the message, and a fixed
     * sdk_version is added.
     */
    private static HashMap<String, String> addNetWorkNumber(Message message, HashMap<String, String> extra_params, Context context) {
        Date currentDate = new Date();
        Logger.d(TAG, "RequestManager.mCurentDate:" + mCurrentReportDate);
        Logger.d(TAG, "new Date():" + currentDate);
        // isTheSameDay returns true when either date is null, so a missing date counts as today.
        if (!isTheSameDay(currentDate, mCurrentReportDate)) {
            live_req_idx = 0;
            ordinary_req_idx = 1;
        } else if (isTheSameDay(currentDate, mCurrentReportDate) && (ordinary_req_idx < Long.MAX_VALUE)) {
            ordinary_req_idx++;
        } else {
            ordinary_req_idx = 1;
        }
        extra_params.put("req_idx", "" + ordinary_req_idx);
        message.setMIdx(ordinary_req_idx);
        extra_params.put("sdk_version", "2.1.11");
        saveNetWorkNumber(context, currentDate);
        return extra_params;
    }

    /**
     * Compares year, month and day of month using the default Calendar, and treats a null on
     * either side as the same day.
     */
    private static boolean isTheSameDay(Date date1, Date date2) {
        boolean isTheSame = true;
        if (null != date1 && null != date2) {
            //如果是同一天
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);
            isTheSame = calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                    calendar.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
        }
        return isTheSame;
    }

    private static void readDataFromSp(Context context) {
        //先读取之前保存的数据
        Logger.d(TAG, "Process.myPid()：" + android.os.Process.myPid());
        Date currentDate = new Date();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(NETWORK_TRANS_ID, Context.MODE_PRIVATE);
            // A missing key reads as 0, the epoch, so a fresh install takes the reset branch
            // below.
            mCurrentReportDate = new Date(sharedPreferences.getLong(key_date, 0));
            Logger.d(TAG, "上次登录保存的时间：" + mCurrentReportDate);
            //如果sp中保存的日期与当前是同一天,取之前保存的idx
            if (isTheSameDay(currentDate, mCurrentReportDate)) {
                ordinary_req_idx = sharedPreferences.getLong(key_ordinary, 0L);
                live_req_idx = sharedPreferences.getLong(key_live, 0L);
                Logger.d(TAG, "从sp读取之前保存的数据");
                Logger.d(TAG, "RequestManager.ordinary_req_idx:" + ordinary_req_idx);
                Logger.d(TAG, "RequestManager.live_req_idx:" + live_req_idx);
            } else {
                //不是同一天,恢复默认值
                ordinary_req_idx = 0;
                live_req_idx = 0;
                // Sets the date to now, so later calls on the same day keep counting instead of
                // resetting again.
                mCurrentReportDate = currentDate;
                Logger.d(TAG, "不是同一天，恢复默认值");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    synchronized public static void addNetNumberForMessage(Context context, Message message, HashMap<String, String> extra_params) {
        Context applicateContext = getApplicationContext(context);
        // Returns without numbering when no context can be found or when message is null.
        if (null == applicateContext || null == message) {
            return;
        }
        if (mCurrentReportDate == null) {
            readDataFromSp(applicateContext);
        }
        if (null == extra_params) {
            // A null map is replaced by a new one, which is then set on the message, so callers
            // should read the extras from the message and not from their own argument.
            extra_params = new HashMap<>();
        }
        extra_params = addNetWorkNumber(message, extra_params, applicateContext);
        message.setExtraParam(extra_params);
    }


    /**
     * The live-request variant returns the new live index, or -1 when no context is found or
     * extra_params is null, and writes the index only into the given map. On a new day it starts
     * at 1 and sets the ordinary counter to 0.
     */
    synchronized public static long addNetNumberForMessage(Context context, HashMap<String, String> extra_params) {
        Context applicateContext = getApplicationContext(context);
        if (null == applicateContext || null == extra_params) {
            return -1;
        }

        Date currentDate = new Date();
        if (mCurrentReportDate == null) {
            readDataFromSp(applicateContext);
        }
        if (!isTheSameDay(currentDate, mCurrentReportDate)) {
            live_req_idx = 1;
            ordinary_req_idx = 0;
        } else if (isTheSameDay(currentDate, mCurrentReportDate) && (live_req_idx < Long.MAX_VALUE)) {
            live_req_idx++;
        } else {
            live_req_idx = 1;
        }
        extra_params.put("req_idx", "" + live_req_idx);
        saveNetWorkNumber(applicateContext, currentDate);
        return live_req_idx;
    }

    /**
     * Falls back to the SDK's stored context when null is passed, and that context may itself be
     * null.
     */
    private static Context getApplicationContext(Context context) {
        Context applicateContext = null;
        if (context == null) {
            applicateContext = HubbleStatisticsSDK.getContext();
        } else {
            applicateContext = context.getApplicationContext();
        }
        return applicateContext;
    }

}
