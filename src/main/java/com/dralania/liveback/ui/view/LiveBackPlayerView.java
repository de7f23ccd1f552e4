/*
 * Extends BJPlayerView with its own record of whether the video is in landscape or portrait. That
 * record drives back handling, rotation and the orientation given to the top, centre and bottom
 * presenters. switchOrientation asks the hosting Activity to rotate and toggles fullscreen. The
 * resulting configuration change arrives in onConfigurationChanged, which updates the record and
 * passes it to whichever presenters exist, while setVideoOrientation sets the record directly
 * without telling the presenters. The last two methods assemble user and report data and hand them
 * to the base player.
 */
package com.dralania.liveback.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.zenberix.player.BJPlayerView;
import com.zenberix.player.bean.ReportInfo;
import com.zenberix.player.playerview.IPlayerBottomContact;

import java.io.Serializable;
import java.net.URLDecoder;

/**
 * 视频播放的Control界面，由BJPlayerView->Presenter。
 * 从presenter再设置view
 *
 */

public class LiveBackPlayerView extends BJPlayerView implements Serializable {
    private IPlayerBottomContact.BottomView mIBottomView;
    /**
     * Holds VIDEO_ORIENTATION_LANDSCAPE or VIDEO_ORIENTATION_PORTRAIT once assigned. It keeps the
     * int default 0 until setVideoOrientation or onConfigurationChanged sets it.
     */
    private int mVideoOrientation;

    public LiveBackPlayerView(Context context) {
        super(context);
    }

    public LiveBackPlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LiveBackPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public boolean onBackPressed() {
        // In landscape, back is consumed to rotate to portrait instead of leaving. Returning false
        // lets the caller handle back normally.
        if (mVideoOrientation == VIDEO_ORIENTATION_LANDSCAPE) {
            switchOrientation();
            return true;
        }
        return false;
    }

    public void setVideoOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoOrientation = VIDEO_ORIENTATION_LANDSCAPE;
        } else {
            mVideoOrientation = VIDEO_ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public int getOrientation() {
        return mVideoOrientation;
    }

    @Override
    public void switchOrientation() {
        Context context = getContext();
        // Rotation needs an Activity; with any other kind of Context this method does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The stored orientation is not changed here; it is updated when
            // onConfigurationChanged later sees the new configuration.
            if (mVideoOrientation == VIDEO_ORIENTATION_PORTRAIT) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // While the base player forbids configuration handling, both the stored orientation and
        // the presenters are left as they are.
        if (isForbidConfiguration()) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // An unchanged orientation returns early, so presenters are not told the same value
            // again.
            if (mVideoOrientation == VIDEO_ORIENTATION_LANDSCAPE) {
                return;
            }
            mVideoOrientation = VIDEO_ORIENTATION_LANDSCAPE;
        } else {
            if (mVideoOrientation == VIDEO_ORIENTATION_PORTRAIT) {
                return;
            }
            mVideoOrientation = VIDEO_ORIENTATION_PORTRAIT;
        }
        // Any of the three presenters may be null, so each is checked before it gets the new
        // orientation.
        if (getBottomViewPresenter() != null) {
            getBottomViewPresenter().setOrientation(mVideoOrientation);
        }
        if (getTopViewPresenter() != null) {
            getTopViewPresenter().setOrientation(mVideoOrientation);
        }
        if (getCenterViewPresenter() != null) {
            getCenterViewPresenter().setOrientation(mVideoOrientation);
        }
    }

    /*
    * 给BJPlayerView 传递参数
    *
    * 统计用户信息
    *
    */
    public void setCustomerStr(String userNumber, String courseNumber, String deviceId) {
        // For example, ("12", "34", "abc") gives user_number=12&course_number=34&device_id=abc.
        // The string is then URL-decoded, so percent escapes turn into characters and '+' turns
        // into a space before it reaches setUserInfo.
        String str = "user_number=" + userNumber + "&course_number=" + courseNumber + "&device_id=" + deviceId;
        setUserInfo(URLDecoder.decode(str));
    }


    /**
     * 给BJPlayerView 传递参数
     *
     * 提交时长参数
     *
     * @param deviceId 设备号
     */
    public void setReportCommitInfo(String classId, String lessonId, String playIndex, String userNumber, String deviceId) {
        // Copies the five arguments into a new ReportInfo and hands it to the base player in one
        // call.
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.classId = classId;
        reportInfo.lessonId = lessonId;
        reportInfo.playIndex = playIndex;
        reportInfo.userNumber = userNumber;
        reportInfo.deviceId = deviceId;
        setReportInfo(reportInfo);
    }
}
