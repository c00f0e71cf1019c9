/*
 * Connects the four LinearLayout fields of DiscoverPostTopicTypeActivity (rootLL, shareLL,
 * discussLL, guideLL) to the views with the matching ids, and clears them on unbind. The
 * one-argument constructor searches the activity window's decor view, so it must run after
 * setContentView.
 */
package com.selnoto.android.ui.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class DiscoverPostTopicTypeActivity_ViewBinding implements Unbinder {
    private DiscoverPostTopicTypeActivity target;
    
    @UiThread
    public DiscoverPostTopicTypeActivity_ViewBinding(DiscoverPostTopicTypeActivity target) {
        this(target, target.getWindow().getDecorView());
    }
    
    @UiThread
    public DiscoverPostTopicTypeActivity_ViewBinding(DiscoverPostTopicTypeActivity target, View source) {
        this.target = target;
        
        target.rootLL = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'rootLL'", LinearLayout.class);
        target.shareLL = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'shareLL'", LinearLayout.class);
        target.discussLL = Utils.findRequiredViewAsType(source, R.id.ll_discuss, "field 'discussLL'", LinearLayout.class);
        target.guideLL = Utils.findRequiredViewAsType(source, R.id.ll_guide, "field 'guideLL'", LinearLayout.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        DiscoverPostTopicTypeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeated unbind hits the exception above
        // instead of touching the activity again.
        this.target = null;
        
        target.rootLL = null;
        target.shareLL = null;
        target.discussLL = null;
        target.guideLL = null;
    }
}
