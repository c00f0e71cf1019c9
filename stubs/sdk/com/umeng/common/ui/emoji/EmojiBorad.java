// Stand-in for the Umeng community UI: a board of emoji, each a tappable cell.
package com.umeng.common.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class EmojiBorad extends GridLayout {
    private static final int FIRST = 0x1F600;
    private static final int COUNT = 40;

    public interface OnEmojiItemClickListener {
        void onItemClick(EmojiBean emoji);
    }

    private OnEmojiItemClickListener listener;

    public EmojiBorad(Context context) {
        this(context, null);
    }

    public EmojiBorad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(8);
        for (int i = 0; i < COUNT; i++) {
            final String emoji = new String(Character.toChars(FIRST + i));
            TextView cell = new TextView(context);
            cell.setText(emoji);
            cell.setTextSize(24);
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(new EmojiBean(emoji));
                    }
                }
            });
            addView(cell);
        }
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        this.listener = listener;
    }
}
