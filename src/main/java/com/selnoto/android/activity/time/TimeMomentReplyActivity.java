/*
 * Shows an existing moment, passed in as a serialized extra, and lets the user reply to it with a
 * photo. The reply button opens a camera-or-album chooser. A picked photo is forwarded to
 * TimeMomentPostActivity in reply mode, and when that screen returns, its result code is passed on
 * and this screen closes.
 */
package com.selnoto.android.activity.time;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.ui.dialog.TimePhotoSourceSelector;
import com.selnoto.common.mini.domain.MiniTimeMoment;

public class TimeMomentReplyActivity extends BaseActivity {

    /**
     * Identifies the TimeMomentPostActivity result in onActivityResult, alongside the chooser's
     * camera and album codes.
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

    /**
     * Read once from the intent in showMoment; its id names the moment being replied to.
     */
    private MiniTimeMoment moment;
    /**
     * Built on the first reply tap and reused afterwards.
     */
    private TimePhotoSourceSelector photoSourceSelector;

    public static void start(Context context, MiniTimeMoment moment) {
        Intent intent = new Intent(context, TimeMomentReplyActivity.class);
        // Stored as a Serializable extra, matching getSerializableExtra in showMoment.
        intent.putExtra("moment", moment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_moment_reply);
        ButterKnife.bind(this);
        showMoment();
    }

    private void showMoment() {
        moment = (MiniTimeMoment) getIntent().getSerializableExtra("moment");
        // The moment needs a non-null date here, and its date is formatted with the same pattern
        // as on the post screen.
        dateTimeTV.setText(DateFormatter.format(moment.getDate().getTime(), "MM月dd日 HH:mm"));
        locationTV.setText(moment.getAddress());
        photoIV.loadImage(moment.getImageFileName());
        contentTV.setText(moment.getContent());
    }

    @OnClick(R.id.tv_reply)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_reply:
                if (photoSourceSelector == null) {
                    // Only camera and album are offered, with the dim animation turned off.
                    photoSourceSelector = new TimePhotoSourceSelector(this).addSource(TimePhotoSource.Camera).addSource(TimePhotoSource.PhotoAlbum).setShowDimAnimation(false);
                }
                photoSourceSelector.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo picked from the camera or the album
            case TimePhotoSourceSelector.REQUEST_CODE_CAMERA:
            case TimePhotoSourceSelector.REQUEST_CODE_ALBUM:
                // A cancelled pick does nothing, and the chooser can be opened again.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The picked uri is passed to the post screen, which displays it and, in reply
                    // mode, uploads it.
                    TimeMomentPostActivity.startForMoment(this, moment.getId(), uri, replyRequestCode);
                }
                break;
            case replyRequestCode:
                // Only the result code is forwarded, not the returned intent, and finish runs for
                // every result code, including a cancelled reply.
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }
}
