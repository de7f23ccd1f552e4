/*
 * Holds the text, links and image references of one share in public fields that Share reads
 * directly. Because it is Serializable, it can be put in a Bundle or an Intent extra.
 */
package com.baijiahulian.android.base.share;

import java.io.Serializable;

public class ShareMessage implements Serializable {
	public String title;//分享标题
	public String titleUrl;//分享标题链接
	public String content;//分享内容
	public String imageUrl;//分享网络图片链接
	public String imagePath;//分享本地图片链接
	public String site;//分享来自
	public String siteUrl;//分享的网页链接

	/**
	 * Two messages are equal when all seven fields match, with null equal only to null.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ShareMessage that = (ShareMessage) o;

		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (titleUrl != null ? !titleUrl.equals(that.titleUrl) : that.titleUrl != null)
			return false;
		if (content != null ? !content.equals(that.content) : that.content != null) return false;
		if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
			return false;
		if (imagePath != null ? !imagePath.equals(that.imagePath) : that.imagePath != null)
			return false;
		if (site != null ? !site.equals(that.site) : that.site != null) return false;
		return !(siteUrl != null ? !siteUrl.equals(that.siteUrl) : that.siteUrl != null);

	}

	@Override
	public int hashCode() {
		// Hashes the same seven fields in the same order with the usual multiplier of 31, counting
		// null as 0, so equal messages hash alike.
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (titleUrl != null ? titleUrl.hashCode() : 0);
		result = 31 * result + (content != null ? content.hashCode() : 0);
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
		result = 31 * result + (site != null ? site.hashCode() : 0);
		result = 31 * result + (siteUrl != null ? siteUrl.hashCode() : 0);
		return result;
	}
}
