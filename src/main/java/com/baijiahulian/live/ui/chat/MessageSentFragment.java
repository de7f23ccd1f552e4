/*
 * Bottom input dialog for the room chat. The send button passes the raw text to the presenter. The
 * image button opens the gallery picker, and the picked image's URI is turned into a file path and
 * handed to the presenter. The presenter answers through showMessageSuccess, which clears the
 * input and closes the dialog, or through showForbidden, which shows a toast.
 */
package com.baijiahulian.live.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;

/**
 * Message input at the bottom of the room: text is sent with the send button, and where the room
 * allows it an image can be picked from the gallery and sent.
 */
public class MessageSentFragment extends BaseDialogFragment implements MessageSendContract.View {
    public static final String TAG = MessageSentFragment.class.getSimpleName();
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;

    /**
     * Must be set before the dialog is created, because init reads it once to show or hide the
     * image button.
     */
    public boolean canSentImage;
    /**
     * Read in setWindowParams to choose between a hidden and a visible soft keyboard.
     */
    private boolean isEmojiInput;
    private int containerHeight;
    private MessageSendContract.Presenter presenter;
    private EditText editText;

    public static MessageSentFragment newInstance() {
        return new MessageSentFragment();
    }

    /**
     * Opened from the emoji button: the soft keyboard is not raised.
     */
    public void setIsEmojiInput(boolean isEmojiInput) {
        this.isEmojiInput = isEmojiInput;
    }

    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    @Override
    public void setPresenter(MessageSendContract.Presenter presenter) {
        // Handed to the base dialog as well as kept in the local field that the click handlers
        // use.
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_send;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        hideTitleBar();
        editText = contentView.findViewById(R.id.fragment_message_send_input);
        contentView.findViewById(R.id.fragment_message_send_btn).setOnClickListener(v -> {
            if (presenter != null) {
                // Text is sent as typed; the presenter decides whether it is blank or forbidden.
                presenter.sendMessage(editText.getText().toString());
            }
        });
        View imageBtn = contentView.findViewById(R.id.fragment_message_send_image);
        // Fixed at creation: changing canSentImage later has no effect on an open dialog.
        imageBtn.setVisibility(canSentImage ? View.VISIBLE : View.GONE);
        imageBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        });
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.softInputMode = isEmojiInput ? WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result with no URI; a pick that
        // arrives with no presenter is dropped too.
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || presenter == null) {
            return;
        }
        presenter.sendPicture(getPath(data.getData()));
    }

    /**
     * Reads the MediaStore DATA column for the picked URI. If no row comes back or the query
     * throws, the URI's own path is returned instead. The cursor is closed by try-with-resources.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }

    @Override
    public void showMessageSuccess() {
        editText.setText("");
        // dismissAllowingStateLoss lets the dialog close even when the presenter answers after the
        // host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void showForbidden() {
        // Only a toast is shown; the typed text stays in the input.
        UIToastUtil.showToast(getContext(), getString(R.string.live_forbid_send_message));
    }
}
