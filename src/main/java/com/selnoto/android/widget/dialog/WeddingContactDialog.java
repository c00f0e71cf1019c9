/*
 * Shows a full-screen dialog listing up to two wedding contacts, each with a name and a number,
 * and a close button. The caller fills names, numbers and visibility through chained setters, and
 * onCreate copies those fields into the views. A dialog's onCreate runs once, when it is first
 * shown, so setter calls made after that do not reach the screen. Each contact's row is hidden
 * unless its visibility flag is set to true.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class WeddingContactDialog extends ActivityDialog {

    private TextView contactName1View;
    private TextView contactName2View;
    private TextView number1View;
    private TextView number2View;

    private String contactName1;
    private String contactName2;
    private String number1;
    private String number2;
    /**
     * Both flags default to false, so a contact whose flag was never set stays hidden even if it
     * has a name and number.
     */
    private boolean contact1Visible;
    private boolean contact2Visible;
    private RelativeLayout contactLayout2;
    private RelativeLayout contactLayout1;

    /**
     * No views exist yet; the layout is set in onCreate, so the setters only store values.
     */
    public WeddingContactDialog(@NonNull Context context) {
        super(context, R.style.NormalFullDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_invitation);
        // The views below are still looked up by id, so they do not depend on this binding.
        ButterKnife.bind(this);

        contactName1View = (TextView) findViewById(R.id.txt_wedding_info_contact_name1);
        contactName2View = (TextView) findViewById(R.id.txt_wedding_info_contact_name2);
        number1View = (TextView) findViewById(R.id.txt_wedding_info_number1);
        number2View = (TextView) findViewById(R.id.txt_wedding_info_number2);
        contactLayout1= (RelativeLayout) findViewById(R.id.layout_wedding_info_contact1);
        contactLayout2= (RelativeLayout) findViewById(R.id.layout_wedding_info_contact2);

        // Null names or numbers are passed to the views as they are.
        contactName1View.setText(contactName1);
        contactName2View.setText(contactName2);
        number1View.setText(number1);
        number2View.setText(number2);

        contactLayout2.setVisibility(contact2Visible?View.VISIBLE:View.GONE);
        contactLayout1.setVisibility(contact1Visible ?View.VISIBLE:View.GONE);

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Each setter returns this so calls can be chained before show; after the first show they
     * change only the stored field.
     */
    public WeddingContactDialog setContactName1(String contactName1) {
        this.contactName1 = contactName1;
        return this;
    }

    public WeddingContactDialog setContactName2(String contactName2) {
        this.contactName2 = contactName2;
        return this;
    }

    public WeddingContactDialog setNumber1(String number1) {
        this.number1 = number1;
        return this;
    }

    public WeddingContactDialog setNumber2(String number2) {
        this.number2 = number2;
        return this;
    }

    public WeddingContactDialog setContact1Visible(boolean contact1Visible) {
        this.contact1Visible = contact1Visible;
        return this;
    }

    public WeddingContactDialog setContact2Visible(boolean contact2Visible) {
        this.contact2Visible = contact2Visible;
        return this;
    }
}
