/*
 * Describes one image replacement for a named SVGA layer, built through the nested builder, whose
 * build throws IllegalArgumentException on a null or empty layer id. The image comes from a
 * drawable resource id or a URL, and Loader prefers the id when it is above zero.
 */
package com.valravia.android.zenberix_basesdk.svga;

import android.text.TextUtils;

public class ImageDynamicAttr {
  /**
   * Zero means no resource was set.
   */
  int mImgId;
  String mImgUrl;
  String mLayerId;

  private ImageDynamicAttr(Build build) {
    mLayerId = build.mLayerId;
    mImgId = build.mImgId;
    mImgUrl = build.mImgUrl;
  }


  public static class Build {
    private String mLayerId;
    private int mImgId;
    private String mImgUrl;

    public Build(String id) {
      mLayerId = id;
    }


    public Build setBitmapRes(int id) {
      mImgId = id;
      return Build.this;
    }

    public Build setUrl(String url) {
      mImgUrl = url;
      return Build.this;
    }

    public ImageDynamicAttr build() {
      if (TextUtils.isEmpty(mLayerId)) {
        throw new IllegalArgumentException("please set invalid layerId");
      }
      return new ImageDynamicAttr(Build.this);
    }
  }

}
