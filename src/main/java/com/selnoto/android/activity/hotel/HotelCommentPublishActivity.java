/*
 * Lets a logged-in user pick a positive, neutral or negative tag and write a comment for a hotel,
 * then posts it to "/comment/add". The selected tag is kept in index (1 to 3). changeTag restyles
 * the old and new tag views, and onClick reads index when it builds the request. The HTTP
 * callbacks never touch views themselves; they send message 1 or 2 to a Handler, which either
 * closes the screen with a success toast or shows a failure toast. The comment's id and display
 * name come from the user held by the application class, so that user must be set before
 * publishing.
 */
package com.selnoto.android.activity.hotel;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.Toaster;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.util.AppClient;
import com.selnoto.common.mini.domain.MiniCommentRating;
import com.selnoto.common.mini.domain.MiniHotelComment;

public class HotelCommentPublishActivity extends ToolbarBaseActivity implements View.OnClickListener {
    private TextView positive, neutral, negative;
    private EditText content;
    private TextView publish;
    /**
     * Read from the "hotelId" intent extra, or 1 when the extra is missing.
     */
    private int hotelId;

    /**
     * Starts at 1, so a good rating is sent if no tag is tapped. changeTag is not called at
     * startup, so the positive tag's first look comes from the layout.
     */
    private int index = 1;

    /**
     * Built while the activity is constructed, so messages are handled on that thread's looper and
     * can safely finish the activity and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    Toaster.makeText(HotelCommentPublishActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toaster.makeText(HotelCommentPublishActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_comment_publish);

        hotelId = getIntent().getIntExtra("hotelId",1);

        // setTitle reaches the base class's onTitleChanged, which writes titleTV, so it has to
        // follow setContentView.
        setTitle("酒店评价");

        initView();
    }

    private void initView() {
        positive = (TextView) findViewById(R.id.hotel_comment_publish_tag_positive);
        neutral = (TextView) findViewById(R.id.hotel_comment_publish_tag_neutral);
        negative = (TextView) findViewById(R.id.hotel_comment_publish_tag_negative);

        positive.setOnClickListener(this);
        neutral.setOnClickListener(this);
        negative.setOnClickListener(this);

        content = (EditText) findViewById(R.id.hotel_comment_publish_content);
        publish = (TextView) findViewById(R.id.hotel_comment_publish_btn);
        publish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_comment_publish_tag_positive:
                changeTag(1);
                break;
            case R.id.hotel_comment_publish_tag_neutral:
                changeTag(2);
                break;
            case R.id.hotel_comment_publish_tag_negative:
                changeTag(3);
                break;
            case R.id.hotel_comment_publish_btn:
                // Accepts 10 to 200 characters inclusive: 9 is rejected as too short, 200 is sent,
                // 201 is rejected as too long.
                if (content.getText().length() < 10) {
                    Toaster.makeText(this, "评价过短，不能提交", Toast.LENGTH_SHORT).show();
                } else if (content.getText().length() > 200) {
                    Toaster.makeText(this, "评价过长，不能提交", Toast.LENGTH_SHORT).show();
                } else {
                    MiniHotelComment miniComment = new MiniHotelComment();
                    miniComment.setCid(DalneLixApplicationLike.user.getId());
                    miniComment.setHotelId(hotelId);
                    String showName = DalneLixApplicationLike.user.getName();
                    // With no name, the mobile number is masked: its first 3 characters, "****",
                    // then everything from index 7. For example, 13812345678 becomes 138****5678.
                    // A mobile shorter than 7 characters makes substring throw.
                    if (showName == null){
                        showName = DalneLixApplicationLike.user.getMobile().substring(0,3)+"****"+DalneLixApplicationLike.user.getMobile().substring(7);
                    }
                    miniComment.setShowName(showName);
                    // Maps the tag number to a rating: 1 is good, 2 is medium and 3 is bad.
                    switch (index){
                        case 1:
                            miniComment.setRating(MiniCommentRating.good);
                            break;
                        case 2:
                            miniComment.setRating(MiniCommentRating.medium);
                            break;
                        case 3:
                            miniComment.setRating(MiniCommentRating.bad);
                            break;
                    }
                    miniComment.setContent(content.getText().toString());
                    miniComment.setSource("Android");
                    AppClient.post("/comment/add", miniComment, null, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {
                        @Override
                        public void onFailure() {
                            // Failure is only signalled to the handler, which shows the failure
                            // toast.
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onSuccess(Boolean response) {
                            // Only a true body counts as success. False is sent through onFailure,
                            // so both cases share message 2.
                            if (response){
                                handler.sendEmptyMessage(1);
                            }else {
                                onFailure();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 标签切换
     *
     * @param newTag 新选中的标签序号
     */
    private void changeTag(int newTag) {
        // 非选中状态
        switch (index) {
            // First restores the tag that is selected now to transparent with main_color text.
            case 1:
                positive.setBackgroundColor(Color.TRANSPARENT);
                positive.setTextColor(getResources().getColor(R.color.main_color));
                break;
            case 2:
                neutral.setBackgroundColor(Color.TRANSPARENT);
                neutral.setTextColor(getResources().getColor(R.color.main_color));
                break;
            case 3:
                negative.setBackgroundColor(Color.TRANSPARENT);
                negative.setTextColor(getResources().getColor(R.color.main_color));
                break;
        }
        // index must change between the two switches: the first styles the old tag and the second
        // the new one.
        index = newTag;
        // 选中状态
        switch (index) {
            // The outer tags use the pink_left and pink_right drawables and the middle one a flat
            // main_color fill. If the new tag equals the current one, it is simply reset and
            // restyled.
            case 1:
                positive.setBackgroundResource(R.drawable.pink_left);
                positive.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                neutral.setBackgroundColor(getResources().getColor(R.color.main_color));
                neutral.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                negative.setBackgroundResource(R.drawable.pink_right);
                negative.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }
}
