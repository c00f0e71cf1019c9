/*
 * Shows a picked photo, lets the user add text and choose a circle album, then hands them back to
 * the caller instead of posting them. initViews reads the image Uri from the intent and builds the
 * text dialog, while loadAlbums fetches the circle's albums into an CircleAlbumDialog and
 * preselects the one named "婚礼进行时". The chosen album and text live in selectedAlbum and atText;
 * the publish button packs them into a MiniCirclePost extra, with the image as the intent data,
 * and finishes with RESULT_OK. Every way out except publishing asks for confirmation first.
 */
package com.selnoto.android.activity.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.CircleAtView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class CirclePublishActivity extends BaseActivity implements CircleAlbumDialog.OnAlbumSelectedListener {

    /**
     * Image passed in as the intent data; it is shown in the photo view and returned unchanged as
     * the result data.
     */
    private Uri imageUri;
    /**
     * Text last confirmed in the text dialog, taken from getAtText rather than the raw input; it
     * starts empty, so publishing without text sends empty content.
     */
    private String atText = "";

    private PhotoView photoView;
    private TextView albumText;
    private AlertDialog textDialog;
    private CircleAtView contentInput;

    /**
     * Stays null until an album is chosen or the default is found; checkAlbumSelected blocks
     * publishing while it is null.
     */
    private MiniCircleAlbum selectedAlbum;
    private CircleAlbumDialog albumDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_publish);

        initViews();
        loadAlbums();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Once confirmed, this finishes without setting any result.
            case R.id.circle_publish_retry:
                // 重新拍摄
                new AlertDialog.Builder(this, R.style.AlertDialog)//
                        .setTitle("提醒")//
                        .setMessage("是否放弃发布？")//
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            // Unlike publishing, this sets RESULT_OK with null data, so the result carries neither
            // post nor image.
            case R.id.circle_publish_quit:
                // 取消发布
                new AlertDialog.Builder(this, R.style.AlertDialog)//
                        .setTitle("提醒")//
                        .setMessage("是否放弃发布？")//
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.circle_publish_text:
                // 输入文字
                contentInput.setText(atText);
                contentInput.setSelection(contentInput.length());
                textDialog.show();
                contentInput.requestFocus();
                break;
            case R.id.circle_publish_album:
                // 选择相册
                if (albumDialog == null) {
                    albumDialog = new CircleAlbumDialog(this, CircleManager.getInstance().getCurrentCircle(), true);
                    albumDialog.setListener(this);
                }
                albumDialog.show();
                break;
            case R.id.circle_publish_take:
                // 发布
                if (checkAlbumSelected()) {
                    MiniCirclePost circlePost = new MiniCirclePost();
                    circlePost.setCircleAlbumId(selectedAlbum.getId());
                    circlePost.setContent(atText);
                    Intent intent = new Intent();
                    intent.setData(imageUri);
                    intent.putExtra("circlePost", circlePost);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

        }
    }

    @Override
    public void onAlbumSelected(MiniCircleAlbum album) {
        selectedAlbum = album;
        albumText.setText(album.getName());
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this, R.style.AlertDialog)//
                .setTitle("提醒")//
                .setMessage("是否放弃发布？")//
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The outer class's super.onBackPressed runs only after confirmation, so the
                // normal back step happens just on "确定".
                CirclePublishActivity.super.onBackPressed();
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the text input so it can handle results of screens it
        // started.
        contentInput.handleActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        // finish() does not return here, so loadAlbums repeats the same null check.
        if (CircleManager.getInstance().getCurrentCircle() == null) {
            finish();
        } else {
            // 图片
            photoView = (PhotoView) findViewById(R.id.circle_publish_photo);
            albumText = (TextView) findViewById(R.id.circle_publish_album);
            // 显示图片
            imageUri = getIntent().getData();
            photoView.setImageURI(imageUri);

            // 配文字
            View textView = View.inflate(this, R.layout.dialog_circle_publish_text, null);
            contentInput = (CircleAtView) textView.findViewById(R.id.circle_publish_text_content);
            final TextView numberText = (TextView) textView.findViewById(R.id.circle_publish_text_number);
            TextView okText = (TextView) textView.findViewById(R.id.circle_publish_text_ok);
            TextView cancelText = (TextView) textView.findViewById(R.id.circle_publish_text_cancel);
            textDialog = new AlertDialog.Builder(this, R.style.AlertDialog)//
                    .setView(textView).create();
            // The soft keyboard opens together with the dialog.
            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            contentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Counter shows the raw input length against 140, e.g. 12 characters shows
                    // "12/140"; it does not limit typing.
                    numberText.setText(String.format("%d/140", contentInput.getText().length()));
                }
            });
            okText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the ok button copies the text into atText; cancel leaves the previous
                    // text.
                    atText = contentInput.getAtText();
                    textDialog.dismiss();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textDialog.dismiss();
                }
            });
        }
    }

    private void loadAlbums() {
        MiniCircle circle = CircleManager.getInstance().getCurrentCircle();
        if (circle == null) {
            finish();
        } else {
            RequestParams params = new RequestParams();
            params.add("circleId", String.valueOf(circle.getId()));
            // Requests the albums of this circle id. On success a new CircleAlbumDialog replaces
            // any one built from the circle; a null list is passed to onError, which leaves the
            // screen as it is.
            ApiClient.get("/circleAlbum", params, new ListCallback<MiniCircleAlbum>(MiniCircleAlbum.class) {
                @Override
                public void onListResult(List<MiniCircleAlbum> result) {
                    if (result != null) {
                        albumDialog = new CircleAlbumDialog(CirclePublishActivity.this, result);
                        albumDialog.setListener(CirclePublishActivity.this);
                        // 设置“婚礼进行时”添加默认值
                        for (MiniCircleAlbum album : result) {
                            if (album.getName().equals("婚礼进行时")) {
                                selectedAlbum = album;
                                albumText.setText("婚礼进行时");
                                break;
                            }
                        }
                    } else {
                        onError();
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Returns whether an album is set, showing a toast when it is not.
     */
    private boolean checkAlbumSelected() {
        if (selectedAlbum == null) {
            ToastUtil.makeText(this, "请先选择一个相册", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

}
