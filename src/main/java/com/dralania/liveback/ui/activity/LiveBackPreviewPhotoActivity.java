/*
 * Shows one or more photos full screen in a swipeable pager, reading its images from the launching
 * Intent. onCreate builds the urls array from one of three sources: a string array extra, a
 * serialized list of PhotoModel, or a single url string. It then clamps the starting index and
 * attaches MyAdapter. The adapter reads the shared urls array for its page count and for each
 * page's image, and a tap on any image closes the screen. ProgressHandler can turn byte counts
 * into progress-bar updates on the main thread.
 */
package com.dralania.liveback.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.model.PhotoModel;
import com.dralania.liveback.ui.view.gestureimageview.GestureImageView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveBackPreviewPhotoActivity extends FragmentActivity {

    /**
     * 查看图片url     String
     */
    public static final String INTENT_IN_PHOTO_URL = "photo_url";

    /**
     * 查看图片urls    String[]
     */
    public static final String INTENT_IN_PHOTO_URLS = "photo_urls";

    /**
     * 查看图片index   int
     */
    public static final String INTENT_IN_PHOTO_INDEX = "photo_index";


    private static final String TAG = "ViewPhotoActivity";

    /**
     * Filled exactly once in onCreate, before the adapter is attached; MyAdapter reads it for both
     * the page count and each page's image.
     */
    private String[] urls;
    private List<PhotoModel> array;
    /**
     * Index of the page shown first; kept within 0..urls.length-1.
     */
    private int currentUrls = 0;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveback_view_photo);

        String url = getIntent().getStringExtra(INTENT_IN_PHOTO_URL);
        urls = getIntent().getStringArrayExtra(INTENT_IN_PHOTO_URLS);
        // The list extra is read only when no string array was passed, so an array extra takes
        // priority over it.
        if (urls == null) {
            array = (List<PhotoModel>) getIntent().getSerializableExtra("INTENT_IN_PHOTO_COMMENTS");
            if (array != null) {
                list2UrlArray();
            }
        }
        // With neither a single url nor any array entry there is nothing to show. The screen
        // closes and the pager is never set up.
        if (TextUtils.isEmpty(url) && (urls == null || urls.length == 0)) {
            finish();
        } else {
            // A lone url becomes a one-element array, so the adapter works the same way in both
            // cases; the index extra is ignored on this path.
            if (urls == null || urls.length == 0) {
                createUrlsFromUrl(url);
            } else {
                currentUrls = getIntent().getIntExtra(INTENT_IN_PHOTO_INDEX,
                        0);
                // Clamps an out-of-range index: with 3 urls, -1 becomes 0 and 7 becomes 2.
                if (currentUrls < 0) {
                    currentUrls = 0;
                } else if (currentUrls > urls.length - 1) {
                    currentUrls = urls.length - 1;
                }
            }
            mViewPager = (ViewPager) findViewById(R.id.activity_preview_photo_viewpage);
            mViewPager.setAdapter(new MyAdapter());

            // Runs after setAdapter, because the pager needs the page count before it can move to
            // a given item.
            mViewPager.setCurrentItem(currentUrls);

            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.liveback_high_black));

        }

    }

    /**
     * Copies each model's url in list order, so index i in the pager matches item i of the list; a
     * null url is copied as is.
     */
    private void list2UrlArray() {
        urls = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            urls[i] = array.get(i).url;
        }
    }

    private void createUrlsFromUrl(String url) {
        urls = new String[1];
        urls[0] = url;
        currentUrls = 0;
    }

    /**
     * Builds each page on demand from the urls array; the page view itself is the key object the
     * pager keeps.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // with its key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Inflated without a parent and then added to the container by hand, which is what the
            // pager expects from instantiateItem.
            View v = LayoutInflater.from(LiveBackPreviewPhotoActivity.this).inflate(R.layout.item_liveback_preview_photo, null, false);
            GestureImageView iv = (GestureImageView) v.findViewById(R.id.item_preview_photo_iv);
            final ProgressBar pb = (ProgressBar) v.findViewById(R.id.item_preview_photo_pb);
            ((ViewPager) container).addView(v);
            // Picasso fetches the image asynchronously and sets it on the view when it arrives.
            Picasso.with(LiveBackPreviewPhotoActivity.this)
                    .load(urls[position])
                    .into(iv);
            // Tapping the photo anywhere closes the whole preview, not just the page.
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return v;
        }

        /**
         * Bound to the main looper, so handleMessage can touch the progress bar whatever thread
         * sends the message.
         */
        private class ProgressHandler extends Handler {

            // Using a weak reference means you won't prevent garbage collection
            private final WeakReference<Activity> mActivity;

            private final ProgressBar mProgressImageView;

            public ProgressHandler(Activity activity, ProgressBar progressImageView) {
                super(Looper.getMainLooper()); /* UI thread */
                mActivity = new WeakReference<Activity>(activity);
                mProgressImageView = progressImageView;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once the activity has been collected, messages are dropped without touching the
                // view.
                Activity activity = mActivity.get();
                if (activity != null) {
                    switch (msg.what) {
                        // Progress update. An arg2 of 0 throws ArithmeticException in the integer
                        // division below.
                        case 1:
                            final int soFarBytes = msg.arg1;
                            final int totalBytes = msg.arg2;
                            int percent = soFarBytes * 100 / totalBytes; // 过程进度

                            // Float math gives the rounded percentage: arg1 = 512 and arg2 = 2048
                            // give 25.0, so the bar is set to 25.
                            float progress = 100.0f * (float) soFarBytes / (float) totalBytes; // 过程进度
                            mProgressImageView.setProgress(Math.round(progress));
                            break;
                        default:
                            break;
                    }
                }
            }


        }


    }

}
