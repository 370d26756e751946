/*
 * Binds the six views of one music list row into a holder's fields and clears them again; the
 * holder's constructor reaches inject through ButterKnife, with the row view as the source.
 */
package com.obbetia.skyclientcenter.local.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;

public class AudioCursorAdapter$Holder$$ViewInjector {
 /**
  * Every lookup is required, so a row layout that lacks one of these ids fails here instead of
  * leaving a null field.
  */
 public static void inject(ButterKnife.Finder finder, final com.obbetia.skyclientcenter.local.adapter.AudioCursorAdapter.Holder target, Object source) { 
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.artist = (TextView) finder.findRequiredView(source, R.id.artist, "field 'artist'");
    target.duration = (TextView) finder.findRequiredView(source, R.id.duration, "field 'duration'");
    target.currentTime = (TextView) finder.findRequiredView(source, R.id.current_time, "field 'currentTime'");
    target.playLayout = finder.findRequiredView(source, R.id.playLayout, "field 'playLayout'");
    target.pushImage = (ImageView) finder.findRequiredView(source, R.id.push_image, "field 'pushImag'");
  }

 /**
  * Drops every view reference, so the holder no longer keeps the row's views alive.
  */
 public static void reset(com.obbetia.skyclientcenter.local.adapter.AudioCursorAdapter.Holder target) { 
    target.title = null;
    target.artist = null;
    target.duration = null;
    target.currentTime = null;
    target.playLayout = null;
    target.pushImage = null;
  }
}
