/*
 * Persists one credit account of a user through LitePal's DataSupport and applies batches of
 * synced account changes. Each instance takes u_id from the app's current user at construction,
 * and getUnique pairs it with accountId to pick the stored row. The static saveIncrementalUpdating
 * applies each element's state in one transaction, and a delete also removes the account's orders
 * and their bills.
 */
package com.zenvilix.bean;

import android.database.sqlite.SQLiteDatabase;

import com.zenvilix.FQApp;

import java.io.Serializable;
import java.util.Collection;

import org.dorvivia.lib.app.LogCat;
import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;
import org.litepal.util.BaseUtility;

public class AccountBean extends DataSupport implements Serializable {

	private static final long serialVersionUID = -1501989018625061647L;
	/**
	 * Filled in on every constructor run from the user current at that moment, and kept until
	 * setU_id replaces it.
	 */
	private String u_id = FQApp.getInstance().getUser_ID();
	/* 同步状态: 1保存或更新 2更新 3删除 */
	public int state;
	// 账户ID
	private int accountId;
	// 金融公司ID
	private int companyId;
	// 金融公司名称
	private String name;
	// 是否已绑定
	private boolean bound;
	// 授信额度
	private float creditLimit;
	// 可用授信额度
	private float availableCredit;
	// 现金额度
	private float cashLimit;


	// 用户ID与账户ID查找唯一账户
	@Override
	public String[] getUnique() {
		// accountId is turned into its decimal text for the placeholder; for u_id "u1" and
		// accountId 42 the result is {"u_id=? and accountId=?", "u1", "42"}.
		return new String[]{"u_id=? and accountId=?", u_id , accountId + ""};
	}

	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isBound() {
		return bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	public float getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(float creditLimit) {
		this.creditLimit = creditLimit;
	}

	public float getAvailableCredit() {
		return availableCredit;
	}

	public void setAvailableCredit(float availableCredit) {
		this.availableCredit = availableCredit;
	}

	public float getCashLimit() {
		return cashLimit;
	}

	public void setCashLimit(float cashLimit) {
		this.cashLimit = cashLimit;
	}
	
	public static synchronized int saveIncrementalUpdating(Collection<AccountBean> collection) {
        String orderTbName = BaseUtility.changeCase(OrderBean.class.getSimpleName());
        String orderBillwhere = "orderId in (select orderId from " + orderTbName + " where accountId =? )";
        SQLiteDatabase db = Connector.getDatabase();
        // If any element throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the whole batch back.
        db.beginTransaction();
        try {
        	int result = 0;
            for (AccountBean t : collection) {
            	if (t.state == 1) {
					t.saveOrUpdate();
				}else if(t.state == 2){
					// Updates the row getUnique() matches, so an account built from the server
					// reply reaches its stored row.
					t.updateAll(t.getUnique());
				}else if(t.state == 3){
					// Bills go first because their condition selects orderIds from the order
					// table; deleting the orders before this would leave the subquery empty and
					// the bills stored.
					DataSupport.deleteAll(OrderBill.class, orderBillwhere, t.accountId + "");
					DataSupport.deleteAll(OrderBean.class, "accountId=?", t.accountId + "");
					DataSupport.deleteAll(AccountBean.class, t.getUnique());
				}else {
					// Any other state, the default 0 included, is saved as in state 1.
					t.saveOrUpdate();
				}
            	// Counts every element whatever its branch, so success returns the collection
            	// size, and 0 for an empty one.
            	result++;
            }
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
        	LogCat.e(e.getMessage());
			throw new DataSupportException(e.getMessage());
        } finally {
        	db.endTransaction();
        }
    }

	@Override
	public String toString() {
		return "AccountBean [u_id=" + u_id + ", accountId=" + accountId
				+ ", companyId=" + companyId + ", name=" + name + ", bound="
				+ bound + ", creditLimit=" + creditLimit
				+ ", availableCredit=" + availableCredit + ", cashLimit="
				+ cashLimit + ", state=" + state + "]";
	}
}
