/*
 * A ListView whose rows are filter groups; each row shows a title, the chosen option, an arrow,
 * and a nested option list that serves as a drop-down footer. setData supplies the titles, the
 * option list for each group, and a FilterResult holding the chosen index for each of groups 0 to
 * 5. groupPosition marks the one open group, or -1 for none, and getView lays out every row from
 * it: the open row's footer is shown and the others are hidden behind a negative bottom margin.
 * Picking an option writes its index into FilterResult, rebinds the rows, and animates the footer
 * closed, after which FooterAnimationListener clears groupPosition.
 */
package com.selnoto.android.widget.expandablelistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.model.FilterResult;

import java.util.ArrayList;
import java.util.List;

/**
 * listview 自定义展开效果
 */
public class FilterExpandableListView extends ListView {
    /**
     * Created by the first setData call and reused after that.
     */
    private GroupAdapter              groupAdapter;
    private List<String>              titles   = new ArrayList<String>();
    private List<List<String>>        details  = new ArrayList<List<String>>();
    private FilterResult              filterResult;
    private Context                   context;
    private LayoutInflater            inflater;
    /**
     * Index of the open group, or -1 when every group is closed.
     */
    private int                       groupPosition;
    /**
     * Footer layout of the open group, recorded by getView and animated closed by collapseFooter.
     */
    private View                      footerView        = null;
    /**
     * Told about picks in group 0 only.
     */
    private OnIndexSelectedListener   listener;

    public FilterExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts with no group open.
        this.groupPosition = -1;
    }

    public void setData(List<String> titles, List<List<String>> details, FilterResult filterResult,
            OnIndexSelectedListener listener) {
        this.titles = titles;
        this.details = details;
        this.filterResult = filterResult;
        // The adapter and listener are set only on the first call. Later calls swap the lists and
        // FilterResult and keep the first listener, and they don't notify the adapter; refresh
        // does that.
        if (this.groupAdapter == null) {
            this.groupAdapter = new GroupAdapter();
            this.setAdapter(groupAdapter);
            this.listener = listener;
        }
    }

    public void setData(List<String> titles, List<List<String>> details, FilterResult filterResult) {
        // Reuses the stored listener, which is still null if the four-argument form was never
        // called.
        setData(titles, details, filterResult, this.listener);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
        if (groupPosition == -1) {
            // Closing everything also forgets the recorded footer view.
            this.footerView = null;
        }
    }

    public View getCurrentFooterList() {
        // Footer of the open group, or null when none has been recorded.
        return footerView;
    }

    public void refresh() {
        // Valid only after setData has created the adapter.
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * groupPosition is cleared when the animation ends, so the footer stays drawn while it moves
     * and the refresh at the end draws every group closed.
     */
    private void collapseFooter() {
        ExpandAnswerAnimation ani = new ExpandAnswerAnimation(footerView, null);
        // The listener is built here so its field captures the group being closed at this moment.
        ani.setAnimationListener(new FooterAnimationListener());
        footerView.startAnimation(ani);
    }

    private class GroupAdapter extends BaseAdapter {
        /**
         * Screen width and density are read once, when the adapter is created, and used to size
         * each footer.
         */
        private int   screenWidth = 0;
        private float density     = 0;

        public GroupAdapter() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            density = dm.density;
        }

        @Override
        public int getCount() {
            // One row per title; details and the FilterResult indices are indexed by the same row
            // position.
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return getGroupTitle(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getGroupTitle(int generalPosition) {
            return titles.get(generalPosition);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                view = inflater.inflate(R.layout.filter_group_temp, null);
                holder.title = (TextView) view.findViewById(R.id.filter_group_temp_title);
                holder.selectedText = (TextView) view.findViewById(R.id.filter_group_temp_selected);
                holder.arrow = (ImageView) view.findViewById(R.id.filter_group_temp_arrow);
                holder.footerList = (ListView) view.findViewById(R.id.filter_group_temp_footer_list);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag();
            }
            // 设置基本值
            holder.title.setText(titles.get(position));
            // The row position picks which FilterResult index names the shown option; for example,
            // row 2 with hotel type index 1 shows details.get(2).get(1). Rows above 5 leave
            // selectedText unchanged.
            switch (position) {
            case 0:
                holder.selectedText.setText(details.get(position).get(
                        filterResult.getAreaIndex()));
                break;
            case 1:
                holder.selectedText.setText(details.get(position).get(
                        filterResult.getBusinessIndex()));
                break;
            case 2:
                holder.selectedText.setText(details.get(position).get(
                        filterResult.getHotelTypeIndex()));
                break;
            case 3:
                holder.selectedText.setText(details.get(position).get(
                        filterResult.getTagIndex()));
                break;
            case 4:
                holder.selectedText.setText(details.get(position).get(
                        filterResult.getPriceIndex()));
                break;
            case 5:
                holder.selectedText.setText(details.get(position).get(
                        filterResult.getTableIndex()));
                break;
            }

            // 设置箭头方向
            if (groupPosition == position) {
                // Only the open group gets the up arrow.
                holder.arrow.setImageResource(R.drawable.arrow_up_gray);
            } else {
                holder.arrow.setImageResource(R.drawable.arrow_down_gray);
            }
            // Each bind builds a new option adapter over this row's options.
            FooterItemAdapter footerAdapter = new FooterItemAdapter(details.get(position));
            holder.footerList.setAdapter(footerAdapter);
            // 点击条目的处理
            holder.footerList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 主page数据赋值
                    switch (groupPosition) {
                    case 0:
                        filterResult.setAreaIndex(position);
                        listener.onIndexSelected(position);
                        break;
                    case 1:
                        filterResult.setBusinessIndex(position);
                        break;
                    case 2:
                        filterResult.setHotelTypeIndex(position);
                        break;
                    case 3:
                        filterResult.setTagIndex(position);
                        break;
                    case 4:
                        filterResult.setPriceIndex(position);
                        break;
                    case 5:
                        filterResult.setTableIndex(position);
                        break;
                    }
                    // 刷新条目
                    GroupAdapter.this.notifyDataSetChanged();
                    // 合上表单
                    collapseFooter();
                }
            });

            // 计算内容高度
            int totalHeight = 0;
            // Sums each option's unconstrained height plus one divider; for example, 4 options of
            // 40px with a 1px divider give 164px.
            for (int i = 0; i < footerAdapter.getCount(); i++) {
                View item = footerAdapter.getView(i, null, holder.footerList);
                item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                totalHeight += item.getMeasuredHeight() + holder.footerList.getDividerHeight();
            }
            RelativeLayout footerLayout = (RelativeLayout) view
                    .findViewById(R.id.filter_group_temp_footer);
            // For example, 1080px wide at density 3 gives 1080 - 30 = 1050px.
            int widthSpec = MeasureSpec.makeMeasureSpec((int) (screenWidth - density * 10),
                    MeasureSpec.EXACTLY);// 这里求一个宽度，屏幕的宽度-10dp
            footerLayout.measure(widthSpec, MeasureSpec.UNSPECIFIED);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerLayout
                    .getLayoutParams();
            // The footer is made as tall as all its options, so the nested list shows every option
            // without scrolling.
            params.height = totalHeight;

            // 菜单是开的
            if (groupPosition == position) {
                // The open footer gets no offset and becomes the view collapseFooter animates.
                params.bottomMargin = 0;
                footerLayout.setVisibility(View.VISIBLE);
                footerView = footerLayout;
            } else {
                // 菜单是合的，把layout移到上面去
                params.bottomMargin = -params.height;
                footerLayout.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Renders one group's options; which option is highlighted depends on the open group.
     */
    private class FooterItemAdapter extends BaseAdapter {
        private List<String> items;

        public FooterItemAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int filterPosition, View convertView, ViewGroup parent) {
            TextView item;
            if (convertView == null) {
                item = new TextView(context);
                // Padding is in raw pixels, not dp.
                item.setPadding(50, 10, 0, 10);
                item.setTextSize(13);
                // This colour applies only to a fresh view; the switch below sets the final colour
                // on every bind.
                item.setTextColor(getResources().getColor(R.color.text_black));
            } else {
                item = (TextView) convertView;
            }
            item.setText(items.get(filterPosition));
            // Compares each option with the stored index of the open group, the only footer that
            // is visible. The match gets main_color with white text, and the rest get the
            // background colour with lighter text.
            switch (groupPosition) {
            case 0:
                if (filterResult.getAreaIndex() == filterPosition) {
                    item.setBackgroundResource(R.color.main_color);
                    item.setTextColor(Color.WHITE);
                } else {
                    item.setBackgroundResource(R.color.background);
                    item.setTextColor(getResources().getColor(R.color.text_black_light));
                }
                break;
            case 1:
                if (filterResult.getBusinessIndex() == filterPosition) {
                    item.setBackgroundResource(R.color.main_color);
                    item.setTextColor(Color.WHITE);
                } else {
                    item.setBackgroundResource(R.color.background);
                    item.setTextColor(getResources().getColor(R.color.text_black_light));
                }
                break;
            case 2:
                if (filterResult.getHotelTypeIndex() == filterPosition) {
                    item.setBackgroundResource(R.color.main_color);
                    item.setTextColor(Color.WHITE);
                } else {
                    item.setBackgroundResource(R.color.background);
                    item.setTextColor(getResources().getColor(R.color.text_black_light));
                }
                break;
            case 3:
                if (filterResult.getTagIndex() == filterPosition) {
                    item.setBackgroundResource(R.color.main_color);
                    item.setTextColor(Color.WHITE);
                } else {
                    item.setBackgroundResource(R.color.background);
                    item.setTextColor(getResources().getColor(R.color.text_black_light));
                }
                break;
            case 4:
                if (filterResult.getPriceIndex() == filterPosition) {
                    item.setBackgroundResource(R.color.main_color);
                    item.setTextColor(Color.WHITE);
                } else {
                    item.setBackgroundResource(R.color.background);
                    item.setTextColor(getResources().getColor(R.color.text_black_light));
                }
                break;
            case 5:
                if (filterResult.getTableIndex() == filterPosition) {
                    item.setBackgroundResource(R.color.main_color);
                    item.setTextColor(Color.WHITE);
                } else {
                    item.setBackgroundResource(R.color.background);
                    item.setTextColor(getResources().getColor(R.color.text_black_light));
                }
                break;

            }

            return item;
        }

    }

    /**
     * Caches a recycled row's child views so getView skips repeated lookups.
     */
    private class GroupViewHolder {
        TextView  title;
        TextView  selectedText;
        ImageView arrow;
        ListView  footerList;
    }

    private class FooterAnimationListener implements Animation.AnimationListener {

        /** The group being collapsed; a header tapped meanwhile stays open. */
        private final int collapsing = groupPosition;

        @Override
        public void onAnimationEnd(Animation animation) {
            // For example, if group 2 is collapsing and group 4 is opened meanwhile, groupPosition
            // is 4 here and is not reset.
            if (groupPosition == collapsing) {
                groupPosition = -1;
            }
            // Always rebinds, so the closed row gets its negative margin and hidden footer.
            groupAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    public interface OnIndexSelectedListener {
        /**
         * Receives the option index picked in group 0.
         */
        void onIndexSelected(int index);
    }
}
