/*
 * Splits a flat emoji list into ViewPager pages, each a GridLayout of columns by rows cells whose
 * bottom-right cell is a delete button. instantiateItem inflates one page, fills its cells from
 * the slice of the list that belongs to that position, and turns taps into onEmojiSelected or
 * onDelete calls on the EmojiActionListener. getCount and instantiateItem both depend on pageSize,
 * the number of emoji cells per page, so the page count and the slice offsets agree.
 */
package com.selnoto.android.widget.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prireno.R;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Emoji> emojis;
    private int columns;
    private int rows;
    private int pageSize;
    private EmojiActionListener listener;

    public EmojiPagerAdapter(Context context, List<Emoji> emojis, int columns, int rows,
                             EmojiActionListener listener) {
        this.context = context;
        this.emojis = emojis;
        this.columns = columns;
        this.rows = rows;
        // the last cell of each page holds the delete button
        this.pageSize = this.columns * this.rows - 1;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned; ViewPager passes that same view
        // back here as object.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.page_emoji, container, false);
        GridLayout glEmoji = (GridLayout) rootView.findViewById(R.id.gl_emoji);

        // Cells on this page are the emojis left from offset position*pageSize, capped at
        // pageSize; for example 80 emojis at pageSize 27 give 27, 27, then 80-54=26 on page 2.
        int currentCount = emojis.size() - (pageSize * (position)) >= pageSize ? pageSize :
                emojis.size() - (pageSize * (position));
        for (int i = 0; i < currentCount; i++) {
            View itemEmoji = LayoutInflater.from(context).inflate(R.layout.item_emoji, null);
            // Emoji i goes to row i/columns and column i%columns, so with 7 columns i=9 lands in
            // row 1, column 2. Weight 1 with zero width and height makes the cells share the grid
            // evenly.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(i / columns,
                    1f), GridLayout.spec(i % columns, 1f));
            lp.width = 0;
            lp.height = 0;
            final Emoji emoji = emojis.get(position * pageSize + i);
            ImageView ivEmoji = (ImageView) itemEmoji.findViewById(R.id.iv_emoji);
            ivEmoji.setImageResource(emoji.resourceId);
            itemEmoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEmojiSelected(emoji);
                }
            });
            glEmoji.addView(itemEmoji, lp);
        }

        View itemDelete = LayoutInflater.from(context).inflate(R.layout.item_delete, null);
        // Delete takes the bottom-right cell, the one index pageSize would have used, so it
        // appears on every page, including a partial last one.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(rows - 1, 1f),
                GridLayout.spec(columns - 1, 1f));
        lp.width = 0;
        lp.height = 0;
        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete();
            }
        });
        glEmoji.addView(itemDelete, lp);

        container.addView(rootView);
        return rootView;
    }

    @Override
    public int getCount() {
        // Ceiling of size/pageSize: the 81 repository emojis at the default 27 per page give 3
        // pages, while 82 would give 4.
        return emojis.size() % pageSize == 0 ? emojis.size() / pageSize : emojis.size() / pageSize +
                1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public interface EmojiActionListener {
        void onEmojiSelected(Emoji emoji);

        void onDelete();
    }
}
