/*
 * Shows a dialog introducing one hotel: its name, a line of category tags, its detail text and an
 * optional editorial review. The hotel is given at construction and read only in onCreate, which
 * fills every view once. Later changes to the hotel object are not shown. The close icon dismisses
 * the dialog.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.common.mini.domain.MiniHotel;

public class HotelIntroductionDialog extends ActivityDialog {

    /**
     * Must be non-null by the time onCreate runs, since every text is read from it without a
     * check.
     */
    private MiniHotel hotel;
    private TextView nameView;
    private TextView descriptionView;
    private TextView contentView;
    private TextView commentView;
    private ImageView closeView;

    public HotelIntroductionDialog(Context context, int theme, MiniHotel hotel) {
        super(context, theme);
        this.hotel = hotel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hotel_introduction);
        nameView = (TextView) findViewById(R.id.dialog_introduction_hotel_name);
        descriptionView = (TextView) findViewById(R.id.dialog_introduction_description);
        contentView = (TextView) findViewById(R.id.dialog_introduction_content);
        commentView = (TextView) findViewById(R.id.dialog_introduction_comment);

        nameView.setText(hotel.getName());
        // Builds the tag line only when at least one flag is set; otherwise the whole view is
        // hidden, not left blank.
        if (hotel.isStarHotel() || hotel.isUniqueHotel() || hotel.isWesternFood() || hotel.isOutdoor() || hotel.isWeddingHotel()) {
            // Each tag adds a trailing space. For example, a star hotel with an outdoor venue
            // gives "四五星酒店 户外场地 ".
            String des = "";
            if (hotel.isStarHotel()) {
                des += "四五星酒店 ";
            }
            if (hotel.isUniqueHotel()) {
                des += "特色酒店 ";
            }
            if (hotel.isWesternFood()) {
                des += "西餐场地 ";
            }
            if (hotel.isOutdoor()) {
                des += "户外场地 ";
            }
            if (hotel.isWeddingHotel()) {
                des += "婚礼会所 ";
            }
            descriptionView.setText(des);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        contentView.setText("酒店介绍：" + hotel.getDetail());
        // A null or empty review leaves the comment view with whatever text the layout gives it.
        if (hotel.getEditorialReviews() != null && !"".equals(hotel.getEditorialReviews())) {
            commentView.setText("小编点评：" + hotel.getEditorialReviews());
        }

        closeView = (ImageView) findViewById(R.id.dialog_introduction_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
