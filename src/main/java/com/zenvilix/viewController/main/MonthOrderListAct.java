/*
 * Builds this month's bill list for the logged-in user and shows it with the unpaid total and a
 * repayment date. setupUI binds the views, shows a loading indicator and starts one background
 * task. The task reads companies, then the user's accounts under each company, then each account's
 * bills for the month from the LitePal database. It returns a flat list where a company header
 * item (tag -1) is followed by that company's bill items (tag 0). While walking the bills it also
 * sums unpaid amounts into totalPrice and picks preDate, and onPostExecute reads both fields to
 * fill the summary and the adapter.
 */
package com.zenvilix.viewController.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvilix.FQApp;
import com.zenvilix.bean.AccountBean;
import com.zenvilix.bean.CompanyBean;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillItemForCurMonth;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.utils.Utils;
import com.zenvilix.viewController.adapter.MonthOrderAdapter;
import com.pribenix.ZenviLix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.widget.NoScrollListView;
import org.litepal.crud.DataSupport;
import org.litepal.util.BaseUtility;

public class MonthOrderListAct extends BaseActivity {

    
    
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private LinearLayout notDataLayout;
    
    private TextView mTvTotalPrice;
    private TextView mTvPayDate;
    
    
    private NoScrollListView mListView;
    
    MonthOrderAdapter adapter;
    
    /**
     * Written on the background thread during the task and read in onPostExecute, which runs after
     * doInBackground returns; it starts at zero and is never reset.
     */
    private float totalPrice = 0f;
    
    /**
     * Repayment date text of an unpaid bill, in the "yyyy-MM-dd hh:mm:ss" form that compare_date
     * and the display formatting parse.
     */
    private String  preDate;
    
    @Override
    public void setupUI(Bundle savedInstanceState) {
        
        setContentView(R.layout.month_order_main);
        setTitle("本月账单");
        bindViews();
        // onPostExecute dismisses this indicator on both of its branches.
        showLoading("");
        asycTask();
    }

    /**
     * Two decimals with at least one integer digit, e.g. 1234.5 gives "1234.50" and 0.5 gives
     * "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    boolean isFirst = false;
    
    private void asycTask()
    {
        new AsyncTask<Void, Void, Object>(){

            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<OrderBillItemForCurMonth> items = new ArrayList<OrderBillItemForCurMonth>();
                List<CompanyBean> compaies = DataSupport.where("").find(CompanyBean.class);
                if(!Utils.isEmpty(compaies))
                {
                    Date date  = new Date(System.currentTimeMillis());
                    // The "yyyy-MM" text becomes a LIKE prefix, so only bills whose repaymentdate
                    // string starts with the current year and month are read.
                    String curDateStr = DateUtils.formatDate("yyyy-MM", date);
                    // The order table name is built from the OrderBean class name with LitePal's
                    // case rule, so the raw subquery names the table LitePal maps OrderBean to.
                    String orderTbName = BaseUtility.changeCase(OrderBean.class.getSimpleName());
                    // @cid@ is a placeholder replaced per account below; the subquery limits bills
                    // to orders of that account.
                    String  where = "orderid IN(SELECT orderid from "+orderTbName+" where accountid=@cid@) and repaymentdate LIKE '"+curDateStr+"%'";
                    for(CompanyBean companyBean:compaies)
                    {
                        OrderBillItemForCurMonth accItem = new OrderBillItemForCurMonth();
                        // The header goes in before the accounts are read and is taken out again
                        // below when nothing follows it.
                        accItem.tag = -1;
                        accItem.accountName = companyBean.getName();
                        items.add(accItem);
                        // Only accounts of the logged-in user under this company are read.
                        List<AccountBean> accounts = DataSupport.where("u_id=? and companyId=?", FQApp.getInstance().getUser_ID(),String.valueOf(companyBean.getCompanyId())).find(AccountBean.class);
                        if(!Utils.isEmpty(accounts))
                        {
                            for(AccountBean accountBean:accounts)
                            {
                                String whereCase = where.replace("@cid@", String.valueOf(accountBean.getAccountId()));
                                // Ascending order keeps each account's bills in due-date order
                                // inside the list.
                                List<OrderBill> orderBills = DataSupport.where(whereCase).order(" repaymentdate ASC ").find(OrderBill.class);
                                if(!Utils.isEmpty(orderBills))
                                {
                                    for(OrderBill orderBill:orderBills)
                                    {
                                        OrderBillItemForCurMonth billItem = new OrderBillItemForCurMonth();
                                        billItem.tag = 0;
                                        billItem.orderBill = orderBill;
                                        // Product name and term come from the first matching order
                                        // row; if none matches they stay at their defaults, and
                                        // the bill is still listed.
                                        List<OrderBean> l = DataSupport.where("orderid=?", String.valueOf(orderBill.getOrderId())).find(OrderBean.class);
                                        if(!Utils.isEmpty(l))
                                        {
                                            OrderBean orb = l.get(0);
                                            billItem.produceName = orb.getProductName();
                                            billItem.totalMonths = orb.getTotalMonths();
                                        } 
                                        items.add(billItem);
                                        // Paid bills are listed but add nothing to the total or
                                        // the repayment date.
                                        if(!orderBill.isPaid())
                                        {
                                            totalPrice += orderBill.getRepaymentAmount();
                                            // The first unpaid bill seeds preDate so compare_date
                                            // always gets two dates.
                                            if(Utils.isEmpty(preDate))
                                            {
                                                preDate = orderBill.getRepaymentDate();
                                            }
                                            // Bills are sorted only within each account, so this
                                            // comparison, not the query order, decides which
                                            // unpaid date ends up in preDate across accounts.
                                            if(DateUtils.compare_date(preDate, orderBill.getRepaymentDate(),  "yyyy-MM-dd hh:mm:ss")>0)
                                            {
                                                preDate = orderBill.getRepaymentDate();
                                            }
                                        }
                                    }
                                }else if(accountBean == accounts.get(accounts.size() - 1) && items.get(items.size() - 1) == accItem)
                                {                                    
                                    // After the company's last account, its header is removed
                                    // when no bill of any of its accounts follows it.
                                    items.remove(accItem);
                                }
                            }
                        }else
                        {
                            // A company with no accounts for this user gets no header.
                            items.remove(accItem);
                        }
                    }
                    return items;
                }else
                {
                    return items;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                dismisLoding();
                isFirst = false;
                // An empty list shows the no-data layout. preDate stays null when every bill of
                // the month is paid, and the line then shows no date.
                if(result != null&&result instanceof ArrayList&&!((ArrayList<?>)result).isEmpty())
                {
                    contentLayout.setVisibility(View.VISIBLE);
                    notDataLayout.setVisibility(View.GONE);
                    // e.g. unpaid bills of 300 and 150.5 show "450.50".
                    mTvTotalPrice.setText(""+df.format(totalPrice));
                    // Converts the stored date text to month-and-day text for the label.
                    String prDateStr  = preDate == null ? "" : DateUtils.formatDate("yyyy-MM-dd hh:mm:ss",  "MM月dd日", preDate);
                    mTvPayDate.setText("下个还款日："+prDateStr);
                    // Clearing first stops a second result from being appended to the first.
                    adapter.clear();
                    adapter.addAll((ArrayList<OrderBillItemForCurMonth>)result);
                }else
                {
                    contentLayout.setVisibility(View.GONE);
                    notDataLayout.setVisibility(View.VISIBLE);
                }
                // Done on both branches after the content is set; the list is made non-focusable
                // inside the ScrollView and the view then scrolls to 20 px from the top.
                mListView.setFocusable(false);
                scrollView.smoothScrollTo(0, 20);
            }
            
        }.execute();
    }
    @Override
    public void onHandle(Message msg) {
        
    }

    private void bindViews(){
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        notDataLayout = (LinearLayout) findViewById(R.id.notDataLayout);
        mTvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        mTvPayDate = (TextView) findViewById(R.id.tvPayDate);
        
        mListView = (NoScrollListView) findViewById(R.id.listView);
        // The adapter is attached before the task starts, so onPostExecute only has to refill it.
        adapter = new MonthOrderAdapter(this);
        mListView.setAdapter(adapter);
    }
}
