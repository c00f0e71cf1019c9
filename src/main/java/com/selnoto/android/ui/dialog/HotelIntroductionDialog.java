/*
 * Shows a hotel's name, a line of category tags, its detail text and an optional editorial review,
 * with a close button that dismisses the dialog. Every view is filled once in onCreate from the
 * MiniHotel given to the constructor, which must be non-null.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.common.mini.domain.MiniHotel;

public class HotelIntroductionDialog extends Dialog {

    private MiniHotel hotel;

    private TextView hotelName, description, content, comment;

    private ImageView close;

    public HotelIntroductionDialog(Context context, int theme, MiniHotel hotel) {
        super(context, theme);
        this.hotel = hotel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hotel_introduction);
        hotelName = (TextView) findViewById(R.id.dialog_introduction_hotel_name);
        description = (TextView) findViewById(R.id.dialog_introduction_description);
        content = (TextView) findViewById(R.id.dialog_introduction_content);
        comment = (TextView) findViewById(R.id.dialog_introduction_comment);
        hotelName.setText(hotel.getName());
        // Tags are appended in a fixed order, each followed by a space. A star hotel that is also
        // outdoor gives "四五星酒店 户外场地 ". With no flag set, the tag line is removed from the layout.
        if (hotel.isStarHotel() || hotel.isUniqueHotel() || hotel.isWesternFood() || hotel.isOutdoor()
                || hotel.isWeddingHotel()) {
            String tag = "";
            if (hotel.isStarHotel())
                tag += "四五星酒店 ";
            if (hotel.isUniqueHotel())
                tag += "特色酒店 ";
            if (hotel.isWesternFood())
                tag += "西餐场地 ";
            if (hotel.isOutdoor())
                tag += "户外场地 ";
            if (hotel.isWeddingHotel())
                tag += "婚礼会所 ";
            description.setText(tag);
        } else {
            description.setVisibility(View.GONE);
        }
        content.setText("酒店介绍：" + hotel.getDetail());
        // A null or empty review leaves the comment view with its layout text, so no "小编点评：" label
        // appears.
        if (hotel.getEditorialReviews() != null && !"".equals(hotel.getEditorialReviews()))
            comment.setText("小编点评：" + hotel.getEditorialReviews());
        close = (ImageView) findViewById(R.id.dialog_introduction_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
