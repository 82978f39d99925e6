/*
 * Comment record stored through BmobObject: who wrote it, what it says, and what it belongs to. A
 * poem is referenced by its numeric poemId; an original or topic is referenced by articleId plus
 * the linked object, and tabType tells which. Replies carry the name of the user being answered
 * and an ordered list of Refer quotes, each with a title and a body, which CommentAdapter shows
 * above the text.
 */
package com.telnevex.chuci.bean;

import cn.bmob.v3.BmobObject;

import java.util.ArrayList;
import java.util.List;

public class Comment extends BmobObject {
	private String userName;
	private String installationId;
	private String content;
	private Integer tabType;
	private Integer poemId;
	private String articleId;
	private Original original;
	private Topic topic;
	private Boolean isNewArticle;
	private String reviewedName;// 被评论的用户
	/**
	 * Starts as an empty list, so CommentAdapter can iterate it for comments that never call
	 * setRefers.
	 */
	private List<Refer> refers = new ArrayList<Refer>();

	/**
	 * One quoted earlier comment: a heading line and the quoted text.
	 */
	public static class Refer {
		private String refertitle;
		private String referbody;

		public String getRefertitle() {
			return refertitle;
		}

		public void setRefertitle(String refertitle) {
			this.refertitle = refertitle;
		}

		public String getReferbody() {
			return referbody;
		}

		public void setReferbody(String referbody) {
			this.referbody = referbody;
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getTabType() {
		return tabType;
	}

	public void setTabType(Integer tabType) {
		this.tabType = tabType;
	}

	public void setPoemId(Integer poemId) {
		this.poemId = poemId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setOriginal(Original original) {
		this.original = original;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/**
	 * Returns the boxed value, so the result is null until setIsNewArticle has been called.
	 */
	public Boolean isNewArticle() {
		return isNewArticle;
	}

	public void setIsNewArticle(Boolean isNewArticle) {
		this.isNewArticle = isNewArticle;
	}

	public String getReviewedName() {
		return reviewedName;
	}

	public void setReviewedName(String reviewedName) {
		this.reviewedName = reviewedName;
	}

	public List<Refer> getRefers() {
		return refers;
	}

	public void setRefers(List<Refer> refers) {
		this.refers = refers;
	}
}
