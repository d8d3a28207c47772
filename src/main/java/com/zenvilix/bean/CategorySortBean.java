/*
 * Holds a category group and its entries. values stays null when the data it was read from has no
 * such member.
 */
package com.zenvilix.bean;

import java.util.ArrayList;

/**
 * 一组分类（如 商品类型、分期平台）及其下的各项
 */
public class CategorySortBean {

	// 分类组ID
	private int id;
	// 分类组名称
	private String name;
	// 分类项
	private ArrayList<CategoryBean> values;

	public int getId() {
		return id;
	}

	public ArrayList<CategoryBean> getValues() {
		return values;
	}
}
