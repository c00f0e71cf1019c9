/*
 * Lists wedding menus, each row showing a name, a price label, an arrow and a list of detail lines
 * beneath; one row is open at a time. groupPosition holds the open row, or -1 for none. It can be
 * passed in with the data or changed through setGroupPosition followed by refresh. getView splits
 * each menu's detail text into lines and sizes the detail list to fit them all. It shows that list
 * for the open row and records it as currentFooter, and hides it on the other rows.
 */
package com.selnoto.android.ui.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.common.mini.domain.MiniWeddingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class WeddingMenuExpandableListView extends ListView {
    private Context context;
    private LayoutInflater inflater;
    private int groupPosition;
    private List<MiniWeddingMenu> menus = new ArrayList<MiniWeddingMenu>();
    private View currentFooter = null;
    private MenuAdapter adapter;

    public WeddingMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupPosition = -1;
    }

    /**
     * Sets the open row together with the data (0 opens the first menu, -1 opens none) and
     * installs a new adapter.
     */
    public void setData(List<MiniWeddingMenu> menus, int groupPosition) {
        this.menus = menus;
        this.groupPosition = groupPosition;
        adapter = new MenuAdapter();
        this.setAdapter(adapter);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    /**
     * Setting -1 also forgets currentFooter; other values leave it unchanged until the next draw
     * records the open row's footer.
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

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Child views of a menu row, kept in the row's tag for reuse.
     */
    private class MenuHolder {
        TextView title;
        TextView price;

        ImageView arrow;
        ListView footerList;
    }

    private class MenuAdapter extends BaseAdapter {
        private int screenWidth = 0;
        private float density = 0;

        public MenuAdapter() {
            super();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            density = dm.density;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return getSelectedMenuName(position);
        }

        public String getSelectedMenuName(int position) {
            return menus.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MenuHolder holder = null;
            if (convertView == null) {
                holder = new MenuHolder();
                convertView = inflater.inflate(R.layout.hotel_weddingmenu_group_temp, null);
                holder.title = (TextView) convertView.findViewById(R.id.weddingmenu_group_temp_title);
                holder.price = (TextView) convertView.findViewById(R.id.weddingmenu_group_temp_price);
                holder.arrow = (ImageView) convertView.findViewById(R.id.weddingmenu_group_temp_arrow);
                holder.footerList = (ListView) convertView.findViewById(R.id.weddingmenu_group_temp_footer_list);
                convertView.setTag(holder);
            } else {
                holder = (MenuHolder) convertView.getTag();
            }
            holder.title.setText(menus.get(position).getName());
            // The price label places the menu price between fixed prefix and suffix text.
            holder.price.setText("￥" + menus.get(position).getPrice() + "/桌");

            if (groupPosition == position) {
                holder.arrow.setImageResource(R.drawable.arrow_up_gray);
            } else {
                holder.arrow.setImageResource(R.drawable.arrow_down_gray);
            }

            final List<String> details = new ArrayList<String>();
            // Splits the detail text on newlines. StringTokenizer skips empty tokens, so blank
            // lines disappear: a line, a blank line and another line give two entries, and an
            // empty detail gives none.
            StringTokenizer st = new StringTokenizer(menus.get(position).getDetail(), "\n");
            while (st.hasMoreTokens()) {
                details.add(st.nextToken());
            }
            final DetailAdapter detailAdapter = new DetailAdapter(details);
            holder.footerList.setAdapter(detailAdapter);

            // Adds each detail line's height (measured with unspecified size) plus one divider, so
            // the inner list shows every line; e.g. 3 lines of 40 px with a 1 px divider give 123
            // px.
            int footerListHeight = 0;
            for (int i = 0; i < detailAdapter.getCount(); i++) {
                View listItem = detailAdapter.getView(i, null, holder.footerList);
                listItem.measure(0, 0);
                footerListHeight += listItem.getMeasuredHeight() + holder.footerList.getDividerHeight();
            }
            RelativeLayout footerLayout = (RelativeLayout) convertView.findViewById(R.id.weddingmenu_group_temp_footer);
            // Measured at an exact width of the screen less 10 dp with unspecified height, e.g.
            // 1050 px for a 1080 px screen at density 3.
            footerLayout.measure(
                    View.MeasureSpec.makeMeasureSpec((int) (screenWidth - 10 * density),
                            View.MeasureSpec.EXACTLY), 0);
            LinearLayout.LayoutParams answerLp = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
            answerLp.height = footerListHeight;
            // Open row: bottom margin 0, visible, and recorded as currentFooter. Other rows: a
            // bottom margin of minus the list height and gone, e.g. -123 for the list above.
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
     * Adapter over one menu's detail lines, each drawn as a plain text view.
     */
    private class DetailAdapter extends BaseAdapter {

        private List<String> items;

        public DetailAdapter(List<String> items) {
            super();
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

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Styled once when created, with pixel padding; only the text is rebound, so
                // recycled rows keep their styling.
                convertView = new TextView(context);
                ((TextView) convertView).setPadding(50, 10, 0, 10);
                ((TextView) convertView).setTextSize(13);
                ((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black));
            }
            ((TextView) convertView).setText(items.get(position));
            return convertView;
        }

    }

}
