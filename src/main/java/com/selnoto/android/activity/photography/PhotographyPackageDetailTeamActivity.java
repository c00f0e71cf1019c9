/*
 * Displays, in a vertical list, the photography teams handed over through start. The caller passes
 * an ArrayList of MiniPhotoTeam as a Serializable extra. onCreate reads it back and closes the
 * screen when the extra is absent; otherwise it gives the list to a PhotographyTeamAdapter with
 * spacing of 15 between rows.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalnelix.lib.decoration.SpacingItemDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

import java.util.ArrayList;
import java.util.List;

public class PhotographyPackageDetailTeamActivity extends BaseActivity3 {

    /**
     * Takes an ArrayList because the extra is stored as Serializable, so every MiniPhotoTeam in it
     * must be serializable for the intent to carry it.
     */
    public static void start(Context context, ArrayList<MiniPhotoTeam> photoTeams) {
        Intent intent = new Intent(context, PhotographyPackageDetailTeamActivity.class);
        intent.putExtra("photoTeamList", photoTeams);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_package_detail_team);

        // Read back under the key start used; it is null when the activity was launched without
        // that extra.
        List<MiniPhotoTeam> photoTeamList = (List<MiniPhotoTeam>) getIntent().getSerializableExtra("photoTeamList");
        if (photoTeamList == null) {
            finish();
            return;
        }
        RecyclerView teamRecycler = $(R.id.recycler);
        teamRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Spacing of 15 between rows and no outer margin.
        teamRecycler.addItemDecoration(new SpacingItemDecoration(this).setSpacing(15).setMargin(0));
        teamRecycler.setAdapter(new PhotographyTeamAdapter(this, photoTeamList));
    }
}
