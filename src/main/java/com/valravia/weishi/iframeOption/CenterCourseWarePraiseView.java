/*
 * Shows a praise animation in the courseware area on top of BasePraiseView, which receives three
 * timing values from the Builder. The constructor is private, so the Builder is the only way to
 * create one. The overrides give the base class a layout id, an SVGA player found in initView and
 * a position value of 0, and they set no widget listeners.
 */
package com.valravia.weishi.iframeOption;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valravia.weishi.R;
import com.valravia.weishi.base.BasePraiseView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;

public final class CenterCourseWarePraiseView extends BasePraiseView {

    private SVGAImageView imagePraise;
    private ImageView imagePraiseLoading;

    private CenterCourseWarePraiseView(Builder builder) {
        super(builder.mContext, builder.mDisplayDuration, builder.mDismissDelayDuration, builder.mDismissDuration);
    }

    @Override
    protected void initView() {
        // Views are looked up in the layout returned by getLayoutId; if an id is absent the field
        // stays null and getPraiseImage returns null.
        imagePraise = (SVGAImageView) findViewById(R.id.image_view_praise);
        imagePraiseLoading = (ImageView) findViewById(R.id.image_view_praise_image_pre);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void setWidgetListener() {

    }

    @Override
    protected SVGAImageView getPraiseImage() {
        return imagePraise != null ? imagePraise : null;
    }

    private void setViewsVisible(boolean visible, View... views) {
        if (views.length > 0) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            for (View view : views) {
                view.setVisibility(visibility);
                VdsAgent.onSetViewVisibility(view, visibility);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_view_center_course_ware_praise;
    }

    @Override
    protected int getViewPosition() {
        return 0;
    }

    /**
     * Collects the context and timings, and any setter left uncalled keeps its default from the
     * constants below; e.g. new Builder(ctx).setDismissDelayDuration(1000).build() uses display
     * 500, delay 1000 and dismiss 300.
     */
    public static final class Builder {

        private static final long ANIMATION_DISPLAY_DURATION = 500;
        private static final long ANIMATION_DISMISS_DELAY_DURATION = 3000;
        private static final long ANIMATION_DISMISS_DURATION = 300;

        private Context mContext;
        private long mDisplayDuration;
        private long mDismissDelayDuration;
        private long mDismissDuration;

        public Builder(Context context) {
            mContext = context;
            mDisplayDuration = ANIMATION_DISPLAY_DURATION;
            mDismissDelayDuration = ANIMATION_DISMISS_DELAY_DURATION;
            mDismissDuration = ANIMATION_DISMISS_DURATION;
        }

        public Builder setDisplayDuration(long displayDuration) {
            this.mDisplayDuration = displayDuration;
            return this;
        }

        public Builder setDismissDelayDuration(long dismissDelayDuration) {
            this.mDismissDelayDuration = dismissDelayDuration;
            return this;
        }

        public Builder setDismissDuration(long dismissDuration) {
            this.mDismissDuration = dismissDuration;
            return this;
        }

        /**
         * Each build call creates a new view from the builder's current values, so one builder can
         * produce several views.
         */
        public CenterCourseWarePraiseView build() {
            return new CenterCourseWarePraiseView(this);
        }
    }
}
