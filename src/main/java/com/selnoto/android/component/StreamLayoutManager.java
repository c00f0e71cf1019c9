/*
 * Lays out a vertical list as justified rows. Consecutive items with an aspect ratio from
 * SizeProvider share a row whose height makes their widths plus spacing fill the inner width. An
 * item with ratio -1 sits alone at its own measured size. Each full layout runs measureAllRows
 * over every item, storing a packed group id per position (row index in the upper bits, height in
 * the low 16). recycleAndFill then attaches only the rows that overlap the visible window.
 * setSizeProvider must be called before the first layout, since layoutRow and layoutGroup call the
 * provider directly.
 */
package com.selnoto.android.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

public class StreamLayoutManager extends RecyclerView.LayoutManager {
	private final String tag = this.getClass().getSimpleName();

	public interface SizeProvider {
		/**
		 * Returns width divided by height for the item at position, or -1 for an item that is
		 * measured at its natural size on its own row.
		 */
		float getAspectRatio(int position);
	}

	/**
	 * Sets the height of a row whose items run out, or reach a -1 item, before the height drops to
	 * maxHeight: true gives height 0, false gives maxHeight.
	 */
	private boolean fillRows;
	private int maxHeight;
	private int spacing;
	private SizeProvider sizeProvider;

	/**
	 * Index of the next row; reset to 0 at the start of each measureAllRows pass.
	 */
	private int groupIndex;
	/**
	 * Maps each adapter position to its row's packed id. Positions in one row share an id, and the
	 * index bits keep two rows of equal height distinct. A height above 65535 would spill into the
	 * index bits.
	 */
	private SparseArray<Integer> groupIds;

	/**
	 * Total height of all rows, spacing and top and bottom padding, in content coordinates.
	 */
	private int contentHeight;
	/**
	 * Pixels scrolled from the top; kept between 0 and contentHeight minus the view height.
	 */
	private int scrollOffset;

	public StreamLayoutManager(int maxHeight, int spacing) {
		this.maxHeight = maxHeight;
		this.spacing = spacing;
		this.fillRows = true;
		this.groupIds = new SparseArray<>();
		this.scrollOffset = 0;
	}

	public void setFillRows(boolean fillRows) {
		this.fillRows = fillRows;
	}

	public void setSizeProvider(SizeProvider sizeProvider) {
		this.sizeProvider = sizeProvider;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
		super.onAdapterChanged(oldAdapter, newAdapter);
		this.scrollOffset = 0;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (getItemCount() <= 0) {
			// an emptied adapter takes the shown rows off and drops their measured groups
			removeAndRecycleAllViews(recycler);
			groupIds.clear();
			return;
		}
		// The pre-layout pass is skipped, so only the real layout places views.
		if (state.isPreLayout()) {
			return;
		}

		// Every layout scraps all views and re-measures every row from scratch, so the cost grows
		// with the item count. The fill then uses dy 0 at the current offset.
		detachAndScrapAttachedViews(recycler);
		measureAllRows(recycler, state);
		recycleAndFill(recycler, state, 0);
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Example: contentHeight 3000, view height 1000, offset 1900 and dy 300 request 2200,
		// which is clamped to 2000, so only 100 is consumed and returned. When the content is
		// shorter than the view, maxOffset is negative and the target becomes 0.
		int requestedOffset = scrollOffset + dy;
		int maxOffset = contentHeight - getHeight();
		int targetOffset = Math.max(0, Math.min(requestedOffset, maxOffset));
		dy = targetOffset - scrollOffset;

		// The fill runs before scrollOffset changes: new rows are placed against the old offset,
		// then offsetChildrenVertical moves them together with the rows already attached.
		recycleAndFill(recycler, state, dy);

		scrollOffset = targetOffset;
		offsetChildrenVertical(-dy);

		return dy;
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public void scrollToPosition(int position) {
		// Only position 0 is supported; any other position is ignored.
		if (position == 0) {
			scrollOffset = 0;
			requestLayout();
		}
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	private void recycleAndFill(RecyclerView.Recycler recycler, RecyclerView.State state, int dy) {
		// The visible window [floor, ceil] is in content coordinates, at the offset the scroll is
		// about to reach.
		int floor = Math.max(getPaddingTop(), scrollOffset + dy);
		int ceil = floor + getHeight();

		// first recycle items that are no longer on the screen
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// getTop is relative to the view, so adding scrollOffset converts it to content
			// coordinates.
			int childTop = scrollOffset + child.getTop();
			int childBottom = scrollOffset + child.getBottom();
			if (childBottom < floor || childTop > ceil) {
				removeAndRecycleView(child, recycler);
			}
		}

		// then layout those items that should be displayed on the screen
		SparseIntArray positions = new SparseIntArray();
		int y = getPaddingTop();
		int previousGroupId = -1;
		// assignGroup fills positions 0..n-1 without gaps, so index i is also the adapter
		// position. A row's content y is recorded at its first position, and only for rows that
		// overlap the window.
		for (int i = 0; i < groupIds.size(); i++) {
			int groupId = groupIds.get(i);
			if (groupId != previousGroupId) {
				int groupHeight = unpackHeight(groupId);
				if (y + groupHeight > floor && y < ceil) {
					positions.put(i, y);
				}
				previousGroupId = groupId;
				y += groupHeight + spacing;
			}
		}
		for (int i = 0; i < positions.size(); i++) {
			int position = positions.keyAt(i);
			y = positions.get(position);
			// A row whose first item is already attached is treated as fully laid out and skipped.
			if (findViewByPosition(position) == null) {
				layoutGroup(recycler, position, y - scrollOffset);
			}
		}
	}

	private void measureAllRows(RecyclerView.Recycler recycler, RecyclerView.State state) {
		groupIndex = 0;
		groupIds.clear();
		contentHeight = 0;

		int start = 0;
		int end = getItemCount() - 1;
		int y = getPaddingTop();
		while (start <= end) {
			int[] group = layoutRow(recycler, start, end, y);
			start = group[0] + 1;
			y += group[1] + spacing;
		}
		// Drops the spacing added after the last row and adds bottom padding; two rows of 200 with
		// spacing 10 and no padding give 410.
		contentHeight = y - spacing + getPaddingBottom();
	}

	private int[] layoutRow(RecyclerView.Recycler recycler, int start, int end, int y) {
		int endLimit = start;
		int rowHeight = 0;
		// When the first item's ratio is -1, that item forms a one-item row at its measured
		// height.
		float aspectRatioSum = sizeProvider.getAspectRatio(start);
		if (aspectRatioSum == -1) {
			rowHeight = measureSingleItem(recycler, start, y, true);
		} else {
			endLimit = end;
			aspectRatioSum = 0;
			for (int i = start; i <= end; i++) {
				float aspectRatio = sizeProvider.getAspectRatio(i);
				if (aspectRatio == -1) {
					// the row stops before an item without an aspect ratio
					endLimit = i - 1;
					break;
				}
				aspectRatioSum += aspectRatio;
				// Example: inner width 1000, spacing 10, maxHeight 300, ratios 1.5, 1.0 and 1.0.
				// The heights come out as 666, 396 and then 980/3.5 = 280, which is within 300, so
				// the three items form a row 280 high with widths 420, 280 and 280.
				int spacingSum = (i - start) * spacing;
				int heightSum = getInnerWidth() - spacingSum;
				float itemHeight = heightSum / aspectRatioSum;
				if (itemHeight <= this.maxHeight) {
					rowHeight = (int) itemHeight;
					if (rowHeight != 0) {
						endLimit = i;
					}
					break;
				}
			}
			// A height of 0 here means the loop never got within maxHeight, and fillRows then
			// decides the height.
			if (rowHeight == 0) {
				rowHeight = fillRows ? 0 : maxHeight;
			}
		}
		assignGroup(start, endLimit, rowHeight);
		return new int[] { endLimit, rowHeight };
	}

	private void layoutGroup(RecyclerView.Recycler recycler, int start, int y) {
		// Items with ratio -1 are measured again here and stay attached, since recycle is false.
		if (sizeProvider.getAspectRatio(start) == -1) {
			measureSingleItem(recycler, start, y, false);
			return;
		}
		int groupId = groupIds.get(start);
		int itemHeight = unpackHeight(groupId);
		// Scans forward from the row's first position to the last position that shares its group
		// id.
		int end = groupIds.size() - 1;
		for (int i = start + 1; i < groupIds.size(); i++) {
			if (groupIds.get(i) != groupId) {
				end = i - 1;
				break;
			}
		}
		layoutItems(recycler, start, end, y, itemHeight);
	}

	private void layoutItems(RecyclerView.Recycler recycler, int leftLimit, int rightLimit, int y, int itemHeight) {
		int x = getPaddingLeft();
		for (int i = leftLimit; i <= rightLimit; i++) {
			View child = recycler.getViewForPosition(i);
			addView(child);
			// The width is truncated to whole pixels, so a row may end a few pixels short of the
			// right edge.
			int itemWidth = (int) (itemHeight * sizeProvider.getAspectRatio(i));
			child.measure(
					View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
			Rect decorations = new Rect(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			layoutDecorated(child, decorations.left, decorations.top, decorations.right, decorations.bottom);
			x += child.getMeasuredWidth() + spacing;
		}
	}

	/**
	 * With recycle true, which is used while measuring rows, the view is added and laid out only
	 * to read its height, then recycled at once.
	 */
	private int measureSingleItem(RecyclerView.Recycler recycler, int position, int y, boolean recycle) {
		int x = getPaddingLeft();
		View child = recycler.getViewForPosition(position);
		addView(child);
		measureChild(child, 0, 0);
		Rect decorations = new Rect(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		layoutDecorated(child, decorations.left, decorations.top, decorations.right, decorations.bottom);
		int height = child.getMeasuredHeight();
		if (recycle) {
			removeAndRecycleView(child, recycler);
		}
		return height;
	}

	private void assignGroup(int leftLimit, int rightLimit, int height) {
		for (int i = leftLimit; i <= rightLimit; i++) {
			// Example: groupIndex 3 with height 280 packs to (3 << 16) | 280 = 196888, and
			// unpackHeight recovers 280.
			int group = (groupIndex << 16) | height;
			groupIds.put(i, group);
		}
		groupIndex++;
	}

	private int getInnerHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int getInnerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Keeps the low 16 bits, where assignGroup stores the row height.
	 */
	private int unpackHeight(int len) {
		return len & 0xffff;
	}
}
