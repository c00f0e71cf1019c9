/*
 * Builds a popup showing one drawable at its natural size on a transparent background, closing on
 * an outside touch or back. It sets no position, so callers open it with one of PopupWindow's show
 * methods.
 */
package com.selnoto.android.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class GuideTipPopup extends PopupWindow {

    public GuideTipPopup(Context context, @DrawableRes int imgResource) {
        super(context);
        // The image view is built in code instead of inflated, so no layout resource is needed.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imgResource);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(imageView);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
