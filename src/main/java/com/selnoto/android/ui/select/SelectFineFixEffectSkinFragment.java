/*
 * Shows a swipeable pager of skin-smoothing previews, one image page per SkinEffect passed in, and
 * keeps the chosen effect in currentEffect so the host activity can read it through
 * getSelectedEffect. newInstance packs the order, the effect array and the start position into
 * arguments. onCreateView inflates the layout, and bindViews reads those arguments back, wires the
 * pager, fade transformer, page listener and drag view, then fills the texts. Each page selection
 * replaces currentEffect and rewrites the name and description texts, so what is shown and what is
 * returned stay in step.
 */
package com.selnoto.android.ui.select;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.widget.BasePagerAdapter;
import com.prireno.R;
import com.selnoto.android.component.FadePageTransformer;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.model.SkinEffect;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.PagerDragView;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFineFixEffectSkinFragment extends BaseFragment implements SelectFineFixEffectActivity.EffectProvider {

    /**
     * The keys written here must match the ones bindViews reads. position is stored boxed and read
     * back with getInt, and it must be a valid index into skinEffects.
     */
    public static SelectFineFixEffectSkinFragment newInstance(MiniPhotoFollowOrder order, SkinEffect[] skinEffects, int position) {
        SelectFineFixEffectSkinFragment fragment = new SelectFineFixEffectSkinFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putSerializable("skinEffects", skinEffects);
        bundle.putSerializable("selectPosition", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MiniPhotoFollowOrder order;
    private SkinEffect[] skinEffects;
    /**
     * Effect on the page currently shown. It starts at skinEffects[position] and is replaced on
     * every page selection.
     */
    private SkinEffect currentEffect;

    private ViewPager pager;
    private TextView degreeView;
    private TextView descriptionView;
    private PagerDragView dragView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_fine_fix_effect_skin, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart, so it is applied again each time the fragment becomes
        // started, not only when the view is first built.
        getSafeActivity().setTitle("2/4 选择磨皮效果");
    }

    @Override
    public SelectFineFixEffect getSelectedEffect() {
        return currentEffect;
    }

    private void bindViews(View view) {
        this.order = (MiniPhotoFollowOrder) getArguments().getSerializable("order");
        this.skinEffects = (SkinEffect[]) getArguments().getSerializable("skinEffects");
        int position = getArguments().getInt("selectPosition", 0);
        // An empty array, or a position outside 0 to length-1, throws here before any view is
        // wired.
        this.currentEffect = skinEffects[position];
        pager = (ViewPager) view.findViewById(R.id.select_fine_fix_effect_skin_pager);
        degreeView = (TextView) view.findViewById(R.id.select_fine_fix_effect_skin_degree);
        descriptionView = (TextView) view.findViewById(R.id.select_fine_fix_effect_skin_description);
        dragView = (PagerDragView) view.findViewById(R.id.select_fine_fix_effect_skin_drag);

        pager.setAdapter(new SkinPagerAdapter());
        // keep every page alive so the transformer can show all of them
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        pager.setPageTransformer(true, new FadePageTransformer());
        pager.addOnPageChangeListener(new PageChangeListener());
        // The listener is already attached, but currentEffect was set from the same position above
        // and updateTexts runs at the end. The texts are therefore right whether or not this jump
        // reports a page selection.
        pager.setCurrentItem(position, false);
        dragView.setupWithViewpager(pager);
        dragView.setOnSelectListener(new PagerDragView.OnSelectListener() {
            @Override
            public void onSelect(int pos) {
                // Do nothing
            }
        });
        updateTexts();
    }

    private void updateTexts() {
        degreeView.setText("磨皮效果：" + currentEffect.name);
        descriptionView.setText(currentEffect.description);
    }

    private class SkinPagerAdapter extends BasePagerAdapter {
        @Override
        public int getCount() {
            return skinEffects.length;
        }

        @Override
        public View createPageView(ViewGroup container, int position) {
            SelectNetworkDraweeView draweeView = new SelectNetworkDraweeView(getSafeActivity());
            draweeView.setIsCoyness(true);
            // Page index equals array index, which is what lets onPageSelected look the effect up
            // by position.
            draweeView.setImageUrl(skinEffects[position].url);
            return draweeView;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentEffect = skinEffects[position];
            updateTexts();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
