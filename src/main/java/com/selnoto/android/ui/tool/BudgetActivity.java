/*
 * Turns a total wedding budget and a table count into a per-category price list. onClick checks
 * that both inputs are non-empty and non-zero, then calculate picks one row of budgetRatios and
 * writes a price into each of the twelve Budget entries built in onCreate. The adapter reads that
 * same shared list, so a refresh is all it needs after each calculation. The two consult views
 * either open StewardActivity or show a phone call dialog.
 */
package com.selnoto.android.ui.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.model.Budget;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a total wedding budget into fixed percentage shares chosen by table count and budget
 * tier.
 */
public class BudgetActivity extends ToolbarActivity implements View.OnClickListener {

	private EditText budgetInput;
	private EditText tableInput;

	private TextView calculateButton;

	private ListView listView;
	/**
	 * Names are fixed in onCreate; calculate overwrites only the prices, and the adapter reads
	 * name and price straight from this list.
	 */
	private List<Budget> budgets;

	private TextView consultNowView;
	private TextView consultFreeView;

	// 各分类预算所占比例，按桌数和总预算分档
	private int[][] budgetRatios = { { 20, 20, 18, 18, 6, 11, 10, 10, 4, 1, 1, 1 }, // 5桌以下
			{ 26, 26, 14, 15, 4, 12, 10, 10, 4, 1, 2, 2 }, // 1万
			{ 30, 30, 13, 14, 2, 12, 10, 10, 3, 2, 2, 2 }, // 1.5万
			{ 34, 34, 13, 13, 2, 11, 9, 9, 2, 2, 3, 2 }, // 2万
			{ 40, 40, 12, 12, 2, 10, 8, 8, 2, 2, 2, 2 }, // 2.5万
			{ 42, 42, 10, 11, 2, 10, 7, 7, 2, 3, 3, 3 }, // 3万
			{ 46, 46, 10, 11, 2, 9, 6, 5, 2, 3, 3, 3 }, // 5万
			{ 50, 50, 10, 10, 2, 8, 3, 4, 2, 4, 4, 3 } }; // 5万以上

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_budget);
		setTitle("结婚预算");

		// The order of the adds below fixes which ratio column each entry uses: the first entry
		// reads column 0, the per-table entry column 1, and so on up to column 11.
		budgets = new ArrayList<Budget>();
		Budget budget;

		budget = new Budget();
		budget.setName("婚宴总预算：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("每桌预算：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("婚纱&礼服：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("婚戒：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("新人饰品：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("摄影&摄像：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("乐队/司仪：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("捧花&花艺：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("婚礼蛋糕：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("请帖/婚礼卡片：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("喜糖回礼：");
		budgets.add(budget);

		budget = new Budget();
		budget.setName("其他(用车)：");
		budgets.add(budget);

		bindViews();
		EventTracker.onEvent(this, "进入结婚预算");
	}

	private void bindViews() {

		budgetInput = (EditText) findViewById(R.id.tool_budget_budget);
		tableInput = (EditText) findViewById(R.id.tool_budget_table);
		calculateButton = (TextView) findViewById(R.id.tool_budget_calculate);
		calculateButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.tool_budget_list);
		consultNowView = (TextView) findViewById(R.id.tool_budget_consult_now);
		consultFreeView = (TextView) findViewById(R.id.tool_budget_consult_free);
		consultNowView.setOnClickListener(this);
		consultFreeView.setOnClickListener(this);

		// The click listeners above are set before this check, so hiding these areas changes only
		// what is shown.
		if (CityHelper.isUnsupportedCity()) {
			findViewById(R.id.tool_budget_tips).setVisibility(View.GONE);
			findViewById(R.id.tool_budget_footer).setVisibility(View.GONE);
		}

	}

	// 计算结婚预算
	private void calculate() {
		// onClick has already rejected empty and zero input, but text too long for an int still
		// throws here.
		int budget = Integer.parseInt("" + budgetInput.getText());
		// onClick rejects a table count of zero, so the later division by table cannot divide by
		// zero.
		int table = Integer.parseInt("" + tableInput.getText());

		// Fewer than 5 tables always uses row 0, whatever the budget; otherwise the budget picks
		// rows 1 to 7.
		int tier = 0;
		// Example: 8 tables and 12000 skip row 0, fail budget < 10000 and pass budget < 15000, so
		// tier is 2.
		if (table < 5) { // 5桌以下
			tier = 0;
		} else if (budget < 1_0000) {
			tier = 1;
		} else if (budget < 1_5000) {
			tier = 2;
		} else if (budget < 2_0000) {
			tier = 3;
		} else if (budget < 2_5000) {
			tier = 4;
		} else if (budget < 3_0000) {
			tier = 5;
		} else if (budget < 5_0000) {
			tier = 6;
		} else if (budget >= 5_0000) {
			tier = 7;
		}

		// The list order must match the ratio columns; both hold 12 entries.
		for (int i = 0; i < budgets.size(); i++) {
			// Integer math rounds down, e.g. 40 * 23456 / 100 = 9382 for the 20000 to 24999 tier.
			budgets.get(i).setPrice(budgetRatios[tier][i] * budget / 100);
		}
		// Row 1 gets the banquet share again and is then split per table, e.g. 9382 / 10 = 938.
		budgets.get(1).setPrice(budgets.get(1).getPrice() / table);

		// The adapter is created on the first calculation, so the list stays empty until then.
		if (adapter == null) {
			adapter = new BudgetAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Stays null until the first successful calculate; after that, calculate reuses it and only
	 * calls notifyDataSetChanged.
	 */
	private BudgetAdapter adapter;

	/**
	 * Each row shows the entry at the same index in budgets, so the count always follows the
	 * list's size of twelve.
	 */
	private class BudgetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return budgets.size();
		}

		@Override
		public Object getItem(int position) {
			return budgets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new view is inflated only when none is passed in, and its two
			// TextViews are kept in the tag so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BudgetActivity.this).inflate(R.layout.tool_budget_temp, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tool_budget_temp_name);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.tool_budget_temp_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.nameView.setText(budgets.get(position).getName());
			// Prices are whole numbers from integer division and are shown with the 元 suffix.
			viewHolder.priceView.setText(budgets.get(position).getPrice() + "元");

			return convertView;
		}

	}

	private class ViewHolder {
		TextView nameView;
		TextView priceView;
	}

	@Override
	public void onClick(View c) {
		switch (c.getId()) {
		case R.id.tool_budget_calculate:
			// 点击计算按钮后，开始计算预算
			if (budgetInput.getText().length() == 0 || Integer.parseInt("" + budgetInput.getText()) == 0) {
				ToastUtil.makeText(this, "请输入您的总预算", Toast.LENGTH_SHORT).show();
				return;
			}
			// Zero tables must stop here because calculate divides the per-table share by the
			// table count.
			if (tableInput.getText().length() == 0 || Integer.parseInt("" + tableInput.getText()) == 0) {
				ToastUtil.makeText(this, "请输入总桌数", Toast.LENGTH_SHORT).show();
				return;
			}
			// calculate runs only after both inputs pass these checks, and it parses the text
			// again itself.
			calculate();
			// 收起键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(tableInput.getWindowToken(), 2);
			break;
		// Opens the steward screen and logs the entry channel as the budget page.
		case R.id.tool_budget_consult_now:
			startActivity(new Intent(this, StewardActivity.class));
			EventTracker.onEventWithAttribute(this, "进入结婚管家", "进入渠道", "结婚预算页");
			break;
		// The free consult option only shows PhoneCallDialog and logs no event.
		case R.id.tool_budget_consult_free:
			new PhoneCallDialog(this).show();
			break;
		}
	}

}
