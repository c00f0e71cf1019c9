/*
 * Shows a drop-down with three photo filter choices (all, selected, unselected), each with a count
 * label, and reports the choice to a FineFixTypeListener. The constructor inflates the layout and
 * wires the rows through init, after which setCounts can fill in the numbers. A tap on any row
 * notifies the listener, when there is one, and then closes the popup.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.select.SelectFineFixActivity;

/**
 * Desc:修片筛选
 */
public class FineFixTypePopup extends PopupWindow {
    /**
     * Count labels looked up in init; setCounts writes into them, which works because the
     * constructor has already run init.
     */
    TextView allCountView;
    TextView selectedCountView;
    TextView unselectedCountView;

    public FineFixTypePopup(Context context, FineFixTypeListener listener) {
        super(context);
        init(context, listener);
    }

    /**
     * Each count is shown as plain decimal text with no unit, e.g. 12 becomes "12".
     */
    public void setCounts(int allCount, int selectedCount, int unselectedCount) {
        allCountView.setText(allCount + "");
        selectedCountView.setText(selectedCount + "");
        unselectedCountView.setText(unselectedCount + "");
    }

    private void init(Context context, final FineFixTypeListener listener) {
        // The fully transparent background lets only the inflated layout's own look show.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touch and key focus, which lets the back key close it.
        setFocusable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_select_fine_fix_type, null);
        setContentView(view);

        View all = view.findViewById(R.id.all);
        allCountView = (TextView) view.findViewById(R.id.all_count);

        View selected = view.findViewById(R.id.selected);
        selectedCountView = (TextView) view.findViewById(R.id.selected_count);

        View unselected = view.findViewById(R.id.unselected);
        unselectedCountView = (TextView) view.findViewById(R.id.unselected_count);

        // All three rows follow the same pattern: pass their filter to the listener only if one
        // was given, then dismiss either way, so a null listener still leaves a popup that closes.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTypeSelected(SelectFineFixActivity.PhotoFilter.all);
                dismiss();
            }
        });

        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTypeSelected(SelectFineFixActivity.PhotoFilter.selected);
                dismiss();
            }
        });

        unselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTypeSelected(SelectFineFixActivity.PhotoFilter.unselected);
                dismiss();
            }
        });
    }

    public interface FineFixTypeListener {
        void onTypeSelected(SelectFineFixActivity.PhotoFilter filter);
    }
}
