/*
 * Shows a bottom sheet listing a circle's albums and reports the tapped album to an
 * OnAlbumSelectListener. Given a circle, show fetches the albums from the /circleAlbum endpoint;
 * given a list, it shows that list directly. Outside select mode the list gains a leading
 * all-albums row, backed by a synthetic album with id 0 and the summed post count, and creators or
 * admins get an entry to album management. The adapter reads albumList and isSelect from the
 * dialog, so both must be set before notifyDataSetChanged.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.activity.circle.CircleAlbumActivity;
import com.selnoto.android.activity.main.HomeActivity;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.tool.AppClient;
import com.selnoto.android.ui.CircleAlbumView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.List;

public class CircleAlbumDialog extends Dialog {
    private Adapter adapter;
    private MiniCircle circle;
    private List<MiniCircleAlbum> albumList;
    private ProgressBar loadingPb;
    private Context context;
    /**
     * When false, the leading all-albums row is added and the management entry can appear.
     */
    private boolean isSelect;
    private OnAlbumSelectListener listener;

    /**
     * Albums are loaded in show from the circle's id; isSelect decides whether the all-albums row
     * appears.
     */
    public CircleAlbumDialog(Context context, MiniCircle circle, boolean isSelect) {
        super(context, R.style.CircleAlbumDialog);
        adapter = new Adapter();
        this.context = context;
        this.circle = circle;
        this.isSelect = isSelect;

        init();
    }

    /**
     * Uses the given albums without a request; select mode makes rows map one-to-one onto the
     * list.
     */
    public CircleAlbumDialog(Context context, List<MiniCircleAlbum> circleAlbumList) {
        super(context, R.style.CircleAlbumDialog);
        adapter = new Adapter();
        this.context = context;
        isSelect = true;
        this.albumList = circleAlbumList;

        init();
    }

    private void init() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges; the
        // height is fixed at 280dp.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.dip2px(context, 280);
        window.setAttributes(lp);

        setCancelable(true);

        final View contentView = View.inflate(context, R.layout.dialog_circle_ablum, null);
        loadingPb = (ProgressBar) contentView.findViewById(R.id.circle_main_album_pb);
        TextView managerTV = (TextView) contentView.findViewById(R.id.circle_main_album_manager);
        ListView listView = (ListView) contentView.findViewById(R.id.circle_main_album_list);
        listView.setAdapter(adapter);

        setContentView(contentView);

        // The entry is shown only outside select mode and for a creator or admin of the current
        // circle; otherwise it is INVISIBLE and keeps its space.
        if (!isSelect && (CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.creator || CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.admin)) {//相册管理入口
            managerTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From HomeActivity the management screen is started for a result with request
                    // code 0; other contexts just start it.
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).startActivityForResult(new Intent(context, CircleAlbumActivity.class), 0);
                    } else
                        context.startActivity(new Intent(context, CircleAlbumActivity.class));
                    dismiss();
                }
            });
        } else managerTV.setVisibility(View.INVISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap does nothing and the dialog stays open. Row indices
                // shift by one when the all-albums row is present: with three albums there are
                // four rows, and row 2 returns albumList.get(1).
                if (listener != null) {
                    if (!isSelect) {
                        if (position == 0) {//类型为全部相册是返回一个id为0的相册
                            MiniCircleAlbum circleAlbum = new MiniCircleAlbum();
                            circleAlbum.setId(0);
                            circleAlbum.setName("全部相册");
                            listener.onAlbumSelect(circleAlbum);
                        } else listener.onAlbumSelect(albumList.get(position - 1));
                    } else listener.onAlbumSelect(albumList.get(position));
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // The spinner stays until the response arrives. A null list is handled like a failure and
        // closes the dialog.
        if (circle != null) {
            final RequestParams params = new RequestParams();
            params.add("circleId", String.valueOf(circle.getId()));
            AppClient.get("/circleAlbum", params, new ObjectListHttpResponseHandler<MiniCircleAlbum>(MiniCircleAlbum.class) {
                @Override
                public void onSuccess(List<MiniCircleAlbum> response) {
                    if (response != null) {
                        albumList = response;
                        loadingPb.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else onFailure();
                }

                @Override
                public void onFailure() {
                    dismiss();
                }
            });
        } else {
            // List-built dialogs already have their data, so the spinner is hidden and the rows
            // and total are computed now.
            loadingPb.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends BaseAdapter {
        /**
         * Sum of post counts over all albums, shown on the all-albums row.
         */
        private int postTotal = 0;

        /**
         * The dialog constructors create the adapter before albumList is assigned, so this sum is
         * zero there. The real total comes from notifyDataSetChanged.
         */
        public Adapter() {
            if (albumList != null) {
                for (MiniCircleAlbum circleAlbum : albumList) {
                    postTotal += circleAlbum.getPostCount();
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Recomputes the total before the list redraws; albums with 3, 0 and 5 posts give 8.
            postTotal = 0;
            if (albumList != null) {
                for (MiniCircleAlbum circleAlbum : albumList) {
                    postTotal += circleAlbum.getPostCount();
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no list yet there are no rows, so the all-albums row also waits for data.
            return albumList == null ? 0 : !isSelect ? albumList.size() + 1 : albumList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView and the click handler read albumList by position rather than through getItem
            // or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the Holder stored as the view's tag, which avoids repeated
            // findViewById calls.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_circle_ablum_item, null);
                holder.name = (CircleAlbumView) convertView.findViewById(R.id.circle_main_album_item_name);
                holder.count = (TextView) convertView.findViewById(R.id.circle_main_album_item_count);
                convertView.setTag(holder);
            } else holder = (Holder) convertView.getTag();

            if (!isSelect) {
                if (position == 0) {//类型为全部相册
                    holder.name.setText("全部相册");
                    holder.count.setText(String.format("（%d）", postTotal));
                } else {
                    MiniCircleAlbum circleAlbum = albumList.get(position - 1);
                    holder.name.setText(circleAlbum.getName());
                    holder.count.setText(String.format("（%d）", circleAlbum.getPostCount()));
                }
            } else {
                MiniCircleAlbum circleAlbum = albumList.get(position);
                holder.name.setText(circleAlbum.getName());
                holder.count.setText(String.format("（%d）", circleAlbum.getPostCount()));
            }
            return convertView;
        }

        private class Holder {
            CircleAlbumView name;
            TextView count;
        }
    }

    /**
     * Taps only report an album and close the dialog once a listener is set here.
     */
    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumSelectListener {
        public void onAlbumSelect(MiniCircleAlbum album);
    }
}
