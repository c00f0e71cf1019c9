/*
 * Lets the user pick background music for a saved invitation and returns the choice to the caller
 * as an activity result. onCreate loads the invitation, sets up one MediaPlayer and a 100 ms UI
 * timer, then fetches music groups from the server. The groups are flattened into the items list,
 * which drives MusicAdapter. The adapter's click handlers, the play button and the seek bar all
 * share the player, selectedItem and noMusicSelected. Tapping an uncached track streams it while
 * DownloadManager2 saves a ".temp" copy, and onDownloadSuccess renames that copy. onDestroy stops
 * the timer, releases the player and cancels the downloads tagged with this activity.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.download.DownloadManager2;
import com.selnoto.android.common.http.download.DownloadRequest;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationMusic;
import com.selnoto.android.model.invitation.InvitationMusicGroup;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for playback completion, seek bar drags and download results, so each
 * callback works on the activity's fields.
 */
public class InvitationMusicActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, DownloadRequest.DownloadListener {

    @BindView(R.id.rv_music)
    RecyclerView mRvMusic;
    @BindView(R.id.tv_song_name)
    TextView mTvSongName;
    @BindView(R.id.tv_duration)
    TextView mTvDuration;
    @BindView(R.id.pb_play)
    SeekBar mPbPlay;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;

    /**
     * Flat, ordered rows for the RecyclerView: one TAG header per non-empty group followed by its
     * MUSIC rows, and then NO_MUSIC and UPLOAD at the end once loading succeeds.
     */
    private List<MusicItem> items;
    /**
     * Holds the same MusicItem instances as items, so contains() matches by identity when a row is
     * bound.
     */
    private List<MusicItem> hotItems;

    private MediaPlayer mediaPlayer;
    private DecimalFormat formatter;
    private Timer timer;
    /**
     * True while the user drags the seek bar, so the timer does not move the thumb or overwrite
     * the time text mid-drag.
     */
    private boolean isSeeking;

    private Invitation invitation;
    private MusicItem selectedItem;
    /**
     * True when the user picked "no music"; it starts true when the invitation's music id is 0.
     */
    private boolean noMusicSelected;

    /**
     * Call this instead of building the Intent by hand, because onCreate reads the "invitationId"
     * extra and the picked music comes back through onActivityResult with reqCode.
     */
    public static void start(Activity activity, int invitationId, int reqCode) {
        Intent intent = new Intent(activity, InvitationMusicActivity.class);
        intent.putExtra("invitationId", invitationId);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_music);
        ButterKnife.bind(this);

        // If the extra is missing, 0 is used as the id.
        int invitationId = getIntent().getIntExtra("invitationId", 0);
        invitation = InvitationHelper.loadInvitation(invitationId);
        noMusicSelected = invitation.getMusicId() == 0;

        // The "00" pattern pads values to two digits, so formatTime(5) gives "00:05" and
        // formatTime(125) gives "02:05".
        formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("00");
        timer = new Timer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPbPlay.setOnSeekBarChangeListener(this);
        // Refresh the playback time and progress bar every 100 ms
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((mediaPlayer != null && mediaPlayer.isPlaying()) && !isSeeking) {
                            mTvDuration.setText(String.format("%s/%s", formatTime(mediaPlayer.getCurrentPosition() / 1000), formatTime(mediaPlayer.getDuration() / 1000)));
                            // Progress is a percentage: at 30000 ms of a 120000 ms track the bar
                            // is set to 25.
                            mPbPlay.setProgress((int) ((((float) mediaPlayer.getCurrentPosition()) / mediaPlayer.getDuration() * 100)));
                        }
                    }
                });
            }
        }, 0, 100);

        items = new ArrayList<>();
        hotItems = new ArrayList<>();
        mRvMusic.setLayoutManager(new LinearLayoutManager(this));
        mRvMusic.addItemDecoration(new TagSpacingDecoration());
        mRvMusic.setAdapter(new MusicAdapter());

        // The player and timer must exist before this point, because the success callback may
        // prepare the preselected track.
        loadMusicGroups();
    }

    /**
     * A failed request only hides the progress indicator, and the list stays empty.
     */
    private void loadMusicGroups() {
        showProgress();
        HttpClient.getInstance().request("/wechatInvitationMusic/listGroupByTag", null, new ListCallback<InvitationMusicGroup>(InvitationMusicGroup.class) {
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(List<InvitationMusicGroup> data) {
                hideProgress();
                for (InvitationMusicGroup group : data) {
                    // Empty groups get no header, so two headers never sit next to each other.
                    if (!group.getMusics().isEmpty()) {
                        items.add(new MusicItem(MusicItem.TAG, group.getTagCN()));
                    }
                    for (InvitationMusic music : group.getMusics()) {
                        MusicItem musicItem = new MusicItem(MusicItem.MUSIC, music);
                        items.add(musicItem);
                        // Matches by id, so the invitation's saved music is highlighted even
                        // though the server returns new objects.
                        if (invitation.getMusic() != null && musicItem.music.getId() == invitation.getMusic().getId()) {
                            selectedItem = musicItem;
                        }
                        if (group.getTag().equals("hot")) {
                            hotItems.add(musicItem);
                        }
                    }
                }
                // These two rows always follow the music rows, so every MUSIC row has a next row,
                // which bindItem relies on.
                items.add(new MusicItem(MusicItem.NO_MUSIC));
                items.add(new MusicItem(MusicItem.UPLOAD));
                if (selectedItem != null) {
                    // The saved track is prepared but not auto-played; the user starts it with the
                    // play button.
                    playMusic(selectedItem.music.getTitle(), selectedItem.music.getMp3FileName(), false);
                }
                mRvMusic.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no queued tick reads the player after it is
        // released and set to null.
        timer.cancel();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cancels the downloads tagged with this activity in bindItem, so no listener calls come
        // back to a destroyed activity.
        DownloadManager2.getInstance().cancel(this, false);
        super.onDestroy();
    }

    @OnClick({R.id.iv_close, R.id.iv_ok, R.id.iv_play})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_ok:
                // "No music" takes priority and is returned as an empty InvitationMusic. Without a
                // selection the activity shows a toast and still finishes with no result set.
                if (noMusicSelected) {
                    Intent data = new Intent();
                    data.putExtra("music", new InvitationMusic());
                    setResult(RESULT_OK, data);
                } else if (selectedItem != null) {
                    Intent data = new Intent();
                    data.putExtra("music", selectedItem.music);
                    setResult(RESULT_OK, data);
                } else {
                    showToast("请选择音乐");
                }
                finish();
                break;
            case R.id.iv_play:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mIvPlay.setImageResource(R.drawable.invitation_music_play);
                } else {
                    // A non-empty song name means a track was already given to the player, so this
                    // resumes it.
                    if (!TextUtils.isEmpty(mTvSongName.getText())) {
                        mediaPlayer.start();
                        mIvPlay.setImageResource(R.drawable.invitation_music_pause);
                    } else {
                        // Nothing loaded yet: play the first music in the list
                        for (MusicItem item : items) {
                            if (item.type == MusicItem.MUSIC) {
                                selectedItem = item;
                                playMusic(item.music.getTitle(), item.music.getMp3FileName(), true);
                                mIvPlay.setImageResource(R.drawable.invitation_music_pause);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Prepares path, which may be a URL or a local file, asynchronously. It starts playback when
     * prepared only if autoPlay is true.
     */
    private void playMusic(String title, String path, final boolean autoPlay) {
        // The listener is set before reset() so it is in place when prepareAsync completes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (autoPlay) {
                    mediaPlayer.start();
                    mIvPlay.setImageResource(R.drawable.invitation_music_pause);
                }
            }
        });
        // reset() returns the player to the idle state, which setDataSource requires even when
        // another track is playing or prepared.
        mediaPlayer.reset();
        mTvSongName.setText(title);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        mIvPlay.setImageResource(R.drawable.invitation_music_play);
        mediaPlayer.seekTo(0);
        mPbPlay.setProgress(0);
        mTvDuration.setText(String.format("%s/%s", formatTime(0), formatTime(mediaPlayer.getDuration() / 1000)));
    }

    private String formatTime(int seconds) {
        return String.format("%s:%s", formatter.format(seconds / 60), formatter.format(seconds % 60));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Shows the time under the thumb while dragging. For a 120000 ms track at progress 25:
            // 120000*25 = 3000000, /1000 = 3000, /100.0f = 30, so the display is "00:30/02:00".
            mTvDuration.setText(String.format("%s/%s", formatTime((int) (mediaPlayer.getDuration() * progress / 1000 / 100.0f)), formatTime(mediaPlayer.getDuration() / 1000)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the percentage back to milliseconds, for example 25% of 120000 ms gives 30000
        // ms. isSeeking is cleared only after the seek is issued.
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * seekBar.getProgress() / 100.0f));
        isSeeking = false;
    }

    @Override
    public void onDownloadSuccess(String url, File file) {
        // Strip the temporary suffix once the download has finished
        File src = file;
        // Removes every ".temp" occurrence in the full path, so the cached file gets its final
        // name and findFile can then locate it.
        File dest = new File(src.getAbsolutePath().replace(".temp", ""));
        src.renameTo(dest);
    }

    @Override
    public void onDownloadFailure(String url, Exception exception) {
        // Rebuilds the same target path that bindItem passed to the download request, so the
        // partial file is the one marked for deletion when the VM exits.
        File src = new File(InvitationHelper.buildFilePath(this, FileUtil.getFileName(url), true));
        if (src.exists()) {
            src.deleteOnExit();
        }
    }

    /**
     * Row types come straight from MusicItem.type, and each type gets its own layout.
     */
    private class MusicAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * All four MusicItem types have a case, so a holder is created for every row that items
         * can hold.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            switch (viewType) {
                case MusicItem.TAG:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_music_tag, parent, false), viewType);
                    break;
                case MusicItem.MUSIC:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_music, parent, false), viewType);
                    break;
                case MusicItem.UPLOAD:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_music_upload, parent, false), viewType);
                    break;
                case MusicItem.NO_MUSIC:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_music_no_music, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindItem(final ItemViewHolder holder, final int position) {
            final MusicItem item = items.get(position);
            switch (holder.viewType) {
                case MusicItem.TAG:
                    holder.getTextView(R.id.tv_tag).setText(item.tag);
                    break;
                case MusicItem.MUSIC:
                    // The selected row shows the playing icon instead of the popularity block.
                    // equals is not overridden, so this is an identity check.
                    if (item.equals(selectedItem)) {
                        holder.getView(R.id.iv_playing).setVisibility(View.VISIBLE);
                        holder.getView(R.id.ll_popular).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.iv_playing).setVisibility(View.GONE);
                        if (hotItems.contains(item)) {
                            holder.getView(R.id.ll_popular).setVisibility(View.VISIBLE);
                            // The rank text is the row's adapter position, headers included,
                            // padded to two digits; position 3 shows "03".
                            holder.getTextView(R.id.tv_rank).setText(formatter.format(position));
                            holder.getTextView(R.id.tv_count).setText(String.valueOf(item.music.getUsageCount()));
                        } else {
                            holder.getView(R.id.ll_popular).setVisibility(View.GONE);
                        }
                    }
                    // The last music of a group gets no bottom border
                    if (items.get(position + 1).type != item.type) {
                        holder.getView(R.id.rl_content).setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        holder.getView(R.id.rl_content).setBackgroundResource(R.drawable.bg_white_bottom_border_grey);
                    }
                    holder.getTextView(R.id.tv_name).setText(item.music.getTitle());
                    if (TextUtils.isEmpty(item.music.getAuthor())) {
                        holder.getTextView(R.id.tv_singer).setVisibility(View.INVISIBLE);
                    } else {
                        holder.getTextView(R.id.tv_singer).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.tv_singer).setText(item.music.getAuthor());
                    }
                    // The track duration is already in seconds here, unlike the player's
                    // milliseconds.
                    holder.getTextView(R.id.tv_duration).setText(formatTime(item.music.getDuration()));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = item.music.getMp3FileName();
                            String fileName = FileUtil.getFileName(url);
                            // A non-null file means the track is already cached locally and plays
                            // from disk.
                            File audioFile = InvitationHelper.findFile(InvitationMusicActivity.this, fileName);
                            if (audioFile == null) {
                                // Not cached yet: stream it and download it in the background
                                playMusic(item.music.getTitle(), url, true);
                                // Skips starting a second download for the same URL.
                                if (DownloadManager2.getInstance().isDownloading(url)) {
                                    return;
                                }
                                DownloadManager2.getInstance().newRequest(url).tag(InvitationMusicActivity.this).listener(InvitationMusicActivity.this).file(new File(InvitationHelper.buildFilePath(InvitationMusicActivity.this, fileName, true))).start();
                            } else {
                                playMusic(item.music.getTitle(), audioFile.getAbsolutePath(), true);
                            }
                            selectedItem = item;
                            noMusicSelected = false;
                            // Rebinds every row so the playing icon moves to the new selection.
                            mRvMusic.getAdapter().notifyDataSetChanged();
                        }
                    });
                    break;
                case MusicItem.UPLOAD:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InvitationUploadMusicActivity.start(InvitationMusicActivity.this);
                        }
                    });
                    break;
                case MusicItem.NO_MUSIC:
                    final TextView view = (TextView) holder.getView(R.id.tv_no_music);
                    // The selected state reflects noMusicSelected every time the row is bound.
                    view.setSelected(noMusicSelected);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Turning "no music" on stops and clears the player and drops the
                            // selection. Turning it off changes nothing else.
                            noMusicSelected = !noMusicSelected;
                            view.setSelected(noMusicSelected);
                            if (noMusicSelected) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mTvSongName.setText("");
                                mPbPlay.setProgress(0);
                                mTvDuration.setText("");
                                selectedItem = null;
                                mIvPlay.setImageResource(R.drawable.invitation_music_play);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Adds a 10 dp gap above every TAG header except a header at position 0, separating groups
     * visually.
     */
    private class TagSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if (pos > 0) {
                MusicItem item = items.get(pos);
                if (item.type == MusicItem.TAG) {
                    outRect.set(0, DensityUtil.dp2px(10.0f), 0, 0);
                }
            }
        }
    }

    /**
     * One row of the list. The type constants double as RecyclerView view types. Only TAG rows set
     * tag and only MUSIC rows set music.
     */
    public static class MusicItem {

        public final static int TAG = 1;
        public final static int MUSIC = 2;
        public final static int UPLOAD = 3;
        public final static int NO_MUSIC = 4;

        public int type;
        public String tag;
        public InvitationMusic music;

        public MusicItem(int type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        public MusicItem(int type, InvitationMusic music) {
            this.type = type;
            this.music = music;
        }

        public MusicItem(int type) {
            this.type = type;
        }
    }
}
