/*
 * Shows a table of promotional event rows fetched from "/photoPrivilege" each time the view is
 * attached to a window. initView puts a single progress-bar row in the table until a response
 * arrives. A successful response clears the table and eventList, then adds one inflated row per
 * event through addEventItem, which appends to both. A failed response hides the view instead. An
 * optional GetDataListener is told the outcome after the table is updated.
 */
package com.selnoto.android.ui;

import com.selnoto.android.widget.CircleProgressBar;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.Event;

import java.util.ArrayList;
import java.util.List;

public class PhotographyEventView extends TableLayout {

    private LayoutInflater      inflater;
    private Context             context;
    /**
     * Read from the first attribute of the PhotographyEventView styleable; while false, no row
     * ever shows a price label.
     */
    private boolean             showPrice;

    private GetDataListener     listener;

    /**
     * Events in the same order as their rows; getEventList returns this same list, so holders of
     * it see later reloads.
     */
    private List<Event>         eventList;

    public PhotographyEventView(Context context) {
        this(context, null);
    }

    public PhotographyEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new request is sent on every attach, so detaching and re-attaching reloads the rows.
        ApiClient.get("/photoPrivilege", null, new ListCallback<Event>(Event.class, false) {
            @Override
            public void onError() {
                // INVISIBLE keeps the view's space in the layout, and rows already in the table
                // stay as they were.
                setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onSuccess(List<Event> extObjectList) {
                // Also removes the progress row added in initView.
                removeAllViews();
                eventList.clear();
                // Items are added to eventList after it is cleared, so each successful reload
                // replaces its contents.
                for (Event event : extObjectList) {
                    addEventItem(event);
                }
                if (listener != null) {
                    listener.onDataLoaded();
                }
            }
        });
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public void setOnGetDataListener(GetDataListener listener) {
        this.listener = listener;
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        eventList = new ArrayList<>();
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PhotographyEventView);
            // Index 0 is the first styleable attribute; it defaults to false when absent and stays
            // false when attrs is null.
            showPrice = t.getBoolean(0, false);
            t.recycle();
        }
        // The second column takes any leftover width of the table.
        setColumnStretchable(1, true);
        // Placeholder spinner row, shown until onSuccess clears the table.
        TableRow row = new TableRow(context);
        row.addView(new CircleProgressBar(context));
        addView(row);
        // Both preview rows are built from one Event object, which works because addEventItem
        // copies its fields into the row's views as soon as it is called.
        if (isInEditMode()) {// 编辑时，预览数据
            removeAllViews();
            Event event = new Event();
            event.content = "夏日特惠减￥500,拍完写点评再返￥500";
            event.setIcon(Event.Icon.hui);
            event.price = 500;
            addEventItem(event);
            event.content = "现预付￥500即可拍摄，拍完满意再付款";
            event.setIcon(Event.Icon.mian);
            event.price = 0;
            addEventItem(event);
        }
    }

    private void addEventItem(Event event) {
        View view = inflater.inflate(R.layout.photography_event_item, this, false);
        ImageView icon = (ImageView) view.findViewById(R.id.photography_event_item_icon);
        TextView content = (TextView) view.findViewById(R.id.photography_event_item_content);
        TextView price = (TextView) view.findViewById(R.id.photography_event_item_price);
        // An icon other than hui or mian leaves the layout's default image.
        switch (event.getIcon()) {
            case hui:
                icon.setImageResource(R.drawable.photography_event_hui);
                break;
            case mian:
                icon.setImageResource(R.drawable.photography_event_mian);
                break;
        }
        content.setText(event.content);
        // Each row after the first gets a 6dp top margin and the first gets none. After onSuccess
        // clears the table, the first event therefore sits flush at the top.
        if (getChildCount() > 0) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            lp.topMargin = DensityUtil.dip2px(context, 6.0F);
            view.setLayoutParams(lp);
        }
        // A price of 0 hides the label even when showPrice is true; price 500 shows "-￥500".
        if (showPrice && event.price != 0) {
            price.setVisibility(View.VISIBLE);
            price.setText("-￥" + event.price);
        } else {
            price.setVisibility(View.GONE);
        }
        addView(view);
        eventList.add(event);
    }

    /**
     * Callbacks for the attach-time load; onDataLoaded fires only after every row has been added.
     */
    public interface GetDataListener {
        void onDataLoaded();

        void onLoadFailed();
    }
}
