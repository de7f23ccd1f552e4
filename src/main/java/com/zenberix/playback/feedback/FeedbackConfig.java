/*
 * Reads the string array from resources on each call and wraps each entry, in array order, in a
 * new FeedbackItem. Each caller therefore gets its own list and can tick items freely.
 */
package com.zenberix.playback.feedback;

import android.content.Context;

import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset feedback options (R.array.pb_feedback_selectors), none ticked.
 */
public class FeedbackConfig {
    public static List<FeedbackItem> getFeedbackSelectors(Context context) {
        List<FeedbackItem> items = new ArrayList<>();
        for (String desc : context.getResources().getStringArray(R.array.pb_feedback_selectors)) {
            items.add(new FeedbackItem(desc));
        }
        return items;
    }
}
