/*
 * Shows a bottom sheet listing a circle's albums with their post counts and reports the tapped
 * album to an OnAlbumSelectedListener. One constructor takes a circle and fetches its albums over
 * HTTP when show() is called; the other takes an album list and is always select-only. The albums
 * field is shared by the dialog and its inner adapter, which recomputes the total post count
 * whenever it is notified. Outside select-only mode the list gains a synthetic "all albums" first
 * row, and both getView and the click handler shift indexes by one to match.
 */
package com.selnoto.android.widget.dialog;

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
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.circle.CircleAlbumActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.widget.CircleAlbumView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleMember;
import okhttp3.Call;

import java.util.HashMap;
import java.util.List;

public class CircleAlbumDialog extends ActivityDialog {

    private Context context;

    /**
     * Stays null until albums are passed in or loaded, and the adapter reports zero rows while it
     * is null; once set it is read by position, with the one-row offset outside select-only mode.
     */
    private List<MiniCircleAlbum> albums;

    /**
     * The field initialiser runs before either constructor body assigns albums, so the adapter's
     * constructor always sees null here and postCount starts at 0 until notifyDataSetChanged runs
     * in show().
     */
    private AlbumAdapter adapter = new AlbumAdapter();
    private OnAlbumSelectedListener listener;
    /**
     * When true, the list has no "all albums" row and the manage button is hidden; the list
     * constructor forces it to true.
     */
    private boolean selectOnly;
    private ProgressBar progressBar;
    private MiniCircle circle;

    /**
     * The albums come later from the network in show(), keyed on the circle's id; selectOnly here
     * chooses whether the "all albums" row and the role-gated manage button may appear.
     */
    public CircleAlbumDialog(Context context, MiniCircle circle, boolean selectOnly) {
        super(context, R.style.CircleAlbumDialog);
        this.context = context;
        this.circle = circle;
        this.selectOnly = selectOnly;
        setupViews();
    }

    /**
     * The albums are used as given with no request, and select-only is forced, so every row maps
     * directly to albums.get(position).
     */
    public CircleAlbumDialog(Context context, List<MiniCircleAlbum> albums) {
        super(context, R.style.CircleAlbumDialog);
        this.context = context;
        this.selectOnly = true;
        this.albums = albums;
        setupViews();
    }

    /**
     * Called from both constructors after their fields are set, because the manage-button check
     * and both click handlers read selectOnly and context.
     */
    private void setupViews() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A fixed 280dp tall, full-width window anchored to the bottom edge; longer album lists
        // scroll inside the ListView.
        attributes.height = DensityUtil.dp2px(this.context, 280.0F);
        window.setAttributes(attributes);
        this.setCancelable(true);

        View contentView = View.inflate(this.context, R.layout.dialog_circle_ablum, null);

        progressBar = (ProgressBar) contentView.findViewById(R.id.circle_main_album_pb);
        TextView manager = (TextView) contentView.findViewById(R.id.circle_main_album_manager);
        ListView listView = (ListView) contentView.findViewById(R.id.circle_main_album_list);
        listView.setAdapter(adapter);

        setContentView(contentView);

        // Only creators and admins may manage albums, and never in select-only mode
        if (selectOnly || (CircleManager.getInstance().getCurrentRole() != MiniCircleMember.Role.creator && CircleManager.getInstance().getCurrentRole() != MiniCircleMember.Role.admin)) {
            manager.setVisibility(View.INVISIBLE);
        } else {
            manager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From HomeActivity the album screen is started for a result with request code
                    // 0; any other context starts it without expecting a result.
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).startActivityForResult(new Intent(context, CircleAlbumActivity.class), 0);

                    } else {
                        context.startActivity(new Intent(context, CircleAlbumActivity.class));
                    }
                    // The dialog closes once the album management screen has been launched.
                    CircleAlbumDialog.this.dismiss();
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With no listener a tap does nothing and the dialog stays open.
                if (listener == null) {
                    return;
                }
                if (!selectOnly) {
                    // Row 0 is the synthetic entry: a new album with id 0 and the all-albums name
                    // is handed to the listener, not one of the loaded albums.
                    if (position == 0) {
                        MiniCircleAlbum album = new MiniCircleAlbum();
                        album.setId(0);
                        album.setName("全部相册");
                        listener.onAlbumSelected(album);
                    } else {
                        // Rows after the first are shifted by one, so with albums [A, B] row 1
                        // gives A and row 2 gives B.
                        listener.onAlbumSelected(albums.get(position - 1));
                    }
                } else {
                    listener.onAlbumSelected(albums.get(position));
                }
                CircleAlbumDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The window is shown first so the progress bar is visible while the request is in flight;
        // it stays visible until a non-null list arrives.
        super.show();
        if (circle != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("circleId", String.valueOf(circle.getId()));
            HttpClient.getInstance().get(ApiUrls.circleAlbumUrl, params, new ListCallback<MiniCircleAlbum>(MiniCircleAlbum.class) {
                @Override
                public void onSuccess(List<MiniCircleAlbum> list) {
                    // A null list and a failed request both close the dialog, so the user never
                    // sees an empty sheet with a spinner.
                    if (list != null) {
                        albums = list;
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        CircleAlbumDialog.this.dismiss();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    CircleAlbumDialog.this.dismiss();
                }
            });
        } else {
            // With albums passed in, nothing is fetched; notifying the adapter here is what first
            // computes postCount for them.
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the enclosing dialog's albums, selectOnly and context directly, so it always reflects
     * whatever list the dialog currently holds.
     */
    private class AlbumAdapter extends BaseAdapter {
        private int postCount = 0;

        /**
         * albums is always null here because the adapter is built during field initialisation, so
         * this loop adds nothing.
         */
        public AlbumAdapter() {
            if (albums != null) {
                for (MiniCircleAlbum album : albums) {
                    postCount += album.getPostCount();
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The total is rebuilt from zero on each notify, so replacing albums never
            // double-counts; albums with 3 and 5 posts give postCount 8, shown on the "all albums"
            // row.
            postCount = 0;
            if (albums != null) {
                for (MiniCircleAlbum album : albums) {
                    postCount += album.getPostCount();
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (albums == null) {
                return 0;
            }
            // Outside select-only mode the first row is the "all albums" entry
            if (!selectOnly) {
                // One extra row for the "all albums" entry: two albums give three rows.
                return albums.size() + 1;
            } else {
                return albums.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // Items and ids are not used; the click handler and getView index albums by position
            // themselves.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AlbumItemHolder holder;
            // Recycled rows reuse the holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                holder = new AlbumItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.dialog_circle_ablum_item, null);
                holder.albumView = (CircleAlbumView) view.findViewById(R.id.circle_main_album_item_name);
                holder.countView = (TextView) view.findViewById(R.id.circle_main_album_item_count);
                view.setTag(holder);
            } else {
                holder = (AlbumItemHolder) view.getTag();
            }
            // Same offset as the click handler: row 0 shows the summed postCount and later rows
            // show albums.get(position - 1).
            if (!selectOnly) {
                if (position == 0) {
                    holder.albumView.setText("全部相册");
                    holder.countView.setText(String.format("（%d）", postCount));
                } else {
                    MiniCircleAlbum album = albums.get(position - 1);
                    holder.albumView.setText(album.getName());
                    holder.countView.setText(String.format("（%d）", album.getPostCount()));
                }
            } else {
                MiniCircleAlbum album = albums.get(position);
                holder.albumView.setText(album.getName());
                holder.countView.setText(String.format("（%d）", album.getPostCount()));
            }
            return view;
        }

        private class AlbumItemHolder {
            CircleAlbumView albumView;
            TextView countView;
        }
    }

    /**
     * Receives either a loaded album or, outside select-only mode, a new album with id 0 standing
     * for all albums.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelected(MiniCircleAlbum album);
    }
}
