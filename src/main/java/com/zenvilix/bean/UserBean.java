/*
 * Read-only profile that Result.toObject reads from reply data. LoginAct reads it from the login
 * reply and MyInfoActivity from the getMyInfo reply.
 */
package com.zenvilix.bean;

/**
 * 用户个人信息
 */
public class UserBean {

	// 昵称
	private String nickName;
	// 头像链接
	private String headShotUrl;
	// 推荐人
	private String referer;

	public String getNickName() {
		return nickName;
	}

	public String getHeadShotUrl() {
		return headShotUrl;
	}

	public String getReferer() {
		return referer;
	}
}
