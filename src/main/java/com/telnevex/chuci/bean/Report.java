/*
 * Report record naming the reporting user's id, the reported article id, and the tab type that
 * says which kind of item the id refers to.
 */
package com.telnevex.chuci.bean;

import cn.bmob.v3.BmobObject;

public class Report extends BmobObject {
	private Integer tabType;
	private String articleId;
	private String userId;

	public void setTabType(Integer tabType) {
		this.tabType = tabType;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
