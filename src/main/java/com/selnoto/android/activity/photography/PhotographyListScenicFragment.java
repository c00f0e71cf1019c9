/*
 * Loads every scenic once from "/photoScenic/list" and lays them out in a two-span grid: a
 * full-width head, full-width recommended rows, a middle divider, normal scenics two to a row, and
 * a full-width bottom divider. onSuccess refills scenics, recomputes firstNormalIndex and only
 * then notifies the adapter. The span lookup and getItemViewType both work out each row's kind
 * from firstNormalIndex and scenics.size(), so the index has to be current before the notify.
 * Recommended rows read scenics[position - 1] and normal rows read scenics[position - 2], offset
 * by the head and by the middle divider.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.GradeProgressView;
import com.selnoto.common.mini.domain.MiniPhotoScenic;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题地
 */
public class PhotographyListScenicFragment extends BaseFragment {

    public static PhotographyListScenicFragment newInstance() {
        return new PhotographyListScenicFragment();
    }

    @BindView(R.id.recycler)
    RecyclerView recycler;
    /**
     * Created in initViews before the adapter and span lookup are installed, since both read its
     * size. onSuccess refills this same instance rather than replacing it.
     */
    private List<MiniPhotoScenic> scenics;
    /**
     * Rows 1..firstNormalIndex show the recommended scenics, and row firstNormalIndex+1 is the
     * middle divider. The value is 0 until data arrives, and scenics.size() when no scenic is a normal one.
     */
    private int firstNormalIndex = 0;       //第一个普通拍摄地的索引

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photography_list_scenic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view, getContext());
        // Runs after initViews because onSuccess uses the recycler's adapter and the scenics list.
        loadScenics();
    }

    private void initViews(View root, Context context) {
        scenics = new ArrayList<>();
        ButterKnife.bind(this,root);

        // Two spans per row. Full-width rows take both spans and each normal scenic takes one.
        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 5 scenics and firstNormalIndex 2, positions 4 to 6 get one span, while the
                // head (0), the recommended rows (1 and 2), the middle divider (3) and the bottom
                // divider (7) get two.
                if (position > firstNormalIndex + 1 && position != scenics.size() + 2) {
                    return 1;   //普通拍摄地占半行
                } else {
                    return 2;   //其他占一行
                }
            }
        });
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new ScenicAdapter());
    }

    private void loadScenics() {
        // Sends no parameters, and onFinish does nothing.
        ApiClient.request("/photoScenic/list", null, new ListCallback<MiniPhotoScenic>(MiniPhotoScenic.class) {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(List<MiniPhotoScenic> scenics) {
                PhotographyListScenicFragment.this.scenics.clear();
                PhotographyListScenicFragment.this.scenics.addAll(scenics);
                // Must run before notifyDataSetChanged; otherwise the rebind would lay rows out
                // with the old index.
                updateFirstNormalIndex();
                recycler.getAdapter().notifyDataSetChanged();
            }
        });
    }

    //更新第一个普通样式的索引位置
    private void updateFirstNormalIndex() {
        // Starting at size covers both an empty list and a list with no normal entry. For 3
        // scenics that are all recommended, the middle divider sits at position 4 and the bottom
        // divider at position 5.
        firstNormalIndex = scenics.size();
        for (int i = 0 ; i < scenics.size() ; i ++) {
            // A scenic with no photo range counts as recommended. Once the first normal one is
            // found, every later scenic is shown in the normal style, whatever its range.
            if (scenics.get(i).getPhotoRange() == null || scenics.get(i).getPhotoRange().isRecommended()) {
                continue;
            } else {
                firstNormalIndex = i;
                break;
            }
        }
    }

    /**
     * Holders are always AdapterViewHolder instances created by createHolder, which is why
     * onBindViewHolder can cast them.
     */
    private class ScenicAdapter extends RecyclerView.Adapter {

        /**
         * These values are passed to AdapterViewHolder.create and read back as viewHolder.viewType
         * in bindHolder.
         */
        private final int typeHead = 0;             //顶部头部
        private final int typeRecommend = 1;        //推荐样式头部
        private final int typeDividerMiddle = 2;    //中部分割
        private final int typeNormalLeft = 3;       //普通样式靠左
        private final int typeNormalRight = 4;      //普通样式靠右
        private final int typeDividerBottom = 5;    //底部分割

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Before data arrives this gives 3 rows: the head at 0, the middle divider at 1
            // (firstNormalIndex 0 + 1) and the bottom divider at 2.
            return scenics.size() + 3;  //scenics长度加上固定头部、中部分割、底部分割
        }

        @Override
        public int getItemViewType(int position) {
            // The head test has to come first, because position 0 would otherwise satisfy position
            // <= firstNormalIndex and be typed as recommended.
            if (position == 0) {
                return typeHead;
            } else if (position == firstNormalIndex + 1) {
                return typeDividerMiddle;
            } else if (position <= firstNormalIndex) {
                return typeRecommend;
            } else if (position == scenics.size() + 2) {
                return typeDividerBottom;
            } else {
                //奇数靠左，偶数靠右
                return (position - firstNormalIndex + 2) % 2 == 0 ? typeNormalLeft : typeNormalRight;
            }
        }

        /**
         * The switch covers each of the six types that getItemViewType can return.
         */
        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder viewHolder = null;
            switch (viewType) {
                case typeHead:
                    viewHolder = AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_head, parent, false), viewType);
                    break;
                case typeRecommend:
                    viewHolder = AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_recommend, parent, false), viewType);
                    break;
                case typeDividerMiddle:
                    viewHolder = AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_divider_middle, parent, false), viewType);
                    break;
                case typeNormalLeft:
                    viewHolder = AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_normal_left, parent, false), viewType);
                    break;
                case typeNormalRight:
                    viewHolder = AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_normal_right, parent, false), viewType);
                    break;
                case typeDividerBottom:
                    viewHolder = AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.fragment_photography_list_scenic_item_divider_bottom, parent, false), viewType);
                    break;
            }
            return viewHolder;
        }

        public void bindHolder(AdapterViewHolder viewHolder, int position) {
            // The head and both dividers have nothing to bind.
            switch (viewHolder.viewType) {
                case typeRecommend:
                    final MiniPhotoScenic recommendScenic = scenics.get(position - 1);
                    // The suffix is appended to every cover file name, both here and for normal
                    // rows.
                    viewHolder.setImage(R.id.dv_cover, recommendScenic.getCoverImageFileName() + "-mWeddingItem.a.jpg");
                    viewHolder.setText(R.id.tv_name, recommendScenic.getName());
                    GradeProgressView gradeProgressView = (GradeProgressView) viewHolder.getView(R.id.pv_recommend);
                    gradeProgressView.setGrade(recommendScenic.getRecommendLevel());
                    // A new listener is set on each bind so that a recycled row opens the scenic
                    // it now shows.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyScenicDetailActivity.start(getContext(), recommendScenic);
                        }
                    });
                    break;
                case typeNormalLeft:
                case typeNormalRight:
                    final MiniPhotoScenic normalScenic = scenics.get(position - 2);
                    viewHolder.setImage(R.id.dv_cover, normalScenic.getCoverImageFileName() + "-mWeddingItem.a.jpg");
                    viewHolder.setText(R.id.tv_name, normalScenic.getName());
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotographyScenicDetailActivity.start(getContext(), normalScenic);
                        }
                    });
                    break;
            }
        }
    }
}
