/*
 * Side-panel dialog for a live room. It shows shortcut icons (share, cast screen, feedback), a
 * list of BaseMenu setting rows, and a footer with uplink/downlink type buttons and a
 * customer-service phone entry. init reads the Bundle arguments to decide which shortcuts and rows
 * appear and how wide the window is, and setWindowParams docks the window to the end edge at that
 * width. Shortcut and row taps go to the LiveRoomRouterListener, while link-type choices go to the
 * presenter. The presenter's show* callbacks then mark the active footer button. A per-tag
 * two-second lock throttles repeated link changes.
 */
package com.baijiahulian.live.ui.extramenu;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.baijiahulian.live.ui.utils.PhoneHelper;
import com.valravia.android.zenberix_basesdk.util.QueryPlus;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExtraMenuDialog extends BaseDialogFragment implements ExtraMenuContract.View,
        AdapterView.OnItemClickListener {

    public static final String TAG = ExtraMenuDialog.class.getSimpleName();

    private ListView mMenusView;
    /**
     * Rows backing the list. Their indexes match the ListView positions seen in onItemClick, and
     * the footer sits after them at position mMenus.size().
     */
    private List<BaseMenu> mMenus;
    private MenusAdapter mMenusAdapter;
    private ExtraMenuContract.Presenter mPresenter;

    /**
     * Query helper over the inflated footer; it is set in init and cleared in onDestroy.
     */
    private QueryPlus mSettingsViewCache;

    /**
     * Cleared to null in onDestroy; from then on checkClickable refuses every click without a
     * toast.
     */
    private Map<String, AtomicBoolean> mClickableWithKey = new ConcurrentHashMap<>();//单个按钮2秒钟内禁止频繁重复点击,建立TAG-Clickable表

    /**
     * The three support flags default to true when the key is absent from the arguments.
     */
    public static final String KEY_IS_SUPPORT_SHARE = "key_is_support_share";
    public static final String KEY_IS_SUPPORT_AIRPLAY = "key_is_support_airplay";
    public static final String KEY_IS_SUPPORT_CALL_SERVICE_PHONE = "key_is_support_call_service_phone";
    //是否开启护眼模式
    public static final String KEY_IS_OPEN_EYE_CARE = "is_open_eye_care";
    //是否开启勿扰模式
    public static final String KEY_IS_OPEN_DO_NOT_DISTURB = "is_open_do_not_distrub";
    //投屏模式开关
    public static final String KEY_IS_OPEN_CAST_SCREEN_MODE = "is_open_cast_screen_mode";
    /**
     * Config flags default to false when absent, so share and feedback stay hidden unless a flag
     * is set to true.
     */
    public static final String KEY_CONFIG_SHARE = "menu_share";
    public static final String KEY_CONFIG_FEEDBACK = "menu_feedback";
    /**
     * Added on top of the configured dialog width in init.
     */
    public static final String RIGHT_MARGIN = "right_margin";
    private ImageView shareIV, feedbackIV, castScreenIV;
    private TextView shareTV, feedbackTV, castScreenTV;
    /**
     * 0 means no width was configured; setWindowParams then uses a quarter of the screen width.
     */
    private int windowWidth;
    boolean isOpenEyeCare;
    /**
     * Shortcut lambdas read this field at click time, but the adapter only receives the value it
     * holds when init runs.
     */
    private LiveRoomRouterListener mMenuActionListener;

    /**
     * Call this before init so the row adapter gets the listener; a later call reaches only the
     * shortcut icons.
     */
    public void setMenuActionListener(LiveRoomRouterListener menuActionListener) {
        mMenuActionListener = menuActionListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_extra_menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * If getArguments() is null, no shortcut is hidden or wired, the phone entry is left
     * untouched, the row list stays empty and windowWidth stays 0.
     */
    @Override
    protected void init(Bundle savedInstanceState, Bundle intentBundle) {
        //去掉dialog阴影
        hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.live_transparent));
        mMenus = new ArrayList<>();
        Bundle arguments = getArguments();
        feedbackIV = (ImageView) contentView.findViewById(R.id.extra_menus_feedback);
        shareIV = (ImageView) contentView.findViewById(R.id.extra_menus_share);
        castScreenIV = (ImageView) contentView.findViewById(R.id.extra_menus_cast_screen_menu);
        castScreenTV = (TextView) contentView.findViewById(R.id.extra_menus_cast_screen_menu_tv);
        feedbackTV = (TextView) contentView.findViewById(R.id.extra_menus_feedback_tv);
        shareTV = (TextView) contentView.findViewById(R.id.extra_menus_share_tv);
        // Inflated without a parent; it is attached to the list below as a footer, after the rows.
        View footer = View.inflate(getContext(), R.layout.layout_live_settings, null);
        mSettingsViewCache = QueryPlus.with(footer);
        if (arguments != null) {
            boolean isConfigShare = arguments.getBoolean(KEY_CONFIG_SHARE);
            boolean isConfigFeedback = arguments.getBoolean(KEY_CONFIG_FEEDBACK);
            boolean isSupportShare = arguments.getBoolean(KEY_IS_SUPPORT_SHARE, true);
            boolean isSupportAirplay = arguments.getBoolean(KEY_IS_SUPPORT_AIRPLAY, true);
            boolean isSupportCallServicePhone = arguments.getBoolean(KEY_IS_SUPPORT_CALL_SERVICE_PHONE, true);
            isOpenEyeCare = arguments.getBoolean(KEY_IS_OPEN_EYE_CARE);
            // Share needs both the config flag and the support flag; otherwise both the icon and
            // its label are hidden.
            if (isConfigShare && isSupportShare) {
                shareIV.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    if (mMenuActionListener != null) {
                        mMenuActionListener.navigateToShare();
                        // The dialog is dismissed only when a listener exists, so without one a
                        // tap leaves the dialog open.
                        dismiss();
                    }
                });
            } else {
                shareIV.setVisibility(View.GONE);
                shareTV.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(shareTV, View.GONE);
            }
            if (isSupportAirplay) {
                castScreenIV.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    if (mMenuActionListener != null) {
                        mMenuActionListener.onCastScreen();
                        dismiss();
                    }
                });
            } else {
                castScreenIV.setVisibility(View.GONE);
                castScreenTV.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(castScreenTV, View.GONE);
            }
            if (isConfigFeedback) {
                feedbackIV.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    if (mMenuActionListener != null) {
                        mMenuActionListener.onFeedbackClick();
                        dismiss();
                    }
                });
            } else {
                feedbackIV.setVisibility(View.GONE);
                feedbackTV.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(feedbackTV, View.GONE);
            }
            // Rows are added in the order eye care, do-not-disturb (API 18 and up only),
            // announcement. The positions in onItemClick follow this order, so on older devices
            // the announcement row is at position 1.
            mMenus.add(new EyeCareMenu(getContext(), isOpenEyeCare));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mMenus.add(new DNDMenu(getContext(), arguments.getBoolean(KEY_IS_OPEN_DO_NOT_DISTURB)));
            }
            if (isSupportCallServicePhone) {
                mSettingsViewCache.id(R.id.live_customer_service_telephone).clicked(v -> {
                    VdsAgent.lambdaOnClick(v);
                    callServicePhone();
                });
            } else {
                mSettingsViewCache.id(R.id.live_customer_service_telephone).visibility(View.GONE);
            }
            mMenus.add(new AnnouncementMenu(getContext()));
            // For example, a width of 300 plus a right_margin of 20 gives 320. If both keys are
            // missing the result is 0, and setWindowParams falls back to a quarter of the screen.
            windowWidth = arguments.getInt("profiled_screen_dialog_width", 0);
            windowWidth += arguments.getInt(RIGHT_MARGIN);
        }

        mMenusView = (ListView) contentView.findViewById(R.id.extra_menus_view);
        // The footer is added before setAdapter, which older ListView versions required for header
        // and footer views.
        mMenusView.addFooterView(footer);
        mMenusAdapter = new MenusAdapter(getContext(), mMenus, false);
        // Passes the listener held right now; a later setMenuActionListener call does not update
        // the adapter.
        mMenusAdapter.setMenuActionListener(mMenuActionListener);
        mMenusView.setAdapter(mMenusAdapter);
        mMenusView.setOnItemClickListener(this);

        // 线路选择
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_1).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            if (mMenuActionListener != null && mMenuActionListener.getIsOpenStartTalk()) {
                return;
            }
            // All four link buttons use the same throttle key, the error message text. A change on
            // any of them therefore blocks all four for two seconds and shows that text as the
            // toast.
            if (checkClickable(getString(R.string.live_frequent_error_line))) {
                mPresenter.setUpLinkTCP();
            }
        });
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_2).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            if (mMenuActionListener != null && mMenuActionListener.getIsOpenStartTalk()) {
                return;
            }
            if (checkClickable(getString(R.string.live_frequent_error_line))) {
                mPresenter.setUpLinkUDP();
            }
        });
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_1).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            if (checkClickable(getString(R.string.live_frequent_error_line))) {
                mPresenter.setDownLinkTCP();
            }
        });
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_2).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            if (checkClickable(getString(R.string.live_frequent_error_line))) {
                mPresenter.setDownLinkUDP();
            }
        });
    }

    /**
     * Returns true and locks the tag for two seconds when the tag is unlocked or seen for the
     * first time; otherwise it shows the tag as a toast and returns false. For example, clicks at
     * 0 s and 1 s give true and then false, and a click at 2.5 s gives true again.
     */
    private boolean checkClickable(String tag) {
        if (mClickableWithKey == null) return false;
        // An unlocked entry is created the first time a tag is seen.
        if (!mClickableWithKey.containsKey(tag)) {
            mClickableWithKey.put(tag, new AtomicBoolean(true));
        }
        final AtomicBoolean clickable = mClickableWithKey.get(tag);
        if (clickable != null && clickable.get()) {
            clickable.set(false);
            // The callback captures the AtomicBoolean itself, not the map, so it still unlocks the
            // flag after onDestroy has cleared the map.
            Observable.timer(2, TimeUnit.SECONDS)
                    .subscribe(new LPErrorPrintSubscriber<Long>() {
                        @Override
                        public void call(Long aLong) {
                            clickable.set(true);
                        }
                    });
            return true;
        } else {
            UIToastUtil.showToast(getActivity(), tag);
            return false;
        }
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams attrs) {
        super.setWindowParams(attrs);
        Point point = new Point();
        WindowManager wm = ((WindowManager) getContext().
                getSystemService(Context.WINDOW_SERVICE));

        if (wm != null) {
            // getRealSize (API 17 and up) includes system decorations such as the navigation bar;
            // older versions fall back to getSize.
            if (Build.VERSION.SDK_INT >= 17) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
        }

        attrs.gravity = Gravity.END;
        // For example, a 1920-pixel-wide display with no configured width gives 480. If wm is
        // null, point stays at 0,0 and the fallback width is 0.
        attrs.width = windowWidth == 0 ? point.x / 4 : windowWidth;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.windowAnimations = R.style.LiveBaseDialogAnim;
        attrs.dimAmount = 0f;
    }

    @Override
    public void setPresenter(ExtraMenuContract.Presenter presenter) {
        super.setBasePresenter(presenter);
        mPresenter = presenter;
    }

    @Override
    public void showUpLinkTCP() {
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_1).enable(false);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_2).enable(true);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_1).view().setSelected(true);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_2).view().setSelected(false);
    }

    @Override
    public void showUpLinkUDP() {
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_1).enable(true);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_2).enable(false);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_1).view().setSelected(false);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_up_2).view().setSelected(true);
    }

    @Override
    public void showDownLinkTCP() {
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_1).enable(false);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_2).enable(true);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_1).view().setSelected(true);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_2).view().setSelected(false);
    }

    @Override
    public void showDownLinkUDP() {
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_1).enable(true);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_2).enable(false);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_1).view().setSelected(false);
        mSettingsViewCache.id(R.id.dialog_setting_radio_link_down_2).view().setSelected(true);
    }

    @Override
    public void showSwitchLinkTypeError() {
        UIToastUtil.showToast(getActivity(), getString(R.string.live_switch_link_type_error));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter = null;
        mSettingsViewCache = null;
        mClickableWithKey = null;
    }

    @Override
    public void onVideoDefinitionChanged(LPConstants.LPResolutionType type) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // The size check also filters out the footer, whose position equals mMenus.size().
        if (mMenus != null && mMenus.size() > position) {
            if (mMenus.get(position).getType() == SettingItemType.With_Switch_Button.getType()) {
                return;
            }
            mMenus.get(position).clickMenu();
            if (mMenus.get(position) instanceof FeedbackMenu) {
                // FeedbackMenu rows additionally pass the fixed code "337" to the presenter's
                // commonClick.
                mPresenter.commonClick("337");
            }
            // Tolerates state loss, so a tap arriving after the state has been saved does not
            // throw.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Opens the dialer with the service number. On any exception, such as no app handling
     * ACTION_DIAL, it instead shows a tip dialog that displays the number.
     */
    private void callServicePhone() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PhoneHelper.getServicePhone(getContext())));
            // No activity is started when the fragment is detached and getContext() is null.
            if (getContext() != null) {
                getContext().startActivity(callIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                builder.content(getString(R.string.live_call_phone_tip_text,
                        PhoneHelper.getServicePhone(getContext())))
                        .contentColor(ContextCompat.getColor(getContext(), R.color.live_call_phone_tip_content_color))
                        .positiveText(R.string.live_mobile_network_confirm)
                        .positiveColor(ContextCompat.getColor(getContext(), R.color.live_blue))
                        .onPositive((dialog, which) -> dialog.dismiss())
                        .canceledOnTouchOutside(true)
                        .build()
                        .show();
            }
        }
    }
}
