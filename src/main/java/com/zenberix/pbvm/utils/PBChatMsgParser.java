/*
 * Classifies a chat string into one of the MESSAGE_TYPE constants and exposes the result through
 * getters. parseMessage must be called first; it resets every field on each call, so one instance
 * can be reused. Only the text type is ever assigned, and name, url and key stay null after
 * parsing.
 */
package com.zenberix.pbvm.utils;

public class PBChatMsgParser {
    private String message;
    private String name;
    private String url;
    private String key;
    /**
     * -1 marks a message that has not been classified.
     */
    private int    type = -1;

    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_EMOJI = 1;
    public static final int MESSAGE_TYPE_EMOJI_WITH_NAME = 2;
    public static final int MESSAGE_TYPE_IMG = 3;



    public void parseMessage(String message) {
        this.message = message;
        name = null;
        url = null;
        key = null;
        type = -1;
        analyzeMessage(message);

    }

    private void analyzeMessage(String message) {
        // Bracketed messages are left unclassified
        if(!message.startsWith("[") || !message.endsWith("]")){
            type = MESSAGE_TYPE_TEXT;
        }

    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public static void main(String[] args) {
    }
}
