/*
 * Record for an original article, holding its comment count and its author User.
 */
package com.telnevex.chuci.bean;

import cn.bmob.v3.BmobObject;

public class Original extends BmobObject {
	private Integer commentCount;
	private User user;

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
