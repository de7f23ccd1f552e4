/*
 * Side dialog for a live-room announcement, driven by an AnnouncementContract presenter. The
 * teacher view shows editable text and URL fields whose changes go to the presenter for checking,
 * and the presenter answers through showCheckStatus to set the save button's label, colour and
 * click action. The student view shows the announcement read-only, with any URL appended as an
 * underlined link, and reports whether the announcement was empty. isTeacherView decides which
 * show calls take effect, so showTeacherView or showStudentView should run before the content
 * calls. Displayed text is also stored per room id through SharePreferenceManagerUtil.
 */
package com.baijiahulian.live.ui.announcement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.util.QueryPlus;
import com.baijiahulian.live.ui.utils.SharePreferenceManagerUtil;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 新的公告界面
 */
public class AnnouncementZFragment extends BaseDialogFragment implements AnnouncementContract.View {
    /**
     * Defaults to true, so until a view method runs, the teacher-only calls are applied and
     * showAnnouncementContentAndUrl does nothing.
     */
    private boolean isTeacherView = true;
    private QueryPlus $;
    private AnnouncementContract.Presenter presenter;
    private TextWatcher textWatcher;
    public static final String TAG = AnnouncementZFragment.class.getSimpleName();
    /**
     * Zero means no width was supplied, and the dialog then takes a quarter of the screen width.
     */
    private int windowWidth;

    /**
     * The arguments bundle is empty, so the width read from it in init stays at the getInt default
     * of 0.
     */
    public static AnnouncementZFragment newInstance() {
        Bundle args = new Bundle();
        AnnouncementZFragment fragment = new AnnouncementZFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(AnnouncementContract.Presenter presenter) {
        // Stored both in the base class and locally; onDestroy clears the local reference, after
        // which the null-checked branches skip reporting.
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        super.setWindowParams(params);
        Point point = new Point();
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            // API 17 and above use the real display size, including system decorations; if the
            // manager is null the point stays at 0,0.
            if (Build.VERSION.SDK_INT >= 17)
                manager.getDefaultDisplay().getRealSize(point);
            else
                manager.getDefaultDisplay().getSize(point);
        }
        params.gravity = Gravity.RIGHT;
        // Example: on a display 2400 pixels wide with windowWidth 0, the dialog is 600 pixels
        // wide, pinned to the right at full height.
        params.width = windowWidth == 0 ? point.x / 4 : windowWidth;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.LiveBaseDialogAnim;
        // No dimming, so the room behind stays fully visible.
        params.dimAmount = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_announcement_z;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle dialogSaveInstanceState) {
        // The edit slot starts with empty text and is filled in later by showCheckStatus.
        super.title(getString(R.string.live_announcement))
                .editText("")
                .hideBackground()
                .contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.live_transparent));
        //修改公告
        $ = QueryPlus.with(contentView);
        final EditText editText = $.id(R.id.dialog_announcement_et).viewT();
        final EditText editUrl = $.id(R.id.dialog_announcement_url_et).viewT();
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives 0, which falls back to the quarter-screen width.
            windowWidth = args.getInt("profiled_screen_dialog_width");
        }
        // One watcher serves both fields, so typing in either sends the current text and URL
        // together to presenter.checkInput; it is kept in a field so onDestroy can detach it.
        editText.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.checkInput(editText.getText().toString(), editUrl.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editUrl.addTextChangedListener(textWatcher);


    }

    @Override
    public void showTeacherView() {
        // Only the editing widgets are shown here; the read-only container and the top bar are
        // hidden.
        super.editable(true);
        isTeacherView = true;
        $.id(R.id.dialog_announcement_top_bar).gone();
        $.id(R.id.dialog_announcement_et).visible();
        $.id(R.id.dialog_announcement_url_container).visible();
        $.id(R.id.dialog_announcement_view_container).gone();
        $.id(R.id.dialog_announcement_view_hint).gone();
    }

    @Override
    public void showStudentView() {
        super.editable(false);
        isTeacherView = false;
        $.id(R.id.dialog_announcement_top_bar).visible();
        $.id(R.id.dialog_announcement_et).gone();
        $.id(R.id.dialog_announcement_url_container).gone();
        $.id(R.id.dialog_announcement_view_container).visible();
        $.id(R.id.dialog_announcement_view_hint).gone();
    }

    @Override
    public void showAnnouncementText(String text) {
        // Student views ignore this; the teacher's text is also saved as the room's last
        // announcement.
        if (isTeacherView) {
            $.id(R.id.dialog_announcement_et).text(text);
            //存储重连数据是否需要支持删除掉公告内容
            SharePreferenceManagerUtil.saveLastAnnouncement(getContext(), presenter.getCurrentRoomId(), text);
        }
    }

    @Override
    public void showAnnouncementUrl(String url) {
        if (isTeacherView) {
            $.id(R.id.dialog_announcement_url_et).text(url);
        }
    }

    @Override
    public void showCheckStatus(int status) {
        // Statuses other than 0, 1 and 2 leave the button unchanged; only status 2 installs a
        // click action, while 0 and 1 clear it.
        if (!isTeacherView) return;
        switch (status) {
            case 0:
                //已保存
                super.editText(getString(R.string.live_saved))
                        .editColor(ContextCompat.getColor(getContext(), R.color.live_text_color_light))
                        .editClick(null);
                break;
            case 1:
                //不可保存
                super.editText(getString(R.string.live_save))
                        .editColor(ContextCompat.getColor(getContext(), R.color.live_blue_half_transparent))
                        .editClick(null);
                break;
            case 2:
                //可保存
                super.editText(getString(R.string.live_save))
                        .editColor(ContextCompat.getColor(getContext(), R.color.live_blue))
                        .editClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                // The fields are looked up again at click time, so the values
                                // saved are the ones present when the button is pressed.
                                final EditText editText = $.id(R.id.dialog_announcement_et).viewT();
                                final EditText editUrl = $.id(R.id.dialog_announcement_url_et).viewT();
                                if (TextUtils.isEmpty(editText.getText().toString())) {
                                    presenter.saveAnnouncement(editUrl.getText().toString(), editUrl.getText().toString());
                                } else {
                                    presenter.saveAnnouncement(editText.getText().toString(), editUrl.getText().toString());
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void showAnnouncementContentAndUrl(String content, String urlStr) {
        // Only the student view renders content.
        if (isTeacherView) return;
        // An empty announcement hides the top bar but keeps its space, shows the none-text and the
        // image, and reports the ID with 0; a non-empty one reports the same ID with 1.
        if (TextUtils.isEmpty(content)) {
            $.id(R.id.dialog_announcement_top_bar).invisible();
            $.id(R.id.dialog_none_announcement).text(getString(R.string.live_announcement_none)).visible();
            $.id(R.id.dialog_announcement_imageview).visible();
            if (presenter != null) {
                //点击空消息 上报
                presenter.clickReport("4562628686276608", "0");
            }

        } else {
            if (TextUtils.isEmpty(urlStr)) {
                $.id(R.id.dialog_announcement_view_tv).text(content);
                //存储重连数据是否需要支持删除掉公告内容
                SharePreferenceManagerUtil.saveLastAnnouncement(getContext(), presenter.getCurrentRoomId(), content);
            } else {
                // Example: content of 7 characters plus a 5-character URL gives a 12-character
                // text, and both spans cover indexes 7 to 12, so only the URL part is white and
                // underlined.
                String text = content + urlStr;
                SpannableString sp = new SpannableString(text);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
                sp.setSpan(span, content.length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                //添加下划线
                sp.setSpan(new UnderlineSpan(), content.length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                $.id(R.id.dialog_announcement_view_tv).text(sp);
                //点击跳转网页链接
                Linkify.addLinks((TextView)$.id(R.id.dialog_announcement_view_tv).view(), Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                // The combined text, URL included, is what gets stored for the room.
                SharePreferenceManagerUtil.saveLastAnnouncement(getContext(), presenter.getCurrentRoomId(), text);
            }
            if (presenter != null) {
                //点击非空公告 上报
                presenter.clickReport("4562628686276608", "1");
            }
        }

        if (presenter != null) {
            // Runs whenever the student view renders, whether the content is empty or not, so
            // viewing clears the announcement notice.
            presenter.dismissAnnouncementNotice();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared watcher is removed from both fields, then it and the presenter are nulled, so
        // no later text event reaches the presenter.
        EditText editText = $.id(R.id.dialog_announcement_et).viewT();
        EditText editUrl = $.id(R.id.dialog_announcement_url_et).viewT();
        editText.removeTextChangedListener(textWatcher);
        editUrl.removeTextChangedListener(textWatcher);
        textWatcher = null;
        presenter = null;
    }
}
