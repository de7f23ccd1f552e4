/*
 * Gson model of one room document: id, number, name and extension, its page information and an
 * optional list of single pages, each field read from the JSON key named in its SerializedName.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A document of the room: its pages come either from a page prefix (isDoc) or from one url, or
 * from its page list.
 */
public class LPDocumentModel extends LPDataModel {

    @SerializedName("id")
    public String id;

    @SerializedName("number")
    public String number;

    @SerializedName("name")
    public String name;

    @SerializedName("ext")
    public String ext;

    @SerializedName("page_info")
    public LPDocPageInfoModel pageInfoModel;

    @SerializedName("page_list")
    public LPDocPageModel[] pageList;

    /**
     * Document-wide page data: the page count, a width and height, and the single url or the url
     * prefix the pages are built from.
     */
    public static class LPDocPageInfoModel extends LPDataModel {

        @SerializedName("is_doc")
        public boolean isDoc;

        @SerializedName("total_pages")
        public int totalPages;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        @SerializedName("url")
        public String url;

        @SerializedName("url_prefix")
        public String urlPrefix;
    }

    /**
     * One entry of the page list, carrying its own url and size.
     */
    public static class LPDocPageModel extends LPDataModel {

        @SerializedName("url")
        public String url;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;
    }
}
