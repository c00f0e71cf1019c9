/*
 * Shows three products of the user's current circle: the micro album, the invitation played in
 * IsayPlayActivity and the web invitation. Each one is drawn enabled or disabled depending on
 * whether the circle has an id set for it. refreshViews runs on every onStart and re-reads the
 * current circle from CircleManager, so changes made in the setting screens show up on return. If
 * there is no current circle, the activity finishes. onClick opens a product by view id, or its
 * setting screen, which is visible only to the circle's creator.
 */
package com.selnoto.android.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.common.AppConfig;
import com.selnoto.android.common.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.isay.IsayPlayActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

public class CircleProductActivity extends BaseActivity3 {

  /**
   * Set only in refreshViews. onClick depends on onStart having filled it in.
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
    refreshViews();
  }

  /**
   * Dispatches on the clicked view's id. Each product view opens its product or shows a not-ready
   * toast when its id is 0, and each setting view opens CircleProductSettingActivity.
   */
  public void onClick(View v) {
    String url;
    switch (v.getId()) {
      case R.id.circle_product_micro_album:
        // An album id of 0 means no album exists yet, which matches the disabled drawable chosen
        // in refreshViews.
        if (circle.getAlbumId() != 0) {
          url = AppConfig.MICRO_ALBUM_URL + "/" + circle.getAlbumId();
          try {
            // Adds the app's versionName as a query parameter. For album 42 the URL becomes
            // MICRO_ALBUM_URL + "/42?version=" plus the versionName. If the package lookup throws,
            // the URL is opened without the query.
            url += "?version=" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
          } catch (Exception e) {
            e.printStackTrace();
          }
          WebActivity.start(this, url);
        } else {
          ToastUtil.makeText(this, "主人还没准备好~", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.circle_product_micro_album_setting:
        Intent intent = new Intent(this, CircleProductSettingActivity.class);
        // The "product" extra tells the shared setting screen which product it edits.
        intent.putExtra("product", "最美微相册");
        startActivity(intent);
        break;
      case R.id.circle_product_wedding_invitation:
        if (circle.getInvitationSayId() != 0) {
          Intent intentWeddingInvitation = new Intent(this, IsayPlayActivity.class);
          // The invitation is identified only by its say id.
          intentWeddingInvitation.putExtra("sayId", circle.getInvitationSayId());
          startActivity(intentWeddingInvitation);
        } else {
          ToastUtil.makeText(this, "主人还没准备好~", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.circle_product_wedding_invitation_setting:
        Intent intentWeddingInvitationSetting = new Intent(this, CircleProductSettingActivity.class);
        intentWeddingInvitationSetting.putExtra("product", "喜帖说");
        startActivity(intentWeddingInvitationSetting);
        break;
      case R.id.circle_product_wfchat_invitation:
        if (circle.getInvitationId() != 0) {
          // Built the same way as the album URL, from WECHAT_INVITATION_URL and the invitation id.
          url = AppConfig.WECHAT_INVITATION_URL + "/" + circle.getInvitationId();
          try {
            url += "?version=" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
          } catch (Exception e) {
            e.printStackTrace();
          }
          WebActivity.start(this, url);
        } else {
          ToastUtil.makeText(this, "主人还没准备好~", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.circle_product_wfchat_invitation_setting:
        Intent intentWfchatInvitationSetting = new Intent(this, CircleProductSettingActivity.class);
        intentWfchatInvitationSetting.putExtra("product", "微信喜帖");
        startActivity(intentWfchatInvitationSetting);
        break;
    }

  }

  private void refreshViews() {
    // Re-read each time the activity starts, so a circle switched or left elsewhere is picked up
    // here.
    circle = CircleManager.getInstance().getCurrentCircle();
    if (circle == null) {
      finish();
      return;
    }
    ImageView microAlbumView = (ImageView) findViewById(R.id.circle_product_micro_album);
    ImageView weddingInvitationView = (ImageView) findViewById(R.id.circle_product_wedding_invitation);
    ImageView wfchatInvitationView = (ImageView) findViewById(R.id.circle_product_wfchat_invitation);
    // Each product view shows its enabled drawable only when its id is non-zero, matching the
    // checks in onClick.
    if (circle.getAlbumId() != 0) {
      microAlbumView.setImageResource(R.drawable.circle_product_micro_album);
    } else {
      microAlbumView.setImageResource(R.drawable.circle_product_micro_album_disable);
    }
    if (circle.getInvitationSayId() != 0) {
      weddingInvitationView.setImageResource(R.drawable.circle_product_wedding_invitation);
    } else {
      weddingInvitationView.setImageResource(R.drawable.circle_product_wedding_invitation_disable);
    }
    if (circle.getInvitationId() != 0) {
      wfchatInvitationView.setImageResource(R.drawable.circle_product_wfchat_invitation);
    } else {
      wfchatInvitationView.setImageResource(R.drawable.circle_product_wfchat_invitation_disable);
    }
    // Only the creator sees the three setting buttons. Every other role has them set to GONE, so
    // they take no space in the layout.
    if (CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.creator) {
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
