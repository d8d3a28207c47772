/*
 * Read-only title and body for one section of a company's details, drawn row by row by
 * DetailWebsAdapter.
 */
package com.zenvilix.bean;

/**
 * 分期网站详情中的一段介绍
 */
public class CompanyDetail {

	// 标题
	private String title;
	// 内容
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
