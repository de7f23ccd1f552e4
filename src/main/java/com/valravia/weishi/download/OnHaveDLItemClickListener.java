/*
 * Callbacks for a list of downloaded videos: a tap passes the item's model, and a check toggle
 * passes its state with two counts.
 */
package com.valravia.weishi.download;

import com.valravia.weishi.model.VideoDownLoadModel;

public interface OnHaveDLItemClickListener {
    void onItemClick(VideoDownLoadModel videoDownLoadModel);

    void onItemCheckChange(boolean isChecked, int currentTotal, int total);
}
