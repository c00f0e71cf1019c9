/*
 * Inflates a footer layout into this linear layout and registers itself as the click listener of
 * three frames in it. Each click is then routed by view id to one screen: the guest work screen,
 * hotel search with no parameters, or the mall main screen.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prireno.R;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.model.MiniHotelParam;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.android.ui.tripshoot.TripShootGuestWorkActivity;

/**
 * 提交后显示的底部更多入口
 */
public class SubmittedFooter extends LinearLayout implements View.OnClickListener {
    /**
     * This constructor inflates the layout and sets the click listeners with no attributes.
     */
    public SubmittedFooter(Context context) {
        super(context, null);
        initViews(context, null);
    }

    public SubmittedFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with this view as root adds the layout's views as its children, so
        // findViewById below searches them; an id missing from the layout makes its
        // setOnClickListener call fail.
        inflate(context, R.layout.footer_submitted_consult, this);
        FrameLayout fl_more_photo_work = (FrameLayout) findViewById(R.id.fl_more_photo_work);
        FrameLayout fl_more_hotel = (FrameLayout) findViewById(R.id.fl_more_hotel);
        FrameLayout fl_more_service_work = (FrameLayout) findViewById(R.id.fl_more_service_work);

        fl_more_photo_work.setOnClickListener(this);
        fl_more_hotel.setOnClickListener(this);
        fl_more_service_work.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id are ignored, and all navigation starts from this view's
        // context.
        switch (v.getId()) {
            case R.id.fl_more_photo_work:
                TripShootGuestWorkActivity.start(getContext());
                break;
            case R.id.fl_more_hotel:
                // The cast gives the null a declared type, selecting the MiniHotelParam form of
                // openHotelSearch.
                IntentNavigator.openHotelSearch(getContext(), (MiniHotelParam) null);
                break;
            case R.id.fl_more_service_work:
                MallMainActivity.open(getContext());
                break;
        }
    }
}
