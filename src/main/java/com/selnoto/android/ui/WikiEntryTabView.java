/*
 * Shows an entry name above a coloured strip whose colour is picked from five resources by the
 * name's characters, so the same name always gets the same colour.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prireno.R;

/**
 * 百科的词条Tab控件
 */
public class WikiEntryTabView extends FrameLayout {

    private View strip;

    private TextView entryName;

    /**
     * Colour resource ids, resolved to actual colours only in pickColor.
     */
    private int[] colors = {R.color.wiki_blue, R.color.wiki_green, R.color.wiki_pink, R.color.wiki_purple, R.color.wiki_yellow};

    public WikiEntryTabView(Context context) {
        this(context, null);
    }

    public WikiEntryTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_wiki_main_entry_tab);
        // The layout is attached to this view, so the returned view is this frame and the lookups
        // search its children.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wiki_entry_tab, this, true);
        entryName = (TextView) contentView.findViewById(R.id.tv_entry_name);
        strip = contentView.findViewById(R.id.strip);
    }

    public void setText(String text) {
        entryName.setText(text);
        strip.setBackgroundColor(pickColor(text));
    }

    private int pickColor(String key) {
        int pickedColor;
        if (TextUtils.isEmpty(key)) {
            pickedColor = getContext().getResources().getColor(colors[0]);
        } else {
            // Sums the char codes and takes the remainder by the colour count; for "ab" that is 97
            // + 98 = 195 and 195 % 5 = 0, the first colour, which null or empty text also gets.
            int count = 0;
            for (int i = 0; i < key.length(); i++) {
                count += key.charAt(i);
            }
            pickedColor = getContext().getResources().getColor(colors[count % colors.length]);
        }
        return pickedColor;
    }

}
