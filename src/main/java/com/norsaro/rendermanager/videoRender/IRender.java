package com.norsaro.rendermanager.videoRender;

/**
 * A view that shows the frames of one stream.
 */
public interface IRender {

    enum RenderModel {
        RENDER_MODEL_FIT, RENDER_MODEL_FILL
    }

    void setRenderModel(RenderModel model);
}
