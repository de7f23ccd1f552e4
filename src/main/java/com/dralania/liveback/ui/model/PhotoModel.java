package com.dralania.liveback.ui.model;

import java.io.Serializable;

/**
 * A picture of the chat that the preview screen pages through.
 */
public class PhotoModel implements Serializable {
    public String url;
}
