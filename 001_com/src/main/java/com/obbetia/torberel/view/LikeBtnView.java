/*
 * Image view that shows a like state through its background. setLike shows a fixed image, and the
 * two play methods show an animation; all three update the flag read by isLiked. Both animations
 * are loaded once at construction and reused on every play.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;

public class LikeBtnView extends ImageView {
	private Context context;
	private AnimationDrawable likeDrawable;
	private AnimationDrawable unlikeDrawable;
	private boolean liked=false;
	
	public LikeBtnView(Context context) {
		super(context);
		initResources(context);
	}
	
	public LikeBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	public LikeBtnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
	}
	
	private void initResources(Context context) {
		this.context = context;
		setBackgroundResource(R.drawable.btn_like_1);
		// Both resources must be animation drawables, or the cast throws during construction.
		likeDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.btn_like_anim);
		unlikeDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.btn_unlike_anim);
	}
	
	public void setLike(boolean like) {
		this.liked = like;
		if (like) {
			setBackgroundResource(R.drawable.btn_like_14);
		}else{
			setBackgroundResource(R.drawable.btn_like_1);
		}
	}
	
	public boolean isLiked() {
		return liked;
	}

	public void playLikeAnimation() {
		liked=true;
		setBackgroundDrawable(likeDrawable);
		// Stopping first makes start replay from the first frame, since start does nothing while
		// the animation is already running.
		likeDrawable.stop();
		likeDrawable.start();
	}
	
	public void playUnlikeAnimation() {
		liked=false;
		setBackgroundDrawable(unlikeDrawable);
		unlikeDrawable.stop();
		unlikeDrawable.start();
	}
}
