/*
 * Connects TimeAnniversaryPostActivity's view fields and click handlers to its layout. The date
 * text calls selectDate, the cover image calls selectCover, and the close and ok icons call cancel
 * and ok. unbind nulls the five view fields and detaches the four listeners; calling it twice
 * throws.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class TimeAnniversaryPostActivity_ViewBinding implements Unbinder {

    private TimeAnniversaryPostActivity target;

    /**
     * Kept so that unbind can detach each listener; the close and ok views have no field on the
     * activity.
     */
    private View viewDate;
    private View viewCover;
    private View viewClose;
    private View viewOk;

    @UiThread
    public TimeAnniversaryPostActivity_ViewBinding(TimeAnniversaryPostActivity activity) {
        // Uses the window's decor view as the search root, so it only finds the views after the
        // activity has called setContentView.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public TimeAnniversaryPostActivity_ViewBinding(final TimeAnniversaryPostActivity target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has a different class; the quoted text names the
        // field in that error.
        target.rootCL = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'rootCL'", ConstraintLayout.class);
        // Looked up once and then cast, so the field and the listener reference are the same view.
        View dateView = Utils.findRequiredView(source, R.id.tv_date, "field 'dateTV' and method 'selectDate'");
        target.dateTV = Utils.castView(dateView, R.id.tv_date, "field 'dateTV'", TextView.class);
        viewDate = dateView;
        dateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.selectDate();
            }
        });
        View coverDV = Utils.findRequiredView(source, R.id.dv_cover, "field 'coverDV' and method 'selectCover'");
        target.coverDV = Utils.castView(coverDV, R.id.dv_cover, "field 'coverDV'", NetworkDraweeView.class);
        viewCover = coverDV;
        coverDV.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                   target.selectCover();
            }
        });
        target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
        target.imgCamera = Utils.findRequiredViewAsType(source, R.id.ig_camera, "field 'imgCamera'", ImageView.class);

        //关闭界面
        View closeView = Utils.findRequiredView(source, R.id.iv_close, "method 'cancel'");
        viewClose = closeView;
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                   target.cancel();
            }
        });
        //确认
        View okView = Utils.findRequiredView(source, R.id.iv_ok, "method 'ok'");
        viewOk = okView;
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                   target.ok();
            }
        });
    }

    /**
     * Clears this.target first, so a second call reaches the null check and throws.
     */
    @Override
    @CallSuper
    public void unbind() {
        TimeAnniversaryPostActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootCL = null;
        target.dateTV = null;
        target.coverDV = null;
        target.contentET = null;
        target.imgCamera = null;

        // Removing the listeners drops the anonymous listeners' captured references to the
        // activity.
        viewDate.setOnClickListener(null);
        viewDate = null;
        viewCover.setOnClickListener(null);
        viewCover = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
    }
}
