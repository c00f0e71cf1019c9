package com.selnoto.android.util;

import android.icu.text.Transliterator;

public class PinyinUtil {

    private static Transliterator transliterator;

    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "");
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }
}
