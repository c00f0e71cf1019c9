/*
 * A ScrollView whose constructors all chain to the three-argument form, so init runs once for each
 * instance whichever constructor is used.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ScrollView;

public class DialogueView extends ScrollView {


    private String[] leftLines;
    private String[] rightLines;
    private String[][] dialogueBlocks;


    private SparseArray<String> textCache;

    public DialogueView(Context context) {
        this(context, null);
    }

    public DialogueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

}
