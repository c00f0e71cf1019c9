/*
 * Shows the photography_service_content layout as one tappable vertical block that opens the web
 * page for the "/service/detail" path. Each constructor leads to initView, so views made in code
 * and views made from XML are set up the same way.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prireno.R;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AppClient;

public class PhotographyServiceContentView extends LinearLayout {

    public PhotographyServiceContentView(Context context) {
        this(context, null);
    }

    public PhotographyServiceContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotographyServiceContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(final Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(LinearLayout.VERTICAL);

        setBackgroundResource(R.drawable.item_selector_white);

        // Because it is attached to this view, the inflated layout becomes a child placed by the
        // vertical orientation set above.
        LayoutInflater.from(context).inflate(R.layout.photography_service_content, this, true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the construction context captured by initView, which is why that parameter
                // is final.
                WebActivity.openWithTitle(context, AppClient.buildUrl("/service/detail", null), "#auto_title#");
            }
        });
    }
}
