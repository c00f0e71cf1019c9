/*
 * Shows the extra charges for an order's photo selection, which are per-photo fine-fix fees plus
 * custom wedding-item packages, sums them, and takes payment through WeChat or Alipay. Two GET
 * requests load the fine-fix count and the item packages; refreshPrices draws the screen only
 * after both have answered, and either one failing finishes the activity. Tapping pay opens a
 * slide-up channel panel; choosing a channel first saves the remark, then creates a payment
 * record, fetches that channel's parameters and hands them to its SDK. Alipay reports back on a
 * worker thread and WeChat through a local broadcast, and on success the order is marked paid, the
 * Pay step is saved and RESULT_OK is returned.
 */
package com.selnoto.android.activity.select;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.recycler.LoadMoreListener;
import com.dalnelix.lib.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.PayOption;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.widget.SlideableLayout;
import com.selnoto.android.ui.dialog.CommonDialog;
import com.selnoto.common.mini.domain.MiniPayment;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自选支付
 */
public class SelectPayActivity extends BaseActivity3 {

    /**
     * Used by both the input filter and the "n/140" counter, so changing it keeps the two in step.
     */
    private static final int MAX_REMARK_LENGTH = 140;
    /**
     * Local code outside the HTTP status range; passing it to showPayError keeps the supplied
     * message instead of replacing it with a generic one.
     */
    private static final int PAY_FAILED_CODE = -10;

    private ScrollView scrollView;
    private SlideableLayout slideableLayout;
    private ViewGroup fineFixLayout;
    private TextView fineFixPriceView;
    private RecyclerView recyclerView;
    private ViewGroup remarkLayout;
    private EditText remarkEdit;
    private TextView remarkCountView;
    private ViewGroup bottomLayout;
    private TextView totalView;
    private TextView payButton;
    private View shadowView;

    private MiniPhotoFollowOrder order;
    private PayOption payOption;

    /**
     * -1 means no payment record is pending; onPaySuccess does nothing while it holds -1, and it
     * is reset to -1 once the order update finishes.
     */
    private int paymentId = -1;

    /**
     * Starts at -2 in loadData and is incremented by each of the two load callbacks, so prices are
     * drawn only when it reaches 0.
     */
    private int loadCounter;
    private int fineFixCount;
    private int finePerPhoto;

    /**
     * Deduplicated custom packages shown in the list, one per product id and price pair;
     * packageCounts holds how many times each pair occurred, keyed by packageKey.
     */
    private List<MiniPhotoWeddingItemPackage> customPackages;
    private Map<String, Integer> packageCounts;

    /**
     * True while the payment panel is not fully collapsed; onBackPressed reads it to collapse the
     * panel instead of leaving.
     */
    private boolean slidOpen;
    private ProgressDialog progressDialog;

    /**
     * Created and registered lazily on the first WeChat payment, then reused; onDestroy
     * unregisters it only if it exists.
     */
    private BroadcastReceiver wxPayReceiver;

    /**
     * The order and payOption go in as Serializable extras and are read back in initViews; the
     * caller receives RESULT_OK through requestCode after a successful payment.
     */
    public static void start(Activity activity, MiniPhotoFollowOrder order, PayOption payOption, int requestCode) {
        Intent intent = new Intent(activity, SelectPayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("payOption", payOption);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * initViews must run before loadData, because loadData reads the order id and the loading
     * callbacks update views created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_pay);

        setTitle("自选费用支付");

        initViews();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when WeChat payment was never attempted, since the receiver is only registered
        // then.
        if (wxPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        if (slidOpen) {
            slideableLayout.collapse(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取全屏幕展开的布局高度
     */
    int fullScrollHeight = 0;

    /**
     * The pay button only opens the channel panel; the actual payment starts when a channel row is
     * tapped, and the shadow behind the panel closes it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_pay_shadow:
                slideableLayout.collapse(true);
                break;
            case R.id.select_pay_wx:
                submitRemarkAndPay(MiniPayment.PaymentChannel.weixin);
                break;
            case R.id.select_pay_alipay:
                submitRemarkAndPay(MiniPayment.PaymentChannel.alipay);
                break;
            case R.id.select_pay_pay:
                slideableLayout.expand(true);
                EventTracker.onEvent(this, "自选费用支付页-确认支付", "订单ID", order.getId()+"");
                break;
        }
    }

    private void initViews() {
        customPackages = new ArrayList<MiniPhotoWeddingItemPackage>();
        packageCounts = new HashMap<String, Integer>();
        order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        payOption = (PayOption) getIntent().getSerializableExtra("payOption");
        // Per-photo fine-fix price taken from the order; refreshPrices multiplies it by the
        // fine-fix count fetched from the server.
        finePerPhoto = order.getFineFixMoney();
        slidOpen = false;

        progressDialog = new ProgressDialog(this);
        scrollView = (ScrollView) $(R.id.select_pay_scroll);
        slideableLayout = (SlideableLayout) $(R.id.select_pay_slide);
        fineFixLayout = (ViewGroup) $(R.id.select_pay_fine_fix_layout);
        fineFixPriceView = (TextView) $(R.id.select_pay_fine_fix_price);
        recyclerView = (RecyclerView) $(R.id.select_pay_recycler);
        remarkLayout = (ViewGroup) $(R.id.select_pay_remark_layout);
        remarkEdit = (EditText) $(R.id.select_pay_remark);
        remarkCountView = (TextView) $(R.id.select_pay_remark_count);
        bottomLayout = (ViewGroup) $(R.id.select_pay_bottom);
        totalView = (TextView) $(R.id.select_pay_total);
        payButton = (TextView) $(R.id.select_pay_pay);
        shadowView = $(R.id.select_pay_shadow);

        // Detects the soft keyboard by comparing the scroll view's height to the first non-zero
        // height seen, taken as the full height; a smaller height is treated as the keyboard being
        // up.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int scrollViewHeight = scrollView.getHeight();
                if (scrollViewHeight != 0) {
                    if (fullScrollHeight == 0) {
                        fullScrollHeight = scrollViewHeight;
                    }
                    // For example, with a full height of 1600 px, a layout pass at 900 px hides
                    // the bottom bar and scrolls down toward the remark field; returning to 1600
                    // px shows the bar again.
                    if (scrollViewHeight < fullScrollHeight) {
                        //键盘弹起
                        bottomLayout.setVisibility(View.GONE);
                        scrollView.arrowScroll(View.FOCUS_DOWN);
                    } else {
                        //键盘收起
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        slideableLayout.setOnSlideListener(new SlideableLayout.OnSlideListener() {
            @Override
            public void onSlide(float offset) {
                // An offset of 1 is the fully collapsed position, so any other offset counts as
                // open; the shadow's alpha goes from 0 when collapsed to 1 when fully expanded.
                slidOpen = offset != 1;
                shadowView.setVisibility(slidOpen ? View.VISIBLE : View.GONE);
                shadowView.setAlpha(1 - offset);
            }
        });
        // Starts collapsed without animation so the panel is hidden when the screen opens.
        slideableLayout.collapse(false);

        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setAdapter(new WeddingItemAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LoadMoreListener(this).setColor(Color.parseColor("#d3d3d3")).setMarginLeft(15));

        // The existing filters are copied into a longer array and the length filter is appended,
        // so any filters set on the field in the layout are kept.
        InputFilter[] filters = remarkEdit.getFilters();
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = new RemarkLengthFilter(this, MAX_REMARK_LENGTH);
        remarkEdit.setFilters(filters);
        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventTracker.onEvent(SelectPayActivity.this, "自选费用支付页-写下要求", "订单ID", order.getId()+"");
                }
            }
        });
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshed after every edit, so pasted or filtered text is counted too; the line
                // below sets the starting value before any edit.
                remarkCountView.setText(String.format("%d/%d", s.length(), MAX_REMARK_LENGTH));
            }
        });
        remarkCountView.setText(String.format("%d/%d", remarkEdit.getText().length(), MAX_REMARK_LENGTH));

        progressDialog.setIndeterminate(false);
        // Not cancelable, so the user can't dismiss it while a payment request or SDK call is in
        // flight; every path that ends the payment dismisses it explicitly.
        progressDialog.setCancelable(false);

        ((ViewGroup) getContentView()).removeView(shadowView);
        ((ViewGroup) getContentView()).removeView(slideableLayout);
        // The panel and its shadow are removed from the content view just above, because a view
        // that still has a parent can't be added to another; adding them to the root view lays
        // them out over the whole root rather than inside the content layout.
        getRootView().addView(shadowView);
        getRootView().addView(slideableLayout);
    }

    private void loadData() {
        // Two requests are started below, and each success callback calls refreshPrices once,
        // moving the counter from -2 to -1 and then to 0.
        loadCounter = -2;
        showLoadingPB();

        RequestParams params = new RequestParams();
        // The same params object is sent with both requests.
        params.put("followOrderId", order.getId());
        params.put("weddingPackageId", order.getWeddingPackageId());
        ApiClient.get("/photoSelector/fineFixCountForPayment", params, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer fineFixCount) {
                // Negative counts are clamped to 0, which hides the fine-fix row in refreshPrices.
                SelectPayActivity.this.fineFixCount = Math.max(0, fineFixCount);
                refreshPrices();
            }

            @Override
            public void onError() {
                // Without its data the page can't show a correct total, so either request failing
                // closes the screen.
                finish();
            }
        });

        ApiClient.get("/photoWeddingItemPackage/listWeddingItem", params, new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
            @Override
            public void onListSuccess(List<MiniPhotoWeddingItemPackage> items) {
                collectCustomPackages(items);
                refreshPrices();
            }

            @Override
            public void onError() {
                finish();
            }

        });
    }

    /**
     * Keeps only Custom-source packages, merging those with the same product id and price. For
     * example, two Custom items for product 7 at price 100 give one list entry and packageCounts
     * "7:100" = 2. A null list leaves both collections empty.
     */
    private void collectCustomPackages(List<MiniPhotoWeddingItemPackage> items) {
        customPackages.clear();
        packageCounts.clear();
        if (items != null) {
            for (MiniPhotoWeddingItemPackage item : items) {
                if (item.getSource() == MiniPhotoWeddingItemPackage.Source.Custom) {
                    boolean exist = false;
                    for (MiniPhotoWeddingItemPackage customPackage : customPackages) {
                        // Duplicates are found by product id and price, the same pair packageKey
                        // builds, so each list entry matches exactly one count.
                        if (item.getPhotoWeddingItemProduct().getId() == customPackage.getPhotoWeddingItemProduct().getId()
                                && item.getPrice() == customPackage.getPrice()) {
                            exist = true;
                            break;
                        }
                    }
                    String packageKey = packageKey(item);
                    if (!exist) {
                        customPackages.add(item);
                        packageCounts.put(packageKey, 1);
                    } else {
                        // The key was stored when the first matching item was added, so this adds
                        // one to its existing count.
                        if (packageCounts.containsKey(packageKey)) {
                            packageCounts.put(packageKey, packageCounts.get(packageKey) + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drawing is skipped until both load callbacks have arrived; after that it rebuilds every
     * section and the total from the current fields.
     */
    private void refreshPrices() {
        loadCounter++;
        if (loadCounter >= 0) {
            hideLoadingPB();

            // 自选费用
            if (fineFixCount <= 0) {
                fineFixLayout.setVisibility(View.GONE);
            } else {
                fineFixLayout.setVisibility(View.VISIBLE);
                // For example, finePerPhoto 20 and fineFixCount 3 display "￥20/张 × 3 = ￥60".
                fineFixPriceView.setText(String.format("￥%d/张 × %d = ￥%d", finePerPhoto, fineFixCount, finePerPhoto * fineFixCount));
            }
            // 新增项目
            if (customPackages.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // 合计
            int totalPrice = finePerPhoto * fineFixCount;
            // Starts from the fine-fix cost and adds price × count for each package key. For
            // example, 60 for fine-fix plus "7:100" counted 2 gives 60 + 200 = 260.
            for (String packageKey : packageCounts.keySet()) {
                MiniPhotoWeddingItemPackage customPackage = null;
                for (MiniPhotoWeddingItemPackage item : customPackages) {
                    if (packageKey(item).equals(packageKey)) {
                        customPackage = item;
                        break;
                    }
                }

                // Only keys whose package is found in customPackages are added.
                if (customPackage != null) {
                    int packagePrice = customPackage.getPrice();
                    int packageCount = packageCounts.get(packageKey);
                    totalPrice += packagePrice * packageCount;
                }
            }

            SpannableString totalPriceSS = new SpannableString(String.format("支付金额：￥%d", totalPrice));
            // Index 5 skips the five-character label "支付金额：", so only the "￥" and amount take the
            // highlight colour.
            totalPriceSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 5, totalPriceSS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            totalView.setText(totalPriceSS);
        }
    }

    /**
     * Builds "productId:price", for example "7:100", as the key for packageCounts.
     */
    private String packageKey(MiniPhotoWeddingItemPackage customPackage) {
        return customPackage.getPhotoWeddingItemProduct().getId() + ":" + customPackage.getPrice();
    }

    /**
     * The remark is saved to the order before any payment starts, and the chosen channel only
     * starts once that save succeeds; a failed save just restores the button.
     */
    private void submitRemarkAndPay(final MiniPayment.PaymentChannel channel) {
        slideableLayout.collapse(true);
        // Disabled until the payment flow ends or fails, so repeated taps don't start parallel
        // payments.
        payButton.setEnabled(false);

        progressDialog.setMessage("正在生成订单...");
        progressDialog.show();

        String customerRemark = remarkEdit.getText().toString();
        try {
            // UTF-8 is a charset every Java platform supports, so the catch is not expected to
            // run; if it did, the unencoded text would be sent.
            customerRemark = URLEncoder.encode(customerRemark, "utf-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", order.getId());
        params.put("customerRemark", customerRemark);
        ApiClient.post("/photoFollowOrder/updateCustomerRemark", null, params, new ApiCallback<Void>(Void.class) {
            @Override
            public void onSuccess(Void aVoid) {
                switch (channel) {
                    case weixin:
                        payByWeixin();
                        break;
                    case alipay:
                        payByAlipay();
                        break;
                }
            }

            @Override
            public void onError() {
                // Restores the screen so the user can try again.
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }
        });
    }

    /**
     * Creates a payment record for the Alipay channel, fetches the signed order string for that
     * payment id, then runs the SDK payment.
     */
    private void payByAlipay() {
        ApiClient.post("/payment/photo", null, buildPaymentParams(MiniPayment.PaymentChannel.alipay), new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer paymentId) {
                // Stored so onPaySuccess can tell that a payment is pending.
                SelectPayActivity.this.paymentId = paymentId;
                ApiClient.get(String.format("/payment/%d/alipayParams", SelectPayActivity.this.paymentId), (RequestParams) null, new ApiCallback<String>(String.class) {
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        payButton.setEnabled(true);
                    }

                    @Override
                    protected void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                        showPayError(MiniPayment.PaymentChannel.alipay, i, responseString);
                    }

                    @Override
                    public void onSuccess(final String payParam) {
                        // PayTask.pay blocks until the payment ends, so it runs on its own thread;
                        // handleAlipayResult hands every UI change back to the main thread.
                        Thread alipayThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(SelectPayActivity.this);
                                String rawResult = alipay.pay(payParam);
                                Map<String, String> result = parseAlipayResult(rawResult);
                                handleAlipayResult(result);
                            }
                        });
                        alipayThread.start();
                    }
                });
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }

            @Override
            protected void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                showPayError(MiniPayment.PaymentChannel.alipay, i, responseString);
            }
        });
    }

    /**
     * Splits the result on ";" into "key={value}" segments and maps each key to the text between
     * the first "={" and the last "}". For example, "a={x};b={y}" gives a → x and b → y.
     */
    private Map<String, String> parseAlipayResult(String rawResultString) {
        Map<String, String> results = new HashMap<String, String>();
        String[] segments = rawResultString.split(";");
        for (String segment : segments) {
            String key = segment.substring(0, segment.indexOf("={"));
            String value = segment.substring(segment.indexOf("={") + 2, segment.lastIndexOf("}"));
            results.put(key, value);
        }
        return results;
    }

    /**
     * Called on the payment thread, so each branch posts its UI work with runOnUiThread.
     */
    private void handleAlipayResult(final Map<String, String> results) {
        String resultStatus = results.get("resultStatus");
        // "9000" is handled as success; "6001" only restores the button and dialog without an
        // error; any other status shows the "memo" text as an error and logs a failure event.
        if ("9000".equals(resultStatus)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    onPaySuccess();
                }
            });
        } else if ("6001".equals(resultStatus)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payButton.setEnabled(true);
                    progressDialog.dismiss();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPayError(MiniPayment.PaymentChannel.alipay, PAY_FAILED_CODE, results.get("memo"));
                    payButton.setEnabled(true);
                    progressDialog.dismiss();
                }
            });
            EventTracker.onEvent(SelectPayActivity.this, "自选费用支付页-支付失败", "订单ID", order.getId()+"");
        }
    }

    /**
     * The WeChat app's package must be installed before the SDK request is sent; if it isn't, a
     * prompt is shown and nothing is sent to the server.
     */
    private void payByWeixin() {
        try {
            getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setMessage("请先安装微信")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }

        // Same two-step flow as Alipay: create a payment record, then fetch the WeChat parameters
        // for that payment id.
        ApiClient.post("/payment/photo", null, buildPaymentParams(MiniPayment.PaymentChannel.weixin), new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer paymentId) {
                SelectPayActivity.this.paymentId = paymentId;
                ApiClient.get(String.format("/payment/%d/wechatParams", SelectPayActivity.this.paymentId), (RequestParams) null, new ApiCallback<Map>(Map.class) {
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        payButton.setEnabled(true);
                    }

                    @Override
                    protected void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                        showPayError(MiniPayment.PaymentChannel.weixin, i, responseString);
                    }

                    @Override
                    public void onSuccess(Map returnMap) {
                        handleWechatParams((Map<String, Object>) returnMap);
                    }

                    private void handleWechatParams(Map<String, Object> params) {
                        // Registered only once per activity; it listens for local broadcasts of
                        // this action carrying "errCode" and "errStr" and hands them to
                        // handleWxResult.
                        if (wxPayReceiver == null) {
                            wxPayReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    // A missing errCode falls back to -2, which handleWxResult
                                    // does not act on.
                                    int errorCode = intent.getIntExtra("errCode", -2);
                                    String errorMsg = intent.getStringExtra("errStr");
                                    handleWxResult(errorCode, errorMsg);
                                }
                            };
                            IntentFilter wxPayFilter = new IntentFilter();
                            wxPayFilter.addAction("com.prireno.wx.pay.entry");
                            LocalBroadcastManager.getInstance(SelectPayActivity.this).registerReceiver(wxPayReceiver, wxPayFilter);
                        }

                        // The app id comes from the server response rather than from a constant in
                        // this class.
                        IWXAPI wxAPI = WXAPIFactory.createWXAPI(SelectPayActivity.this, params.get("appId").toString(), true);
                        wxAPI.sendReq(buildPayReq(params));

                        // The result arrives later through the broadcast, so after 5000 ms the
                        // button and dialog are restored whatever the outcome.
                        payButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                payButton.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 5000);
                    }

                    // Copies the server fields into a PayReq; note that "package" maps to
                    // packageValue and "timestamp" to timeStamp.
                    private PayReq buildPayReq(Map<String, Object> params) {
                        PayReq payReq = new PayReq();
                        payReq.appId = String.valueOf(params.get("appId"));
                        payReq.partnerId = String.valueOf(params.get("partnerId"));
                        payReq.prepayId = String.valueOf(params.get("prepayId"));
                        payReq.packageValue = String.valueOf(params.get("package"));
                        payReq.nonceStr = String.valueOf(params.get("nonceStr"));
                        payReq.timeStamp = String.valueOf(params.get("timestamp"));
                        payReq.sign = String.valueOf(params.get("sign"));
                        return payReq;
                    }
                });
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }

            @Override
            protected void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                showPayError(MiniPayment.PaymentChannel.weixin, i, responseString);
            }
        });
    }

    /**
     * 0 is success and -1 shows an error and logs a failure event; any other code, including the
     * -2 default, changes nothing.
     */
    private void handleWxResult(int errorCode, String errorMsg) {
        switch (errorCode) {
            case 0:
                setResult(RESULT_OK);
                onPaySuccess();
                break;
            case -1:
                showPayError(MiniPayment.PaymentChannel.weixin, PAY_FAILED_CODE, errorMsg);
                EventTracker.onEvent(this, "自选费用支付页-支付失败", "订单ID", order.getId()+"");
                break;
        }
    }

    /**
     * Shared by both channels; only paymentChannel differs between them, and commodity comes from
     * the PayOption passed to start.
     */
    private Map<String, Object> buildPaymentParams(MiniPayment.PaymentChannel paymentChannel) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("commodity", payOption.commodity);
        params.put("photoFollowOrderId", order.getId());
        params.put("paymentChannel", paymentChannel);
        params.put("source", "Android");
        return params;
    }

    /**
     * 400, 401, 403 and PAY_FAILED_CODE keep the given message, 500 swaps in a service-error text,
     * and every other code, such as 0, swaps in a network-error text.
     */
    private void showPayError(final MiniPayment.PaymentChannel channel, int errorCode, String errorMsg) {
        switch (errorCode) {
            case 401:
            case 403:
            case 400:
            case PAY_FAILED_CODE:
                break;
            case 500:
                errorMsg = "服务异常，请稍后重试";
                break;
            default:
                errorMsg = "网络不给力，请检查网络后重试";
        }

        // The retry button calls the channel's pay method directly, so the remark is not saved
        // again.
        new CommonDialog.Builder(this)
                .setIcon(R.drawable.select_warn)
                .setTitle("支付失败")
                .setMessage(errorMsg)
                .addButton("取消", CommonDialog.STYLE_CANCEL, CommonDialog.STYLE_DEFAULT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventTracker.onEvent(SelectPayActivity.this, "自选费用支付页-支付失败弹框-取消", "订单ID", order.getId()+"");
                    }
                })
                .addButton("重新支付", CommonDialog.STYLE_PRIMARY, CommonDialog.STYLE_DEFAULT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (channel) {
                            case weixin:
                                payByWeixin();
                                break;
                            case alipay:
                                payByAlipay();
                                break;
                        }
                        dialog.dismiss();
                        EventTracker.onEvent(SelectPayActivity.this, "自选费用支付页-支付失败弹框-重新支付", "订单ID", order.getId()+"");
                    }
                })
                .show();
        // Logged each time the dialog is shown, separately from the cancel and retry events.
        EventTracker.onEvent(this, "自选费用支付页-支付失败", "订单ID", order.getId()+"");
    }

    /**
     * Both channels end here on success. It marks the order as paid, saves the Pay step and shows
     * a dialog whose dismissal returns RESULT_OK and finishes the activity.
     */
    private void onPaySuccess() {
        // Acts only while a payment is pending; because paymentId is reset to -1 below, a repeated
        // success notice after that does nothing.
        if (paymentId != -1) {
            progressDialog.setMessage("正在更新订单信息...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // Success and error both lead to handleSelectorUpdated, so the user sees the success
            // dialog even if this update fails.
            ApiClient.put(String.format("/photoFollowOrder/%d/payPhotoSelector", order.getId()), (RequestParams) null, new ApiCallback<Void>(Void.class, false) {
                @Override
                public void onSuccess(Void aVoid) {
                    handleSelectorUpdated(aVoid);
                }

                @Override
                public void onError() {
                    handleSelectorUpdated(null);
                }

                private void handleSelectorUpdated(Void aVoid) {
                    progressDialog.dismiss();
                    // Cleared here so a later success callback can't send the update twice.
                    paymentId = -1;
                    com.selnoto.android.util.SelectStepHelper.saveStep(SelectPayActivity.this, order.getId(), SelectStep.Pay);
                    new CommonDialog.Builder(SelectPayActivity.this)
                            .setTitle("支付成功")
                            .setPositiveButton("确定", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Built in initViews with the customPackages field, a list that collectCustomPackages clears
     * and refills in place rather than replacing; refreshPrices then calls notifyDataSetChanged.
     */
    private class WeddingItemAdapter extends BaseRecyclerAdapter<MiniPhotoWeddingItemPackage> {
        public WeddingItemAdapter() {
            super(SelectPayActivity.this, SelectPayActivity.this.customPackages);
        }

        @Override
        public int getLayoutId(int pos) {
            return R.layout.activity_select_pay_item_wedding_item;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniPhotoWeddingItemPackage item, int pos) {
            MiniPhotoWeddingItemProduct product = item.getPhotoWeddingItemProduct();
            holder.setImage(R.id.image, product.getPhotoWeddingItemPattern().getImageFileName());
            holder.setText(R.id.name, product.getName());
            holder.setText(R.id.description, String.format("%s %s", product.getPattern(), product.getSize()));
            holder.setText(R.id.price, "￥" + item.getPrice());
            // The count is looked up under the same productId:price key used when merging, for
            // example "×2" for "7:100".
            holder.setText(R.id.count, "×" + packageCounts.get(packageKey(item)));
        }
    }

    /**
     * Keeps the standard length limit and adds a toast when the field is already full.
     */
    private class RemarkLengthFilter extends InputFilter.LengthFilter {
        Context context;
        int maxLength;

        public RemarkLengthFilter(Context context, int max) {
            super(max);
            this.context = context;
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left after the replaced range is removed. For example, with max 140, 140
            // characters and nothing selected, keep is 0 and the toast shows; with 138 characters
            // and a 5-character paste, keep is 2, so there is no toast and only 2 characters are
            // inserted.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                ToastUtil.show(context, String.format("限制%d字", maxLength));
            }
            // Truncation itself is left to the standard LengthFilter.
            return super.filter(source, start, end, dest, dstart, dend);
        }
    }
}
