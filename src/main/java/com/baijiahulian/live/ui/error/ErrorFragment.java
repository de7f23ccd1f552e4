/*
 * Builds the error page from the title, message and type in its arguments. Retry and back clicks
 * go to the router set by setRouterListener; until a router is set, both buttons do nothing.
 */
package com.baijiahulian.live.ui.error;

import android.os.Bundle;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;

/**
 * Full-screen error page of a room: a title, the error message, a retry button that enters the
 * room again and a back button that leaves it. Type 0 is a network error, type 1 any other error
 * reported by the room.
 */
public class ErrorFragment extends BaseFragment {
    public static final String TAG = ErrorFragment.class.getSimpleName();

    /**
     * Only this value is tested; every other type gets the re-enter label.
     */
    public static final int TYPE_NETWORK = 0;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TYPE = "type";

    private LiveRoomRouterListener routerListener;

    public static ErrorFragment newInstance(String title, String message, int type) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRouterListener(LiveRoomRouterListener routerListener) {
        this.routerListener = routerListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // With no arguments an empty bundle is used, which gives empty texts and type 0, the
        // network label.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        $.id(R.id.fragment_error_title).text(args.getString(ARG_TITLE, ""));
        $.id(R.id.fragment_error_message).text(args.getString(ARG_MESSAGE, ""));
        // Example: type 0 labels the button with live_error_reconnect, while type 1 or any other
        // number gets live_error_reenter. The click runs the same doReEnterRoom either way.
        $.id(R.id.fragment_error_retry).text(getString(args.getInt(ARG_TYPE) == TYPE_NETWORK
                ? R.string.live_error_reconnect : R.string.live_error_reenter));
        $.id(R.id.fragment_error_retry).clicked(v -> {
            if (routerListener != null) {
                routerListener.doReEnterRoom();
            }
        });
        // Back goes through the router's showExit, so leaving follows the room's own exit flow
        // rather than only closing this fragment.
        $.id(R.id.fragment_error_back).clicked(v -> {
            if (routerListener != null) {
                routerListener.showExit();
            }
        });
    }
}
