/*
 * Manages the current circle's albums: it loads them from the server when created, adds a new
 * album by name, and deletes any album except the last one. The list lives in albums, which stays
 * null until the first load succeeds. The adapter reads that field directly and puts an "all
 * albums" row before the real albums, so list positions are one ahead of album indexes. Adding and
 * deleting both change albums in place and then call the adapter's notifyDataSetChanged, which
 * also recomputes the header's post total. A successful delete sets the activity result to
 * RESULT_OK.
 */
package com.selnoto.android.ui.circle;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.CircleAlbumView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;

import okhttp3.Call;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的圈子-相册管理
 */
public class CircleAlbumActivity extends ToolbarActivity implements View.OnClickListener {
    private EditText addEditText;//添加相册的输入框
    private ListView albumListView;//相册列表
    /**
     * Created while the activity's fields are set up, before albums has a value, so its
     * constructor always sums to 0; the real total comes from notifyDataSetChanged.
     */
    private AlbumAdapter albumAdapter = new AlbumAdapter();
    /**
     * Null until loadAlbums succeeds; the adapter treats null as no rows at all, including no
     * header row.
     */
    private List<MiniCircleAlbum> albums;//相册集合
    /**
     * Shown only while an add request is in flight, and dismissed in both of that request's
     * callbacks.
     */
    private LoadingDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_album);
        setTitle("相册管理");
        // The dialog must exist before any click can call show(); loadAlbums runs last and may
        // call finish() if there is no current circle.
        initDialog();
        initViews();
        loadAlbums();
    }

    @Override
    protected void onResume() {
        // Nothing reloads on resume, so albums changed elsewhere appear only after the activity is
        // recreated.
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.circle_album_add://新建相册
                String name = addEditText.getText().toString();
                // Only an empty field is rejected; the text is sent untrimmed.
                if(name.length() > 0){
                    progressDialog.show();
                    MiniCircleAlbum album = new MiniCircleAlbum();
                    // Reads the current circle without a null check; loadAlbums has already
                    // finished the activity when there is none.
                    album.setCircleId(CircleManager.getInstance().getCurrentCircle().getId());
                    album.setName(name);
                    // A new album starts with zero posts, so appending it leaves the header total
                    // unchanged.
                    album.setPostCount(0);
                    HttpClient.getInstance().post(ApiUrls.circleAlbumUrl, album, null, new JsonCallback<MiniCircleAlbum>(MiniCircleAlbum.class) {
                        @Override
                        public void onSuccess(MiniCircleAlbum o) {
                            // A null body from the callback is treated as a failed add, and the
                            // typed name is kept.
                            if(o != null){
                                // albums is still null if the load has not succeeded yet; the
                                // album then shows with the next load.
                                if(albums != null){
                                    albums.add(o);
                                }
                                // Also recomputes totalPostCount, and redraws the list once albums
                                // is set.
                                albumAdapter.notifyDataSetChanged();
                                addEditText.setText("");
                                CustomToast.makeText(CircleAlbumActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                            }else{
                                CustomToast.makeText(CircleAlbumActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            // A network failure only closes the dialog; no message is shown and
                            // the typed name stays.
                            progressDialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * 加载对话框初始化
     */
    private void initDialog() {
        progressDialog = new LoadingDialog(this);
    }

    /**
     * 界面初始化
     */
    private void initViews() {
        addEditText = (EditText)findViewById(R.id.circle_album_add_text);
        albumListView = (ListView)findViewById(R.id.circle_album_list);
        albumListView.setAdapter(albumAdapter);
    }

    /**
     * Fetches the albums of the current circle with a GET whose only parameter is circleId. If
     * there is no current circle, it finishes the activity. A non-null result replaces albums as a
     * whole, and a null result leaves the previous list as it was.
     */
    public void loadAlbums(){
        MiniCircle miniCircle = CircleManager.getInstance().getCurrentCircle();
        if(miniCircle == null){
            finish();
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("circleId", String.valueOf(miniCircle.getId()));
        HttpClient.getInstance().get(ApiUrls.circleAlbumUrl, params, new ListCallback<MiniCircleAlbum>(MiniCircleAlbum.class) {
            @Override
            public void onSuccess(List<MiniCircleAlbum> resultList) {
                if(resultList != null){
                    // Swaps in the server's list, so albums added or removed locally are replaced
                    // by whatever the server returns.
                    albums = resultList;
                    albumAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Row 0 is a summary row with the post total and no delete button; row n (n >= 1) shows
     * albums.get(n - 1).
     */
    private class AlbumAdapter extends BaseAdapter {
        /**
         * Sum of getPostCount() over all albums, cached for the header row and kept current only
         * through notifyDataSetChanged.
         */
        private int totalPostCount;

        public AlbumAdapter(){
            totalPostCount = 0;
            if(albums != null){
                for(MiniCircleAlbum album : albums){
                    totalPostCount += album.getPostCount();
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-sums from scratch on every change: albums with 3 and 5 posts give 8, shown in the
            // header as "（8）".
            totalPostCount = 0;
            if(albums != null){
                for(MiniCircleAlbum album : albums){
                    totalPostCount += album.getPostCount();
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The extra 1 is the summary row; for example, 2 albums give 3 rows. With a null list
            // there is no summary row either.
            return albums == null ? 0 : (albums.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            AlbumViewHolder holder = null;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if(convertView == null){
                holder = new AlbumViewHolder();
                v = View.inflate(CircleAlbumActivity.this, R.layout.activity_circle_album_item, null);
                holder.nameView = (CircleAlbumView)v.findViewById(R.id.circle_album_item_name);
                holder.countView = (TextView)v.findViewById(R.id.circle_album_item_count);
                holder.deleteButton = (ImageView)v.findViewById(R.id.circle_album_item_delete);
                v.setTag(holder);
            }else{
                holder = (AlbumViewHolder)convertView.getTag();
                v = convertView;
            }

            if(position == 0){
                holder.nameView.setText("全部相册");
                holder.countView.setText(String.format("（%d）",totalPostCount));
                // INVISIBLE rather than GONE keeps the button's space, so the header lines up with
                // the album rows.
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }else{
                // Subtracts 1 to skip the summary row: position 1 is albums.get(0).
                final MiniCircleAlbum album = albums.get(position - 1);
                holder.nameView.setText(album.getName());
                holder.countView.setText(String.format("（%d）",album.getPostCount()));
                holder.deleteButton.setVisibility(View.VISIBLE);
                // Set again on every bind, so a recycled row deletes the album it now shows, not
                // the one it showed before.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refuses to delete the last album: with one album left, only a toast
                        // appears and no request is sent.
                        if(albums.size() <= 1){
                            CustomToast.makeText(CircleAlbumActivity.this,"相册数量不能为零",Toast.LENGTH_SHORT).show();
                        }else{
                            View dialogView = View.inflate(CircleAlbumActivity.this, R.layout.dialog_circle_album_delete, null);
                            // Uses a custom layout with its own cancel and OK buttons; the
                            // builder's button slots are not used.
                            final AlertDialog dialog = new AlertDialog.Builder(CircleAlbumActivity.this, R.style.AlertDialog).setView(dialogView).show();
                            dialogView.findViewById(R.id.dialog_circle_album_delete_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialogView.findViewById(R.id.dialog_circle_album_delete_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, Object> params = new HashMap<>();
                                    // The album id goes into the URL pattern, and circleId is sent
                                    // as a separate parameter map.
                                    params.put("circleId",CircleManager.getInstance().getCurrentCircle().getId());
                                    HttpClient.getInstance().post(String.format(ApiUrls.circleAlbumDeleteUrl,album.getId()), null, params, new StringCallback(){
                                        @Override
                                        public void onSuccess(String s) {
                                            // Only the exact body "success" counts; any other text
                                            // shows the failure toast and changes nothing.
                                            if(s.equals("success")){
                                                // The list is redrawn only when remove reports that
                                                // the album was found.
                                                if(albums.remove(album)){
                                                    albumAdapter.notifyDataSetChanged();
                                                }
                                                CustomToast.makeText(CircleAlbumActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                                // Set on every successful delete; the activity stays
                                                // open for more edits.
                                                setResult(RESULT_OK);
                                            }else{
                                                CustomToast.makeText(CircleAlbumActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, Exception e) {
                                            CustomToast.makeText(CircleAlbumActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // Closes as soon as the request is sent, without waiting for
                                    // the reply, which is reported by toast.
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
            return v;
        }

        private class AlbumViewHolder {
            CircleAlbumView nameView;
            TextView countView;
            ImageView deleteButton;
        }
    }
}
