// Stand-in for the tooltips library: the tooltip manager with its dismissal listener.
package com.tomergoldst.tooltips;

import android.view.View;

public class ToolTipsManager extends g_2 {
    public interface TipListener {
        void onTipDismissed(View view, int anchorViewId, boolean byUser);
    }

    public ToolTipsManager(TipListener listener) {
        super(listener);
    }

    public void setAnimationTime(int time) {
        animationTime = time;
    }
}
