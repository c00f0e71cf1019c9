/*
 * Shows filter groups as list rows, each with a title, the chosen option, an arrow and a hidden
 * option list that opens like an accordion. groupPosition names the one open group, or -1 for
 * none. The caller sets it and calls refresh; getView then shows that group's list and records it
 * as currentFooter. Picking an option stores its index in the shared FilterResult and redraws. It
 * then starts a collapse animation whose end resets groupPosition and redraws again. Groups 0 to 5
 * map in order to the area, business, hotel type, tag, price and table indexes.
 */
package com.selnoto.android.ui.expandablelistview;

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
 * 供筛选器使用的ExpandableListView
 */
public class FilterExpandableListView extends ListView {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index of the open group, or -1 when all are collapsed; both adapters read it to choose
     * arrows, visibility and highlighting.
     */
    private int groupPosition;
    private AreaSelectListener areaListener;
    private FilterResult filterResult;
    private List<String> groupTitles = new ArrayList<String>();
    private List<List<String>> groupOptions = new ArrayList<List<String>>();
    /**
     * Option-list container of the open group, recorded by GroupAdapter.getView and animated by
     * collapseGroup; null when nothing is open.
     */
    private View currentFooter = null;
    private GroupAdapter groupAdapter;

    public FilterExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupPosition = -1;
    }

    /**
     * The lists and the result are replaced on every call, and the adapter reads them on its next
     * draw. The adapter is built and the listener stored only on the first call. Later calls keep
     * the first listener and need refresh to redraw.
     */
    public void setFilterDataWithListener(List<String> groupTitles, List<List<String>> groupOptions,
                                          FilterResult filterResult, AreaSelectListener areaListener) {
        this.groupTitles = groupTitles;
        this.groupOptions = groupOptions;
        this.filterResult = filterResult;
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter();
            this.setAdapter(groupAdapter);
            this.areaListener = areaListener;
        }
    }

    /**
     * Reuses the listener already stored, so it suits calls made after setFilterDataWithListener
     * has run once.
     */
    public void setFilterData(List<String> groupTitles, List<List<String>> groupOptions, FilterResult filterResult) {
        this.setFilterDataWithListener(groupTitles, groupOptions, filterResult, areaListener);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    /**
     * Setting -1 also forgets currentFooter. Any other value leaves currentFooter unchanged until
     * the next draw of that group records its footer, so callers follow this with refresh.
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
        if (groupPosition == -1) {
            currentFooter = null;
        }
    }

    public View getCurrentFooterList() {
        return currentFooter;
    }

    /**
     * Needs setFilterData or setFilterDataWithListener to have run first, since the adapter is
     * created there.
     */
    public void refresh() {
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Marks nothing as expanded once the animation ends, so the redraw at that point shows
     * every group collapsed. currentFooter must already have been set by drawing the expanded
     * group.
     */
    private void collapseGroup() {
        AnswerExpandAnimation answerAnimation = new AnswerExpandAnimation(currentFooter, null);
        answerAnimation.setAnimationListener(new CollapseAnimationListener());
        currentFooter.startAnimation(answerAnimation);
    }

    /**
     * Listener for the collapse animation; it captures the group index when it is created at the
     * start of collapseGroup.
     */
    private class CollapseAnimationListener implements Animation.AnimationListener {

        /** The group being collapsed; a header tapped meanwhile stays open. */
        private final int collapsing = groupPosition;

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Example: group 2 is collapsing and the user opens group 4 before the animation ends.
            // groupPosition is now 4, not 2, so it is kept and the redraw shows group 4 open.
            if (groupPosition == collapsing) {
                groupPosition = -1;
            }
            // Redraws in both cases so arrows and option lists match the final groupPosition.
            groupAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Child views of one group row, cached in the row's tag so recycled rows skip the lookups.
     */
    private class GroupHolder {
        TextView title;
        TextView selectedText;
        ImageView arrow;
        ListView footerList;
    }

    private class GroupAdapter extends BaseAdapter {
        /**
         * Display width in pixels and density, read once at construction and used to measure
         * option lists at a fixed width.
         */
        private int screenWidth = 0;
        private float density = 0;

        public GroupAdapter() {
            super();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            density = dm.density;
        }

        @Override
        public int getCount() {
            return groupTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return getSelectedGroupTitle(position);
        }

        public String getSelectedGroupTitle(int position) {
            return groupTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            // Rows are recycled: a new row is inflated only when the list offers none, and
            // everything shown is rebound below.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.filter_group_temp, null);
                holder.title = (TextView) convertView.findViewById(R.id.filter_group_temp_title);
                holder.selectedText = (TextView) convertView.findViewById(R.id.filter_group_temp_selected);
                holder.arrow = (ImageView) convertView.findViewById(R.id.filter_group_temp_arrow);
                holder.footerList = (ListView) convertView.findViewById(R.id.filter_group_temp_footer_list);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.title.setText(groupTitles.get(position));
            // Picks the chosen option text from the FilterResult index for this group. For
            // example, position 2 with hotel type index 3 shows groupOptions.get(2).get(3). Each
            // index must lie within its group's option list, and positions above 5 set no text.
            switch (position) {
                case 0:
                    holder.selectedText.setText(groupOptions.get(position).get(filterResult.getAreaIndex()));
                    break;
                case 1:
                    holder.selectedText.setText(groupOptions.get(position).get(filterResult.getBusinessIndex()));
                    break;
                case 2:
                    holder.selectedText.setText(groupOptions.get(position).get(filterResult.getHotelTypeIndex()));
                    break;
                case 3:
                    holder.selectedText.setText(groupOptions.get(position).get(filterResult.getTagIndex()));
                    break;
                case 4:
                    holder.selectedText.setText(groupOptions.get(position).get(filterResult.getPriceIndex()));
                    break;
                case 5:
                    holder.selectedText.setText(groupOptions.get(position).get(filterResult.getTableIndex()));
                    break;
                default:
                    break;
            }
            if (groupPosition == position) {
                holder.arrow.setImageResource(R.drawable.arrow_up_gray);
            } else {
                holder.arrow.setImageResource(R.drawable.arrow_down_gray);
            }
            // A new option adapter holding this group's options is built on every bind.
            final OptionAdapter optionAdapter = new OptionAdapter(groupOptions.get(position));
            holder.footerList.setAdapter(optionAdapter);
            holder.footerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int p,
                                        long id) {
                    // Switches on groupPosition rather than this row's position: only the open
                    // group's option list is visible, so the open group is the one clicked.
                    switch (groupPosition) {
                        case 0:
                            filterResult.setAreaIndex(p);
                            // Only the first group notifies the area listener, passing the chosen
                            // option index.
                            areaListener.onAreaSelected(p);
                            break;
                        case 1:
                            filterResult.setBusinessIndex(p);
                            break;
                        case 2:
                            filterResult.setHotelTypeIndex(p);
                            break;
                        case 3:
                            filterResult.setTagIndex(p);
                            break;
                        case 4:
                            filterResult.setPriceIndex(p);
                            break;
                        case 5:
                            filterResult.setTableIndex(p);
                            break;
                        default:
                            break;
                    }
                    // Redraws so the selected text and highlight show the new choice, then
                    // animates the open group's recorded footer shut.
                    GroupAdapter.this.notifyDataSetChanged();
                    collapseGroup();
                }
            });

            // Adds each option's measured height (measured with unspecified size, spec 0) plus one
            // divider, so the inner list has room for every option; e.g. 4 options of 40 px with a
            // 1 px divider give 164 px.
            int footerListHeight = 0;
            for (int i = 0; i < optionAdapter.getCount(); i++) {
                View listItem = optionAdapter.getView(i, null, holder.footerList);
                listItem.measure(0, 0);
                footerListHeight += listItem.getMeasuredHeight() + holder.footerList.getDividerHeight();
            }
            RelativeLayout footerLayout = (RelativeLayout) convertView.findViewById(R.id.filter_group_temp_footer);
            // Measures the footer at an exact width of the screen less 10 dp, e.g. 1080 px at
            // density 3 gives 1050 px, with unspecified height.
            footerLayout.measure(
                    View.MeasureSpec.makeMeasureSpec((int) (screenWidth - 10 * density),
                            View.MeasureSpec.EXACTLY), 0);
            LinearLayout.LayoutParams answerLp = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
            answerLp.height = footerListHeight;
            // Open group: bottom margin 0, visible, and recorded as currentFooter for
            // collapseGroup. Other groups: a bottom margin of minus the height and gone, e.g. -164
            // for the 164 px list above.
            if (groupPosition == position) {
                answerLp.bottomMargin = 0;
                footerLayout.setVisibility(View.VISIBLE);
                currentFooter = footerLayout;
            } else {
                answerLp.bottomMargin = -answerLp.height;
                footerLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Adapter for one group's option list; it holds the options passed in, while highlighting
     * follows the open group.
     */
    private class OptionAdapter extends BaseAdapter {

        private List<String> options;

        public OptionAdapter(List<String> options) {
            super();
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return getOptionText(position);
        }

        public String getOptionText(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Option rows are plain text views with pixel padding, styled once when created;
                // text, background and color are reset on every bind so recycled rows show the
                // right state.
                convertView = new TextView(context);
                ((TextView) convertView).setPadding(50, 10, 0, 10);
                ((TextView) convertView).setTextSize(13);
                ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black));
            }
            ((TextView) convertView).setText(options.get(position));
            // Highlights the option whose index matches the open group's FilterResult index, using
            // the main color and white text; other options get the background color and lighter
            // text. Group numbers map as in GroupAdapter.getView.
            switch (groupPosition) {
                case 0:
                    if (filterResult.getAreaIndex() == position) {
                        ((TextView) convertView).setBackgroundResource(R.color.main_color);
                        ((TextView) convertView).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) convertView).setBackgroundResource(R.color.background);
                        ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black_light));
                    }
                    break;
                case 1:
                    if (filterResult.getBusinessIndex() == position) {
                        ((TextView) convertView).setBackgroundResource(R.color.main_color);
                        ((TextView) convertView).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) convertView).setBackgroundResource(R.color.background);
                        ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black_light));
                    }
                    break;
                case 2:
                    if (filterResult.getHotelTypeIndex() == position) {
                        ((TextView) convertView).setBackgroundResource(R.color.main_color);
                        ((TextView) convertView).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) convertView).setBackgroundResource(R.color.background);
                        ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black_light));
                    }
                    break;
                case 3:
                    if (filterResult.getTagIndex() == position) {
                        ((TextView) convertView).setBackgroundResource(R.color.main_color);
                        ((TextView) convertView).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) convertView).setBackgroundResource(R.color.background);
                        ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black_light));
                    }
                    break;
                case 4:
                    if (filterResult.getPriceIndex() == position) {
                        ((TextView) convertView).setBackgroundResource(R.color.main_color);
                        ((TextView) convertView).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) convertView).setBackgroundResource(R.color.background);
                        ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black_light));
                    }
                    break;
                case 5:
                    if (filterResult.getTableIndex() == position) {
                        ((TextView) convertView).setBackgroundResource(R.color.main_color);
                        ((TextView) convertView).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) convertView).setBackgroundResource(R.color.background);
                        ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black_light));
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

    }

    /**
     * Called when an option in group 0 is picked, with that option's index.
     */
    public interface AreaSelectListener {
        void onAreaSelected(int position);
    }

}
