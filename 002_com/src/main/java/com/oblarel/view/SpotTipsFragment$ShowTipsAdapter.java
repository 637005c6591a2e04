/*
 * Supplies the rows of the fragment's tip list from the tips list, which the fragment assigns,
 * replaces and appends to. getView inflates a row only when none is recycled, keeps its child
 * views in a holder stored as the view tag, and then fills in author, content, time, like state
 * and tag chips on every bind. The click listeners come from the owning fragment. Each row writes
 * its position into the like button and avatar tags so those listeners and the avatar load
 * callback can find the tip again. A cached avatar is shown rounded at once; otherwise a load is
 * started.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.net.bean.NetTag;
import com.oblarel.net.bean.NetTip;
import com.oblarel.utility.ImageUtility;
import com.oblarel.view.customview.FlowLayout;

import java.util.List;

class SpotTipsFragment$ShowTipsAdapter extends BaseAdapter {
	
	    /**
	     * Reassigned on every getView call, so it only describes the row being bound in the
	     * current call.
	     */
	    private SpotTipsFragment$ShowTipsAdapter$ViewHolder holder;
		/**
		 * Base row padding, taken from the first inflated row; a paddingTop of 0 means it has not
		 * been recorded yet.
		 */
		private int paddingTop;
		private int paddingLeft;
		private int paddingRight;
		private int paddingBottom;
		/**
		 * Null until the fragment assigns it, which gives a count of zero.
		 */
		public List<NetTip> tips;
		final SpotTipsFragment owner;
		/**
		 * Key under which the like button stores its row position; the fragment's like listener
		 * reads it back.
		 */
		public final int tagKey = R.id.tag;
	
	    SpotTipsFragment$ShowTipsAdapter(SpotTipsFragment spottipsfragment) {
	        owner = spottipsfragment;
		}
	
	    public int getCount() {
	        return tips != null ? tips.size() : 0;
	    }
	
	    public Object getItem(int position) {
	        return null;
	    }
	
	    public long getItemId(int position) {
	        return 0L;
	    }
	    
	    /**
		 * 根据tips id判断位置，默认第一个
		 * @param id tips id
		 * @return position
		 */
	    public int indexOfTipById(long id) {
	        // Returns 0 when tips is null or no tip has the id, so callers always get a usable
	        // position; an id held by the third tip gives 2.
	        int index = 0;
	        if(tips != null) {
	            for(int ii = 0; ii < tips.size(); ii++) {
	                if(id == tips.get(ii).id) {
	                    index = ii;
	                    break;
	                }
	            }
	        }
	       return index;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if(convertView == null) { //如果布局不存在，重新inflate
	            holder = new SpotTipsFragment$ShowTipsAdapter$ViewHolder(this);
	            v = LayoutInflater.from(owner.activity).inflate(R.layout.list_item_tips, null);
	            holder.avatarImage = (ImageView)v.findViewById(R.id.image_avatar);
	            holder.nameText = (TextView)v.findViewById(R.id.text_name);
	            holder.timeText = (TextView)v.findViewById(R.id.text_time);
	            holder.contentText = (TextView)v.findViewById(R.id.text_content);
	            holder.likeButton = (TextView)v.findViewById(R.id.btn_like);
	            holder.tagsLayout = (FlowLayout)v.findViewById(R.id.tagLayout);
	            holder.likeButton.setOnClickListener(owner.likeClickListener);
	            v.setTag(holder);
	            if(paddingTop == 0) { //padding未记录时记录原始padding
	                paddingLeft = v.getPaddingLeft();
	                paddingRight = v.getPaddingRight();
	                paddingTop = v.getPaddingTop();
	                paddingBottom = v.getPaddingBottom();
	            }
	            holder.avatarImage.setOnClickListener(owner.avatarClickListener);
	        } else {
	            holder = (SpotTipsFragment$ShowTipsAdapter$ViewHolder)v.getTag();
	        }
	        // The first row gets twice the top padding. The last row gets twice the bottom padding
	        // only when nextStart is 0, meaning no further page will be appended. With a base of
	        // 8, the first row's top padding is 16.
	        if(position == 0) {
	            v.setPadding(paddingLeft, paddingTop * 2, paddingRight, paddingBottom);
	        } else if(owner.nextStart == 0 && position == tips.size() - 1) { //第一个或最后一个item，上下padding*2
	            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom * 2);
	        } else {
	            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	        }
	        holder.likeButton.setTag(tagKey, Integer.valueOf(position)); //点赞按钮tag
	        NetTip tip = tips.get(position);
	        holder.nameText.setText(tip.mNetUser.name);
	        holder.contentText.setText(tip.content);
	        holder.timeText.setText(tip.dataTime);
	        if(tip.liked) { //点赞或取消点赞
	            holder.likeButton.setBackgroundResource(R.drawable.btn_wishlist_selected);
	            holder.likeButton.setSelected(true);
	        } else {
	            holder.likeButton.setBackgroundResource(R.drawable.btn_wishlist_unselected);
	            holder.likeButton.setSelected(false);
	        }
	        holder.likeButton.setText("" + tip.likedCount);
	        // The fragment later finds this view with findViewWithTag("avatar" + position), and
	        // the avatar click listener parses the number back out of it.
	        holder.avatarImage.setTag("avatar" + position);
	        List<NetTag> tags = tip.tags;
	        // A recycled row still holds the previous tip's chips, so they are removed before the
	        // current tip's tags are added.
	        holder.tagsLayout.removeAllViews();
	        for(NetTag tag : tags) {
	            TextView textview = (TextView)LayoutInflater.from(owner.activity).inflate(R.layout.view_tips_tag, null);
	            textview.setBackgroundResource(R.drawable.btn_tag_unselected);
	            textview.setText(tag.name);
	            textview.setTag(Integer.valueOf(tag.tagId));
	            textview.setOnClickListener(owner.tagClickListener);
	            holder.tagsLayout.addView(textview);
	        }
	        // The image is cleared first so a recycled row doesn't keep another tip's avatar. A
	        // new load starts only if none is already running for that URL.
	        if(!owner.imageStorage.hasImage(tip.mNetUser.avatarNorm)) {
	            holder.avatarImage.setImageDrawable(null);
	            if(!owner.imageStorage.isDownloading(tip.mNetUser.avatarNorm)) {
	                // The position goes in as the request code; the callback passes it on in arg2
	                // so the handler can find the row by its avatar tag.
	                owner.imageStorage.loadImage(tip.mNetUser.avatarNorm, 0, 0, 0, owner.avatarLoadCallback, position);
	            }
	        } else {
	            Bitmap bitmap = owner.imageStorage.getImage(tip.mNetUser.avatarNorm);
	            if(bitmap != null) {
	                Bitmap roundBitmap = ImageUtility.toRoundBitmap(bitmap);
	                holder.avatarImage.setImageBitmap(roundBitmap);
	            }
	        }
	        return v;
	    }
}
