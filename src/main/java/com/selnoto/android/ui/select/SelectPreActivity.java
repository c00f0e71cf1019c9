package com.selnoto.android.ui.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.SelectStepStore;

/**
 * Opens the download of the originals until they are downloaded, the step list after that.
 */
public class SelectPreActivity extends BaseActivity {

    public static void start(Context context, SelectPhotoOrder order) {
        Intent intent = new Intent(context, SelectPreActivity.class);
        intent.putExtra("orderStatus", order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectPhotoOrder order = (SelectPhotoOrder) getIntent().getSerializableExtra("orderStatus");
        if (SelectStepStore.isDownloaded(this, order.followOrderId)) {
            SelectStepActivity.start(this, order);
        } else {
            SelectDownloadActivity.start(this, order);
        }
        finish();
    }
}
