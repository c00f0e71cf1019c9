/*
 * Shows a pager of skin-smoothing sample images and keeps track of the one the user settles on,
 * for the host activity to read through getSelectedEffect. newInstance packs the order, the effect
 * array and a start position into the fragment arguments. onCreateView then calls bindViews, which
 * unpacks them, picks the starting effect, builds the pager and drag control, and fills the two
 * labels. Each later page selection replaces currentEffect and refreshes the labels, so the host
 * always reads the effect on the visible page.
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
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ScalePageTransformer;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.model.SkinEffect;
import com.selnoto.android.ui.PagerDragView;
import com.selnoto.android.ui.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFineFixEffectSkinFragment extends BaseFragment implements SelectFineFixEffectActivity.SelectedEffectProvider {

    private ViewPager pager;
    private TextView degreeView;
    private TextView descriptionView;
    private PagerDragView dragView;
    private MiniPhotoFollowOrder order;
    /**
     * Must hold at least one element, since bindViews indexes it immediately and the adapter count
     * comes from its length.
     */
    private SkinEffect[] effects;
    /**
     * Shared between bindViews, PageChangeListener and getSelectedEffect; it is set before the
     * first label refresh, so it is non-null once the view exists.
     */
    private SkinEffect currentEffect;

    public static SelectFineFixEffectSkinFragment newInstance(MiniPhotoFollowOrder order, SkinEffect[] skinEffects, int selectPosition) {
        SelectFineFixEffectSkinFragment fragment = new SelectFineFixEffectSkinFragment();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        args.putSerializable("skinEffects", skinEffects);
        // The int is boxed here and read back with getInt in bindViews, which accepts the stored
        // Integer.
        args.putSerializable("selectPosition", selectPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_fine_fix_effect_skin, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getSafeActivity().setTitle("2/4 选择磨皮效果");
    }

    @Override
    public SelectFineFixEffect getSelectedEffect() {
        // Before onCreateView has run this returns null, because bindViews is what first assigns
        // the field.
        return currentEffect;
    }

    private void bindViews(View view) {
        order = (MiniPhotoFollowOrder) getArguments().getSerializable("order");
        effects = (SkinEffect[]) getArguments().getSerializable("skinEffects");
        // A missing key falls back to 0, but the value must still be a valid index into effects;
        // for example 3 with a three-element array throws.
        int selectPosition = getArguments().getInt("selectPosition", 0);
        currentEffect = effects[selectPosition];
        pager = (ViewPager) view.findViewById(R.id.select_fine_fix_effect_skin_pager);
        degreeView = (TextView) view.findViewById(R.id.select_fine_fix_effect_skin_degree);
        descriptionView = (TextView) view.findViewById(R.id.select_fine_fix_effect_skin_description);
        dragView = (PagerDragView) view.findViewById(R.id.select_fine_fix_effect_skin_drag);

        pager.setAdapter(new ImagePagerAdapter());
        // Setting the limit to the page count keeps every page alive, so swiping back never
        // rebuilds a view and reloads its image.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        pager.setPageTransformer(true, new ScalePageTransformer());
        pager.addOnPageChangeListener(new PageChangeListener());
        // The jump is made without animation, so the pager opens directly on the preselected
        // effect. The labels are filled explicitly at the end of bindViews rather than relying on
        // this call to trigger onPageSelected.
        pager.setCurrentItem(selectPosition, false);

        dragView.setupWithViewpager(pager);
        dragView.setOnSelectListener(new PagerDragView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // Only the order id is recorded with the event, not the chosen position.
                EventTracker.onEvent(getSafeActivity(), "选择磨皮效果-磨皮效果", "订单ID", order.getId() + "");
            }
        });
        refreshLabels();
    }

    private void refreshLabels() {
        // Reads currentEffect, so it must only be called after that field is set.
        degreeView.setText("磨皮效果：" + currentEffect.name);
        descriptionView.setText(currentEffect.description);
    }

    private class ImagePagerAdapter extends ViewPagerAdapter {

        @Override
        public int getCount() {
            return effects.length;
        }

        @Override
        public View createView(ViewGroup viewGroup, int position) {
            SelectNetworkDraweeView imageView = new SelectNetworkDraweeView(getSafeActivity());
            imageView.setIsCoyness(true);
            imageView.loadImage(effects[position].url);
            return imageView;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The adapter position maps directly to an index in effects, because getCount returns
            // effects.length.
            currentEffect = effects[position];
            refreshLabels();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
