/*
 * Runs the countdown for a head or tail ad and tells the view what to show. setAdHeadOrTail picks
 * the first start or end entry of the item's ad and loads its duration, skip delay and skip flag,
 * capping the count at 100. startTimer shows the detail button when the entry has a jump URL and,
 * when its showTimer is 1, subscribes to a one-second RxJava interval that decrements the shared
 * count and delivers it on the main thread. pauseTimer drops the subscription but keeps the count;
 * destroyTimer also clears it and resets the view.
 */
package com.zenberix.player.imagead;

import android.content.Context;
import android.text.TextUtils;

import com.zenberix.player.BJPlayerView;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.playerview.stat.ActionStatistics;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 图片广告，视频广告Presenter
 */
public class AdImagePresenter implements AdImageContract.AdImagePresenter {
    /**
     * Countdown cap in ticks: a duration of 300 starts the count at 100 and also sets totalTime to
     * 100, so the skip threshold is measured against the capped total.
     */
    private static final long MAX_TICK_TIME = 100;
    private AdImageContract.AdImageView view;
    private Subscription subscriptionOfTimer;
    /**
     * Remaining count, touched by the interval thread and read on the main thread; null until
     * setAdHeadOrTail finds an entry and after destroyTimer.
     */
    private AtomicLong tickTime;
    private boolean shouldJumpAd;
    private long totalTime;
    private long jumTime;
    private int adHeadOrTail;
    private VideoItem videoItem;
    private ActionStatistics actionStatistics;
    private int adType;

    public AdImagePresenter(Context context, AdImageContract.AdImageView view, VideoItem videoItem) {
        this.view = view;
        this.videoItem = videoItem;
        actionStatistics = new ActionStatistics(context);
    }

    @Override
    public void startTimer() {
        // Pushes the current count at once so the view is filled before the first tick a second
        // later.
        if (tickTime != null) {
            view.onTimeUpdate(tickTime.get());
        }
        if (getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_HEAD) {
            if (!TextUtils.isEmpty(getFrontJumpUrl())) {
                view.showCheckDetailButton();
            } else {
                view.hideJumpTextView();
            }
        }
        if (getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_TAIL) {
            if (!TextUtils.isEmpty(getTailJumpUrl())) {
                view.showCheckDetailButton();
            } else {
                view.hideJumpTextView();
            }
        }
        if (showTimer()) {
            // A live subscription means the countdown already runs, so repeated startTimer calls
            // never stack intervals.
            if (subscriptionOfTimer == null) {
                subscriptionOfTimer = Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .map(new Func1<Long, Long>() {
                            @Override
                            public Long call(Long aLong) {
                                // getAndDecrement returns the old value, so minus one is the value
                                // just stored: 5 becomes 4 and 4 is emitted.
                                return tickTime.getAndDecrement() - 1;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // At zero the view gets 0 and the completion call, then
                                // destroyTimer sends -1 and hides both buttons.
                                if(aLong <= 0) {
                                    view.onTimeUpdate(0L);
                                    view.onTimeCountdownComplete();
                                    destroyTimer();
                                } else {
                                    view.onTimeUpdate(aLong);
                                    // The skip link appears on the single tick where remaining
                                    // equals totalTime minus jumTime: with 15 and 5 it shows when
                                    // 10 remain, after five ticks.
                                    if (shouldJumpAd && (aLong == (totalTime - jumTime))) {
                                        view.showJumpTextView();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // do nothing
                            }
                        });
            }
        }
    }

    @Override
    public void pauseTimer() {
        if (subscriptionOfTimer != null && !subscriptionOfTimer.isUnsubscribed()) {
            subscriptionOfTimer.unsubscribe();
        }
        // Cleared so the next startTimer builds a new interval that continues from tickTime's
        // current value.
        subscriptionOfTimer = null;
    }

    @Override
    public void resumeTimer() {
    }

    @Override
    public void destroyTimer() {
        pauseTimer();
        // With tickTime gone, startTimer pushes no initial value until setAdHeadOrTail runs again.
        tickTime = null;
        view.onTimeUpdate(-1L);
        view.hideJumpTextView();
        view.hideCheckDetailButton();
    }

    @Override
    public int getAdHeadOrTail() {
        return adHeadOrTail;
    }

    @Override
    public String getFrontImageUrl() {
        // Only entry 0 of the start array is read and any missing link yields an empty string; the
        // other three getters follow the same pattern.
        return videoItem != null
                && videoItem.ad != null
                && videoItem.ad.start != null
                && videoItem.ad.start.length != 0
                && videoItem.ad.start[0] != null
                ? videoItem.ad.start[0].imageUrl
                : "";
    }

    @Override
    public String getFrontJumpUrl() {
        return videoItem != null
                && videoItem.ad != null
                && videoItem.ad.start != null
                && videoItem.ad.start.length != 0
                && videoItem.ad.start[0] != null
                ? videoItem.ad.start[0].jumpUrl
                : "";
    }

    @Override
    public String getTailImageUrl() {
        return videoItem != null
                && videoItem.ad != null
                && videoItem.ad.end != null
                && videoItem.ad.end.length != 0
                && videoItem.ad.end[0] != null
                ? videoItem.ad.end[0].imageUrl
                : "";
    }

    @Override
    public String getTailJumpUrl() {
        return videoItem != null
                && videoItem.ad != null
                && videoItem.ad.end != null
                && videoItem.ad.end.length != 0
                && videoItem.ad.end[0] != null
                ? videoItem.ad.end[0].jumpUrl
                : "";
    }

    @Override
    public void haboReport(int headOrEnd, int reportType, VideoItem videoItem) {

        boolean canDo = false;
        if (headOrEnd == BJPlayerView.VIDEO_CONTENT_TYPE_HEAD) {
            if (videoItem != null
                    && videoItem.ad != null
                    && videoItem.ad.start != null
                    && videoItem.ad.start.length != 0
                    && videoItem.ad.start[0] != null) {
                canDo = true;

            }
        } else if (headOrEnd == BJPlayerView.VIDEO_CONTENT_TYPE_TAIL) {
            if (videoItem != null
                    && videoItem.ad != null
                    && videoItem.ad.end != null
                    && videoItem.ad.end.length != 0
                    && videoItem.ad.end[0] != null) {
                canDo = true;

            }
        } else {
            // Values other than head or tail report without checking ad data; all checks here use
            // the videoItem argument, not the field.
            canDo = true;
        }
        if (canDo) {
            actionStatistics.onAdReport(headOrEnd, reportType, videoItem);
        }
    }

    /**
     * 是否展示倒计时
     */
    private boolean showTimer() {

        boolean result = false;
        if (getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_HEAD) {
            if (videoItem != null && videoItem.ad != null && videoItem.ad.start != null && videoItem.ad.start.length != 0 && videoItem.ad.start[0] != null) {
                // Only showTimer equal to 1 enables the countdown; a missing entry or another mode
                // gives false.
                result = videoItem.ad.start[0].showTimer == 1;
            }
        } else if (getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_TAIL) {
            if (videoItem != null && videoItem.ad != null && videoItem.ad.end != null && videoItem.ad.end.length != 0 && videoItem.ad.end[0] != null) {
                result = videoItem.ad.end[0].showTimer == 1;
            }
        }
        return result;
    }

    /**
     * Must run before startTimer, which reads the mode, totalTime, jumTime and tickTime set here.
     */
    public void setAdHeadOrTail(int adHeadOrTail) {
        this.adHeadOrTail = adHeadOrTail;
        // When the matching entry is missing, the previous totalTime, jumTime, shouldJumpAd and
        // tickTime are left as they were.
        if (videoItem != null && videoItem.ad != null) {

            // 跳过广告    skipAd      0 = 不可以, 1 = 可以
            // 跳过时间    skipAdSeconds
            if (adHeadOrTail == BJPlayerView.VIDEO_CONTENT_TYPE_HEAD) {
                if (videoItem.ad.start != null && videoItem.ad.start.length != 0 && videoItem.ad.start[0] != null) {
                    totalTime = videoItem.ad.start[0].duration;
                    jumTime = videoItem.ad.start[0].skipAdSeconds;
                    shouldJumpAd = videoItem.ad.start[0].skipAd == 1;
                    // Durations strictly below the cap are kept; 100 and above use the cap, which
                    // gives the same count at exactly 100.
                    if (totalTime < MAX_TICK_TIME) {
                        tickTime = new AtomicLong(totalTime);
                    } else {
                        tickTime = new AtomicLong(MAX_TICK_TIME);
                        totalTime = MAX_TICK_TIME;
                    }
                }
            } else if (adHeadOrTail == BJPlayerView.VIDEO_CONTENT_TYPE_TAIL) {
                if (videoItem.ad.end != null && videoItem.ad.end.length != 0 && videoItem.ad.end[0] != null) {
                    totalTime = videoItem.ad.end[0].duration;
                    jumTime = videoItem.ad.end[0].skipAdSeconds;
                    shouldJumpAd = videoItem.ad.end[0].skipAd == 1;
                    if (totalTime < MAX_TICK_TIME) {
                        tickTime = new AtomicLong(totalTime);
                    } else {
                        tickTime = new AtomicLong(MAX_TICK_TIME);
                        totalTime = MAX_TICK_TIME;
                    }
                }
            }
        }
    }

    @Override
    public int getAdType() {
        return adType;
    }

    /**
     * adType is only stored and returned; the timer ignores it.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }
}
