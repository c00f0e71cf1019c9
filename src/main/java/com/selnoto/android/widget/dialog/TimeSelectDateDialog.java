/*
 * A date picker dialog that preselects the given date, or today's date when none is given. OK
 * reports the picked day through the listener, as a Date at local midnight, and then closes the
 * dialog; cancel only closes it. The picker field and both click handlers are attached by
 * ButterKnife.bind, which needs the content view set first.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

import java.util.Date;

public class TimeSelectDateDialog extends ActivityDialog {

    @BindView(R.id.date_picker)
    DatePicker datePicker;

    private OnDateSelectedListener listener;

    public TimeSelectDateDialog(@NonNull Context context, @Nullable Date date, OnDateSelectedListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_time_anniversary_select_date);
        ButterKnife.bind(this);

        if (date == null) {
            date = new Date();
        }
        // Date.getYear counts years from 1900, so 1900 is added back. The Date month is
        // zero-based, as DatePicker's is, so it passes through unchanged. The null argument means
        // no change listener is attached.
        datePicker.init(date.getYear() + 1900, date.getMonth(), date.getDate(), null);

        // The listener may be null, and clickOk checks for that.
        this.listener = listener;

    }

    @OnClick(R.id.tv_ok)
    void clickOk() {
        if (listener != null) {
            // This reverses the constructor's conversion: 1900 comes off the year, the month stays
            // zero-based, and the hours, minutes and seconds are zero in the local time zone.
            listener.onDateSelected(new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth()));
        }
        dismiss();
    }

    @OnClick(R.id.tv_cancel)
    void clickCancel() {
        dismiss();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

}
