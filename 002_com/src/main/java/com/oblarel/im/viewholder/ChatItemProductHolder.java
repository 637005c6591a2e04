/*
 * Chat row for a product message. It fills a title and a cover image from the message's title and
 * title_page attributes, treating non-String values as empty. The whole row opens the product_url
 * attribute in WebViewActivity with the isLoadJS flag set. The click is ignored unless isVoyageUrl
 * accepts the link, so only http or https links on the voyage.example domain open.
 */
package com.oblarel.im.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.message.BTIMProductMessage;
import com.oblarel.view.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;
import java.util.Map;

public class ChatItemProductHolder extends ChatItemHolder {

	protected SimpleDraweeView imageView;
	protected TextView titleView;

	public ChatItemProductHolder(Context context, ViewGroup parent, String avatarUrl, boolean isLeft) {
		super(context, parent, avatarUrl, isLeft);
		if (isLeft) {
			conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_product_left_layout, null));
		} else {
			conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_product_right_layout, null));
		}
		titleView = (TextView) itemView.findViewById(R.id.chat_item_text_view);
		imageView = (SimpleDraweeView) itemView.findViewById(R.id.chat_item_image_view);
	}

	@Override
	public void bindData(Object data) {
		super.bindData(data);
		AVIMMessage message = (AVIMMessage) data;
		if (message instanceof BTIMProductMessage) {
			final Map<String, Object> attrs = ((BTIMProductMessage) message).getAttrs();
			// With null attributes the title, image and click listener are cleared on this bind.
			if (attrs != null) {
				String title = (attrs.get("title") != null && attrs.get("title") instanceof String) ? (String) attrs
						.get("title") : "";
				String image =  (attrs.get("title_page") != null && attrs.get("title_page") instanceof String) ? (String) attrs
						.get("title_page") : "";
				titleView.setText(title);
				FrescoManager.loadUrl(image).into(imageView);
				// This replaces the base class's row click, so product rows do not publish the
				// scroll-to-bottom event.
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						try {
							String productUrl = (attrs.get("product_url") != null && attrs.get("product_url") instanceof String) ? (String) attrs
									.get("product_url") : "";
							// A link that fails the domain check returns silently, with no
							// feedback to the user.
							if (!isVoyageUrl(productUrl)) {
								return;
							}
							Intent intent = new Intent();
							intent.setClass(getContext(), WebViewActivity.class);
							intent.putExtra("isLoadJS", true);
							intent.putExtra("url", productUrl);
							getContext().startActivity(intent);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				titleView.setText("");
				FrescoManager.loadUrl("").into(imageView);
				itemView.setOnClickListener(null);
			}
		}
	}

	private static boolean isVoyageUrl(String url) {
		Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
		String scheme = uri.getScheme();
		if (scheme == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return false;
		}
		String host = uri.getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("voyage.example") || host.endsWith(".voyage.example");
	}

}
