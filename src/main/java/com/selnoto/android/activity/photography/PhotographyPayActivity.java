/*
 * Shows the payment screen for a photography order. It fetches the payable options for the order
 * id in the intent, lists them as radio buttons, and pays the selected one through WeChat or
 * Alipay. Each channel first asks the server to create a payment record and keeps its id in
 * paymentId. It then fetches that channel's signing parameters and hands them to the payment SDK.
 * A success report from the SDK triggers checkPaymentResult, which asks the server for the payment
 * result, retrying, and then shows success or a failure notice before finishing.
 */
package com.selnoto.android.activity.photography;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.DensityUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.PayOption;
import com.selnoto.common.mini.domain.MiniPayment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers launch it through start and get RESULT_OK once the SDK reports a successful payment,
 * even if the later server check fails.
 */
public class PhotographyPayActivity extends BaseActivity3 {

    /**
     * Extra result queries after the first failed one, so checkPaymentResult makes at most four
     * requests in all.
     */
    private static final int RETRY_COUNT = 3;

    private TextView subjectView;
    private TextView priceView;

    private RadioGroup optionsGroup;
    private View optionsLine;
    private List<RadioButton> optionButtons;

    private RadioGroup mannerGroup;
    private RadioButton weixinButton;
    private RadioButton alipayButton;

    private Button payButton;

    private int orderId;

    private List<PayOption> options;
    /**
     * Index into options of the checked option. It is set from the checked button's tag and read
     * by onClick and requestPayment.
     */
    private int selectedIndex = 0;

    /**
     * Server id of the payment in progress; -1 means there is none, which makes checkPaymentResult
     * do nothing. It is cleared when the option or payment method changes and after a confirmed
     * success.
     */
    private int paymentId = -1;
    /**
     * Retries used by the current checkPaymentResult run; it is reset to 0 at the start of each
     * run.
     */
    private int retryCount = 0;

    private ProgressDialog progressDialog;

    /**
     * Created and registered on the first WeChat payment only, and unregistered in onDestroy when
     * set.
     */
    private BroadcastReceiver wechatReceiver;

    private String from;

    /**
     * Launches for a result. orderId is mandatory for onCreate, and from is put in the extras only
     * when non-empty, so otherwise initViews leaves the field null.
     */
    public static void start(Activity activity, int requestCode, int orderId, String from) {
        Intent intent = new Intent(activity, PhotographyPayActivity.class);
        intent.putExtra("orderId", orderId);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_pay);
        setTitle("支付订单");
        // -1 marks a missing extra. Throwing here stops the screen before any request is made for
        // an order that does not exist.
        orderId = getIntent().getIntExtra("orderId", -1);
        if (orderId == -1) {
            throw new IllegalArgumentException("需要orderId");
        }
        // Views and listeners must be set up before loadOptions, whose callback fills the option
        // group and relies on the listener set in initViews.
        initViews();
        loadOptions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if a WeChat payment was started, and unregistering one that was
        // never registered would throw.
        if (wechatReceiver != null) {
            unregisterReceiver(wechatReceiver);
        }
    }

    /**
     * Starts payment for the method checked in mannerGroup; if neither button is checked, nothing
     * happens. The tracked event carries the selected option's subject.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photography_pay_pay:
                int checkedId = mannerGroup.getCheckedRadioButtonId();
                if (checkedId == weixinButton.getId()) {
                    EventTracker.track(this, "支付成功", "订单号", orderId + "", "方式", "微信支付", "内容", options.get(selectedIndex).subject);
                    payWithWechat();
                } else if (checkedId == alipayButton.getId()) {
                    EventTracker.track(this, "支付成功", "订单号", orderId + "", "方式", "支付宝支付", "内容", options.get(selectedIndex).subject);
                    payWithAlipay();
                }
                break;
        }
    }

    private void initViews() {
        options = new ArrayList<>();
        optionButtons = new ArrayList<>();
        if (getIntent().hasExtra("from")) {
            from=getIntent().getStringExtra("from");
        }
        subjectView = (TextView) $(R.id.photography_pay_subject);
        priceView = (TextView) $(R.id.photography_pay_price);
        optionsGroup = (RadioGroup) $(R.id.photography_pay_options);
        optionsLine = $(R.id.photography_pay_options_line);
        mannerGroup = (RadioGroup) $(R.id.photography_pay_manner);
        weixinButton = (RadioButton) $(R.id.photography_pay_manner_weixin);
        alipayButton = (RadioButton) $(R.id.photography_pay_manner_alipay);
        payButton = (Button) $(R.id.photography_pay_pay);

        // A change of method invalidates any payment created for the other channel, so a later
        // result check cannot use a stale id.
        mannerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                paymentId = -1;
            }
        });
        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag holds the option's index as a boxed Integer, set by addOptionButton.
                // Checking an option updates subject and price and drops any existing payment id.
                selectedIndex = (int) group.findViewById(checkedId).getTag();
                PayOption option = options.get(selectedIndex);
                subjectView.setText("支付明细：" + option.subject);
                showPrice(option.price);
                paymentId = -1;
            }
        });

        // 调整单选框中文字颜色

        String text = weixinButton.getText().toString();
        // Each method label is two lines, and the span from the first line break to the end gets
        // the smaller text_4 size and the light color. A label without a line break gives pos -1,
        // which setSpan rejects.
        SpannableString sp = new SpannableString(text);
        int pos = text.indexOf("\n");
        sp.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_4)), pos, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_light)), pos, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weixinButton.setText(sp);

        text = alipayButton.getText().toString();
        sp = new SpannableString(text);
        pos = text.indexOf("\n");
        sp.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_4)), pos, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_light)), pos, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alipayButton.setText(sp);

        // Not cancelable, so the user cannot dismiss it while a request or SDK call is running.
        // The flows below dismiss it themselves.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Any failure, including an empty list, finishes the activity because there is nothing to pay.
     * The loading indicator is hidden only on success.
     */
    private void loadOptions() {
        showLoadingPB();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        ApiClient.request("/photoFollowOrder/pay", params, new ListCallback<PayOption>(PayOption.class) {

            @Override
            public void onFailure() {
                finish();
            }

            @Override
            public void onSuccess(List<PayOption> list) {
                if (list == null || list.isEmpty()) {
                    onFailure();
                    return;
                }
                options.clear();
                options.addAll(list);
                refreshOptions();

                hideLoadingPB();
            }
        });
    }

    /**
     * A single option hides the group and its divider line but is still built and checked, so its
     * subject and price still show. The list is never empty here because loadOptions rejects an
     * empty one.
     */
    private void refreshOptions() {
        if (options.size() == 1) {
            optionsGroup.setVisibility(View.GONE);
            optionsLine.setVisibility(View.GONE);
        } else if (options.size() > 1) {
            optionsGroup.setVisibility(View.VISIBLE);
            optionsLine.setVisibility(View.VISIBLE);
        }

        optionsGroup.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            PayOption option = options.get(i);
            addOptionButton(option.chose, i);
        }
        // Child 0 is always the first option button, because addOptionButton adds a divider only
        // before later buttons. RadioGroup gives each added RadioButton an id, and checking it
        // fires the listener that sets selectedIndex, the subject and the price.
        optionsGroup.check(optionsGroup.getChildAt(0).getId());
    }

    /**
     * data becomes the button's tag, and refreshOptions passes the index i. For three options the
     * group's children become button, divider, button, divider, button.
     */
    private void addOptionButton(String title, Object data) {
        int padding16 = DensityUtil.dp2px(this, 16.0F);
        if (optionsGroup.getChildCount() > 0) {
            View line = new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.line));
            RadioGroup.LayoutParams lineParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 1.0F));
            lineParams.leftMargin = padding16;
            optionsGroup.addView(line, lineParams);
        }
        RadioButton option = new RadioButton(this);
        option.setTag(data);
        option.setPadding(padding16, padding16, padding16, padding16);
        // An empty StateListDrawable removes the default radio circle, and the checked_green
        // compound drawable shows the checked state instead.
        option.setButtonDrawable(new StateListDrawable());
        ViewUtils.setCompoundDrawable(option, R.drawable.checked_green);
        option.setCompoundDrawablePadding(padding16 / 2);
        option.setBackgroundResource(R.drawable.item_selector_white);
        option.setText(title);
        option.setTextColor(getResources().getColor(R.color.text_black));
        option.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_3));
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        optionsGroup.addView(option, params);
        optionButtons.add(option);
    }

    /**
     * The color span starts at index 5, where "￥" follows the five-character label. For price 199
     * the text is 支付金额：￥199 and "￥199" is colored.
     */
    private void showPrice(int price) {
        SpannableString span = new SpannableString("支付金额：￥" + price);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(span);
    }

    /**
     * The pay button stays disabled for the whole flow so a second payment cannot start. Every
     * failure path re-enables it and dismisses the dialog.
     */
    private void payWithAlipay() {
        payButton.setEnabled(false);
        progressDialog.setMessage("正在生成订单...");
        progressDialog.show();
        // The server answers with the new payment's id, which requestAlipayParams stores before
        // anything else.
        requestPayment(MiniPayment.PaymentChannel.alipay, new ApiCallback<Integer>(Integer.class) {

            @Override
            public void onSuccess(Integer result) {
                requestAlipayParams(result);
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }

        });
    }

    /**
     * Storing the id first lets checkPaymentResult query this payment once the SDK reports
     * success.
     */
    private void requestAlipayParams(Integer id) {
        this.paymentId = id;
        ApiClient.request(String.format("/payment/%d/alipayParams", paymentId), null, new ApiCallback<String>(String.class) {

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }

            @Override
            public void onSuccess(final String orderInfo) {
                // PayTask.pay blocks until the payment screen returns, so it runs on a background
                // thread, and handleAlipayResult moves back to the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PhotographyPayActivity.this);
                        String payResult = alipay.pay(orderInfo);
                        Map<String, String> resultMap = parseAlipayResult(payResult);
                        handleAlipayResult(resultMap);
                    }
                }).start();
            }
        });
    }

    /**
     * Expects ;-separated segments of the form key={value}; for a={x};b={y} the map is a→x, b→y.
     * The value runs to the last } of its segment, so a value may contain braces but not ;. Each
     * segment must contain ={.
     */
    private Map<String, String> parseAlipayResult(String result) {
        Map<String, String> resultMap = new HashMap<>();
        String[] segments = result.split(";");
        for (String s : segments) {
            int keyEnd = s.indexOf("={");
            String key = s.substring(0, keyEnd);
            String value = s.substring(keyEnd + 2, s.lastIndexOf("}"));
            resultMap.put(key, value);
        }
        return resultMap;
    }

    /**
     * Runs on the worker thread, so each branch posts its view work with runOnUiThread. Status
     * 9000 sets RESULT_OK and goes on to the server check with the dialog still showing. 6001 just
     * restores the button. Any other status shows the memo value in a failure dialog.
     */
    private void handleAlipayResult(final Map<String, String> resultMap) {
        String status = resultMap.get("resultStatus");
        if ("9000".equals(status)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setResult(RESULT_OK);
                    checkPaymentResult();
                }
            });
        } else if ("6001".equals(status)) {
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
                    new AlertDialog.Builder(PhotographyPayActivity.this, R.style.AlertDialog).setTitle("支付失败").setMessage(resultMap.get("memo")).setPositiveButton("确定", null).show();
                    payButton.setEnabled(true);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * The WeChat app must be installed, or the package lookup throws NameNotFoundException. In
     * that case the method stops before a server payment is created.
     */
    private void payWithWechat() {
        try {
            getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("请先安装微信").setPositiveButton("确定", null).show();
            return;
        }

        payButton.setEnabled(false);
        progressDialog.setMessage("正在生成订单...");
        progressDialog.show();
        requestPayment(MiniPayment.PaymentChannel.weixin, new ApiCallback<Integer>(Integer.class) {

            @Override
            public void onSuccess(Integer result) {
                requestWechatParams(result);
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }
        });
    }

    private void requestWechatParams(Integer id) {
        this.paymentId = id;
        // The response map must hold the keys read by sendWechatPay and buildPayReq.
        ApiClient.request(String.format("/payment/%d/wechatParams", paymentId), null, new ApiCallback<Map>(Map.class) {

            @Override
            public void onSuccess(Map result) {
                sendWechatPay(result);
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }


        });
    }

    /**
     * The SDK result arrives later as a broadcast, so the receiver is registered once and reused
     * for later payments. errCode defaults to -2 when absent, and handleWechatResult ignores that
     * code.
     */
    private void sendWechatPay(Map<String, Object> map) {
        if (wechatReceiver == null) {
            wechatReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    int code = intent.getIntExtra("errCode", -2);
                    String message = intent.getStringExtra("errStr");
                    handleWechatResult(code, message);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.prireno.wx.pay.entry");
            registerReceiver(wechatReceiver, filter);
        }
        // appId must be present, because toString on a missing value throws here.
        IWXAPI api = WXAPIFactory.createWXAPI(this, map.get("appId").toString(), true);
        api.sendReq(buildPayReq(map));

        // sendReq returns before the user pays, so after three seconds the button and dialog are
        // reset whatever the outcome. A later success reopens the dialog in checkPaymentResult.
        payButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                payButton.setEnabled(true);
                progressDialog.dismiss();
            }
        }, 3 * 1000);
    }

    /**
     * String.valueOf turns a missing key into the text "null" rather than throwing.
     */
    private PayReq buildPayReq(Map<String, Object> map) {
        PayReq req = new PayReq();
        req.appId = String.valueOf(map.get("appId"));
        req.partnerId = String.valueOf(map.get("partnerId"));
        req.prepayId = String.valueOf(map.get("prepayId"));
        req.packageValue = String.valueOf(map.get("package"));
        req.nonceStr = String.valueOf(map.get("nonceStr"));
        req.timeStamp = String.valueOf(map.get("timestamp"));
        req.sign = String.valueOf(map.get("sign"));
        return req;
    }

    /**
     * Only code 0 sets RESULT_OK and starts the server check. -1 shows the SDK's error text. -2,
     * -3 and any other code change nothing and leave the reset to the delayed task in
     * sendWechatPay.
     */
    private void handleWechatResult(int code, String message) {
        switch (code) {
            case 0:
                setResult(RESULT_OK);
                checkPaymentResult();
                break;
            case -1:
                new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("支付失败").setMessage(message).setPositiveButton("确定", null).show();
                break;
            case -2:
            case -3:
                break;
        }
    }

    /**
     * Creates the server payment for the selected option's commodity on this order. The callback
     * receives the new payment id.
     */
    private void requestPayment(MiniPayment.PaymentChannel channel, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("commodity", options.get(selectedIndex).commodity);
        params.put("photoFollowOrderId", orderId);
        params.put("paymentChannel", channel);
        params.put("source", "Android");
        ApiClient.requestWithBody("/payment/photo", null, params, callback);
    }

    /**
     * Does nothing unless a payment id was stored. On retry the same anonymous callback is passed
     * again, so both a failed request and a false result count against RETRY_COUNT.
     */
    private void checkPaymentResult() {
        if (paymentId != -1) {
            retryCount = 0;
            progressDialog.setMessage("正在更新订单信息...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            ApiClient.request(String.format("/payment/%d/result", paymentId), null, new ApiCallback<Boolean>(Boolean.class, false) {

                @Override
                public void onSuccess(Boolean result) {
                    handlePaymentResult(result);
                }

                @Override
                public void onFailure() {
                    // With RETRY_COUNT 3, a failure that arrives when retryCount is already 3
                    // stops retrying and shows the notice.
                    if (retryCount < RETRY_COUNT) {
                        retryCount++;
                        ApiClient.request(String.format("/payment/%d/result", paymentId), null, this);
                    } else {
                        progressDialog.dismiss();
                        payButton.setEnabled(true);
                        // Dismissing this dialog with either button finishes the activity. The
                        // caller still gets RESULT_OK, which was set before the check began.
                        new AlertDialog.Builder(PhotographyPayActivity.this, R.style.AlertDialog)
                                .setTitle("更新订单信息失败")
                                .setMessage("你的支付资金仍未到账，这可能是网络延时所导致，建议你稍后再打开应用，在“我的 - 我的订单”中查看订单状态，如有疑问，你可：\n\n1.和你的专属顾问沟通\n2.加入用户反馈Q群，有专业客服在线及时解决问题")
                                .setPositiveButton("确定", null)
                                .setNegativeButton("加入反馈群", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("http://feedback-group.example/join"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                }

                // true confirms the payment: paymentId is cleared so it is not checked again, and
                // closing the success dialog finishes the activity. false goes through onFailure,
                // so it is retried like a failed request.
                private void handlePaymentResult(Boolean result) {
                    if (result) {
                        progressDialog.dismiss();
                        paymentId = -1;
                        new AlertDialog.Builder(PhotographyPayActivity.this, R.style.AlertDialog)
                                .setTitle("支付成功")
                                .setPositiveButton("确定", null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        onFailure();
                    }
                }
            });
        }
    }

}
