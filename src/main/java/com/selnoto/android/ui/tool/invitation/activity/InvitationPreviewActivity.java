/*
 * Shows a web preview of one invitation inside the shared web screen, with a dark toolbar, a white
 * title and a share menu action. start puts the invitation id and default cover into the intent.
 * onCreate restyles the toolbar and reads the cover, and getUrl reads the id and formats it into
 * the preview URL. The share item passes both values on to InvitationShareActivity.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.config.AppConfig;

public class InvitationPreviewActivity extends WebActivity {

    /**
     * Parsed once per instance and applied as the toolbar background in onCreate.
     */
    private final int toolbarColor = Color.parseColor("#333333");
    private int invitationId;
    private String defaultCover;

    public static void start(Context context, int invitationId, String defaultCover) {
        Intent intent = new Intent(context, InvitationPreviewActivity.class);
        intent.putExtra("invitationId", invitationId);
        intent.putExtra("defaultCover", defaultCover);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleFromIntent() {
        return "预览";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The styling runs after super.onCreate, because the toolbar and title view are read from
        // the parent screen.
        getToolbar().setBackgroundColor(toolbarColor);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.discover_image_icon_arrow_left_white);
        getTitleView().setTextColor(Color.WHITE);
        defaultCover = getIntent().getStringExtra("defaultCover");
    }

    @Override
    protected String getUrlFromIntent() {
        // invitationId is assigned only here, so the share action sends whatever value getUrl last
        // read; before getUrl runs, and when the extra is missing, the value is 0.
        invitationId = getIntent().getIntExtra("invitationId", 0);
        return String.format(AppConfig.INVITATION_PREVIEW_URL, invitationId);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invitation_preview, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both cases fall through to the parent handler after the switch, so it sees every
            // item, including home after finish().
            case android.R.id.home:
                finish();
                break;
            case R.id.invitation_share:
                InvitationShareActivity.start(this, invitationId, defaultCover);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
