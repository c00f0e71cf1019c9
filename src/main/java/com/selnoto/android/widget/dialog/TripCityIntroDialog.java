/*
 * Shows a city's name, its code with the first letter capitalised, and its description. Tapping
 * anywhere in the content closes the dialog.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

public class TripCityIntroDialog extends ActivityDialog implements View.OnClickListener {

    private MiniPhotoTripCity city;

    public TripCityIntroDialog(Context context, int themeResId, MiniPhotoTripCity city) {
        super(context, themeResId);
        this.city = city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_trip_shoot_city_intro);

        TextView nameView = (TextView) findViewById(R.id.tv_name);
        TextView englishNameView = (TextView) findViewById(R.id.tv_english_name);
        TextView introView = (TextView) findViewById(R.id.tv_intro);

        nameView.setText(city.getName());
        // Turns the code into a display name by upper-casing its first character, so "paris"
        // becomes "Paris". The code must be non-null and at least one character long.
        englishNameView.setText(city.getCode().substring(0, 1).toUpperCase() + city.getCode().substring(1));
        introView.setText(city.getDescription());

        // Every listed view, including the scroll container and the text views, is wired to the
        // same handler, which dismisses on any tap.
        findViewById(R.id.ll_container).setOnClickListener(this);
        nameView.setOnClickListener(this);
        englishNameView.setOnClickListener(this);
        introView.setOnClickListener(this);
        findViewById(R.id.sv_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
