/*
 * Implements LiveSDKWithUI.LPAppNotify with empty bodies. Every void callback ignores its
 * arguments, the object-returning methods give null, and isParentRoom gives false. A subclass can
 * override only the callbacks it needs and inherit these defaults for the rest.
 */
package com.baijiahulian.live.ui.study.adapter;

import android.widget.RelativeLayout;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPAppNotifyAdapter implements LiveSDKWithUI.LPAppNotify {
    @Override
    public void iFrameReport(String url) {

    }

    @Override
    public void commonClickReport(HashMap<String, String> data) {

    }

    @Override
    public void setGoldNumber(int num) {

    }

    @Override
    public void showFragment(BaseDialogFragment fragment, String tag) {

    }

    @Override
    public void closeOrOpenControl(boolean b) {

    }

    @Override
    public void onEvent(LiveSDKWithUI.LPEvent e) {

    }

    @Override
    public BaseDialogFragment findFragment(String shortUrl) {
        // No fragment is ever found for a short URL, so a caller must handle a null result.
        return null;
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParamsLeft() {
        // Null layout params mean the caller has to supply its own placement for the left side.
        return null;
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParamsRight() {
        // Like the left variant, this gives no layout params, so a null check is needed before
        // use.
        return null;
    }

    @Override
    public void setClazzId(LiveSDKWithUI.LPClazzIdInfo info) {

    }

    @Override
    public String getVersion() {
        // Version and session id both come back null, so string operations on them need a null
        // guard.
        return null;
    }

    @Override
    public void sendResultMsg(String s) {

    }

    @Override
    public void sendEmoji(LPMessageDataModel model, String emojiName, int url) {

    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public void changeExtension(LPChatExtension extension) {

    }

    @Override
    public void notifyTeamWorkAnswerResults(long rightNum, Object info, boolean isRight, int question, String rightAnswer, String myAnswer, List<String> studentList) {

    }

    @Override
    public void loadEmojiSucess(Map<String, LiveSDKWithUI.Sticker> emojiUrlMap) {

    }

    @Override
    public void showFLBusinessPk(boolean showBusinessPk) {

    }

    @Override
    public boolean isParentRoom() {
        // Reports a non-parent room by default.
        return false;
    }

    @Override
    public void reqPPTSnap(OnSnapshotFinishListener onSnapshotFinishListener) {

    }
}
