/* Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.IjkTimedText (not served): a subtitle
 * text the player hands to OnTimedTextListener. */
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String mText;

    public IjkTimedText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
