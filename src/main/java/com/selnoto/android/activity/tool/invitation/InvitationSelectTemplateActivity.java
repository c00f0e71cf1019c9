/*
 * Lets the user pick a page layout template from the requested theme together with the "Normal"
 * theme, and returns the choice to the caller. loadTemplates merges and sorts the templates, then
 * records the groups they form by image count. The span lookup, the divider decoration and the
 * adapter all read that group data to lay each group out in a two-column grid with a divider after
 * it. Tapping a tab scrolls to the start of a group, and manual scrolling moves the tab selection
 * back; tabScrolling keeps these two from interfering. Tapping a cover sets RESULT_OK with the
 * template and its image count, then finishes.
 */
package com.selnoto.android.activity.tool.invitation;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.common.InvitationCache;
import com.selnoto.android.model.invitation.InvitationPageTemplate;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.ui.UnkownTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationSelectTemplateActivity extends BaseActivity implements UnkownTabView.OnItemSelectListener {

    @BindView(R.id.tab_view)
    UnkownTabView mTabView;
    @BindView(R.id.rv_template)
    RecyclerView mRvTemplate;

    private GridLayoutManager layoutManager;
    /**
     * Maps each adapter position to its group index; the tab view uses group indices directly as
     * tab positions.
     */
    private Map<Integer, Integer> groupOfPosition;
    /**
     * First adapter position of each group, indexed by group; onItemSelect scrolls to these.
     */
    private List<Integer> groupStarts;
    /**
     * Number of templates in each group, indexed by group; the span lookup checks whether a size
     * is odd.
     */
    private List<Integer> groupSizes;
    private List<InvitationPageTemplate> templates;
    private InvitationTheme theme;
    /**
     * Cover URIs keyed by page template name, taken from both themes; because the Normal theme's
     * map is added second, it wins when a key appears in both.
     */
    private Map<String, Uri> coverUris;
    /**
     * True while a scroll started by a tab tap is running; onScrolled leaves the tab alone until
     * the scroll becomes idle or the user starts dragging.
     */
    private boolean tabScrolling;

    /**
     * The theme string is the key later passed to InvitationCache.getTheme, and the choice comes
     * back through onActivityResult with the given request code.
     */
    public static void start(Activity context, String theme, int code) {
        Intent intent = new Intent(context, InvitationSelectTemplateActivity.class);
        intent.putExtra("theme", theme);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_select_template);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // Must run before the layout manager and adapter are set, since the span lookup,
        // decoration and adapter all read the lists filled here.
        loadTemplates();
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new TemplateSpanSizeLookup());
        mRvTemplate.setLayoutManager(layoutManager);
        mRvTemplate.addItemDecoration(new TemplateDecoration());
        mRvTemplate.addOnScrollListener(new TabScrollListener());
        mRvTemplate.setAdapter(new TemplateAdapter());
    }

    private void loadTemplates() {
        groupStarts = new ArrayList<>();
        groupSizes = new ArrayList<>();
        groupOfPosition = new HashMap<>();
        templates = new ArrayList<>();
        coverUris = new HashMap<>();
        // The tab order has to match the group order the sort produces, because onItemSelect and
        // the scroll listener treat tab positions and group indices as the same number.
        mTabView.setTabs(new String[]{"单图", "二图", "多图", "纯文字"}, null);
        mTabView.setOnItemSelectListener(this);
        theme = InvitationCache.getTheme(getIntent().getStringExtra("theme"));
        InvitationTheme normalTheme = InvitationCache.getTheme("Normal");
        // The theme's templates are added before Normal's, and Collections.sort is stable, so
        // templates that compare as equal keep that order.
        templates.addAll(theme.getJigsawPageTemplates());
        templates.addAll(normalTheme.getJigsawPageTemplates());
        coverUris.putAll(InvitationCache.getCoverUris(this, theme));
        coverUris.putAll(InvitationCache.getCoverUris(this, normalTheme));
        // Sorting first keeps each group contiguous, so a single pass that compares neighbours is
        // enough to find the groups.
        Collections.sort(templates, new TemplateComparator());
        if (!templates.isEmpty()) {
            for (int i = 0; i < templates.size(); i++) {
                if (i > 0) {
                    // Example: sorted image counts 1,1,2,3,4,0 give groups 0,0,1,2,2,3,
                    // groupStarts [0,2,3,5] and groupSizes [2,1,2,1]; 3 and 4 share a group
                    // because both are above two.
                    if (isSameGroup(templates.get(i), templates.get(i - 1))) {
                        groupSizes.set(groupSizes.size() - 1, groupSizes.get(groupSizes.size() - 1) + 1);
                        groupOfPosition.put(i, groupOfPosition.get(i - 1));
                    } else {
                        groupStarts.add(i);
                        groupSizes.add(1);
                        // A new group takes the previous position's group index plus one, so group
                        // indices run 0,1,2,… in order.
                        groupOfPosition.put(i, groupOfPosition.get(i - 1) + 1);
                    }
                } else {
                    groupStarts.add(i);
                    groupSizes.add(1);
                    groupOfPosition.put(i, 0);
                }
            }
        }
    }

    // Templates with the same image count, or both with more than two images, share a group
    private boolean isSameGroup(InvitationPageTemplate template, InvitationPageTemplate other) {
        // For example, counts 3 and 5 give true, 2 and 3 give false, and 0 and 0 give true.
        return (template.getJigsawImageCount() != other.getJigsawImageCount() && template.getJigsawImageCount() > 2 && other.getJigsawImageCount() > 2) || template.getJigsawImageCount() == other.getJigsawImageCount();
    }

    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onItemSelect(int position) {
        // The flag is set before scrolling, so the onScrolled calls caused by this jump do not
        // move the tab selection back.
        tabScrolling = true;
        // An offset of 0 places the first template of the group at the top of the list.
        layoutManager.scrollToPositionWithOffset(groupStarts.get(position), 0);
    }

    /**
     * An item spans both columns when it is the last item of an odd-sized group, so each group
     * ends on a full row and the next group starts in the left column. Example: with groupSizes
     * [2,1,2,1], positions 0 and 1 take one column each, position 2 takes two, positions 3 and 4
     * take one each, and the last position, alone in its group, takes two.
     */
    private class TemplateSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            if (position < templates.size() - 1) {
                if (groupOfPosition.get(position) != groupOfPosition.get(position + 1) && groupSizes.get(groupOfPosition.get(position)) % 2 == 1) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                // The last position has no next item to compare with, so it spans both columns
                // only when its group, which it always ends, has an odd size.
                if (groupSizes.get(groupOfPosition.get(position)) % 2 == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Draws an end-of-list label under the last template and a divider image under the last
     * template of each group; getItemOffsets reserves the space that both are drawn into.
     */
    private class TemplateDecoration extends RecyclerView.ItemDecoration {

        private Paint paint;
        private Bitmap divider;

        public TemplateDecoration() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#c5c5c5"));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DensityUtil.sp2px(12.0F));
            // The divider bitmap is decoded once, when the decoration is created, and reused on
            // every draw.
            divider = BitmapFactory.decodeResource(getResources(), R.drawable.invitation_template_divider);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
                if (position == templates.size() - 1) {
                    c.drawText("没有更多排版咯~", parent.getWidth() / 2 - DensityUtil.dp2px(42.0F), child.getBottom() + DensityUtil.dp2px(18.0F), paint);
                } else {
                    // Only the item whose next neighbour is in a different group draws the
                    // divider, so a row that holds two items of the same group gets a single
                    // divider.
                    if (groupOfPosition.get(position) != groupOfPosition.get(position + 1)) {
                        c.drawBitmap(divider, parent.getWidth() / 2 - DensityUtil.dp2px(34.0F), child.getBottom() + DensityUtil.dp2px(25.0F), null);
                    }
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if (position == templates.size() - 1) {
                // 42dp below the last item leaves room for the end label, which is drawn 18dp
                // below it.
                outRect.set(0, 0, 0, DensityUtil.dp2px(42.0F));
            } else {
                if (groupOfPosition.get(position) != groupOfPosition.get(position + 1)) {
                    // 58dp below the end of a group holds the divider drawn 25dp below the item;
                    // all other items keep the zero insets RecyclerView starts with.
                    outRect.set(0, 0, 0, DensityUtil.dp2px(58.0F));
                }
            }
        }
    }

    private class TemplateAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }

        public AdapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_theme_template, parent, false), viewType);
        }

        public void bindItemViewHolder(AdapterViewHolder holder, int position) {
            final InvitationPageTemplate template = templates.get(position);
            // The span lookup is asked again here, so the placeholder is shown exactly on items
            // that fill a whole row.
            if (layoutManager.getSpanSizeLookup().getSpanSize(position) == 1) {
                holder.getView(R.id.iv_placeholder).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.iv_placeholder).setVisibility(View.VISIBLE);
            }
            NetworkDraweeView coverNDV = (NetworkDraweeView) holder.getView(R.id.iv_cover);
            // The cover is found by page template name; a template with no entry in coverUris
            // passes null to loadImage.
            coverNDV.loadImage(coverUris.get(template.getPageTemplate()));
            coverNDV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller receives the page template name under "template" and its image
                    // count under "imageCount".
                    Intent data = new Intent();
                    data.putExtra("template", template.getPageTemplate());
                    data.putExtra("imageCount", template.getJigsawImageCount());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }
    }

    // Orders by image count, putting text-only templates (no images) last
    private class TemplateComparator implements Comparator<InvitationPageTemplate> {

        @Override
        public int compare(InvitationPageTemplate o1, InvitationPageTemplate o2) {
            // Starts at -1, which is the result for every branch below that does not assign a
            // value.
            int result = -1;
            if (o1.getJigsawImageCount() == 0) {
                if (o2.getJigsawImageCount() == 0) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                if (o2.getJigsawImageCount() == 0) {
                    result = -1;
                } else {
                    // Among templates with three or more images, those InvitationCache marks as
                    // secondary go after the others; below three images, the lower count comes
                    // first.
                    if (o1.getJigsawImageCount() >= 3 && o2.getJigsawImageCount() >= 3) {
                        if (InvitationCache.isSecondary(o1)) {
                            result = InvitationCache.isSecondary(o2) ? 0 : 1;
                        } else {
                            if (!InvitationCache.isSecondary(o2)) {
                                result = 0;
                            }
                        }
                    } else {
                        if (o1.getJigsawImageCount() > o2.getJigsawImageCount()) {
                            result = 1;
                        } else if (o1.getJigsawImageCount() == o2.getJigsawImageCount()) {
                            result = 0;
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Keeps the tab selection in step with manual scrolling by selecting the group of the first
     * visible item.
     */
    private class TabScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!tabScrolling) {
                int position = layoutManager.findFirstVisibleItemPosition();
                mTabView.setSelect(groupOfPosition.get(position));
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The flag is cleared when scrolling stops or the user starts dragging, so every
            // onScrolled call during a tab-triggered scroll is skipped.
            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (tabScrolling) {
                    tabScrolling = false;
                }
            }
        }
    }
}
