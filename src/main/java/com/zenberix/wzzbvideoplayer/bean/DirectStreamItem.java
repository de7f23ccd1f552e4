package com.zenberix.wzzbvideoplayer.bean;

import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

/**
 * A stream the caller gives directly: its definition and path.
 */
public class DirectStreamItem {
    public VideoDefinition definition;
    public String path;
}
