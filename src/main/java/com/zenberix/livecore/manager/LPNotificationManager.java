/*
 * Queues notifications and shows them one at a time in a toast. addNotification filters entries as
 * they arrive. start polls the queue every three seconds on the main thread, showing the next item
 * or hiding the toast. stop hides the toast, cancels the timer and empties the queue. Nothing is
 * shown until start is called, and each call to start replaces mSubscription.
 */
package com.zenberix.livecore.manager;

import android.content.Context;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.utils.LPRxUtils;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 通知管理器
 */
public class LPNotificationManager {

    private Context mContext;
    LPNotificationToast mLPNotificationToast;
    private BlockingQueue<LPNotification> queue;
    Subscription mSubscription;

    {
        queue = new LinkedBlockingQueue<>();
    }

    public LPNotificationManager(Context context) {
        mContext = context;
        mLPNotificationToast = new LPNotificationToast(mContext);
    }

    /**
     * 自动去重添加任务到队列
     */
    public void addNotification(LPNotification mLPNotification) {
        // An exact duplicate (same type, content and status) is dropped here. Otherwise only one
        // entry per type is kept: if the type is already queued, the new notification is not
        // added.
        if (!queue.contains(mLPNotification)) {
            boolean isEquals = false;
            Iterator<LPNotification> iterator = queue.iterator();
            while (iterator.hasNext()) {
                LPNotification next = iterator.next();
                if (next.type == mLPNotification.type) {
                    isEquals = true;
                    // For example, if the queue holds a type A Start and a type A Finish arrives,
                    // the Start is removed and, since isEquals is set, nothing is added.
                    if (mLPNotification.status==LPConstants.LPNotificationStatusType.Finish &&
                            next.status== LPConstants.LPNotificationStatusType.Start){
                        //区分开始或结束,移除之前的开始通知
                        queue.remove(next);
                    }
                    break;
                }
            }
            if(!isEquals) {
                queue.add(mLPNotification);
            }
        }
    }

    /**
     * 间隔一段时间显示一条信息通知
     */
    public void start() {
        // The first tick fires at once, then every 3 seconds. Each tick is handled on the Android
        // main thread, where the toast lives.
        mSubscription = Observable.interval(0, 3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        try {
                            // A 10 ms timed poll keeps an empty queue from blocking the main
                            // thread. A null result means nothing is pending.
                            LPNotification mLPNotification = queue.poll(10, TimeUnit.MILLISECONDS);
                            if (mLPNotification != null) {
                                mLPNotificationToast.show(mLPNotification.content, -1);
                            }else {
                                mLPNotificationToast.hide();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void stop() {
        mLPNotificationToast.hide();
        // Cancelling the interval stops further polls, so the cleared queue stays empty.
        LPRxUtils.unSubscribe(mSubscription);
        if (queue != null) {
            queue.clear();
        }
    }

}
