/*
 * Holds one category entry for reply data. It has setters for id and name, but iconUrl has no
 * setter and is read only.
 */
package com.zenvilix.bean;

/**
 * 分类（商品类型或分期平台）中的一项
 */
public class CategoryBean {

	// 分类ID，-1 表示"全部"
	private int id;
	// 名称
	private String name;
	// 图标链接
	private String iconUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
