/*
 * Inflates the service guarantee layout into a vertical container with a white selector
 * background. Tapping anywhere on it opens the web screen at the "/service/guarantee" address
 * built by ApiClient, with "#auto_title#" as the title argument.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prireno.R;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.ApiClient;

public class PhotographyServiceGuaranteeView extends LinearLayout {

    public PhotographyServiceGuaranteeView(Context context) {
        this(context, null);
    }

    public PhotographyServiceGuaranteeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotographyServiceGuaranteeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(final Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.item_selector_white);
        // Attached directly to this view, so the layout's children become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.photography_service_guarantee, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(context, ApiClient.getUrl("/service/guarantee", null), "#auto_title#");
            }
        });
    }
}
