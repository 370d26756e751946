/*
 * Binds each view of the lock screen layout to the matching field of a LockScreenActivity, and
 * later clears those fields. inject looks up every view by resource id through the finder and
 * casts it to the field's declared type, so the element at each id must be of that class or the
 * cast fails. reset sets the same fifteen fields back to null.
 */
package com.obbetia.skyclientcenter.lockscreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;
import com.obbetia.skyclientcenter.R;

public class LockScreenActivity$$ViewInjector {
  /**
   * findRequiredView is the required lookup, so an id missing from the source stops binding with
   * an error that names the quoted field instead of leaving that field null.
   */
  public static void inject(ButterKnife.Finder finder, final LockScreenActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.blur_bg, "field 'mBlurBg'");
    target.mBlurBg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.slide_arrow, "field 'mSlideArrow'");
    target.mSlideArrow = (SlideArrowView) view;
    view = finder.findRequiredView(source, R.id.time_24_tv, "field 'mTime24Tv'");
    target.mTime24Tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.date_tv, "field 'mDateTv'");
    target.mDateTv = (TextView) view;
    // The poster, slide arrow and lock layer use non-framework view classes, so the layout must
    // declare those exact types at these ids for the casts to pass.
    view = finder.findRequiredView(source, R.id.poster_iv, "field 'mPosterIv'");
    target.mPosterIv = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.stop_btn, "field 'mStopBtn'");
    target.mStopBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'mTitleTv'");
    target.mTitleTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_time_tv, "field 'mCurrentTimeTv'");
    target.mCurrentTimeTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_time_tv, "field 'mTotalTimeTv'");
    target.mTotalTimeTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.media_seek_bar, "field 'mMediaSeekBar'");
    target.mMediaSeekBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.play_or_pause_btn, "field 'mPlayOrPauseBtn'");
    target.mPlayOrPauseBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.volume_minus_btn, "field 'mVolumeMinusBtn'");
    target.mVolumeMinusBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.volume_plus_btn, "field 'mVolumePlusBtn'");
    target.mVolumePlusBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.screen_lock_layer, "field 'mScreenLockLayer'");
    target.mScreenLockLayer = (ScreenLockLayer) view;
    view = finder.findRequiredView(source, R.id.media_progress_rlty, "field 'mediaProgressLayout'");
    target.mediaProgressLayout = (RelativeLayout) view;
  }

  /**
   * After this call every view field is null until inject runs again, so any handler that touches
   * a view in between would throw.
   */
  public static void reset(LockScreenActivity target) {
    target.mBlurBg = null;
    target.mSlideArrow = null;
    target.mTime24Tv = null;
    target.mDateTv = null;
    target.mPosterIv = null;
    target.mStopBtn = null;
    target.mTitleTv = null;
    target.mCurrentTimeTv = null;
    target.mTotalTimeTv = null;
    target.mMediaSeekBar = null;
    target.mPlayOrPauseBtn = null;
    target.mVolumeMinusBtn = null;
    target.mVolumePlusBtn = null;
    target.mScreenLockLayer = null;
    target.mediaProgressLayout = null;
  }
}
