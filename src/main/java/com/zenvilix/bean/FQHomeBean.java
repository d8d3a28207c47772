/*
 * Flat record of public fields combining an account's credit figures with repayment amounts, a
 * repayment date and company, account and order ids; toString prints every field.
 */
package com.zenvilix.bean;

public class FQHomeBean {
	
	// 金融公司logo图片链接
	public String logoUrl;
	// 金融公司名称
	public String name;
	// 是否已绑定
	public boolean bound;
	// 授信额度
	public float creditLimit;
	// 可用授信额度
	public float availableCredit;
	// 现金额度
	public float cashLimit;
	
	// 未还金额
	public float price;
	// 下次还款金额
	public float repaymentAmount;
	// 下次还款日期
	public String repaymentDate;
	
	/**
	 * These ids are spelled in lower case, unlike accountId and companyId in AccountBean.
	 */
	public int companyid;
	
	public int accountid;
	
	public int orderid;

	@Override
	public String toString() {
		return "FQHomeBean [logoUrl=" + logoUrl + ", name=" + name + ", bound="
				+ bound + ", creditLimit=" + creditLimit
				+ ", availableCredit=" + availableCredit + ", cashLimit="
				+ cashLimit + ", price=" + price + ", repaymentAmount="
				+ repaymentAmount + ", repaymentDate=" + repaymentDate + ", companyid="
				+ companyid + ", accountid=" + accountid + ", orderid=" + orderid + "]";
	}

}
