/*
 * Lays out a horizontal, scrollable strip of images or arbitrary views inside one LinearLayout,
 * which is the scroll view's single child. Each added item is recorded in childViews and gets
 * margins plus a click listener that reports its position. On every measure pass each item is
 * given a width that fits imageCount items plus half of the next. margin and imageCount are shared
 * by the add methods and onMeasure, so setters apply at the next measure, and new margins also
 * apply to items added afterwards.
 */
package com.selnoto.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnelix.lib.random.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewHorizontalShowView extends HorizontalScrollView {

    private Context context;
    private LinearLayout container;
    /**
     * Number of whole items the computed width fits across the view; 3 by default.
     */
    private int imageCount = 3;
    private int margin;

    private ArrayList<View> childViews;
    private OnImageClickListener onImageClickListener;

    public ViewHorizontalShowView(Context context) {
        super(context);
        init(context);
    }

    public ViewHorizontalShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ViewHorizontalShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes one direct child, so every item goes into this container.
        addView(container);
        margin = DensityUtil.dpToPx(this.context, 10.0F);
        childViews = new ArrayList<>();
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setMargins(int margin) {
        this.margin = margin;
    }

    public void addImages(int[] resIds) {
        for (int i = 0; i < resIds.length; i++) {
            // Positions continue from the current count, so indices stay unique across repeated
            // addImages and addViews calls; the listener reports this captured value.
            final int index = childViews.size();
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(resIds[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the strip's first item gets a left margin, and every item gets top, right and
            // bottom margins. With margin 10 the first item has (10, 10, 10, 10), later ones have
            // (0, 10, 10, 10), and neighbors sit 10 apart.
            layoutParams.setMargins(childViews.size() == 0 ? margin : 0, margin, margin, margin);
            imageView.setLayoutParams(layoutParams);
            // Lets the image height follow its aspect ratio once onMeasure fixes the width.
            imageView.setAdjustViewBounds(true);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored if no listener has been set.
                    if (onImageClickListener != null) {
                        onImageClickListener.onClick(index);
                    }
                }
            });
            childViews.add(imageView);
            container.addView(imageView);
        }
    }

    public void addViews(List<View> views) {
        for (int i = 0; i < views.size(); i++) {
            final int index = childViews.size();
            // Existing params are reused when they carry margins. onMeasure later casts them to
            // LinearLayout params, which the container converts them to when the view is added.
            ViewGroup.LayoutParams existingParams = views.get(i).getLayoutParams();
            ViewGroup.MarginLayoutParams layoutParams = existingParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) existingParams : null;
            if (layoutParams != null) {
                layoutParams.setMargins(childViews.size() == 0 ? margin : 0, margin, margin, margin);
                views.get(i).setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(childViews.size() == 0 ? margin : 0, margin, margin, margin);
                views.get(i).setLayoutParams(layoutParams1);
            }

            // Replaces any click listener the passed view already had.
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onClick(index);
                    }
                }
            });
            childViews.add(views.get(i));
            container.addView(views.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Leaves room for imageCount + 1 margins and fits imageCount and a half items. Width 1080
        // with margin 30 and 3 items gives (1080 - 120) / 3.5 = 274 after truncation, so about
        // half of a fourth item shows.
        int childWidth = (int) ((widthSize - margin * (imageCount + 1)) / (imageCount + 0.5f));

        for (View view : childViews) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Widths are written before super.onMeasure, so the container measures each child at
            // the computed width.
            param.width = childWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnImageClickListener {
        /**
         * index is the item's position in the strip, in order of addition.
         */
        void onClick(int index);
    }

}
