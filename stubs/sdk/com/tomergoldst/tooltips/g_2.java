// Stand-in for the tooltips library: shows tooltips over their anchors and dismisses them.
package com.tomergoldst.tooltips;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    private final Map<Integer, View> tips = new HashMap<>();
    private final ToolTipsManager.TipListener listener;
    int animationTime;

    g_2(ToolTipsManager.TipListener listener) {
        this.listener = listener;
    }

    public View show(ToolTip toolTip) {
        TextView tipView = new TextView(toolTip.context);
        tipView.setText(toolTip.message);
        int[] anchor = new int[2];
        int[] root = new int[2];
        toolTip.anchorView.getLocationOnScreen(anchor);
        toolTip.rootView.getLocationOnScreen(root);
        tipView.setX(anchor[0] - root[0] + toolTip.offsetX);
        tipView.setY(anchor[1] - root[1] - toolTip.anchorView.getHeight());
        toolTip.rootView.addView(tipView);
        tips.put(toolTip.anchorView.getId(), tipView);
        return tipView;
    }

    public boolean a(View anchorView) {
        View tipView = tips.remove(anchorView.getId());
        if (tipView == null) {
            return false;
        }
        ((android.view.ViewGroup) tipView.getParent()).removeView(tipView);
        if (listener != null) {
            listener.onTipDismissed(anchorView, anchorView.getId(), true);
        }
        return true;
    }
}
