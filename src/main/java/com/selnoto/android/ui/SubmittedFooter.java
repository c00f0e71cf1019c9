/*
 * Footer view that inflates its own layout into itself and, when one of three frames in it is
 * clicked, opens the matching screen with this view's context.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prireno.R;
import com.selnoto.android.activity.hotel.HotelSearchResultActivity;
import com.selnoto.android.activity.mall.MallMainActivity;
import com.selnoto.android.activity.tripshoot.TripShootGuestWorkActivity;

public class SubmittedFooter extends LinearLayout implements View.OnClickListener {

    public SubmittedFooter(Context context) {
        // This constructor calls init with no attributes, so a footer built in code has its layout
        // inflated and its click listeners set.
        super(context, null);
        init(context, null);
    }

    public SubmittedFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The inflated layout must contain all three frame ids, as each lookup result is used without
     * a null check. This view is the one listener for all three frames and tells them apart by id
     * in onClick.
     */
    private void init(Context context, AttributeSet attrs) {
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
        // Each frame id maps to one activity's static start method; a click from any other view
        // does nothing.
        switch (v.getId()) {
            case R.id.fl_more_photo_work:
                TripShootGuestWorkActivity.start(getContext());
                break;
            case R.id.fl_more_hotel:
                // start is passed null as its second argument here.
                HotelSearchResultActivity.start(getContext(),null);
                break;
            case R.id.fl_more_service_work:
                MallMainActivity.start(getContext());
                break;
        }
    }

}
