package com.baijiahulian.live.ui.feedback;

/**
 * One preset issue of the feedback dialog and whether the student ticked it.
 */
public class FeedbackItem {
    public String desc;
    public boolean isSelected;

    public FeedbackItem(String desc) {
        this.desc = desc;
    }
}
