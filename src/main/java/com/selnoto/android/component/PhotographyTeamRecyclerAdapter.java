/*
 * Lists photographer teams under one extra header row at position 0 that describes a photographer
 * level. A team row at adapter position p shows dataList entry p - 1, and getItemCount,
 * onBindView, onItemClick and getItemId all apply that same one-row shift. The header takes its
 * level from the data the base adapter passes for position 0 and is coloured by getLevelColor. It
 * also shows a starting price once setHeaderPrice supplies one. Team rows carry a grade badge
 * tinted with the same level colour.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.dalnelix.lib.component.TintDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.tool.ZhugeUtil;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.util.List;

public class PhotographyTeamRecyclerAdapter extends AutoRecyclerAdapter<MiniPhotoTeam> {
    /**
     * One colour per photographer level, used for the header background and the badge tint.
     */
    private static final int COLOR_LICENTIATE = Color.parseColor("#99a7b2");
    private static final int COLOR_ASSOCIATE = Color.parseColor("#938da0");
    private static final int COLOR_FELLOW = Color.parseColor("#9b9893");
    private static final int COLOR_MASTER = Color.parseColor("#6BA6BC");

    private final int TYPE_NORMAL = 0;
    private final int TYPE_HEAD = 1;

    /**
     * Starting price for the header; null or empty leaves the price line untouched.
     */
    private String headerPrice;

    public PhotographyTeamRecyclerAdapter(Context context, List<MiniPhotoTeam> list) {
        super(context, list);
    }

    public void setHeaderPrice(String headerPrice) {
        this.headerPrice = headerPrice;

        if (getItemCount() > 0) {
            // Rebinds only the header; with no data there is no header row to update.
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        // The header exists only with data: 5 teams give 6 rows, and 0 teams give 0 rows rather
        // than a lone header.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(MiniPhotoTeam data, int position) {
        return position == 0 ? TYPE_HEAD : TYPE_NORMAL;
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        switch (viewType) {
            case TYPE_HEAD:
                return R.layout.activity_photography_main_team_head;
            case TYPE_NORMAL:
                return R.layout.activity_photography_main_team_item;
        }

        return 0;
    }

    @Override
    public void onBindView(AutoViewHolder holder, MiniPhotoTeam data, int pos) {
        switch (holder.viewType) {
            case TYPE_NORMAL:
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    // Team rows get 20 dp side margins on every bind; the header keeps its
                    // layout's margins.
                    int margin = DensityUtil.dip2px(context, 20);
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
                    ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
                    holder.itemView.setLayoutParams(layoutParams);
                }

                // Row pos shows the team one earlier in dataList, so row 1 shows the first team.
                MiniPhotoTeam photoTeam = dataList.get(pos - 1);

                holder.getDraweeView(R.id.photography_main_team_item_avatar).setImageUrl(photoTeam.getPhotographer().getHeadImgFileName());
                holder.setTextView(R.id.photography_main_team_item_name, photoTeam.getPhotographer().getName());
                holder.setTextView(R.id.photography_main_team_item_book, "订单 " + photoTeam.getOrderCount());
                holder.setTextView(R.id.photography_main_team_item_praise, "好评 " + photoTeam.getGoodCommentCount());
                holder.setTextView(R.id.photography_main_team_item_price, "￥" + photoTeam.getServicePrice());

                TextView gradeTV = holder.getTextView(R.id.photography_main_team_item_grade);
                // The layout's own badge background is wrapped and tinted with the team's level
                // colour.
                TintDrawable drawable = new TintDrawable(gradeTV.getBackground(), getLevelColor(photoTeam.getPhotographerLevel()));
                gradeTV.setBackgroundDrawable(drawable);
                gradeTV.setText(getGradeText(photoTeam.getTotalGrade()));

                holder.setTextView(R.id.photography_main_team_item_level, photoTeam.getPhotographerLevel().getName());
                break;
            case TYPE_HEAD:
                if (data != null) {
                    // Display name of the level, two spaces, then the enum constant name.
                    holder.setTextView(R.id.photography_main_team_head_level, String.format("%s  %s", data.getPhotographerLevel().getName(), data.getPhotographerLevel().name()));
                    String description = "";
                    // The header takes the level colour; the switch picks that level's text and
                    // leaves the description empty for any other value.
                    holder.itemView.setBackgroundColor(getLevelColor(data.getPhotographerLevel()));
                    switch (data.getPhotographerLevel()) {
                        case Licentiate: {
                            description = "资深级摄影师拥有5年以上的从业经验，具备良好的客户沟通能力，能胜任各种拍摄需求。";
                            break;
                        }
                        case Associate: {
                            description = "总监级摄影师拥有8年以上的从业经验，曾在影楼中担任过总监以上的职位。技术上形成一定的风格，作品有自己的特点。";
                            break;
                        }
                        case Fellow: {
                            description = "创作级摄影师拥有10年以上的从业经验，作品风格显著。他们对摄影本身有独到的见解，形式与美感是他们创作的目标。";
                            break;
                        }
                        case Master: {
                            description = "大师级摄影师的快门很快，从来没有人能在他的照片中摆出一个POSE，江湖上流传，谁可以在大师按下快门前喊出“茄子”，就能成为大师的如意郎君。";
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(headerPrice)) {
                        holder.getTextView(R.id.photography_main_team_head_price).setVisibility(View.VISIBLE);
                        // For example, headerPrice "2999" gives "团队价格 ¥ 2999 起".
                        holder.setTextView(R.id.photography_main_team_head_price, "团队价格 ¥ " + headerPrice + " 起");
                    }
                    holder.setTextView(R.id.photography_main_team_head_description, description);
                }

                break;
        }
    }

    @Override
    protected void onItemClick(View view, MiniPhotoTeam data, int position) {
        // The header ignores taps. A team row opens its detail screen with the team under the key
        // photoTeam, then passes fixed labels to ZhugeUtil.trackWithParams.
        if (position != 0) {
            MiniPhotoTeam photoTeam = dataList.get(position - 1);
            Intent intent = new Intent(context, PhotographyTeamDetailActivity.class);
            intent.putExtra("photoTeam", photoTeam);
            context.startActivity(intent);
            ZhugeUtil.trackWithParams(context, "查看摄影师详情", "进入渠道", "列表页");
        }
    }

    @Override
    public long getItemId(MiniPhotoTeam data, int position) {
        // The header gets -1 and each team row its team's id, keeping ids tied to teams despite
        // the shift.
        return position == 0 ? -1 : dataList.get(position - 1).getId();
    }

    /**
     * Maps each of the four levels to its colour for both the header and the team badges.
     */
    public static int getLevelColor(PhotographerLevelEnum levelEnum) {
        switch (levelEnum) {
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

    private Spannable getGradeText(double grade) {
        // The first character gets 13 dp and the rest 11 dp, so 4.8 shows a large "4" and a
        // smaller ".8". String.valueOf of a double always yields at least three characters, such
        // as "5.0", so both ranges stay in bounds.
        SpannableString span = new SpannableString(String.valueOf(grade));
        span.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(11, true), 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }
}
