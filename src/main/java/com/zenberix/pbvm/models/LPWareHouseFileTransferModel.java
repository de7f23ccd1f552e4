package com.zenberix.pbvm.models;

/**
 * A file of the document warehouse, as it is turned into a document.
 */
public class LPWareHouseFileTransferModel extends BaseDataModel {
    public String fid;
    public String name;
    public String filetype;
    public String url;
    public String url_prefix;
    public boolean is_doc;
    public String width;
    public String height;
    public String total_pages;
}
