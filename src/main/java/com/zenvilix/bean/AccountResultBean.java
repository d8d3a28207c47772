/*
 * Groups the accounts, orders, bills and companies of one batch with a sync timestamp; the first
 * three lists fit the saveIncrementalUpdating methods of their element classes.
 */
package com.zenvilix.bean;

import java.util.ArrayList;

public class AccountResultBean {
	public ArrayList<AccountBean> accounts;
	public ArrayList<OrderBean> orders;
	public ArrayList<OrderBill> bills;
	public long syncTimestamp;
	public ArrayList<CompanyBean> companies;

	@Override
	public String toString() {
		return "AccountResultBean [accounts=" + accounts + ", orders=" + orders
				+ ", bills=" + bills + ", syncTimestamp=" + syncTimestamp
				+ ", companies=" + companies + "]";
	}

}
