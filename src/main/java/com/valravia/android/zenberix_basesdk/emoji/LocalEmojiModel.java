/*
 * Holds one emoji's key, image url, name, English name and text, set by the constructor and read
 * through getters; the fields are package-private, so classes in this package can still change
 * them directly.
 */
package com.valravia.android.zenberix_basesdk.emoji;

public class LocalEmojiModel  {

    String key;
    String url;
    String name;
    String nameEn;
    String text;

    public LocalEmojiModel(String key, String url, String name, String nameEn, String text){
        this.key = key;
        this.url = url;
        this.name = name;
        this.nameEn = nameEn;
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
