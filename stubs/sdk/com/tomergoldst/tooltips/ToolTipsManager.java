// Stand-in for the tooltips library: the tooltip manager; shows tooltips over their anchors and
// dismisses them, telling its dismissal listener.
package com.tomergoldst.tooltips;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ToolTipsManager {
    public interface TipListener {
        void onTipDismissed(View view, int anchorViewId, boolean byUser);
    }

    private final Map<Integer, View> tips = new HashMap<>();
    private final TipListener listener;
    int animationTime;

    public ToolTipsManager(TipListener listener) {
        this.listener = listener;
    }

    public void setAnimationTime(int time) {
        animationTime = time;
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

    public boolean findAndDismiss(View anchorView) {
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
