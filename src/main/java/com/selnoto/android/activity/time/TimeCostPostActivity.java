/*
 * Presents a form for entering or editing a time cost: a description field, a category grid filled
 * from the server, and an on-screen number pad that also works as a small add/subtract calculator.
 * Digits build the text in input, which is formatted with grouping commas and at most two
 * decimals. Pressing + or - pushes that value and the operator onto operations, and equals folds
 * the list left to right into a single amount. refreshDisplay rebuilds the shown expression from
 * operations plus input after each key. On confirm, a pending expression is evaluated and the form
 * is checked. The cost is then either handed to PostTimeService or posted to the server, with the
 * saved object returned as the activity result.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeCostPostActivity extends BaseActivity {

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
    private boolean isNew;
    private boolean needService;
    private InputMethodManager inputMethodManager;

    /**
     * Finished tokens in entry order. They alternate number, operator, starting with a number,
     * because clickAdd and clickSub only push a non-empty input followed by its operator, and
     * delNumber removes them in the same pairs.
     */
    private List<Token> operations;
    /**
     * Text of the number being typed, with grouping commas (for example "12,345.6"); empty means
     * nothing is pending. Each parse strips the commas before calling Double.valueOf.
     */
    private String input;
    /**
     * Set after a result or an existing amount is shown, so the next digit, point or delete starts
     * a fresh number instead of extending the shown one.
     */
    private boolean resetOnInput;
    /**
     * Built with US symbols, so the comma and point that the parsing code strips and looks for
     * never depend on the device locale.
     */
    private DecimalFormat decimalFormat;

    private String category;
    /**
     * The same list object is handed to CategoryAdapter, so filling it in place and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    private List<String> categories;

    /**
     * cost may be null to create a new entry. needService makes saveCost hand the cost to
     * PostTimeService instead of posting it directly. initViews reads the extras back under the
     * same keys.
     */
    public static Intent createIntent(Activity activity, MiniTimeLover lover, @Nullable MiniTimeCost cost, boolean needService) {
        Intent intent = new Intent(activity, TimeCostPostActivity.class);
        intent.putExtra("lover", lover);
        intent.putExtra("cost", cost);
        intent.putExtra("need_service", needService);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_cost_post);
        initViews();
        loadCategories();
    }

    /**
     * Tapping the root closes the soft keyboard and slides the number pad back into place.
     */
    @OnClick(R.id.fl_root)
    void touchOutside() {
        hideKeyboard();
        showNumberKeyboard();
    }

    /**
     * Moves the pad down by its own height with no animation, and dims the amount to show it is
     * not being edited; showNumberKeyboard animates it back to 0.
     */
    private void hideNumberKeyboard() {
        numberKeyboardGL.setTranslationY(numberKeyboardGL.getHeight());
        priceTV.setAlpha(0.4f);
    }

    void showNumberKeyboard() {
        numberKeyboardGL.animate().translationY(0).setDuration(300).start();
        priceTV.setAlpha(1f);
    }

    /**
     * Focus moves to the title's parent so the title no longer holds it after the soft keyboard is
     * hidden.
     */
    @OnClick(R.id.edt_price)
    void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(titleET.getWindowToken(), 0);
        ((ViewGroup) titleET.getParent()).requestFocus();
    }

    /**
     * The digit comes from the key's tag. After a result, the first digit replaces the shown
     * number.
     */
    @OnClick({R.id.tv_number_0, R.id.tv_number_1, R.id.tv_number_2, R.id.tv_number_3, R.id.tv_number_4, R.id.tv_number_5, R.id.tv_number_6, R.id.tv_number_7, R.id.tv_number_8, R.id.tv_number_9})
    void clickNumber(View view) {
        if (resetOnInput) {
            input = "";
        }
        String digits = input.replace(",", "");
        if (digits.contains(".")) {
            // Counts the digits after the point: for "3.25" that is 4 - 1 - 1 = 2, so a third
            // decimal is refused.
            if(digits.length() - digits.indexOf(".") - 1 >= 2){
                return;
            }
        } else {
            // Keeps at most 8 integer digits, which keeps typed amounts below the 100000000
            // ceiling that calculate clamps to.
            if(digits.length() >= 8){
                return;
            }
        }
        String number = (String) view.getTag();
        // A 0 after the point is appended as raw text because formatting drops trailing zeros:
        // "1." plus "0" would format back to "1". Other digits go through the formatter, which
        // re-inserts grouping, so "1234" plus "5" becomes "12,345".
        if (digits.contains(".") && "0".equals(number)) {
            input += number;
        } else {
            digits += number;
            input = decimalFormat.format(Double.valueOf(digits));
        }
        refreshDisplay();
        resetOnInput = false;
    }

    /**
     * An operator needs a pending number. With empty input, for example straight after another
     * operator, the press is ignored, so two operators never sit side by side. After equals, input
     * holds the result, so + chains from it.
     */
    @OnClick(R.id.tv_number_add)
    void clickAdd() {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            Token token = new Token(Double.valueOf(input.replace(",", "")));
            operations.add(token);
            input = "";
        }
        operations.add(new Token(Token.Kind.add));
        refreshDisplay();
        resetOnInput = false;
    }

    /**
     * Same as clickAdd, but it pushes a subtraction.
     */
    @OnClick(R.id.tv_number_sub)
    void clickSub() {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            Token token = new Token(Double.valueOf(input.replace(",", "")));
            operations.add(token);
            input = "";
        }
        operations.add(new Token(Token.Kind.sub));
        refreshDisplay();
        resetOnInput = false;
    }

    /**
     * Adds at most one point per number. Empty input with no tokens starts "0.". Empty input
     * straight after an operator is refused.
     */
    @OnClick(R.id.tv_number_point)
    void clickPoint() {
        if (resetOnInput) {
            input = "";
        }
        if (input.contains(".")) {
            return;
        }
        if (TextUtils.isEmpty(input) && !operations.isEmpty() && operations.get(operations.size() - 1).kind != Token.Kind.number) {
            return;
        }
        if (TextUtils.isEmpty(input)) {
            input += "0";
        }
        input += ".";
        refreshDisplay();
        resetOnInput = false;
    }

    /**
     * Works as backspace on the pending number. Straight after a result, it clears the whole
     * number instead.
     */
    @OnClick(R.id.tv_number_del)
    void delNumber() {
        if (resetOnInput) {
            input = "";
            refreshDisplay();
            resetOnInput = false;
            return;
        }
        if (TextUtils.isEmpty(input)) {
            if (operations.isEmpty()) {
                return;
            }
            // With no pending input, delete steps back into the token list: an operator is
            // removed and the number before it becomes editable input again.
            Token last = operations.remove(operations.size() - 1);
            if (last.kind != Token.Kind.number) {
                if (!operations.isEmpty() && operations.get(operations.size() - 1).kind == Token.Kind.number) {
                    input = decimalFormat.format(operations.remove(operations.size() - 1).value);
                }
                refreshDisplay();
                return;
            } else {
                // The number is reformatted as input text before its last char is trimmed.
                input = decimalFormat.format(last.value);
            }
        }
        // Trims one character from the comma-free text and reformats it: "12,345" becomes "1234"
        // and then "1,234". Deleting from "1.5" leaves "1.", which formats to "1", so the point
        // goes too.
        String digits = input.replace(",", "");
        digits = digits.substring(0, digits.length() - 1);
        if (TextUtils.isEmpty(digits)) {
            input = "";
        } else {
            input = decimalFormat.format(Double.valueOf(digits));
        }
        refreshDisplay();
        resetOnInput = false;
    }

    @OnClick(R.id.tv_number_clear)
    void clearNumber() {
        operations.clear();
        input = "";
        refreshDisplay();
        resetOnInput = false;
    }

    /**
     * Evaluates strictly left to right. Tokens 10, +, 5, -, 3 give 10, then 15, then 12. Pending
     * input is pushed first. A trailing operator with nothing after it adds nothing, because its
     * inner loop finds no number token.
     */
    @OnClick(R.id.tv_number_equal)
    void calculate() {
        if (!TextUtils.isEmpty(input)) {
            Token token = new Token(Double.valueOf(input.replace(",", "")));
            operations.add(token);
            input = "";
        }
        double result = 0;
        Iterator<Token> iterator = operations.iterator();
        while (iterator.hasNext()) {
            Token next = iterator.next();
            switch (next.kind) {
                case number:
                    result = next.value;
                    break;
                case add:
                    // Skips ahead to the next number token and applies it; the outer loop then
                    // resumes after that token.
                    while (iterator.hasNext()) {
                        Token operand = iterator.next();
                        if (operand.kind == Token.Kind.number) {
                            result += operand.value;
                            break;
                        }
                    }
                    break;
                case sub:
                    while (iterator.hasNext()) {
                        Token operand = iterator.next();
                        if (operand.kind == Token.Kind.number) {
                            result -= operand.value;
                            break;
                        }
                    }
                    break;
            }
        }
        // Results of 100000000 or more are capped at the largest value with 8 integer digits, and
        // negative results become 0.
        if (result >= 100000000) {
            result = 99999999.99;
        }
        if (result < 0) {
            result = 0;
        }
        operations.clear();
        input = decimalFormat.format(result);
        refreshDisplay();
        // The result becomes editable input, and resetOnInput makes the next digit replace it.
        resetOnInput = true;
    }

    /**
     * Tokens 10, + with input "5" are still an open expression, so calculate turns them into input
     * "15" before validation. With no tokens, the typed input is used as it is.
     */
    @OnClick(R.id.iv_number_ok)
    void clickPost() {
        if (operations.size() > 1) {
            calculate();
        }
        if (validateInput()) {
            saveCost();
        }
    }

    @OnClick(R.id.iv_number_close)
    void close() {
        finish();
    }

    /**
     * Plays the same pair of animations as on open, on every finish including after a save.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
    }

    /**
     * Extras are read and ButterKnife.bind runs before any view field is touched. Steps that need
     * measured sizes or a focusable window run in posted runnables, after layout.
     */
    private void initViews() {
        overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");
        cost = (MiniTimeCost) getIntent().getSerializableExtra("cost");
        needService = getIntent().getBooleanExtra("need_service", false);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        operations = new ArrayList<>();
        input = "";
        // "#,###.##" groups thousands and keeps up to two decimals, dropping trailing zeros:
        // 1234.5 formats as "1,234.5" and 3.0 as "3".
        decimalFormat = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US));
        resetOnInput = false;
        categories = new ArrayList<>();
        ButterKnife.bind(this);
        if (cost != null) {
            titleET.setText(cost.getContent());
            titleET.setSelection(titleET.getText().length());
            // The existing amount is formatted before the rounding mode is set, so this one value
            // uses the default rounding mode.
            input = decimalFormat.format(cost.takeDecimalCost());
            category = cost.getCategory();
            resetOnInput = true;
        } else {
            // A blank cost is filled in by saveCost, and isNew picks the create endpoint over the
            // update one.
            cost = new MiniTimeCost();
            isNew = true;
        }
        // Rounds to the nearest cent, so a tiny binary error in a sum does not drop a cent.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // The title's Next action moves on to the number pad.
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
        // Makes the amount at least as wide as its scroll container, once the container has a
        // measured width.
        priceTV.post(new Runnable() {
            @Override
            public void run() {
                priceTV.setMinWidth(((ViewGroup) priceTV.getParent()).getWidth());
            }
        });
        // Keeps the two keyboards apart: the number pad hides while the soft keyboard is up and
        // returns when it goes.
        ViewUtils.setKeyboardListener(this, new ViewUtils.SoftKeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    hideNumberKeyboard();
                } else {
                    showNumberKeyboard();
                }
            }
        });
        typeRecycler.setLayoutManager(new FullyGridLayoutManager(this, 6));
        typeRecycler.setAdapter(new CategoryAdapter());
        typeRecycler.setItemAnimator(new DefaultItemAnimator());
        typeRecycler.addItemDecoration(new ItemDecoration(this).spanCount(6));
        refreshDisplay();
        titleET.post(new Runnable() {
            @Override
            public void run() {
                titleET.requestFocus();
                inputMethodManager.showSoftInput(titleET, 0);
            }
        });
        // Hiding waits for layout because getHeight returns 0 before the pad is measured.
        numberKeyboardGL.post(new Runnable() {
            @Override
            public void run() {
                hideNumberKeyboard();
            }
        });
    }

    /**
     * Replaces the category list and refreshes the grid. When no category is selected yet, as for
     * a new cost, the last one becomes the default. A failure is ignored, so the grid stays as it
     * was.
     */
    private void loadCategories() {
        ApiClient.get("/timeCost/category/list", (Map) null, new ListCallback<String>(String.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(List<String> list) {
                categories.clear();
                if (list != null) {
                    categories.addAll(list);
                }
                if(category == null && !categories.isEmpty()){
                    category = categories.get(categories.size() - 1);
                }
                typeRecycler.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the whole expression: each token re-formatted, followed by the raw input. Tokens 1200
     * and + with input "3.5" show "1,200+3.5". Confirm shows only while a number is pending, and
     * equals only once there are two or more tokens.
     */
    private void refreshDisplay() {
        StringBuilder builder = new StringBuilder();
        for (Token token : operations) {
            switch (token.kind) {
                case number:
                    builder.append(decimalFormat.format(token.value));
                    break;
                case add:
                    builder.append("+");
                    break;
                case sub:
                    builder.append("-");
                    break;

            }
        }
        showPrice(builder.toString() + input);
        okIV.setVisibility(TextUtils.isEmpty(input) ? View.GONE : View.VISIBLE);
        equalTV.setVisibility(operations.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Empty text shows "0.00". Each match is a point followed by digits; the span starts one
     * character later, so only the digits shrink to two thirds. In "12.50+3.2", both "50" and "2"
     * get smaller.
     */
    private void showPrice(String priceText) {
        if (TextUtils.isEmpty(priceText)) {
            priceText = "0.00";
        }
        Pattern pattern = Pattern.compile("[\\\\.]\\d+");
        Spannable spannable = new SpannableString(priceText);
        Matcher matcher = pattern.matcher(priceText);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.66f);
            spannable.setSpan(sizeSpan, start + 1, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        priceTV.setText(spannable);
        // Scrolls to the right end after layout, so the latest digits stay in view.
        priceSV.post(new Runnable() {
            @Override
            public void run() {
                priceSV.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Checks the description first and then the amount, and shows a toast for the first one that
     * is missing. An amount of "0" passes, since only empty input is refused.
     */
    private boolean validateInput() {
        if (titleET.getText().length() == 0) {
            ToastUtil.show(this, "请输入描述");
        } else if (TextUtils.isEmpty(input)) {
            ToastUtil.show(this, "请输入金额");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Copies the form into cost and parses the amount from input with the commas removed. With
     * needService, the cost goes to PostTimeService and the screen closes at once. Otherwise it is
     * posted to the create or update endpoint depending on isNew. A non-null reply is returned as
     * RESULT_OK data under "cost" before finishing. On failure the screen stays open.
     */
    private void saveCost() {
        cost.setLoverId(lover.getId());
        cost.setCid(DalneLixApplicationLike.user.getId());
        cost.setContent(titleET.getText().toString());
        cost.setCategory(category);
        cost.putDecimalCost(Double.valueOf(input.replace(",", "")));
        if (needService) {
            PostTimeService.start(this, cost, 4, null);
            finish();
        } else {
            ApiClient.post(isNew ? "/timeCost" : "/timeCost/update", cost, null, new ApiCallback(MiniTimeCost.class) {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(Object object) {
                    handleCost((MiniTimeCost) object);
                }

                public void handleCost(MiniTimeCost cost) {
                    if (cost != null) {
                        ToastUtil.show(TimeCostPostActivity.this, "保存成功");
                        Intent result = new Intent();
                        result.putExtra("cost", cost);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * One element of the expression: a number holding value, or an operator whose value stays 0.
     */
    public static class Token {
        public enum Kind {
            number, add, sub
        }

        Kind kind;
        double value;

        public Token(Kind kind) {
            this.kind = kind;
        }

        public Token(double value) {
            this.kind = Kind.number;
            this.value = value;
        }

        @Override
        public String toString() {
            switch (kind) {
                case number:
                    return "" + value;
                case add:
                    return "+";
                case sub:
                    return "-";
            }
            return "";
        }
    }

    /**
     * Binds the shared categories list. The row whose text equals the selected category is marked.
     * A click makes that row the selection and rebinds every row, so the previous mark is cleared.
     * Duplicate names would both show as selected.
     */
    private class CategoryAdapter extends BaseRecyclerAdapter<String> {

        public CategoryAdapter() {
            super(TimeCostPostActivity.this, categories);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_time_cost_post_type_item;
        }

        @Override
        public void onBindItem(AdapterViewHolder holder, String category, int position) {
            holder.setText(R.id.tv_content, category);
            if (category.equals(TimeCostPostActivity.this.category)) {
                ViewUtils.markSelected(holder.itemView);
            } else {
                ViewUtils.markUnselected(holder.itemView);
            }
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, String category, int position) {
            TimeCostPostActivity.this.category = category;
            notifyDataSetChanged();
        }
    }

}
