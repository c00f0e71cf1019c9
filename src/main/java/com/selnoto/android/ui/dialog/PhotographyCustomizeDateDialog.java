/*
 * Shows a bottom-anchored, full-width dialog that lists the twelve months starting with the
 * current one and lets the user pick up to three as possible shooting months. init sets up the
 * window and builds one item view per month through addDateView. Each item's click handler toggles
 * its Date in selectDateList. The skip and commit buttons then hand that list to the
 * OnDateSelectListener, passing selectDateList itself rather than a copy.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.util.Toaster;
import com.prireno.R;
import com.selnoto.android.tool.ArrayUtil;
import com.selnoto.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PhotographyCustomizeDateDialog extends Dialog {

    /**
     * Upper bound on selections; a tap on an unselected item is ignored once this many are chosen.
     */
    private final int MAX_COUNT_OF_SELECTED_DATE = 3;
    /**
     * One-based months (January = 1) that get the recommendation badge in addDateView.
     */
    private final Integer[] RECOMMEND_MONTH = {3, 4, 5, 6, 9, 10, 11};

    /**
     * Holds the selected months as the exact Date objects tagged on their item views, so removal
     * by equals matches only that item.
     */
    private List<Date> selectDateList;

    public interface OnDateSelectListener {
        void onSelect(List<Date> dates);
    }

    private TextView titleTV;
    private Context context;
    private OnDateSelectListener onDateSelectListener;

    public PhotographyCustomizeDateDialog(Context context, @NonNull OnDateSelectListener onDateSelectListener) {
        super(context, R.style.CircleAlbumDialog);
        this.context = context;
        this.onDateSelectListener = onDateSelectListener;
        init();
    }

    private void init() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        this.setCancelable(true);

        selectDateList = new ArrayList<>();

        View contentView = View.inflate(context, R.layout.dialog_photography_customize_date, null);
        titleTV = (TextView) contentView.findViewById(R.id.title);
        LinearLayout dateLayout = (LinearLayout) contentView.findViewById(R.id.layout);
        TextView skipTV = (TextView) contentView.findViewById(R.id.skip);
        TextView commitTV = (TextView) contentView.findViewById(R.id.commit);
        setContentView(contentView);

        // 初始化日期列表

        Calendar calendar = Calendar.getInstance();

        // One shared Calendar is moved forward a month per item, so each Date keeps today's day
        // and time. Calendar.add clamps the day: starting on Jan 31 gives Feb 28 in a non-leap
        // year and then Mar 28, while the month and year shown stay correct.
        for (int i = 0; i < 12; i++) {
            addDateView(calendar, dateLayout);
            calendar.add(Calendar.MONTH, 1);
        }


        skipTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip always reports an empty list and discards any months the user tapped.
                selectDateList.clear();
                onDateSelectListener.onSelect(selectDateList);
                dismiss();
            }
        });

        commitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit with no selection only shows a toast; the listener is not called and the
                // dialog stays open.
                if(selectDateList.isEmpty()) {
                    Toaster.show(getContext(), "请选择一个月份");
                } else {
                    onDateSelectListener.onSelect(selectDateList);
                    dismiss();
                }
            }
        });
    }


    private void addDateView(Calendar calendar, LinearLayout layout) {
        final View dataView = getLayoutInflater().inflate(R.layout.dialog_photography_customize_date_item, layout, false);
        View recommendView = dataView.findViewById(R.id.item_recommend);
        TextView monthTV = (TextView) dataView.findViewById(R.id.item_month);
        TextView yearTV = (TextView) dataView.findViewById(R.id.item_year);

        // Calendar.MONTH is zero-based, so October (9) becomes 10, which is in RECOMMEND_MONTH and
        // shows the badge.
        int month = calendar.get(Calendar.MONTH) + 1;

        recommendView.setVisibility(ArrayUtil.search(RECOMMEND_MONTH, month) == -1 ? View.GONE : View.VISIBLE);
        monthTV.setText(month + "月");
        yearTV.setText(calendar.get(Calendar.YEAR) + "");
        // The tag takes a Date snapshot of the current calendar position, because the shared
        // calendar moves on after this call.
        dataView.setTag(calendar.getTime());

        layout.addView(dataView);

        dataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date targetDate = (Date) dataView.getTag();
                // A tap on a selected item deselects it. A tap on an unselected item selects it
                // only while fewer than the maximum are chosen, so a fourth tap leaves the list at
                // 3 and the view unselected.
                if (selectDateList.contains(targetDate)) {
                    selectDateList.remove(targetDate);
                    ViewUtils.deselectRecursively(dataView);
                } else if (selectDateList.size() < MAX_COUNT_OF_SELECTED_DATE) {
                    selectDateList.add(targetDate);
                    ViewUtils.selectRecursively(dataView);
                }

                // The title is refreshed after every tap as count/max, for example "2/3". Until
                // the first tap it shows whatever the layout provides.
                titleTV.setText(String.format("请选择可拍摄月份 %d/%d", selectDateList.size(), MAX_COUNT_OF_SELECTED_DATE));
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

}
