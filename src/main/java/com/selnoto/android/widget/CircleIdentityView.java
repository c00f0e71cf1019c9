/*
 * Shows an identity label as white text over a level-list background, where each of nine fixed
 * labels maps to one drawable level from 0 to 8. The starting level comes from the first styleable
 * attribute in XML, and its label becomes the text. setIdentity later switches both the level and
 * the text from a label. identityToLevel and levelToIdentity are inverse tables and must stay in
 * step with each other and with the levels of the circle_identity drawable.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.prireno.R;

public class CircleIdentityView extends TextView {

    /**
     * Installed as the background in init; setIdentity changes its level afterwards.
     */
    LevelListDrawable levelDrawable;

    public CircleIdentityView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIdentityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIdentityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_5));
        // The cast requires circle_identity to be a level-list; any other drawable type throws
        // ClassCastException here.
        levelDrawable = (LevelListDrawable) context.getResources().getDrawable(R.drawable.circle_identity);
        int level = 0;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIdentityView);
            // Reads index 0 of the CircleIdentityView styleable; when the attribute is missing or
            // there is no XML, the level is 0.
            level = typedArray.getInt(0, 0);
            typedArray.recycle();
        }
        levelDrawable.setLevel(level);
        setBackgroundDrawable(levelDrawable);

        String identity = levelToIdentity(level);
        // The text is derived from the level, so an XML level outside 0 to 8 shows an empty label.
        setText(identity);

        if (this.isInEditMode()) {
        }
    }

    /**
     * identity must not be null, because switching on a null String throws NullPointerException.
     * An unknown label still becomes the text but selects level 0.
     */
    public void setIdentity(String identity) {
        levelDrawable.setLevel(identityToLevel(identity));
        setText(identity);
    }

    /**
     * Any label that matches no case falls through to level 0.
     */
    private int identityToLevel(String identity) {
        int level = 0;
        switch (identity) {
            case "新郎":
                level = 0;
                break;
            case "新娘":
                level = 1;
                break;
            case "伴郎":
                level = 2;
                break;
            case "伴娘":
                level = 3;
                break;
            case "男方亲友":
                level = 4;
                break;
            case "女方亲友":
                level = 5;
                break;
            case "摄影师":
                level = 6;
                break;
            case "婚礼人":
                level = 7;
                break;
            case "微信好友":
                level = 8;
                break;
        }
        return level;
    }

    private String levelToIdentity(int level) {
        String identity = "";
        switch (level) {
            case 0:
                identity = "新郎";
                break;
            case 1:
                identity = "新娘";
                break;
            case 2:
                identity = "伴郎";
                break;
            case 3:
                identity = "伴娘";
                break;
            case 4:
                identity = "男方亲友";
                break;
            case 5:
                identity = "女方亲友";
                break;
            case 6:
                identity = "摄影师";
                break;
            case 7:
                identity = "婚礼人";
                break;
            case 8:
                identity = "微信好友";
                break;
        }
        return identity;
    }
}
