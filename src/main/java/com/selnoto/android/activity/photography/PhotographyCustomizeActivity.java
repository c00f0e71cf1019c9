/*
 * Builds one booking screen for a photo shoot that bundles a photographer team, a scenic spot, a
 * number of clothing sets and a wedding-item package, and submits it as an order. Four static
 * starters fill the Intent extras, and the from code and the "Variable" flags decide what the user
 * may change. onCreate reads the extras in initViews, draws every section, then loadSystemParams
 * fetches the clothing unit price, the deposit and any missing default parts. Each change to a
 * part goes through a refresh*View method plus refreshTotalPrice, and that total later filters the
 * coupons. Committing requires login and a month pick. The order then goes to a finish screen or a
 * coupon screen, and both close this activity when they return OK.
 */
package com.selnoto.android.activity.photography;

import com.selnoto.android.ui.photography.PhotographyScenicDetailActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ChatService;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.DefaultData;
import com.selnoto.android.model.Event;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.ui.PhotographyEventView;
import com.selnoto.android.ui.dialog.PhotographyCustomizeDateDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniHddCoupon;
import com.selnoto.common.mini.domain.MiniHddCouponReceival;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingPackage;
import com.selnoto.common.mini.domain.MiniPhotoWorks;
import com.selnoto.common.mini.domain.MiniTrafficWayEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文统一预定界面，用于
 * 1. 套餐预定
 * 2. 作品预定
 * 3. 摄影师团队预定
 * 4. 套餐搭配定制
 */
public class PhotographyCustomizeActivity extends BaseActivity {

    /**
     * Null means no team is chosen; onCommitClick refuses to go on while it is null.
     */
    private MiniPhotoTeam team;

    /**
     * Passed on unchanged to the finish screen in submitOrder.
     */
    private int from; //0=默认,1=作品,2=摄影师团队,3=套餐,4=套餐搭配

    private String objectName; //先留着,目前作品名字,摄影师名字,套餐名字有用
    /**
     * When not -1, refreshTotalPrice shows this fixed price instead of summing the parts, and
     * initViews hides the event view.
     */
    private int totalPrice; //用于指定套餐的总价. -1表示忽略

    private MiniPhotoScenic scenic;
    /**
     * -1 means not yet known, which is also the Intent default. loadSystemParams then asks for
     * default data, and refreshClothingView shows the row as not chosen.
     */
    private int clothingCount;
    private MiniPhotoWeddingPackage weddingPackage;

    private boolean photoTeamVariable;  //摄影团队是否可变
    private boolean scenicVariable;     //景点是否可变
    private boolean clothingVariable;   //服装是否可变
    private boolean weddingPackageVariable; //婚礼套餐是否可变

    /**
     * Read once from the Intent; refreshVisibility shows the event view only when this is true and
     * edit mode is off.
     */
    private boolean eventShow;      //是否可以使用秒拍等优惠
    private boolean teamPending;    //指定级别摄影师下单(从套餐预订过来)
    /**
     * Kept in step with trafficSelfSwitch by its listener, and decides whether getScenicTotalPrice
     * adds the traffic fee.
     */
    private boolean trafficSelf;    //自驾

    /**
     * Both stay -1 until the system-parameter requests in loadSystemParams succeed. A deposit of
     * -1 is still passed on if that request fails.
     */
    private int clothingUnitPrice;
    private int depositPrice;
    /**
     * Starts as null in initViews and is replaced by loadCoupons; getAvailableCoupons
     * filters a copy of it.
     */
    private List<MiniHddCouponReceival> couponReceivals; //用户持有的优惠券列表

    /**
     * Recomputed on every refreshTotalPrice call. submitOrder sends it to the coupon screen, and
     * getAvailableCoupons compares it with each coupon's threshold.
     */
    private int payAmount;
    /**
     * Toggled by the menu item and by Back. In edit mode, prices and the footer are hidden and
     * change controls are shown for the parts whose flag allows it.
     */
    private boolean editMode;

    /**
     * Opens the screen for a portfolio work: all four parts are fixed and events are allowed.
     * isTrafficSelf is not put, so initViews reads false.
     */
    public static void startFromWorks(Context context, MiniPhotoWorks works) {
        Intent intent = new Intent(context, PhotographyCustomizeActivity.class);
        intent.putExtra("photoTeam", works.getTeam());
        intent.putExtra("from", 1);
        intent.putExtra("objectName", works.getName());
        intent.putExtra("scenic", works.getRecommendPhotoScenic());
        int clothingCount = extractClothingCount(works.getClothingChosen());
        // Only puts the extra when a number was found, so initViews falls back to -1 and default
        // data fills in the count.
        if (clothingCount != -1) intent.putExtra("clothing", clothingCount);
        intent.putExtra("weddingPackage", works.getPhotoWeddingPackage());
        intent.putExtra("isPhotoTeamVariable", false);
        intent.putExtra("isScenicVariable", false);
        intent.putExtra("isClothingVariable", false);
        intent.putExtra("isWeddingPackageVariable", false);
        intent.putExtra("isTeamPending", false);
        intent.putExtra("isEventShow", true);
        intent.putExtra("totalPrice", -1);
        context.startActivity(intent);
    }

    /**
     * Opens the screen from a team with only the team set and every part changeable; scenic,
     * clothing and wedding package come later from the default-data request.
     */
    public static void startFromTeam(Context context, MiniPhotoTeam team) {
        Intent intent = new Intent(context, PhotographyCustomizeActivity.class);
        intent.putExtra("photoTeam", team);
        intent.putExtra("from", 2);
        intent.putExtra("objectName", team.getPhotographer().getName());
        intent.putExtra("isPhotoTeamVariable", true);
        intent.putExtra("isScenicVariable", true);
        intent.putExtra("isClothingVariable", true);
        intent.putExtra("isWeddingPackageVariable", true);
        intent.putExtra("isTeamPending", false);
        intent.putExtra("isTrafficSelf", false);
        intent.putExtra("isEventShow", true);
        intent.putExtra("totalPrice", -1);
        context.startActivity(intent);
    }

    /**
     * Books a fixed package at the package's own price, which also hides the event view. It uses
     * the first team in the package's list, with teamPending on so only the photographer level is
     * fixed.
     */
    public static void startFromPackage(Context context, MiniPhotoPackage photoPackage) {
        Intent intent = new Intent(context, PhotographyCustomizeActivity.class);
        intent.putExtra("photoTeam", photoPackage.getPhotoTeams().get(0));
        intent.putExtra("from", 3);
        intent.putExtra("objectName",photoPackage.getName());
        intent.putExtra("scenic", photoPackage.getPhotoScenic());
        int clothingCount = extractClothingCount(photoPackage.getClothing());
        if (clothingCount != -1) intent.putExtra("clothing", clothingCount);
        intent.putExtra("weddingPackage", photoPackage.getPhotoWeddingPackage());
        intent.putExtra("isPhotoTeamVariable", false);
        intent.putExtra("isScenicVariable", false);
        intent.putExtra("isClothingVariable", false);
        intent.putExtra("isWeddingPackageVariable", false);
        intent.putExtra("isTeamPending", true);
        intent.putExtra("isTrafficSelf", photoPackage.getTrafficWay() == MiniTrafficWayEnum.selfDriving);
        intent.putExtra("isEventShow", false);
        intent.putExtra("totalPrice", photoPackage.getPrice());
        context.startActivity(intent);
    }

    /**
     * Books a custom combination with every part fixed. A team id of 0 switches on teamPending, so
     * only the photographer level is reserved.
     */
    public static void startFromTeamScenic(Context context, MiniPhotoTeam photoTeam, MiniPhotoScenic photoScenic, MiniTrafficWayEnum trafficWay, int clothing, MiniPhotoWeddingPackage weddingPackage) {
        Intent intent = new Intent(context, PhotographyCustomizeActivity.class);
        intent.putExtra("photoTeam",photoTeam);
        intent.putExtra("from",4);
        intent.putExtra("objectName","");
        intent.putExtra("scenic",photoScenic);
        intent.putExtra("clothing",clothing);
        intent.putExtra("weddingPackage",weddingPackage);
        intent.putExtra("isPhotoTeamVariable",false);
        intent.putExtra("isScenicVariable",false);
        intent.putExtra("isClothingVariable",false);
        intent.putExtra("isWeddingPackageVariable",false);
        intent.putExtra("isTeamPending",photoTeam.getId() == 0);
        intent.putExtra("isTrafficSelf",trafficWay == MiniTrafficWayEnum.selfDriving);
        intent.putExtra("isEventShow",true);
        intent.putExtra("totalPrice",-1);
        context.startActivity(intent);
    }

    /**
     * Returns the last run of digits found, or -1 when there is none. For example "2 or 4 sets"
     * gives 4 and "3套" gives 3. A run too large for an int is skipped and leaves the previous
     * value in place.
     */
    private static int extractClothingCount(String clothingChosen) {
        int clothingCount = -1;
        Matcher matcher = Pattern.compile("[0-9]+").matcher(clothingChosen);
        while (matcher.find()) {
            try {
                clothingCount = Integer.parseInt(matcher.group());
            } catch (NumberFormatException e) {

            }
        }
        return clothingCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_customize);

        setTitle("预定");

        // initViews must run first, because loadSystemParams checks the fields it reads from the
        // Intent to decide whether default data is needed.
        initViews();
        loadSystemParams();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_edit);
        // The edit item only appears when at least one part is changeable. setEditMode calls
        // invalidateOptionsMenu so this runs again and swaps the title between done and edit.
        item.setVisible(photoTeamVariable || scenicVariable || clothingVariable || weddingPackageVariable);
        item.setTitle(editMode ? "完成" : "修改订单");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        switch (item.getItemId()) {
            case R.id.menu_edit:
                setEditMode(!editMode);
                break;
            default:
                consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    /**
     * Dispatches clicks by view id. The scenic and wedding-package pickers use request codes 0 and
     * 1, which onActivityResult handles.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photography_customize_commit:
                onCommitClick();
                break;
            case R.id.photography_customize_scenic_layout:
                Intent intent = new Intent(PhotographyCustomizeActivity.this, PhotographyScenicDetailActivity.class);
                intent.putExtra("photoScenic", scenic);
                startActivity(intent);
                break;
            case R.id.photography_customize_scenic_change:
                PhotographyScenicActivity.startForResult(PhotographyCustomizeActivity.this, scenic, 0);
                break;
            case R.id.photography_customize_wedding_package_layout:
                Intent packageIntent = new Intent(PhotographyCustomizeActivity.this, PhotographyWeddingPackageDetailActivity.class);
                packageIntent.putExtra("photoWeddingPackage", weddingPackage);
                startActivity(packageIntent);
                break;
            case R.id.photography_customize_wedding_package_change:
                PhotographyWeddingPackageActivity.start(PhotographyCustomizeActivity.this, weddingPackage, 1);
                break;
            case R.id.photography_customize_text_normal:
                // A loading dialog covers the request for the customer-service URL and is
                // dismissed on both success and failure; success opens that URL in WebActivity.
                final LoadingDialog loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                ChatService.getServiceUrl(new JsonCallback<String>(String.class) {
                    @Override
                    public void onSuccess(String ret) {
                        WebActivity.openWithTitle(PhotographyCustomizeActivity.this, ret, "在线客服");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Bounded by maxClothingCount; each change redraws the row, which also re-enables or disables
     * the buttons, and re-sums the total.
     */
    public void increaseClothing(View view) {
        if (clothingCount < maxClothingCount) {
            clothingCount++;
            refreshClothingView();
            refreshTotalPrice();
        }
    }

    public void decreaseClothing(View view) {
        if (clothingCount > minClothingCount) {
            clothingCount--;
            refreshClothingView();
            refreshTotalPrice();
        }
    }

    /**
     * Request codes: 0 scenic picker, 1 wedding-package picker, 2 finish screen, 3 login, 4 coupon
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    scenic = (MiniPhotoScenic) data.getSerializableExtra("photoScenic");
                    MiniPhotoFollowOrder.TrafficWay photoTraffic = (MiniPhotoFollowOrder.TrafficWay) data.getSerializableExtra("photoTraffic");
                    // setChecked only fires the switch listener when the state actually changes.
                    // The explicit refreshes below therefore still redraw the new scenic when the
                    // traffic way stays the same.
                    trafficSelfSwitch.setChecked(photoTraffic == MiniPhotoFollowOrder.TrafficWay.selfDriving);
                    refreshScenicView();
                    refreshTotalPrice();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    weddingPackage = (MiniPhotoWeddingPackage) data.getSerializableExtra("photoWeddingPackage");
                    refreshWeddingPackageView();
                    refreshTotalPrice();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // Login succeeded, so the commit is retried from the start.
                    onCommitClick();
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second press leaves the screen.
        if (editMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        team = (MiniPhotoTeam) intent.getSerializableExtra("photoTeam");
        from = intent.getIntExtra("from", 0);
        objectName = intent.getStringExtra("objectName");

        scenic = (MiniPhotoScenic) intent.getSerializableExtra("scenic");
        // -1 here marks the count as unknown, which loadSystemParams and refreshClothingView both
        // test for.
        clothingCount = intent.getIntExtra("clothing", -1);
        weddingPackage = (MiniPhotoWeddingPackage) intent.getSerializableExtra("weddingPackage");

        photoTeamVariable = intent.getBooleanExtra("isPhotoTeamVariable", false);
        scenicVariable = intent.getBooleanExtra("isScenicVariable", false);
        clothingVariable = intent.getBooleanExtra("isClothingVariable", false);
        weddingPackageVariable = intent.getBooleanExtra("isWeddingPackageVariable", false);

        eventShow = intent.getBooleanExtra("isEventShow", false);
        totalPrice = intent.getIntExtra("totalPrice", -1);

        teamPending = intent.getBooleanExtra("isTeamPending", false);
        trafficSelf = intent.getBooleanExtra("isTrafficSelf", false);

        couponReceivals = null;
        // -1 marks the prices as not loaded; refreshClothingView keeps the clothing row empty
        // until the unit price arrives.
        clothingUnitPrice = -1;
        depositPrice = -1;

        teamAvatar = findView(R.id.photography_customize_team_avatar);
        teamLevel = findView(R.id.photography_customize_team_level);
        teamName = findView(R.id.photography_customize_team_name);
        teamNegative = findView(R.id.photography_customize_team_negative);
        teamFix = findView(R.id.photography_customize_team_fix);
        teamStaff = findView(R.id.photography_customize_team_staff);
        teamPrice = findView(R.id.photography_customize_team_price);

        scenicImage = findView(R.id.photography_customize_scenic_image);
        scenicName = findView(R.id.photography_customize_scenic_name);
        scenicTraffic = findView(R.id.photography_customize_scenic_traffic);
        scenicChangeButton = findView(R.id.photography_customize_scenic_change);
        scenicPrice = findView(R.id.photography_customize_scenic_price);

        clothingName = findView(R.id.photography_customize_clothing_name);
        increaseClothingButton = findView(R.id.photography_customize_clothing_increase);
        decreaseClothingButton = findView(R.id.photography_customize_clothing_decrease);
        clothingPrice = findView(R.id.photography_customize_clothing_price);

        weddingPackageImage = findView(R.id.photography_customize_wedding_package_image);
        weddingPackageName = findView(R.id.photography_customize_wedding_package_name);
        weddingPackageCount = findView(R.id.photography_customize_wedding_package_count);
        weddingPackageChangeButton = findView(R.id.photography_customize_wedding_package_change);
        weddingPackagePrice = findView(R.id.photography_customize_wedding_package_price);

        eventView = findView(R.id.photography_customize_event);
        remarkLayout = findView(R.id.photography_customize_remark_layout);
        remarkEdit = findView(R.id.photography_customize_remark);

        teamPendingLayout = findView(R.id.photography_customize_team_pending_layout);
        teamPendingText = findView(R.id.photography_customize_team_pending_text);
        teamPendingSwitch = findView(R.id.photography_customize_team_pending);
        trafficSelfLayout = findView(R.id.photography_customize_traffic_self_layout);
        trafficSelfSwitch = findView(R.id.photography_customize_traffic_self);

        textNormal = findView(R.id.photography_customize_text_normal);
        textEdit = findView(R.id.photography_customize_text_edit);

        payPrice = findView(R.id.photography_customize_pay_price);
        payDeposit = findView(R.id.photography_customize_pay_deposit);

        footLayout = findView(R.id.photography_customize_foot);

        // The event listener is only registered when no fixed total applies, because only then do
        // event prices change the sum.
        if (totalPrice != -1) {
            eventView.setVisibility(View.GONE);
        } else {
            eventView.setVisibility(View.VISIBLE);
            eventView.setOnGetDataListener(new PhotographyEventView.GetDataListener() {

                @Override
                public void onDataLoaded() {
                    refreshTotalPrice();
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }
        teamPendingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch writes its field before redrawing, because the refresh methods and
                // the total read the fields, not the switches.
                teamPending = isChecked;
                refreshTeamView();
                refreshTotalPrice();
            }
        });
        trafficSelfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trafficSelf = isChecked;
                refreshScenicView();
                refreshTotalPrice();
            }
        });

        SpannableString spannableString = new SpannableString("对订单内容有疑惑？点击这里 在线咨询\n下单后您仍可联系顾问修改订单内容");
        // Offsets 14 to 18 cover the four characters of the online-consultation link text, the
        // same view whose click opens customer service. They must change if the text changes.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 下划线
        textNormal.setText(spannableString);

        // Initial draw, with prices not loaded yet; refreshVisibility runs last so its rules
        // decide the final visibility of the event view, remark and footer.
        refreshTeamView();
        refreshScenicView();
        refreshClothingView();
        refreshWeddingPackageView();
        refreshTotalPrice();
        refreshVisibility();
    }

    private void loadSystemParams() {
        // Failing to get the clothing unit price closes the screen; on success the clothing row
        // and the total are redrawn with the real price.
        ApiClient.get("/systemParam/key/clothing_price", null, new JsonCallback<Integer>(Integer.class) {

            @Override
            public void onSuccess(Integer clothingPrice) {
                clothingUnitPrice = clothingPrice;
                refreshClothingView();
                refreshTotalPrice();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });

        // A deposit failure is ignored, so depositPrice stays -1 and is sent on as -1.
        ApiClient.get("/systemParam/key/photo_deposit", null, new JsonCallback<Integer>(Integer.class, false) {
            @Override
            public void onSuccess(Integer deposit) {
                depositPrice = deposit;
                payDeposit.setText(depositPrice + "");
            }

            @Override
            public void onFailure() {

            }
        });

        // Default data is only requested when some part is still missing, which is the case for
        // every caller that leaves one of these extras out.
        if (scenic == null || clothingCount == -1 || weddingPackage == null) {
            loadDefaultData();
        }
    }

    /**
     * Fills only the parts that are still missing, so values from the Intent or the user are never
     * overwritten. The total is re-summed only if at least one part was filled.
     */
    private void loadDefaultData() {
        showProgress();
        ApiClient.get("/photoFollowOrderCustomization/default", null, new JsonCallback<DefaultData>(DefaultData.class) {
            @Override
            public void onSuccess(DefaultData defaultData) {
                boolean isChanged = false;
                for (MiniImage image : defaultData.photoScenic.getImages()) {
                    // The suffix is appended to every default scenic image URL before the scenic
                    // is used, so refreshScenicView shows the first of these changed URLs.
                    image.setUrl(image.getUrl() + "-mScenic.a.jpg");
                }
                if (scenic == null) {
                    scenic = defaultData.photoScenic;
                    // Setting the switch lets its listener update trafficSelf before
                    // refreshScenicView reads it.
                    trafficSelfSwitch.setChecked(defaultData.trafficWay == MiniPhotoFollowOrder.TrafficWay.selfDriving);
                    refreshScenicView();
                    isChanged = true;
                }
                if (clothingCount == -1) {
                    clothingCount = defaultData.clothing;
                    refreshClothingView();
                    isChanged = true;
                }
                if (weddingPackage == null) {
                    weddingPackage = defaultData.photoWeddingPackage;
                    refreshWeddingPackageView();
                    isChanged = true;
                }
                if (isChanged) {
                    refreshTotalPrice();
                }
                hideProgress();
            }

            @Override
            public void onFailure() {
                hideProgress();
            }
        });
    }

    /**
     * On success this replaces the coupon list and re-enters onCommitClick, which then goes on to
     * the date picker; a failure leaves the list as it was and does nothing.
     */
    private void loadCoupons() {
        ApiClient.get("/photoHddCouponReceival/list", null, new ListCallback<MiniHddCouponReceival>(MiniHddCouponReceival.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(List<MiniHddCouponReceival> receivals) {
                couponReceivals = new ArrayList<>(receivals);
                onCommitClick();
            }
        });
    }

    /**
     * Without a team every field is blanked and the price hidden. With one, teamPending swaps the
     * photographer's details for a placeholder avatar and note. The pending switch row shows only
     * while editing a changeable team.
     */
    private void refreshTeamView() {
        if (team == null) {
            teamAvatar.setImageUrl("");
            teamLevel.setText("未选择");
            teamName.setText("");
            teamNegative.setText("");
            teamFix.setText("");
            teamStaff.setText("");
            teamPendingText.setText("只指定级别摄影师");
            teamPrice.setVisibility(View.GONE);
        } else {
            teamLevel.setText(team.getPhotographerLevel().getName() + "摄影师");
            // Prices are hidden in edit mode across all sections, which the other refresh methods
            // repeat.
            teamPrice.setVisibility(editMode ? View.GONE : View.VISIBLE);
            teamPrice.setText("￥" + team.getServicePrice());
            teamPendingText.setText(String.format("只指定%s摄影师", team.getPhotographerLevel().getName()));
            if (teamPending) {
                teamAvatar.setImageResource(R.drawable.avatar_pending);
                teamName.setText("");
                teamNegative.setText("拍摄前再指定具体摄影师");
                teamFix.setText("");
                teamStaff.setText("");
            } else {
                teamAvatar.setImageUrl(team.getPhotographer().getHeadImgFileName());
                teamName.setText(team.getPhotographer().getName());
                teamNegative.setText(team.getNegativeCount() + "底片");
                teamFix.setText(team.getFineFixCount() + "精修");
                teamStaff.setText("3对1服务");
            }
            teamPendingLayout.setVisibility(!editMode || !photoTeamVariable ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Draws the first image, or an empty URL when there are none. The change button and traffic
     * switch row appear only while editing a changeable scenic.
     */
    private void refreshScenicView() {
        if (scenic == null) {
            scenicImage.setImageUrl("");
            scenicName.setText("未选择");
            scenicTraffic.setText("");
            scenicChangeButton.setVisibility(View.GONE);
            scenicPrice.setVisibility(View.GONE);
        } else {
            if (scenic.getImages() == null || scenic.getImages().size() <= 0) {
                scenicImage.setImageUrl("");
            } else {
                scenicImage.setImageUrl(scenic.getImages().get(0).getUrl());
            }
            scenicName.setText(scenic.getName());
            if (trafficSelf) {
                scenicTraffic.setText("自驾出行");
            } else {
                scenicTraffic.setText("鹊桥影像提供拍摄用车");
            }
            scenicChangeButton.setVisibility(editMode && scenicVariable ? View.VISIBLE : View.GONE);
            scenicPrice.setVisibility(editMode ? View.GONE : View.VISIBLE);
            scenicPrice.setText("￥" + getScenicTotalPrice());
            trafficSelfLayout.setVisibility(!editMode || !scenicVariable ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Self-driving pays the ticket only; otherwise the photo range's traffic fee is added. For
     * example, a ticket of 80 and a fee of 200 give 280, or 80 when self-driving. It needs a
     * non-null scenic, which every caller checks first.
     */
    private int getScenicTotalPrice() {
        return trafficSelf ? scenic.getTicketPrice().intValue() : scenic.getTicketPrice().intValue() + scenic.getPhotoRange().getTrafficFee();
    }

    /**
     * The row stays not chosen until both the count and the unit price are known, so the price
     * never shows a -1 factor. For example, 3 sets at 200 show ￥600.
     */
    private void refreshClothingView() {
        if (clothingCount == -1 || clothingUnitPrice == -1) {
            clothingName.setText("未选择");
            increaseClothingButton.setVisibility(View.GONE);
            decreaseClothingButton.setVisibility(View.GONE);
            clothingPrice.setVisibility(View.GONE);
        } else {
            clothingName.setText("服装 " + clothingCount + " 套");
            increaseClothingButton.setVisibility(editMode && clothingVariable ? View.VISIBLE : View.GONE);
            decreaseClothingButton.setVisibility(editMode && clothingVariable ? View.VISIBLE : View.GONE);
            // The buttons are disabled at the limits 5 and 0, matching the checks in
            // increaseClothing and decreaseClothing.
            increaseClothingButton.setEnabled(clothingCount < maxClothingCount);
            decreaseClothingButton.setEnabled(clothingCount > minClothingCount);
            clothingPrice.setVisibility(editMode ? View.GONE : View.VISIBLE);
            clothingPrice.setText("￥" + clothingCount * clothingUnitPrice);
        }
    }

    /**
     * With an empty item list the cover falls back to a bundled drawable; otherwise it uses the
     * image of the first item, and the count is the list size.
     */
    private void refreshWeddingPackageView() {
        if (weddingPackage == null) {
            weddingPackageName.setText("未选择");
            weddingPackageCount.setText("");
            weddingPackageChangeButton.setVisibility(View.GONE);
            weddingPackagePrice.setVisibility(View.GONE);
        } else {
            if (weddingPackage.getPhotoWeddingItemPackageList().isEmpty()) {
                weddingPackageImage.setImageResource(R.drawable.photography_package_wedding_package_cover);
            } else {
                weddingPackageImage.setImageUrl(weddingPackage.getPhotoWeddingItemPackageList().get(0).getPhotoWeddingItem().getWeddingItemImgFileName());
            }
            weddingPackageName.setText("婚件 " + weddingPackage.getName());
            weddingPackageCount.setText(weddingPackage.getPhotoWeddingItemPackageList().size() + "件套");
            weddingPackageChangeButton.setVisibility(editMode && weddingPackageVariable ? View.VISIBLE : View.GONE);
            weddingPackagePrice.setVisibility(editMode ? View.GONE : View.VISIBLE);
            weddingPackagePrice.setText("￥" + weddingPackage.getPrice());
        }
    }

    private void refreshVisibility() {
        // The event view needs both eventShow and view mode, while the edit hint text replaces the
        // normal text only in edit mode.
        eventView.setVisibility(eventShow && !editMode ? View.VISIBLE : View.GONE);
        remarkLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        footLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        textNormal.setVisibility(editMode ? View.GONE : View.VISIBLE);
        textEdit.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Sums team service price, scenic price, clothing count times unit price and package price,
     * then subtracts every event's price. For example, 2000 + 280 + 3×200 + 500 − 100 gives 3280.
     * A fixed totalPrice of 0 or more replaces the whole sum.
     */
    private void refreshTotalPrice() {
        payAmount = 0;
        if (totalPrice < 0) {
            if (team != null) {
                payAmount += team.getServicePrice();
            }
            if (scenic != null) {
                payAmount += getScenicTotalPrice();
            }
            if (clothingCount != -1 && clothingUnitPrice != -1) {
                payAmount += clothingCount * clothingUnitPrice;
            }
            if (weddingPackage != null) {
                payAmount += weddingPackage.getPrice();
            }
            int eventTotal = 0;
            for (Event event : eventView.getEventList()) {
                eventTotal += event.price;
            }
            payAmount -= eventTotal;
        } else {
            payAmount = totalPrice;
        }
        payPrice.setText(payAmount + "");
    }

    private void onCommitClick() {
        // All four parts are needed, so a commit before defaults arrive does nothing.
        if (team == null || scenic == null || clothingCount == -1 || weddingPackage == null) {
            return;
        }
        if (!DalneLixApplicationLike.isLogin()) {
            // Request code 3 makes onActivityResult call onCommitClick again after a successful
            // login.
            LoginActivity.startForResult(this, "定制拍摄服务", 3);
        } else if (couponReceivals == null) {
            loadCoupons();
        } else {
            // Chosen dates go straight to submitOrder, which formats them as months.
            new PhotographyCustomizeDateDialog(this, new PhotographyCustomizeDateDialog.OnDateSelectListener() {
                @Override
                public void onSelect(List<Date> dateList) {
                    submitOrder(dateList);
                }
            }).show();
        }
    }

    private TextView textNormal;
    private TextView textEdit;
    private TextView payDeposit;

    private AvatarImageView teamAvatar;
    private TextView teamLevel;
    private TextView teamName;
    private TextView teamNegative;
    private TextView teamFix;
    private TextView teamStaff;
    private TextView teamPrice;

    private NetworkDraweeView scenicImage;
    private TextView scenicName;
    private TextView scenicTraffic;
    private View scenicChangeButton;
    private TextView scenicPrice;

    private TextView clothingName;
    private ImageView increaseClothingButton;
    private ImageView decreaseClothingButton;
    private TextView clothingPrice;

    private NetworkDraweeView weddingPackageImage;
    private TextView weddingPackageName;
    private TextView weddingPackageCount;
    private View weddingPackageChangeButton;
    private TextView weddingPackagePrice;

    private PhotographyEventView eventView;
    private ViewGroup remarkLayout;
    private EditText remarkEdit;

    private View teamPendingLayout;
    private TextView teamPendingText;
    private SwitchCompat teamPendingSwitch;
    private View trafficSelfLayout;
    private SwitchCompat trafficSelfSwitch;

    private TextView payPrice;
    private ViewGroup footLayout;

    private final int defaultIndex = 0;

    /**
     * Inclusive limits on clothingCount, checked by the increase and decrease handlers and the
     * button states.
     */
    private final int maxClothingCount = 5; //套数
    private final int minClothingCount = 0; //套数

    private final int firstOption = 1;
    private final int secondOption = 2;
    private final int thirdOption = 3;
    private final int fourthOption = 4;

    /**
     * Builds the order from the current fields and routes on the filtered coupons. With none
     * usable it opens the finish screen (code 2); otherwise it opens the coupon screen (code 4)
     * with payAmount as the total. Both results finish this screen on OK.
     */
    private void submitOrder(List<Date> dateList) {
        MiniPhotoFollowOrder photoFollowOrder = new MiniPhotoFollowOrder();
        photoFollowOrder.setPhotoTeamId(team.getId());
        photoFollowOrder.setScenicFirstId(scenic.getId());
        photoFollowOrder.setClothing(clothingCount + "套");
        photoFollowOrder.setWeddingPackageId(weddingPackage.getId());
        photoFollowOrder.setTrafficWay(trafficSelf ? MiniPhotoFollowOrder.TrafficWay.selfDriving : MiniPhotoFollowOrder.TrafficWay.special);
        // Each chosen date becomes a year-month string, joined with commas.
        photoFollowOrder.setInterestedShootMonths(StringUtils.join(",", dateList, "yyyy-MM"));
        // The remark is read at submit time, so edits made after committing are not included.
        photoFollowOrder.setRequirementRemark(remarkEdit.getText().toString());
        photoFollowOrder.setCity(CityHelper.getCity().getCity());
        photoFollowOrder.setEntrance("定制拍摄服务");
        photoFollowOrder.setSourceCategory("J-移动端");
        photoFollowOrder.setSource("J2-APP-Android");

        //获得可使用的优惠券列表
        List<MiniHddCouponReceival> useableCouponReceivals = getAvailableCoupons();
        if (useableCouponReceivals.size() == 0) {
            Intent intent = new Intent(PhotographyCustomizeActivity.this, PhotographyCommitFinishActivity.class);
            intent.putExtra("photoFollowOrder", photoFollowOrder);
            intent.putExtra("depositPrice", depositPrice);
            intent.putExtra("from", from);
            intent.putExtra("objectName", objectName);
            intent.putExtra("isPending", teamPending);
            startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(PhotographyCustomizeActivity.this, PhotographyCustomizeCouponActivity.class);
            intent.putExtra("photoFollowOrder", photoFollowOrder);
            // The list is cast because a new ArrayList is always Serializable, and putExtra needs
            // that type.
            intent.putExtra("couponReceivalList", (Serializable) useableCouponReceivals);
            intent.putExtra("depositPrice", depositPrice);
            intent.putExtra("totalPrice", payAmount);
            intent.putExtra("isPending", teamPending);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Works on a copy, so couponReceivals keeps every coupon for later commits. It removes used
     * coupons, store gifts, expired ones, and any whose threshold is above payAmount. For example,
     * a threshold of 3000 against a total of 2999 is dropped, and 3000 exactly is kept.
     */
    private List<MiniHddCouponReceival> getAvailableCoupons() {
        List<MiniHddCouponReceival> useableCouponList = new ArrayList<>(couponReceivals);
        for (Iterator<MiniHddCouponReceival> iterator = useableCouponList.iterator(); iterator.hasNext(); ) {
            MiniHddCouponReceival receival = iterator.next();
            if (receival.getStatus() == MiniHddCouponReceival.CouponStatus.Used) {
                iterator.remove();
            } else if (receival.getCoupon().getCouponType() == MiniHddCoupon.CouponType.StoreGift) {
                iterator.remove();
            } else if (receival.getCoupon().getOrderTotalFeeThreshold() > payAmount) {
                iterator.remove();
            } else if (!isCouponValid(receival)) {
                iterator.remove();
            }
        }
        return useableCouponList;
    }

    /**
     * Compares calendar days only, so a coupon stays valid through the whole of its last day and
     * becomes invalid the next day. A null validity time counts as no expiry. The +1900 turns the
     * old Date year field into a full year.
     */
    private boolean isCouponValid(MiniHddCouponReceival receival) {
        Date date = receival.getValidTime();
        if (date != null) {
            @SuppressWarnings("InstantiatingGregorianCalendar") GregorianCalendar lastValidDay = new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate());
            Date today = Calendar.getInstance().getTime();
            @SuppressWarnings("InstantiatingGregorianCalendar") GregorianCalendar todayGregorianCalendar = new GregorianCalendar(today.getYear() + 1900, today.getMonth(), today.getDate());
            return !todayGregorianCalendar.after(lastValidDay);
        }
        return true;
    }

    /**
     * Stores the mode before redrawing, because every refresh method reads editMode; the total is
     * not re-summed, since editing only changes what is shown.
     */
    private void setEditMode(boolean editModeNow) {
        editMode = editModeNow;

        refreshTeamView();
        refreshScenicView();
        refreshClothingView();
        refreshWeddingPackageView();
        refreshVisibility();

        invalidateOptionsMenu();
    }
}
