/*
 * Room announcement model whose content and link fields are filled from the JSON keys of the same
 * names.
 */
package com.zenberix.livecore.models.roomresponse;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

public class LPResRoomNoticeModel extends LPResRoomModel implements IAnnouncementModel {

    @SerializedName("content")
    public String content;   // 公告内容

    @SerializedName("link")
    public String link;  //公告链接

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        // A null or empty link comes back as "", so callers never get null here. content is
        // returned as is and may be null.
        return TextUtils.isEmpty(link) ? "" : link;
    }
}
