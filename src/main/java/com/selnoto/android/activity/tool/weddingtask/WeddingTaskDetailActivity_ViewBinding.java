/*
 * Fills and clears the view fields of WeddingTaskDetailActivity that carry @BindView annotations.
 * The constructor sets each field from the given source view by the same id its annotation names.
 * a() sets those fields back to null once and detaches the target.
 */
package com.selnoto.android.activity.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class WeddingTaskDetailActivity_ViewBinding<T extends WeddingTaskDetailActivity> implements Unbinder {
    /**
     * Kept so that a() can clear the same activity's fields; null after a() has run.
     */
    protected T target;

    @UiThread
    public WeddingTaskDetailActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each line pairs one field with its layout id and expected view class, matching the
        // annotations on the activity.
        target.dateTV = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'dateTV'", TextView.class);
        target.collectIV = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'collectIV'", ImageView.class);
        target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
        target.remarkET = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'remarkET'", EditText.class);
        target.involveTV = Utils.findRequiredViewAsType(source, R.id.tv_involve, "field 'involveTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void a() {
        T target = this.target;
        // A second call finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.dateTV = null;
        target.collectIV = null;
        target.contentET = null;
        target.remarkET = null;
        target.involveTV = null;

        // Dropping the reference marks the bindings as cleared.
        this.target = null;
    }
}
