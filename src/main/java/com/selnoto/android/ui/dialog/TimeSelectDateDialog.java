/*
 * A date-picking dialog that starts the picker on a given date, or on today when none is given. OK
 * sends the picked date to an optional listener and then dismisses; cancel only dismisses. Views
 * are bound in the constructor, so the picker is usable as soon as the dialog exists.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

import java.util.Date;

public class TimeSelectDateDialog extends Dialog {

    @BindView(R.id.date_picker)
    DatePicker datePicker;

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    private DateSelectListener dateListener;

    public TimeSelectDateDialog(@NonNull Context context, @Nullable Date originDate, DateSelectListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_time_anniversary_select_date);
        ButterKnife.bind(this);
        if (originDate==null){
            originDate = new Date();
        }
        // 初始化日历，月份是0开始的，fuck~
        datePicker.init(originDate.getYear() + 1900, originDate.getMonth(), originDate.getDate(), null);
        dateListener = listener;
    }

    @OnClick(R.id.tv_ok)
    void clickOk() {
        if (dateListener != null) {
            // Reverses the conversion: subtract 1900 from the picker's year and keep the
            // zero-based month. The resulting Date has a time of midnight.
            dateListener.onDateSelected(new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth()));
        }
        dismiss();
    }

    @OnClick(R.id.tv_cancel)
    void clickCancel() {
        dismiss();
    }

}
