/*
 * Record that points to an Original and a Comment together with their User, tab type, new-article
 * flag and comment count; CommentTest checks that writing a comment stores one.
 */
package com.telnevex.chuci.bean;

import cn.bmob.v3.BmobObject;

public class Square extends BmobObject {
	private Original original;
	private Comment comment;
	private User user;
	private Integer tabType;
	private Boolean isNewArticle;
	private Integer commentCount;

	public void setOriginal(Original original) {
		this.original = original;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setTabType(Integer tabType) {
		this.tabType = tabType;
	}

	public void setIsNewArticle(Boolean isNewArticle) {
		this.isNewArticle = isNewArticle;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
}
