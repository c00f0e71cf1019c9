/*
 * Second step of creating a wedding circle. It reads the circle from the "circle" extra and shows
 * its names and key. It also lets the user pick a cover image and a map location and type a hotel
 * address. Finish requires a cover, then hands the cover and the circle to AppClient.uploadImage;
 * its callbacks copy the address, coordinates and file name into the circle. On a parsed reply the
 * new circle is stored in CircleManager under the creator role, the SMS invite screen opens, and
 * this screen closes with RESULT_OK.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.MapActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.util.StatisticsUtil;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.Map;

public class CircleCreateSecondActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Request codes told apart in onActivityResult.
     */
    private final int coverRequestCode = 0;
    private final int mapRequestCode = 1;
    private MiniCircle circle;
    private TextView titleView;
    private TextView idView;
    private ImageView coverView;
    private EditText addressEdit;
    private TextView mapView;

    private String placeName;
    private String placeAddress;
    /**
     * Both start at 0 and stay so until a map result arrives. They are passed to the map screen as
     * its starting point and cast to float when stored on the circle.
     */
    private double longitude;
    private double latitude;
    private Uri coverUri;
    private LoadingDialog loadingDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create_second);
        setTitle("填写婚礼信息");
    }

    protected void onStart() {
        super.onStart();
        // Runs on every start, so each time the screen comes to the front the circle is re-read
        // from the intent and a new loading dialog is made.
        initData();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_create_second_cover:
                PickPhotoActivity.startClip(this, 4, 3, true, coverRequestCode);
                break;
            case R.id.circle_create_second_map:
                MapActivity.startForResult(this, longitude, latitude, placeName, placeAddress, mapRequestCode);
                break;
            case R.id.circle_create_second_finish:
                // Without a cover nothing is sent; hasCover shows the hint.
                if (hasCover()) {
                    loadingDialog.show();
                    AppClient.uploadImage(this, ApiUrls.circleImageFileNameUrl, ApiUrls.circleUrl, coverUri, false, circle,
                            new AppClient.Callback2<MiniCircle>() {

                                @Override
                                public void onSuccess(String fileName, Map<String, Object> param) {
                                    // Address, coordinates and the uploaded file name are written
                                    // into the circle here, and the role from the incoming
                                    // "identity" extra is added to the request params.
                                    circle.setHotelAddress(addressEdit.getText().toString());
                                    circle.setLongitude((float)longitude);
                                    circle.setLatitude((float)latitude);
                                    circle.setImageFileName(fileName);
                                    param.put("identity", getIntent().getStringExtra("identity"));
                                }

                                @Override
                                public void onSuccess(String json, MiniCircle circle, Map<String, Object> param) {
                                    // The reply is parsed as a MiniCircle. A null result is
                                    // reported as failure, and the screen stays open for another
                                    // try.
                                    MiniCircle newCircle = JSON.parseObject(json, MiniCircle.class);
                                    if (newCircle == null) {
                                        CustomToast.makeText(CircleCreateSecondActivity.this, "创建婚礼圈失败", CustomToast.LENGTH_SHORT).show();
                                    } else {
                                        StatisticsUtil.onEvent(CircleCreateSecondActivity.this, "创建婚礼圈");
                                        CustomToast.makeText(CircleCreateSecondActivity.this, "创建婚礼圈成功", CustomToast.LENGTH_SHORT).show();
                                        CircleManager.getInstance().putCircle(newCircle, MiniCircleMember.Role.creator);
                                        Intent intent = new Intent(CircleCreateSecondActivity.this, CircleInviteSmsActivity.class);
                                        intent.putExtra("isCreate", true);
                                        CircleCreateSecondActivity.this.startActivity(intent);
                                        // The result carries no data; it only tells the caller
                                        // that creation succeeded before this screen finishes.
                                        CircleCreateSecondActivity.this.setResult(RESULT_OK);
                                        CircleCreateSecondActivity.this.finish();
                                    }
                                    // The dialog is closed on every outcome; onFailure below also
                                    // closes it but shows no message.
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onFailure() {
                                    loadingDialog.dismiss();
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case coverRequestCode:
                if (resultCode == RESULT_OK) {
                    // The picked image's Uri is kept for the upload and previewed at once.
                    coverUri = data.getData();
                    coverView.setImageURI(coverUri);
                }
                break;
            case mapRequestCode:
                if (resultCode == RESULT_OK) {
                    placeName = data.getStringExtra("name");
                    placeAddress = data.getStringExtra("address");
                    longitude = data.getDoubleExtra("longitude", 0);
                    latitude = data.getDoubleExtra("latitude", 0);
                    // Prefills the address only when the user has not typed one. A name "A" and
                    // address "B" give "A，B", and an empty name gives just "B". Later map picks
                    // update only the map label.
                    if (addressEdit.getText().length() == 0) {
                        if (!placeName.equals("")) {
                            addressEdit.append(placeName + "，");
                        }
                        addressEdit.append(placeAddress);
                    }
                    mapView.setText(placeAddress);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        circle = (MiniCircle)getIntent().getSerializableExtra("circle");
        loadingDialog = new LoadingDialog(this);
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.circle_create_name);
        idView = (TextView)findViewById(R.id.circle_create_id);
        addressEdit = (EditText)findViewById(R.id.circle_create_second_address);
        coverView = (ImageView)findViewById(R.id.circle_create_second_cover);
        mapView = (TextView)findViewById(R.id.circle_create_second_map);

        // Fills the heading from the circle's names, so groom "A" and bride "B" give "A和B的婚礼"; a
        // null key shows as "null".
        titleView.setText(String.format("%s和%s的婚礼", circle.getGroom(), circle.getBride()));
        idView.setText(String.format("婚礼ID：%s", circle.getKey()));
    }

    private boolean hasCover() {
        if (coverUri == null) {
            CustomToast.makeText(this, "请选择婚礼封面图片", CustomToast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
}
