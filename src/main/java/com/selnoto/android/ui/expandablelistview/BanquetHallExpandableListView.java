/*
 * Shows a hotel's banquet halls as a list in which at most one row, the one whose index equals
 * groupPosition, shows its details panel open. setData stores the hotel and its hall list and
 * installs a new adapter, whose getView fills each row with title, capacity, arrow, first slide
 * image, optional plan and panorama buttons and two label tables. Each details panel is measured
 * up front; a closed one gets a bottom margin of minus its height and is GONE, the state
 * ViewExpandAnimation reads to choose a direction. The open row's panel is kept in
 * currentBanquetHall so callers can animate it, and setGroupPosition plus notifyChange let them
 * move the open row and redraw.
 */
package com.selnoto.android.ui.expandablelistview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prireno.R;
import com.selnoto.android.ui.hotel.HotelPanoramaActivity;
import com.selnoto.android.ui.dialog.HotelImageDialog;
import com.selnoto.common.mini.domain.MiniBanquetHall;
import com.selnoto.common.mini.domain.MiniHotel;

import java.util.ArrayList;
import java.util.List;

public class BanquetHallExpandableListView  extends ListView {

    /**
     * Starts empty so getCount is 0 before setData, then holds whatever list the hotel returns.
     */
    private List<MiniBanquetHall> banquetHalls = new ArrayList<>();
    /**
     * Index of the open row, with -1 meaning none; getView compares it with each row position to
     * choose arrow and panel state.
     */
    private int groupPosition;
    private ListViewAdapter listViewAdapter;
    /**
     * Details panel of the open row, set only when getView draws the row at groupPosition and
     * cleared only when groupPosition becomes -1.
     */
    private View currentBanquetHall = null;
    private MiniHotel hotel;
    private Context context;
    private LayoutInflater mInflater;

    public BanquetHallExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        groupPosition = -1;
    }

    /**
     * Reads the hall list from the hotel, so hotel must not be null; each call builds a new
     * adapter, which also re-reads the display metrics.
     */
    public void setData(MiniHotel hotel, int groupPosition) {
        this.hotel = hotel;
        banquetHalls = hotel.getBanquetHalls();
        this.groupPosition = groupPosition;
        listViewAdapter = new ListViewAdapter();
        setAdapter(listViewAdapter);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    /**
     * Does not redraw by itself, so call notifyChange afterwards. Any value other than -1 leaves
     * currentBanquetHall pointing at the old panel until getView draws the new open row.
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;

        if (groupPosition == -1) {
            currentBanquetHall = null;
        }
    }

    public View getCurrentBanquetHall() {
        return currentBanquetHall;
    }

    /**
     * Must follow setData, because the adapter is created there.
     */
    public void notifyChange() {
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Row adapter over banquetHalls; each row's panel state depends on the outer groupPosition at
     * the moment the row is drawn.
     */
    private class ListViewAdapter extends BaseAdapter {

        /**
         * Screen width in pixels and density, read once, used to give the details panel an exact
         * width when it is measured.
         */
        private int mLcdWidth = 0;
        private float mDensity = 0;

        public ListViewAdapter() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            mLcdWidth = dm.widthPixels;
            mDensity = dm.density;
        }

        @Override
        public int getCount() {
            return banquetHalls.size();
        }

        /**
         * Returns the hall name, not the hall object.
         */
        @Override
        public String getItem(int position) {
            return banquetHalls.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final BanquetHallHolder holder;
            // New rows inflate the layout once and cache their child views in a holder kept as the
            // view tag.
            if (convertView == null) {
                holder = new BanquetHallHolder();
                convertView = mInflater.inflate(
                        R.layout.hotel_banquethall_group_temp, null);
                holder.title = ((TextView) convertView
                        .findViewById(R.id.banquethall_group_temp_title));
                holder.table = ((TextView) convertView
                        .findViewById(R.id.banquethall_group_temp_table));
                holder.arrow = ((ImageView) convertView
                        .findViewById(R.id.banquethall_group_temp_arrow));
                holder.pic = ((ImageView) convertView
                        .findViewById(R.id.banquethall_group_temp_pic));
                holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.plan = ((TextView) convertView
                        .findViewById(R.id.banquethall_group_temp_plan));
                holder.panorama = (TextView) convertView
                        .findViewById(R.id.banquethall_group_temp_panorama);
                holder.environment = ((TableLayout) convertView
                        .findViewById(R.id.banquethall_group_temp_environment));
                holder.matching = ((TableLayout) convertView
                        .findViewById(R.id.banquethall_group_temp_matching));
                convertView.setTag(holder);
            } else {
                holder = ((BanquetHallHolder) convertView.getTag());
                // Both tables are rebuilt by appending rows, so a recycled view must be emptied
                // first or the rows of its previous hall would stay.
                holder.environment.removeAllViews();
                holder.matching.removeAllViews();
            }

            // title
            holder.title.setText(banquetHalls.get(position).getName() + " "
                    + banquetHalls.get(position).getFloor() + "F");

            // table
            String table = "容纳";
            // The minimum is left out when it is zero: min 0, max 20 gives the count 20 alone,
            // while min 10, max 20 gives 10-20.
            if (banquetHalls.get(position).getMinTableCount() != 0)
                table += banquetHalls.get(position).getMinTableCount() + "-";
            table += banquetHalls.get(position).getMaxTableCount() + "桌";
            holder.table.setText(table);

            // arrow
            Drawable drawable;
            // Up arrow for the open row, down arrow for every other row.
            if (groupPosition == position)
                drawable = getResources()
                        .getDrawable(R.drawable.arrow_up_gray);
            else
                drawable = getResources().getDrawable(
                        R.drawable.arrow_down_gray);
            holder.arrow.setImageDrawable(drawable);

            // pic
            if (banquetHalls.get(position).getSlideImages() != null && banquetHalls.get(position).getSlideImages().size() > 0) {
                // Loads only the first slide image, with a fixed suffix added to its URL; tapping
                // it opens a dialog with the whole slide list.
                ImageLoader.getInstance().displayImage(banquetHalls.get(position).getSlideImages().get(0).getUrl() + "-app.b.jpg", holder.pic);
                // The listener captures the final position and is set again on every call, so a
                // recycled view opens the hall it now shows.
                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = new HotelImageDialog(context,
                                R.style.CustomDialog, banquetHalls.get(position).getName(),
                                banquetHalls.get(position).getSlideImages(), 1);
                        dialog.show();
                    }
                });
            } else {
                // Without slides, any pending load is cancelled so an earlier request for a
                // recycled view cannot fill it later, and image and click are cleared.
                ImageLoader.getInstance().cancelDisplayTask(holder.pic);
                holder.pic.setImageDrawable(null);
                holder.pic.setOnClickListener(null);
            }

            // plan
            if (banquetHalls.get(position).getPlanImage() != null) {
                // The plan button is shown only when the hall has a plan image, and tapping it
                // opens that image in a dialog.
                holder.plan.setVisibility(View.VISIBLE);
                holder.plan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Dialog dialog = new HotelImageDialog(
                                context,
                                R.style.CustomDialog,
                                banquetHalls.get(position).getName(),
                                banquetHalls.get(position).getPlanImage());
                        dialog.show();
                    }
                });
            } else
                holder.plan.setVisibility(View.GONE);

            // panorama
            if (banquetHalls.get(position).isFullView()) {
                // The panorama button is shown only for halls flagged for it and starts the
                // panorama screen with this hotel and hall.
                holder.panorama.setVisibility(View.VISIBLE);
                holder.panorama.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HotelPanoramaActivity.startForHall(context, hotel, banquetHalls.get(position));
                    }
                });
            } else
                holder.panorama.setVisibility(View.GONE);

            // environment
            List<String> enviroments = new ArrayList<String>();

            /**
             * 餐饮类型
             */
            if (banquetHalls.get(position).getStyle() == MiniBanquetHall.Style.chinese) {
                // Labels are added in a fixed order (style, outdoor, landscape, min and max
                // tables, min charge, shape, area, height, pillar, welcome area, cloth colour),
                // and that order decides which pairs share a table row.
                enviroments.add("餐饮类型：中餐");
            } else if (banquetHalls.get(position).getStyle() == MiniBanquetHall.Style.western) {
                enviroments.add("餐饮类型：西餐");
            } else {
                // Any style other than the two checked above, null included, gets the combined
                // label.
                enviroments.add("餐饮类型：中西餐");
            }

            /**
             * 户外
             */
            if (banquetHalls.get(position).isOutOfHotel()) {
                enviroments.add("户外场地：是");
            } else {
                enviroments.add("户外场地：否");
            }

            /**
             * 景观特征eatureView:riverView,lakeView,nightSkyView,gardenView,cityView
             */
            if (banquetHalls.get(position).getLandscape() == null) {
                // A null landscape still adds a "none" label; a value not named in the switch adds
                // nothing.
                enviroments.add("景观特征：无");
            } else {
                switch (banquetHalls.get(position).getLandscape()) {
                    case riverView:
                        enviroments.add("景观特征：一线江景");
                        break;
                    case lakeView:
                        enviroments.add("景观特征：一线湖景");
                        break;
                    case nightSkyView:
                        enviroments.add("景观特征：夜观星空");
                        break;
                    case gardenView:
                        enviroments.add("景观特征：园林景观");
                        break;
                    case cityView:
                        enviroments.add("景观特征：一览全城");
                        break;
                }
            }

            /**
             * 最小订桌
             */
            enviroments.add("起订桌数：" + banquetHalls.get(position).getMinTableCount() + "桌");
            /**
             * 最大桌数
             */
            enviroments.add("最大桌数：" + banquetHalls.get(position).getMaxTableCount() + "桌");
            /**
             * 最低消费
             */
            enviroments.add("最低消费：" + banquetHalls.get(position).getMinCharge() + "元");
            /**
             * 大厅形状Shape:square,rectangle,sector,circle,irregular
             */
            if (banquetHalls.get(position).getHallShape() != null) {
                // Unlike landscape, a null shape adds no label at all, which moves every later
                // label by one column.
                switch (banquetHalls.get(position).getHallShape()) {
                    case square:
                        enviroments.add("大厅形状：正方形");
                        break;
                    case rectangle:
                        enviroments.add("大厅形状：长方形");
                        break;
                    case sector:
                        enviroments.add("大厅形状：扇形");
                        break;
                    case circle:
                        enviroments.add("大厅形状：圆形");
                        break;
                    case irregular:
                        enviroments.add("大厅形状：不规则");
                        break;
                }
            }

            /**
             * hallArea 大厅面积
             */
            enviroments.add("大厅面积：" + banquetHalls.get(position).getHallArea() + "㎡");
            /**
             * floorHeight 楼层高度
             */
            enviroments.add("楼层高度：" + banquetHalls.get(position).getFloorHeight() + "m");
            /**
             * 柱子情况pillar:none,blockingSight,notBlockingSight
             */
            if (banquetHalls.get(position).getPillar() != null) {
                switch (banquetHalls.get(position).getPillar()) {
                    case none:
                        enviroments.add("柱子情况：无柱");
                        break;
                    case blockingSight:
                        enviroments.add("柱子情况：有柱挡视线");
                        break;
                    case notBlockingSight:
                        enviroments.add("柱子情况：有柱不遮挡");
                        break;
                }
            }
            /**
             * welcomeArea 迎宾面积{large,medium,small}
             */
            if (banquetHalls.get(position).getWelcomeArea() != null) {
                switch (banquetHalls.get(position).getWelcomeArea()) {
                    case large:
                        enviroments.add("迎宾面积：大");
                        break;
                    case medium:
                        enviroments.add("迎宾面积：中");
                        break;
                    case small:
                        enviroments.add("迎宾面积：小");
                        break;
                }
            }
            if (banquetHalls.get(position).getClothColor() != null) {
                enviroments.add("桌布颜色：" + banquetHalls.get(position).getClothColor());
            }

            // Steps by two because i is raised once in the body and once by the loop, giving two
            // labels per row; 11 labels give 6 rows, the last with one text.
            for (int i = 0; i < enviroments.size(); i++) {
                TableRow tableRow = new TableRow(context);
                // Padding is in raw pixels, not scaled by density.
                tableRow.setPadding(0, 10, 0, 10);
                TextView leftText = new TextView(context);
                leftText.setText(enviroments.get(i));
                tableRow.addView(leftText);
                i++;
                if (i < enviroments.size()) {
                    TextView rightText = new TextView(context);
                    rightText.setText(enviroments.get(i));
                    tableRow.addView(rightText);
                }
                holder.environment.addView(tableRow);
            }

            // matching
            List<String> matchings = new ArrayList<String>();
            // Only true flags add a label, so the list may be empty and then no rows are added.
            if (banquetHalls.get(position).isLawn())
                matchings.add("有草地");
            if (banquetHalls.get(position).isLedScreen())
                matchings.add("有LED屏幕");
            if (banquetHalls.get(position).isProjectionScreen())
                matchings.add("有投影屏幕");
            if (banquetHalls.get(position).isStage())
                matchings.add("有舞台");
            if (banquetHalls.get(position).istStage())
                matchings.add("有T台");
            if (banquetHalls.get(position).isLightAndAcoustic())
                matchings.add("有灯光音响");

            // Same pairing as above, but each row comes from a layout with fixed columns; 3 items
            // give 2 rows, the second holding item 2 with its second icon hidden.
            for (int i = 0; i < matchings.size(); i++) {
                View tableRow = mInflater.inflate(
                        R.layout.hotel_service_tag_table_row, null);

                TextView textView1 = (TextView) tableRow
                        .findViewById(R.id.hotel_service_tag_table_column_1);
                textView1.setText(matchings.get(i));

                i++;
                ImageView icon2 = (ImageView) tableRow
                        .findViewById(R.id.hotel_service_tag_table_column_2_icon);
                if (i < matchings.size()) {
                    TextView textView2 = (TextView) tableRow
                            .findViewById(R.id.hotel_service_tag_table_column_2);
                    textView2.setText(matchings.get(i));
                } else {
                    // For an odd count the second column's text is never set and its icon is
                    // hidden but keeps its space.
                    icon2.setVisibility(View.INVISIBLE);
                }

                holder.matching.addView(tableRow);
            }

            // message
            LinearLayout message = (LinearLayout) convertView
                    .findViewById(R.id.banquethall_group_temp_message);
            // Width is exact at screen width minus 10 dp, so 1080 px at density 3 gives 1050 px; a
            // height spec of 0 means unspecified, so the panel reports its full natural height.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (mLcdWidth - 10 * mDensity), MeasureSpec.EXACTLY);
            message.measure(widthMeasureSpec, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) message
                    .getLayoutParams();
            // The panel gets that fixed height so the animation can slide it by changing only the
            // bottom margin.
            layoutParams.height = message.getMeasuredHeight();
            // Open row: margin 0 and visible, and its panel becomes currentBanquetHall. Closed
            // rows: margin minus the height, so a 200 px panel gets -200, and GONE.
            if (groupPosition == position) {
                layoutParams.bottomMargin = 0;
                message.setVisibility(View.VISIBLE);
                currentBanquetHall = message;
            } else {
                layoutParams.bottomMargin = -layoutParams.height;
                message.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Child views of one row, cached in the view tag so recycled rows skip findViewById.
     */
    private class BanquetHallHolder {
        TextView title;
        TextView table;
        ImageView arrow;
        ImageView pic;
        TextView plan;
        TextView panorama;
        TableLayout environment;
        TableLayout matching;
    }
}
