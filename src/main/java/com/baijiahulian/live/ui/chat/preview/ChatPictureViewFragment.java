/*
 * Full-screen picture dialog of the chat. It loads the url given to newInstance into one
 * ImageView. On a long press it turns the bitmap on screen into PNG bytes and hands them to its
 * presenter, which asks the room to offer saving. setPresenter must run before the long press for
 * the bytes to go anywhere; without a presenter the press is still consumed and nothing happens.
 */
package com.baijiahulian.live.ui.chat.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.ImageLoader;

import java.io.ByteArrayOutputStream;

/**
 * Shows a chat picture over the whole screen; a tap closes it, a long press asks to save it.
 */
public class ChatPictureViewFragment extends BaseDialogFragment implements ChatPictureViewContract.View {
    /**
     * Bundle key under which newInstance stores the url and init reads it back.
     */
    private static final String ARG_URL = "url";

    private ChatPictureViewContract.Presenter presenter;

    /**
     * The url travels in the fragment arguments, so it is still there when the fragment is
     * recreated from saved state.
     */
    public static ChatPictureViewFragment newInstance(String url) {
        ChatPictureViewFragment fragment = new ChatPictureViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(ChatPictureViewContract.Presenter presenter) {
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_picture_view;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        hideTitleBar().hideBackground();
        ImageView imageView = contentView.findViewById(R.id.fragment_chat_picture_view_iv);
        // Missing arguments give a null url, which is passed to ImageLoader as it is.
        String url = arguments == null ? null : arguments.getString(ARG_URL);
        ImageLoader.loadImage(getContext(), url, imageView);
        imageView.setOnClickListener(v -> dismissAllowingStateLoss());
        imageView.setOnLongClickListener(v -> {
            Drawable drawable = imageView.getDrawable();
            // Only a BitmapDrawable has a bitmap to compress. Before the image has loaded, or with
            // another drawable type, the press does nothing.
            if (presenter != null && drawable instanceof BitmapDrawable) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                presenter.showSaveDialog(out.toByteArray());
            }
            // Returning true consumes the long press, so the click listener does not also close
            // the dialog.
            return true;
        });
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
