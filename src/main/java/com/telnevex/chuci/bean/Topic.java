/*
 * Record for a topic article; here it carries only its comment count.
 */
package com.telnevex.chuci.bean;

import cn.bmob.v3.BmobObject;

public class Topic extends BmobObject {
	private Integer commentCount;

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
}
