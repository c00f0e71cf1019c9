package com.selnoto.android.ui.isay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniAlbum;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 喜帖说关联最美微相册：列出用户的微相册，选中一个绑定到喜帖说，并把绑定后的喜帖说返回
 */
public class IsayAlbumRelevanceActivity extends ToolbarActivity {

    private MiniInvitationSay invitation;
    private List<MiniAlbum> albums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isay_album_relevance);
        setTitle("关联微相册");
        invitation = (MiniInvitationSay) getIntent().getSerializableExtra("invitationSay");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView albumList = findView(R.id.lv_album);
        albumList.setAdapter(adapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                relevance(albums.get(position));
            }
        });
        showProgress();
        HttpClient.getInstance().get(ApiUrls.albumListDataUrl, new ListCallback<MiniAlbum>(MiniAlbum.class) {
            @Override
            public void onSuccess(List<MiniAlbum> result) {
                hideProgress();
                albums = result;
                for (MiniAlbum album : result) {
                    adapter.add(album.getTitle());
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
                CustomToast.show(IsayAlbumRelevanceActivity.this, "加载失败");
            }
        });
    }

    private void relevance(final MiniAlbum album) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(invitation.getId()));
        params.put("albumId", String.valueOf(album.getId()));
        HttpClient.getInstance().post(ApiUrls.relevanceAlbumUrl, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    invitation.setAlbumId(album.getId());
                    setResult(RESULT_OK, new Intent().putExtra("invitationSay", invitation));
                    finish();
                } else {
                    CustomToast.show(IsayAlbumRelevanceActivity.this, "关联失败");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.show(IsayAlbumRelevanceActivity.this, "关联失败");
            }
        });
    }
}
