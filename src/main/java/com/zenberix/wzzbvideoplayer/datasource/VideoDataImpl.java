package com.zenberix.wzzbvideoplayer.datasource;

import com.zenberix.wzzbvideoplayer.bean.IVideoParams;

import java.util.HashMap;

/**
 * Download data of the video the params name: asks the download-info endpoint with the video's
 * entity, signature and partner.
 */
public class VideoDataImpl extends DLDataImpl {
    private final IVideoParams videoParams;

    public VideoDataImpl(IVideoParams videoParams) {
        this.videoParams = videoParams;
    }

    @Override
    protected void getReqParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity_number", videoParams.getEntityNumber());
        params.put("entity_type", videoParams.getEntityType());
        params.put("is_encrypted", videoParams.isEncrypted());
        params.put("partner_id", videoParams.getPartnerId());
        params.put("end_type", "4");
        params.put("sign", videoParams.getSign());
        if ("1".equals(videoParams.isEncrypted())) {
            params.put("ev", "1");
        }
        setReqParams(params);
    }
}
