/*
 * Classifies one chat string at a time and stores the outcome in the type, key and url fields, so
 * parseMessage must run before getType, getKey or getUrl, and each parse overwrites the last.
 * Expression lookups walk the list that setExpressions fills in order. getDataFromContent builds
 * the outgoing data part from that same list, independently of the parse state.
 */
package com.zenberix.livecore.utils;

import android.text.TextUtils;

import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPMessageDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the kind of a chat message content "[...]": an image "[img:url]" (type 3), an expression
 * key (type 1), an expression name (type 2) or plain text (type 0).
 */
public class LPChatMessageParser {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_EMOJI = 1;
    public static final int TYPE_EMOJI_WITH_NAME = 2;
    public static final int TYPE_IMAGE = 3;

    private static final String IMAGE_PREFIX = "[img:";

    /**
     * setExpressions only appends and never clears, so passing a list again adds duplicates;
     * lookups stop at the first match, so earlier entries win.
     */
    private final List<LPExpressionModel> expressions = new ArrayList<>();
    private int type;
    private String key;
    private String url;

    public LPChatMessageParser(List<LPExpressionModel> expressions) {
        setExpressions(expressions);
    }

    /**
     * Adds expressions to the known ones.
     */
    public void setExpressions(List<LPExpressionModel> list) {
        if (list != null) {
            expressions.addAll(list);
        }
    }

    /**
     * Inverse of the image branch of parseMessage: "a.png" becomes "[img:a.png]".
     */
    public static String toImageMessage(String url) {
        return IMAGE_PREFIX + url + "]";
    }

    public void parseMessage(String message, boolean noData) {
        // Reset first so a previous parse leaves no stale key or url behind.
        type = TYPE_TEXT;
        key = null;
        url = null;
        // Null input, or input not both starting with "[" and ending with "]", stays TYPE_TEXT
        // with key and url null.
        if (message == null || !message.startsWith("[") || !message.endsWith("]")) {
            return;
        }
        // Checked before any expression lookup, so "[img:x]" is always an image; the url drops the
        // prefix and the closing bracket, so "[img:a.png]" gives "a.png".
        if (message.startsWith(IMAGE_PREFIX)) {
            type = TYPE_IMAGE;
            url = message.substring(IMAGE_PREFIX.length(), message.length() - 1);
            return;
        }
        // Strips the outer brackets: "[smile]" gives "smile".
        String inner = message.substring(1, message.length() - 1);
        // Keys are matched in their own first pass, so a key wins over another expression whose
        // name equals it.
        for (LPExpressionModel expression : expressions) {
            if (inner.equals(expression.key)) {
                type = TYPE_EMOJI;
                key = expression.key;
                url = expression.url;
                return;
            }
        }
        // A match on name or English name still reports that expression's key and url.
        for (LPExpressionModel expression : expressions) {
            if (inner.equals(expression.name) || inner.equals(expression.nameEn)) {
                type = TYPE_EMOJI_WITH_NAME;
                key = expression.key;
                url = expression.url;
                return;
            }
        }
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The data part sent with an image message ("[img:url]") or with an expression key.
     */
    public LPMessageDataModel getDataFromContent(String content, int width, int height, String from) {
        LPMessageDataModel data = new LPMessageDataModel();
        data.from = from;
        // Image content uses the same format as parseMessage; only images get width and height.
        if (content != null && content.startsWith(IMAGE_PREFIX) && content.endsWith("]")) {
            data.type = "image";
            data.url = content.substring(IMAGE_PREFIX.length(), content.length() - 1);
            data.width = width;
            data.height = height;
            return data;
        }
        // Anything else becomes an emoji whose key is the whole content, brackets included; url
        // stays null when content is empty or matches no key.
        data.type = "emoji";
        data.key = content;
        for (LPExpressionModel expression : expressions) {
            if (!TextUtils.isEmpty(content) && content.equals(expression.key)) {
                data.url = expression.url;
                break;
            }
        }
        return data;
    }
}
