/*
 * Shows the current circle's three products (micro album, invitation say and wfchat invitation),
 * each with an enabled or disabled image, plus setting buttons that only the creator sees.
 * bindProducts reloads the current circle from CircleManager on every onStart, so changes made
 * elsewhere appear on return, and it finishes the activity when there is no current circle.
 * onClick dispatches by view id: setting buttons open CircleProductSettingActivity with a
 * "product" extra, and product images open a web page or IsayPlayActivity when the matching id is
 * non-zero, otherwise showing a toast.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.isay.IsayPlayActivity;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

public class CircleProductActivity extends ToolbarActivity {

	/**
	 * Refreshed from CircleManager in every onStart, so onClick always acts on the circle that was
	 * current when the screen last became visible.
	 */
	private MiniCircle circle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_product);

		setTitle("幸福分享");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, not only in onCreate, so the images and setting buttons follow the
		// latest circle data.
		bindProducts();
	}

	public void onClick(View view){
		switch (view.getId()) {
			// The three setting cases differ only in the "product" name passed to
			// CircleProductSettingActivity.
			case R.id.circle_product_micro_album_setting:
				Intent microAlbumIntent = new Intent(this, CircleProductSettingActivity.class);
				microAlbumIntent.putExtra("product", "最美微相册");
				startActivity(microAlbumIntent);
				break;
			case R.id.circle_product_wedding_invitation_setting:
				Intent sayIntent = new Intent(this, CircleProductSettingActivity.class);
				sayIntent.putExtra("product", "喜帖说");
				startActivity(sayIntent);
				break;
            case R.id.circle_product_wfchat_invitation_setting:
                Intent invitationIntent = new Intent(this, CircleProductSettingActivity.class);
                invitationIntent.putExtra("product", "微信喜帖");
                startActivity(invitationIntent);
                break;
			case R.id.circle_product_micro_album:
				// An album id of 0 means no album is set; the same 0 test in bindProducts chooses
				// the disabled image.
				if(circle.getAlbumId() != 0){
					// For example, album id 42 gives albumUrl + "/42" followed by "?version=" and
					// the app's versionName.
					String url = ServerConfig.albumUrl + "/" + circle.getAlbumId();
					try {
						// If the package lookup throws, the exception is only logged and the page
						// opens without the version query.
						url += "?version="+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (Exception e) {
						e.printStackTrace();
					}
					WebActivity.open(this, url);
				} else{
					CustomToast.makeText(this,"主人还没准备好~",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.circle_product_wedding_invitation:
				// A non-zero invitation say id is passed to IsayPlayActivity as the "sayId" extra.
				if(circle.getInvitationSayId() != 0){
					Intent intent = new Intent(this, IsayPlayActivity.class);
					intent.putExtra("sayId", circle.getInvitationSayId());
					startActivity(intent);
				} else {
					CustomToast.makeText(this,"主人还没准备好~",Toast.LENGTH_SHORT).show();
				}
				break;
            case R.id.circle_product_wfchat_invitation:
                // Builds the URL the same way as the album branch, from invitationUrl and the
                // invitation id.
                if(circle.getInvitationId() != 0) {
                    String url = ServerConfig.invitationUrl + "/" + circle.getInvitationId();
                    try {
                        url += "?version="+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WebActivity.open(this, url);
                } else{
                    CustomToast.makeText(this,"主人还没准备好~",Toast.LENGTH_SHORT).show();
                }
                break;
		}
	}

	private void bindProducts(){
		// The activity ends immediately when no circle is current, so nothing below ever runs with
		// a null circle.
		circle = CircleManager.getInstance().getCurrentCircle();
		if(circle == null){
			finish();
			return;
		}

		ImageView albumImage = (ImageView)findViewById(R.id.circle_product_micro_album);
		ImageView invitationImage = (ImageView)findViewById(R.id.circle_product_wedding_invitation);
        ImageView wfchatInvitationImage = (ImageView)findViewById(R.id.circle_product_wfchat_invitation);
		// Each product image shows its enabled or disabled drawable depending on whether its id is
		// non-zero.
		if(circle.getAlbumId() != 0){
			albumImage.setImageResource(R.drawable.circle_product_micro_album);
		} else {
			albumImage.setImageResource(R.drawable.circle_product_micro_album_disable);
		}

		if(circle.getInvitationSayId() != 0){
			invitationImage.setImageResource(R.drawable.circle_product_wedding_invitation);
		} else {
			invitationImage.setImageResource(R.drawable.circle_product_wedding_invitation_disable);
		}

        if(circle.getInvitationId() != 0){
            wfchatInvitationImage.setImageResource(R.drawable.circle_product_wfchat_invitation);
        } else {
            wfchatInvitationImage.setImageResource(R.drawable.circle_product_wfchat_invitation_disable);
        }

		// Only the creator role sees the setting buttons; every other role has them set to GONE,
		// so they take no space.
		if(CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.creator){
			findViewById(R.id.circle_product_micro_album_setting).setVisibility(View.VISIBLE);
			findViewById(R.id.circle_product_wedding_invitation_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.circle_product_wfchat_invitation_setting).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.circle_product_micro_album_setting).setVisibility(View.GONE);
			findViewById(R.id.circle_product_wedding_invitation_setting).setVisibility(View.GONE);
            findViewById(R.id.circle_product_wfchat_invitation_setting).setVisibility(View.GONE);
		}
	}
}
