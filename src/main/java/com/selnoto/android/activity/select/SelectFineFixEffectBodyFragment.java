/*
 * Shows the body-shaping step as a pager with one sample image per option, where the visible page
 * is the choice. Swiping fires BodyPageChangeListener, which stores the matching option and
 * refreshes the degree and description texts. The activity reads that option through
 * getSelectedEffect. A drag view is attached to the same pager, and its listener only tracks an
 * event when it reports a selection.
 */
package com.selnoto.android.activity.select;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ViewPagerAdapter;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.component.ScalePageTransformer;
import com.selnoto.android.model.BodyEffect;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.ui.PagerDragView;
import com.selnoto.android.ui.SelectNetworkDraweeView;
import com.selnoto.android.util.EventTracker;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFineFixEffectBodyFragment extends BaseFragment implements SelectFineFixEffectActivity.SelectedEffectProvider {

    private ViewPager pager;
    private TextView degreeText;
    private TextView descriptionText;
    private PagerDragView dragView;
    private MiniPhotoFollowOrder order;
    private BodyEffect[] bodyEffects;
    private BodyEffect selectedEffect;

    /**
     * Arguments as in the album fragment; selectPosition indexes bodyEffects and sets the starting
     * page.
     */
    public static SelectFineFixEffectBodyFragment newInstance(MiniPhotoFollowOrder order, BodyEffect[] bodyEffects, int selectPosition) {
        SelectFineFixEffectBodyFragment fragment = new SelectFineFixEffectBodyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putSerializable("bodyEffects", bodyEffects);
        bundle.putSerializable("selectPosition", selectPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SelectFineFixEffectBodyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_fine_fix_effect_body, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        getSafeActivity().setTitle("3/4 选择身材效果");
    }

    @Override
    public SelectFineFixEffect getSelectedEffect() {
        return selectedEffect;
    }

    /**
     * Rebuilt from the arguments on each view creation. The listener is attached before
     * setCurrentItem, so a reported page change updates selectedEffect. The refreshDescription
     * call at the end fills the texts even if no change is reported for the starting page.
     */
    private void bindViews(View root) {
        order = (MiniPhotoFollowOrder) getArguments().getSerializable("order");
        bodyEffects = (BodyEffect[]) getArguments().getSerializable("bodyEffects");
        int selectPosition = getArguments().getInt("selectPosition", 0);
        selectedEffect = bodyEffects[selectPosition];

        pager = (ViewPager) root.findViewById(R.id.select_fine_fix_effect_body_pager);
        degreeText = (TextView) root.findViewById(R.id.select_fine_fix_effect_body_degree);
        descriptionText = (TextView) root.findViewById(R.id.select_fine_fix_effect_body_description);
        dragView = (PagerDragView) root.findViewById(R.id.select_fine_fix_effect_body_drag);

        pager.setAdapter(new BodyPagerAdapter());
        // Every option page stays alive; for example, four options keep four pages.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        pager.setPageTransformer(true, new ScalePageTransformer());
        pager.addOnPageChangeListener(new BodyPageChangeListener());
        pager.setCurrentItem(selectPosition, false);

        dragView.setupWithViewpager(pager);
        dragView.setOnSelectListener(new PagerDragView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                EventTracker.track(getSafeActivity(), "选择身材效果-身材效果", "订单ID", "" + order.getId());
            }
        });

        refreshDescription();
    }

    private void refreshDescription() {
        // For the third option this shows 身材效果：中度 with that option's description.
        degreeText.setText("身材效果：" + selectedEffect.name);
        descriptionText.setText(selectedEffect.description);
    }

    private class BodyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Page index equals option index, so swiping to page 1 selects bodyEffects[1].
         */
        @Override
        public void onPageSelected(int position) {
            selectedEffect = bodyEffects[position];
            refreshDescription();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class BodyPagerAdapter extends ViewPagerAdapter {
        @Override
        public int getCount() {
            // One page per option, in array order.
            return bodyEffects.length;
        }

        @Override
        public View createView(ViewGroup container, int position) {
            SelectNetworkDraweeView imageView = new SelectNetworkDraweeView(
                    getSafeActivity());
            imageView.setIsCoyness(true);
            imageView.setImageUrl(bodyEffects[position].url);
            return imageView;
        }
    }
}
