/*
 * Shows a full-screen, centered dialog with the photographer's statement and description from the
 * given MiniPhotoTeam; it closes from its close icon or by cancel. A bitmap can optionally be set
 * as the window background. The dialog then owns that bitmap and recycles it when it stops.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

public class PhotographyTeamDetailDialog extends Dialog {

    private MiniPhotoTeam photoTeam;
    private Bitmap mBackground;

    /**
     * photoTeam and its photographer must be non-null, because init reads them during
     * construction.
     */
    public PhotographyTeamDetailDialog(Context context, MiniPhotoTeam photoTeam) {
        super(context, R.style.PhotoTeamDetailDialog);
        this.photoTeam = photoTeam;
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The window background is cleared before recycling so the window never draws a recycled
        // bitmap. After the dialog stops, the caller must not use the bitmap it passed in.
        if (mBackground != null) {
            getWindow().setBackgroundDrawable(null);
            mBackground.recycle();
            mBackground = null;
        }
    }

    public void setBackground(Bitmap bgBitmap) {
        // Passing the bitmap that is already in use does nothing, so no extra drawable is created.
        if (bgBitmap != mBackground) {
            mBackground = bgBitmap;
            getWindow().setBackgroundDrawable(new BitmapDrawable(mBackground));
        }
    }

    private void init( ) {
        Window window= getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        // Both dimensions are MATCH_PARENT, so a background set through setBackground covers the
        // whole window.
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        this.setCancelable(true);

        View contentView = View.inflate(getContext(), R.layout.dialog_photography_team_detail, null);

        TextView statementTV = (TextView) contentView.findViewById(R.id.dialog_photography_team_detail_statement);
        TextView descriptionTV = (TextView) contentView.findViewById(R.id.dialog_photography_team_detail_description);
        ImageView closeIV = (ImageView) contentView.findViewById(R.id.dialog_photography_team_detail_close);

        statementTV.setText(photoTeam.getPhotographer().getStatement());
        descriptionTV.setText(photoTeam.getPhotographer().getDescription());
        setContentView(contentView);

        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
