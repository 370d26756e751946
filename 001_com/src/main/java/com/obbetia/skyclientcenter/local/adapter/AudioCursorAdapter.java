/*
 * Fills music list rows from a cursor and pushes a track to a device when its push icon is tapped.
 * Each row's data comes from AudioData.fromCursor at the cursor's current position, and a holder
 * cached in the row's tag keeps its views. A tap builds a stream URL from this phone's local
 * address and the app's server port. The adapter starts with no cursor, so rows appear only after
 * one is supplied.
 */
package com.obbetia.skyclientcenter.local.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.local.bean.AudioData;
import com.obbetia.skyclientcenter.util.PushUtil;

public class AudioCursorAdapter extends  CursorAdapter{
	private Context context;
	private LayoutInflater inflater;
	private Fragment fragment;
	private int pushedPosition;
	/**
	 * Keeping the fragment sends taps through pushMusicFromFragment; the other constructor leaves
	 * it null.
	 */
	public AudioCursorAdapter(Fragment fragment) {
		super(fragment.getActivity(), null, false);
		this.context = fragment.getActivity();
		this.fragment = fragment;
		inflater = LayoutInflater.from(fragment.getActivity());
    }

	/** For a host that is no platform Fragment: the connect screen's result goes to the activity. */
	public AudioCursorAdapter(Context context) {
		super(context, null, false);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.list_item_music, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The position is captured on each bind because views are recycled, and the click listener
		// below is replaced on each bind, so it always refers to the row's current item.
		final int position = cursor.getPosition();
		Holder holder = getHolder(view, position);
		final AudioData audioData = getAudioData(position);
		holder.title.setText(audioData.getTitle());
		holder.artist.setText(audioData.getArtist());
		// Title color, the hidden play layout and a zero current time are reset on every bind, so
		// a recycled row shows no state from its previous item.
		holder.title.setTextColor(this.context.getResources().getColor(R.color.color_A));
		holder.playLayout.setVisibility(View.GONE);
		holder.currentTime.setText(CommonUtil.formatDuration(0,false,false));
		long duration = audioData.getDuration();
		// A zero or negative duration leaves the field empty instead of showing a formatted time.
		if (duration > 0) 
			holder.duration.setText(CommonUtil.formatDuration(duration,false,false));
		else
			holder.duration.setText("");
		
		holder.pushImage.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this.context,R.drawable.list_iconpush_up));
		holder.pushImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the tapped row so getPushPosition can report which item was pushed last.
				pushedPosition = position;
				String url = audioData.getUrl(CommonUtil.getLocalIpAddress(AudioCursorAdapter.this.context).getHostAddress(), DSPAplication.getInstance().getServerPort());
				if (fragment != null) {
					PushUtil.getInstance(AudioCursorAdapter.this.context).pushMusicFromFragment(audioData.getTitle(), url, fragment);
				} else {
					PushUtil.getInstance(AudioCursorAdapter.this.context).pushLocalMusic(audioData.getTitle(), url, AudioCursorAdapter.this.context);
				}
				ToastUtil.showPushToast(AudioCursorAdapter.this.context); 
			}
		});
		
	}
	
	public AudioData getAudioData(int position) {
		return AudioData.fromCursor(getCursor(), position);
	}
	
	/**
	 * Creates and tags the holder only the first time a view is bound; later binds of the recycled
	 * view reuse it.
	 */
	private Holder getHolder(View view,int position){
		Holder holder = (Holder) view.getTag();
		if(holder == null){
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
		
	}
	
	static class Holder {
		TextView title;
		TextView artist;
		TextView duration;
		TextView currentTime;
		View playLayout;
		ImageView pushImage;
		Holder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Returns a built AudioData instead of the cursor that the base adapter would return.
	 */
	@Override
	public Object getItem(int position) {
		return getAudioData(position);
	}

	public int getPushPosition() {
		return pushedPosition;
	}
}
