/*
 * Instalment company record that LitePal stores through DataSupport. None of its fields has a
 * setter, so values arrive only through deserialisation or loading from the database.
 * companyDetail is the one field that is not a simple type.
 */
package com.zenvilix.bean;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 分期网站（金融公司），本地保存；详情列表 companyDetail 不是简单类型，不入库。
 */
public class CompanyBean extends DataSupport {

	// 金融公司ID
	private int companyId;
	// 名称
	private String name;
	// logo图片链接
	private String logoUrl;
	// 网站链接
	private String website;
	// 简介
	private String shortDesc;
	// 详细介绍
	private List<CompanyDetail> companyDetail;

	public int getCompanyId() {
		return companyId;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getWebsite() {
		return website;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	/**
	 * May be null, for example on a row loaded from the database, because the list itself is not
	 * stored.
	 */
	public List<CompanyDetail> getCompanyDetail() {
		return companyDetail;
	}
}
