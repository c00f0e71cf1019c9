/*
 * Wraps the material loading CircleProgressBar so that every constructor applies the light main
 * color and turns off the circle background, without each layout having to set them.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.prireno.R;

public class CircleProgressBar extends com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar {

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setColorSchemeResources(R.color.main_color_light);
        setCircleBackgroundEnabled(false);
    }
}
