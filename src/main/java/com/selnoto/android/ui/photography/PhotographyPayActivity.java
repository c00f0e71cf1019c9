/*
 * Lets the user pay for one photography order by WeChat or Alipay and then confirms the payment
 * with the server. onCreate requires an orderId extra, builds the views, then fetches the pay
 * options; one radio row is added per option and the first is checked, which sets selectedIndex
 * and the shown subject and price. Pressing pay posts the chosen option and channel to get a
 * payment id, stored in prepayId. It then fetches channel parameters for that id and hands them to
 * the matching SDK. A reported success triggers checkPayStatus, which queries the result endpoint
 * with up to three retries and ends the screen with a success or failure dialog.
 */
package com.selnoto.android.ui.photography;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnelix.lib.random.DensityUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.model.PayOption;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniPayment;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographyPayActivity extends ToolbarActivity {

    private TextView subjectView;
    private TextView priceView;
    private RadioGroup optionGroup;
    private View optionLine;
    private RadioGroup mannerGroup;
    private RadioButton weixinButton;
    private RadioButton alipayButton;
    private Button payButton;

    private ProgressDialog progressDialog;

    /**
     * Required; -1 is the absent value that makes onCreate throw.
     */
    private int orderId;
    /**
     * Read only from the Intent in initViews; launch leaves the extra out when it is empty, so
     * this stays null in that case.
     */
    private String from;

    /**
     * Filled by loadOptions; list positions match the Integer tags on the radio rows, which is how
     * a checked row is mapped back to its option.
     */
    private List<PayOption> payOptions;
    private List<RadioButton> optionButtons;

    private BroadcastReceiver payReceiver;

    /**
     * Index into payOptions of the checked option; requestPayment reads it to pick the commodity.
     */
    private int selectedIndex = 0;
    /**
     * Payment id returned by the last requestPayment call, or -1 when there is none. Changing the
     * option or the channel resets it, and checkPayStatus returns without querying while it is -1.
     */
    private int prepayId = -1;
    /**
     * Counts failed status queries within one checkPayStatus run; it is reset to 0 each time a new
     * check starts.
     */
    private int retryCount = 0;

    /**
     * Started for a result; RESULT_OK is set as soon as an SDK reports success, before the server
     * confirms the payment.
     */
    public static void launch(Activity activity, int requestCode, int orderId, String from) {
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
        orderId = getIntent().getIntExtra("orderId", -1);
        // A missing orderId cannot be recovered from here, so the screen fails at once instead of
        // loading.
        if (orderId == -1) {
            throw new IllegalArgumentException("需要orderId");
        }
        initViews();
        loadOptions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created only on the first WeChat payment that gets its parameters, so it
        // may still be null here.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
    }

    /**
     * Only the pay button is handled; if neither channel button is checked, nothing happens.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.photography_pay_pay) {
            int checkedRadioButtonId = mannerGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId == weixinButton.getId()) {
                payWeixin();
            } else if (checkedRadioButtonId == alipayButton.getId()) {
                payAlipay();
            }
        }
    }

    private void initViews() {
        payOptions = new ArrayList<>();
        optionButtons = new ArrayList<>();
        // The extra is present only when launch was given a non-empty value.
        if (getIntent().hasExtra("from")) {
            this.from = getIntent().getStringExtra("from");
        }
        subjectView = (TextView) findView(R.id.photography_pay_subject);
        priceView = (TextView) findView(R.id.photography_pay_price);
        optionGroup = (RadioGroup) findView(R.id.photography_pay_options);
        optionLine = findView(R.id.photography_pay_options_line);
        mannerGroup = (RadioGroup) findView(R.id.photography_pay_manner);
        weixinButton = (RadioButton) findView(R.id.photography_pay_manner_weixin);
        alipayButton = (RadioButton) findView(R.id.photography_pay_manner_alipay);
        payButton = (Button) findView(R.id.photography_pay_pay);
        // Switching channel drops prepayId, so a status check never uses a payment id created for
        // the other channel.
        mannerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                prepayId = -1;
            }
        });
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the RadioButtons added by addOption are checkable, and each carries its
                // list index as tag. For example, checking the second option gives tag 1, so
                // payOptions.get(1) supplies the subject and price shown.
                selectedIndex = (int) radioGroup.findViewById(checkedId).getTag();
                PayOption payOption = payOptions.get(selectedIndex);
                subjectView.setText("支付明细：" + payOption.subject);
                showPrice(payOption.price);
                prepayId = -1;
            }
        });
        String weixinStr = weixinButton.getText().toString();
        SpannableString weixinBuilder = new SpannableString(weixinStr);
        // The label must contain a newline; the smaller, lighter style spans from that newline to
        // the end. For example, in "A\nB" it starts at index 1.
        final int weixinSub = weixinStr.indexOf("\n");
        weixinBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_4)), weixinSub, weixinStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weixinBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_light)), weixinSub, weixinStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weixinButton.setText(weixinBuilder);
        String alipayStr = alipayButton.getText().toString();
        SpannableString alipayBuilder = new SpannableString(alipayStr);
        // Same two-part styling as the WeChat label, with the same need for a newline in the text.
        final int alipaySub = alipayStr.indexOf("\n");
        alipayBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_4)), alipaySub, alipayStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alipayBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_light)), alipaySub, alipayStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alipayButton.setText(alipayBuilder);
        // One non-cancelable dialog is reused for loading, order creation and status checks, so
        // each step sets its own message before showing it.
        progressDialog = new ProgressDialog(PhotographyPayActivity.this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * 获取支付选项
     */
    private void loadOptions() {
        // The option list is fetched by order id; the progress shown here is hidden only on
        // success, because both failure paths close the screen.
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(orderId));
        HttpClient.getInstance().get(ApiUrls.photoFollowOrderPayUrl, params, new ListCallback<PayOption>(PayOption.class) {
            @Override
            public void onSuccess(List<PayOption> options) {
                // With no options there is nothing to pay, so an empty reply or a request failure
                // closes the screen.
                if (options == null || options.isEmpty()) {
                    finish();
                    return;
                }
                payOptions.clear();
                payOptions.addAll(options);
                // showOptions checks the first row, and that check fires the optionGroup listener,
                // which fills in the subject and price.
                showOptions();
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                finish();
            }
        });
    }

    /**
     * 显示支付选项
     */
    private void showOptions() {
        // A single option needs no choice, so the group and its line are hidden. The rows are
        // still built, so that check() below still drives the listener.
        if (payOptions.size() == 1) {
            optionGroup.setVisibility(View.GONE);
            optionLine.setVisibility(View.GONE);
        } else if (payOptions.size() > 1) {
            optionGroup.setVisibility(View.VISIBLE);
            optionLine.setVisibility(View.VISIBLE);
        }
        optionGroup.removeAllViews();
        for (int i = 0; i < payOptions.size(); i++) {
            addOption(payOptions.get(i).chose, i);
        }
        // Child 0 is always the first option's button, because separators are added only before
        // later rows.
        optionGroup.check(optionGroup.getChildAt(0).getId());
    }

    /**
     * 添加视图
     */
    private void addOption(String tag, Object object) {
        // 16dp in pixels, used for the row padding and the separator's left inset; half of it is
        // used for the gap before the drawable.
        int padding = DensityUtil.dp2px(this, 16.0F);
        // add a line
        if (optionGroup.getChildCount() > 0) {
            View line = new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.line));
            RadioGroup.LayoutParams lineParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 1.0F));
            lineParams.leftMargin = padding;
            optionGroup.addView(line, lineParams);
        }
        // add a radio button
        RadioButton button = new RadioButton(this);
        // The tag is the option's index in payOptions, read back by the optionGroup listener.
        button.setTag(object);
        button.setPadding(padding, padding, padding, padding);
        // An empty StateListDrawable removes the standard radio circle; a drawable set through
        // ViewUtils goes on the right side instead.
        button.setButtonDrawable(new StateListDrawable());
        ViewUtils.setRightDrawable(button, R.drawable.checked_green);
        button.setCompoundDrawablePadding(padding / 2);
        button.setBackgroundResource(R.drawable.item_selector_white);
        button.setText(tag);
        button.setTextColor(getResources().getColor(R.color.text_black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_3));
        RadioGroup.LayoutParams paramsButton = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionGroup.addView(button, paramsButton);
        optionButtons.add(button);
    }

    /**
     * 显示支付金额
     */
    private void showPrice(int price) {
        // The price is an int shown as it is after the currency sign. The label before it is five
        // characters, so coloring from index 5 covers the sign and the amount; for example, "￥120"
        // is colored.
        String text = "支付金额：￥" + price;
        SpannableString builder = new SpannableString(text);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(builder);
    }

    /**
     * 选定支付方式->支付宝
     */
    private void payAlipay() {
        // Three chained requests: create a payment, fetch the Alipay order string for its id, then
        // run PayTask. The button stays disabled until a result or a failure re-enables it.
        payButton.setEnabled(false);
        progressDialog.setMessage("正在生成订单...");
        progressDialog.show();
        requestPayment(MiniPayment.PaymentChannel.alipay, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer paymentId) {
                // Kept so that checkPayStatus can later query this payment.
                prepayId = paymentId;
                HttpClient.getInstance().get(String.format(ApiUrls.paymentAlipayParamsUrl, prepayId), new StringCallback() {
                    @Override
                    public void onSuccess(final String payInfo) {
                        // PayTask.pay blocks until the Alipay flow returns, so it runs on a new
                        // thread; handleAlipayResult then posts each UI change back to the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PhotographyPayActivity.this);
                                //调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo);
                                // 处理结果
                                Map<String, String> resultMap = parsePayResult(result);
                                handleAlipayResult(resultMap);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        progressDialog.dismiss();
                        payButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }
        });
    }

    /**
     * 解析支付宝支付结果
     */
    private Map<String, String> parsePayResult(String result) {
        Map<String, String> resultMap = new HashMap<>();
        // Splits the result on ';' and reads each part as key={value}: the key is the text before
        // "={", and the value is the text between it and the last "}". For example,
        // "resultStatus={9000};memo={}" gives resultStatus to 9000 and memo to an empty string.
        // Every part must contain both markers.
        String[] resultParams = result.split(";");
        for (String resultParam : resultParams) {
            resultMap.put(resultParam.substring(0, resultParam.indexOf("={")),
                    resultParam.substring(resultParam.indexOf("={") + 2, resultParam.lastIndexOf("}")));
        }
        return resultMap;
    }

    /**
     * 处理支付宝支付结果
     */
    private void handleAlipayResult(final Map<String, String> resultMap) {
        // Called on the PayTask thread. "9000" sets RESULT_OK and confirms with the server; "6001"
        // only re-enables the button; any other status shows memo in a failure dialog.
        String resultStatus = resultMap.get("resultStatus");
        if ("9000".equals(resultStatus)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    checkPayStatus();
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
                    new AlertDialog.Builder(PhotographyPayActivity.this, R.style.AlertDialog)
                            .setTitle("支付失败")
                            .setMessage(resultMap.get("memo"))
                            .setPositiveButton("确定", null)
                            .show();
                    payButton.setEnabled(true);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 选定支付方式->微信
     */
    private void payWeixin() {
        // Checks that the WeChat package is installed before any payment is created on the server.
        try {
            getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setMessage("请先安装微信")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        payButton.setEnabled(false);
        progressDialog.setMessage("正在生成订单...");
        progressDialog.show();
        requestPayment(MiniPayment.PaymentChannel.weixin, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer paymentId) {
                prepayId = paymentId;
                HttpClient.getInstance().get(String.format(ApiUrls.paymentWechatParamsUrl, prepayId), new JsonCallback<Map>(Map.class) {
                    @Override
                    public void onSuccess(Map params) {
                        // Registered once and kept until onDestroy, so repeated attempts reuse one
                        // receiver. A broadcast without an errCode extra is treated as -2.
                        if (payReceiver == null) {
                            payReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    int errCode = intent.getIntExtra("errCode", -2);
                                    String errStr = intent.getStringExtra("errStr");
                                    handleWxResult(errCode, errStr);
                                }
                            };
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.prireno.wx.pay.entry");
                            registerReceiver(payReceiver, filter);
                        }
                        // The appId returned by the server is used both to create the API object
                        // and inside the request.
                        final IWXAPI wxapi = WXAPIFactory.createWXAPI(PhotographyPayActivity.this, params.get("appId").toString(), true);
                        wxapi.sendReq(buildPayReq(params));
                        // sendReq does not wait for the payment, so after 3 seconds the button and
                        // dialog are reset whatever happens; the outcome arrives later through
                        // payReceiver.
                        payButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                payButton.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 3000L);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        progressDialog.dismiss();
                        payButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.dismiss();
                payButton.setEnabled(true);
            }
        });
    }

    /**
     * Copies the server fields into PayReq as strings; the keys "package" and "timestamp" map to
     * packageValue and timeStamp. A missing key becomes the text "null" through String.valueOf.
     */
    private PayReq buildPayReq(Map<String, Object> params) {
        PayReq request = new PayReq();
        request.appId = String.valueOf(params.get("appId"));
        request.partnerId = String.valueOf(params.get("partnerId"));
        request.prepayId = String.valueOf(params.get("prepayId"));
        request.packageValue = String.valueOf(params.get("package"));
        request.nonceStr = String.valueOf(params.get("nonceStr"));
        request.timeStamp = String.valueOf(params.get("timestamp"));
        request.sign = String.valueOf(params.get("sign"));
        return request;
    }

    /**
     * 处理微信支付结果
     */
    private void handleWxResult(int errCode, String errStr) {
        // Runs on the main thread from the receiver. 0 sets RESULT_OK and confirms with the
        // server; -1 shows errStr in a failure dialog; any other code, including the -2 default,
        // does nothing here.
        switch (errCode) {
            case 0:
                setResult(Activity.RESULT_OK);
                checkPayStatus();
                break;
            case -1:
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setTitle("支付失败")
                        .setMessage(errStr)
                        .setPositiveButton("确定", null)
                        .show();
                break;
        }
    }

    /**
     * 请求支付获取支付凭证
     */
    private void requestPayment(MiniPayment.PaymentChannel paymentChannel, JsonCallback<?> resultCallback) {
        // Posts the selected option's commodity together with the order id, channel and source;
        // the reply is parsed by the caller's JsonCallback as an Integer payment id.
        Map<String, Object> params = new HashMap<>();
        params.put("commodity", payOptions.get(selectedIndex).commodity);
        params.put("photoFollowOrderId", orderId);
        params.put("paymentChannel", paymentChannel);
        params.put("source", "Android");
        HttpClient.getInstance().post(ApiUrls.paymentPhotoUrl, null, params, resultCallback);
    }

    /**
     * 检查支付状态
     */
    private void checkPayStatus() {
        // There is nothing to confirm without a payment id. After a confirmed success prepayId
        // goes back to -1, so a repeated trigger does nothing.
        if (prepayId == -1) {
            return;
        }
        retryCount = 0;
        progressDialog.setMessage("正在更新订单信息...");
        // The dialog may already be showing from the Alipay flow, or may have been dismissed by
        // the delayed WeChat reset.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        HttpClient.getInstance().get(String.format(ApiUrls.paymentResultUrl, prepayId), new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean isTradeSuccess) {
                // False from the server means the payment is not yet recorded; that goes straight
                // to the failure dialog without retrying.
                if (isTradeSuccess) {
                    progressDialog.dismiss();
                    prepayId = -1;
                    new AlertDialog.Builder(PhotographyPayActivity.this, R.style.AlertDialog)
                            .setTitle("支付成功")
                            .setPositiveButton("确定", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Closing the success dialog ends the screen, with the result
                                    // already set when the SDK reported success.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    showPayFailure();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Only request failures are retried. The same callback object is reused, so
                // retryCount carries across attempts: at most four requests, the first plus three
                // retries.
                if (retryCount < 3) {
                    retryCount++;
                    HttpClient.getInstance().get(String.format(ApiUrls.paymentResultUrl, prepayId), null, this);
                } else {
                    showPayFailure();
                }
            }
        });
    }

    /**
     * 显示更新订单信息失败
     */
    private void showPayFailure() {
        // Any way of closing this dialog finishes the activity through the dismiss listener; the
        // negative button also opens a fixed web address through a VIEW intent first.
        progressDialog.dismiss();
        payButton.setEnabled(true);
        new AlertDialog.Builder(PhotographyPayActivity.this, R.style.AlertDialog)
                .setTitle("更新订单信息失败")
                .setMessage("你的支付资金仍未到账，这可能是网络延时所导致，建议你稍后再打开应用，在“我的 - 我的订单”中查看订单状态，如有疑问，你可：\n\n1.和你的专属顾问沟通\n2.加入用户反馈Q群，有专业客服在线及时解决问题")
                .setPositiveButton("确定", null)
                .setNegativeButton("加入反馈群", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://jq.qq.com/?_wv=1027&k=GROUP_KEY"));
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
