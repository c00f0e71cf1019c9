/*
 * Collects a name and mobile number and submits them as a consult order to the server. The
 * constructor fixes the order's source fields, and onCreate binds the views and fills in the
 * category fields for the screen the user came from. The submit button first validates the input
 * and then sends the request, swapping the button for a spinner while it runs. Only a "success"
 * reply closes the dialog and notifies the listener.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.dalnelix.lib.random.CustomToast;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

import okhttp3.Call;

import java.io.Serializable;

public class ConsultDialog extends ActivityDialog {

    private EditText nameInput;
    private EditText mobileInput;
    private Button submitButton;
    private CircleProgressBar progressBar;

    private MiniPhotoConsultOrder consultOrder;
    private ConsultListener listener;

    private ServiceSource serviceSource;
    private Serializable sourceItem;

    public interface ConsultListener {
        void onSuccess();
    }

    /**
     * The layout is set here, before onCreate, and the views are only looked up in onCreate.
     * serviceSource must be non-null, and sourceItem must be the domain type that the matching
     * switch case casts it to, otherwise onCreate throws.
     */
    public ConsultDialog(@NonNull Context context, ServiceSource serviceSource, Serializable sourceItem) {
        super(context, R.style.CustomDialog);

        this.setContentView(R.layout.dialog_consult);
        this.setCanceledOnTouchOutside(true);

        // These source values are the same for every order this dialog sends. The per-screen
        // fields are added later in onCreate.
        this.consultOrder = new MiniPhotoConsultOrder();
        this.consultOrder.setSourceCategory("J-移动端");
        this.consultOrder.setSource("J2-Android");
        this.sourceItem = sourceItem;
        this.serviceSource = serviceSource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameInput = (EditText) findViewById(R.id.et_name);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        submitButton = (Button) findViewById(R.id.btn_submit);
        progressBar = (CircleProgressBar) findViewById(R.id.pb_loading);
        // Pre-fills both fields from the logged-in user. The user can still edit them, and they
        // are validated like typed input.
        if (DalneLixApplicationLike.isLogin()) {
            nameInput.setText(DalneLixApplicationLike.user.getName());
            mobileInput.setText(DalneLixApplicationLike.user.getMobile());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitConsult();
                }
            }
        });
        // Puts the button and spinner back into their idle state before closing, so the view
        // states are consistent if the dialog is shown again while a request is still pending.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                dismiss();
            }
        });

        // Maps the originating screen to the order's shoot category and entrance label.
        // Photography sources set only those two fields. Travel-shoot sources also set the affair
        // category to the same value as the shoot category. An enum value that no case lists
        // leaves all of these fields unset.
        switch (serviceSource) {
            case photoScenic: {
                MiniPhotoScenic scenic = (MiniPhotoScenic) sourceItem;
                consultOrder.setShootCategory("婚纱摄影");
                consultOrder.setEntrance("摄影-景点");
                break;
            }
            case photoGuestWork: {
                MiniPhotoGuestWork guestWork = (MiniPhotoGuestWork) sourceItem;
                consultOrder.setShootCategory("婚纱摄影");
                consultOrder.setEntrance("摄影-每月客照");
                break;
            }
            case photoAlbum: {
                MiniPhotoSpecialAlbum album = (MiniPhotoSpecialAlbum) sourceItem;
                consultOrder.setShootCategory("婚纱摄影");
                consultOrder.setEntrance("摄影-专题");
                break;
            }
            // The team entry is the only photography source that records which team the user is
            // interested in, taken from the cast team's id.
            case photoTeam: {
                MiniPhotoTeam team = (MiniPhotoTeam) sourceItem;
                consultOrder.setShootCategory("婚纱摄影");
                consultOrder.setEntrance("摄影-摄影师");
                consultOrder.setInterestedTeamId(team.getId());
                break;
            }
            case photoSelect: {
                MiniPhotoImageCloud image = (MiniPhotoImageCloud) sourceItem;
                consultOrder.setShootCategory("婚纱摄影");
                consultOrder.setEntrance("摄影-婚照美图");
                break;
            }
            // Like photoTeam, but uses the travel-shoot categories and entrance label together
            // with the team id.
            case tripTeam: {
                MiniPhotoTeam team = (MiniPhotoTeam) sourceItem;
                consultOrder.setShootCategory("境内旅拍");
                consultOrder.setAffairCategory("境内旅拍");
                consultOrder.setEntrance("旅拍-摄影师");
                consultOrder.setInterestedTeamId(team.getId());
                break;
            }
            case tripCity: {
                MiniPhotoTripCity city = (MiniPhotoTripCity) sourceItem;
                consultOrder.setShootCategory("境内旅拍");
                consultOrder.setAffairCategory("境内旅拍");
                consultOrder.setEntrance("旅拍-城市");
                break;
            }
            case tripGuestWork: {
                MiniPhotoTripGuestWork guestWork = (MiniPhotoTripGuestWork) sourceItem;
                consultOrder.setShootCategory("境内旅拍");
                consultOrder.setAffairCategory("境内旅拍");
                consultOrder.setEntrance("旅拍-每月客照");
                break;
            }
        }
    }

    /**
     * Returns this so the call can be chained after the constructor. The listener is called after
     * a successful submit, so it should be set before showing the dialog.
     */
    public ConsultDialog setListener(ConsultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Checks the fields in order (name empty, mobile empty, mobile format) and stops at the first
     * failure with a toast. For example, an empty name with an invalid number reports only the
     * missing name.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            CustomToast.show(getContext(), "请输入您的名字");
            return false;
        }
        if (TextUtils.isEmpty(mobileInput.getText())) {
            CustomToast.show(getContext(), "请输入您的联系方式");
            return false;
        }
        if (!StringUtils.isMobileNumber(mobileInput.getText().toString())) {
            CustomToast.show(getContext(), "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * Hiding the submit button while the spinner shows stops a second tap from sending a duplicate
     * request. The name and mobile are copied into the shared order object at send time, so each
     * retry sends the current text.
     */
    private void submitConsult() {
        submitButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        consultOrder.setName(nameInput.getText().toString());
        consultOrder.setMobile(mobileInput.getText().toString());
        HttpClient.getInstance()
                .request(ApiUrls.photoConsultOrderAltUrl, consultOrder, null, new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Only the exact body "success" counts as accepted. Any other reply just
                        // restores the button so the user can try again. The isShowing check skips
                        // closing and the callback if the dialog was already dismissed during the
                        // request.
                        if ("success".equals(result)) {
                            if (isShowing()) {
                                progressBar.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                dismiss();
                                listener.onSuccess();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // A network or parsing failure only restores the button. No message is shown
                    // to the user.
                    @Override
                    public void onFailure(Call call, Exception exception) {
                        progressBar.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                    }
                });
    }
}
