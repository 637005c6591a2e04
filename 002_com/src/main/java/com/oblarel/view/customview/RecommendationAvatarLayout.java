/*
 * Fills a horizontal row with avatar views for up to maxAvatarCount comments, replacing any
 * previous ones on each setAvatars call. Each avatar loads its URL at a 38 dp square, or a
 * placeholder when the URL is empty, and a tap passes that avatar's comment to the listener set at
 * that time.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.SpotComment;
import com.oblarel.http.ImageManager;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class RecommendationAvatarLayout extends LinearLayout {
    public static int maxAvatarCount = 7;
    private Context context;
    private LayoutInflater inflater;
    private int avatarSize;
    private OnAvatarClickListener avatarClickListener;

    public RecommendationAvatarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Converted once here; each avatar image is decoded at this pixel size.
        avatarSize = Utility.dipToPx(context, 38.0f);
    }

    public void setAvatars(List<SpotComment> avatarList, int limit) {
        // Capped at 7; the list must hold at least limit items, because get(i) throws otherwise.
        limit = limit > maxAvatarCount ? maxAvatarCount : limit;
        removeAllViews();
        for (int i = 0; i < limit; i++) {
            // Inflated with no parent, so the root layout parameters from the XML are not applied.
            RelativeLayout avatar = (RelativeLayout) inflater.inflate(R.layout.comments_header_avatar, null);
            SimpleDraweeView ivAvatar = (SimpleDraweeView) avatar.findViewById(R.id.ivAvatar);
            String avatarUrl = avatarList.get(i).getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                Uri uri = Uri.parse(avatarUrl);
                ImageManager.loadWithSizeAndFlag(ivAvatar, R.drawable.avatar, uri, avatarSize, avatarSize, false);
            } else {
                // An empty URL still goes through the loader, with the placeholder variant and a
                // fixed uri.
                Uri uri = Uri.parse("oblarel");
                ImageManager.loadWithPlaceholderSizeFlag(ivAvatar, R.drawable.avatar, uri, avatarSize, avatarSize, false);
            }
            // Each avatar gets its own listener holding its own comment.
            ivAvatar.setOnClickListener(new ClickListener(avatarList.get(i)));
            addView(avatar);
            requestLayout();
        }
    }

    public interface OnAvatarClickListener {
        public void onAvatarClick(SpotComment spot);
    }

    public OnAvatarClickListener getmListener() {
        return avatarClickListener;
    }

    public void setmListener(OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    class ClickListener implements View.OnClickListener {
        private SpotComment spot;

        public ClickListener(SpotComment spot) {
            this.spot = spot;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The listener is read at click time, so setting it after setAvatars still applies to
            // existing avatars.
            if (avatarClickListener != null) {
                avatarClickListener.onAvatarClick(spot);
            }
        }
    }
}
