/*
 * Serializable display row embedding an OrderBill with order, account and company details.
 */
package com.zenvilix.bean;

import java.io.Serializable;
import java.util.Date;

public class OrderBillViewItem implements Serializable {
	
	private static final long serialVersionUID = -4973404775928217053L;
	// 总月份
	public int totalMonths;
	// 商品名称
	public String produceName;
	// 帐单
	public  OrderBill orderBill;
	// logo图片链接
	public String logo;
	// 是否已绑定用户的账户
	public boolean isBound;
	// 是否 被提醒过
	public boolean isNotifiy = false;
	
	public Date replyDate;
	
	public int companyId;
	
	public int accountId;
	
	private int orderId;
	
	private int billId;

	@Override
	public String toString() {
		return "OrderBillViewItem [totalMonths=" + totalMonths
				+ ", produceName=" + produceName + ", orderBill=" + orderBill
				+ ", logo=" + logo + ", isBound=" + isBound + "]";
	}

	public int getOrderId() {
		// A stored orderId of 0 or below defers to the embedded bill: orderId 0 with a bill whose
		// orderId is 12 returns 12, while with no bill the stored value is returned as is.
		return orderId <= 0 && orderBill != null ? orderBill.getOrderId() : orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getBillId() {
		// Same fallback as getOrderId: a billId of 0 or below yields the bill's billId when a bill
		// is set.
		return billId <=0 && orderBill != null ? orderBill.getBillId() : billId;
	}

	public void setBillId(int billId) {
		this.billId = billId;
	}
	
	
}
