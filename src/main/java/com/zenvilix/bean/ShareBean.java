package com.zenvilix.bean;

import com.zenvilix.viewController.more.ShareEnum;

public class ShareBean {
	public String name;//平台名称
	public String title;//标题
	public String content;//分享内容
	public String targetURL;//分享链接
	
	/**
	 * Looks the enum up from name on each call; nothing is cached.
	 */
	public ShareEnum getType() {
		return ShareEnum.getShareEnum(name);
	}
}
