/*
 * Persists a repayment bill of an order through LitePal's DataSupport and applies batches of
 * synced bill changes. getUnique matches a bill by billId and orderId, and the static
 * saveIncrementalUpdating applies each element's state in one transaction; unlike the order and
 * account versions, its delete touches only the bill row itself.
 */
package com.zenvilix.bean;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.Collection;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;

public class OrderBill extends DataSupport implements Serializable {

	private static final long serialVersionUID = -4404077780884487627L;
	
	/* 同步状态: 1保存或更新 2更新 3删除 */
	public int state;

	// 帐单ID
	private int billId;
	// 订单ID
	private int orderId;
	// 还款日期
	private String repaymentDate;
	// 还款额
	private float repaymentAmount;
	// 本金
	private float capital;
	// 手续费
	private float serviceFee;
	// 期数
	private int period;
	// 是否已还款
	private boolean paid;
	
    // 逾期费用
	private float lateFee;
	// 延期费用
    private float extensionFee;
	
	
    public float getLateFee() {
		return lateFee;
	}

	public void setLateFee(float lateFee) {
		this.lateFee = lateFee;
	}

	public float getExtensionFee() {
		return extensionFee;
	}

	public void setExtensionFee(float extensionFee) {
		this.extensionFee = extensionFee;
	}

	// 帐单ID与订单ID查找唯一帐单
	@Override
	public String[] getUnique() {
		// For billId 7 and orderId 3 this yields {"billId=? and orderId=?", "7", "3"}.
		return new String[]{"billId=? and orderId=?", billId + "", orderId + ""};
	}

	public int getBillId() {
		return billId;
	}

	
	public void setBillId(int billId) {
		this.billId = billId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getRepaymentDate() {
		return repaymentDate;
	}

	public void setRepaymentDate(String repaymentDate) {
		this.repaymentDate = repaymentDate;
	}

	public float getRepaymentAmount() {
		return repaymentAmount;
	}

	public void setRepaymentAmount(float repaymentAmount) {
		this.repaymentAmount = repaymentAmount;
	}

	public float getCapital() {
		return capital;
	}

	public void setCapital(float capital) {
		this.capital = capital;
	}

	public float getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(float serviceFee) {
		this.serviceFee = serviceFee;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/**
	 * Locks OrderBill.class for the whole batch, so two bill batches never interleave, though
	 * order and account batches can run beside it.
	 */
	public static synchronized int saveIncrementalUpdating(Collection<OrderBill> collection) {
		SQLiteDatabase db = Connector.getDatabase();
        // If any element fails, the transaction ends without being marked successful and every
        // earlier change in the batch is undone.
        db.beginTransaction();
        try {
        	int result=0;
            for (OrderBill t : collection) {
            	// State 1 and any unlisted state save or update; 2 updates the row getUnique
            	// matches; 3 deletes that row.
            	if(t.state==1)
            		t.saveOrUpdate();
            	else if(t.state==2)
            		t.updateAll(t.getUnique());
            	else if(t.state==3)
            		DataSupport.deleteAll(OrderBill.class, t.getUnique());
            	else {
            		t.saveOrUpdate();
            	}
            	
            	// Counts each element, so the return equals the collection size on success and 0
            	// for an empty collection.
            	result++;
            }
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
			throw new DataSupportException(e.getMessage());
        } finally {
        	db.endTransaction();
        }
    }

	@Override
	public String toString() {
		// lateFee and extensionFee are left out of this text.
		return "OrderBill [billId=" + billId + ", orderId=" + orderId
				+ ", repaymentDate=" + repaymentDate + ", repaymentAmount="
				+ repaymentAmount + ", capital=" + capital + ", serviceFee="
				+ serviceFee + ", period=" + period + ", paid=" + paid
				+ ", state=" + state + "]";
	}

}
