/*
 * Shows one mall work. It is started with a partial work in the intent, binds the header from it
 * at once, then fetches the full work and rebinds the header, description, image gallery, merchant
 * service pager and footer. Scroll progress from the pull-to-zoom view fades the toolbar
 * background, its title and its tinted icons. Gallery views are added only after every image's
 * size request has answered: the first six, then the rest on demand. Liking posts add or delete
 * requests, and goes through login first when needed. The login result triggers the toggle again,
 * and a tooltip over the like button swallows the first touch.
 */
package com.selnoto.android.activity.mall;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.drawable.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.prireno.R;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.LikeTooltipHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMallWork;
import com.selnoto.common.mini.domain.MiniMerchant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallWorkDetailActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Request code for the login screen; onActivityResult retries toggleLike only for this code with
   * RESULT_OK.
   */
  private static final int REQUEST_LOGIN = 0;

  public static void start(Context context, MiniMallWork mallWork) {
    context.startActivity(createIntent(context, mallWork));
  }

  /**
   * Builds a stub holding only id and name, so the header can show the name before the detail
   * request returns.
   */
  public static void startWithName(Context context, int mallWorkId, String mallWorkName) {
    MiniMallWork mallWork = new MiniMallWork();
    mallWork.setId(mallWorkId);
    mallWork.setName(mallWorkName);
    start(context, mallWork);
  }

  /**
   * The stub carries only an id, so the title stays empty until the detail loads;
   * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
   */
  public static void startNewTask(Context context, int mallWorkId) {
    Intent intent = createIntentById(context, mallWorkId);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * onCreate reads the "mallWork" extra back with getSerializableExtra and throws when it is
   * absent, so every launch path must go through here.
   */
  public static Intent createIntent(Context context, MiniMallWork mallWork) {
    Intent intent = new Intent(context, MallWorkDetailActivity.class);
    intent.putExtra("mallWork", mallWork);
    return intent;
  }

  public static Intent createIntentById(Context context, int workId) {
    MiniMallWork mallWork = new MiniMallWork();
    mallWork.setId(workId);
    return createIntent(context, mallWork);
  }

  /**
   * Holds whatever LikeTooltipHelper.createLikeTooltip returned; with likeTooltipShown set, dispatchTouchEvent
   * consumes the next touch instead of passing it on.
   */
  private ToolTipsManager likeTooltip;
  private boolean likeTooltipShown;

  private MiniMallWork work;
  /**
   * True while the description shows every line, false while it is clamped to three; only the
   * introduction_other click flips it.
   */
  private boolean introExpanded;
  /**
   * False means images past MAX_PREVIEW_IMAGES still wait to be added by the more-images button;
   * refreshLayout and the button click both change it.
   */
  private boolean otherImagesShown;
  private final int MAX_PREVIEW_IMAGES = 6;

  private TextView toolbarTitle;
  private NetworkDraweeView coverView;
  private TextView nameView;
  private MallMerchantTypeTextView typeView;
  private AvatarImageView merchantAvatar;
  private TextView merchantName;
  private TextView introView;
  private TextView introOtherView;
  private ViewPager servicePager;
  private PagerDotView serviceDotView;

  private LinearLayout imagesLayout;
  private TextView moreImagesButton;
  private LinearLayout extendLayout;
  private CircleProgressBar progressBar;
  private View playVideoView;
  private ViewStub footerStub;
  private LikeButton likeButton;
  private List<MiniMallService> mallServices;
  /**
   * Keyed by index into getDisplayImages, holding width divided by height, or -1 when the size
   * request failed or returned nothing. When its size reaches the image count, every request has
   * answered.
   */
  private HashMap<Integer, Float> imageAspectRatios;

  private Drawable shareIcon;
  private Drawable navBackIcon;
  /**
   * Used in the scroll listener to blend white toward text_black by scroll progress.
   */
  private ArgbEvaluator argbEvaluator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this comes before
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mall_work_detail);
    // A launch without the extra throws here instead of failing later on a null work.
    work = (MiniMallWork) getIntent().getSerializableExtra("mallWork");
    if (work == null) {
      throw new IllegalArgumentException("MallWork can not be null.");
    }
    // initViews binds the header from the intent's stub; loadWorkDetail later replaces work with
    // the server copy and binds everything again.
    initViews();
    loadWorkDetail();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The item uses menu_share so onOptionsItemSelected can match it, and it reuses the shareIcon
    // that the scroll listener retints through its level.
    MenuItem shareItem = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, "分享");
    shareItem.setIcon(shareIcon);
    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      case R.id.menu_share: {
        // The share text uses the category's display name, while the URL query uses the category
        // enum name(), the work id and the current city.
        if (work.getCategory() == null) {
          break;
        }
        ShareActivity.start(this,
                String.format("%s - 喜事通", work.getName()),
                String.format("我在喜事通看中了这个%s作品，你也看看！立即咨询，获取最新优惠", work.getCategory().getName()),
                work.getCoverFileUrl(),
                String.format(AppConfig.SHARE_URL + "?category=%s&product=mallWork&id=%d&city=%s",
                        work.getCategory().name(), work.getId(), CityHelper.getCity()));

        EventTracker.onEvent(MallWorkDetailActivity.this, "点击分享", "类型", "商城作品", "对象名", work.getName());
      }
      break;

      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fl_like:
        toggleLike();
        break;

      case R.id.fl_merchant:
      case R.id.mall_work_detail_merchant_avatar:
        openMerchant();
        break;

      case R.id.mall_work_detail_introduction_other: {
        // Swaps between a three-line clamp and no limit, and relabels the toggle text to match the
        // new state.
        if(introExpanded) {
          introView.setMaxLines(3);
          introOtherView.setText("显示全部");
        } else {
          introView.setMaxLines(Integer.MAX_VALUE);
          introOtherView.setText("收起");
        }
        introExpanded = !introExpanded;
      }
      break;

      case R.id.mall_work_detail_other:
        // Runs once: for nine images it adds indices 6, 7 and 8 after the first six, then hides
        // the button; with six or fewer it does nothing.
        if (work.getDisplayImages().size() > MAX_PREVIEW_IMAGES && !otherImagesShown) {
          for (int i = MAX_PREVIEW_IMAGES; i < work.getDisplayImages().size(); i++) {
            addImageView(i);
          }
          otherImagesShown = true;
          moreImagesButton.setVisibility(View.GONE);
        }
        break;

      case R.id.mall_work_detail_cover: {
        String videoUrl = work.getDisplayVideoUrl();
        // Opens the video only when a URL exists, matching the play overlay that bindHeader shows
        // only in that case.
        if (!TextUtils.isEmpty(videoUrl)) {
          WebActivity.start(this, videoUrl, "#auto_title#");
        }
      }
      break;

      case R.id.tv_get_service_scheme:
        if (work.getMerchant() != null) {
          // The merchant's business type picks the action: "direct" opens the scheme request
          // screen and tracks it, "peripheral" opens a call dialog with the merchant phone, and
          // any other type does nothing.
          if ("direct".equals(work.getMerchant().getBusinessType())) {
            GetServiceSchemeActivity.startForMerchant(this, work.getMerchant());
            EventTracker.onEvent(MallWorkDetailActivity.this, "预约", "类型", "商城作品", "对象名", work.getName());
          } else if ("peripheral".equals(work.getMerchant().getBusinessType())) {
            PhoneCallDialog callDialog = new PhoneCallDialog(this, work.getMerchant().getPhone(), work.getMerchant().getPhone());
            callDialog.show();
          }
        }
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_LOGIN:
        // Only a successful login retries the like; a cancelled login leaves the like state
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
          toggleLike();
        }
        break;
    }
  }

  private void initViews() {
    // These collections must exist before the pager adapter and the network callbacks read them.
    imageAspectRatios = new HashMap<>();
    argbEvaluator = new ArgbEvaluator();
    mallServices = new ArrayList<>();
    PullToZoomScrollView scrollView = $(R.id.mall_work_detail_scrollview);
    final Toolbar toolbar = $(R.id.mall_work_detail_toolbar);
    toolbarTitle = $(R.id.mall_work_detail_toolbar_title);
    coverView = $(R.id.mall_work_detail_cover);
    coverView.setOnClickListener(this);
    nameView = $(R.id.mall_work_detail_name);
    typeView = $(R.id.mall_work_detail_type);
    merchantAvatar = $(R.id.mall_work_detail_merchant_avatar);
    merchantName = $(R.id.mall_work_detail_merchant_name);
    introView = $(R.id.mall_work_detail_introduction);
    introOtherView = $(R.id.mall_work_detail_introduction_other);
    imagesLayout = $(R.id.mall_work_detail_images);
    moreImagesButton = $(R.id.mall_work_detail_other);
    serviceDotView = $(R.id.mall_work_detail_service_dot);
    servicePager = $(R.id.mall_work_detail_service_pager);
    extendLayout = $(R.id.mall_work_detail_extend);
    progressBar = $(R.id.mall_work_detail_pb);
    playVideoView = $(R.id.mall_work_detail_play_video);
    footerStub = $(R.id.vs_footer);
    navBackIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE,
            getResources().getColor(R.color.text_black));
    shareIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_share),
            Color.WHITE, getResources().getColor(R.color.text_black));
    // mutate gives this toolbar its own drawable state, so the alpha changes in
    // updateBackgroundAlpha do not leak into other users of the same resource.
    toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeAsUpIndicator(navBackIcon);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    setTitle("");
    scrollView.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener() {
      @Override
      public void onScrollProgress(float progress) {
        // For progress 0.5, both background layers get alpha 127, the title alpha is 0.5 and both
        // icon levels become 50.
        updateBackgroundAlpha(toolbar, progress);
        toolbarTitle.setAlpha(progress);
        int arColor = (int) argbEvaluator.evaluate(progress, getResources().getColor(R.color.white),
                getResources().getColor(R.color.text_black));
        // The level is progress times 100, truncated; the tinted drawables were built with white
        // and text_black as their two colours.
        navBackIcon.setLevel((int)(progress * 100));
        shareIcon.setLevel((int) (progress * 100));
      }
    });
    scrollView.setTargetView(coverView);
    servicePager.setAdapter(new ServicePagerAdapter());
    // The gap between pages is twice the pager's left padding, for example 16px padding gives a
    // 32px margin.
    servicePager.setPageMargin(servicePager.getPaddingLeft() * 2);
    serviceDotView.setupWithViewpager(servicePager);
    // The stub from the intent has no merchant here, so only the name, cover and play overlay are
    // bound at this point.
    bindHeader();
  }

  private void loadWorkDetail() {
    // The request carries only the workId parameter.
    RequestParams requestParams = new RequestParams();
    requestParams.put("workId", work.getId());
    ApiClient.get("/mallWork/detail", requestParams, new ApiCallback(MiniMallWork.class) {
      @Override
      public void onSuccess(Object o) {
        onLoaded((MiniMallWork) o);
      }

      // work is replaced as a whole, so later clicks, sharing and likes all read the server copy.
      public void onLoaded(MiniMallWork data) {
        work = data;
        bindHeader();
        bindDetails();

        // likeButton exists only after bindDetails inflated the live footer, so taken-down works
        // skip this; a hasCollect above zero marks the work as already liked.
        if (work.getHasCollect() > 0 && likeButton != null) {
          likeButton.setImageResource(R.drawable.icon_liked);
        }
      }

      @Override
      public void onFailure() {
        // On failure only the spinner is hidden; the header keeps the stub data and no footer is
        // inflated.
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  /**
   * 设置头部信息
   */
  private void bindHeader() {
    toolbarTitle.setText(work.getName());
    nameView.setText(work.getName());
    coverView.setImageUrl(work.getCoverFileUrl());

    MiniMerchant merchant = work.getMerchant();
    if (merchant != null) {
      typeView.setup(work.getCategory());
      merchantAvatar.setAvatarUrl(merchant.getLogoFileUrl());
      merchantName.setText(merchant.getComName());
    }

    // The play overlay tracks whether a video URL exists; the cover click checks the same
    // condition.
    playVideoView.setVisibility(TextUtils.isEmpty(work.getDisplayVideoUrl()) ? View.GONE : View.VISIBLE);
  }

  /**
   * 绑定其他部分
   */
  private void bindDetails() {
    // The line count is read in a posted runnable because it is only known after the text is laid
    // out; more than three lines clamps the text and shows the toggle.
    introView.setText(buildDescription());
    introView.post(new Runnable() {
      @Override
      public void run() {
        if (introView.getLineCount() > 3) {
          introView.setMaxLines(3);
          introOtherView.setVisibility(View.VISIBLE);
        } else {
          introOtherView.setVisibility(View.GONE);
        }
      }
    });
    // Set to true first; refreshLayout sets it back to false when more than MAX_PREVIEW_IMAGES
    // images exist.
    otherImagesShown = true;
    if (work.getDisplayImages() != null) {
      for (int i = 0; i < work.getDisplayImages().size(); i++) {
        // One size request per image; the gallery is built only after all of them answer.
        loadImageRatio(i);
      }
    }
    if (work.getDisplayImages() == null || work.getDisplayImages().isEmpty()) {
      extendLayout.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
    }

    MiniMerchant merchant = work.getMerchant();
    if (merchant != null) {
      typeView.setup(work.getCategory());
      merchantAvatar.setAvatarUrl(merchant.getLogoFileUrl());
      merchantName.setText(merchant.getComName());
      if (merchant.getMallServiceList() != null) {
        // Clearing first keeps the list from holding duplicates if the services are bound again.
        mallServices.clear();
        mallServices.addAll(work.getMerchant().getMallServiceList());
        servicePager.getAdapter().notifyDataSetChanged();
        servicePager.postDelayed(new Runnable() {
          @Override
          public void run() {
            servicePager.requestLayout();
          }
        }, 1000);
      }
    }
    //电话联系
    if (work.getMerchant() != null && "peripheral".equals(work.getMerchant().getBusinessType())) {
      ((TextView) findViewById(R.id.tv_get_service_scheme)).setText("电话咨询");
    }

    //作品下线时使用下线的底部布局
    if (!work.isTakenDown()) {
      // A ViewStub can be inflated only once, so bindDetails must run once per activity. Live
      // works get the like footer and its tooltip; taken-down works get the other layout and no
      // likeButton.
      footerStub.setLayoutResource(R.layout.footer_merchant_work);
      footerStub.inflate();
      likeButton = $(R.id.btn_like);
      showLikeTooltip();
    } else {
      footerStub.setLayoutResource(R.layout.footer_merchant_work_take_down);
      footerStub.inflate();
    }
  }

  private String buildDescription() {
    StringBuilder builder = new StringBuilder();
    // The description always comes first, followed by a blank line. Each non-empty field then adds
    // one labelled line, so a venue and a theme give two lines after the blank line.
    builder.append(work.getDescription()).append("\n\n");
    if (!StringUtils.isEmpty(work.getWeddingVenue())) {
      builder.append("婚礼场地：").append(work.getWeddingVenue()).append("\n");
    }
    if (work.getWeddingDate() != null) {
      // Formats the date as yyyy-MM-dd, for example 2016-05-20.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      builder.append("婚礼日期：").append(dateFormat.format(work.getWeddingDate())).append("\n");
    }
    if (!StringUtils.isEmpty(work.getWeddingTheme())) {
      builder.append("主题类型：").append(work.getWeddingTheme()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getThemeColor())) {
      builder.append("主题颜色：").append(work.getThemeColor()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getWeddingPhotography())) {
      builder.append("婚礼摄影：").append(work.getWeddingPhotography()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getWeddingCamera())) {
      builder.append("婚礼摄像：").append(work.getWeddingCamera()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getWeddingHost())) {
      builder.append("婚礼司仪：").append(work.getWeddingHost()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getWeddingMakeupModelling())) {
      builder.append("化妆造型：").append(work.getWeddingMakeupModelling()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getWeddingFloristry())) {
      builder.append("婚礼花艺：").append(work.getWeddingFloristry()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getFilmingEquipment())) {
      builder.append("拍摄设备：").append(work.getFilmingEquipment()).append("\n");
    }
    if (!StringUtils.isEmpty(work.getWeddingProgress())) {
      builder.append("婚礼流程：").append(work.getWeddingProgress()).append("\n");
    }
    return builder.toString();
  }

  /**
   * Update the alpha of the solid and transparent layers for a layer-list drawable.
   */
  private void updateBackgroundAlpha(View view, float alphaPercentage) {
    Drawable background = view.getBackground();
    // Layer 0 fades out while layer 1 fades in: progress 0.25 gives layer 0 alpha 191 and layer 1
    // alpha 63. A background that is not a LayerDrawable is left alone.
    if (background instanceof LayerDrawable) {
      ((LayerDrawable) background).getDrawable(0).setAlpha((int) ((1 - alphaPercentage) * 255));
      ((LayerDrawable) background).getDrawable(1).setAlpha((int) (alphaPercentage * 255));
    }
  }

  private void addImageView(final int index) {
    // A 5dp white separator goes before every image except the first one in the layout.
    if (imagesLayout.getChildCount() > 0) {
      View splitView = new View(this);
      splitView.setBackgroundResource(R.color.white);
      LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              DensityUtil.dpToPx(this, 5f));
      imagesLayout.addView(splitView, splitLayoutParams);
    }
    ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    NetworkDraweeView otherImageView = new NetworkDraweeView(this);
    otherImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The ratio comes from the size request for this index and is -1 when that request failed.
    otherImageView.setAspectRatio(imageAspectRatios.get(index));
    imagesLayout.addView(otherImageView, imageViewLayoutParams);
    otherImageView.setImageUrl(work.getDisplayImages().get(index).getUrl() + "-app.mall.work.jpg");
    // A tap opens the full display list at this image's index, including images not yet added to
    // the layout.
    otherImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ImageDetailActivity.startWithImages(MallWorkDetailActivity.this, work.getDisplayImages(), index);
      }
    });
  }

  /**
   * 计算图片的宽高比例
   */
  private void loadImageRatio(final int index) {
    MiniImage image = work.getDisplayImages().get(index);
    // Appends "?imageInfo" to the image URL and parses the reply as a map that holds integer
    // "width" and "height" entries.
    ApiClient.get(image.getUrl() + "?imageInfo", null, new ApiCallback(HashMap.class, false) {
      @Override
      public void onSuccess(Object o) {
        onImageInfo((HashMap) o);
      }

      public void onImageInfo(HashMap<String, Object> data) {
        if (data == null) {
          imageAspectRatios.put(index, -1f);
        } else {
          int width = (int) data.get("width");
          int height = (int) data.get("height");
          // For example, 1200 by 800 gives a ratio of 1.5.
          float ratio = ((float) width) / height;
          imageAspectRatios.put(index, ratio);
        }
        refreshLayout();
      }

      @Override
      public void onFailure() {
        // A failure still records an entry, so the count in refreshLayout can reach the image
        // total.
        imageAspectRatios.put(index, -1f);
        refreshLayout();
      }

      private void refreshLayout() {
        // Keys are distinct indices, so this holds only once every image has an entry; earlier
        // answers only update the button.
        if (imageAspectRatios.size() >= work.getDisplayImages().size()) {
          for (int i = 0; i < imageAspectRatios.size(); i++) {
            // Four images are all added and the button stays hidden; eight images add indices 0 to
            // 5, then index 6 marks the rest as not shown and stops.
            if (i < MAX_PREVIEW_IMAGES) {
              addImageView(i);
            } else {
              otherImagesShown = false;
              break;
            }
          }
          extendLayout.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
        }
        // Runs on every answer; before the last one it reflects the true value set in bindDetails,
        // so the button stays hidden.
        moreImagesButton.setVisibility(otherImagesShown ? View.GONE : View.VISIBLE);
      }
    }, false);
  }

  private class ServicePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      // Empty until bindDetails copies in the merchant's service list and notifies.
      return mallServices.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      final MiniMallService service = mallServices.get(position);
      // Inflated without attaching and then added by hand; the view itself is returned as the page
      // key that isViewFromObject compares.
      View itemView = getLayoutInflater().inflate(R.layout.card_mall_service, container, false);
      NetworkDraweeView cover = (NetworkDraweeView) itemView.findViewById(R.id.cover);
      TextView name = (TextView) itemView.findViewById(R.id.name);
      TextView price = (TextView) itemView.findViewById(R.id.price);
      TextView originalPrice = (TextView) itemView.findViewById(R.id.original_price);

      cover.setImageUrl(service.getCoverImageUrl());
      name.setText(service.getName());
      price.setText("￥" + service.getPrice());
      originalPrice.setText("￥" + service.getOriginPrice());
      // Sets the paint flags to strike-through plus anti-alias, so the original price is drawn
      // crossed out.
      originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opening a service also finishes this screen, so back does not return here.
          MallServiceDetailActivity.start(MallWorkDetailActivity.this, service);
          finish();
        }
      });

      container.addView(itemView);
      return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE; // 不然 servicePager.getAdapter().notifyDataSetChanged() 无作用
    }
  }

  private void openMerchant() {
    // The intent's stub has no merchant, so taps before the detail loads do nothing; a successful
    // open finishes this screen.
    if (work.getMerchant() != null) {
      Intent intent = new Intent(this, MallMerchantDetailActivity.class);
      intent.putExtra("merchant", work.getMerchant());
      startActivity(intent);
      finish();
    }
  }

  private void toggleLike() {
    // Logged-out users go to login for a result, and REQUEST_LOGIN brings control back to
    // toggleLike.
    if (!DalneLixApplicationLike.isLogin()) {
      LoginActivity.startForResult(this, null, REQUEST_LOGIN);
    } else if (work.getHasCollect() == 0) {
      Map<String, Object> data = new HashMap<>();
      data.put("targetId", work.getId());
      data.put("type", "Work");
      ApiClient.post("/follow/mallAdd", null, data, new ApiCallback(Boolean.class) {
        @Override
        public void onSuccess(Object o) {
          onResult((Boolean) o);
        }

        @Override
        public void onFailure() {

        }

        public void onResult(Boolean data) {
          // Local state, count and button change only when the server answers true; a failed
          // request leaves everything unchanged and shows nothing.
          if (data) {
            work.setHasCollect(1);
            work.setCollectionNumber(work.getCollectionNumber() + 1);
            if (likeButton != null) {
              likeButton.like();
            }
            // Notifies WORKS_LIST_FOLLOW listeners that the like state changed.
            EventBusUtil.notifyRefresh(LocationPost.WORKS_LIST_FOLLOW);
            ToastUtil.show(MallWorkDetailActivity.this, "已喜欢");
          } else {
            ToastUtil.show(MallWorkDetailActivity.this, "已喜欢失败");
          }
        }
      });
    } else {
      Map<String, Object> data = new HashMap<>();
      data.put("type", "Work");
      data.put("targetId", work.getId());
      ApiClient.post("/follow/mallDel", null, data, new ApiCallback(Boolean.class) {
        @Override
        public void onSuccess(Object o) {
          onResult((Boolean) o);
        }

        @Override
        public void onFailure() {

        }

        public void onResult(Boolean data) {
          if (data) {
            work.setHasCollect(0);
            // Mirrors the add branch: it decrements the count locally, for example 5 becomes 4,
            // only on a true answer.
            work.setCollectionNumber(work.getCollectionNumber() - 1);
            if (likeButton != null) {
              likeButton.unlike();
            }

            ToastUtil.show(MallWorkDetailActivity.this, "取消喜欢");
            EventBusUtil.notifyRefresh(LocationPost.WORKS_LIST_FOLLOW);
          } else {
            ToastUtil.show(MallWorkDetailActivity.this, "取消喜欢失败");
          }
        }
      });
    }
  }

  private void showLikeTooltip() {
    if (likeButton != null) {
      // Posted so the like button is laid out before the tooltip is anchored to fl_like; the flag
      // is set only when the helper returned a tooltip.
      likeButton.post(new Runnable() {
        @Override
        public void run() {
          likeTooltip = LikeTooltipHelper.createLikeTooltip(MallWorkDetailActivity.this, findViewById(R.id.fl_like), (ViewGroup) findViewById(R.id.cl_container), -2, 0);
          if (likeTooltip != null) {
            likeTooltipShown = true;
          }
        }
      });
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean result;
    // 提示显示时，第一次触摸只用于关闭提示
    if (likeTooltipShown) {
      if (likeTooltip != null) {
        likeTooltip.findAndDismiss(findViewById(R.id.fl_like));
      }
      likeTooltipShown = false;
      // Returning true without calling super keeps the views from seeing this event. The flag is
      // already cleared, so the later move and up events of the same gesture are dispatched
      // normally.
      result = true;
    } else {
      result = super.dispatchTouchEvent(ev);
    }
    return result;
  }
}
