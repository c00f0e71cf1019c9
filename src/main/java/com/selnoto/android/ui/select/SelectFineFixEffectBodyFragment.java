/*
 * Shows the body-effect step as a pager with one preview image per effect, with a drag control
 * attached, plus labels for the current effect's name and description. Swiping to a page makes
 * that page's effect the selection and updates the labels. The activity reads the selection
 * through getSelectedEffect when next is pressed.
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
import com.selnoto.android.model.BodyEffect;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.PagerDragView;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFineFixEffectBodyFragment extends BaseFragment implements SelectFineFixEffectActivity.EffectProvider {

	private ViewPager pager;
	private TextView degreeView;
	private TextView descriptionView;
	private PagerDragView dragView;

	private MiniPhotoFollowOrder order;
	private BodyEffect[] bodyEffects;
	private BodyEffect selectedEffect;

	/**
	 * selectPosition must be a valid index into bodyEffects, or bindViews throws. It is also the
	 * page the pager opens on.
	 */
	public static SelectFineFixEffectBodyFragment newInstance(MiniPhotoFollowOrder order, BodyEffect[] bodyEffects, int selectPosition) {
		SelectFineFixEffectBodyFragment fragment = new SelectFineFixEffectBodyFragment();
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		args.putSerializable("bodyEffects", bodyEffects);
		args.putSerializable("selectPosition", selectPosition);
		fragment.setArguments(args);
		return fragment;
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

		// Runs on every start, so returning through the back stack restores this step's title in
		// the activity.
		getSafeActivity().setTitle("3/4 选择身材效果");
	}

	@Override
	public SelectFineFixEffect getSelectedEffect() {
		return selectedEffect;
	}

	private void bindViews(View view) {
		order = (MiniPhotoFollowOrder) getArguments().getSerializable("order");
		bodyEffects = (BodyEffect[]) getArguments().getSerializable("bodyEffects");

		int selectPosition = getArguments().getInt("selectPosition", 0);
		// Runs on each onCreateView, so a rebuilt view starts again from the argument position.
		selectedEffect = bodyEffects[selectPosition];

		pager = (ViewPager) view.findViewById(R.id.select_fine_fix_effect_body_pager);
		degreeView = (TextView) view.findViewById(R.id.select_fine_fix_effect_body_degree);
		descriptionView = (TextView) view.findViewById(R.id.select_fine_fix_effect_body_description);
		dragView = (PagerDragView) view.findViewById(R.id.select_fine_fix_effect_body_drag);

		pager.setAdapter(new EffectPagerAdapter());
		// The limit equals the number of effects, so every preview page is kept alive.
		pager.setOffscreenPageLimit(pager.getAdapter().getCount());
		pager.setPageTransformer(true, new FadePageTransformer());
		pager.addOnPageChangeListener(new DescriptionPageListener());
		// For position 0 the pager is already on that page, so the listener is not notified. The
		// refreshDescription call below covers that case.
		pager.setCurrentItem(selectPosition, false);

		dragView.setupWithViewpager(pager);
		dragView.setOnSelectListener(new PagerDragView.OnSelectListener() {
			@Override
			public void onSelect(int position) {
			}
		});
		
		refreshDescription();
	}

	/**
	 * Fills both labels from selectedEffect, with a fixed prefix before the name.
	 */
	private void refreshDescription() {
		degreeView.setText("身材效果：" + selectedEffect.name);
		descriptionView.setText(selectedEffect.description);
	}

	private class EffectPagerAdapter extends BasePagerAdapter {

		@Override
		public View createPageView(ViewGroup container, int position) {
			SelectNetworkDraweeView img = new SelectNetworkDraweeView(getSafeActivity());
			img.setIsCoyness(true);
			// Page positions match bodyEffects indexes, so each page previews the effect at the
			// same index.
			img.setImageUrl(bodyEffects[position].url);
			return img;
		}

		@Override
		public int getCount() {
			return bodyEffects.length;
		}

	}

	private class DescriptionPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The page index equals the effect index. For example, swiping to page 2 selects the
			// third entry and relabels the view.
			selectedEffect = bodyEffects[position];
			refreshDescription();
		}

	}

}
