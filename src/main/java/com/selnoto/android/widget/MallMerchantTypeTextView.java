/*
 * Label that shows a merchant's service category as text on a tinted background.
 * setup(MiniMerchant) chooses between one category's label and a generic multi-service label,
 * depending on how many categories the merchant lists. setup(ServiceCategory) gets the text from
 * MallBookFinishActivity.categoryLabel and the tint from a per-category color resource. The text
 * color is set to white at construction and is not changed afterwards.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.ui.mall.MallBookFinishActivity;
import com.selnoto.common.mini.domain.MiniMallService.ServiceCategory;
import com.selnoto.common.mini.domain.MiniMerchant;

import java.util.List;

public class MallMerchantTypeTextView extends TextView {

    public MallMerchantTypeTextView(Context context) {
        super(context);
        initView();
    }

    public MallMerchantTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MallMerchantTypeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 根据服务信息设置商家类型
     */
    public void setup(MiniMerchant merchant) {
        // A null merchant leaves the view as it was. A null or empty list falls back to
        // merchant.getCategory(), exactly one entry uses that entry, and two or more show the
        // multi-service label.
        if (merchant != null) {
            List<ServiceCategory> categorys = merchant.getCategories();
            if (categorys == null || categorys.isEmpty()) {
                setup(merchant.getCategory());
            } else if (categorys.size() == 1) {
                setup(categorys.get(0));
            } else {
                setupMultiService();
            }
        }
    }

    public void setup(ServiceCategory category) {
        // A null category changes nothing, so the constructor's null call leaves the inflated text
        // and background in place.
        if (category != null) {
            String label = MallBookFinishActivity.categoryLabel(category);
            int color;
            switch (category) {
                case Video:
                    color = getResources().getColor(R.color.mall_service_video);
                    break;
                case Host:
                    color = getResources().getColor(R.color.mall_service_host);
                    break;
                case FollowShoot:
                    color = getResources().getColor(R.color.mall_service_follow_shoot);
                    break;
                case MakeupModelling:
                    color = getResources().getColor(R.color.mall_service_modelling);
                    break;
                case Planning:
                    color = getResources().getColor(R.color.mall_service_planning);
                    break;
                // Any category not listed above is tinted with text_black.
                default:
                    color = getResources().getColor(R.color.text_black);
                    break;
            }
            // Each call builds a new ColorTransitionDrawable from bg_black and the chosen color,
            // replacing the previous background.
            setBackgroundDrawable(new ColorTransitionDrawable(getResources().getDrawable(R.drawable.bg_black), color));
            setText(label);
        }
    }

    public void setupMultiService() {
        int color = getResources().getColor(R.color.mall_service_multi);
        setBackgroundDrawable(new ColorTransitionDrawable(getResources().getDrawable(R.drawable.bg_black), color));
        // This label is a literal string in the code, not a string resource, unlike the
        // per-category labels.
        setText("婚礼服务");
    }

    private void initView() {
        setTextColor(Color.WHITE);
        // The layout editor previews the Video style; at runtime the view stays blank until setup
        // is called.
        if (isInEditMode()) {
            setup(ServiceCategory.Video);
        } else {
            setup((ServiceCategory) null);
        }
    }
}
