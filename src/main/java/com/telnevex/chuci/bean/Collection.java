/*
 * Record of a user's saved item: a user id and an article id with its tab type, the time it was
 * collected, and the related Original or Topic. It has only setters, so nothing shown here reads
 * its fields back.
 */
package com.telnevex.chuci.bean;

import cn.bmob.v3.BmobObject;

public class Collection extends BmobObject {
	private String articleId;
	private Integer collectedTime;
	private String userId;
	private Integer tabType;
	private Original original;
	private Topic topic;

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setCollectedTime(Integer collectedTime) {
		this.collectedTime = collectedTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTabType(Integer tabType) {
		this.tabType = tabType;
	}

	public void setOriginal(Original original) {
		this.original = original;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}
}
