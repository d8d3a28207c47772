/*
 * Holds a type, push text and the order, bill, account and company ids.
 */
package com.zenvilix.bean;

public class NotificationBean {
	public String type;
	public String pushContent;
	public int orderId;
	/** 帐单Id */
	public int billId; 
	public int accountId;
	public int companyId;
}
