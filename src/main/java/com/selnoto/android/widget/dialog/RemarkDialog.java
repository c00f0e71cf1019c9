/*
 * Lets the user view a photo and edit its text remark, then saves the remark to the server. The
 * constructor wires the views: a text watcher keeps a length counter and the save button's enabled
 * state in step with the field, the existing remark is preloaded, and the soft keyboard is
 * requested. Save URL-encodes the text, hides the form behind a spinner and sends the request. On
 * failure the form returns for another try; on success the photo object is updated, the dialog
 * closes and the listener receives the text.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RemarkDialog extends ActivityDialog {

    /**
     * The cap is enforced on the edit field and is also shown as the counter's denominator, for
     * example "12/140".
     */
    private final static int MAX_REMARK_LENGTH = 140;

    public RemarkDialog(final Context context, MiniPhotoFollowOrder order, final MiniPhotoImage photo, final OnRemarkSavedListener listener) {
        super(context, R.style.CustomDialog);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_select_fine_fix_detail_remark);
        final View content = findViewById(R.id.content);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        final TextView save = (TextView) findViewById(R.id.save);
        final SelectNetworkDraweeView image = (SelectNetworkDraweeView) findViewById(R.id.image);
        final EditText edit = (EditText) findViewById(R.id.edit);
        final TextView count = (TextView) findViewById(R.id.count);
        final CircleProgressBar loading = (CircleProgressBar) findViewById(R.id.loading);

        image.setImageUrl(photo.getImageUrl());
        // 限制最大长度
        ViewUtils.setMaxLength(edit, MAX_REMARK_LENGTH);
        // The watcher is added before the setText call below, so preloading the remark fires
        // afterTextChanged and sets the counter and save button from the start.
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                count.setText(String.format("%d/%d", s.length(), MAX_REMARK_LENGTH));
                // Save stays enabled for an empty field when the photo already has a remark, so
                // clearing an existing remark can be saved. With no prior remark, an empty field
                // disables save.
                save.setEnabled(s.length() > 0 || !StringUtils.isEmpty(photo.getRemark()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // A missing remark, or one stored as the literal text "null", is shown as an empty field.
        edit.setText(TextUtils.isEmpty(photo.getRemark()) || "null".equals(photo.getRemark()) ? "" : photo.getRemark());
        // Puts the cursor after the preloaded text, so typing appends to it.
        edit.setSelection(edit.getText().length());
        // Posting defers the keyboard request until the field is attached to a window; a request
        // made directly in the constructor can be ignored because the view has no window yet.
        edit.post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 0);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String remark = edit.getText().toString();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("id", photo.getId());
                try {
                    // The remark is percent-encoded here, before it reaches HttpClient. If
                    // encoding throws, the catch leaves the "remark" key out of the request.
                    params.put("remark", URLEncoder.encode(remark, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                }
                // INVISIBLE keeps the form's space, so the dialog keeps its size while the spinner
                // shows in its place.
                content.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
                HttpClient.getInstance().request(ApiUrls.photoImageRemarkUpdateUrl, null, params, new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        content.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        // The photo keeps the unencoded text, which is also what later openings of
                        // this dialog preload.
                        photo.setRemark(remark);
                        dismiss();
                        if (listener != null) {
                            // The listener is optional and receives the field's text read again at
                            // the time of success.
                            listener.onRemarkSaved(edit.getText().toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * Callback for a remark that the server has accepted; it is called after the dialog is
     * dismissed.
     */
    public interface OnRemarkSavedListener {
        public void onRemarkSaved(String remark);
    }

}
