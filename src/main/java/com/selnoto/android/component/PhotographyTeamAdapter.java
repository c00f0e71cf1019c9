/*
 * Shows a list of photography teams beneath a single header row, so the row count is the team
 * count plus one and each row position p reads items.get(p - 1). The header takes its description
 * from the photographer level of the item it is bound with, and it shows a team price once
 * setPrice supplies one. setPrice rebinds only row 0. Team rows get side margins, an avatar,
 * booking and praise counts, a price, a grade badge coloured by level and the level name. Tapping
 * a team row opens the team detail screen, and an empty list shows no header either.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.util.List;

public class PhotographyTeamAdapter extends BaseRecyclerAdapter<MiniPhotoTeam> {
    /**
     * Team price shown in the header. When it is null or empty, the header price view is left
     * untouched.
     */
    private String price;
    /**
     * View types. TYPE_HEAD is given only to position 0, and TYPE_ITEM to every later position.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_HEAD = 1;

    public PhotographyTeamAdapter(Context context, List<MiniPhotoTeam> items) {
        super(context, items);
    }

    /**
     * Stores the price and rebinds position 0, the header, so the new value gets drawn. With no
     * rows there is nothing to refresh, so the notify is skipped.
     */
    public void setPrice(String price) {
        this.price = price;
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    /**
     * Adds one slot for the header only when there is at least one team. For example, 3 teams give
     * 4 rows and 0 teams give 0.
     */
    @Override
    public int getItemCount() {
        //头部占第一项
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    @Override
    public void bindItem(ItemViewHolder holder, MiniPhotoTeam item, int position) {
        // Branches on the holder's view type rather than the item, because header and team rows
        // are inflated from different layouts by getLayoutId.
        switch (holder.viewType) {
            case TYPE_ITEM:
                // Gives each team row 20dp left and right margins when its parent uses
                // margin-aware layout params. The params are set back on the view so the change
                // takes effect.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    int margin = DensityUtil.dip2px(context, 20.0F);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    marginLayoutParams.leftMargin = margin;
                    marginLayoutParams.rightMargin = margin;
                    holder.itemView.setLayoutParams(layoutParams);
                }

                // Shifts by one because position 0 is the header, so row 1 shows items.get(0).
                MiniPhotoTeam team = items.get(position - 1);
                holder.getStyledTextView(R.id.photography_main_team_item_avatar).setImageUrl(ImageUtil.indexThumbUrl(team.getPhotographer().getHeadImgFileName()));
                holder.setText(R.id.photography_main_team_item_name, team.getPhotographer().getName());
                holder.setText(R.id.photography_main_team_item_book, "预约 " + team.getOrderCount());
                holder.setText(R.id.photography_main_team_item_praise, "好评 " + team.getGoodCommentCount());
                holder.setText(R.id.photography_main_team_item_price, "￥" + team.getServicePrice());
                TextView gradeView = holder.getTextView(R.id.photography_main_team_item_grade);
                // Wraps the badge's existing background together with the colour that
                // getLevelColor returns for the team's level.
                gradeView.setBackgroundDrawable(new ColorTransitionDrawable(gradeView.getBackground(), getLevelColor(team.getPhotographerLevel())));
                gradeView.setText(formatGrade(team.getTotalGrade()));
                holder.setText(R.id.photography_main_team_item_level, team.getPhotographerLevel().getName());
                break;
            case TYPE_HEAD:
                // Header text is chosen by the photographer level of the bound item. A null item
                // leaves the header as it was, and a level not listed below leaves the description
                // empty.
                if (item != null) {
                    String head = "";
                    switch (item.getPhotographerLevel()) {
                        case Licentiate:
                            head = "资深级摄影师拥有5年以上的从业经验，具备良好的客户沟通能力，能胜任各种拍摄需求。";
                            break;
                        case Associate:
                            head = "总监级摄影师拥有8年以上的从业经验，曾在影楼中担任过总监以上的职位。技术上形成一定的风格，作品有自己的特点。";
                            break;
                        case Fellow:
                            head = "创作级摄影师拥有10年以上的从业经验，作品风格显著。他们对摄影本身有独到的见解，形式与美感是他们创作的目标。";
                            break;
                        case Master:
                            head = "大师级摄影师的快门很快，从来没有人能在他的照片中摆出一个POSE，江湖上流传，谁可以在大师按下快门前喊出“茄子”，就能成为大师的如意郎君。";
                            break;
                    }
                    // The price line is shown only for a non-empty price. The size span starts at
                    // index 5, after the four-character label and its space, and ends two
                    // characters before the end. It therefore covers the currency sign and number
                    // but not the trailing space and suffix. For price "999" the text has 12
                    // characters and the span covers indexes 5 to 10.
                    if (!TextUtils.isEmpty(price)) {
                        holder.getTextView(R.id.photography_main_team_head_price).setVisibility(View.VISIBLE);
                        Spannable spannable = new SpannableString("团队价格 \u00a5 " + price + " 起");
                        spannable.setSpan(new AbsoluteSizeSpan(14, true), 5, spannable.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.setText(R.id.photography_main_team_head_price, spannable);
                    }
                    holder.setText(R.id.photography_main_team_head_description, head);
                }
                break;
        }
    }

    @Override
    protected void onItemClick(ItemViewHolder holder, MiniPhotoTeam item, int position) {
        // The header is not clickable. Any other row opens the detail screen for
        // items.get(position - 1).
        if (position == 0) return;
        MiniPhotoTeam team = items.get(position - 1);
        PhotographyTeamDetailActivity.start(context, team, true);
    }

    //头部返回-1，其余返回团队id
    @Override
    public long getStableId(MiniPhotoTeam item, int position) {
        if (position == 0) return -1;
        return items.get(position - 1).getId();
    }

    /**
     * Badge colours for the four levels, parsed once when the class loads.
     */
    private static final int COLOR_LICENTIATE = Color.parseColor("#4f4962");
    private static final int COLOR_ASSOCIATE = Color.parseColor("#6db1b9");
    private static final int COLOR_FELLOW = Color.parseColor("#c6aa6d");
    private static final int COLOR_MASTER = Color.parseColor("#6BA6BC");

    /**
     * Maps a level to its badge colour. Any other level gives -1, which as a colour int is opaque
     * white.
     */
    public static int getLevelColor(PhotographerLevelEnum level) {
        switch (level) {
            case Licentiate:
                return COLOR_LICENTIATE;
            case Associate:
                return COLOR_ASSOCIATE;
            case Fellow:
                return COLOR_FELLOW;
            case Master:
                return COLOR_MASTER;
            default:
                return -1;
        }
    }

    /**
     * Draws the first character at 13dp and the rest at 11dp. String.valueOf(double) always
     * contains a decimal point, so 4.8 becomes a large "4" and a smaller ".8", and 5.0 becomes a
     * large "5" and a smaller ".0".
     */
    private Spannable formatGrade(double grade) {
        Spannable spannable = new SpannableString(String.valueOf(grade));
        spannable.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(11, true), 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Header and team rows inflate different layouts. Any other type returns 0.
        switch (viewType) {
            case TYPE_ITEM:
                return R.layout.activity_photography_main_team_item;
            case TYPE_HEAD:
                return R.layout.activity_photography_main_team_head;
            default:
                return 0;
        }
    }

    @Override
    public int getItemType(MiniPhotoTeam team, int position) {
        // Only the first position is the header, whatever item is passed in.
        if (position == 0) return TYPE_HEAD;
        return TYPE_ITEM;
    }

}
