/*
 * Callbacks for a series' course items: a tap passes the CourseItem, and a check toggle passes its
 * state with two counts.
 */
package com.valravia.weishi.download;

import com.valravia.weishi.model.VideoDownloadItemModel;

public interface OnSeriesDLItemClickListener {
    void onItemClick(VideoDownloadItemModel.CourseItem courseItem);

    void onItemCheckChange(boolean isChecked, int currentTotal, int total);
}
