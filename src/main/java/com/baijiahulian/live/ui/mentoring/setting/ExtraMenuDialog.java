/*
 * Shows a panel of extra setting menus pinned to the right edge of the screen, plus a button that
 * opens the dialer with the customer service number. The dialog's arguments decide which menus
 * init builds: feedback only when requested, eye care whenever arguments exist, and do-not-disturb
 * only on newer Android versions. The same list backs both the adapter and the item click handler,
 * so a clicked position indexes it directly. Switch-button rows leave the dialog open on click,
 * while other rows run their clickMenu action and then close the dialog.
 */
package com.baijiahulian.live.ui.mentoring.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.extramenu.BaseMenu;
import com.baijiahulian.live.ui.extramenu.DNDMenu;
import com.baijiahulian.live.ui.extramenu.EyeCareMenu;
import com.baijiahulian.live.ui.extramenu.FeedbackMenu;
import com.baijiahulian.live.ui.extramenu.MenusAdapter;
import com.baijiahulian.live.ui.extramenu.SettingItemType;
import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.baijiahulian.live.ui.utils.PhoneHelper;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExtraMenuDialog extends BaseDialogFragment implements ExtraMenuContract.View, AdapterView.OnItemClickListener {

    public static final String KEY_CONFIG_FEEDBACK = "menu_feedback";
    public static final String RIGHT_MARGIN = "right_margin";
    public static final String KEY_IS_OPEN_EYE_CARE = "is_open_eye_care";
    public static final String KEY_IS_OPEN_DO_NOT_DISTURB = "is_open_do_not_distrub";
    public static final String KEY_IS_OPEN_CAST_SCREEN_MODE = "is_open_cast_screen_mode";
    private ListView mMenusView;
    private List<BaseMenu> mMenus;
    private MenusAdapter mMenusAdapter;
    /**
     * Handed to the adapter in init, so it must be set before the dialog builds its views to take
     * effect.
     */
    private MentoringActivity mMenuActionListener;
    /**
     * Stays 0 when no arguments are given, which makes setWindowParams fall back to a quarter of
     * the screen width.
     */
    private int windowWidth;

    private Map<String/*key*/, AtomicBoolean/*clickable or not*/> mClickableWithKey = new ConcurrentHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mentoring_dialog_extra_menu;
    }

    public void setMenuActionListener(MentoringActivity listener) {
        mMenuActionListener = listener;
    }

    boolean isOpenEyeCare = false; // 默认非护眼模式

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle contentBundle) {
        // Hides the base background and makes the content transparent; this is skipped when the
        // fragment has no context.
        if (getContext() != null)
            super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.live_transparent));

        contentView.findViewById(R.id.live_customer_service_telephone).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            callServicePhone();
        });

        mMenus = new ArrayList<>();
        Bundle bundle = getArguments();
        // Without arguments the menu list stays empty and windowWidth stays 0.
        if (bundle != null) {
            boolean openFeedback = bundle.getBoolean(KEY_CONFIG_FEEDBACK);
            isOpenEyeCare = bundle.getBoolean(KEY_IS_OPEN_EYE_CARE);
            if (openFeedback) {
                mMenus.add(new FeedbackMenu(getContext()));
            }
            mMenus.add(new EyeCareMenu(getContext(), isOpenEyeCare));

            // Do-not-disturb is offered only from API 18 (JELLY_BEAN_MR2) up.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mMenus.add(new DNDMenu(getContext(), bundle.getBoolean(KEY_IS_OPEN_DO_NOT_DISTURB)));
            }

            windowWidth = DisplayUtils.dip2px(getContext(), 250);
        }

        mMenusView = contentView.findViewById(R.id.extra_menus_view);
        // The adapter shares mMenus, so a row position in onItemClick is also an index into this
        // list.
        mMenusAdapter = new MenusAdapter(getContext(), mMenus, true);
        mMenusAdapter.setMenuActionListener(mMenuActionListener);
        mMenusView.setAdapter(mMenusAdapter);
        mMenusView.setOnItemClickListener(this);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        super.setWindowParams(params);
        Point point = new Point();
        WindowManager vm = null;
        if (getContext() != null)
            vm = (WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE));

        if (vm != null) {
            // getRealSize (API 17+) includes the system bar areas, and older versions use getSize
            // instead. If no WindowManager is found, the point stays at 0,0.
            if (Build.VERSION.SDK_INT >= 17) {
                vm.getDefaultDisplay().getRealSize(point);
            } else {
                vm.getDefaultDisplay().getSize(point);
            }
        }

        params.gravity = Gravity.RIGHT;
        // Example: with no arguments on a screen 1920 px wide, the width is 1920 / 4 = 480 px. If
        // the point stayed at 0 as well, the width becomes 0.
        params.width = windowWidth == 0 ? point.x / 4 : windowWidth;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.LiveBaseDialogAnim;
        // No dimming is drawn behind the panel.
        params.dimAmount = 0.f;
    }

    @Override
    public void setPresenter(ExtraMenuContract.Presenter presenter) {
        super.setBasePresenter(presenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mClickableWithKey = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Positions outside mMenus are ignored.
        if (mMenus != null && mMenus.size() > position) {
            // Switch rows keep the dialog open, and a click on them does nothing here.
            if (mMenus.get(position).getType() == SettingItemType.With_Switch_Button.getType())
                return;
            mMenus.get(position).clickMenu();
            // dismissAllowingStateLoss avoids the exception plain dismiss throws when the click
            // arrives after the state was saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * ACTION_DIAL only pre-fills the dialer, so no call permission is needed. If starting the
     * activity throws, for example when no app handles the intent, a dialog shows the number
     * instead, with one confirm button that closes it.
     */
    private void callServicePhone() {

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PhoneHelper.getServicePhone(getContext())));
            if (getContext() != null)
                getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback dialog needs a context, so it is skipped once the fragment is detached.
            if (getContext() == null) return;
            MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                    .content(getString(R.string.live_call_phone_tip_text, PhoneHelper.getServicePhone(getContext())))
                    .contentColor(ContextCompat.getColor(getContext(), R.color.live_call_phone_tip_content_color))
                    .positiveText(R.string.live_mobile_network_confirm)
                    .positiveColor(ContextCompat.getColor(getContext(), R.color.live_blue))
                    .onPositive((dialog1, which) -> dialog1.dismiss())
                    .canceledOnTouchOutside(true)
                    .build();
            dialog.show();
        }
    }
}
