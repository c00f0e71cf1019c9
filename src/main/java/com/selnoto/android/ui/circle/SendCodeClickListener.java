/*
 * Requests a verification code for the mobile number of DalneLixApplicationLike.user with a GET to
 * the code URL built from that number, and shows the progress bar while the request runs.
 * SendCodeCallback hides the bar and, when the reply is true, starts the countdown on codeView.
 */
package com.selnoto.android.ui.circle;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;

class SendCodeClickListener implements View.OnClickListener {

    final DeleteClickListener deleteListener;
    final ProgressBar progressBar;
    final TextView codeView;

    SendCodeClickListener(DeleteClickListener deleteListener, ProgressBar progressBar, TextView codeView) {
        this.deleteListener = deleteListener;
        this.progressBar = progressBar;
        this.codeView = codeView;
    }

    @Override
    public void onClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        HttpClient.getInstance().get(String.format(ApiUrls.verificationCodeUrl, DalneLixApplicationLike.user.getMobile()), new SendCodeCallback(this, Boolean.class));

    }



}
