/*
 * Shows one page of the first-run guide. The page index picks a title, a description and two
 * background images, and a flag decides whether the enter button is visible. Tapping the button
 * stores weishi_first_in as false, opens WSMainActivity and finishes the hosting ViewPagerActivity
 * two seconds later. The lifecycle overrides pass each hidden, pause, resume and visibility change
 * on to VdsAgent.
 */
package com.valravia.weishi.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.weishi.R;
import com.valravia.weishi.livelist.WSMainActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ContentFragment extends Fragment {
    private View view;
    private ImageView guideBg;
    private ImageView guideBgMask;
    private final int position;
    private final boolean isShowEnterButton;
    private TextView guideTitle;
    private TextView guideContent;
    private TextView guideEnter;

    /**
     * The no-argument form gives page 0 with the enter button visible.
     */
    public ContentFragment() {
        this.position = 0;
        this.isShowEnterButton = true;
    }

    /**
     * ViewPagerActivity passes the page index here and sets the flag to true only for the last
     * page.
     */
    ContentFragment(int position, boolean isShowEnterButton) {
        this.position = position;
        this.isShowEnterButton = isShowEnterButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        // initView must run after inflation because it looks its views up in this view.
        view = inflater.inflate(R.layout.layout_weishi_first_guide, container, false);
        initView();
        return view;
    }

    private void initView() {
        guideEnter = view.findViewById(R.id.weishi_button_guide_enter);
        guideBg = view.findViewById(R.id.weishi_image_guide_bg);
        guideBgMask = view.findViewById(R.id.weishi_image_guide_bg_mask);
        guideTitle = view.findViewById(R.id.weishi_guide_title);
        guideContent = view.findViewById(R.id.weishi_guide_content);


        // Indexes 0 to 2 each set their own text and images. Any other index leaves whatever the
        // layout defines unchanged.
        switch (position) {
            case 0: {
                guideTitle.setText("全面升级");
                guideContent.setText("排版布局更美观，改版不止一点点");
                guideBgMask.setImageResource(R.mipmap.weishi_bg_guide_mask_1);
                guideBg.setImageResource(R.mipmap.weishi_bg_guide_1);
                break;
            }
            case 1: {
                guideTitle.setText("流畅加速");
                guideContent.setText("交互细节全面优化，如丝流畅");
                guideBgMask.setImageResource(R.mipmap.weishi_bg_guide_mask_2);
                guideBg.setImageResource(R.mipmap.weishi_bg_guide_2);
                break;
            }
            case 2: {
                guideTitle.setText("功能上新");
                guideContent.setText("全新首页、老师入驻，更多功能等你体验");
                guideBgMask.setImageResource(R.mipmap.weishi_bg_guide_mask_3);
                guideBg.setImageResource(R.mipmap.weishi_bg_guide_3);
                break;
            }

            default:
                break;
        }
        // When hidden, the button is set INVISIBLE rather than GONE, so it keeps its space in the
        // layout on the pages without it.
        if (isShowEnterButton) {
            guideEnter.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(guideEnter, View.VISIBLE);
        }else {
            guideEnter.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(guideEnter, View.INVISIBLE);
        }

        guideEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Returns early when the fragment is detached, because both the preference write
                // and the intent need a context.
                if (getContext() == null) {
                    return;
                }
                // The activity is captured now and used later inside the delayed runnable. The
                // cast assumes the host is a ViewPagerActivity.
                final ViewPagerActivity mainActivity = (ViewPagerActivity) getActivity();
                // This writes false under the same key that MainActivity clears after the user
                // agrees.
                SharedPreferencesUtil.getInstance().putData(getContext(), "weishi_first_in", false);
                Intent intent = new Intent(getContext(), WSMainActivity.class);
                startActivity(intent);
                Handler handler = new Handler(Looper.getMainLooper());
                // The runnable is posted on the main looper, and the guide is finished 2000 ms
                // later rather than at once. The null check covers a fragment that had no host
                // when it was tapped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mainActivity != null) {
                            mainActivity.finish();
                        }
                    }
                }, 2000);
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
