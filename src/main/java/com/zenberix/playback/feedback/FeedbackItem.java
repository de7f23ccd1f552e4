package com.zenberix.playback.feedback;

/**
 * A preset feedback option and whether the user ticked it.
 */
public class FeedbackItem {
    public String desc;
    public boolean isSelected;

    public FeedbackItem(String desc) {
        this.desc = desc;
    }
}
