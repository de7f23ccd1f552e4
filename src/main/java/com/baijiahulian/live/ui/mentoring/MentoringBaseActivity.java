/*
 * Base activity for a live-room screen. It restores the room-entry data from the launch intent or
 * from saved state, hands service-loaded listeners their saved map, and implements the router
 * interface that presenters call back into. Camera and microphone checks ask the system for
 * permission, and the results come back through onRequestPermissionsResult. There they go to
 * abstract granted or denied hooks, and a denial also shows a hint dialog. setLiveRoom creates the
 * GlobalPresenter, and onDestroy tears it down and quits the room. Many router callbacks are empty
 * defaults; fragment helpers commit with state loss allowed.
 */
package com.baijiahulian.live.ui.mentoring;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.GlobalPresenter;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment;
import com.baijiahulian.live.ui.keyboardinput.FixIssueKeyBoardInputDialogFragment;
import com.baijiahulian.live.ui.keyboardinput.KeyboardInputPresenter;
import com.baijiahulian.live.ui.network.ILiveWebServer;
import com.baijiahulian.live.ui.utils.SkinAnalysisEngine;
import com.valravia.android.zenberix.common.discuss.utils.FontAnalysisEngine;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync;
import com.zenberix.wzzbvideoplayer.util.DeviceInfoUtil;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public abstract class MentoringBaseActivity extends AppCompatActivity implements LiveRoomRouterListener {
    /**
     * Request codes that tie each permission request to its branch in onRequestPermissionsResult.
     * showSystemSettingDialog also uses them to pick its text: only REQUEST_CODE_PERMISSION_CAMERA
     * gets the camera text, and any other code gets the microphone text.
     */
    private static final int REQUEST_CODE_PERMISSION_MIC = 1;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 2;
    protected static final int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 3;
    protected static final int REQUEST_CODE_PERMISSION_CAMERA_MIC = 4;

    /**
     * These five room-entry values, name through roomParam, are written in onSaveInstanceState and
     * read back in onCreate. They use the same string keys, so a renamed key on one side silently
     * loses that value on recreation.
     */
    protected String name;
    protected long roomId;
    protected String sign;
    protected IUserModel enterUser;
    protected LiveRoom liveRoom;
    protected FeedbackDialogFragment feedbackDialogFragment;
    protected LiveSDKWithUI.LPRoomParam roomParam;
    protected LiveSDKWithUI.LPBusinessListener businessListener;
    protected LiveSDKWithUI.LPShareListener shareListener;
    protected LiveSDKWithUI.CommonDataCallBackListener commonDataCallBackListener;
    protected LiveSDKWithUI.RoomEnterConflictListener enterRoomConflictListener;
    /**
     * Keyed by the listener interface's Class object, so each of the four listener kinds holds at
     * most one entry. clearStaticCallback clears the map and then sets it to null, so nothing may
     * touch it after clearResource.
     */
    protected Map<Object, LiveSDKWithUI.LPSaveInstanceListener> saveInstanceListenerMap = new HashMap<>();
    protected LiveSDKWithUI.LPSupportBackgroundAudio supportBackgroundAudio;
    protected GlobalPresenter globalPresenter;
    protected String partnerId;
    protected int profiledWidth;
    protected int profileHeigh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Drops the fragment manager's saved state before super.onCreate, which is where the
        // support library would rebuild old fragments from it. After a process or configuration
        // restore, the subclass therefore starts with no restored fragments and must add its own
        // again.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // A fresh launch reads the intent extras. A recreation reads the copies that
        // onSaveInstanceState stored. In both cases roomId falls back to -1 when the key is
        // absent.
        if (savedInstanceState == null) {
            name = getIntent().getStringExtra("name");
            roomId = getIntent().getLongExtra("roomId", -1);
            sign = getIntent().getStringExtra("sign");
            enterUser = (IUserModel) getIntent().getSerializableExtra("user");
            roomParam = (LiveSDKWithUI.LPRoomParam) getIntent().getSerializableExtra("room_param");
        } else {
            name = savedInstanceState.getString("name");
            roomId = savedInstanceState.getLong("roomId", -1);
            sign = savedInstanceState.getString("sign");
            enterUser = (IUserModel) savedInstanceState.getSerializable("user");
            roomParam = (LiveSDKWithUI.LPRoomParam) savedInstanceState.getSerializable("room_param");
        }
        // With no room parameters, partnerId becomes the empty string and the listeners get a null
        // saved map.
        partnerId = roomParam != null ? roomParam.partnerId : "";
        initListener(roomParam == null ? null : roomParam.savedMap);
    }

    /**
     * Walks every LPSaveInstanceListener implementation registered for ServiceLoader, and checks
     * each against the four listener subtypes in a fixed order. Only the first matching subtype
     * gets the instance, so one that implements two of them fills only the earlier slot. A later
     * implementation of the same subtype overwrites the earlier one in both the map and the typed
     * field. initInstance runs on every loaded listener, including those that match none of the
     * four.
     */
    private void initListener(HashMap<String, Serializable> savedMap) {
        for (LiveSDKWithUI.LPSaveInstanceListener listener : ServiceLoader.load(LiveSDKWithUI.LPSaveInstanceListener.class)) {
            if (listener instanceof LiveSDKWithUI.LPBusinessListener) {
                saveInstanceListenerMap.put(LiveSDKWithUI.LPBusinessListener.class, listener);
                businessListener = (LiveSDKWithUI.LPBusinessListener) listener;
            } else if (listener instanceof LiveSDKWithUI.LPShareListener) {
                saveInstanceListenerMap.put(LiveSDKWithUI.LPShareListener.class, listener);
                shareListener = (LiveSDKWithUI.LPShareListener) listener;
            } else if (listener instanceof LiveSDKWithUI.CommonDataCallBackListener) {
                saveInstanceListenerMap.put(LiveSDKWithUI.CommonDataCallBackListener.class, listener);
                commonDataCallBackListener = (LiveSDKWithUI.CommonDataCallBackListener) listener;
            } else if (listener instanceof LiveSDKWithUI.RoomEnterConflictListener) {
                saveInstanceListenerMap.put(LiveSDKWithUI.RoomEnterConflictListener.class, listener);
                enterRoomConflictListener = (LiveSDKWithUI.RoomEnterConflictListener) listener;
            }
            listener.initInstance(this, savedMap);
        }
    }

    /**
     * Stores the values that onCreate reads back when savedInstanceState is non-null, under the
     * same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
        outState.putLong("roomId", roomId);
        outState.putString("sign", sign);
        outState.putSerializable("user", enterUser);
        outState.putSerializable("room_param", roomParam);
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    /**
     * Each call creates a fresh GlobalPresenter, points its router at this activity and subscribes
     * it. onDestroy later destroys whichever presenter is current, so call this once the room
     * exists and before anything relies on globalPresenter.
     */
    @Override
    public void setLiveRoom(LiveRoom room) {
        liveRoom = room;
        this.globalPresenter = new GlobalPresenter();
        this.globalPresenter.setRouter(this);
        this.globalPresenter.preSubscribe();
    }

    /**
     * Builds a new view on every call rather than caching one: a SurfaceView-backed player, not
     * placed as a media overlay, scaled to fit.
     */
    @Override
    public LPPlayerView getPresenterView() {
        LPPlayerView lpPlayerView = new LPPlayerView(this);
        lpPlayerView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        lpPlayerView.setZOrderMediaOverlay(false);
        lpPlayerView.setAspectRatio(LPConstants.LPAspectRatio.Fit);
        return lpPlayerView;
    }

    /**
     * Returns true only when the camera is usable right now. When the permission is missing, it
     * starts the system request and returns false at once. The user's answer arrives later in
     * onRequestPermissionsResult under REQUEST_CODE_PERMISSION_CAMERA, which then calls the
     * granted or denied hook.
     */
    @Override
    public boolean checkCameraPermission() {
        boolean isGrant = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (isGrant) {
            // Some vivo/OPPO devices on old systems report the permission as granted even when it is not,
            // so try to actually open the camera
            if (("vivo".equals(DeviceInfoUtil.getDeviceBrand()) || "OPPO".equals(DeviceInfoUtil.getDeviceBrand()))
                    && Build.VERSION.SDK_INT <= 23) {
                // Opens the camera as a probe. A thrown exception is treated as a denial and the
                // method returns false. On success the camera is released at once, so this check
                // never keeps the device open.
                Camera camera = null;
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    // Posts the hint dialog and the denied hook to the main thread, so they run
                    // there whichever thread called this check.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSystemSettingDialog(REQUEST_CODE_PERMISSION_CAMERA);
                            onCameraPermissionDenied();
                        }
                    });
                    return false;
                }
                if (camera != null) {
                    camera.release();
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
        }
        return isGrant;
    }

    /**
     * Same contract as checkCameraPermission, without a probe. It returns false while the system
     * request runs, and the answer comes back through the REQUEST_CODE_PERMISSION_MIC branch.
     */
    @Override
    public boolean checkMicPermission() {
        boolean isGrant = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!isGrant) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSION_MIC);
        }
        return isGrant;
    }

    /**
     * The caller chooses which permissions to ask for. The combined branch below handles each
     * returned entry on its own, so it works for one permission or both.
     */
    public void requestCameraMicPermission(String[] permission) {
        ActivityCompat.requestPermissions(this, permission, REQUEST_CODE_PERMISSION_CAMERA_MIC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MIC:
                // An empty result array is treated as "no answer", so neither hook fires and no
                // dialog appears.
                if (grantResults.length <= 0)
                    return;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onMicPermissionGranted();
                } else {
                    showSystemSettingDialog(REQUEST_CODE_PERMISSION_MIC);
                    onMicPermissionDenied();
                }
                break;
            case REQUEST_CODE_PERMISSION_CAMERA:
                if (grantResults.length <= 0)
                    return;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                } else {
                    showSystemSettingDialog(REQUEST_CODE_PERMISSION_CAMERA);
                    onCameraPermissionDenied();
                }
                break;
            case REQUEST_CODE_PERMISSION_CAMERA_MIC:
                if (permissions.length <= 0)
                    return;

                // Each entry is matched by permission name, not by position. For example, with
                // permissions {CAMERA, RECORD_AUDIO} both denied, the camera hint dialog opens and
                // onCameraPermissionDenied runs. The microphone dialog is then skipped because one
                // is already showing, but onMicPermissionDenied still runs. With {GRANTED,
                // DENIED}, onCameraPermissionGranted runs and then the microphone hint and its
                // denied hook follow.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onMicPermissionGranted();
                        } else {
                            showSystemSettingDialog(REQUEST_CODE_PERMISSION_MIC);
                            onMicPermissionDenied();
                        }
                    }
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onCameraPermissionGranted();
                        } else {
                            showSystemSettingDialog(REQUEST_CODE_PERMISSION_CAMERA);
                            onCameraPermissionDenied();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always reports false, whatever permissions the app holds.
     */
    @Override
    public boolean checkStoragePermissions() {
        return false;
    }

    /**
     * Called only once per activity instance, on the first window focus change; see
     * onWindowFocusChanged.
     */
    protected abstract void onActivityRenderOver();

    protected abstract void onMicPermissionDenied();

    protected abstract void onMicPermissionGranted();

    protected abstract void onCameraPermissionDenied();

    protected abstract void onCameraPermissionGranted();

    protected abstract void showHideController();

    /**
     * The single hint dialog that showSystemSettingDialog reuses to check whether a hint is
     * already on screen.
     */
    private MaterialDialog materialDialog;

    /**
     * The tag is the dialog's own getDialogTag unless isOverridePop is set. In that case it is the
     * class simple name plus hashCode, which is distinct per instance. The dismiss listener later
     * looks the fragment up by this same tag to remove it.
     */
    protected void showPopDialogFragment(BaseDialogFragment dialogFragment) {
        final String tag = !dialogFragment.isOverridePop()
                ? dialogFragment.getDialogTag()
                : dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // dialogFragment.show(fragmentTransaction, tag) is evaluated as an argument here. This is
        // where the dialog is actually shown, and its result is handed on with the same
        // transaction and tag.
        VdsAgent.showDialogFragment(dialogFragment, fragmentTransaction, tag, dialogFragment.show(fragmentTransaction, tag));
        // Runs the show transaction now so that getDialog() below returns the created dialog
        // instead of null.
        getSupportFragmentManager().executePendingTransactions();

        dialogFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once the activity is finishing, the fragment is left for teardown. Otherwise the
                // fragment is removed by tag with a state-loss-tolerant commit, so a dismiss after
                // onSaveInstanceState does not throw.
                if (isFinishing()) {
                    return;
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * isDestroyed exists only from API 17, so older systems skip this guard.
     */
    protected void showSystemSettingDialog(int permissionType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }

        // Shows at most one hint at a time. While a hint is visible, further calls do nothing,
        // even if they ask for the other permission's text. The confirm button only dismisses the
        // dialog, and tapping outside cancels it too.
        if (materialDialog == null || !materialDialog.isShowing()) {
            String permissionText = permissionType == REQUEST_CODE_PERMISSION_CAMERA
                    ? getString(R.string.live_no_camera_permission)
                    : getString(R.string.live_no_mic_permission);
            materialDialog = new MaterialDialog.Builder(this)
                    .title(getString(R.string.live_sweet_hint))
                    .content(permissionText)
                    .positiveText(getString(R.string.live_quiz_dialog_confirm))
                    .positiveColor(ContextCompat.getColor(this, R.color.live_blue))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .canceledOnTouchOutside(true)
                    .build();
            materialDialog.show();
        }

    }

    /**
     * Reads the current user through getLiveRoom, so it needs setLiveRoom to have been called
     * first.
     */
    @Override
    public boolean isTeacherOrAssistant() {
        return getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
                getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    /**
     * Null or empty messages are dropped without a toast. onResume and onPause toggle
     * UIToastUtil's show flag around the time this activity is in the foreground.
     */
    @Override
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        UIToastUtil.showToast(this, msg);
    }

    /**
     * Each teacher notice is the teacher-role string plus fixed text. The close-AV, enter and exit
     * notices also call showWaitLoading with the matching WaitType, which does nothing here unless
     * a subclass overrides it.
     */
    @Override
    public void showMessageTeacherOpenAudio() {
        showMessage(getString(R.string.lp_override_role_teacher) + "打开了音频");
    }

    @Override
    public void showMessageTeacherOpenVideo() {
        showMessage(getString(R.string.lp_override_role_teacher) + "打开了视频");
    }

    @Override
    public void showMessageTeacherOpenAV() {
        showMessage(getString(R.string.lp_override_role_teacher) + "打开了音视频");
    }

    @Override
    public void showMessageTeacherCloseAV() {
        showMessage(getString(R.string.lp_override_role_teacher) + "关闭了音视频");
        showWaitLoading(LPConstants.WaitType.Teacher_Close_Av);
    }

    @Override
    public void showMessageTeacherCloseAudio() {
        showMessage(getString(R.string.lp_override_role_teacher) + "关闭了音频");
    }

    @Override
    public void showMessageTeacherCloseVideo() {
        showMessage(getString(R.string.lp_override_role_teacher) + "关闭了视频");
    }

    @Override
    public void showMessageTeacherEnterRoom() {
        showMessage(getString(R.string.lp_override_role_teacher) + "进入了" + getString(R.string.lp_override_classroom));
        showWaitLoading(LPConstants.WaitType.Teacher_Enter_Class);
    }

    @Override
    public void showMessageTeacherExitRoom() {
        showMessage(getString(R.string.lp_override_role_teacher) + "离开了" + getString(R.string.lp_override_classroom));
        showWaitLoading(LPConstants.WaitType.Teacher_Leave_Class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIToastUtil.setShowAble(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIToastUtil.setShowAble(false);
    }

    @Override
    public void showWaitLoading(LPConstants.WaitType waitType) {
    }

    @Override
    public void dismissWaitLoading() {
    }

    /**
     * Ignores the size model and only clears both loading states. Both are empty here, so the
     * effect depends on subclass overrides.
     */
    @Override
    public void resizeFullScreenWaterMark(LPVideoSizeModel videoSizeModel) {
        dismissWaitLoading();
        dismissLoading();
    }

    /**
     * Dereferences liveRoom before its null check, so the room must be set. Each key of the
     * player's user-stream map is an int user id, and it is turned into a string for playAVClose.
     * For example, id 1001 becomes "1001".
     */
    @Override
    public void closeAllPlayingAV() {
        if (liveRoom.getPlayer() != null) {
            for (int userId : getLiveRoom().getPlayer().getChmUserStream().keySet()) {
                liveRoom.getPlayer().playAVClose(String.valueOf(userId));
            }
        }
    }

    /**
     * Returns roomParam's horseRaceMsg field, or the empty string when no room parameters were
     * given.
     */
    @Override
    public String getPhoneNumber() {
        return roomParam != null ? roomParam.horseRaceMsg : "";
    }

    /**
     * Only the two feedback input types are forwarded, and only while the feedback fragment is
     * attached. Any other input type, or a detached fragment, drops the text.
     */
    @Override
    public void saveKeyBoardInput(String text, LPConstants.InputType inputType) {
        if (inputType == LPConstants.InputType.FeedBack_Phone || inputType == LPConstants.InputType.FeedBack_More) {
            if (feedbackDialogFragment != null && feedbackDialogFragment.isAdded()) {
                feedbackDialogFragment.saveInput(text, inputType);
            }
        }
    }

    /**
     * Each call builds a new input fragment and presenter. The arguments carry the input type as a
     * Serializable and the starting text. The presenter is bound before the fragment is added.
     */
    @Override
    public void showKeyBoardInput(LPConstants.InputType inputType, String inputMsg) {
        FixIssueKeyBoardInputDialogFragment fragment = new FixIssueKeyBoardInputDialogFragment();
        KeyboardInputPresenter presenter = new KeyboardInputPresenter(fragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("input_type", inputType);
        bundle.putString("input_msg", inputMsg);
        fragment.setArguments(bundle);
        bindVP(fragment, presenter);
        showDialogFragment(fragment);
    }

    /**
     * The tag is class simple name plus hashCode, so the guard only stops this same instance from
     * being added twice. The commit allows state loss, so a call after onSaveInstanceState is not
     * rejected.
     */
    protected void showDialogFragment(DialogFragment fragment) {
        if (!fragment.isAdded() &&
                getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            String tag = fragment.getClass().getSimpleName() + fragment.hashCode();
            FragmentTransaction addTransaction = fragmentTransaction.add(fragment, tag);
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, fragment, tag, addTransaction);
            addTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Gives the presenter its router before the view receives the presenter, so the presenter can
     * already reach this activity once the view holds it.
     */
    protected <V extends BaseView, P extends BasePresenter> void bindVP(V view, P presenter) {
        presenter.setRouter(this);
        view.setPresenter(presenter);
    }

    @Override
    public void superFinish() {
        finish();
    }

    /**
     * Always reports the main session, whatever the room.
     */
    @Override
    public String getSession() {
        return LPConstants.LPSession.SESSION_MAIN.getSession();
    }

    @Override
    public void onStudyRoomTypeChange(int studyRoomType) {

    }

    @Override
    public void refreshRoom() {
        UIToastUtil.showToast(this, "刷新成功");
    }

    @Override
    public LiveSDKWithUI.LPRoomParam getRoomParam() {
        return roomParam;
    }

    /**
     * Delegates straight to the subclass's showHideController.
     */
    @Override
    public void isClearScreen() {
        showHideController();
    }

    @Override
    public void showClassStartTimeCountDown(long millisUntilFinished, boolean flag) {

    }

    @Override
    public String getEnterUserNumber() {
        return null;
    }

    /**
     * Destroys the global presenter and quits the room when one was set. Listener and engine
     * cleanup is not done here; subclasses call clearResource for that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (globalPresenter != null) {
            globalPresenter.destroy();
            globalPresenter = null;
        }
        if (liveRoom != null) {
            getLiveRoom().quitRoom();
        }

    }

    @Override
    public void showClassSwitch(boolean enable) {

    }

    @Override
    public void doReEnterRoom() {

    }

    @Override
    public String getIFramePublicParams(String url, String name) {
        return null;
    }

    /**
     * Reapplies fullscreen on every focus gain, since dialogs and other windows can bring the
     * system bars back. Below KITKAT only the window fullscreen flag is used. From KITKAT on,
     * sticky immersive mode also hides the navigation bar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //4.4版本以下
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Runs on the first focus change of either kind, gained or lost. The flag then stops any
        // later call from running onActivityRenderOver again.
        if (!isRenderOver) {
            onActivityRenderOver();
            isRenderOver = true;
        }
    }

    private boolean isRenderOver = false;

    @Override
    public void markDotSuccess() {
    }

    /**
     * Defaults to false when no room parameters were given.
     */
    @Override
    public boolean isGoneMarkDot() {
        return roomParam != null && roomParam.isGoneMarkDot;
    }

    @Override
    public void navigateToMain() {
    }

    @Override
    public void showMessageClassEnd() {
    }

    @Override
    public void showMessageClassStart() {
    }

    @Override
    public void showMessageForbidChat(boolean isOn, boolean isForbidAllChat) {
    }

    @Override
    public void showDebugBtn() {
    }

    @Override
    public void showHuiyinDebugPanel() {
    }

    @Override
    public void showStreamDebugPanel() {
    }

    @Override
    public void snapshot(String savePath) {
    }

    @Override
    public void realSaveBmpToFile(byte[] bmpBytes) {

    }

    @Override
    public void showSavePicDialog(byte[] bmpBytes) {

    }

    @Override
    public void showExit() {
    }

    @Override
    public void showError(LPError error) {
    }

    @Override
    public void showPureForbidMessage(String message) {
    }

    @Override
    public void sendResultMsg(String result) {

    }

    @Override
    public void changeExtension(LPChatExtension oldExtension) {
    }

    @Override
    public void navigateToMessageInput() {
    }

    @Override
    public void chatOption(boolean isGlobal) {
    }

    @Override
    public void iFrameOperation(LPJsonModel lpJsonModel) {
    }

    @Override
    public LiveSDKWithUI.LPClientType getClientType() {
        return null;
    }

    @Override
    public void startStudyRoomTimeCountDown(long time, boolean isChatForbidden) {
    }

    @Override
    public void dismissAnnouncementNotice() {
    }

    @Override
    public void studyRoomReport(String report) {
    }

    @Override
    public void clickReport(String name) {
    }

    @Override
    public void iframeLinkReport(String url) {
    }

    @Override
    public ILiveWebServer getILiveWebServer() {
        return null;
    }

    @Override
    public void clearScreen() {
    }

    @Override
    public void unClearScreen() {
    }

    @Override
    public void removeStartTalk() {
    }

    @Override
    public boolean getVisibilityOfShareBtn() {
        return false;
    }

    @Override
    public void navigateToShare() {
    }

    @Override
    public void attachLocalAudio() {
    }

    @Override
    public boolean getIsOpenStartTalk() {
        return false;
    }

    @Override
    public void startTalkOperation(LPJsonModel lpJsonModel) {
    }

    @Override
    public void navigateToMenu(boolean isShow) {
    }

    @Override
    public void chooseRankingList() {
    }

    @Override
    public void showMarkOption() {
    }

    @Override
    public void doHandleErrorNothing() {
    }

    @Override
    public boolean isParentRoom() {
        return false;
    }

    @Override
    public void goldCoinsIncrease(int studyCoupon, int gold) {
    }

    @Override
    public void saveTeacherMediaStatus(IMediaModel mediaModel) {
    }

    @Override
    public void onCastScreen() {
    }

    @Override
    public void commonDataCallBack(JsonObject jsonObject) {
    }

    @Override
    public void notifyStartTimeCountDown() {
    }

    @Override
    public void notifyAlarmClockStatusChange(LPResRoomTimerSync lpResRoomTimerSync) {
    }

    @Override
    public boolean hasGoodCourseConsultationListener() {
        return false;
    }

    @Override
    public void getEmojiList() {
    }

    @Override
    public void sendImageMessage(String localImagePath) {
    }

    @Override
    public void notifyNextStageChange() {
    }

    /**
     * Returns an empty array rather than null, so callers can iterate without a check.
     */
    @Override
    public String[] getShortcutReply() {
        return new String[0];
    }

    @Override
    public void sendVideoSnap(Bitmap bitmap) {
    }

    @Override
    public Map<String, LiveSDKWithUI.Sticker> getEmojiMap() {
        return null;
    }

    /**
     * Empty default; resizeFullScreenWaterMark calls it, so a subclass override runs there.
     */
    public void dismissLoading() {
    }

    @Override
    public void showBigChatPic(String url) {
    }

    @Override
    public void showMicrophoneHint(String message) {
    }

    @Override
    public void navigateToCommendIFrameOperation(String jsonStr) {
    }

    @Override
    public void relocateVideoFragment() {
    }

    @Override
    public LPGroupMapModel getGroupMap() {
        return null;
    }

    @Override
    public void notifySwitchDownLinkType() {
    }

    @Override
    public void commonClickReport(HashMap<String, String> params) {
    }

    /**
     * Releases the listeners first, then clears the static state of both analysis engines.
     */
    protected void clearResource() {
        clearStaticCallback();
        SkinAnalysisEngine.clear();
        FontAnalysisEngine.clear();
    }

    /**
     * Lets the business listener run its onDestroy before its reference is dropped. Also clears
     * the static LiveSDKWithUI.exitListener. Because the map ends up null, this may run only once
     * per instance; a second call would fail on clear().
     */
    protected void clearStaticCallback() {
        if (businessListener != null) {
            businessListener.onDestroy();
        }
        businessListener = null;
        LiveSDKWithUI.exitListener = null;
        enterRoomConflictListener = null;
        shareListener = null;
        commonDataCallBackListener = null;
        supportBackgroundAudio = null;
        saveInstanceListenerMap.clear();
        saveInstanceListenerMap = null;
    }

    /**
     * A null fragment is ignored. Removal uses a state-loss-tolerant commit like the other helpers
     * here.
     */
    protected void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A null tag uses the untagged add. When addToBackStack is set, the back-stack entry is named
     * after the tag, which may be null. The commit allows state loss.
     */
    protected void addFragment(int containerViewId, Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (tag == null) {
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, containerViewId, fragment, fragmentTransaction.add(containerViewId, fragment));
        } else {
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, containerViewId, fragment, tag, fragmentTransaction.add(containerViewId, fragment, tag));
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Untagged add; the back-stack choice is passed through.
     */
    protected void addFragment(int containerViewId, Fragment fragment, boolean addToBackStack) {
        addFragment(containerViewId, fragment, addToBackStack, null);
    }

    /**
     * Tagged add that never goes on the back stack.
     */
    protected void addFragment(int containerViewId, Fragment fragment, String tag) {
        addFragment(containerViewId, fragment, false, tag);
    }

    /**
     * Untagged add that never goes on the back stack.
     */
    protected void addFragment(int containerViewId, Fragment fragment) {
        addFragment(containerViewId, fragment, false);
    }

    /**
     * The remaining microll, cloud-record, stream, feedback, eye-care, coin and teamwork callbacks
     * are empty defaults, so these events do nothing unless a subclass overrides them.
     */
    @Override
    public void userActiveMicrollStart(LPMicrollActiveUserModel microllActiveUserModel) {

    }

    @Override
    public void roomMicrollStart(int microllType, String answerId) {

    }

    @Override
    public void roomMicrollEnd(LPRoomMicrollEndModel microllEndModel) {

    }

    @Override
    public void reportCloudRecordStatus(Boolean isHavStartCloudRecord) {

    }

    @Override
    public void notifyCloudRecordBroadcastStatusChange(boolean isCloudRecordStartBroadcast) {
    }

    @Override
    public void notifyStreamStatus(boolean isStreamPublish) {
    }

    @Override
    public void onFeedbackClick() {

    }

    @Override
    public void onEyeCareStateChange(boolean eyeCareState) {

    }

    @Override
    public void addStudyCoin(int coin, String animatorText, String broadcastMsg) {

    }

    @Override
    public void notifyTeamworkInitTeacherVideos() {
    }

    @Override
    public void notifyTeamworkMicrollPick() {

    }

    @Override
    public void notifyTeamworkMicrollDownOrEnd() {

    }
}
