package com.zenberix.livecore.wrapper.util;

/**
 * 视频流类型, PPT流, 视频流
 */
public enum  VideoSourceType {
    /**
     * Declaration order fixes ordinal(): PPT is 0 and VIDEO is 1.
     */
    PPT /*ppt视频流*/,
    VIDEO /*视频类型流*/
}
