// Stand-in for the Umeng community UI: one emoji of the emoji board.
package com.umeng.common.ui.emoji;

public class EmojiBean {
    private final String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
