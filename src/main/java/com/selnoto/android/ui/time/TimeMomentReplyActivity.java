/*
 * Shows an existing time moment read-only and lets the user answer it with a photo. Tapping reply
 * opens a camera or album picker. The picked image's Uri starts TimeMomentPostActivity in reply
 * mode, and when that screen returns, this one passes the result code on and closes. The moment
 * arrives as a serializable intent extra and must carry a date, because initViews formats it.
 */
package com.selnoto.android.ui.time;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.dialog.TimePhotoSourceSelector;
import com.selnoto.common.mini.domain.MiniTimeMoment;

public class TimeMomentReplyActivity extends BaseActivity {

    /**
     * Request code for the reply post screen; it must not clash with the picker codes 60001 and
     * 60002 handled in onActivityResult.
     */
    private final int replyRequestCode = 100;

    @BindView(R.id.tv_date_time)
    TextView dateTimeTV;
    @BindView(R.id.tv_location)
    TextView locationTV;
    @BindView(R.id.iv_photo)
    NetworkDraweeView photoIV;
    @BindView(R.id.tv_content)
    TextView contentTV;
    @BindView(R.id.rl_content)
    RelativeLayout contentRL;
    @BindView(R.id.tv_reply)
    Button replyBTN;
    @BindView(R.id.rl_root)
    RelativeLayout rootRL;

    private MiniTimeMoment moment;
    private TimePhotoSourceSelector photoSourceSelector;

    public static void start(Context context, MiniTimeMoment moment) {
        Intent intent = new Intent(context, TimeMomentReplyActivity.class);
        intent.putExtra("moment", moment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_moment_reply);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // The cast assumes the extra was put by start, and getDate must be non-null because it is
        // formatted right away.
        moment = (MiniTimeMoment) getIntent().getSerializableExtra("moment");
        dateTimeTV.setText(DateUtils.formatDate(moment.getDate().getTime(),"MM月dd日 HH:mm"));
        locationTV.setText(moment.getAddress());
        photoIV.setImageUrl(moment.getImageFileName());
        contentTV.setText(moment.getContent());
    }


    @OnClick(R.id.tv_reply)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_reply:
                // The selector is built on the first tap and reused on later ones.
                if (photoSourceSelector == null) {
                    photoSourceSelector = new TimePhotoSourceSelector(this)
                            .addSource(TimePhotoSource.Camera)
                            .addSource(TimePhotoSource.PhotoAlbum)
                            .setAnimateBackground(false);
                }
                photoSourceSelector.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo picked by the source selector
            case 60001:
            case 60002:
                if (resultCode == RESULT_OK) {
                    // data.getData() is the picked image's Uri; together with the moment id it
                    // opens the post screen in reply mode.
                    TimeMomentPostActivity.startReply(this, moment.getId(), data.getData(), replyRequestCode);
                }
                break;
            // Any result, cancel included, closes this screen; only the code is forwarded, not the
            // returned moment extra.
            case replyRequestCode:
                setResult(resultCode);
                finish();
                break;
        }
    }


}
