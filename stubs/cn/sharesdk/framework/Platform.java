// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), a sharing service that can't be had here:
// every share answers as cancelled by the user.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The params are never read and the listener is told of a cancel at once, unlike ShareSDK,
     * which sends the content to the chosen platform.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onCancel(this, ACTION_SHARE);
        }
    }

    public static class ShareParams {
        private String title, text, titleUrl, site, siteUrl, imageUrl, url;
        private int shareType;

        public void setTitle(String title) { this.title = title; }

        public void setText(String text) { this.text = text; }

        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

        public void setSite(String site) { this.site = site; }

        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

        public void setUrl(String url) { this.url = url; }

        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
