/*
 * Pairs an emoji code point with its drawable resource and the UTF-16 string built from that code
 * point.
 */
package com.selnoto.android.widget.emoji;

public class Emoji {
    public int codePoint;

    public String text;

    public int resourceId;

    public Emoji(int codePoint, int resourceId) {
        this.codePoint = codePoint;
        text = String.valueOf(Character.toChars(codePoint));
        this.resourceId = resourceId;
    }
}
