package com.zenvilix.viewController.more;

/**
 * 分享平台
 */
public enum ShareEnum {
	// 微信好友
	WEIXIN,
	// 微信朋友圈
	WEIXIN_CIRCLE,
	// QQ好友
	QQ,
	// QQ空间
	QZONE,
	// 新浪微博
	SINA,
	// 短信
	SMS;

	/**
	 * 按平台名称取分享平台（不区分大小写），未知时返回 null
	 */
	public static ShareEnum getShareEnum(String name) {
		if (name == null) {
			return null;
		}
		for (ShareEnum e : values()) {
			// Case and surrounding spaces are ignored, so " qq " gives QQ.
			if (e.name().equalsIgnoreCase(name.trim())) {
				return e;
			}
		}
		return null;
	}
}
