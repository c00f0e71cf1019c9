/*
 * Lays out images or caller-supplied views in a horizontal scrolling strip, sized so a set number
 * of items plus half of the next fit the visible width. addImages and addViews append to one list
 * and one container, giving each item margins and a click handler that reports its position in the
 * whole strip. margin is copied into each item's params when it is added, whereas imageCount and
 * margin are read again on every measure pass to recompute item widths.
 */
package com.selnoto.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnelix.lib.random.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewHorizontalShowView extends HorizontalScrollView {

    private Context context;

    private LinearLayout container;

    private OnImageClickListener imageClickListener;

    private ArrayList<View> itemViews;

    /**
     * How many whole items fit the visible width; onMeasure shows this many plus half of one more.
     */
    private int imageCount = 3;

    /**
     * Pixel gap around items, 10dp by default; a new value applies to items added later and to the
     * width maths of the next measure.
     */
    private int margin;

    public ViewHorizontalShowView(Context context) {
        super(context);
        init(context);
    }

    public ViewHorizontalShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ViewHorizontalShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        margin = DensityUtil.dpToPx(this.context, 10.0F);
        itemViews = new ArrayList<>();
    }

    public void setOnImageClickListener(OnImageClickListener clickListener) {
        this.imageClickListener = clickListener;
    }

    public void setImageCount(int count) {
        this.imageCount = count;
    }

    public void setMargins(int margin) {
        this.margin = margin;
    }

    public void addImages(int[] images) {
        for (int i = 0; i < images.length; i++) {
            // The index is the item's place in itemViews, so it counts on across calls and is what
            // the click listener reports.
            final int position = itemViews.size();
            ImageView image = new ImageView(this.context);
            image.setImageResource(images[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the first item in the strip gets a left margin; every item gets right, top and
            // bottom margins, so neighbours are separated by a single gap.
            params.setMargins(itemViews.size() == 0 ? margin : 0, margin, margin, margin);
            image.setLayoutParams(params);
            // Keeps the image's aspect ratio once onMeasure fixes its width while the height
            // wraps.
            image.setAdjustViewBounds(true);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored if no listener has been set.
                    if (imageClickListener != null) {
                        imageClickListener.onClick(position);
                    }
                }
            });
            itemViews.add(image);
            container.addView(image);
        }
    }

    public void addViews(List<View> views) {
        for (int i = 0; i < views.size(); i++) {
            final int position = itemViews.size();
            // Positions count on from earlier calls, so they are relative to the whole strip.
            Object lp = views.get(i).getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                // Existing params with margins are reused; the container converts them to
                // LinearLayout params, which onMeasure expects, when the view is added.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                params.setMargins(itemViews.size() == 0 ? margin : 0, margin, margin, margin);
                views.get(i).setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(itemViews.size() == 0 ? margin : 0, margin, margin, margin);
                views.get(i).setLayoutParams(params);
            }
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onClick(position);
                    }
                }
            });
            itemViews.add(views.get(i));
            container.addView(views.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Subtracts imageCount + 1 gaps, then divides by imageCount + 0.5. Example: width 1080,
        // margin 30, imageCount 3 gives 1080 - 120 = 960 and 960 / 3.5 = 274 px per item, so three
        // items and part of a fourth are visible.
        int newWidth = MeasureSpec.getSize(widthMeasureSpec) - margin * (imageCount + 1);
        int imageWidth = (int) (newWidth / (imageCount + 0.5F));
        for (View itemView : itemViews) {
            // The width is changed in place on each item's params before the normal measure reads
            // them.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            params.width = imageWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnImageClickListener {
        void onClick(int position);
    }

}
