/*
 * Lets the user choose a travel option for a photo scenic spot. It fetches the options from the
 * server, shows each as a radio button, displays the checked option's total price and posts the
 * chosen option to the caller's Handler. The request starts during construction. Until onSuccess
 * arrives, the radio group is hidden, the progress bar shows and OK is disabled. Radio button ids
 * are R.id.radio0 plus the list index, which lets onCheckedChanged map a checked id back to a
 * position in trafficsList.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.model.PhotoScenicTraffics;
import com.selnoto.android.util.AppClient;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoScenic;

import java.util.List;

public class PhotographyTrafficDialog extends Dialog implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private Handler mHandler;
    private TextView priceTV;
    private ProgressBar waitPB;
    private RadioGroup group;
    /**
     * Created in updatePhotoScenicTrafficList with one button per fetched option, in the same
     * order as trafficsList.
     */
    private RadioButton trafficBtns[];
    private TextView okTV;

    private List<PhotoScenicTraffics> trafficsList;

    /**
     * Index into trafficsList of the checked option; it has meaning only after the list has loaded
     * and an option is checked.
     */
    private int btnPosition;
    private MiniPhotoFollowOrder.TrafficWay mSelect;
    private MiniPhotoScenic mPhotoScenic;

    /**
     * handler may be null; OK then just dismisses without reporting a choice.
     */
    public PhotographyTrafficDialog(Context context, MiniPhotoScenic photoScenic, Handler handler) {
        super(context);
        this.mPhotoScenic = photoScenic;
        this.mHandler = handler;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_photography_traffic);
        priceTV = (TextView) findViewById(R.id.dialog_photography_traffic_price);
        waitPB = (ProgressBar) findViewById(R.id.dialog_photography_traffic_wait);

        group = (RadioGroup) findViewById(R.id.dialog_photography_traffic_group);
        group.setOnCheckedChangeListener(this);
        group.setVisibility(View.GONE);

        okTV = (TextView) findViewById(R.id.dialog_photography_traffic_ok);
        // setOnClickListener makes the view clickable, so the disable must come after it; OK stays
        // inert until loading finishes with a checked option.
        okTV.setOnClickListener(this);
        okTV.setClickable(false);
        getPhotoScenicTraffics();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids were assigned as radio0 + i, so radio0 + 2 maps back to index 2. This also fires
        // from group.check while the list is built, which sets the initial price.
        btnPosition = checkedId - R.id.radio0;
        updatePrice(btnPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_photography_traffic_ok:
                // Message.what stays 0, and the selected PhotoScenicTraffics travels in obj. OK is
                // clickable only after an option is checked, so btnPosition points at a loaded
                // entry.
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.obj = trafficsList.get(btnPosition);
                    mHandler.sendMessage(msg);
                }
                dismiss();
                break;
        }
    }

    private void updatePrice(int position) {
        int price = trafficsList.get(position).getPrice();
        // Offset 8 is the yen sign, because the label before it is 8 characters long. With a price
        // of 300, "￥300" gets the main text color and the label stays plain.
        String text = "景点与出行合计：￥" + price;
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(
                        getContext().getResources().getColor(R.color.text_main_color)),
                8, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceTV.setText(span);
    }

    /**
     * 获取景点的出行方式列表
     */
    private void getPhotoScenicTraffics() {
        // The path is built from the scenic spot id, and the results arrive as a list of
        // PhotoScenicTraffics in onSuccess.
        AppClient.get("/photoScenic/" + mPhotoScenic.getId() + "/listTraffic", null,
                new ObjectListHttpResponseHandler<PhotoScenicTraffics>(PhotoScenicTraffics.class, false) {
                    @Override
                    public void onFailure() {
                        // On failure the group stays hidden and OK stays disabled, while the price
                        // line shows the error text.
                        waitPB.setVisibility(ProgressBar.GONE);
                        priceTV.setText("出行方式加载失败，请稍后重试");
                    }

                    @Override
                    public void onSuccess(List<PhotoScenicTraffics> response) {
                        // A null response leaves the dialog in its waiting state with the group
                        // hidden and OK disabled.
                        if (response != null) {
                            trafficsList = response;
                            updatePhotoScenicTrafficList(trafficsList);
                        }
                    }
                });
    }

    /**
     * 展示出行方式列表
     */
    private void updatePhotoScenicTrafficList(List<PhotoScenicTraffics> response) {
        trafficBtns = new RadioButton[response.size()];
        for (int i = 0; i < trafficBtns.length; i++) {
            PhotoScenicTraffics traffics = response.get(i);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 16dp to pixels for the current screen density; the result is used as
            // padding on all four sides.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.checked_green);
            // setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            String text = traffics.getTitle() + "\n" + traffics.getContent();
            SpannableString span = new SpannableString(text);
            // The title plus the newline form the first span range and the content forms the
            // second. For a title "Bus" the index is 4, so characters 0–3 get the text_3 size in
            // black and the rest get text_4 in light black.
            int index = traffics.getTitle().length() + 1;
            span.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_3)),
                    0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_4)),
                    index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_black)),
                    0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_black_light)),
                    index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            boolean isChooseable = traffics.isChooseable();

            trafficBtns[i] = new RadioButton(getContext());
            trafficBtns[i].setId(R.id.radio0 + i);
            trafficBtns[i].setText(span);
            // The default radio circle is replaced by a transparent drawable, and checked_green on
            // the right serves as the indicator.
            trafficBtns[i].setButtonDrawable(R.drawable.transparent);
            trafficBtns[i].setCompoundDrawables(null, null, drawable, null);
            trafficBtns[i].setPadding(pad, pad, pad, pad);
            // Options that cannot be chosen are made unclickable and greyed out with a flat
            // background and 70% alpha, but they still appear in the list.
            if (!isChooseable) {
                trafficBtns[i].setClickable(false);
                trafficBtns[i].setBackgroundColor(Color.parseColor("#f2f2f2"));
                trafficBtns[i].setAlpha(0.7f);
            } else {
                trafficBtns[i].setClickable(true);
                trafficBtns[i].setBackgroundResource(R.drawable.item_selector_white);
                trafficBtns[i].setAlpha(1f);
            }
            group.addView(trafficBtns[i], lp);
        }
        // The first choosable option is checked by default. If no option is choosable, nothing is
        // checked and OK stays disabled.
        for (int i = 0; i < trafficBtns.length; i++) {
            PhotoScenicTraffics traffic = response.get(i);
            if (traffic.isChooseable()) {
                group.check(trafficBtns[i].getId());
                break;
            }
        }
        group.setVisibility(View.VISIBLE);
        // OK is enabled only when an option got checked, yet its text switches to the active color
        // in either case.
        okTV.setClickable(group.getCheckedRadioButtonId() != View.NO_ID);
        okTV.setTextColor(getContext().getResources().getColor(R.color.text_main_color));
        waitPB.setVisibility(ProgressBar.GONE);
    }

}
