/*
 * Connects InvitationMusicActivity to its layout. The constructor looks up each required view by
 * id, stores it in the target's fields and routes the play, close and OK clicks to onViewClicked
 * through debouncing listeners. unbind undoes this and clears the target, so a second call throws
 * IllegalStateException.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationMusicActivity_ViewBinding<T extends InvitationMusicActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View viewIvPlay;

  private View viewIvClose;

  private View viewIvOk;

  @UiThread
  public InvitationMusicActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRvMusic = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'mRvMusic'", RecyclerView.class);
    target.mTvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'mTvSongName'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mPbPlay = Utils.findRequiredViewAsType(source, R.id.pb_play, "field 'mPbPlay'", SeekBar.class);
    // The play view serves as both a bound field and a click source, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'onViewClicked'");
    target.mIvPlay = Utils.castView(view, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    viewIvPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ok, "method 'onViewClicked'");
    viewIvOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvMusic = null;
    target.mTvSongName = null;
    target.mTvDuration = null;
    target.mPbPlay = null;
    target.mIvPlay = null;

    // Removes the click listeners so the views no longer call back into the released activity.
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewIvOk.setOnClickListener(null);
    viewIvOk = null;

    this.target = null;
  }
}
