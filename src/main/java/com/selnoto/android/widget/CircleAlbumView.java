/*
 * Chooses the view's background from its exact text. Seven known album titles each have their own
 * drawable, and any other text, including null, gets a default one. Padding is kept whenever the
 * background changes.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.util.ViewUtils;

public class CircleAlbumView extends TextView {

    private Context context;

    public CircleAlbumView(Context context) {
        super(context);
        init(context);
    }

    public CircleAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleAlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Runs on every setText, after the text is applied, so the background follows the current
     * text.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Null becomes an empty string, which falls through to the default background.
        text = text == null ? "" : text.toString();
        if(text.equals("全部相册")) {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_quanbuxiangce);
        } else if(text.equals("婚后甜蜜")) {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_hunhoutianmi);
        } else if(text.equals("蜜月时光")) {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_miyueshiguang);
        } else if(text.equals("婚礼进行时")) {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_hunlijinxingshi);
        } else if(text.equals("求婚一刻")) {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_qiuhunyike);
        } else if(text.equals("婚纱美照")) {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_hunshameizhao);
        } else if(text.equals("恋爱回忆")) {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_lianaihunyi);
        } else {
            ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.circle_album_default);
        }
    }
}
