/*
 * Looks up the like count, the liker avatar strip and the comment count views of the header row
 * once, so the adapter can fill them on each bind without searching again.
 */
package com.oblarel.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.RecommendationAvatarLayout;

public class StoryCommentsHeaderHolder extends StoryCommentsBaseHolder {

    public TextView likeCountView;

    public RecommendationAvatarLayout avatarsLayout;

    public TextView commentCountView;

    public StoryCommentsHeaderHolder(View itemView) {
        super(itemView);
        likeCountView = (TextView) itemView.findViewById(R.id.tv_storys_like_count);
        avatarsLayout = (RecommendationAvatarLayout) itemView.findViewById(R.id.iv_like_user_photos);
        commentCountView = (TextView) itemView.findViewById(R.id.tv_story_comment_count);
    }
}
