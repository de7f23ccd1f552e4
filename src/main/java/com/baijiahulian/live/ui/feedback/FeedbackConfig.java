package com.baijiahulian.live.ui.feedback;

import android.content.Context;

import com.baijiahulian.live.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset issues the feedback dialog offers, read from the live_feedback_selectors array.
 */
public class FeedbackConfig {

    public static List<FeedbackItem> getFeedbackSelectors(Context context) {
        List<FeedbackItem> items = new ArrayList<>();
        for (String desc : context.getResources().getStringArray(R.array.live_feedback_selectors)) {
            items.add(new FeedbackItem(desc));
        }
        return items;
    }
}
