package com.baijiahulian.live.ui.chat;

import com.zenberix.livecore.models.imodels.IUserModel;

/**
 * A chat image waiting to be uploaded and sent; status 1 marks a failed upload.
 */
public class UploadingImageModel {
    public String url;
    public IUserModel from;
    public int status;

    public UploadingImageModel(String url, IUserModel from) {
        this.url = url;
        this.from = from;
    }
}
