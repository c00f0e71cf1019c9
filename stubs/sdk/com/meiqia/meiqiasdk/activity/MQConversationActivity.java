// Stand-in for the Meiqia customer-service SDK: the chat screen. It shows the message to send;
// the service can't be reached here, so it goes straight to the no-agent path, d().
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.meiqiasdk.g.l;

public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra(l.EXTRA_PRE_SEND_TEXT));
        setContentView(message);
        message.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    d();
                }
            }
        });
    }

    protected void d() {
    }
}
