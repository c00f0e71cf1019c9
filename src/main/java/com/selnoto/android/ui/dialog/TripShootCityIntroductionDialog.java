/*
 * Shows a trip city's description in a full-screen dialog over a blurred screenshot of the calling
 * activity, and tapping anywhere on it closes it. The constructor fills in the text at once, so
 * show(Activity) only adds the background and opens the dialog.
 */
package com.selnoto.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

public class TripShootCityIntroductionDialog extends FullScreenDialog {
    private MiniPhotoTripCity tripCity;
    private View rootView;

    public TripShootCityIntroductionDialog(Context context, MiniPhotoTripCity tripCity) {
        super(context);
        this.tripCity = tripCity;

        init();
    }

    public void show(Activity activity) {
        try {
            // A failed screenshot or blur is printed, and the dialog still opens without it.
            Bitmap bitmap = DensityUtil.fastScreenShotAndBlur(activity, 5.0F);
            rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }

    private void init() {
        rootView = View.inflate(getContext(), R.layout.dialog_trip_shoot_city_introduction, null);

        TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        // The description is read only here, so later changes to the city do not appear.
        tvContent.setText(tripCity.getDescription());

        setContentView(rootView);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
