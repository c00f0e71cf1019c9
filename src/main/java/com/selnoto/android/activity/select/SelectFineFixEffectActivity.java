/*
 * Runs the fine-retouch choice as a sequence of fragments in one frame: skin smoothing, then body
 * shaping, then album layout. On creation it fetches the order's saved choices from the server
 * into an EffectSelection, then goNext opens the skin step with the saved value preselected. Each
 * later goNext reads the visible fragment's choice through SelectedEffectProvider, stores its name
 * and opens the next step. The last step posts all three names and finishes with RESULT_OK.
 * currentStep and the fragment back stack move together, so goBack pops one entry and lowers
 * currentStep by one.
 */
package com.selnoto.android.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.common.config.PhotoSelectUrls;
import com.selnoto.android.model.AlbumStyle;
import com.selnoto.android.model.BodyEffect;
import com.selnoto.android.model.SelectFineFixEffect;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.model.SkinEffect;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.SelectProgress;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.util.HashMap;
import java.util.Map;

public class SelectFineFixEffectActivity extends BaseActivity {

    /**
     * Values currentStep takes: 0 before any fragment is shown, then 1 to 3 while the skin, body
     * or album fragment is on screen; goNext switches on the same numbers.
     */
    private static final int STEP_START = 0;
    private static final int STEP_SKIN = 1;
    private static final int STEP_BODY = 2;
    private static final int STEP_ALBUM = 3;

    /**
     * Names chosen so far. It is filled first from the server reply, then overwritten by each step
     * as the user moves forward, and submitStyles sends it as it stands.
     */
    private EffectSelection selection;
    /**
     * Order read from the launching intent; its id keys both server requests, the tracked events
     * and the progress mark.
     */
    private MiniPhotoFollowOrder order;
    private TextView titleView;
    private FrameLayout effectFrame;
    private TextView nextButton;


    /**
     * Skin options in display order. Index 0 is the no-retouch option, which goNext refuses as a
     * skin result. The array is handed to the skin fragment, and the name of the chosen entry
     * becomes selection.dermabrasion.
     */
    private SkinEffect[] skinEffects = new SkinEffect[]{
            new SkinEffect("不修", "不对皮肤进行磨皮处理", PhotoSelectUrls.skinImageUrls[0]),
            new SkinEffect("轻度", "修饰痘痘、瑕疵，淡化眼袋", PhotoSelectUrls.skinImageUrls[1]),
            new SkinEffect("中度", "修饰痘痘、瑕疵，淡化眼袋、法令纹、颈纹，皮肤磨皮处理", PhotoSelectUrls.skinImageUrls[2]),
            new SkinEffect("重度", "修饰痘痘、瑕疵，淡化眼袋、法令纹、颈纹，皮肤光滑处理", PhotoSelectUrls.skinImageUrls[3])
    };
    /**
     * Created on the first visit to the step and reused afterwards, so returning to a step shows
     * the same fragment instance.
     */
    private Fragment skinFragment;
    /**
     * Body options, laid out like skinEffects; goNext likewise refuses index 0 for the body step.
     */
    private BodyEffect[] bodyEffects = new BodyEffect[]{
            new BodyEffect("不修", "不修改人物的身材", PhotoSelectUrls.bodyStyleImageUrls[0]),
            new BodyEffect("轻度", "对人物脸部、颈部、手臂、脚、腰部进行轻度修身", PhotoSelectUrls.bodyStyleImageUrls[1]),
            new BodyEffect("中度", "对人物脸部、颈部、手臂、脚、腰部进行中度修身", PhotoSelectUrls.bodyStyleImageUrls[2]),
            new BodyEffect("重度", "对人物脸部、颈部、手臂、脚、腰部进行重度修身", PhotoSelectUrls.bodyStyleImageUrls[3])
    };
    private Fragment bodyFragment;
    /**
     * Album layouts. Unlike the other two steps, every entry is accepted, including the first.
     */
    private AlbumStyle[] albumStyles = new AlbumStyle[]{
            new AlbumStyle("简洁", PhotoSelectUrls.albumImageUrls[0]),
            new AlbumStyle("套框", PhotoSelectUrls.albumImageUrls[1]),
            new AlbumStyle("优雅", PhotoSelectUrls.albumImageUrls[2])
    };
    private Fragment albumFragment;
    /**
     * Starts at 0, so the first goNext, made after the saved choices load, opens the skin step.
     */
    private int currentStep = 0;

    /**
     * The order goes in under the key that initViews reads back with getSerializableExtra, so it
     * must survive as a Serializable extra.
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
        loadStyles();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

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
     * Handles the back and next views by id; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_fine_fix_effect_back:
                goBack();
                break;
            case R.id.select_fine_fix_effect_next:
                goNext();
                break;
        }
    }

    /**
     * Must run before loadStyles, which reads order and selection.
     */
    private void initViews() {
        selection = new EffectSelection();
        order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");

        titleView = $(R.id.select_fine_fix_effect_title);
        effectFrame = $(R.id.select_fine_fix_effect_frame);
        nextButton = $(R.id.select_fine_fix_effect_next);

        setTitle("选择精修效果");
    }

    /**
     * Fetches the order's stored choices and opens the first step only once they arrive. On
     * failure the activity closes. Only the three known keys are copied, so a missing key or a
     * null map leaves that field null, and its step starts at position 0.
     */
    private void loadStyles() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("id", order.getId());
        ApiClient.get("/photoFollowOrder/selectorStyle", params, new ApiCallback(Map.class) {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                finish();
            }

            @Override
            public void onSuccess(Object result) {
                applyStyles((Map) result);
            }

            public void applyStyles(Map<String, String> selectedMap) {
                if (selectedMap != null) {
                    if (selectedMap.containsKey("dermabrasion")) {
                        selection.dermabrasion = selectedMap.get("dermabrasion");
                    }
                    if (selectedMap.containsKey("figure")) {
                        selection.figure = selectedMap.get("figure");
                    }
                    if (selectedMap.containsKey("photoTypeSetting")) {
                        selection.photoTypeSetting = selectedMap.get("photoTypeSetting");
                    }
                }

                // goNext runs with currentStep still 0, so this opens the skin step using the
                // values just copied.
                goNext();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Advances one step. In steps 1 and 2, the visible fragment's choice is compared by reference
     * with the first array entry. If it is that no-retouch entry, a toast asks for another choice
     * and the step stays. Otherwise the entry's name is stored and the next step is shown. Step 3
     * stores the layout name and submits.
     */
    private void goNext() {
        switch (currentStep) {
            case 0:
                showSkinStep();
                break;
            case 1:
                if (skinFragment instanceof SelectedEffectProvider) {
                    SelectFineFixEffect selectedEffect = ((SelectedEffectProvider) skinFragment).getSelectedEffect();
                    // 第一项“不修”不能作为选择结果
                    if (selectedEffect == skinEffects[0]) {
                        ToastUtil.show(this, "请选择磨皮效果");
                    } else {
                        if (selectedEffect instanceof SkinEffect) {
                            selection.dermabrasion = ((SkinEffect) selectedEffect).name;
                        }
                        // showBodyStep sets currentStep to 2 before the event is tracked.
                        showBodyStep();
                        EventTracker.track(this, "选择磨皮效果-下一步", "订单ID", "" + order.getId());
                    }
                }
                break;
            case 2:
                if (bodyFragment instanceof SelectedEffectProvider) {
                    SelectFineFixEffect selectedEffect = ((SelectedEffectProvider) bodyFragment).getSelectedEffect();
                    if (selectedEffect == bodyEffects[0]) {
                        ToastUtil.show(this, "请选择身材效果");
                    } else {
                        if (selectedEffect instanceof BodyEffect) {
                            selection.figure = ((BodyEffect) selectedEffect).name;
                        }
                        showAlbumStep();
                        EventTracker.track(this, "选择身材效果-下一步", "订单ID", "" + order.getId());
                    }
                }
                break;
            case 3:
                if (albumFragment instanceof SelectedEffectProvider) {
                    SelectFineFixEffect selectedEffect = ((SelectedEffectProvider) albumFragment).getSelectedEffect();
                    if (selectedEffect instanceof AlbumStyle) {
                        selection.photoTypeSetting = ((AlbumStyle) selectedEffect).name;
                    }

                    submitStyles();
                    EventTracker.track(this, "选择相册排版-下一步", "订单ID", "" + order.getId());
                }
                break;
        }
    }

    /**
     * One entry left means the skin step is the only one on the stack, so back leaves the
     * activity. Otherwise super.onBackPressed pops the top fragment and currentStep is lowered to
     * match. For example, from the album step (3, three entries) back returns to the body step
     * (2).
     */
    private void goBack() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount <= 1) {
            finish();
        } else {
            super.onBackPressed();
            currentStep--;
        }
    }

    /**
     * Posts the three stored names to the order's update address. Success records the fine-retouch
     * step as done for this order, sets RESULT_OK and closes. Failure only dismisses the dialog,
     * leaving the user on the album step to press next again.
     */
    private void submitStyles() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("dermabrasion", selection.dermabrasion);
        params.put("figure", selection.figure);
        params.put("photoTypeSetting", selection.photoTypeSetting);
        // The order id fills %d; for example, id 42 gives /photoFollowOrder/42/updateStyle.
        String url = String.format("/photoFollowOrder/%d/updateStyle", order.getId());
        ApiClient.post(url, null, params, new ApiCallback(Void.class) {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Object result) {
                handleSubmitted((Void) result);
            }

            public void handleSubmitted(Void aVoid) {
                SelectProgress.markDone(SelectFineFixEffectActivity.this, order.getId(), SelectStep.FineFix);

                setResult(Activity.RESULT_OK);
                loadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Builds the fragment once, preselecting the entry whose name equals the saved dermabrasion
     * value; a null or unknown value leaves position 0. For a saved value of 中度 the loop stops at
     * index 2.
     */
    private void showSkinStep() {
        if (skinFragment == null) {
            int selectPosition = 0;
            for (int i = 0; i < skinEffects.length; i++) {
                if (skinEffects[i].name.equals(selection.dermabrasion)) {
                    selectPosition = i;
                    break;
                }
            }

            skinFragment = SelectFineFixEffectSkinFragment.newInstance(order, skinEffects, selectPosition);
        }
        showFragment(skinFragment);
        currentStep = 1;
    }

    /**
     * Same lookup against figure; currentStep becomes 2 after the fragment is shown.
     */
    private void showBodyStep() {
        if (bodyFragment == null) {
            int selectPosition = 0;
            for (int i = 0; i < bodyEffects.length; i++) {
                if (bodyEffects[i].name.equals(selection.figure)) {
                    selectPosition = i;
                    break;
                }
            }

            bodyFragment = SelectFineFixEffectBodyFragment.newInstance(order, bodyEffects, selectPosition);
        }
        showFragment(bodyFragment);
        currentStep = 2;
    }

    /**
     * Same lookup against photoTypeSetting; when nothing matches, the first layout, 简洁, is
     * preselected.
     */
    private void showAlbumStep() {
        if (albumFragment == null) {
            int selectPosition = 0;
            for (int i = 0; i < albumStyles.length; i++) {
                if (albumStyles[i].name.equals(selection.photoTypeSetting)) {
                    selectPosition = i;
                    break;
                }
            }

            albumFragment = SelectFineFixEffectAlbumFragment.newInstance(order, albumStyles, selectPosition);
        }
        showFragment(albumFragment);
        currentStep = 3;
    }


    /**
     * Uses the fragment class name as the back stack entry name. If an entry with that name is
     * already on the stack, popBackStackImmediate with flag 0 pops everything above it, leaves it
     * showing and adds nothing. Otherwise the fragment replaces the frame's contents with slide
     * animations, and a new named entry is pushed, which goBack then counts.
     */
    private void showFragment(Fragment fragment) {
        String name = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        if (!manager.popBackStackImmediate(name, 0)) {
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(effectFrame.getId(), fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(name)
                    .commit();
        }
    }

    /**
     * Holder for the three chosen names, using the same keys as the server map read in loadStyles
     * and the params sent in submitStyles.
     */
    public class EffectSelection {
        String dermabrasion;//磨皮
        String figure;//身材
        String photoTypeSetting;//相册排版
    }

    /**
     * Implemented by the step fragments so goNext can read the current choice without knowing the
     * fragment type.
     */
    public interface SelectedEffectProvider {
        SelectFineFixEffect getSelectedEffect();
    }

}
