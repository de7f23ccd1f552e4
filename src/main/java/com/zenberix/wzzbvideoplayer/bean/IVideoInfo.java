package com.zenberix.wzzbvideoplayer.bean;

/**
 * The video's own info as a runtime video info carries it.
 */
public interface IVideoInfo {
}
