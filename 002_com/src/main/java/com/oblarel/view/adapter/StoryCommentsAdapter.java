/*
 * Shows a story's likes and comments in a RecyclerView. Position 0 is a header with the like and
 * comment counts and the liker avatars, and every later position is one comment. getItemViewType
 * picks the row type from the position, createHolder inflates the matching layout and holder, and
 * bindHolder fills it from the shared SpotCommentList. Avatar taps in either kind of row go to the
 * AdapterClickCallback, while taps on comment rows go to the OnItemClickListener captured when
 * each content holder is built. Set that item listener before rows are first laid out, because
 * holders made earlier keep the listener they were given.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.bean.SpotComment;
import com.oblarel.http.ImageManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.SpotCommentBean;
import com.oblarel.view.SpotCommentList;
import com.oblarel.view.customview.RecommendationAvatarLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class StoryCommentsAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType; bindHolder switches on the literals 0 and 1, so
     * these values and those cases must stay equal.
     */
    private final int headerType = 0;
    private final int contentType = 1;
    private Context context;

    /**
     * Avatar edge in pixels, converted from 36dp once in the constructor and used as both width
     * and height for every resized avatar load.
     */
    private int avatarSize;
    private SpotCommentList commentList;

    /**
     * Read only in createHolder, so it reaches only content holders created after it is set.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Read at click time, so setting it later also affects rows already bound; while it is null,
     * avatar taps do nothing.
     */
    private AdapterClickCallback callback;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StoryCommentsBaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public interface AdapterClickCallback {
        void onPhotoClick(long userId, String userName);
    }

    public StoryCommentsAdapter(Context context, SpotCommentList list) {
        this.context = context;
        this.commentList = list;
        this.avatarSize = Utility.dipToPx(context, 36.0F);
    }

    public SpotCommentList getCommentList() {
        return commentList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnPhotoClcikListener(AdapterClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 5 comments give 6 rows; with no list there is no header
        // either, and nothing is bound.
        return commentList == null ? 0 : commentList.getCommentCount() + 1;
    }

    public void bindHolder(StoryCommentsBaseHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                StoryCommentsHeaderHolder headerHolder = (StoryCommentsHeaderHolder) holder;
                // The count is followed by a string resource, and the span below colours all but
                // the last three characters: with a count of 12 and a three-character suffix it
                // covers indices 0 to 2, the digits. The suffix resources must keep at least three
                // characters for this range to stay valid.
                SpannableString likeCountStr = new SpannableString(commentList.getLikeCount()
                        + context.getString(R.string.story_like_count));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#5c5c5c"));
                likeCountStr.setSpan(colorSpan, 0, likeCountStr.length() - 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headerHolder.likeCountView.setText(likeCountStr);

                SpannableString commentCountStr = new SpannableString(
                        commentList.getCommentCount()
                                + context.getString(R.string.story_comments_count));
                commentCountStr.setSpan(colorSpan, 0,
                        commentCountStr.length() - 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headerHolder.commentCountView.setText(commentCountStr);

                // With no likes the avatar strip is hidden; otherwise it is made visible again,
                // which matters because a recycled header may have hidden it earlier. Its click
                // listener forwards the tapped liker's id and name.
                if (commentList.getLikeCount() == 0) {
                    headerHolder.avatarsLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.avatarsLayout.setVisibility(View.VISIBLE);
                    headerHolder.avatarsLayout.setAvatars(commentList.getSpotLikes(),
                            commentList.getLikeCount());
                    headerHolder.avatarsLayout
                            .setmListener(new RecommendationAvatarLayout.OnAvatarClickListener() {
                                @Override
                                public void onAvatarClick(SpotComment spotLike) {
                                    if (callback != null) {
                                        callback.onPhotoClick(
                                                spotLike.getId(),
                                                spotLike.getName());
                                    }
                                }
                            });
                }
                break;
            case 1:
                StoryCommentsContentHolder contentHolder = (StoryCommentsContentHolder) holder;
                // Row positions are shifted by one for the header, so position 1 reads comment
                // index 0.
                final SpotCommentBean commentBean = commentList.getComments().get(
                        position - 1);
                // Users without an avatarNorm URL get the bundled default avatar drawable, which
                // is loaded through the same resized path so both cases come out the same size.
                if (!TextUtils.isEmpty(commentBean.getNetUser().avatarNorm)) {
                    SimpleDraweeView avatar = contentHolder.avatarView;
                    Uri uri = ImageManager.toUri(commentBean.getNetUser().avatarNorm);
                    ImageManager
                            .loadResized(avatar,
                                    uri,
                                    avatarSize, avatarSize,
                                    false);
                } else {
                    SimpleDraweeView avatar = contentHolder.avatarView;
                    Uri uri = ImageManager.toResourceUri(context.getPackageName(),
                            R.drawable.avatar);
                    ImageManager
                            .loadResized(
                                    avatar,
                                    uri, avatarSize,
                                    avatarSize, false);
                }
                // The user name, a colon and then the comment content in grey, both HTML-escaped
                // before Html.fromHtml.
                contentHolder.nameView.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(commentBean.getNetUser().name))
                        + ":" + "  <font color='#5C5C5C'> " + TextUtils.htmlEncode(String.valueOf(commentBean.getContent()))
                        + "</font>"));
                // The time must be a numeric string, because Long.valueOf throws on anything else.
                // When it is empty, the time text is cleared during this bind.
                if (!TextUtils.isEmpty(commentBean.getTime())) {
                    contentHolder.timeView.setText(Utility.formatRelativeTime(
                            context,
                            Long.valueOf(commentBean.getTime())
                                    .longValue()));
                } else {
                    contentHolder.timeView.setText("");
                }
                final long userId = commentBean.getNetUser().id;
                final String userName = commentBean.getNetUser().name;
                // Set on every bind because holders are recycled; the new listener replaces the
                // one left by the previous comment, and the captured id and name belong to this
                // row.
                contentHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (callback != null) {
                            callback.onPhotoClick(userId, userName);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public StoryCommentsBaseHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than the two codes, and getItemViewType never returns
        // another.
        StoryCommentsBaseHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {
            case headerType:
                view = inflater.inflate(R.layout.item_storys_like, viewGroup, false);
                holder = new StoryCommentsHeaderHolder(view);
                break;
            case contentType:
                view = inflater.inflate(R.layout.item_storys_comments, viewGroup, false);
                holder = new StoryCommentsContentHolder(view, itemClickListener);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerType;
        } else {
            return contentType;
        }
    }
}
