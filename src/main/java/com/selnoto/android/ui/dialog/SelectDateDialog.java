/*
 * A date picker dialog that wraps CalendarView, optionally preselecting a date. A tapped date goes
 * to OnDateSelectListener and closes the dialog, unless a DateSelectFilter rejects it, in which
 * case the dialog stays open.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.ui.CalendarView;

import java.util.Date;

public class SelectDateDialog extends Dialog {

    private View close;
    private CalendarView calendar;
    private OnDateSelectListener onDateSelectListener;
    private DateSelectFilter dateSelectFilter;
    private Date selectedDate;

    public SelectDateDialog(Context context, int themeResId, OnDateSelectListener onDateSelectListener) {
        this(context, themeResId, onDateSelectListener, null);
    }

    /**
     * dateSelectFilter may be null, which means every date is accepted.
     */
    public SelectDateDialog(Context context, int themeResId, OnDateSelectListener onDateSelectListener, DateSelectFilter dateSelectFilter) {
        super(context, themeResId);
        this.onDateSelectListener = onDateSelectListener;
        if (dateSelectFilter != null) {
            this.dateSelectFilter = dateSelectFilter;
        }
    }

    /**
     * Only read in onCreate, so it has to be set before the dialog is first shown to take effect.
     * It returns this so calls can be chained.
     */
    public SelectDateDialog setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_date);
        close = findViewById(R.id.select_date_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        calendar = (CalendarView) findViewById(R.id.select_date_calendar);
        if (selectedDate != null) {
            calendar.setSelectedDate(selectedDate);
        }
        calendar.setOnItemClickListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // A rejected date neither notifies the listener nor dismisses the dialog, so the
                // user can pick again.
                if (dateSelectFilter == null || dateSelectFilter.allowDate(date)) {
                    onDateSelectListener.OnDateSelect(date);
                    dismiss();
                }
            }
        });
    }


    public interface OnDateSelectListener {

        void OnDateSelect(Date date);
    }


    /**
     * Return false from allowDate to ignore a tapped date and keep the dialog open.
     */
    public interface DateSelectFilter {

        boolean allowDate(Date date);
    }


}
