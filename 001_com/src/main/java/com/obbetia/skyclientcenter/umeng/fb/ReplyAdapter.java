/*
 * Rows are built in code as a padded horizontal LinearLayout holding a TextView, then a square
 * ImageView, and are reused through convertView. displayConversation swaps in the conversation's
 * reply list, and updateIcon sets one picture shared by every user row; each asks the list to
 * redraw. getView sets each row's gravity and picture visibility from the reply's type.
 */
package com.obbetia.skyclientcenter.umeng.fb;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation's rows: the user's replies on the right with the user's picture,
 * the developer's on the left.
 */
public class ReplyAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts empty, so getCount is 0 before any displayConversation.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	private Bitmap icon;

	public ReplyAdapter(Context context) {
		this.context = context;
	}

	public void displayConversation(Conversation conversation) {
		replies = conversation.getReplyList();
		notifyDataSetChanged();
	}

	/** The user's picture, shown beside the user's replies (none when null). */
	public void updateIcon(Bitmap icon) {
		this.icon = icon;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Reply getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		if (convertView == null) {
			row = new LinearLayout(context);
			// 8 dp in pixels, which is 24 at density 3.0; the picture below is 36 dp square, 108
			// px at that density.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding, padding, padding);
			// Child order matters: getView reads index 0 as the text and index 1 as the picture.
			row.addView(new TextView(context));
			ImageView image = new ImageView(context);
			int size = (int) (36 * context.getResources().getDisplayMetrics().density);
			row.addView(image, new LinearLayout.LayoutParams(size, size));
		} else {
			row = (LinearLayout) convertView;
		}
		Reply reply = getItem(position);
		// Any other type, null included, counts as the developer's side.
		boolean fromUser = Reply.TYPE_USER_REPLY.equals(reply.type);
		row.setGravity(fromUser ? Gravity.RIGHT : Gravity.LEFT);
		((TextView) row.getChildAt(0)).setText(reply.content);
		ImageView image = (ImageView) row.getChildAt(1);
		image.setImageBitmap(icon);
		// GONE for developer rows, and for user rows while no icon is set, so no empty space is
		// left.
		image.setVisibility(fromUser && icon != null ? View.VISIBLE : View.GONE);
		return row;
	}
}
