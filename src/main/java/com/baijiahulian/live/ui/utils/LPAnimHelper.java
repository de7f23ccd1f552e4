/*
 * Static helpers that show and hide a view, either with XML view animations or with plain
 * visibility changes. Each helper first returns early on a null context or view, and the animated
 * ones clear any running animation on the view. bottomEnter and leftEnterAnim make the view
 * VISIBLE when their animation starts, while rightEnter does so when its animation ends. The exit
 * helpers set the view GONE when the exit animation ends. The three timed helpers show a view and
 * hide it after a delay with a one-shot RxJava timer, and they share one static disposable, so
 * only one timed hide is pending across all of them at a time.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baijiahulian.live.ui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LPAnimHelper extends BaseAnimHelper {

    /**
     * The single pending timed hide shared by bottomEnterExit, bottomToastExit and rightLeftExit;
     * null or disposed means none is pending.
     */
    private static Disposable disposable;
    private Handler handler = new Handler();

    public static void bottomEnterExit(final Context context, final View view, int delay, TimeUnit timeUnit) {
        // The enter runs on every call, but a hide is scheduled only when none is pending. A
        // second call within the delay shows its view without moving the hide already set, and
        // that hide may target the view from the earlier call.
        bottomEnter(context, view);
        if (disposable == null || disposable.isDisposed()) {
            // interval with take(1) emits once after the delay, and observeOn runs the hide on the
            // main thread, where view changes must happen.
            disposable = Observable.interval(delay, timeUnit).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    bottomExit(context, view);
                    disposable.dispose();
                    // Clearing the field lets the next timed call schedule its own hide.
                    disposable = null;
                }
            });
        }
    }

    public static void bottomToastExit(final Context context, final View view, int delay, TimeUnit timeUnit) {
        // Same timing and shared timer as bottomEnterExit, but it shows and hides by visibility
        // alone, with no animation.
        toastEnter(context, view);
        if (disposable == null || disposable.isDisposed()) {
            disposable = Observable.interval(delay, timeUnit).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    toastExit(context, view);
                    disposable.dispose();
                    disposable = null;
                }
            });
        }
    }

    public static void bottomEnter(Context context, View view) {
        if (view == null || context == null)
            return;
        view.clearAnimation();
        Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_bottom_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (view != null) {
                    // Made visible as the animation starts, so the enter motion can be seen.
                    view.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnim);
    }

    public static void toastEnter(Context context, View view) {
        if (view == null || context == null)
            return;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }
    }

    public static void toastExit(Context context, View view) {
        if (view == null || context == null)
            return;
        if (view != null) {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    public static void bottomExit(Context context, View view) {
        if (view == null || context == null)
            return;
        view.clearAnimation();
        Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_bottom_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    // Hidden only once the exit animation has played out, so the slide-out stays
                    // on screen.
                    view.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(view, View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(exitAnim);
    }

    public static void rightLeftExit(final Context context, final View view, int delay, TimeUnit timeUnit) {
        // Plays the same bottom enter and delayed bottom exit as bottomEnterExit and shares its
        // pending timer.
        bottomEnter(context, view);
        if (disposable == null || disposable.isDisposed()) {
            disposable = Observable.interval(delay, timeUnit).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    bottomExit(context, view);
                    disposable.dispose();
                    disposable = null;
                }
            });
        }
    }

    public static void leftEnterAnim(final Context context, final View view) {
        if (context == null || view == null)
            return;
        view.clearAnimation();
        Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_left_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnim);
    }

    public static void leftExitAnim(final Context context, final View view) {
        if (context == null || view == null)
            return;
        view.clearAnimation();
        Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.live_dialog_left_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(view, View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(exitAnim);
    }


    /**
     * animId lets the caller pick the animation resource. Unlike bottomEnter and leftEnterAnim,
     * visibility is set only in onAnimationEnd.
     */
    public static void rightEnter(final Context context, final View view, int animId) {
        if (view == null || context == null)
            return;
        view.clearAnimation();
        Animation enterAnim = AnimationUtils.loadAnimation(context, animId);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(enterAnim);
    }

    /**
     * Leaves visibility to the caller, because the given listener is the only reaction to the exit
     * animation.
     */
    public static void situExit(Context context, View view, Animation.AnimationListener l) {
        if (view == null || context == null)
            return;
        view.clearAnimation();
        Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.liveback_dialog_situ_exit);
        exitAnim.setAnimationListener(l);
        view.startAnimation(exitAnim);
    }

}
