/*
 * Builds a dialog panel from an argument Bundle that gives the window size and offsets, which
 * action icons to show (share, screen casting, feedback, customer service phone), and the starting
 * on/off state of the eye-care and do-not-disturb list rows. Icon taps go through the presenter
 * and then close the panel, while list rows are drawn and toggled by SettingsAdapter and the menu
 * objects. setPlayerStatusGetter and setMenuActionListener must be called before init runs: init
 * reads the status getter when share or feedback is enabled, and it hands the listener to the
 * adapter. setWindowParams copies the window values that init stores into the dialog's layout
 * params.
 */
package com.zenberix.playback.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.playback.GTConstants;
import com.zenberix.playback.setting.SettingItems.BaseMenu;
import com.zenberix.playback.setting.SettingItems.DNDMenu;
import com.zenberix.playback.setting.SettingItems.EyeCareMenu;
import com.zenberix.playback.setting.SettingItems.FeedbackMenu;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingFragment extends BaseDialogFragment implements SettingContract.View, AdapterView.OnItemClickListener  {

    /**
     * Assigned through setPresenter. Each icon click handler checks it for null, and when it is
     * null the click does nothing and the panel stays open.
     */
    protected SettingContract.Presenter presenter;
    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        this.presenter  = presenter;
    }

    /**
     * Read in init only when the share or feedback flag is true, so it must already be set in that
     * case.
     */
    private PlayerStatusGetter statusGetter;

    public void setPlayerStatusGetter(PlayerStatusGetter getter) {
        this.statusGetter = getter;
    }

    private ImageView feedbackIV;
    private TextView feedbackTV;

    private ImageView castScreenIV;
    private TextView castScreenTV;

    private TextView shareTV;
    private ImageView shareIV;

    /**
     * Filled from the arguments in init and copied into the window by setWindowParams. When the
     * arguments are null they all stay 0.
     */
    private int mWindowParamsHeight;
    private int mWindowParamsWidth;
    private int mWindowParamsGravity;
    private int mWindowParamsAnimations;
    private int mWindowParamsX;
    private int mWindowParamsY;

    public static final String Tag = "MenuFragment";

    /**
     * 设置设置面板的X坐标
     */
    public static final String WINDOW_PARAMS_X = "WINDOW_PARAMS_X";

    /**
     * 设置设置面板Y坐标
     */
    public static final String WINDOW_PARAMS_Y = "WINDOW_PARAMS_Y";

    /**
     * 传屏配置参数
     */
    public static final String KEY_PROJECTION_SCREEN = "projection_screen";

    /**
     * 分享配置参数
     */
    public static final String KEY_CONFIG_SHARE = "menu_share";

    /**
     * 反馈配置参数
     */
    public static final String KEY_CONFIG_FEEDBACK = "menu_feedback";

    /**
     * 护眼模式配置参数
     */
    public static final String KEY_IS_OPEN_EYE_CARE = "is_open_eye_care";

    /**
     * 免打扰模式配置参数
     */
    public static final String KEY_IS_OPEN_DO_NOT_DISTURB = "is_open_do_not_distrub";


    /**
     * 是否支持拨打客服电话
     */
    public static final String KEY_SUPPORT_CALL_SERVICE_PHONE = "key_support_call_service_phone";

    /**
     * 客服电话
     */
    private String helpPhoneNumber = "";

    private View callServicePhoneV;

    /**
     * Rows backing the ListView. When the arguments are null it stays empty, so the list shows no
     * rows.
     */
    private List<BaseMenu> mMenus;

    /**
     * Only reaches the menus if it is set before init, because init passes it to the adapter once.
     */
    private IComponent mMenuActionListener;

    /**
     * @return 获取Fragment布局资源
     */
    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_setting;
    }

    /**
     * @param savedInstanceState destroyed之前保存的实例状态，类似于onCreate
     * @param arguments          前一个fragment传递过来的argument
     */
    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        // Makes the content background transparent so only the panel's own views are visible.
        super.hideBackground().contentBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.liveback_transparent));

        feedbackIV = contentView.findViewById(R.id.extra_menus_feedback);
        feedbackTV = contentView.findViewById(R.id.extra_menus_feedback_tv);

        castScreenIV = contentView.findViewById(R.id.extra_menus_cast_screen_menu);
        castScreenTV = contentView.findViewById(R.id.extra_menus_cast_screen_menu_tv);

        shareTV = contentView.findViewById(R.id.extra_menus_share_tv);
        shareIV = contentView.findViewById(R.id.extra_menus_share);

        callServicePhoneV = contentView.findViewById(R.id.wzzb_customer_service_telephone);

        mMenus = new ArrayList<>();

        // Without arguments none of the icons is configured: they keep their layout visibility and
        // get no click handlers.
        if (arguments != null) {
            // Height and width arrive as floats and are truncated toward zero, so 360.7f becomes
            // 360.
            mWindowParamsHeight = (int) arguments.getFloat("float_arg1");
            mWindowParamsWidth = (int) arguments.getFloat("float_arg2");
            // Gravity and animation are fixed here rather than read from the arguments, which
            // keeps the panel anchored to the end edge.
            mWindowParamsGravity = Gravity.END;
            mWindowParamsAnimations = R.style.PlaybackDialogAnim;
            mWindowParamsX = arguments.getInt(WINDOW_PARAMS_X);
            mWindowParamsY = arguments.getInt(WINDOW_PARAMS_Y);


            boolean showProjectionScreen = arguments.getBoolean(KEY_PROJECTION_SCREEN);
            boolean showShare = arguments.getBoolean(KEY_CONFIG_SHARE);
            boolean showFeedback = arguments.getBoolean(KEY_CONFIG_FEEDBACK);
            boolean supportCallPhone = arguments.getBoolean(KEY_SUPPORT_CALL_SERVICE_PHONE);

            // 分享，本地录制的课程隐藏分享按钮
            if (showShare && !statusGetter.isPlayLocalVideo()) {
                shareIV.setVisibility(View.VISIBLE);
                shareIV.setOnClickListener(view -> {    // 分享
                    if (presenter != null) {
                        presenter.shareOption();
                        dismiss();
                    }
                });
            }else {
                // Hides both the icon and its label, so no empty slot remains.
                shareIV.setVisibility(View.GONE);
                shareTV.setVisibility(View.GONE);
            }

            // 传屏
            if (showProjectionScreen) {
                castScreenIV.setVisibility(View.VISIBLE);
                castScreenIV.setOnClickListener(view -> {    // 传屏
                    if (presenter != null) {
                        // The pooled bundle carries the panel width under "int_data" to the
                        // projection dialog.
                        Bundle bundle = BundlePool.obtain();
                        bundle.putInt("int_data", mWindowParamsWidth);
                        presenter.showProjectionScreenDialog(bundle);
                        dismiss();
                    }
                });
            }else {
                castScreenIV.setVisibility(View.GONE);
                castScreenTV.setVisibility(View.GONE);
            }

            // 反馈，本地录制的课程隐藏反馈按钮
            if (showFeedback && !statusGetter.isPlayLocalVideo()) {
                feedbackIV.setVisibility(View.VISIBLE);
                feedbackIV.setOnClickListener(view -> {    // 反馈
                    if (presenter != null) {
                        presenter.feedbackOption();
                        dismiss();
                    }
                });
            }else {
                feedbackIV.setVisibility(View.GONE);
                feedbackTV.setVisibility(View.GONE);
            }

            // The eye-care row is always added and do-not-disturb only on API 18 or higher, so the
            // list has two rows on newer devices and one row on older ones.
            mMenus.add(new EyeCareMenu(getContext(), arguments.getBoolean(KEY_IS_OPEN_EYE_CARE)));
            if (Build.VERSION.SDK_INT >= 18) mMenus.add(new DNDMenu(getContext(), arguments.getBoolean(KEY_IS_OPEN_DO_NOT_DISTURB)));

            //  客服电话
            if (supportCallPhone) {
                callServicePhoneV.setOnClickListener((v) -> callServicePhone());
            }else {
                callServicePhoneV.setVisibility(View.GONE);
            }
        }
        // The adapter is created even with an empty menu list, so the ListView always has an
        // adapter and a click listener.
        ListView listView = contentView.findViewById(R.id.wzzb_setting_view);
        SettingsAdapter settingsAdapter = new SettingsAdapter(getContext(), mMenus);
        // Pushes the listener into each menu that exists at this point.
        settingsAdapter.setMenuActionListener(mMenuActionListener);
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 拨打帮助热线
     */
    private void callServicePhone() {
        try {
            // The number is resolved from the resource only when none is stored yet, and is then
            // reused on later calls.
            if (TextUtils.isEmpty( helpPhoneNumber)) {
                helpPhoneNumber = getContext().getString(R.string.live_service_phone);
            }
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Uri uri = Uri.parse("tel:" + helpPhoneNumber);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                        .content(getContext().getString(R.string.liveback_call_phone_tip_text, helpPhoneNumber))
                        .contentColor(ContextCompat.getColor(getContext(), R.color.liveback_call_phone_tip_content_color))
                        .positiveText(R.string.liveback_call_phone_tip_positive_text)
                        .positiveColor(ContextCompat.getColor(getContext(), R.color.live_blue))
                        .onPositive((dialog1, which) -> {
                            dialog1.dismiss();
                        })
                        .canceledOnTouchOutside(true)
                        .build();

                dialog.show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores positions outside the menu list.
        if (mMenus == null || mMenus.size() <= position) return;

        // Switch rows do nothing on a row tap; they are toggled only through the switch icon's
        // handler in SettingsAdapter.
        if (mMenus.get(position).getType() == GTConstants.SettingItemType.With_Switch_Button.getType()) return;

        // For non-switch rows the menu performs its own action before the panel closes.
        mMenus.get(position).clickMenu();

        // Feedback rows also send a click statistic with fixed parameters.
        if (mMenus.get(position) instanceof FeedbackMenu) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("info_type","337");
            paramsMap.put("live_type","1");
            PBActionStatistics.getInstance().commonClickReport(getContext(),paramsMap);
        }
        // Dismissing while allowing state loss avoids the exception a normal dismiss throws after
        // the host's state has been saved.
        dismissAllowingStateLoss();
    }

    /**
     * 去除背景变暗
     */
    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog, for example when the fragment is embedded, there is no window to
        // adjust.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 leaves the content behind the panel at full brightness.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    /**
     * @param attrs 设置Dialog的大小，位置，动画等外观相关参数
     */
    @Override
    protected void setWindowParams(WindowManager.LayoutParams attrs) {
        // The base values are applied first, and then size, gravity, animation and offsets are
        // overwritten with the values stored in init.
        super.setWindowParams(attrs);
        attrs.height = mWindowParamsHeight;
        attrs.width = mWindowParamsWidth;
        attrs.gravity = mWindowParamsGravity;
        attrs.windowAnimations = mWindowParamsAnimations;
        attrs.x = mWindowParamsX;
        attrs.y = mWindowParamsY;
    }

    public void setMenuActionListener(IComponent menuActionListener) {
        mMenuActionListener = menuActionListener;
    }

    @Override
    protected void onDialogDismiss() {
    }
}
