package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The room's document library (doc_library_list_res); a document from it can be attached to or
 * detached from the class.
 */
public class LPResRoomDocLibraryListModel extends LPResRoomModel {
    @SerializedName("doc_list")
    public List<LPAttachDocModel> docList;

    public static class LPAttachDocModel {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
    }
}
