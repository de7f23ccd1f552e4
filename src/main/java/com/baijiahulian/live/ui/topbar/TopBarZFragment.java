/*
 * Shows a top bar with a title, a bracketed summary, a course type label, back and menu buttons
 * and a toggle button. Taps on the buttons go to the TopBarContract.Presenter as exit, menu and
 * chat open/close requests. The presenter pushes text back through setTitle, setSummary and
 * setCourseType, and each of these hides its view when the text is empty. setPresenter must run
 * before those setters and before the fragment is shown again after being hidden, because they
 * call the presenter without a null check; the click handlers do check. Tiny-group mode, read from
 * the presenter, drops the title's ems limit and hides the summary.
 */
package com.baijiahulian.live.ui.topbar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

public class TopBarZFragment extends BaseFragment implements TopBarContract.View {
    public static final String TAG = TopBarZFragment.class.getSimpleName();
    private TextView mTitleView;
    private TextView mSummaryView;
    private TextView mClassType;
    private ImageView seeTeacherMenu;
    /**
     * Local on/off state of the toggle; it starts false, and the button's selected look is set
     * from it.
     */
    private boolean chatIsOpen = false;

    private TopBarContract.Presenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topbar_new;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The back, menu and toggle handlers each check presenter for null, so taps before
        // setPresenter do nothing.
        $.id(R.id.fragment_top_bar_back).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            if (null != presenter) {
                presenter.navigateToExit();
            }
        });
        mTitleView = view.findViewById(R.id.fragment_top_bar_title);
        mSummaryView = view.findViewById(R.id.fragment_top_bar_summary);
        mClassType = view.findViewById(R.id.fragment_top_bar_classtype);
        seeTeacherMenu = view.findViewById(R.id.fragment_top_bar_only_see_teacher_menu);
        view.findViewById(R.id.fragment_top_bar_menu).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (null != presenter) {
                presenter.navigateToMenu();
            }
        });
        seeTeacherMenu.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (null != presenter) {
                // Flipped only when a presenter exists, so the stored state, the presenter's
                // request and the selected look stay in step.
                chatIsOpen = !chatIsOpen;
                presenter.chatOpenOrCloseOption(chatIsOpen);
                seeTeacherMenu.setSelected(chatIsOpen);
            }
        });
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found and the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void setPresenter(TopBarContract.Presenter presenter) {
        // Hands the presenter to the base class as well as keeping the typed reference this
        // fragment calls.
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    public void getResolutionType(LPConstants.LPResolutionType type) {

    }


    @Override
    public void setTitle(String title, int mMaxEms) {
        int visibility = TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
        mTitleView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mTitleView, visibility);
        // In tiny-group mode mMaxEms is ignored; otherwise -1 means no ems limit is applied.
        if (presenter.isUseTinyGroup()) {
            mTitleView.setText(title);
        } else {
            if (mMaxEms == -1) {
                mTitleView.setText(title);
            } else {
                mTitleView.setMaxEms(mMaxEms);
                mTitleView.setText(title);
            }
        }
    }

    @Override
    public void setSummary(String summary) {
        if (presenter.isUseTinyGroup()) {
            mSummaryView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSummaryView, View.GONE);
        } else {
            int visibility = TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE;
            mSummaryView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mSummaryView, visibility);
            // The text is set even when the view is hidden; for example "abc" shows as "[abc]".
            mSummaryView.setText("[" + summary + "]");
        }
    }


    @Override
    public void setCourseType(String courseType) {
        int visibility = TextUtils.isEmpty(courseType) ? View.GONE : View.VISIBLE;
        mClassType.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mClassType, visibility);
        mClassType.setText(courseType);
    }


    @Override
    public void showHideShare(boolean bShowShare) {
    }

    @Override
    public void notifyNewAffice(IAnnouncementModel model) {

    }

    public void dismissNotice() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible again does it ask the presenter for the resolution type; the
        // getResolutionType callback here does nothing.
        if (hidden) return;

        presenter.getResolutionType();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        $ = null;
    }
}
