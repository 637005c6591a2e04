package com.oblarel.view;

import com.oblarel.bean.SpotComment;

import java.util.List;

/**
 * The Class SpotCommentList.
 */
public class SpotCommentList {
	
	/** The like count. */
	private int likeCount;
	
	/** The count count. */
	private int commentCount;
	
	/** The comments. */
	List<SpotCommentBean> comments;
	
	/** The spot likes. */
	List<SpotComment> spotLikes;
	
	/**
	 * Gets the like count.
	 *
	 * @return the like count
	 */
	public int getLikeCount() {
		return likeCount;
	}
	
	/**
	 * Sets the like count.
	 *
	 * @param likeCount the new like count
	 */
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	/**
	 * Gets the count count.
	 *
	 * @return the count count
	 */
	public int getCommentCount() {
		return commentCount;
	}
	
	/**
	 * Sets the count count.
	 *
	 * @param countCount the new count count
	 */
	public void setCommentCount(int countCount) {
		// The parameter named countCount is stored as commentCount.
		this.commentCount = countCount;
	}
	
	/**
	 * Gets the comments.
	 *
	 * @return the comments
	 */
	public List<SpotCommentBean> getComments() {
		// Returns the stored list itself, null until setComments is called.
		return comments;
	}
	
	/**
	 * Sets the comments.
	 *
	 * @param commentBeans the new comments
	 */
	public void setComments(List<SpotCommentBean> commentBeans) {
		this.comments = commentBeans;
	}
	
	/**
	 * Gets the spot likes.
	 *
	 * @return the spot likes
	 */
	public List<SpotComment> getSpotLikes() {
		return spotLikes;
	}
	
	/**
	 * Sets the spot likes.
	 *
	 * @param spotLikes the new spot likes
	 */
	public void setSpotLikes(List<SpotComment> spotLikes) {
		this.spotLikes = spotLikes;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The commentCount value appears here under the label countCount.
		return "SpotCommentList [likeCount=" + likeCount + ", countCount="
				+ commentCount + ", comments=" + comments + ", spotLikes="
				+ spotLikes + "]";
	}
	
}
