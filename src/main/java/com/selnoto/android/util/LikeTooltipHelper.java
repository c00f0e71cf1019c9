/*
 * Shows a one-time tooltip anchored to a view and records in the "user_behavior" preferences that
 * it was seen. Once that flag is set it returns null; otherwise the returned manager lets the
 * caller dismiss the tip.
 */
package com.selnoto.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.random.DensityUtil;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

public class LikeTooltipHelper {

    public static ToolTipsManager createLikeTooltip(final Activity activity, final View view, final ViewGroup viewGroup, int offsetX, int gravity) {
        final SharedPreferences prefs = activity.getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        if (prefs.getBoolean("likeRead", false)) {
            return null;
        }
        ToolTipsManager tooltipManager = new ToolTipsManager(new ToolTipsManager.TipListener() {
            @Override
            public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
                // Any dismissal, by the user or not, sets the flag; commit writes it synchronously
                // so the tip stays hidden next time.
                prefs.edit().putBoolean("likeRead", true).commit();
            }
        });
        ToolTip.Builder builder = new ToolTip.Builder(activity, view, viewGroup, "买不买没关系\n你喜欢最重要", 0);
        builder.setAlign(gravity);
        // offsetX arrives in dp and is converted to pixels here.
        builder.setOffsetX(DensityUtil.dpToPx(activity, offsetX));
        tooltipManager.setAnimationTime(500);
        tooltipManager.show(builder.build());
        return tooltipManager;

    }

}
