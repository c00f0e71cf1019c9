/*
 * Screen for publishing one photo to the current circle: it receives the image Uri as the intent
 * data, lets the user pick a circle album and write optional text, and returns both to the caller.
 * loadAlbums fetches the circle's albums, builds the album picker and preselects an album with a
 * fixed name. The text is edited in a separate dialog and only copied into contentText when
 * confirmed. Pressing the publish button returns RESULT_OK with the image Uri as data and a
 * MiniCirclePost extra, while the quit, retry and back actions each ask for confirmation first.
 */
package com.selnoto.android.ui.circle;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import uk.co.senab.photoview.PhotoView;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.CircleAtView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.util.HashMap;
import java.util.List;

public class CirclePublishActivity extends BaseActivity implements CircleAlbumDialog.OnAlbumSelectedListener {

    private PhotoView photoView;
    private TextView albumText;
    private CircleAtView contentInput;
    private CircleAlbumDialog albumDialog;
    private AlertDialog textDialog;
    private MiniCircleAlbum selectedAlbum;
    private Uri imageUri;
    /**
     * Starts empty so the post content is an empty string rather than null when the text dialog is
     * never confirmed.
     */
    private String contentText = "";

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
            // Publishing is refused until an album is chosen; the post carries only the album id
            // and text, while the image travels as the result intent's data.
            case R.id.circle_publish_take:
                if (hasSelectedAlbum()) {
                    MiniCirclePost post = new MiniCirclePost();
                    post.setCircleAlbumId(selectedAlbum.getId());
                    post.setContent(contentText);
                    Intent data = new Intent();
                    data.setData(imageUri);
                    data.putExtra("circlePost", post);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.circle_publish_album:
                // Normally built by loadAlbums from the fetched list; this fallback builds it from
                // the current circle when the album request has not completed yet.
                if (albumDialog == null) {
                    albumDialog = new CircleAlbumDialog(this, CircleManager.getInstance().getCurrentCircle(), true);
                    albumDialog.setListener(this);
                }
                albumDialog.show();
                break;
            // Finishes without calling setResult, so the caller receives the default
            // RESULT_CANCELED, unlike quit, which reports RESULT_OK with no data.
            case R.id.circle_publish_retry:
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setTitle("提醒")
                        .setMessage("是否放弃发布？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.circle_publish_text:
                // Seeds the input with the last confirmed text and puts the caret at the end;
                // edits made before pressing cancel are dropped because contentText is only
                // written on OK.
                contentInput.setText(contentText);
                contentInput.setSelection(contentInput.length());
                textDialog.show();
                contentInput.requestFocus();
                break;
            case R.id.circle_publish_quit:
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setTitle("提醒")
                        .setMessage("是否放弃发布？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // RESULT_OK with null data differs from a real publish only by the
                                // missing intent data.
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        }).setNegativeButton("取消", null)
                        .show();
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
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle("提醒")
                .setMessage("是否放弃发布？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CirclePublishActivity.super.onBackPressed();
                    }
                }).setNegativeButton("取消", null)
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the input field can process results of screens it depends on.
        contentInput.handleActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        // Finishing here does not stop onCreate from calling loadAlbums, which checks for a circle
        // again and returns.
        if (CircleManager.getInstance().getCurrentCircle() == null) {
            finish();
            return;
        }

        photoView = (PhotoView) findViewById(R.id.circle_publish_photo);
        albumText = (TextView) findViewById(R.id.circle_publish_album);
        imageUri = getIntent().getData();
        photoView.setImageURI(imageUri);

        View dialogView = View.inflate(this, R.layout.dialog_circle_publish_text, null);
        contentInput = (CircleAtView) dialogView.findViewById(R.id.circle_publish_text_content);
        final TextView numberText = (TextView) dialogView.findViewById(R.id.circle_publish_text_number);
        TextView textOk = (TextView) dialogView.findViewById(R.id.circle_publish_text_ok);
        TextView textCancel = (TextView) dialogView.findViewById(R.id.circle_publish_text_cancel);

        textDialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setView(dialogView)
                .create();
        // Asks for the soft keyboard to be shown as soon as the text dialog opens.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw input length out of 140, while the text that is saved
                // comes from getAtText.
                numberText.setText(String.format("%d/140", contentInput.getText().length()));
            }
        });
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentText = contentInput.getAtText();
                textDialog.dismiss();
            }
        });
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });
    }

    private void loadAlbums() {
        MiniCircle circle = CircleManager.getInstance().getCurrentCircle();
        if (circle == null) {
            finish();
            return;
        }
        // The album list is requested for the current circle's id only.
        HashMap<String, String> params = new HashMap<>();
        params.put("circleId", String.valueOf(circle.getId()));
        HttpClient.getInstance().get(ApiUrls.circleAlbumUrl, params, new ListCallback<MiniCircleAlbum>(MiniCircleAlbum.class) {
            @Override
            public void onSuccess(List<MiniCircleAlbum> albums) {
                if (albums != null) {
                    // Replaces any dialog built earlier by a click, so later clicks show the
                    // fetched albums.
                    albumDialog = new CircleAlbumDialog(CirclePublishActivity.this, albums);
                    albumDialog.setListener(CirclePublishActivity.this);
                    // preselect the default album if the circle has one
                    for (MiniCircleAlbum album : albums) {
                        // Only the first album whose name equals the fixed default name is
                        // preselected; if none matches, the user must pick an album before
                        // publishing.
                        if (album.getName().equals("婚礼进行时")) {
                            selectedAlbum = album;
                            albumText.setText("婚礼进行时");
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a toast asking the user to choose an album and returns false when none is selected, so
     * callers only need to check the result.
     */
    private boolean hasSelectedAlbum() {
        if (selectedAlbum == null) {
            CustomToast.makeText(this, "请先选择一个相册", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
