/*
 * Shows a two-column grid of jigsaw page templates from the requested theme plus the "Normal"
 * theme, and returns the tapped template to the caller. The templates are sorted and split into
 * groups by image count. loadTemplates builds three structures (groupStarts, groupCounts,
 * groupByPosition), and the span lookup, divider decoration, tabs and scroll listener all read
 * them. Tapping a tab jumps the grid to that group's first item. Ordinary scrolling moves the tab
 * highlight to the group of the first visible item, and isTabScrolling keeps the two from
 * fighting.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.model.invitation.InvitationPageTemplate;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.widget.UnkownTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationSelectTemplateActivity extends BaseActivity implements UnkownTabView.OnItemSelectListener
{
	/**
	 * The theme name travels as the "theme" extra and is read back in loadTemplates; the pick
	 * comes back with RESULT_OK in the "template" and "imageCount" extras.
	 */
	public static void start(Activity activity, String type, int requestCode)
	{
		Intent intent = new Intent(activity, InvitationSelectTemplateActivity.class);
		intent.putExtra("theme", type);
		activity.startActivityForResult(intent, requestCode);
	}

	@BindView(R.id.tab_view)
	UnkownTabView mTabView;
	@BindView(R.id.rv_template)
	RecyclerView mRvTemplate;

	private GridLayoutManager layoutManager;

	private Map<String, Uri> coverUris;

	private InvitationTheme theme;
	private List<InvitationPageTemplate> templates;
	/**
	 * Maps each adapter position to its group index; group indices count up from 0 in sorted
	 * order.
	 */
	private Map<Integer, Integer> groupByPosition;
	private List<Integer> groupStarts;
	/**
	 * Template count per group, indexed by group; its parity decides whether a group's last item
	 * fills the row.
	 */
	private List<Integer> groupCounts;
	/**
	 * True from a tab tap until scrolling goes idle, so scroll callbacks from the jump do not
	 * overwrite the tab the user picked.
	 */
	private boolean isTabScrolling;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_select_template);
		ButterKnife.bind(this);

		setupRecyclerView();
	}

	private void setupRecyclerView()
	{
		// Runs before the layout manager and adapter are attached, because the span lookup and
		// decoration index into the group data on the first layout pass.
		loadTemplates();
		layoutManager = new GridLayoutManager(this, 2);
		layoutManager.setSpanSizeLookup(new TemplateSpanSizeLookup());
		mRvTemplate.setLayoutManager(layoutManager);

		mRvTemplate.addItemDecoration(new TemplateDividerDecoration());
		mRvTemplate.addOnScrollListener(new TemplateScrollListener());
		mRvTemplate.setAdapter(new TemplateAdapter());
	}

	private void loadTemplates()
	{
		groupStarts = new ArrayList<>();
		groupCounts = new ArrayList<>();
		groupByPosition = new HashMap<>();
		templates = new ArrayList<>();
		coverUris = new HashMap<>();


		// The tabs follow the sorted group order: one image, two images, three or more, then text
		// only. onItemSelected uses the tab index directly as a group index.
		mTabView.setData(new String[]{"单图", "二图", "多图", "纯文字"}, null);
		mTabView.setOnItemSelectListener(this);

		theme = InvitationHelper.loadTheme(getIntent().getStringExtra("theme"));
		InvitationTheme normalTheme = InvitationHelper.loadTheme("Normal");

		templates.addAll(theme.getJigsawPageTemplates());
		templates.addAll(normalTheme.getJigsawPageTemplates());

		coverUris.putAll(InvitationHelper.buildTemplateExampleUris(this, theme));
		// Normal theme URIs go in last, so when a template name is shared they replace the theme's
		// URI.
		coverUris.putAll(InvitationHelper.buildTemplateExampleUris(this, normalTheme));

		Collections.sort(templates, new TemplateComparator());

		if (!templates.isEmpty())
		{
			// Example: sorted image counts [1,1,1,2,2,3,4,0] give groupStarts [0,3,5,7],
			// groupCounts [3,2,2,1] and groupByPosition 0,0,0,1,1,2,2,3. Each item either extends
			// the previous group, raising its count and copying its index, or opens a new group at
			// index previous+1.
			for (int i = 0; i < templates.size(); i++)
			{
				if (i > 0)
				{
					if (isSameGroup(templates.get(i), templates.get(i - 1)))
					{
						groupCounts.set(groupCounts.size() - 1, groupCounts.get(groupCounts.size() - 1) + 1);
						groupByPosition.put(i, groupByPosition.get(i - 1));
					}
					else
					{
						groupStarts.add(i);
						groupCounts.add(1);
						groupByPosition.put(i, groupByPosition.get(i - 1) + 1);
					}
				}
				else
				{
					groupStarts.add(i);
					groupCounts.add(1);
					groupByPosition.put(i, 0);
				}
			}
		}
	}

	// 图片数相同，或都在三张以上的模板归为同一组
	private boolean isSameGroup(InvitationPageTemplate thisTemplate, InvitationPageTemplate thatTemplate)
	{
		// The comparator places every template with three or more images side by side, so this
		// rule makes one group of them all; zero-image templates form their own group at the end.
		if (thisTemplate.getJigsawImageCount() != thatTemplate.getJigsawImageCount()
				&& thisTemplate.getJigsawImageCount() > 2 && thatTemplate.getJigsawImageCount() > 2)
		{
			return true;
		}
		else if (thisTemplate.getJigsawImageCount() == thatTemplate.getJigsawImageCount())
		{
			return true;
		}
		return false;
	}

	@OnClick(R.id.iv_close)
	public void onViewClicked()
	{
		finish();
	}

	@Override
	public void onItemSelected(int index)
	{
		// Set before the jump so onScrolled ignores it; onScrollStateChanged clears it when
		// scrolling goes idle or the user starts dragging.
		isTabScrolling = true;
		layoutManager.scrollToPositionWithOffset(groupStarts.get(index), 0);
	}

	private class TemplateAdapter extends RecyclerView.Adapter
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return inflateHolder(parent, viewType);
		}

		public ItemViewHolder inflateHolder(ViewGroup parent, int viewType)
		{
			return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_theme_template, parent, false), viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindHolder((ItemViewHolder) holder, position);
		}

		public void bindHolder(ItemViewHolder holder, final int position)
		{
			final InvitationPageTemplate template = templates.get(position);
			// Asks the same lookup the layout uses, so full-row items show the placeholder view
			// and half-width items hide it.
			int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(position);
			if (spanSize == 1)
			{
				holder.getView(R.id.iv_placeholder).setVisibility(View.GONE);
			}
			else
			{
				holder.getView(R.id.iv_placeholder).setVisibility(View.VISIBLE);
			}

			NetworkDraweeView coverView = (NetworkDraweeView) holder.getView(R.id.iv_cover);
			coverView.setUri(coverUris.get(template.getPageTemplate()));
			coverView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent data = new Intent();
					data.putExtra("template", template.getPageTemplate());
					data.putExtra("imageCount", template.getJigsawImageCount());
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}

		@Override
		public int getItemCount()
		{
			return templates.size();
		}
	}

	/**
	 * Each item takes one column, except that a group's last item takes both when the group count
	 * is odd, so every group starts on a new row.
	 */
	private class TemplateSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
	{
		@Override
		public int getSpanSize(int position)
		{
			// In the example, position 2 ends group 0 with count 3 and gets span 2; position 4
			// ends group 1 with count 2 and keeps span 1.
			if (position < templates.size() - 1)
			{
				// 组内最后一项，且该组数量为奇数时占满一行
				if (groupByPosition.get(position) != groupByPosition.get(position + 1)
						&& groupCounts.get(groupByPosition.get(position)) % 2 == 1)
				{
					return 2;
				}
			}
			else
			{
				// The final position ends its group, so it spans both columns when the group count
				// is odd, like the lone zero-image template at position 7 in the example.
				if (groupCounts.get(groupByPosition.get(position)) % 2 == 1)
				{
					return 2;
				}
			}
			return 1;
		}
	}

	/**
	 * Draws a divider bitmap under each group's last item and an end-of-list message under the
	 * final item; getItemOffsets reserves the bottom space for both.
	 */
	private class TemplateDividerDecoration extends RecyclerView.ItemDecoration
	{
		private Paint paint;
		private Bitmap dividerBitmap;

		public TemplateDividerDecoration()
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.parseColor("#c5c5c5"));
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(DensityUtil.spToPxGlobal(12));
			dividerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.invitation_template_divider);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
		{
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				int position = params.getViewLayoutPosition();
				if (position == templates.size() - 1)
				{
					// Drawn 18dp below the last item, inside its 42dp offset, starting 42dp left
					// of center.
					c.drawText("没有更多排版咯~", parent.getWidth() / 2 - DensityUtil.dpToPxGlobal(42), child.getBottom() + DensityUtil.dpToPxGlobal(18), paint);
				}
				else if (groupByPosition.get(position) != groupByPosition.get(position + 1))
				{
					// Drawn 25dp below the group's last item, inside the 58dp gap, starting 34dp
					// left of center.
					c.drawBitmap(dividerBitmap, parent.getWidth() / 2 - DensityUtil.dpToPxGlobal(34), child.getBottom() + DensityUtil.dpToPxGlobal(25), null);
				}
			}
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
			int position = params.getViewLayoutPosition();
			if (position == templates.size() - 1)
			{
				outRect.set(0, 0, 0, DensityUtil.dpToPxGlobal(42));
			}
			else if (groupByPosition.get(position) != groupByPosition.get(position + 1))
			{
				outRect.set(0, 0, 0, DensityUtil.dpToPxGlobal(58));
			}
		}
	}

	/**
	 * Templates with images come before zero-image ones. When both have three or more images,
	 * counts are ignored and templates that InvitationHelper.isNormalTemplate accepts go after the
	 * rest.
	 */
	private class TemplateComparator implements Comparator<InvitationPageTemplate>
	{
		@Override
		public int compare(InvitationPageTemplate lhs, InvitationPageTemplate rhs)
		{
			if (lhs.getJigsawImageCount() == 0)
			{
				if (rhs.getJigsawImageCount() == 0)
				{
					return 0;
				}
				else
				{
					return 1;
				}
			}
			else if (rhs.getJigsawImageCount() == 0)
			{
				return -1;
			}

			if (lhs.getJigsawImageCount() >= 3 && rhs.getJigsawImageCount() >= 3)
			{
				if (InvitationHelper.isNormalTemplate(lhs))
				{
					return InvitationHelper.isNormalTemplate(rhs) ? 0 : 1;
				}
				else if (InvitationHelper.isNormalTemplate(rhs))
				{
					return -1;
				}
				return 0;
			}
			// Reached when at least one count is below three; for example, lhs 2 against rhs 1
			// returns 1, so the single-image template comes first.
			return lhs.getJigsawImageCount() < rhs.getJigsawImageCount() ? -1 : lhs.getJigsawImageCount() == rhs.getJigsawImageCount() ? 0 : 1;
		}
	}

	private class TemplateScrollListener extends RecyclerView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) && isTabScrolling)
			{
				isTabScrolling = false;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			if (isTabScrolling)
			{
				return;
			}

			// The highlight follows the first visible item's group; position 5 in the example
			// selects tab index 2.
			int position = layoutManager.findFirstVisibleItemPosition();
			mTabView.setSelect(groupByPosition.get(position));
		}
	}
}
