/*
 * Chat row for a location message. The bubble loads the message's image from its local file, or
 * otherwise from its uploaded URL, into a 150dp square. It reuses the view tag to skip reloading
 * an unchanged source. Tapping the image reads the longitude and latitude string attributes and
 * opens AMapSpotMapActivity in mode 1 with those coordinates and navigation shown.
 */
package com.oblarel.im.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.message.BTIMLocationMessage;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.AMapSpotMapActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ChatItemLocationHolder extends ChatItemHolder {
	
	protected SimpleDraweeView imageView;
	private Context holderContext;
	private String locationUrl;

	public ChatItemLocationHolder(Context context, ViewGroup parent, String avatarUrl, boolean isLeft) {
		super(context, parent, avatarUrl, isLeft);
		holderContext = context;
		if (isLeft) {
			// The left and right layouts both define chat_item_image_view, so the same lookup
			// serves either side.
			conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_location_left_layout, null));
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.chat_item_image_view);
		} else {
			conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_location_right_layout, null));
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.chat_item_image_view);
		}
	}

	@Override
	public void bindData(Object data) {
		super.bindData(data);
		AVIMMessage message = (AVIMMessage) data;
		if (message instanceof BTIMLocationMessage) {
			final BTIMLocationMessage locationMessage = (BTIMLocationMessage)message;
			String uri = locationMessage.getLocalFilePath();
			if (!TextUtils.isEmpty(uri)) {
				locationUrl = "file://" + uri;
				if (imageView.getTag() == null || !imageView.getTag().equals(locationUrl)) {
					// Both branches decode to the same 150dp square, converted to pixels for the
					// current screen density.
					FrescoManager.loadFile(uri).resize(DisplayUtils.dpToPx(holderContext, 150.0F), DisplayUtils.dpToPx(holderContext, 150.0F)).autoRotate(true).into(imageView);
				}
			} else {
				if (!TextUtils.isEmpty(locationMessage.getAVFile().getUrl())) {
					locationUrl = locationMessage.getAVFile().getUrl();
					if (imageView.getTag() == null || !imageView.getTag().equals(locationUrl)) {
						FrescoManager.loadUrl(locationMessage.getAVFile().getUrl()).resize(DisplayUtils.dpToPx(holderContext, 150.0F), DisplayUtils.dpToPx(holderContext, 150.0F)).into(imageView);
					}
				}
			}
			imageView.setTag(locationUrl);
			// The listener is replaced on every bind and captures this message's coordinates.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					try {
						Intent intent = new Intent();
						intent.setClass(ChatItemLocationHolder.this.getContext(), AMapSpotMapActivity.class);
						intent.putExtra("name", "位置信息");
						intent.putExtra("mode", 1);
						// Coordinates are stored as strings; a missing or non-numeric value
						// throws, the catch logs it and no activity opens.
						double longitude = Double.valueOf((String) locationMessage.getAttrs().get("longitude"));
						double latitude = Double.valueOf((String) locationMessage.getAttrs().get("latitude"));
						intent.putExtra("lat", latitude);
						intent.putExtra("lng", longitude);
						intent.putExtra("show_navigation", true);
						ChatItemLocationHolder.this.getContext().startActivity(intent);
						((Activity)ChatItemLocationHolder.this.getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
