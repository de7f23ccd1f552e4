/*
 * Tracks started animators in one list so they can be cancelled together. Both entry points attach
 * a shared end listener and append the animator under a key that increases by one each time. The
 * listener drops an animator from the list when it ends, and release cancels and clears every
 * tracked one. Only createObjectAnimator enforces the 128-entry cap, by evicting the oldest entry
 * first.
 */
package com.baijiahulian.live.ui.teamwork.grouping.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * 动画管理器
 */

public class SimpleAnimatorManager {

    /**
     * Pre-incremented before use, so the first key handed out is 1.
     */
    private int animatorCounter = 0;
    private final int animatorPoolMaxSize = 128;
    private final ArrayList<AnimatorItem> animatorItems = new ArrayList<>();
    private final AnimatorEndListener listener = new AnimatorEndListener();

    /**
     * Pairs an animator with its key; cancel detaches all listeners before cancelling.
     */
    static class AnimatorItem {

        private final int key;
        private final Animator animator;

        AnimatorItem(int key, Animator animator) {
            this.key = key;
            this.animator = animator;
        }

        public Animator getAnimator() {
            return animator;
        }

        public int getKey() {
            return key;
        }

        /**
         * Listeners are removed first because Animator.cancel fires onAnimationEnd. Without this,
         * the end listener would remove entries from the list while release is looping over it,
         * which would shift indexes and skip items.
         */
        public void cancel() {
            this.animator.removeAllListeners();
            this.animator.cancel();
        }
    }

    class AnimatorEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (animation == null) {
                return;
            }
            // Matches by identity and removes only the first matching entry. An animator added
            // twice loses one entry per end event.
            for (int i = 0; i < animatorItems.size(); i++) {
                if (animatorItems.get(i).animator == animation) {
                    animatorItems.remove(i);
                    break;
                }
            }
        }
    }

    //获取objectAnimator
    public ObjectAnimator createObjectAnimator(Object target, String propertyName, float... values) {
        // At 128 entries, index 0 is the oldest and is cancelled and dropped. For example, 128
        // becomes 127, and the add below brings the count back to 128.
        if (animatorItems.size() >= animatorPoolMaxSize) {
            AnimatorItem first = animatorItems.get(0);
            first.cancel();
            animatorItems.remove(0);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName, values);
        objectAnimator.addListener(listener);
        AnimatorItem animatorItem = new AnimatorItem(++animatorCounter, objectAnimator);
        animatorItems.add(animatorItem);
        return objectAnimator;
    }

    /**
     * Tracks an animator created elsewhere. No cap check runs here, so the list can grow past 128
     * through this path.
     */
    public void postToRecycleBin(Animator animator) {
        animator.addListener(listener);
        AnimatorItem item = new AnimatorItem(++animatorCounter, animator);
        this.animatorItems.add(item);
    }

    /**
     * Cancelling through AnimatorItem keeps the end listener from firing, so this loop sees a
     * stable list until clear.
     */
    public void release() {
        for (int i = 0; i < animatorItems.size(); i++) {
            animatorItems.get(i).cancel();
        }
        animatorItems.clear();
    }
}
