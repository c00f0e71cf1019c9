/*
 * Shows a table of photography events fetched from the server, with one inflated row per event
 * holding an icon, text and an optional price. Setup puts a progress row in place, and each attach
 * to the window starts a request. On success the new rows replace everything, the loaded events
 * are kept in a list and the listener is told of the result. On failure the table is hidden and
 * the listener is told of the error. In the editor, two sample rows are shown instead of making
 * the request.
 */
package com.selnoto.android.widget;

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
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄影服务的活动说明列表
 */
public class PhotographyEventView extends TableLayout {

    /**
     * Holds the events in the order their rows were added; getEventList returns this same list.
     */
    private List<Event> events;

    private OnGetDataListener listener;

    public PhotographyEventView(Context context) {
        this(context, null);
    }

    public PhotographyEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private LayoutInflater inflater;
    private Context context;
    private boolean showPrice;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A request starts on every attach, so reattaching reloads the table.
        HttpClient.getInstance().request(ApiUrls.photoPrivilegeUrl, null, new ListCallback<Event>(Event.class) {
            @Override
            public void onFailure(okhttp3.Call httpCall, Exception e) {
                // This only hides the table; the progress row or any earlier rows stay in place.
                setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onDataError();
                }
            }

            @Override
            public void onSuccess(List<Event> list) {
                // Clearing first removes the progress row as well, so the first event row becomes
                // child 0 and gets no top margin.
                removeAllViews();
                events.clear();
                // Rows are appended to events after it is cleared, so each reload replaces them.
                for (Event event : list) {
                    addEventView(event);
                }
                if (listener != null) {
                    listener.onDataLoaded();
                }
            }
        });
    }

    public List<Event> getEventList() {
        return events;
    }

    public void setOnGetDataListener(OnGetDataListener listener) {
        this.listener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.events = new ArrayList<>();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotographyEventView);
            // Index 0 decides whether prices are shown; it is off by default.
            this.showPrice = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }

        // Column 1 stretches to take up spare width.
        setColumnStretchable(1, true);

        TableRow loadingRow = new TableRow(context);
        loadingRow.addView(new CircleProgressBar(context));
        addView(loadingRow);


        if (isInEditMode()) {
            // The editor preview drops the progress row and reuses one Event object for both
            // sample rows, changing its fields between them.
            removeAllViews();
            Event event = new Event();
            event.content = "夏日特惠减￥500,拍完写点评再返￥500";
            event.setIcon(Event.Icon.hui);
            event.price = 500;
            addEventView(event);

            event.content = "现预付￥500即可拍摄，拍完满意再付款";
            event.setIcon(Event.Icon.mian);
            event.price = 0;
            addEventView(event);
        }
    }

    private void addEventView(Event event) {
        View eventView = inflater.inflate(R.layout.photography_event_item, this, false);
        ImageView icon = (ImageView) eventView.findViewById(R.id.photography_event_item_icon);
        TextView eventContent = (TextView) eventView.findViewById(R.id.photography_event_item_content);
        TextView eventPrice = (TextView) eventView.findViewById(R.id.photography_event_item_price);
        // Only the hui and mian icons set an image here; any other value leaves the icon as the
        // layout defines it.
        switch (event.getIcon()) {
            case hui:
                icon.setImageResource(R.drawable.photography_event_hui);
                break;
            case mian:
                icon.setImageResource(R.drawable.photography_event_mian);
                break;
        }
        eventContent.setText(event.content);
        // Rows after the first get a 6 dp top margin; the first row has none.
        if (getChildCount() > 0) {
            LayoutParams lp = (LayoutParams) eventView.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            lp.topMargin = DensityUtil.dpToPx(context, 6.0F);
            eventView.setLayoutParams(lp);
        }
        // A price shows as "-￥500" for a price of 500, and only when prices are enabled and the
        // price is not zero.
        if (showPrice && event.price != 0) {
            eventPrice.setVisibility(VISIBLE);
            eventPrice.setText("-￥" + event.price);
        } else {
            eventPrice.setVisibility(GONE);
        }
        addView(eventView);
        events.add(event);
    }

    public interface OnGetDataListener {
        void onDataLoaded();

        void onDataError();
    }
}
