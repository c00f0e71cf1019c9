package com.selnoto.android.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows a guide over a container one step at a time. Each step dims the container and lays the
 * step's guide layout, with its confirm layout under it, next to the step's target view: above it
 * for position 1, below it otherwise. Tapping the confirm layout goes to the next step; after the
 * last one the callback is told the guide is finished.
 */
public class GuideOverlayHelper {

    public interface GuideCallback {
        void onGuideFinished();
    }

    public static void show(Activity activity, View container, List<Integer> targetIds, List<Integer> guideLayouts,
                            List<Integer> confirmLayouts, List<Integer> positions, GuideCallback callback) {
        showStep(activity, (ViewGroup) container, targetIds, guideLayouts, confirmLayouts, positions, callback, 0);
    }

    private static void showStep(final Activity activity, final ViewGroup container, final List<Integer> targetIds,
                                 final List<Integer> guideLayouts, final List<Integer> confirmLayouts,
                                 final List<Integer> positions, final GuideCallback callback, final int step) {
        if (step >= targetIds.size()) {
            if (callback != null) {
                callback.onGuideFinished();
            }
            return;
        }
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        LinearLayout tip = new LinearLayout(activity);
        tip.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        tip.addView(inflater.inflate(guideLayouts.get(step), tip, false));
        View confirm = inflater.inflate(confirmLayouts.get(step), tip, false);
        tip.addView(confirm);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View target = activity.findViewById(targetIds.get(step));
        if (target != null) {
            int[] targetLocation = new int[2];
            int[] containerLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            container.getLocationInWindow(containerLocation);
            int top = targetLocation[1] - containerLocation[1];
            if (positions.get(step) == 1) {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = container.getHeight() - top;
            } else {
                params.topMargin = top + target.getHeight();
            }
        }
        overlay.addView(tip, params);
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(overlay);
                showStep(activity, container, targetIds, guideLayouts, confirmLayouts, positions, callback, step + 1);
            }
        });
    }
}
