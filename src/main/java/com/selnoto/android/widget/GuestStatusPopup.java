/*
 * Drop-down that lists guest counts by status plus a total and lets the user pick one status as a
 * filter, while animating an arrow and a fade overlay owned by the caller. show refreshes the
 * counts from the GuestStatusModel held since construction, turns the arrow, fades the overlay in
 * and opens the window below anchorView. Every dismissal, whether from a row tap, an outside touch
 * or back, runs onDismiss. That callback turns the arrow back and fades the overlay out, so both
 * animations stay paired with the window.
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
import com.selnoto.android.model.GuestStatusModel;

public class GuestStatusPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Read again on each show, so changes made to this same model object between openings appear
     * the next time it opens.
     */
    private GuestStatusModel guestStatus;
    /**
     * Views owned by the caller; the popup only changes their alpha and rotation.
     */
    private View fadeView;
    private View anchorView;
    private View arrowView;
    private TextView allCountText;
    private TextView notNotifiedText;
    private TextView notIdentifiedText;
    private TextView presenceText;
    private TextView absenceText;

    private GuestStatusListener listener;

    public GuestStatusPopup(Context context, GuestStatusModel guestStatus, View fadeView, View anchorView, View arrowView, GuestStatusListener listener) {
        super(context);
        this.guestStatus = guestStatus;
        this.fadeView = fadeView;
        this.anchorView = anchorView;
        this.arrowView = arrowView;
        this.listener = listener;

        // All five rows share this class as their click handler, and onClick tells them apart by
        // view id.
        View contentView = LayoutInflater.from(context).inflate(R.layout.window_guest_status_list, null);
        contentView.findViewById(R.id.rl_all).setOnClickListener(this);
        contentView.findViewById(R.id.rl_not_notified).setOnClickListener(this);
        contentView.findViewById(R.id.rl_not_identified).setOnClickListener(this);
        contentView.findViewById(R.id.rl_presence).setOnClickListener(this);
        contentView.findViewById(R.id.rl_absence).setOnClickListener(this);

        allCountText = (TextView) contentView.findViewById(R.id.tv_all);
        notNotifiedText = (TextView) contentView.findViewById(R.id.tv_not_notified);
        notIdentifiedText = (TextView) contentView.findViewById(R.id.tv_not_identified);
        presenceText = (TextView) contentView.findViewById(R.id.tv_presence);
        absenceText = (TextView) contentView.findViewById(R.id.tv_absence);

        setContentView(contentView);
        // Full width, so it spans the screen as a panel under the anchor.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Outside touches close the window and, through the dismiss listener set next, restore the
        // arrow and the overlay.
        setOutsideTouchable(true);
        setOnDismissListener(this);
    }

    public void show() {
        // Counts are refreshed before the window appears, so numbers from an earlier opening never
        // show.
        updateCounts();
        rotateArrow();
        fadeIn();
        showAsDropDown(anchorView);
    }

    private void updateCounts() {
        // The total is the sum of the four status fields, e.g. 2 + 3 + 5 + 1 = 11, shown as "11人".
        int allCount = guestStatus.notNotified + guestStatus.notIdentified + guestStatus.identified + guestStatus.engaged;
        allCountText.setText(allCount + "人");
        notNotifiedText.setText(guestStatus.notNotified + "人");
        notIdentifiedText.setText(guestStatus.notIdentified + "人");
        presenceText.setText(guestStatus.identified + "人");
        absenceText.setText(guestStatus.engaged + "人");
    }

    private void fadeIn() {
        fadeView.animate().alpha(1.0f).setDuration(300).start();
    }

    private void fadeOut() {
        fadeView.animate().alpha(0.0f).setDuration(300).start();
    }

    private void rotateArrow() {
        // Rotates by 180 degrees from the current angle rather than to a fixed angle, so the turn
        // in show and the one in onDismiss bring the arrow back to where it started after each
        // open and close.
        arrowView.animate().rotationBy(180).setDuration(300).start();
    }

    @Override
    public void onClick(View v) {
        // Each row sends a fixed filter string; the presence row sends "identified" and the
        // absence row "engaged", matching the model fields its count comes from.
        switch (v.getId()) {
            case R.id.rl_all:
                listener.onFilterSelected("");
                break;
            case R.id.rl_not_notified:
                listener.onFilterSelected("notNotified");
                break;
            case R.id.rl_not_identified:
                listener.onFilterSelected("notIdentified");
                break;
            case R.id.rl_presence:
                listener.onFilterSelected("identified");
                break;
            case R.id.rl_absence:
                listener.onFilterSelected("engaged");
                break;
            default:
                break;
        }
        // Dismisses after any click, including an unmatched id, and that dismissal in turn runs
        // onDismiss.
        dismiss();
    }

    @Override
    public void onDismiss() {
        rotateArrow();
        fadeOut();
    }

    public interface GuestStatusListener {
        void onFilterSelected(String filter);
    }
}
