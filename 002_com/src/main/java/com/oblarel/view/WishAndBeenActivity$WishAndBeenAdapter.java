/*
 * Fills the rows of one user list on the wish/been screen from a list of NetUser that the activity
 * assigns directly to items. Each row shows a name, a bio and an avatar taken from the given
 * ImageStorage. When an avatar is not stored yet, a download is started with the row position, and
 * the activity's callback later finds the row again by its position-based tag. Row padding is set
 * again on every bind from the values captured when the row was inflated.
 */
package com.oblarel.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.ImageStorage.LoadImageCallback;
import com.oblarel.net.bean.NetUser;
import com.oblarel.view.customview.DropDownListView;

import java.util.List;

class WishAndBeenActivity$WishAndBeenAdapter extends BaseAdapter {
	/**
	 * Holder of the row bound last; it is reassigned on every getView call.
	 */
	private WishAndBeenActivity$ViewHolder holder;
	/**
	 * Base padding of the row layout, read only when a row is freshly inflated. setPadding below
	 * overwrites the view's own values, so reading them from a recycled row would double an
	 * already doubled padding.
	 */
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	
	public List<NetUser> items;
	final WishAndBeenActivity activity;
	
	public final String avatarTag;
	public final int userIdTagKey;
	
	public ImageStorage imageStorage;
	public ImageStorage.LoadImageCallback loadCallback;
	
	
	public WishAndBeenActivity$WishAndBeenAdapter(WishAndBeenActivity activity, ImageStorage imageStorage, ImageStorage.LoadImageCallback loadCallback) {
		this.activity = activity;
		this.avatarTag = "avatar";
		this.userIdTagKey = R.id.trackmiddle_tag;
		
		this.imageStorage = imageStorage;
		this.loadCallback = loadCallback;
	}
	
	@Override
	public int getCount() {
		// Items stay null until the activity stores the first page, so the list shows no rows
		// before then.
		if (items != null) {
			return items.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity.hostActivity).inflate(R.layout.listitem_follow, null);
			
			holder = new WishAndBeenActivity$ViewHolder(activity);
			holder.nameView = (TextView)convertView.findViewById(R.id.txtFollower);
			holder.bioView = (TextView)convertView.findViewById(R.id.txtFollowerDesc);
			holder.avatarView = (ImageView)convertView.findViewById(R.id.imgFollower);

			paddingLeft = convertView.getPaddingLeft();
			paddingRight = convertView.getPaddingRight();
			paddingTop = convertView.getPaddingTop();
			paddingBottom = convertView.getPaddingBottom();
			
			convertView.setTag(holder);
		} else {
			holder = (WishAndBeenActivity$ViewHolder)convertView.getTag();
		}
		
		NetUser user = items.get(position);
		
		convertView.setTag(userIdTagKey, user.id);
		// The tag is "avatar" plus the position, e.g. "avatar3", which the activity's handler
		// looks up to place a downloaded bitmap.
		holder.avatarView.setTag(avatarTag + position);
		
		holder.nameView.setText(user.name);
		holder.bioView.setText(user.bio);
		
		if (imageStorage.hasImage(user.avatarNorm)) {
			holder.avatarView.setImageBitmap(imageStorage.getImage(user.avatarNorm));
		} else {			
			// Skips starting a second download while this URL is already downloading; the default
			// icon stays until the callback delivers the bitmap.
			if (!imageStorage.isDownloading(user.avatarNorm)) {
				imageStorage.loadImage(user.avatarNorm, 0, 0, 0, loadCallback, position);
			}		

			holder.avatarView.setImageResource(R.drawable.default_user_icon);
		}
		
		// first row gets double top padding, last row double bottom padding when no footer follows
		DropDownListView dropDownListView = (DropDownListView)parent;
		// With a base top padding of 8, row 0 gets 16. A one-row list takes this branch, so its
		// only row never gets the doubled bottom padding.
		if (position == 0) {
			convertView.setPadding(paddingLeft, paddingTop * 2, paddingRight, paddingBottom);
		} else if (position == items.size() - 1 && !dropDownListView.pullLoadEnable) {
			convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom * 2);
		} else {
			convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		
		return convertView;
	}
	
}
