/*
 * A general-purpose dialog assembled through its Builder. The Builder gathers the icon, title,
 * message, button orientation, and each button's text, colour, size and listener into one Params
 * object. create hands that object to the private constructor, which builds every view at once.
 * Any of icon, title or message that was not set is hidden. Buttons are made in code as TextViews
 * in a row or a column, with 1dp dividers between them. A button with no listener dismisses the
 * dialog; a button with a listener leaves dismissing to that listener.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般对话框
 *
 */
public class SelectGeneralDialog extends ActivityDialog {

    public static final int COLOR_DARK = Color.parseColor("#666666");
    public static final int COLOR_LIGHT = Color.parseColor("#aaaaaa");
    /**
     * This is a pixel value computed once when the class loads. It matches the pixel unit that
     * createButton applies to button text.
     */
    public static final int BUTTON_TEXT_SIZE = DensityUtil.dp2px(16.0F);
    /**
     * The field holds the Builder's own Params object, not a copy. populate reads it only once, so
     * Builder calls made after create do not change an already built dialog.
     */
    private Params params;

    private SelectGeneralDialog(final Context context, Params params) {
        super(context, R.style.CustomDialog);
        this.params = params;
        populate();
    }

    /**
     * populate is called once from the constructor. It applies cancelability and the dismiss
     * listener, then sets the visibility and content of each part from params.
     */
    private void populate() {
        setContentView(R.layout.dialog_select_general);
        setCancelable(params.cancelable);
        // One flag controls both back-key and outside-tap cancelling.
        setCanceledOnTouchOutside(params.cancelable);
        setOnDismissListener(params.dismissListener);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView title = (TextView) findViewById(R.id.title);
        TextView message = (TextView) findViewById(R.id.message);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);

        // A resource id of 0 means that no icon was set, because aapt never assigns 0 as a
        // resource id.
        if (params.iconResId != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(params.iconResId);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (params.title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(params.title);
        } else {
            title.setVisibility(View.GONE);
        }
        if (params.message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(params.message);
        } else {
            message.setVisibility(View.GONE);
        }
        // 重新生成按钮，移除所有后重新添加
        buttonLayout.removeAllViews();
        if (!params.buttonTexts.isEmpty()) {
            // Any value other than vertical gives a horizontal row, including null when
            // setOrientation was never called.
            if (params.orientation == Orientation.vertical) {
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                // For n buttons, the loop adds n-1 dividers; three buttons give button, divider,
                // button, divider, button.
                for (int i = 0; i < params.buttonTexts.size(); i++) {
                    if (i > 0) { // 第一个按钮不需要分割线
                        // Inside the loop body, the local name params shadows the field and means
                        // the LayoutParams. The helper methods and the loop condition still read
                        // the dialog's Params.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(1.0F));
                        buttonLayout.addView(createDivider(), params);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonLayout.addView(createButton(i), params);
                }
            } else {
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < params.buttonTexts.size(); i++) {
                    if (i > 0) { // 第一个按钮不需要分割线
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
                        buttonLayout.addView(createDivider(), params);
                    }
                    // 宽度为0、weight为1，各按钮平分宽度
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    buttonLayout.addView(createButton(i), params);
                }
            }
        }
    }

    /**
     * Dividers are plain views coloured from R.color.line and are sized by the LayoutParams they
     * are added with.
     */
    private View createDivider() {
        View view = new View(params.context);
        view.setBackgroundResource(R.color.line);
        return view;
    }

    /**
     * createButton reads the index-th entry of four parallel lists, which addButton always extends
     * together, so any index below buttonTexts.size() is valid in all four.
     */
    private TextView createButton(final int index) {
        final String text = params.buttonTexts.get(index);
        final int textColor = params.buttonTextColors.get(index);
        final int textSize = params.buttonTextSizes.get(index);
        final OnClickListener listener = params.buttonListeners.get(index);
        TextView button = new TextView(params.context);
        button.setText(text);
        // Size is applied as raw pixels, so a textSize passed to addButton must be in px, as
        // BUTTON_TEXT_SIZE is.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dp2px(10.0F);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundResource(R.drawable.btn_actionbar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this dialog and the button's position, and the dialog
                // stays open unless the listener dismisses it.
                if (listener != null) {
                    listener.onClick(SelectGeneralDialog.this, index);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    /**
     * Orientation.getValue maps each value to the matching LinearLayout constant. populate
     * compares the enum directly and does not call it.
     */
    public static enum Orientation {
        horizontal, vertical;
        public int getValue() {
            switch (this) {
                case horizontal:
                    return LinearLayout.HORIZONTAL;
                case vertical:
                    return LinearLayout.VERTICAL;
                default:
                    return LinearLayout.HORIZONTAL;
            }
        }
    }

    /**
     * Params holds all dialog settings. Its defaults are no icon, title or message, null
     * orientation (which shows as horizontal), no buttons, and cancelable true.
     */
    private static class Params {
        Context context;
        int iconResId;
        String title;
        String message;
        Orientation orientation;
        List<String> buttonTexts = new ArrayList<String>();
        List<Integer> buttonTextColors = new ArrayList<Integer>();
        List<Integer> buttonTextSizes = new ArrayList<Integer>();
        List<OnClickListener> buttonListeners = new ArrayList<OnClickListener>();
        boolean cancelable = true;
        OnDismissListener dismissListener;
    }

    /**
     * Builder setters return the Builder so calls can be chained. Buttons appear in the order in
     * which they were added.
     */
    public static class Builder {

        private Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setIconResource(@DrawableRes int iconResId) {
            params.iconResId = iconResId;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            params.orientation = orientation;
            return this;
        }

        /**
         * 添加按钮
         *
         * @param text     文字
         * @param listener 回调（默认点击关闭对话框）
         * @return Builder
         */
        public Builder addButton(String text, OnClickListener listener) {
            // This uses the dark grey colour and the 16dp text size as defaults.
            return addButton(text, COLOR_DARK, BUTTON_TEXT_SIZE, listener);
        }

        /**
         * 添加按钮
         *
         * @param text      文字
         * @param textColor 文字颜色
         * @param textSize  文字大小（px）
         * @param listener  回调（默认点击关闭对话框）
         * @return Builder
         */
        public Builder addButton(String text, int textColor, int textSize, OnClickListener listener) {
            // These four adds keep the parallel lists the same length, which createButton relies
            // on.
            params.buttonTexts.add(text);
            params.buttonTextColors.add(textColor);
            params.buttonTextSizes.add(textSize);
            params.buttonListeners.add(listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener dismissListener) {
            params.dismissListener = dismissListener;
            return this;
        }

        /**
         * Each call builds a new dialog from the same shared Params.
         */
        public SelectGeneralDialog create() {
            return new SelectGeneralDialog(params.context, params);
        }

        public void show() {
            create().show();
        }
    }

}
