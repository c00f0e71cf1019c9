/*
 * Vertical panel that hosts the emoji pager with its page dots and applies picked emojis or
 * deletions to the focused EditText among its targets. init reads the grid size from the
 * EmojiPanel styleable, falling back to 7 columns by 4 rows. It then builds an EmojiPagerAdapter
 * over the repository list, with this panel as the listener. Both callbacks walk the targets added
 * through setTarget and act on the first focused one.
 */
package com.selnoto.android.widget.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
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

public class EmojiPanel extends LinearLayout implements EmojiPagerAdapter.EmojiActionListener {

    private final int defaultColumns;
    private final int defaultRows;
    private List<EditText> targets;
    private SparseArray<BaseInputConnection> inputConnections;
    private int columns;
    private int rows;

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultColumns = 7;
        defaultRows = 4;

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmojiPanel);
            // Indices 0 and 1 are positions in R.styleable.EmojiPanel, read as columns and then
            // rows; an absent attribute yields the default.
            columns = ta.getInteger(0, defaultColumns);
            rows = ta.getInteger(1, defaultRows);
            ta.recycle();
        } else {
            columns = defaultColumns;
            rows = defaultRows;
        }

        // With attachToRoot true, the layout's children are added to this LinearLayout and the
        // returned view is this panel itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.panel_emoji, this, true);

        ViewPager vpEmoji = (ViewPager) rootView.findViewById(R.id.vp_emoji);
        vpEmoji.setAdapter(new EmojiPagerAdapter(getContext(), EmojiRepository.getEmojis(),
                columns, rows, this));

        PagerDotView pdv = (PagerDotView) rootView.findViewById(R.id.page_dot);
        pdv.setupWithViewpager(vpEmoji);
    }

    public void setTarget(EditText... editTexts) {
        if (targets == null) {
            targets = new ArrayList<>();
        }
        // Each call appends, so earlier targets stay and repeated EditTexts are not removed.
        targets.addAll(Arrays.asList(editTexts));
    }

    public List<EditText> getTargets() {
        return targets;
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        // Only the first focused target is edited; if none has focus the tap does nothing.
        for (EditText target : targets) {
            if (target.isFocused()) {
                // min/max put a backward selection in order; with no selection both ends equal the
                // cursor, so the emoji is inserted there, otherwise it replaces the selected text.
                target.getText().replace(Math.min(target.getSelectionStart(), target.getSelectionEnd()),
                        Math.max(target.getSelectionStart(), target.getSelectionEnd()),
                        emoji.text, 0, emoji.text.length());
                break;
            }
        }
    }

    @Override
    public void onDelete() {
        for (EditText target : targets) {
            if (target.isFocused()) {
                // Connections are created lazily and cached by view id, so repeated deletes on a
                // target reuse one BaseInputConnection.
                if (inputConnections == null) {
                    inputConnections = new SparseArray<>();
                }
                BaseInputConnection ic = inputConnections.get(target.getId());
                if (ic == null) {
                    // true opens the connection in full-editor mode over the target's editable
                    // text.
                    ic = new BaseInputConnection(target, true);
                    inputConnections.put(target.getId(), ic);
                }
                // 发送系统删除键事件，用于删除表情
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                break;
            }
        }
    }
}
