/*
 * Looks up the eight header views shared by the feed cards in the holder's item view and stores
 * them on the holder: avatar, user name, date, comment and like counts, liked-users container and
 * category label. Unbind nulls the same fields. The product and spot binders extend this class and
 * call it first, so these fields are set before their own.
 */
package com.oblarel.view.discovery;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$FeedAdapter$BaseFeedHolder$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment.FeedAdapter.BaseFeedHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, if the layout lacks the id, so every card
    // layout must contain all eight ids. castView then converts the view to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tvDateAdded, "field 'tvDateAdded'");
    target.tvDateAdded = finder.castView(view, R.id.tvDateAdded, "field 'tvDateAdded'");
    view = finder.findRequiredView(source, R.id.tvCommentCount, "field 'tvCommentCount'");
    target.tvCommentCount = finder.castView(view, R.id.tvCommentCount, "field 'tvCommentCount'");
    view = finder.findRequiredView(source, R.id.tvLikeCount, "field 'tvLikeCount'");
    target.tvLikeCount = finder.castView(view, R.id.tvLikeCount, "field 'tvLikeCount'");
    view = finder.findRequiredView(source, R.id.tvLikeCountText, "field 'tvLikeCountText'");
    target.tvLikeCountText = finder.castView(view, R.id.tvLikeCountText, "field 'tvLikeCountText'");
    view = finder.findRequiredView(source, R.id.flGreatUser, "field 'flGreatUser'");
    target.flGreatUser = finder.castView(view, R.id.flGreatUser, "field 'flGreatUser'");
    view = finder.findRequiredView(source, R.id.tvFeedType, "field 'tvFeedType'");
    target.tvFeedType = finder.castView(view, R.id.tvFeedType, "field 'tvFeedType'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the holder's references to the views it was bound to.
    target.ivAvatar = null;
    target.tvUserName = null;
    target.tvDateAdded = null;
    target.tvCommentCount = null;
    target.tvLikeCount = null;
    target.tvLikeCountText = null;
    target.flGreatUser = null;
    target.tvFeedType = null;
  }
}
