/*
 * Callbacks for active downloads: a tap passes the task id, and a check toggle passes its state
 * with counts.
 */
package com.valravia.weishi.download;

public interface OnNowDLItemClickListener {
    void onItemClick(String taskId);

    void onItemCheckChange(boolean isChecked, int currentTotal, int total);

}
