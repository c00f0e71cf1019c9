/*
 * Runs a three-step choice of retouching effects for one order, shown as fragments one after
 * another in a single container. It first posts the order id to the server to fetch the order's
 * saved choices into a StyleSelection. It then shows the skin step, the body step and the album
 * step in turn, each through showFragment. On each "next", advance reads the step fragment's
 * choice through EffectProvider and stores its name. After the album step the three names are
 * posted back, the FineFix step is recorded and the activity finishes with RESULT_OK. currentStep
 * has to stay in line with the fragment back stack: the show methods move it forward and goBack
 * moves it back.
 */
package com.selnoto.android.ui.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.config.PhotoSelectUrls;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.AlbumStyle;
import com.selnoto.android.model.BodyEffect;
import com.selnoto.android.model.PhotoOrderStyleModel;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.model.SkinEffect;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class SelectFineFixEffectActivity extends BaseActivity {

	/**
	 * Holds the names of the chosen entries. It starts with the values loaded from the server,
	 * each step overwrites one field, and submitEffects sends all three as they stand.
	 */
	public class StyleSelection {
		String dermabrasion;
		String figure;
		String photoTypeSetting;
	}

	/**
	 * advance switches on currentStep, which holds one of these values. goBack relies on them
	 * being consecutive, because it steps back with currentStep--.
	 */
	private static final int stepStart = 0;
	private static final int stepSkin = 1;
	private static final int stepBody = 2;
	private static final int stepAlbum = 3;

	private TextView titleView;
	private FrameLayout fragmentContainer;
	private TextView nextButton;

	private MiniPhotoFollowOrder order;
	private StyleSelection selection;

	/**
	 * Each fragment is built once, on its first show, and reused on later shows.
	 */
	private Fragment skinFragment;
	private Fragment bodyFragment;
	private Fragment albumFragment;

	/**
	 * An entry's name is matched against selection.dermabrasion to choose the preselected
	 * position. advance refuses to move past the skin step while the entry at index 0 is selected.
	 */
	private SkinEffect[] skinEffects = new SkinEffect[] {
			new SkinEffect("不修", "不对皮肤进行磨皮处理", PhotoSelectUrls.skinImageUrls[0]),
			new SkinEffect("轻度", "修饰痘痘、瑕疵，淡化眼袋", PhotoSelectUrls.skinImageUrls[1]),
			new SkinEffect("中度", "修饰痘痘、瑕疵，淡化眼袋、法令纹、颈纹，皮肤磨皮处理", PhotoSelectUrls.skinImageUrls[2]),
			new SkinEffect("重度", "修饰痘痘、瑕疵，淡化眼袋、法令纹、颈纹，皮肤光滑处理", PhotoSelectUrls.skinImageUrls[3]) };

	/**
	 * Matched against selection.figure in the same way. advance refuses the entry at index 0.
	 */
	private BodyEffect[] bodyEffects = new BodyEffect[] {
			new BodyEffect("不修", "不修改人物的身材", PhotoSelectUrls.bodyStyleImageUrls[0]),
			new BodyEffect("轻度", "对人物脸部、颈部、手臂、脚、腰部进行轻度修身", PhotoSelectUrls.bodyStyleImageUrls[1]),
			new BodyEffect("中度", "对人物脸部、颈部、手臂、脚、腰部进行中度修身", PhotoSelectUrls.bodyStyleImageUrls[2]),
			new BodyEffect("重度", "对人物脸部、颈部、手臂、脚、腰部进行重度修身", PhotoSelectUrls.bodyStyleImageUrls[3]) };

	/**
	 * Matched against selection.photoTypeSetting. Unlike the other two steps, every entry is
	 * accepted here.
	 */
	private AlbumStyle[] albumStyles = new AlbumStyle[] {
			new AlbumStyle("简洁", PhotoSelectUrls.albumImageUrls[0]),
			new AlbumStyle("套框", PhotoSelectUrls.albumImageUrls[1]),
			new AlbumStyle("优雅", PhotoSelectUrls.albumImageUrls[2]) };

	/**
	 * Starts at stepStart, so the first advance, made when the load succeeds, shows the skin step.
	 */
	private int currentStep = stepStart;

	/**
	 * The "order" extra must be set: initViews reads it, and loadPhotoStyles calls order.getId()
	 * straight away.
	 */
	public static Intent createIntent(Context context, MiniPhotoFollowOrder order) {
		Intent intent = new Intent(context, SelectFineFixEffectActivity.class);
		intent.putExtra("order", order);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_fine_fix_effect);

		initViews();
		loadPhotoStyles();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);

		// A color of 0 leaves the title's current text color unchanged.
		if (color != 0) {
			titleView.setTextColor(color);
		}
		titleView.setText(title);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Only the back and next view ids are handled. Clicks from any other view do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_fine_fix_effect_back:
			goBack();
			break;
		case R.id.select_fine_fix_effect_next:
			advance();
			break;
		}
	}

	private void initViews() {
		selection = new StyleSelection();
		// Read here because onCreate calls initViews before loadPhotoStyles, and loadPhotoStyles
		// needs the order.
		order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
		titleView = (TextView) findView(R.id.select_fine_fix_effect_title);
		fragmentContainer = (FrameLayout) findView(R.id.select_fine_fix_effect_frame);
		nextButton = (TextView) findView(R.id.select_fine_fix_effect_next);

		setTitle("选择精修效果");
	}

	/**
	 * Posts the order id and, while the loading dialog is shown, copies the order's saved choices
	 * into selection. A null model leaves every field null, so each step later preselects index 0.
	 * On failure the activity finishes, so no step is ever shown without a completed load.
	 */
	private void loadPhotoStyles() {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(order.getId()));
		HttpClient.getInstance().post(ApiUrls.photoFollowOrderSelectorStyleUrl, params, new JsonCallback<PhotoOrderStyleModel>(PhotoOrderStyleModel.class) {
			@Override
			public void onSuccess(PhotoOrderStyleModel model) {
				if (model != null) {
					selection.dermabrasion = model.dermabrasion;
					selection.figure = model.figure;
					selection.photoTypeSetting = model.photoTypeSetting;
				}

				// currentStep is still stepStart here, so this call shows the skin step.
				advance();

				dialog.dismiss();
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Steps forward from currentStep. The skin and body steps compare the fragment's choice by
	 * reference with the first entry of this activity's array. A match shows a toast and keeps the
	 * step. Otherwise the name is stored and the next step is shown. If a step fragment is null or
	 * is not an EffectProvider, the call does nothing.
	 */
	private void advance() {
		switch (currentStep) {
		case stepStart:
			showSkinStep();
			break;
		case stepSkin:
			if (skinFragment instanceof EffectProvider) {
				SelectFineFixEffect effect = ((EffectProvider) skinFragment).getSelectedEffect();
				if (effect == skinEffects[0]) {
					CustomToast.show(this, "请选择磨皮效果");
				} else {
					if (effect instanceof SkinEffect) {
						selection.dermabrasion = ((SkinEffect) effect).name;
					}
					showBodyStep();
				}
			}
			break;
		case stepBody:
			if (bodyFragment instanceof EffectProvider) {
				SelectFineFixEffect effect = ((EffectProvider) bodyFragment).getSelectedEffect();
				if (effect == bodyEffects[0]) {
					CustomToast.show(this, "请选择身材效果");
				} else {
					if (effect instanceof BodyEffect) {
						selection.figure = ((BodyEffect) effect).name;
					}
					showAlbumStep();
				}
			}
			break;
		// A choice that is not an AlbumStyle, such as null, keeps the loaded photoTypeSetting, and
		// the submit still goes ahead.
		case stepAlbum:
			if (albumFragment instanceof EffectProvider) {
				SelectFineFixEffect effect = ((EffectProvider) albumFragment).getSelectedEffect();
				if (effect instanceof AlbumStyle) {
					selection.photoTypeSetting = ((AlbumStyle) effect).name;
				}
				submitEffects();
			}
		}
	}

	/**
	 * A back stack of at most one entry means only the skin step is showing, so the activity
	 * finishes. Otherwise the top entry is popped and currentStep moves back one. For example, at
	 * the album step the stack holds three entries, so back pops to the body step and currentStep
	 * goes from 3 to 2.
	 */
	private void goBack() {
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			// Calls the superclass so the fragment back stack pops. Calling this class's
			// onBackPressed would loop back into goBack.
			super.onBackPressed();
			currentStep--;
		}
	}

	/**
	 * The order id goes into the URL through String.format, and the three names go in the body. On
	 * failure only the dialog closes, so the user stays on the album step and can press next
	 * again.
	 */
	private void submitEffects() {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dermabrasion", selection.dermabrasion);
		params.put("figure", selection.figure);
		params.put("photoTypeSetting", selection.photoTypeSetting);
		HttpClient.getInstance().post(String.format(ApiUrls.photoFollowOrderUpdateStyleUrl, order.getId()), null, params, new JsonCallback<Void>(Void.class) {

			@Override
			public void onSuccess(Void v) {
				SelectStepStore.advanceStep(SelectFineFixEffectActivity.this, order.getId(), SelectStep.FineFix);
				setResult(RESULT_OK);
				dialog.dismiss();
				finish();
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dialog.dismiss();
			}

		});
	}

	/**
	 * Preselects the entry whose name equals selection.dermabrasion, or index 0 if none matches or
	 * the value is null, because equals(null) is false. For example, a saved value equal to the
	 * third entry's name gives selectPosition 2.
	 */
	private void showSkinStep() {
		if (skinFragment == null) {
			int selectPosition = 0;
			for (int index = 0; index < skinEffects.length; index++) {
				if (skinEffects[index].name.equals(selection.dermabrasion)) {
					selectPosition = index;
					break;
				}
			}
			skinFragment = SelectFineFixEffectSkinFragment.newInstance(order, skinEffects, selectPosition);
		}
		showFragment(skinFragment);
		// Set after showFragment, so advance treats this step as the current one from the next
		// click on.
		currentStep = stepSkin;
	}

	/**
	 * Same preselection rule as the skin step, using selection.figure against bodyEffects.
	 */
	private void showBodyStep() {
		if (bodyFragment == null) {
			int selectPosition = 0;
			for (int index = 0; index < bodyEffects.length; index++) {
				if (bodyEffects[index].name.equals(selection.figure)) {
					selectPosition = index;
					break;
				}
			}
			bodyFragment = SelectFineFixEffectBodyFragment.newInstance(order, bodyEffects, selectPosition);
		}
		showFragment(bodyFragment);
		currentStep = stepBody;
	}

	/**
	 * Same preselection rule, using selection.photoTypeSetting against albumStyles.
	 */
	private void showAlbumStep() {
		if (albumFragment == null) {
			int selectPosition = 0;
			for (int index = 0; index < albumStyles.length; index++) {
				if (albumStyles[index].name.equals(selection.photoTypeSetting)) {
					selectPosition = index;
					break;
				}
			}
			albumFragment = SelectFineFixEffectAlbumFragment.newInstance(order, albumStyles, selectPosition);
		}
		showFragment(albumFragment);
		currentStep = stepAlbum;
	}

	/**
	 * Uses the fragment's class name as its back-stack tag. popBackStackImmediate(tag, 0) pops the
	 * entries above that tag's entry and returns true if the tag is on the stack. Flag 0 keeps the
	 * tagged entry itself, so the fragment is not added twice. Otherwise the fragment replaces the
	 * container's content with slide animations and is pushed under its tag.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		String tag = fragment.getClass().getName();
		boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0);

		if (!fragmentPopped) {
			fragmentManager.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left)
						.replace(fragmentContainer.getId(), fragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.addToBackStack(tag)
						.commit();
		}
	}

	/**
	 * Each step fragment reports its current choice through this interface, and advance reads it
	 * when next is pressed.
	 */
	public interface EffectProvider {
		public SelectFineFixEffect getSelectedEffect();
	}

}
