/*
 * Lets the user review and pay the extra charges on a photo follow order: a per-photo fine-fix fee
 * plus custom wedding item packages. onCreate wires the views, then loadData fires two GET
 * requests whose callbacks both go through refreshView, which only draws the page once both have
 * answered. Tapping pay opens a slide-up sheet; choosing WeChat or Alipay first posts the customer
 * remark, then creates a payment on the server, fetches the channel's parameters and hands them to
 * that SDK. A successful result from either SDK goes through confirmPaid, which marks the order
 * paid, advances the stored select step and finishes with RESULT_OK.
 */
package com.selnoto.android.ui.select;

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

import com.alipay.sdk.app.PayTask;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.model.PayOption;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.widget.SlideableLayout;
import com.selnoto.android.widget.dialog.SelectGeneralDialog;
import com.selnoto.common.mini.domain.MiniPayment;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import okhttp3.Call;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPayActivity extends ToolbarActivity {
    /**
     * Passed as the code to showPayError by every caller; that switch keeps the caller's memo text
     * for it.
     */
    private final static int ERROR_CODE_FAILED = -10;
    private static final int MAX_REMARK_LENGTH = 140;
    private BroadcastReceiver payResultReceiver;
    private ProgressDialog progressDialog;
    private MiniPhotoFollowOrder followOrder;
    private PayOption payOption;

    private ScrollView scrollView;
    private SlideableLayout slideLayout;
    private ViewGroup fineFixLayout;
    private TextView fineFixPriceView;
    private RecyclerView recyclerView;
    private ViewGroup remarkLayout;
    private EditText remarkEdit;
    private TextView remarkCountView;
    private ViewGroup bottomLayout;
    private TextView totalPriceView;
    private TextView payButton;

    private View shadowView;

    private int fineFixCount;
    private int fineFixMoney;
    private List<MiniPhotoWeddingItemPackage> packages;
    /**
     * Count of identical packages per itemKey ("productId:price"), filled by loadPackages and read
     * by refreshView and the adapter.
     */
    private Map<String, Integer> packageCounts;

    /**
     * Countdown of outstanding load requests; set to -2 in loadData and raised by one on each
     * refreshView call.
     */
    private int loadState;
    /**
     * True whenever the pay sheet reports any slide position other than 1; onBackPressed uses it
     * to close the sheet instead of leaving.
     */
    private boolean slideOpened;

    /**
     * Id of the payment created on the server, or -1 when there is none; confirmPaid does nothing
     * while it is -1.
     */
    private int prepayId = -1;

    /**
     * Packs the order and pay option under the "order" and "payOption" keys that initViews reads
     * back; requestCd comes back to the caller's onActivityResult together with the RESULT_OK set
     * here after payment.
     */
    public static void start(Activity activity, MiniPhotoFollowOrder followOrder, PayOption payOption, int requestCd) {
        Intent i = new Intent(activity, SelectPayActivity.class);
        i.putExtra("order", followOrder);
        i.putExtra("payOption", payOption);
        activity.startActivityForResult(i, requestCd);
    }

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
        // The receiver is only created once a WeChat payment has started, so it may still be null
        // here.
        if (payResultReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    @Override
    public void onBackPressed() {
        // With the sheet open, back closes it; a second back press then leaves the activity.
        if (slideOpened) {
            slideLayout.slideToEnd(true);
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        // The shadow and select_pay_pay buttons only move the sheet; only the two channel buttons
        // start the remark-and-pay chain.
        switch (v.getId()) {
            case R.id.select_pay_shadow:
                slideLayout.slideToEnd(true);
                break;

            case R.id.select_pay_wx:
                submitRemarkAndPay(MiniPayment.PaymentChannel.weixin);
                break;

            case R.id.select_pay_alipay:
                submitRemarkAndPay(MiniPayment.PaymentChannel.alipay);
                break;

            case R.id.select_pay_pay:
                slideLayout.slideToStart(true);
                break;
        }
    }

    private void initViews() {
        packages = new ArrayList<>();
        packageCounts = new HashMap<>();

        // Both extras must be present; followOrder is dereferenced on the next lines and payOption
        // later in buildOrderParams.
        followOrder = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        payOption = (PayOption) getIntent().getSerializableExtra("payOption");
        fineFixMoney = followOrder.getFineFixMoney();
        slideOpened = false;

        progressDialog = new ProgressDialog(this);

        scrollView = (ScrollView) findView(R.id.select_pay_scroll);
        slideLayout = (SlideableLayout) findView(R.id.select_pay_slide);
        fineFixLayout = (ViewGroup) findView(R.id.select_pay_fine_fix_layout);
        fineFixPriceView = (TextView) findView(R.id.select_pay_fine_fix_price);

        recyclerView = (RecyclerView) findView(R.id.select_pay_recycler);
        remarkLayout = (ViewGroup) findView(R.id.select_pay_remark_layout);
        remarkEdit = (EditText) findView(R.id.select_pay_remark);
        remarkCountView = (TextView) findView(R.id.select_pay_remark_count);

        bottomLayout = (ViewGroup) findView(R.id.select_pay_bottom);
        totalPriceView = (TextView) findView(R.id.select_pay_total);
        payButton = (TextView) findView(R.id.select_pay_pay);
        shadowView = findView(R.id.select_pay_shadow);

        // Hide the bottom bar while the scroll view is shrunk (e.g. by the soft keyboard)
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Largest height seen, taken from the first layout pass with a non-zero height; later
            // smaller heights mean the window was shrunk, e.g. max 1200 and then 700 hides the
            // bottom bar and scrolls down to keep the focused field in view.
            int scrollMaxHeight = 0;

            @Override
            public void onGlobalLayout() {
                int currentHeight = scrollView.getHeight();
                if (currentHeight == 0) {
                    return;
                } else if (scrollMaxHeight == 0) {
                    scrollMaxHeight = currentHeight;
                }
                if (currentHeight < scrollMaxHeight) {
                    bottomLayout.setVisibility(View.GONE);
                    scrollView.arrowScroll(View.FOCUS_DOWN);
                } else
                    bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        slideLayout.setOnSlideListener(new SlideableLayout.OnSlideListener() {
            @Override
            public void onSlide(float v) {
                // Alpha follows the slide position: v = 0.25 gives a shadow at 0.75 alpha, v = 1
                // hides it completely.
                slideOpened = v != 1;
                shadowView.setVisibility(slideOpened ? View.VISIBLE : View.GONE);
                shadowView.setAlpha(1 - v);
            }
        });
        // Starts with the sheet at its end position, where onSlide reports 1, so the page opens
        // with the sheet closed and no shadow.
        slideLayout.slideToEnd(false);

        // FullyLinearLayoutManager is used because the list sits inside the ScrollView rather than
        // scrolling by itself.
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setAdapter(new PackageAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RowDividerDecoration(this).setDividerColorChain(Color.parseColor("#d3d3d3")).setUniformInsetsChain(15));

        // The existing filters are copied and extended instead of replaced, so any filter already
        // set on the EditText keeps working alongside the length limit.
        InputFilter[] filters = remarkEdit.getFilters();
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = new RemarkLengthFilter(this, MAX_REMARK_LENGTH);
        remarkEdit.setFilters(filters);
        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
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
                remarkCountView.setText(String.format("%d/%d", s.length(), MAX_REMARK_LENGTH));
            }
        });
        // Sets the counter once up front, since afterTextChanged only fires on later edits; an
        // empty field shows "0/140".
        remarkCountView.setText(String.format("%d/%d", remarkEdit.getText().length(), MAX_REMARK_LENGTH));

        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        ((ViewGroup) getContentView()).removeView(shadowView);
        ((ViewGroup) getContentView()).removeView(slideLayout);
        getRootLayout().addView(shadowView);
        getRootLayout().addView(slideLayout);
    }

    private void loadData() {
        // Two requests must finish before the view is refreshed
        loadState = -2;
        // A failure in either request calls finish instead of refreshView, so the page is never
        // shown half loaded.
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("followOrderId", String.valueOf(followOrder.getId()));
        params.put("weddingPackageId", String.valueOf(followOrder.getWeddingPackageId()));

        HttpClient.getInstance().get(ApiUrls.photoSelectorFineFixCountUrl, params, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                finish();
            }

            @Override
            public void onSuccess(Integer integer) {
                // Negative counts from the server are clamped to 0, which refreshView treats as no
                // fine-fix section.
                fineFixCount = Math.max(0, integer);
                refreshView();
            }
        });
        HttpClient.getInstance().get(ApiUrls.photoWeddingItemPackageListUrl, params, new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                finish();
            }

            @Override
            public void onSuccess(List<MiniPhotoWeddingItemPackage> list) {
                loadPackages(list);
                refreshView();
            }
        });
    }

    /**
     * Keeps only packages whose source is Custom and merges duplicates that share product id and
     * price into one row with a count. For example entries (product 7, price 99), (7, 99), (7,
     * 120) give two rows, with counts "7:99" = 2 and "7:120" = 1. A null list leaves both
     * collections empty.
     */
    private void loadPackages(List<MiniPhotoWeddingItemPackage> list) {
        packages.clear();
        packageCounts.clear();
        if (list == null) return;
        for (MiniPhotoWeddingItemPackage mpwip : list) {
            if (mpwip.getSource() != MiniPhotoWeddingItemPackage.Source.Custom)
                continue;

            boolean found = false;
            for (MiniPhotoWeddingItemPackage mpwip2 : packages) {
                if (mpwip.getPhotoWeddingItemProduct().getId() == mpwip2.getPhotoWeddingItemProduct().getId()
                        && mpwip.getPrice() == mpwip2.getPrice()) {
                    found = true;
                    break;
                }
            }
            // The key for a duplicate equals the key of the row it matched, since both use the
            // same product id and price.
            String key = itemKey(mpwip);
            if (!found) {
                packages.add(mpwip);
                packageCounts.put(key, 1);
            } else if (packageCounts.containsKey(key))
                packageCounts.put(key, packageCounts.get(key) + 1);
        }
    }

    /**
     * Builds the map key from product id and price, e.g. product 7 at price 99 gives "7:99"; both
     * the merge and the price lookup rely on this exact form.
     */
    private String itemKey(MiniPhotoWeddingItemPackage mpwip) {
        return mpwip.getPhotoWeddingItemProduct().getId() + ":" + mpwip.getPrice();
    }

    private void refreshView() {
        // With loadState starting at -2, the first response brings it to -1 and returns; the
        // second brings it to 0 and the page is drawn.
        loadState++;
        if (loadState < 0) return;
        hideProgress();

        if (fineFixCount <= 0) {
            fineFixLayout.setVisibility(View.GONE);
        } else {
            fineFixLayout.setVisibility(View.VISIBLE);
            fineFixPriceView.setText(String.format("￥%d/张 × %d = ￥%d", fineFixMoney, fineFixCount, fineFixMoney * fineFixCount));
        }

        if (packages.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // Total is the fine-fix fee plus each row's price times its count: 10 per photo for 3
        // photos plus a package at 200 counted twice gives 30 + 400 = 430.
        int totalPrice = fineFixMoney * fineFixCount;
        // Each key is matched back to its row by rebuilding itemKey for every package; a key with
        // no matching row adds nothing.
        for (String key : packageCounts.keySet()) {
            MiniPhotoWeddingItemPackage mpwip = null;
            for (MiniPhotoWeddingItemPackage d : packages) {
                if (itemKey(d).equals(key)) {
                    mpwip = d;
                    break;
                }
            }
            if (mpwip != null)
                totalPrice += mpwip.getPrice() * packageCounts.get(key);
        }

        SpannableString ss = new SpannableString(String.format("支付金额：￥%d", totalPrice));
        // Index 5 skips the five characters of "支付金额：", so only the "￥" and the amount are
        // colored.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 5, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        totalPriceView.setText(ss);
    }

    /**
     * The sheet is closed and the pay button disabled for the whole chain; each failure branch
     * below dismisses the progress dialog and re-enables the button.
     */
    private void submitRemarkAndPay(final MiniPayment.PaymentChannel channel) {
        slideLayout.slideToEnd(true);
        payButton.setEnabled(false);
        progressDialog.setMessage("正在生成订单...");
        progressDialog.show();

        String remark = remarkEdit.getText().toString();
        try {
            // UTF-8 is always available on Java, so the catch cannot be reached and the remark is
            // always sent URL-encoded.
            remark = URLEncoder.encode(remark, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // never here
        }

        Map<String, Object> params = new HashMap<>();
        params.put("id", followOrder.getId());
        params.put("customerRemark", remark);
        HttpClient.getInstance().post(ApiUrls.photoFollowOrderCustomerRemarkUrl, null, params, new JsonCallback<Void>(Void.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }

            @Override
            public void onSuccess(Void v) {
                switch (channel) {
                    case weixin:
                        payByWeixin();
                        break;
                    case alipay:
                        payByAlipay();
                        break;
                }
            }
        });
    }

    private void payByAlipay() {
        // Creates the payment first and stores its id in prepayId, then uses that id to fetch the
        // signed Alipay order string.
        HttpClient.getInstance().post(ApiUrls.paymentPhotoUrl, null, buildOrderParams(MiniPayment.PaymentChannel.alipay), new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
                payButton.setEnabled(true);
                showPayError(MiniPayment.PaymentChannel.alipay, ERROR_CODE_FAILED, e.getMessage());
            }

            @Override
            public void onSuccess(Integer integer) {
                prepayId = integer;

                HttpClient.getInstance().get(String.format(ApiUrls.paymentAlipayParamsUrl, prepayId), new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        progressDialog.dismiss();
                        payButton.setEnabled(true);
                        showPayError(MiniPayment.PaymentChannel.alipay, ERROR_CODE_FAILED, e.getMessage());
                    }

                    @Override
                    public void onSuccess(final String orderInfo) {
                        // PayTask.pay waits for the Alipay flow to return, so it runs on a new
                        // thread; handleAlipayResult then posts each UI change back with
                        // runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(SelectPayActivity.this);
                                String result = alipay.pay(orderInfo);
                                handleAlipayResult(parseAlipayResult(result));
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * Splits the SDK result on ";" and reads each entry as key={value}:
     * "resultStatus={9000};memo={}" yields resultStatus = "9000" and an empty memo.
     */
    private Map<String, String> parseAlipayResult(String alipayResult) {
        Map<String, String> map = new HashMap<>();
        String[] entries = alipayResult.split(";");
        for (String item : entries) {
            map.put(item.substring(0, item.indexOf("={")), item.substring(item.indexOf("={") + 2, item.lastIndexOf("}")));
        }
        return map;
    }

    private void handleAlipayResult(final Map<String, String> result) {
        final String resultStatus = result.get("resultStatus");
        // "9000" goes to confirmPaid, "6001" just restores the button without an error dialog, and
        // any other status shows the memo text as the error message.
        if ("9000".equals(resultStatus)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    confirmPaid();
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
                    showPayError(MiniPayment.PaymentChannel.alipay, ERROR_CODE_FAILED, result.get("memo"));
                    payButton.setEnabled(true);
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void payByWeixin() {
        try {
            // Looks up the WeChat package to check it is installed; if it is missing, the user is
            // told to install it and no payment is created on the server.
            getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            progressDialog.dismiss();
            payButton.setEnabled(true);
            new AlertDialog.Builder(SelectPayActivity.this, R.style.AlertDialog)
                    .setMessage("请先安装微信")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }

        HttpClient.getInstance().post(ApiUrls.paymentPhotoUrl, null, buildOrderParams(MiniPayment.PaymentChannel.weixin), new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
                payButton.setEnabled(true);
                showPayError(MiniPayment.PaymentChannel.weixin, ERROR_CODE_FAILED, e.getMessage());
            }

            @Override
            public void onSuccess(Integer integer) {
                prepayId = integer;

                HttpClient.getInstance().get(String.format(ApiUrls.paymentWechatParamsUrl, prepayId), null, new JsonCallback<Map>(Map.class) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        showPayError(MiniPayment.PaymentChannel.weixin, ERROR_CODE_FAILED, e.getMessage());
                        progressDialog.dismiss();
                        payButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Map msg) {
                        // The result receiver is registered once and reused on retries; onDestroy
                        // unregisters it. An intent with no errCode extra is read as -2.
                        if (payResultReceiver == null) {
                            payResultReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    handleWeixinResult(intent.getIntExtra("errCode", -2), intent.getStringExtra("errStr"));
                                }
                            };
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("com.prireno.wx.pay.entry");
                            LocalBroadcastManager.getInstance(SelectPayActivity.this).registerReceiver(payResultReceiver, intentFilter);
                        }

                        // The app id from the server's parameters is passed both here and in the
                        // request built below.
                        IWXAPI api = WXAPIFactory.createWXAPI(SelectPayActivity.this, msg.get("appId").toString(), true);
                        PayReq req = buildWeixinRequest(msg);
                        api.sendReq(req);

                        // Re-enable paying after five seconds
                        payButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                payButton.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 5000);
                    }
                });
            }
        });
    }

    /**
     * Copies the server's parameters field by field; note the server keys "package" and
     * "timestamp" map to packageValue and timeStamp. String.valueOf turns any missing key into the
     * text "null".
     */
    private PayReq buildWeixinRequest(Map<String, Object> msg) {
        PayReq req = new PayReq();
        req.appId = String.valueOf(msg.get("appId"));
        req.partnerId = String.valueOf(msg.get("partnerId"));
        req.prepayId = String.valueOf(msg.get("prepayId"));
        req.packageValue = String.valueOf(msg.get("package"));
        req.nonceStr = String.valueOf(msg.get("nonceStr"));
        req.timeStamp = String.valueOf(msg.get("timestamp"));
        req.sign = String.valueOf(msg.get("sign"));
        return req;
    }

    // WeChat result codes: 0 success, -1 error
    private void handleWeixinResult(int errCode, String errStr) {
        // Codes other than -1 and 0 are ignored here, leaving the screen as the five-second timer
        // restores it.
        switch (errCode) {
            case -1:
                showPayError(MiniPayment.PaymentChannel.weixin, ERROR_CODE_FAILED, errStr);
                break;
            case 0:
                setResult(RESULT_OK);
                confirmPaid();
                break;
        }
    }

    /**
     * Shared by both channels so the server-side payment differs only in paymentChannel; source is
     * fixed to "Android".
     */
    private Map<String, Object> buildOrderParams(MiniPayment.PaymentChannel channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("commodity", payOption.commodity);
        params.put("photoFollowOrderId", followOrder.getId());
        params.put("paymentChannel", channel);
        params.put("source", "Android");
        return params;
    }

    /**
     * Codes 401, 403, ERROR_CODE_FAILED and 400 keep the memo passed in, 500 replaces it with a
     * service error message and any other code with a network message. The retry button starts the
     * channel's payment again from creating the payment, without saving the remark a second time.
     */
    private void showPayError(final MiniPayment.PaymentChannel channel, int code, String memo) {
        switch (code) {
            case 401:
            case 403:
            case ERROR_CODE_FAILED:
                break;
            case 400:
                break;
            case 500:
                memo = "服务异常，请稍后重试";
                break;
            default:
                memo = "网络不给力，请检查网络后重试";
                break;
        }

        new SelectGeneralDialog.Builder(this)
                .setIconResource(R.drawable.select_warn)
                .setTitle("支付失败")
                .setMessage(memo)
                .addButton("取消", SelectGeneralDialog.COLOR_LIGHT, SelectGeneralDialog.BUTTON_TEXT_SIZE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .addButton("重新支付", SelectGeneralDialog.COLOR_DARK, SelectGeneralDialog.BUTTON_TEXT_SIZE, new DialogInterface.OnClickListener() {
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
                    }
                })
                .show();
    }

    private void confirmPaid() {
        // Guards against confirming twice: prepayId is reset to -1 after a successful update, so a
        // repeated success result does nothing.
        if (prepayId == -1) return;

        progressDialog.setMessage("正在更新订单信息...");
        // The dialog may already be showing from the payment chain, so it is only shown if needed.
        if (!progressDialog.isShowing())
            progressDialog.show();

        HttpClient.getInstance().put(String.format(ApiUrls.photoFollowOrderPayPhotoSelectorUrl, followOrder.getId()), null, new JsonCallback<Void>(Void.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure prepayId is kept, so a later success result can still retry the
                // update.
                CustomToast.show(SelectPayActivity.this, getString(R.string.personal_follow_error_tips));
            }

            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.dismiss();
                prepayId = -1;

                // The step is advanced only after the server accepts the update, before the
                // success dialog appears.
                SelectStepStore.advanceStep(SelectPayActivity.this, followOrder.getId(), SelectStep.Pay);

                new SelectGeneralDialog.Builder(SelectPayActivity.this)
                        .setTitle("支付成功")
                        .addButton("确定", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Finishing happens on dismiss, so the activity closes however the
                                // success dialog is closed.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * Built over the packages field; refreshView calls notifyDataSetChanged after loadPackages has
     * refilled that list.
     */
    private class PackageAdapter extends BaseRecyclerAdapter<MiniPhotoWeddingItemPackage> {
        public PackageAdapter() {
            super(SelectPayActivity.this, packages);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_select_pay_item_wedding_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoWeddingItemPackage d, int position) {
            MiniPhotoWeddingItemProduct product = d.getPhotoWeddingItemProduct();

            holder.setStyledText(R.id.image, product.getPhotoWeddingItemPattern().getImageFileName());
            holder.setText(R.id.name, product.getName());
            holder.setText(R.id.description, String.format("%s %s", product.getPattern(), product.getSize()));
            holder.setText(R.id.price, "￥" + d.getPrice());
            // The count comes from packageCounts through the same itemKey, e.g. "×2" for the
            // merged "7:99" row.
            holder.setText(R.id.count, "×" + packageCounts.get(itemKey(d)));
        }
    }

    /**
     * Adds a long toast to the platform length limit when the field has no room left, then lets
     * the parent filter do the truncating.
     */
    private class RemarkLengthFilter extends InputFilter.LengthFilter {
        Context context;
        int maxLength;

        public RemarkLengthFilter(Context context, int max) {
            super(max);
            this.context = context;
            this.maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left is the limit minus the text that will remain after the replaced range is
            // removed: at 140 characters, typing at the end gives 140 - (140 - 0) = 0 and toasts,
            // while replacing 2 of 138 characters gives 140 - 136 = 4 and does not.
            if (maxLength - (dest.length() - (dend - dstart)) <= 0) {
                CustomToast.showLong(context, String.format("限制%d字", maxLength));
            }
            return super.filter(source, start, end, dest, dstart, dend);
        }
    }
}
