/*
 * Shows a list of photography team entries passed in through the launching Intent. launch packs
 * the list as a Serializable extra under "photoTeamList". onCreate reads it back and closes the
 * screen at once if the extra is absent; otherwise it feeds the list to an adapter on a vertical
 * RecyclerView.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

import java.util.ArrayList;
import java.util.List;

public class PhotographyPackageDetailTeamActivity extends ToolbarActivity {

    public static void launch(Context context, ArrayList<MiniPhotoTeam> photoTeamList) {
        Intent intent = new Intent(context, PhotographyPackageDetailTeamActivity.class);
        intent.putExtra("photoTeamList", photoTeamList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_package_detail_team);
        // The cast is unchecked and the key must match the one written in launch; a missing extra
        // yields null, which is handled just below.
        List<MiniPhotoTeam> photoTeamList = (List<MiniPhotoTeam>) getIntent().getSerializableExtra("photoTeamList");
        if (photoTeamList == null) {
            finish();
            return;
        }

        RecyclerView recycler = (RecyclerView) findView(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // 分割线
        recycler.addItemDecoration(new RowDividerDecoration(this).setFirstSpacingChain(15).setDividerColorChain(0));
        recycler.setAdapter(new PhotographyTeamAdapter(this, photoTeamList));
    }
}
