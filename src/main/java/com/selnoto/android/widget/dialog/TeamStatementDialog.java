/*
 * Shows a photography team's photographer statement and description full screen, with a close
 * button, optionally over a bitmap used as the window background. A bitmap passed to
 * setBackgroundBitmap is owned by the dialog from then on: onStop detaches it from the window and
 * recycles it, so a background has to be set again for each showing.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

public class TeamStatementDialog extends ActivityDialog {

	private MiniPhotoTeam team;
	private Bitmap photoBitmap;

	public TeamStatementDialog(Context context, MiniPhotoTeam team) {
		super(context, R.style.PhotoTeamDetailDialog);
		this.team = team;
		// Views are filled in the constructor, so the team and its photographer must be non-null
		// at construction.
		initViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (photoBitmap != null) {
			// The window drops the drawable before the bitmap is recycled, so nothing tries to
			// draw freed pixels.
			getWindow().setBackgroundDrawable(null);
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		// check if is the same
		if (bitmap == photoBitmap) {
			return;
		}

		photoBitmap = bitmap;
		getWindow().setBackgroundDrawable(new BitmapDrawable(photoBitmap));
	}

	private void initViews() {
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// Clearing the decor padding together with MATCH_PARENT width and height lets the content
		// fill the whole screen.
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置宽高
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		setCancelable(true);

		View layout = View.inflate(getContext(), R.layout.dialog_photography_team_detail, null);
		TextView photographerStatementView = (TextView) layout.findViewById(R.id.dialog_photography_team_detail_statement);
		TextView photographerDescriptionView = (TextView) layout.findViewById(R.id.dialog_photography_team_detail_description);
		ImageView closeView = (ImageView) layout.findViewById(R.id.dialog_photography_team_detail_close);

		photographerStatementView.setText(team.getPhotographer().getStatement());
		photographerDescriptionView.setText(team.getPhotographer().getDescription());

		setContentView(layout);
		// 为按钮绑定点击事件监听器
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamStatementDialog.this.dismiss();
			}
		});
	}
}
