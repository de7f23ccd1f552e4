/*
 * Handles the result of deleting a personal mark picked in the student mark panel: success toasts
 * and drops the controller's clicked point from its seek bar, failure only toasts.
 */
package com.zenberix.playback.controller;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.playback.ui.listener.PBDotDeleteListener;

class DotStudentDeleteListener implements PBDotDeleteListener {

    final PBControllerComponent controller;

    DotStudentDeleteListener(PBControllerComponent controller) {
        this.controller = controller;
    }

    @Override
    public void deleteSuccess() {
        UIToastUtil.showToast(controller.getContext(), "删除成功");
        // Reads clickPoint when the callback fires, not when the delete began.
        controller.mSeekBar.deletePoint(controller.clickPoint);
    }

    @Override
    public void deleteFailed() {
        UIToastUtil.showToast(controller.getContext(), "删除失败");
    }
}
