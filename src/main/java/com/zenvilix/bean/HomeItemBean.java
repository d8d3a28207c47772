/*
 * Serializable record pairing an AccountBean, itself Serializable, with a logo link, amounts and
 * repayment dates.
 */
package com.zenvilix.bean;

import java.io.Serializable;
import java.util.Date;

public class HomeItemBean implements Serializable {
	private static final long serialVersionUID = 7771184526752262611L;

	public AccountBean accountBean;

	public String logoUrl; // logo图片链接

	public float price;
	public float repay;
	public String repaydate;
	public Date date;
	public String name;
	/**
	 * date and name are left out of this text.
	 */
	@Override
	public String toString() {
		return "HomeItemBean [accountBean=" + accountBean + ", logoUrl="
				+ logoUrl + ", price=" + price + ", repay=" + repay
				+ ", repaydate=" + repaydate + "]";
	}

}
