package com.selnoto.android.ui.isay;

import android.content.Intent;
import android.os.Bundle;

import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.circle.CircleCaptureActivity;

/**
 * 喜帖说-扫一扫：扫描喜帖上的二维码后交给IsayPreActivity解析
 */
public class IsayCaptureActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CircleCaptureActivity.class), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            IsayPreActivity.start(this, data.getStringExtra("text"));
        }
        finish();
    }
}
