/*
 * Serializable display row grouping an order's OrderBillViewItem list with its total price, title,
 * dates and ids.
 */
package com.zenvilix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderViewItem implements Serializable {
	
	private static final long serialVersionUID = 7711027790214607897L;
	
	public  float totalPrice;
	
	public String dateTitle;
	
	/**
	 * Private with no accessor, so inside this class only toString reads it.
	 */
	private String orderDate;
	
	public Date replyDate;
	
	public int orderId;
	
	public int accountId;
	// 帐单
	public ArrayList<OrderBillViewItem> orderBills;

	@Override
	public String toString() {
		return "OrderViewItem [totalPrice=" + totalPrice + ", orderDate="
				+ orderDate + ", orderId=" + orderId + ", accountId="
				+ accountId + ", dateTitle=" + dateTitle + ", orderBills="
				+ orderBills + "]";
	}
}
