/*
 * Lets the user enter or edit a time cost: a description typed with the soft keyboard, an amount
 * built on an on-screen calculator keypad, and a category picked from a grid loaded from the
 * server. The keypad handlers share two pieces of state: a list of finished numbers and operators,
 * and the text of the number still being typed. Each handler ends with refreshDisplay so the price
 * view shows both. calculate folds the tokens left to right into one amount. clickPost runs it
 * when an expression is pending, then validates the input and submits the cost, either through a
 * background service or with a direct create or update request.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opened through createIntent. Finishing returns RESULT_OK with the saved cost only on the
 * direct-request path of submitCost.
 */
public class TimeCostPostActivity extends BaseActivity {

    /**
     * The three extra keys must match the ones initViews reads. A null cost opens the screen for a
     * new entry, and needService chooses the background-service path in submitCost.
     */
    public static Intent createIntent(Activity activity, MiniTimeLover lover, @Nullable MiniTimeCost cost, boolean needService) {
        Intent intent = new Intent(activity, TimeCostPostActivity.class);
        intent.putExtra("lover", lover);
        intent.putExtra("cost", cost);
        intent.putExtra("need_service", needService);
        return intent;
    }

    @BindView(R.id.et_name)
    EditText titleET;
    @BindView(R.id.sv_price)
    HorizontalScrollView priceSV;
    @BindView(R.id.edt_price)
    TextView priceTV;

    @BindView(R.id.recycler_type)
    RecyclerView typeRecycler;

    @BindView(R.id.gl_number_keyboard)
    GridLayout numberKeyboardGL;
    @BindView(R.id.iv_number_ok)
    ImageView okIV;
    @BindView(R.id.tv_number_equal)
    TextView equalTV;

    private MiniTimeLover lover;
    private MiniTimeCost cost;
    /**
     * True only when no cost extra was passed; it makes submitCost use the create URL instead of
     * the update URL.
     */
    private boolean isNewCost;
    private boolean needService; // 是否需要后台发布
    /**
     * The selected category name. It stays null until an edited cost supplies it, the user taps a
     * type, or loadTypes falls back to the last loaded entry.
     */
    private String category;

    private InputMethodManager inputMethodManager;
    /**
     * Finished numbers and operators in entry order. clickAdd and clickSub push the pending number
     * and its operator as a pair.
     */
    private List<CalcToken> tokens;
    /**
     * The number still being typed, held as formatted text with grouping commas, e.g. "12,345.6".
     * Every parse strips the commas first. Empty means no number is pending.
     */
    private String input;
    /**
     * Locale.US symbols fix ',' as the grouping mark and '.' as the decimal mark, which the
     * replace(",", "") and contains(".") checks depend on. The pattern keeps at most two decimals
     * and drops trailing zeros.
     */
    private DecimalFormat formatter;
    /**
     * True right after a calculation or when an existing cost is loaded. The next digit, point or
     * delete then starts a new number instead of editing the shown one.
     */
    private boolean resultShown;
    /**
     * Category names shown by TypeAdapter; loadTypes refills this list in place.
     */
    private List<String> typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_cost_post);
        initViews();
        loadTypes();
    }

    /**
     * Tapping the background closes the soft keyboard and brings the number keypad back, moving
     * the user from the title to the amount.
     */
    @OnClick(R.id.fl_root)
    void touchOutside() {
        hideKeyboard();
        showNumberKeyboard();
    }

    /**
     * Shifts the keypad down by its full height at once, with no animation, and dims the price to
     * show it is not being edited.
     */
    private void hideNumberKeyboard() {
        numberKeyboardGL.setTranslationY(numberKeyboardGL.getHeight());
        priceTV.setAlpha(0.4f);
    }

    /**
     * Slides the keypad back over 300 ms and restores the price to full opacity.
     */
    void showNumberKeyboard() {
        numberKeyboardGL.animate().translationY(0).setDuration(300).start();
        priceTV.setAlpha(1f);
    }

    /**
     * Also bound to a tap on the price. Requesting focus on the title's parent takes focus away
     * from the title field.
     */
    @OnClick(R.id.edt_price)
    void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(titleET.getWindowToken(), 0); //隐藏键盘
        ((ViewGroup) titleET.getParent()).requestFocus();
    }

    @OnClick({R.id.tv_number_0, R.id.tv_number_1, R.id.tv_number_2, R.id.tv_number_3,
            R.id.tv_number_4, R.id.tv_number_5, R.id.tv_number_6,
            R.id.tv_number_7, R.id.tv_number_8, R.id.tv_number_9})
    void clickNumber(View v) {
        // After a result is shown, a digit starts a new number rather than extending the result.
        if (resultShown) {
            input = "";
        }
        // Caps input at eight integer digits or two decimals. "12.3" has one decimal (4 - 2 - 1)
        // and accepts a digit; "12.34" has two and rejects it; "12345678" with no point rejects a
        // ninth digit.
        String realInput = input.replace(",", "");
        if (realInput.contains(".")) {
            int length = realInput.length();
            int dotIndex = realInput.indexOf(".");
            if (length - dotIndex - 1 >= 2) {
                return;
            }
        } else if (realInput.length() >= 8) {
            return;
        }
        // The digit comes from the key view's tag, which must be a one-digit String.
        String number = (String) v.getTag();
        if (realInput.contains(".") && "0".equals(number)) { // 小数部分直接追加0，避免格式化时被去掉
            input += number;
        } else {
            // Other digits are appended to the raw digits and regrouped. For example, "1,234" plus
            // "5" parses as 12345 and shows as "12,345". A zero after the point would vanish on
            // this path, since 12.0 formats as "12".
            String now = realInput + number;
            double amount = Double.valueOf(now);
            input = formatter.format(amount);
        }
        refreshDisplay();
        resultShown = false;
    }

    @OnClick(R.id.tv_number_add)
    void clickAdd() {
        // An operator needs a pending number. So an operator never comes first in tokens, and two
        // operators are never adjacent.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            //末尾有未完成的数字
            tokens.add(new CalcToken(Double.valueOf(input.replace(",", ""))));
            input = "";
        }
        tokens.add(new CalcToken(CalcToken.TokenType.add));
        refreshDisplay();
        resultShown = false;
    }

    /**
     * Works like clickAdd but pushes a minus token, and is likewise refused when no number is
     * pending.
     */
    @OnClick(R.id.tv_number_sub)
    void clickSub() {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            //末尾有未完成的数字
            tokens.add(new CalcToken(Double.valueOf(input.replace(",", ""))));
            input = "";
        }
        tokens.add(new CalcToken(CalcToken.TokenType.sub));
        refreshDisplay();
        resultShown = false;
    }

    @OnClick(R.id.tv_number_point)
    void clickPoint() {
        if (resultShown) {
            input = "";
        }
        if (input.contains(".")) { // 已有小数点
            return;
        } else if (TextUtils.isEmpty(input)) {
            // A point right after an operator is ignored, so the next number has to begin with a
            // digit.
            if (!tokens.isEmpty() && tokens.get(tokens.size() - 1).kind != CalcToken.TokenType.number) {
                return;
            }
        }
        // A point on empty input becomes "0.", for example at the start or right after a result.
        if (TextUtils.isEmpty(input)) {
            input += "0";
        }
        input += ".";
        refreshDisplay();
        resultShown = false;
    }

    @OnClick(R.id.tv_number_del)
    void delNumber() {
        // Delete on a shown result clears it entirely instead of removing one character.
        if (resultShown) {
            input = "";
            refreshDisplay();
            resultShown = false;
            return;
        }
        if (TextUtils.isEmpty(input)) {
            if (tokens.isEmpty()) {
                return;
            } else {
                // With no digits pending, delete steps back into the tokens. A trailing operator
                // is removed and the number before it becomes input again. A trailing number is
                // brought back into input and then loses its last character below.
                CalcToken calcToken = tokens.remove(tokens.size() - 1);
                if (calcToken.kind != CalcToken.TokenType.number) {
                    if (!tokens.isEmpty() && tokens.get(tokens.size() - 1).kind == CalcToken.TokenType.number) {
                        // The number is formatted back into input so the user can keep editing it.
                        // For example, tokens [5, +] with empty input become [] and input "5".
                        input = formatter.format(tokens.remove(tokens.size() - 1).value);
                    }
                    refreshDisplay();
                    return;
                } else {
                    input = formatter.format(calcToken.value);
                }
            }
        }
        // Removes the last raw character and reformats, so "1,234" becomes "123". Reformatting
        // also drops a trailing point, so "12.5" becomes "12" and "0.5" becomes "0".
        String realInput = input.replace(",", "");
        realInput = realInput.substring(0, realInput.length() - 1);
        // Empty input here hides the OK button in refreshDisplay.
        if (TextUtils.isEmpty(realInput)) {
            input = "";
        } else {
            double amount = Double.valueOf(realInput);
            input = formatter.format(amount);
        }
        refreshDisplay();
        resultShown = false;
    }

    /**
     * Discards the whole expression and the pending number.
     */
    @OnClick(R.id.tv_number_clear)
    void clearNumber() {
        tokens.clear();
        input = "";
        refreshDisplay();
        resultShown = false;
    }

    @OnClick(R.id.tv_number_equal)
    void calculate() {
        if (!TextUtils.isEmpty(input)) {
            //末尾有未完成的数字
            tokens.add(new CalcToken(Double.valueOf(input.replace(",", ""))));
            input = "";
        }
        // Evaluates strictly left to right, as only + and - exist. A number token sets the running
        // result, and each operator consumes the next number token. For example, [10, +, 2.5, -,
        // 3] gives 10, then 12.5, then 9.5. A trailing operator with nothing after it, as in [5,
        // +], leaves the result at 5.
        Iterator<CalcToken> iterator = tokens.iterator();
        double result = 0;
        while (iterator.hasNext()) {
            CalcToken token = iterator.next();
            switch (token.kind) {
                case number:
                    result = token.value;
                    break;
                case add:
                    // 向后查找下一个数字
                    while (iterator.hasNext()) {
                        CalcToken next = iterator.next();
                        if (next.kind == CalcToken.TokenType.number) {
                            result = result + next.value;
                            break;
                        }
                    }
                    break;
                case sub:
                    while (iterator.hasNext()) {
                        CalcToken next = iterator.next();
                        if (next.kind == CalcToken.TokenType.number) {
                            result = result - next.value;
                            break;
                        }
                    }
                    break;
            }
        }
        // Clamps to the largest amount the keypad can hold, eight integer digits and two decimals,
        // so 150,000,000 becomes 99,999,999.99. Negative totals become 0.
        if (result >= 100000000) {
            result = 99999999.99;
        }
        if (result < 0) {
            result = 0;
        }
        // The result replaces the whole expression as the new pending number. HALF_UP formatting
        // turns 0.1 + 0.2 into "0.3".
        tokens.clear();
        input = formatter.format(result);
        refreshDisplay();
        resultShown = true;
    }

    @OnClick(R.id.iv_number_ok)
    void clickPost() {
        if (tokens.size() > 1) { //如果表达式大于1个元素，代表有算式
            calculate();
        }
        // Submission happens only when both the description and an amount are present. Otherwise
        // checkInput shows a toast and the screen stays open.
        if (checkInput()) {
            submitCost();
        }
    }

    @OnClick(R.id.iv_number_close)
    void close() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The same slide animations used on entry in initViews also play on exit, whether the user
        // closes the screen or the cost is saved.
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
    }

    private void initViews() {
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
        // Extras written by createIntent.
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");
        cost = (MiniTimeCost) getIntent().getSerializableExtra("cost");
        needService = getIntent().getBooleanExtra("need_service", false);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        tokens = new ArrayList<>();
        input = "";
        formatter = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US));
        resultShown = false;
        typeList = new ArrayList<>();

        // Binds the views after the state fields are set up and before any bound view is used
        // below.
        ButterKnife.bind(this);

        // Editing prefills the title with the cursor at its end, the amount as a shown result, and
        // the cost's category.
        if (cost != null) {
            titleET.setText(cost.getContent());
            titleET.setSelection(titleET.getText().length());
            // When editing, this formats with the default HALF_EVEN rounding, because
            // RoundingMode.HALF_UP is only set below.
            input = formatter.format(cost.takeDecimalCost());
            category = cost.getCategory();
            resultShown = true;
        } else {
            // A fresh cost object is created, so submitCost has one to fill in either case.
            cost = new MiniTimeCost();
            isNewCost = true;
        }
        // Rounds to the nearest cent, so a tiny binary error in a sum does not drop a cent.
        formatter.setRoundingMode(RoundingMode.HALF_UP);

        // The IME "next" action on the title moves the user to the amount keypad instead of
        // another field.
        titleET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    showNumberKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Runs after layout, when the parent's width is known, so the price view is at least as
        // wide as its parent.
        priceTV.post(new Runnable() {
            @Override
            public void run() {
                priceTV.setMinWidth(((ViewGroup) priceTV.getParent()).getWidth());
            }
        });

        // The number keypad is hidden while the soft keyboard is up and returns when it closes, so
        // the two are not shown together.
        ViewUtils.setKeyboardListener(this, new ViewUtils.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible) {
                    hideNumberKeyboard();
                } else {
                    showNumberKeyboard();
                }
            }
        });

        // Categories are laid out six to a row.
        typeRecycler.setLayoutManager(new FullyGridLayoutManager(this, 6));
        typeRecycler.setAdapter(new TypeAdapter());
        typeRecycler.setItemAnimator(new DefaultItemAnimator());
        typeRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(6));

        // Draws the initial amount: either the edited cost or the "0.00" placeholder.
        refreshDisplay();
        // Focus and the soft keyboard are requested after the view is attached, so the title is
        // ready for typing when the screen opens.
        titleET.post(new Runnable() {
            @Override
            public void run() {
                titleET.requestFocus();
                inputMethodManager.showSoftInput(titleET, 0);
            }
        });

        // Deferred until after layout, because hideNumberKeyboard shifts by the keypad's height,
        // which is 0 before layout.
        numberKeyboardGL.post(new Runnable() {
            @Override
            public void run() {
                hideNumberKeyboard();
            }
        });
    }

    private void loadTypes() {
        HttpClient.getInstance().get(ApiUrls.timeCostCategoryListUrl, new ListCallback<String>(String.class) {
            @Override
            public void onSuccess(List<String> models) {
                // The list is cleared and refilled in place rather than reassigned, because
                // TypeAdapter was constructed with this same list object.
                typeList.clear();
                if (models != null) {
                    typeList.addAll(models);
                }
                // A category from an edited cost or an earlier tap is kept. Only when none is set
                // does the last server entry become the default.
                if (category == null && !typeList.isEmpty()) {
                    category = typeList.get(typeList.size() - 1);
                }
                typeRecycler.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Renders every token with the shared formatter, then appends the pending text as typed. For
     * example, tokens [1234, +] with input "5.0" show "1,234+5.0". OK appears only while a number
     * is pending, and = appears only when tokens hold at least a number and an operator.
     */
    private void refreshDisplay() {
        StringBuilder builder = new StringBuilder();
        for (CalcToken token : tokens) {
            switch (token.kind) {
                case number:
                    builder.append(formatter.format(token.value));
                    break;
                case add:
                    builder.append("+");
                    break;
                case sub:
                    builder.append("-");
                    break;
            }
        }
        builder.append(input);
        showPrice(builder.toString());
        okIV.setVisibility(TextUtils.isEmpty(input) ? View.GONE : View.VISIBLE);
        equalTV.setVisibility(tokens.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void showPrice(String price) {
        // Nothing entered at all is shown as the placeholder "0.00".
        if (TextUtils.isEmpty(price)) {
            price = "0.00";
        }
        // Matches a point with the digits after it. Each span starts one past the match, so only
        // the decimals are drawn at 66% size; in "1,234.56+7.8" both "56" and "8" shrink.
        Pattern priceP = Pattern.compile("[\\\\.]\\d+");
        Spannable span = new SpannableString(price);
        Matcher matcher = priceP.matcher(price);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            span.setSpan(new RelativeSizeSpan(0.66f), start + 1, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        priceTV.setText(span);
        // Scrolls to the right end once the new text is laid out, so the latest input stays
        // visible.
        priceSV.post(new Runnable() {
            @Override
            public void run() {
                priceSV.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Checks the description first, then the pending amount. It shows a toast and returns false on
     * the first one that is empty.
     */
    private boolean checkInput() {
        if (titleET.getText().length() == 0) {
            CustomToast.show(this, "请输入描述");
            return false;
        }
        if (TextUtils.isEmpty(input)) {
            CustomToast.show(this, "请输入金额");
            return false;
        }
        return true;
    }

    /**
     * Fills the cost from the lover, the current user, the title, the category and the amount,
     * stripping grouping commas before parsing. With needService, the cost goes to PostTimeService
     * and the screen closes at once without a result. Otherwise it is posted to the create or
     * update URL, and the screen closes only when a non-null cost comes back.
     */
    private void submitCost() {
        cost.setLoverId(lover.getId());
        cost.setCid(DalneLixApplicationLike.user.getId());
        cost.setContent(titleET.getText().toString());
        cost.setCategory(category);
        cost.putDecimalCost(Double.valueOf(input.replace(",", "")));
        if (needService) {
            PostTimeService.start(this, cost, 4, null);
            finish();
        } else {
            String url = ApiUrls.timeCostUrl;
            if (!isNewCost) {
                url = ApiUrls.timeCostUpdateUrl;
            }
            HttpClient.getInstance().post(url, cost, null, new JsonCallback<MiniTimeCost>(MiniTimeCost.class) {
                @Override
                public void onSuccess(MiniTimeCost model) {
                    if (model != null) {
                        CustomToast.show(TimeCostPostActivity.this, "保存成功");
                        Intent intent = new Intent();
                        intent.putExtra("cost", model);
                        // The saved cost is returned to the caller.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * One calculator element: either a number carrying its value, or an operator whose value stays
     * 0.
     */
    public static class CalcToken {
        public enum TokenType {
            number, add, sub
        }

        TokenType kind;
        double value;

        public CalcToken(TokenType kind) {
            this.kind = kind;
        }

        public CalcToken(double value) {
            this.kind = TokenType.number;
            this.value = value;
        }

        /**
         * Numbers use Java's plain double text without grouping, e.g. 1234.5 gives "1234.5".
         * refreshDisplay formats tokens itself instead.
         */
        @Override
        public String toString() {
            switch (kind) {
                case number:
                    return value + "";
                case add:
                    return "+";
                case sub:
                    return "-";
                default:
                    return "";
            }
        }
    }

    /**
     * Shows the category names and marks the one equal to category as selected.
     */
    private class TypeAdapter extends BaseRecyclerAdapter<String> {

        public TypeAdapter() {
            super(TimeCostPostActivity.this, typeList);
        }

        @Override
        public void bindItem(ItemViewHolder holder, String model, int index) {
            holder.setText(R.id.tv_content, model);
            // The comparison runs against category, so a null category marks no row.
            if (model.equals(category)) {
                ViewUtils.selectRecursively(holder.itemView);
            } else {
                ViewUtils.deselectRecursively(holder.itemView);
            }
        }

        /**
         * Rebinds every row, so the old selection is cleared and the tapped row is marked.
         */
        @Override
        protected void onItemClick(ItemViewHolder holder, String model, int index) {
            category = model;
            notifyDataSetChanged();
        }

        @Override
        public int getLayoutId(int index) {
            return R.layout.activity_time_cost_post_type_item;
        }
    }
}
