/*
 * Renders one city group as a vertical list: a title row, then one checkable row per city, with
 * the row matching the given city name checked. The first bind inflates everything. Later binds
 * reuse the existing rows, removing or adding rows to match the city count, then rewrite the text,
 * check state and click handlers, so the view can be recycled. Clicks on a city go to the listener
 * set through setOnCitySelectListener.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.model.CityGroup;
import com.selnoto.common.mini.domain.MiniCity;

public class CityGroupView extends LinearLayout {

    /**
     * TYPE_HEADER selects the header variants of both the title layout and the item layout; any
     * other value uses the plain ones.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;

    private OnCitySelectListener citySelectListener;

    public CityGroupView(Context context) {
        super(context);
    }

    public CityGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindGroup(CityGroup group, int type,String cityName) {
        int layoutId = R.layout.activity_city_item;
        int titleLayoutId = R.layout.activity_city_group_title;
        if (type == TYPE_HEADER) {
            layoutId = R.layout.activity_city_item_header;
            titleLayoutId = R.layout.activity_city_group_title_header;
        }
        // Child 0 is always the title, so the city rows are children 1 to n, and childCount below
        // leaves the title out.
        if (getChildCount() > 0) {
            int childCount = getChildCount() - 1;
            int cityCount = group.getCities().size();
            if (childCount > cityCount) {// 减少
                // Example: 5 city rows and 3 cities removes 2 views starting at index 4, right
                // after the third city row.
                removeViews(cityCount + 1, childCount - cityCount);
            } else if (childCount < cityCount) {// 增加
                for (int i = 0; i < cityCount - childCount; i++) {
                    // Added rows use the layout for the current type; rows that are kept are
                    // reused as they are.
                    addView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
                }
            }
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(group.getTitle());
            for (int i = 1; i <= cityCount; i++) {
                CheckedTextView textView = (CheckedTextView) getChildAt(i).findViewById(R.id.text);
                final MiniCity city = group.getCities().get(i - 1);
                textView.setText(city.getCity());
                // Both branches set the check state, because a reused row may still be checked
                // from the city it showed before.
                if (city.getCity().equals(cityName)){
                    textView.setChecked(true);
                }else {
                    textView.setChecked(false);
                }
                // citySelectListener must be set before any click, since the handler calls it
                // without a null check.
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        citySelectListener.onCitySelected(city);
                    }
                });
            }
        } else {
            // On the first bind the title is added before the city rows, so it sits at index 0 as
            // the reuse branch expects.
            View titleView = LayoutInflater.from(getContext()).inflate(titleLayoutId, this, false);
            TextView title = (TextView) titleView.findViewById(R.id.title);
            title.setText(group.getTitle());
            addView(titleView);
            for (final MiniCity city : group.getCities()) {
                View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
                CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.text);
                textView.setText(city.getCity());
                // A freshly inflated CheckedTextView starts unchecked, so only the match needs
                // setting.
                if (city.getCity().equals(cityName)){
                    textView.setChecked(true);
                }
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        citySelectListener.onCitySelected(city);
                    }
                });
                addView(view);
            }
        }
    }

    public void setOnCitySelectListener(OnCitySelectListener citySelectListener) {
        this.citySelectListener = citySelectListener;
    }

    public interface OnCitySelectListener {
        void onCitySelected(MiniCity city);
    }
}
