/*
 * Read-only record for one featured instalment product. It is Serializable so it can be put in a
 * Bundle or Intent extra as a whole object.
 */
package com.zenvilix.bean;

import java.io.Serializable;

/**
 * 精选分期商品
 */
public class ProductBean implements Serializable {

	/**
	 * Changing this constant makes instances serialised with the old value fail to deserialise.
	 */
	private static final long serialVersionUID = 3920418866513794187L;

	// 商品名称
	private String name;
	// 商品图片链接
	private String pictureUrl;
	// 分期网站名称
	private String companyName;
	// 发布时间 yyyy-MM-dd HH:mm:ss
	private String dateTime;
	// 优惠说明
	private String discountDesc;
	// 月供
	private String monthlyPayment;
	// 分期月数
	private int totalMonths;
	// 推荐标签
	private String featuredTag;
	// 详情页链接
	private String details;
	// 购买链接
	private String productUrl;

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	/**
	 * This is the raw text. DateUtils.strToDate with the pattern "yyyy-MM-dd HH:mm:ss" turns it
	 * into a Date, or returns null if it cannot be read.
	 */
	public String getDateTime() {
		return dateTime;
	}

	public String getDiscountDesc() {
		return discountDesc;
	}

	/**
	 * Kept as text and returned unchanged, so no amount arithmetic happens here.
	 */
	public String getMonthlyPayment() {
		return monthlyPayment;
	}

	public int getTotalMonths() {
		return totalMonths;
	}

	public String getFeaturedTag() {
		return featuredTag;
	}

	public String getDetails() {
		return details;
	}

	public String getProductUrl() {
		return productUrl;
	}
}
