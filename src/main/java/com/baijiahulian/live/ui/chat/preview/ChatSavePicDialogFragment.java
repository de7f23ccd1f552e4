/*
 * Bottom dialog with a save and a cancel button. Save asks the presenter given to setPresenter to
 * write its picture bytes, then closes; cancel only closes. The presenter owns the bytes, so this
 * view needs no arguments.
 */
package com.baijiahulian.live.ui.chat.preview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

/**
 * Asks whether to save a chat picture to the phone.
 */
public class ChatSavePicDialogFragment extends BaseDialogFragment {

    private ChatSavePicDialogPresenter presenter;

    public void setPresenter(ChatSavePicDialogPresenter presenter) {
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_save_pic;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        hideTitleBar();
        // The dialog closes after a save click even when no presenter was set, so the button never
        // leaves it open.
        contentView.findViewById(R.id.fragment_chat_save_pic_save).setOnClickListener(v -> {
            if (presenter != null) {
                presenter.realSaveBmpToFile();
            }
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state, where plain dismiss would throw.
            dismissAllowingStateLoss();
        });
        contentView.findViewById(R.id.fragment_chat_save_pic_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        // Pinned to the bottom edge, full width and only as tall as its content.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
