/*
 * Builds, once in a static initializer, the fixed list of emojis the panel offers, each pairing a
 * code point with the drawable named after it. Cells appear across the pages in list order, not in
 * code point order. getEmojis hands every caller that one shared list.
 */
package com.selnoto.android.widget.emoji;

import com.prireno.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiRepository {

    /**
     * Filled once when the class loads; every caller of getEmojis shares this instance.
     */
    private static List<Emoji> emojis;

    static {
        emojis = new ArrayList<>();
        // Each drawable name carries the same hex code point as its entry, which keeps the shown
        // image and the inserted text matched.
        emojis.add(new Emoji(0x1f601, R.drawable.emoji_1f601));
        emojis.add(new Emoji(0x1f602, R.drawable.emoji_1f602));
        emojis.add(new Emoji(0x1f603, R.drawable.emoji_1f603));
        emojis.add(new Emoji(0x1f604, R.drawable.emoji_1f604));
        emojis.add(new Emoji(0x1f605, R.drawable.emoji_1f605));
        emojis.add(new Emoji(0x1f606, R.drawable.emoji_1f606));

        // Blank lines only group the source; the list itself has no gaps, so cell positions run
        // straight on.
        emojis.add(new Emoji(0x1f608, R.drawable.emoji_1f608));

        emojis.add(new Emoji(0x1f609, R.drawable.emoji_1f609));
        emojis.add(new Emoji(0x1f610, R.drawable.emoji_1f610));

        emojis.add(new Emoji(0x1f611, R.drawable.emoji_1f611));
        emojis.add(new Emoji(0x1f612, R.drawable.emoji_1f612));

        emojis.add(new Emoji(0x1f613, R.drawable.emoji_1f613));
        emojis.add(new Emoji(0x1f614, R.drawable.emoji_1f614));

        emojis.add(new Emoji(0x1f616, R.drawable.emoji_1f616));
        emojis.add(new Emoji(0x1f618, R.drawable.emoji_1f618));
        emojis.add(new Emoji(0x1f620, R.drawable.emoji_1f620));
        emojis.add(new Emoji(0x1f621, R.drawable.emoji_1f621));
        emojis.add(new Emoji(0x1f622, R.drawable.emoji_1f622));
        emojis.add(new Emoji(0x1f623, R.drawable.emoji_1f623));
        emojis.add(new Emoji(0x1f624, R.drawable.emoji_1f624));
        emojis.add(new Emoji(0x1f625, R.drawable.emoji_1f625));
        emojis.add(new Emoji(0x1f628, R.drawable.emoji_1f628));
        emojis.add(new Emoji(0x1f629, R.drawable.emoji_1f629));
        emojis.add(new Emoji(0x1f630, R.drawable.emoji_1f630));
        emojis.add(new Emoji(0x1f631, R.drawable.emoji_1f631));
        emojis.add(new Emoji(0x1f632, R.drawable.emoji_1f632));
        emojis.add(new Emoji(0x1f633, R.drawable.emoji_1f633));
        emojis.add(new Emoji(0x1f634, R.drawable.emoji_1f634));
        emojis.add(new Emoji(0x1f635, R.drawable.emoji_1f635));
        emojis.add(new Emoji(0x1f637, R.drawable.emoji_1f637));
        // A code point below 0x10000 becomes a single char in text, whereas the 0x1f... entries
        // become a surrogate pair of length 2.
        emojis.add(new Emoji(0x263a, R.drawable.emoji_263a));
        emojis.add(new Emoji(0x1f60a, R.drawable.emoji_1f60a));
        emojis.add(new Emoji(0x1f60b, R.drawable.emoji_1f60b));
        emojis.add(new Emoji(0x1f60c, R.drawable.emoji_1f60c));
        emojis.add(new Emoji(0x1f60d, R.drawable.emoji_1f60d));
        emojis.add(new Emoji(0x1f60e, R.drawable.emoji_1f60e));
        emojis.add(new Emoji(0x1f60f, R.drawable.emoji_1f60f));
        emojis.add(new Emoji(0x1f61a, R.drawable.emoji_1f61a));

        emojis.add(new Emoji(0x1f61c, R.drawable.emoji_1f61c));
        emojis.add(new Emoji(0x1f61d, R.drawable.emoji_1f61d));

        emojis.add(new Emoji(0x1f62a, R.drawable.emoji_1f62a));
        emojis.add(new Emoji(0x1f62b, R.drawable.emoji_1f62b));
        emojis.add(new Emoji(0x1f62c, R.drawable.emoji_1f62c));
        emojis.add(new Emoji(0x1f62d, R.drawable.emoji_1f62d));

        // Entries are not in ascending order here (0x1f64a comes before 0x1f648); the panel shows
        // them exactly as added.
        emojis.add(new Emoji(0x1f64a, R.drawable.emoji_1f64a));
        emojis.add(new Emoji(0x1f648, R.drawable.emoji_1f648));
        emojis.add(new Emoji(0x1f649, R.drawable.emoji_1f649));
        emojis.add(new Emoji(0x261d, R.drawable.emoji_261d));
        emojis.add(new Emoji(0x270c, R.drawable.emoji_270c));
        emojis.add(new Emoji(0x1f4aa, R.drawable.emoji_1f4aa));
        emojis.add(new Emoji(0x1f44c, R.drawable.emoji_1f44c));

        emojis.add(new Emoji(0x1f44f, R.drawable.emoji_1f44f));
        emojis.add(new Emoji(0x1f64c, R.drawable.emoji_1f64c));
        emojis.add(new Emoji(0x1f64f, R.drawable.emoji_1f64f));
        emojis.add(new Emoji(0x1f446, R.drawable.emoji_1f446));
        emojis.add(new Emoji(0x1f4a4, R.drawable.emoji_1f4a4));
        emojis.add(new Emoji(0x1f4af, R.drawable.emoji_1f4af));

        emojis.add(new Emoji(0x1f4d6, R.drawable.emoji_1f4d6));
        emojis.add(new Emoji(0x1f31a, R.drawable.emoji_1f31a));
        emojis.add(new Emoji(0x1f319, R.drawable.emoji_1f319));
        emojis.add(new Emoji(0x1f31d, R.drawable.emoji_1f31d));
        emojis.add(new Emoji(0x1f33b, R.drawable.emoji_1f33b));
        emojis.add(new Emoji(0x1f43c, R.drawable.emoji_1f43c));

        emojis.add(new Emoji(0x1f383, R.drawable.emoji_1f383));
        emojis.add(new Emoji(0x1f389, R.drawable.emoji_1f389));
        emojis.add(new Emoji(0x1f414, R.drawable.emoji_1f414));

        emojis.add(new Emoji(0x1f420, R.drawable.emoji_1f420));
        emojis.add(new Emoji(0x1f433, R.drawable.emoji_1f433));
        emojis.add(new Emoji(0x1f436, R.drawable.emoji_1f436));
        emojis.add(new Emoji(0x1f437, R.drawable.emoji_1f437));
        emojis.add(new Emoji(0x1f35f, R.drawable.emoji_1f35f));
        emojis.add(new Emoji(0x1f37a, R.drawable.emoji_1f37a));
        emojis.add(new Emoji(0x1f47b, R.drawable.emoji_1f47b));
        emojis.add(new Emoji(0x1f349, R.drawable.emoji_1f349));
        emojis.add(new Emoji(0x1f381, R.drawable.emoji_1f381));

        emojis.add(new Emoji(0x1f382, R.drawable.emoji_1f382));
        emojis.add(new Emoji(0x1f440, R.drawable.emoji_1f440));
        emojis.add(new Emoji(0x2764, R.drawable.emoji_2764));
        emojis.add(new Emoji(0x1f494, R.drawable.emoji_1f494));

        emojis.add(new Emoji(0x1f680, R.drawable.emoji_1f680));
        // 81 entries in all, so the default 7 by 4 grid with 27 emojis per page fills exactly
        // three pages.
        emojis.add(new Emoji(0x1f697, R.drawable.emoji_1f697));
    }

    public static List<Emoji> getEmojis() {
        // Returns the shared list itself, not a copy, so a caller that changes it changes what
        // later adapters show.
        return emojis;
    }
}
