/*
 * Serializable row that embeds an OrderBill with its order's total months and product name, a logo
 * link, a bound flag and an account name.
 */
package com.zenvilix.bean;

import java.io.Serializable;

public class OrderBillItemForCurMonth implements Serializable {
	
	public int tag = 0;
	
	private static final long serialVersionUID = -4973404775928217053L;
	// 总月份
	public int totalMonths;
	// 商品名称
	public String produceName;
	// 帐单
	public OrderBill orderBill;
	// logo图片链接
	public String logo;
	// 是否已绑定用户的账户
	public boolean isBound;
	// 金融公司名
	public String accountName;

}
