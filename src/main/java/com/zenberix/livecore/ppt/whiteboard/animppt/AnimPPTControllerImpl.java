package com.zenberix.livecore.ppt.whiteboard.animppt;

import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTContract;
import com.zenberix.player.playback.PBRoom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the messages the animated PPT page sends through the bridge. A message names itself in
 * "name", in the same form as the ones LPAnimPPTView sends ("goto_page", "next_step", ...):
 * "page_change_start" (quick_flip) and "page_change_end" are handed on to the view, which tells the
 * whiteboard; other names are ignored.
 */
public class AnimPPTControllerImpl implements LPAnimPPTContract.Presenter {

    private LPAnimPPTContract.View view;
    private boolean started;

    public AnimPPTControllerImpl(LPAnimPPTContract.View view, PBRoom room) {
        // The page fetches its own slides (the URL carries the room); the room is not read here.
        this.view = view;
    }

    /**
     * Called each time the page has loaded; messages are handled only from then on.
     */
    @Override
    public void start() {
        started = true;
    }

    @Override
    public void destroy() {
        started = false;
        view = null;
    }

    @Override
    public void onJSCallBack(String data) {
        if (!started || view == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(data);
            String name = message.optString("name");
            if ("page_change_start".equals(name)) {
                view.onPageChangeStart(message.optBoolean("quick_flip"));
            } else if ("page_change_end".equals(name)) {
                view.onPageChangeFinish(message.optInt("page"), message.optInt("width"), message.optInt("height"),
                        message.optBoolean("has_prev_page"), message.optBoolean("has_next_page"),
                        message.optBoolean("has_prev_step"), message.optBoolean("has_next_step"),
                        message.optBoolean("silent"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
