/*
 * Persists an order row through LitePal's DataSupport and applies batches of synced order changes.
 * getUnique pairs orderId with accountId to find the single stored row, and the static
 * saveIncrementalUpdating uses it inside one transaction for state 2 updates and state 3 deletes;
 * a state 3 delete also removes the order's bills. AccountBean's batch method deletes rows of this
 * table by accountId when an account is deleted.
 */
package com.zenvilix.bean;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.Collection;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;

public class OrderBean extends DataSupport implements Serializable {

	private static final long serialVersionUID = -5034533208207514810L;
	
	/* 同步状态: 1保存或更新 2更新 3删除 */
	public int state;
	// 订单ID
	private int orderId;
	// 账户ID
	private int accountId;
	// 订单号
	private String orderNumber;
	// 购买日期
	private String orderDate;
	// 商品名称
	private String productName;
	// 总额
	private float price;
	// 首付
	private int initialPayment;
	// 月还款
	private float monthlyPayment;
	// 总月份
	private int totalMonths;
	// 是否已关闭
	private boolean closed;
	
	// 订单类型
	private int orderType;
	
	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	// 订单ID与账户ID查找唯一订单
	@Override
	public String[] getUnique() {
		// For orderId 12 and accountId 5 this yields {"orderId=? and accountId=?", "12", "5"}, so
		// the same orderId under another account is a different row.
		return new String[]{"orderId=? and accountId=?", orderId + "", accountId + ""};
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getInitialPayment() {
		return initialPayment;
	}

	public void setInitialPayment(int initialPayment) {
		this.initialPayment = initialPayment;
	}

	public float getMonthlyPayment() {
		return monthlyPayment;
	}

	public void setMonthlyPayment(float monthlyPayment) {
		this.monthlyPayment = monthlyPayment;
	}

	public int getTotalMonths() {
		return totalMonths;
	}

	public void setTotalMonths(int totalMonths) {
		this.totalMonths = totalMonths;
	}

	public boolean isClosed() {
		return closed;
	}
	
	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	
	/**
	 * Synchronized on OrderBean.class, so it excludes only other calls of this method, not the
	 * account or bill versions, which lock their own classes.
	 */
	public static synchronized int saveIncrementalUpdating(Collection<OrderBean> collection) {
		SQLiteDatabase db = Connector.getDatabase();
        // Every change in the batch is rolled back if any element throws, since
        // setTransactionSuccessful is then never reached.
        db.beginTransaction();
        try {
        	int result=0;
            for (OrderBean t : collection) {
            	if(t.state==1)
            		t.saveOrUpdate();
            	else if(t.state==2)
            		t.updateAll(t.getUnique());
            	else if(t.state==3){
            		// Bills are matched by orderId alone, while the order below is matched by
            		// orderId and accountId.
            		DataSupport.deleteAll(OrderBill.class,"orderId=?",t.orderId + "");
            		// Unlike the account version, this path writes nothing to the log before
            		// rethrowing. The order's row is found by getUnique(), as saveOrUpdate finds it.
            		DataSupport.deleteAll(OrderBean.class, t.getUnique());
            	}else {
            		// States other than 1, 2 and 3, the default 0 among them, fall back to
            		// saveOrUpdate.
            		t.saveOrUpdate();
            	}
            	
            	// Incremented for every element, so success returns the collection size.
            	result++;
            }
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
			// Only the message survives the rethrow; the original exception and its stack trace
			// are dropped.
			throw new DataSupportException(e.getMessage());
        } finally {
        	db.endTransaction();
        }
    }

	@Override
	public String toString() {
		// orderType is not included in this text.
		return "OrderBean [orderId=" + orderId + ", accountId=" + accountId
				+ ", orderNumber=" + orderNumber + ", orderDate=" + orderDate
				+ ", productName=" + productName + ", price=" + price
				+ ", initialPayment=" + initialPayment + ", monthlyPayment="
				+ monthlyPayment + ", totalMonths=" + totalMonths + ", closed="
				+ closed + ", state=" + state + "]";
	}
	
}
