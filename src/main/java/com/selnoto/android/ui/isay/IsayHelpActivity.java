/*
 * Shows a help screen about says. Its one button opens a demo preview page in a web view.
 */
package com.selnoto.android.ui.isay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.base.ToolbarActivity;

public class IsayHelpActivity extends ToolbarActivity implements View.OnClickListener {

    private TextView helpButton;                // 试听喜帖说

    /*****************************
     * Android Life Cycle
     *****************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_help);
        setTitle("了解喜帖说");
        initViews();
    }

    /***
     * 初始化视图
     */
    private void initViews() {
        helpButton = (TextView) findViewById(R.id.invitation_help_btn);
        helpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.invitation_help_btn) {
            // The page address is the says base URL followed by "/demoPreview?source=app", and the
            // web page is given its own title.
            WebActivity.openWithTitle(this, ServerConfig.invitationSayUrl + "/demoPreview?source=app", "喜帖说试听");
        }
    }
}
