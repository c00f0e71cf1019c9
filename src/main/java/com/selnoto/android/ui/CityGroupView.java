/*
 * Renders one city group as a vertical list: a title view followed by one checkable text item per
 * city. The mode chooses between header and plain layouts. The first bind inflates everything.
 * Later binds reuse the existing children, trimming or inflating items so there are exactly cities
 * + 1 children, then rewrite the title, texts, checked states and click handlers. Clicks report
 * the chosen city to the listener set through setOnCitySelectListener.
 */
package com.selnoto.android.ui;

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

    public static final int MODE_HEADER = 1;
    public static final int MODE_PLAIN = 2;

    private OnCitySelectListener listener;

    public CityGroupView(Context context) {
        super(context);
    }

    public CityGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(CityGroup group, int mode, String currentCity) {
        final int groupTitle;
        final int cityItem;
        if (mode == MODE_HEADER) {
            groupTitle = R.layout.activity_city_group_title_header;
            cityItem = R.layout.activity_city_item_header;
        } else {
            groupTitle = R.layout.activity_city_group_title;
            cityItem = R.layout.activity_city_item;
        }
        // Reuse path: child 0 is the title, so the children after it are the city items.
        if (getChildCount() > 0) {
            final int childCount = getChildCount() - 1;
            final int itemCount = group.getCities().size();
            if (childCount > itemCount) {
                // Drops the surplus items after the last needed one; for example, 5 children (4
                // items) and 2 cities removes 2 views starting at index 3.
                removeViews(itemCount + 1, childCount - itemCount);
            } else if (childCount < itemCount) {
                // Only newly added items use the current mode's layout; the title and the kept
                // items stay in whatever layout they were first inflated with.
                for (int i = 0; i < itemCount - childCount; i++) {
                    addView(LayoutInflater.from(getContext()).inflate(cityItem, this, false));
                }
            }
            TextView groupTitleTextView = (TextView) findViewById(R.id.title);
            groupTitleTextView.setText(group.getTitle());

            // Children are walked from index 1 because index 0 is the title, so child i shows city
            // i - 1.
            for (int i = 1; i <= itemCount; i++) {
                final CheckedTextView textView = (CheckedTextView) getChildAt(i).findViewById(R.id.text);
                final MiniCity city = group.getCities().get(i - 1);
                textView.setText(city.getCity());
                if (city.getCity().equals(currentCity)) {
                    textView.setChecked(true);
                } else {
                    // Reused items keep their old checked state, so it must be cleared explicitly
                    // here.
                    textView.setChecked(false);
                }
                // The listener field is read at click time, so it can be set after bind but must
                // be non-null before a city is tapped.
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCitySelected(city);
                    }
                });
            }
        } else {   //首次初始化
            // First bind: the title is added first so it becomes child 0, which the reuse path
            // depends on.
            View cityGroupTitle = LayoutInflater.from(getContext()).inflate(groupTitle, this, false);
            TextView cityGroupTitleTextView = (TextView) cityGroupTitle.findViewById(R.id.title);
            cityGroupTitleTextView.setText(group.getTitle());
            addView(cityGroupTitle);

            for (final MiniCity city : group.getCities()) {
                View item = LayoutInflater.from(getContext()).inflate(cityItem, this, false);
                CheckedTextView textView = (CheckedTextView) item.findViewById(R.id.text);
                textView.setText(city.getCity());
                // Freshly inflated items are assumed unchecked, so only the match for currentCity
                // is set.
                if (city.getCity().equals(currentCity)) {
                    textView.setChecked(true);
                }
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCitySelected(city);
                    }
                });
                addView(item);
            }
        }
    }

    public void setOnCitySelectListener(OnCitySelectListener listener){
        this.listener = listener;
    }

    public interface OnCitySelectListener{
        void onCitySelected(MiniCity city);
    }
}
