/*
 * Builds a vertical emoji picker: it reads column and row counts from layout attributes, inflates
 * a pager of emoji pages with a dot indicator, and registers itself as the pager adapter's
 * listener. Text fields are attached with setTarget. Each emoji or delete tap reported by the
 * adapter goes to the first attached field that has focus, and only that field is changed.
 * setTarget must run before any tap, since the target list is created there.
 */
package com.selnoto.android.ui.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiPanel extends LinearLayout implements EmojiPagerAdapter.EmojiInsertListener {

    private List<EditText> targets;
    /**
     * Input connections keyed by each target's view id; one is created on the first delete in a
     * field and reused after that.
     */
    private SparseArray<BaseInputConnection> inputConnections;

    private int emojiColumns;
    private int emojiRows;

    /**
     * Grid size used when no attribute set is given or an attribute is missing, e.g. 7 columns by
     * 4 rows.
     */
    private final int defaultColumns = 7;
    private final int defaultRows = 4;

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmojiPanel);
            // Indexes 0 and 1 are positions within the R.styleable.EmojiPanel array and are read
            // as columns and rows; recycle releases the TypedArray once both are read.
            this.emojiColumns = a.getInteger(0, defaultColumns);
            this.emojiRows = a.getInteger(1, defaultRows);
            a.recycle();
        } else {
            this.emojiColumns = defaultColumns;
            this.emojiRows = defaultRows;
        }

        // Inflated with attachToRoot true, so the layout becomes a child of this panel and holds
        // the pager and the dot view.
        View emojiLayout = LayoutInflater.from(getContext()).inflate(R.layout.panel_emoji, this, true);
        ViewPager pager = (ViewPager) emojiLayout.findViewById(R.id.vp_emoji);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getContext(), EmojiSource.getEmojis(), emojiColumns,
                emojiRows, this);
        pager.setAdapter(adapter);
        PagerDotView pagerDotView = (PagerDotView) emojiLayout.findViewById(R.id.page_dot);
        pagerDotView.setupWithViewpager(pager);
    }

    /**
     * 将输出框关联到emojiPanel
     */
    public void setTarget(EditText... t) {
        // Repeated calls append, so fields from earlier calls stay attached.
        if (targets == null) {
            targets = new ArrayList<EditText>();
        }
        this.targets.addAll(Arrays.asList(t));
    }

    public List<EditText> getTargets() {
        return targets;
    }

    @Override
    public void insertEmoji(Emoji emoji) {
        // Replaces the selection with the emoji text. Min and max are used because the selection
        // start can lie after its end: start 5 and end 2 replace characters 2 to 5, and a bare
        // cursor at 3 (both ends 3) inserts at 3.
        for (EditText target : targets) {
            if (target.isFocused()) {
                Editable editable = target.getText();
                editable.replace(Math.min(target.getSelectionStart(), target.getSelectionEnd()),
                        Math.max(target.getSelectionStart(), target.getSelectionEnd()), emoji.text, 0,
                        emoji.text.length());
                break;
            }
        }
    }

    @Override
    public void deleteBackward() {
        for (EditText target : targets) {
            if (target.isFocused()) {
                if (inputConnections == null) {
                    inputConnections = new SparseArray<BaseInputConnection>();
                }
                // Deletion sends a delete key-down through an input connection, so the field
                // handles it like a backspace press.
                BaseInputConnection inputConnection = inputConnections.get(target.getId());
                if (inputConnection == null) {
                    inputConnection = new BaseInputConnection(target, true);
                    inputConnections.put(target.getId(), inputConnection);
                }
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                break;
            }
        }
    }

}
