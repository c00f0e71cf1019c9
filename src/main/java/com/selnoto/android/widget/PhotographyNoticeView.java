/*
 * A one-line scrolling notice banner for a photo team. It styles itself on creation and stays
 * hidden until setPhotoTeam supplies a non-empty notice, which it then shows. An empty or null
 * notice hides it again.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

public class PhotographyNoticeView extends TextView {

    private MiniPhotoTeam photoTeam;

    public PhotographyNoticeView(Context context) {
        this(context, null);
    }

    public PhotographyNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotographyNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    // always focused so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * The team must not be null, because its notice is read at once.
     */
    public void setPhotoTeam(MiniPhotoTeam photoTeam) {
        this.photoTeam = photoTeam;

        String notice = this.photoTeam.getNotice();
        if (TextUtils.isEmpty(notice)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setText(notice);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        setSingleLine(true);
        // The marquee only scrolls single-line text, so these two settings go together.
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The notice icon sits to the left of the text, with 8 dp between them.
        ViewUtils.setLeftDrawable(this, R.drawable.photography_notice);
        setCompoundDrawablePadding(DensityUtil.dpToPx(context, 8.0F));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#fe9d59"));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_4));
        // The view stays hidden until setPhotoTeam finds a notice.
        setVisibility(GONE);

        if (isInEditMode()) {
            // Shown in the editor so the sample text set below is visible in the preview.
            setVisibility(VISIBLE);
            setText("这里显示一些非标准、临时措施的运营公告，balabalabalabalabalabala");
        }
    }
}
