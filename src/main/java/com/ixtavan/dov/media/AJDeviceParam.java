package com.ixtavan.dov.media;

import android.content.Context;

/**
 * The audio output's parameters: filled by the native player (context, rate, channels, sample
 * format) and completed by AJDevice.open (channel layout, max volume, min buffer size).
 */
public class AJDeviceParam {
    public Context context;
    public int rate;
    public int channels;
    public int channelsLayout;
    public int fmt;
    public int maxVolume;
    public int minBufferSize;
}
