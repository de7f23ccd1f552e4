/*
 * Shows an image or video ad as an overlay built entirely in code: a full-size image, a top-end
 * pill holding a seconds countdown and a "skip ad" label, and a bottom-end "learn more" button. A
 * presenter drives it through the AdImageView callbacks, which set the countdown text and toggle
 * the skip and details controls. The view reports back through OnAdImageListener: image clicks
 * with the head or tail jump URL, skip taps, load success or failure, and countdown completion.
 * updateAdMask starts a round: video ads report success at once, and image ads load the head or
 * tail image URL with Glide.
 */
package com.zenberix.player.imagead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenberix.player.BJPlayerView;
import com.zenberix.player.R;
import com.zenberix.player.utils.Utils;

public class AdMaskViewLayout extends FrameLayout implements AdImageContract.AdImageView {

    private ImageView ivContent;

    private TextView tvCounter;

    /**
     * Must be set before updateAdMask runs or the image is clicked while a listener exists,
     * because both read it without a null check.
     */
    AdImageContract.AdImagePresenter mAdImagePresenter;

    private TextView tvJumpAd;

    private LinearLayout llCounter;

    private TextView tvCheckDetail;

    public void setAdImagePresenter(AdImageContract.AdImagePresenter adImagePresenter) {
        this.mAdImagePresenter = adImagePresenter;
    }


    /**
     * Time at or below zero hides the whole pill, skip label included, and leaves "00秒". Values 1
     * to 9 get a leading zero, so 5 becomes "05秒", while 42 becomes "42秒".
     */
    @Override
    public void onTimeUpdate(long time) {
        if (tvCounter != null) {
            if (time <= 0) {
                llCounter.setVisibility(GONE);
                tvCounter.setText("00秒");
            } else {
                llCounter.setVisibility(VISIBLE);
                if (time > 0 && time < 10) {
                    tvCounter.setText("0" + String.valueOf(time) + "秒");
                } else {
                    tvCounter.setText(String.valueOf(time) + "秒");
                }
            }
        }
    }

    /**
     * Only forwards to the listener as onAdImageShowComplete, and does nothing when no listener is
     * set.
     */
    @Override
    public void onTimeCountdownComplete() {
        if (imageLoadListener != null) {
            imageLoadListener.onAdImageShowComplete();
        }
    }

    /**
     * The skip label sits inside llCounter, so it appears only while the pill is visible, that is,
     * after a positive onTimeUpdate.
     */
    @Override
    public void showJumpTextView() {
        if (tvJumpAd != null) {
            tvJumpAd.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideJumpTextView() {
        if (tvJumpAd != null) {
            tvJumpAd.setVisibility(GONE);
        }
    }

    @Override
    public void showCheckDetailButton() {
        if (tvCheckDetail != null) {
            tvCheckDetail.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideCheckDetailButton() {
        if (tvCheckDetail != null) {
            tvCheckDetail.setVisibility(GONE);
        }
    }

    /**
     * Every callback checks this listener for null, so the view works without one and just reports
     * nothing.
     */
    public void setOnAdImageLoadListener(OnAdImageListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    public interface OnAdImageListener {

        void onAdImageClicked(String address);

        void onAdImageJumpToVideo();

        void onAdImageShowComplete();

        void onAdImageBackPressed();

        void onAdImageLoadSuccess();

        void onAdImageLoadFailed(String errorMsg);
    }

    private OnAdImageListener imageLoadListener;

    /**
     * Every constructor runs initView, so the child views exist whichever constructor the layout
     * inflater or code uses.
     */
    public AdMaskViewLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public AdMaskViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdMaskViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The image is added first so that the counter pill and the details button added later
        // draw above it in the FrameLayout.
        ivContent = new ImageView(getContext());
        FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ivContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivContent.setLayoutParams(ivLp);
        addView(ivContent);


        llCounter = new LinearLayout(getContext());
        FrameLayout.LayoutParams lpFlCounter = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the pill to the top-end corner, with the top and end margins and the padding passed
        // through Utils.dip2px.
        lpFlCounter.setMargins(0, Utils.dip2px(getContext(), 20), Utils.dip2px(getContext(), 15), 0);
        lpFlCounter.gravity = Gravity.TOP | Gravity.END;
        llCounter.setPadding(Utils.dip2px(getContext(), 12), Utils.dip2px(getContext(), 4), Utils.dip2px(getContext(), 12), Utils.dip2px(getContext(), 4));
        llCounter.setOrientation(LinearLayout.HORIZONTAL);
        llCounter.setBackgroundResource(R.drawable.bjplayer_shape_ad_counter_bg);

        llCounter.setLayoutParams(lpFlCounter);


        tvCounter = new TextView(getContext());
        LinearLayout.LayoutParams lpTvCounter = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        tvCounter.setLayoutParams(lpTvCounter);
        tvCounter.setGravity(Gravity.CENTER);
        tvCounter.setTextSize(12);
        tvCounter.setTextColor(getContext().getResources().getColor(android.R.color.white));

        llCounter.addView(tvCounter);

        tvJumpAd = new TextView(getContext());
        LinearLayout.LayoutParams lpTvJumpAd = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTvJumpAd.setMargins(Utils.dip2px(getContext(), 5), 0, 0, 0);
        tvJumpAd.setLines(1);
        tvJumpAd.setLayoutParams(lpTvJumpAd);
        tvJumpAd.setTextSize(12);
        tvJumpAd.setTextColor(getContext().getResources().getColor(android.R.color.white));
        tvJumpAd.setGravity(Gravity.CENTER);
        tvJumpAd.setText("跳过广告");
        llCounter.addView(tvJumpAd);

        // The pill and the skip label both start hidden, and the pill first appears on a positive
        // onTimeUpdate.
        tvJumpAd.setVisibility(GONE);
        llCounter.setVisibility(GONE);
        addView(llCounter);

        tvCheckDetail = new TextView(getContext());
        FrameLayout.LayoutParams lpTvCheckDetail = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTvCheckDetail.setMargins(Utils.dip2px(getContext(), 15), Utils.dip2px(getContext(), 15), Utils.dip2px(getContext(), 15), Utils.dip2px(getContext(), 15));
        lpTvCheckDetail.gravity = Gravity.END | Gravity.BOTTOM;
        tvCheckDetail.setLayoutParams(lpTvCheckDetail);
        tvCheckDetail.setTextSize(12);
        tvCheckDetail.setPadding(Utils.dip2px(getContext(), 15), Utils.dip2px(getContext(), 10), Utils.dip2px(getContext(), 15), Utils.dip2px(getContext(), 10));
        tvCheckDetail.setTextColor(getContext().getResources().getColor(android.R.color.white));
        tvCheckDetail.setBackgroundResource(R.drawable.bjplayer_shape_ad_detail);
        tvCheckDetail.setText("了解详情 >");
        // Stays hidden until the presenter calls showCheckDetailButton.
        tvCheckDetail.setVisibility(GONE);
        addView(tvCheckDetail);

        // Sends the front URL for a head ad and the tail URL for a tail ad. Any other head or tail
        // value sends no click.
        ivContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLoadListener != null) {

                    if (mAdImagePresenter.getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_HEAD) {
                        imageLoadListener.onAdImageClicked(mAdImagePresenter.getFrontJumpUrl());
                    } else if (mAdImagePresenter.getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_TAIL) {
                        imageLoadListener.onAdImageClicked(mAdImagePresenter.getTailJumpUrl());
                    }

                }


            }
        });

        tvJumpAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLoadListener != null) {
                    imageLoadListener.onAdImageJumpToVideo();
                }
            }
        });

    }


    private void setTime(long time) {
        if (tvCounter != null) {
            if (time <= 0) {
                tvCounter.setText("");
            } else {
                tvCounter.setText(String.valueOf(time));
            }
        }
    }


    /**
     * Requires the presenter. A video ad has no image to fetch, so success is reported immediately
     * and ivContent is left unchanged.
     */
    @Override
    public void updateAdMask() {

        if (mAdImagePresenter.getAdType() == BJPlayerView.AD_TYPE_VIDEO) {
            if (imageLoadListener != null) {
                imageLoadListener.onAdImageLoadSuccess();
            }
        } else {
            // The URL stays empty when the ad is neither head nor tail, which sends it down the
            // failure branch below.
            String imgUrl = "";
            if (mAdImagePresenter.getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_HEAD) {
                imgUrl = mAdImagePresenter.getFrontImageUrl();
            } else if (mAdImagePresenter.getAdHeadOrTail() == BJPlayerView.VIDEO_CONTENT_TYPE_TAIL) {
                imgUrl = mAdImagePresenter.getTailImageUrl();
            }
            // TextUtils.isEmpty treats null and "" alike, so either one reports the "invalid image
            // address" message and no load starts.
            if (TextUtils.isEmpty(imgUrl)) {
                if (imageLoadListener != null) {
                    imageLoadListener.onAdImageLoadFailed("不合法的图片地址");
                }
            } else {
                // With DiskCacheStrategy.NONE the image is not written to Glide's disk cache, so
                // each call fetches it again.
                Glide.with(getContext()).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (imageLoadListener != null) {
                            imageLoadListener.onAdImageLoadFailed(e.getMessage());
                        }
                        // Returning false lets Glide go on with its normal target handling after
                        // this listener has been notified.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (imageLoadListener != null) {
                            imageLoadListener.onAdImageLoadSuccess();
                        }

                        // Returning false here lets Glide set the drawable into ivContent itself
                        // after success has been reported.
                        return false;
                    }
                }).into(ivContent);
            }
        }
    }

    public ImageView getIvContent() {
        return ivContent;
    }

    /**
     * Only the field changes. The ImageView added in initView stays in the layout, and later Glide
     * loads target the new reference.
     */
    public void setIvContent(ImageView ivContent) {
        this.ivContent = ivContent;
    }

    public TextView getTvCounter() {
        return tvCounter;
    }

    public void setTvCounter(TextView tvCounter) {
        this.tvCounter = tvCounter;
    }
}
