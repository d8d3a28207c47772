/*
 * A form for adding an instalment bill, with two tabs: instalment shopping (type_1) and loan
 * (type_2). Each tab has its own fields, chosen company, first-repayment date and submit button.
 * Tabs switch by their buttons or by a horizontal fling caught in dispatchTouchEvent. The type
 * field decides which tab's fields the date picker and the company picker's result are written to.
 * Submitting checks the current tab's fields and sends commitOrder with kind "1" or "2". On a good
 * reply, onHandle closes the activity stack and sends REFRESH_ALL.
 */
package com.zenvilix.viewController.main;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilix.FQApp;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.util.Calendar;

import org.dorvivia.lib.app.ActManager;
import org.dorvivia.lib.app.BaseActivity;

public class AddCostomOrderAct extends BaseActivity implements View.OnClickListener {
    /**
     * commit submits the shopping tab and commit1 submits the loan tab.
     */
    Button btnFenqiShoping, btnjiekuan, commit, commit1;

    /**
     * Fields ending in 1 belong to the loan tab. The others belong to the shopping tab, which
     * alone has a down-payment field (tvFirstSale).
     */
    EditText tvName, tvSale, tvFirstSale, tvbenJin, tvFuwufei, tvCount, tvName1, tvSale1, tvBenJin1, tvFuwufei1, tvCount1;

    TextView tvWebName, tvWebName1, tvTime, tvTime1;

    /**
     * Request ids returned by commitOrder for each tab. onHandle accepts a reply matching either
     * one.
     */
    int what_commit, what_commit1;

    /**
     * Sent to SelectWebAct under the key "code" when a company is being picked.
     */
    public static final int AddCostomOrderActCode = 3333;

    ImageView ivSelect, ivClean, ivSelect1;

    RelativeLayout rlselect, rlselect1;

    LinearLayout fenqigouwu, jiekuan;

    /**
     * Set only in onActivityResult. They stay null until a company is picked, and each commit
     * refuses to send while its id is empty.
     */
    public String companyId, companyId1;

    final int DATE_DIALOG_ID = 0;

    /**
     * type holds type_1 for the instalment-shopping tab and type_2 for the loan tab.
     */
    final int type_1 = 0, type_2 = 1;

    /**
     * Starts at the default 0, which equals type_1, until a tab is switched.
     */
    int type;

    /**
     * One calendar is shared by both tabs. A date picked on one tab becomes the starting date of
     * the picker on the other.
     */
    Calendar calendar = Calendar.getInstance();

    int mYear;

    int mMonth;

    int mDay;

    GestureDetector mGestureDetector;

    @Override
    public void setupUI(Bundle savedInstanceState) {
        setContentView(R.layout.add_costom_order_act);

        setTitle("添加分期账单");

        btnFenqiShoping = (Button) findViewById(R.id.btnFenqiShoping);

        btnjiekuan = (Button) findViewById(R.id.btnjiekuan);
        btnFenqiShoping.setOnClickListener(this);
        btnjiekuan.setOnClickListener(this);

        fenqigouwu = (LinearLayout) findViewById(R.id.fenqigouwu);
        tvName = (EditText) findViewById(R.id.textView2);
        tvSale = (EditText) findViewById(R.id.TextView04);
        tvWebName = (TextView) findViewById(R.id.TextView06);
        ivSelect = (ImageView) findViewById(R.id.ImageView01);
        tvFirstSale = (EditText) findViewById(R.id.TextView08);
        tvbenJin = (EditText) findViewById(R.id.TextView01);
        tvFuwufei = (EditText) findViewById(R.id.TextView10);
        tvCount = (EditText) findViewById(R.id.TextView14);
        tvTime = (TextView) findViewById(R.id.tvTime);
        // Both date fields start as today's date in the form yyyy-MM-dd, so their date checks pass
        // unless the text is cleared.
        tvTime.setText(DateUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
        commit = (Button) findViewById(R.id.button1);
        rlselect = (RelativeLayout) findViewById(R.id.rlselect);
        ivClean = (ImageView) findViewById(R.id.ImageView02);
        rlselect.setOnClickListener(this);
        commit.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        tvTime.setOnClickListener(this);

        jiekuan = (LinearLayout) findViewById(R.id.jiekuan);
        tvName1 = (EditText) findViewById(R.id.TextView25);
        tvSale1 = (EditText) findViewById(R.id.TextView30);
        tvWebName1 = (TextView) findViewById(R.id.TextView18);
        ivSelect1 = (ImageView) findViewById(R.id.ImageView03);
        tvBenJin1 = (EditText) findViewById(R.id.TextView29);
        tvFuwufei1 = (EditText) findViewById(R.id.TextView23);
        tvCount1 = (EditText) findViewById(R.id.TextView20);
        tvTime1 = (TextView) findViewById(R.id.TextView24);
        tvTime1.setText(DateUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
        commit1 = (Button) findViewById(R.id.Button01);
        rlselect1 = (RelativeLayout) findViewById(R.id.rlselect1);
        commit1.setOnClickListener(this);
        rlselect1.setOnClickListener(this);
        tvTime1.setOnClickListener(this);

        // The detector gets touches from dispatchTouchEvent, not from a single view.
        mGestureDetector = new GestureDetector(this, onGestureListener);
    }

    /**
     * Shows a date picker and writes the chosen date into the time field of the current tab.
     */
    public void showDateDialog() {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The field updated depends on the current tab (type), not on which date field was
                // tapped.
                switch (type) {
                case type_1:
                    tvTime.setText(DateUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
                    break;
                case type_2:
                     tvTime1.setText(DateUtils.formatDate("yyyy-MM-dd", calendar.getTime()));
                     break;
                default:
                    break;
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector before normal dispatch, so a fling over a child view
        // still switches tabs. The detector's return value is ignored, so children still get the
        // event.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling of more than 100 px leftward, faster than 100 px/s, opens the loan tab, and
            // a rightward one opens the shopping tab. For example, a start x of 400 and an end x
            // of 250 gives 150 > 100, so jiekuan() runs.
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100) {
                jiekuan();
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100) {
                fenqigouwu();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    @Override
    public void onHandle(Message msg) {
        // The progress dialog is dismissed for every message, before the request id is checked.
        dismissProgressDialog();
        int what = msg.what;
        if (what == what_commit || what == what_commit1) {
            Result reuslt = ResultUtils.checkResult(this, msg, true);
            if (reuslt != null) {
                // On success, every activity in the stack is finished and the app is notified with
                // REFRESH_ALL so the home tab reloads with the new order.
                ActManager.getAppManager().finishAllActivity();
                finish();
                FQApp.getInstance().sendMessage(FQFragment.REFRESH_ALL, "");
            }
        }
    }

    protected void jiekuan() {
        // type must change so that later picker results and dates go to the loan fields. The rest
        // only restyles the tabs.
        type = type_2;
        btnjiekuan.setTextColor(getResources().getColor(R.color.red));

        btnFenqiShoping.setTextColor(getResources().getColor(R.color.black));
        btnjiekuan.setBackgroundResource(R.drawable.tab_bg);
        btnFenqiShoping.setBackgroundResource(R.color.wihte);
        jiekuan.setVisibility(View.VISIBLE);
        fenqigouwu.setVisibility(View.GONE);
    }

    protected void fenqigouwu() {
        // Setting type_1 routes later picker results and dates back to the shopping fields.
        type = type_1;
        btnFenqiShoping.setTextColor(getResources().getColor(R.color.red));
        btnjiekuan.setTextColor(getResources().getColor(R.color.black));
        btnFenqiShoping.setBackgroundResource(R.drawable.tab_bg);
        btnjiekuan.setBackgroundResource(R.color.wihte);
        fenqigouwu.setVisibility(View.VISIBLE);
        jiekuan.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnFenqiShoping:
            fenqigouwu();
            break;
        case R.id.btnjiekuan:
            jiekuan();
            break;
        case R.id.rlselect:
        // Both select rows open the same picker. The result is routed by type, not by which row
        // was tapped.
        case R.id.rlselect1:
            Intent intent = new Intent(this, SelectWebAct.class);
            Bundle bundler = new Bundle();
            bundler.putInt("code", AddCostomOrderActCode);
            intent.putExtras(bundler);
            startActivityForResult(intent, 0);
            break;
        case R.id.ImageView02:
            // Empties only the down payment, which would then fail commit's check until it is
            // filled again.
            tvFirstSale.setText("");
            break;
        case R.id.tvTime:
        case R.id.TextView24:
            showDateDialog();
            break;
        case R.id.button1:
        	commit();
            break;
        case R.id.Button01:
        	commit1();
            break;
        default:
            break;
        }
    }

    /**
     * An empty field shows its message and nothing is submitted.
     */
    private void commit1() {
    	 // Checks run in form order, so only the first empty field is reported, and the company is
    	 // checked last.
    	 String prdname = tvName1.getText().toString();
         if (Utils.isEmpty(prdname)) {
             showToast("商品名称不正确");
             return;
         }
         String productPrice = tvSale1.getText().toString();
         if (Utils.isEmpty(productPrice)) {
             showToast("商品价格不正确");
             return;
         }
         String loanCapital = tvBenJin1.getText().toString();
         if (Utils.isEmpty(loanCapital)) {
             showToast("还款本金不正确");
             return;
         }
         String loanInterest = tvFuwufei1.getText().toString();
         if (Utils.isEmpty(loanInterest)) {
             showToast("服务费不正确");
             return;
         }
         String loanCount = tvCount1.getText().toString();
         if (Utils.isEmpty(loanCount)) {
             showToast("分期数不正确");
             return;
         }
         String firstRepayDate = tvTime1.getText().toString();
         if (Utils.isEmpty(firstRepayDate)) {
             showToast("首次还款日期不正确");
             return;
         }
         if (Utils.isEmpty(companyId1)) {
             showToast("请选择分期平台");
             return;
         }
         showProgressDialog("");
         // Kind "2" is sent with an empty down payment, since the loan tab has no such field.
         what_commit1 = HttpRequest.commitOrder("2", prdname, productPrice, companyId1, "", loanCapital, loanInterest, loanCount, firstRepayDate);            	
    }

	/**
	 * Same checks as commit1, plus the down payment, sent as kind "1" with the shopping tab's
	 * company.
	 */
	private void commit() {
		String prdname = tvName.getText().toString();
		if (Utils.isEmpty(prdname)) {
		    showToast("商品名称不正确");
		    return;
		}
		String productPrice = tvSale.getText().toString();
		if (Utils.isEmpty(productPrice)) {
		    showToast("商品价格不正确");
		    return;
		}
		String prePrice = tvFirstSale.getText().toString();
		if (Utils.isEmpty(prePrice)) {
		    showToast("首付金额不正确");
		    return;
		}
		String loanCapital = tvbenJin.getText().toString();
		if (Utils.isEmpty(loanCapital)) {
		    showToast("还款本金不正确");
		    return;
		}
		String loanInterest = tvFuwufei.getText().toString();
		if (Utils.isEmpty(loanInterest)) {
		    showToast("服务费不正确");
		    return;
		}
		String loanCount = tvCount.getText().toString();
		if (Utils.isEmpty(loanCount)) {
		    showToast("分期数不正确");
		    return;
		}
		String firstRepayDate = tvTime.getText().toString();
		if (Utils.isEmpty(firstRepayDate)) {
		    showToast("首次还款日期不正确");
		    return;
		}
		if (Utils.isEmpty(companyId)) {
		    showToast("请选择分期平台");
		    return;
		}
		showProgressDialog("");
		what_commit = HttpRequest.commitOrder("1", prdname, productPrice, companyId, prePrice, loanCapital, loanInterest, loanCount, firstRepayDate);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with extras and a name reaches the break and then the super call.
        // Such a reply without a name returns early without calling super. Other result codes go
        // straight to super.
        switch (resultCode) {
        case RESULT_OK:
            // For RESULT_OK, data must be non-null here.
            Bundle b = data.getExtras();
            if (b != null) {
                String name = b.getString("name");
                if (name != null) {
                    // The picked company is stored for the tab that is current now, so switching
                    // tabs while the picker is open changes where it goes.
                    if (type == type_1) {
                        companyId = b.getString("companyId");
                        tvWebName.setText(name);
                    } else if (type == type_2) {
                        companyId1 = b.getString("companyId");
                        tvWebName1.setText(name);
                    }
                    break;
                }
            }
            return;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
