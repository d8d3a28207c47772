/*
 * Base for activities: wraps each layout in a frame with a title bar, registers with the shared
 * Observable for the activity's lifetime, reports page start and end to Umeng analytics, and owns
 * one progress dialog and one toast that subclasses and their fragments reuse. onCreate registers
 * and then calls setupUI, which is expected to call setContentView; the title helpers need that to
 * have run and do nothing when setContentViewCustom was used. onDestroy dismisses the dialog,
 * cancels the toast and unregisters.
 */
package org.dorvivia.lib.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.observer.Observable;
import org.dorvivia.lib.observer.Observer;
import org.dorvivia.lib.xutils.ViewUtils;

public abstract class BaseActivity extends FragmentActivity implements Observer, Iprogres {
	private FrameLayout contentLayout;
	private Toast toast;
	/**
	 * Called from onCreate after observer registration; subclasses set their content view here.
	 */
	public abstract void setupUI(Bundle savedInstanceState);
	/**
	 * True after setContentViewCustom; the title-bar helpers then skip their work because no title
	 * view was looked up.
	 */
	private boolean isCustomLayout = false;
	private TextView titleTV;
	private View backView;
	private View titleView;
	/**
	 * Shared by showLoading and showProgressDialog; set back to null when dismissed, so the next
	 * call builds a fresh dialog.
	 */
	private ProgressDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterObserver in onDestroy.
		Observable.getInstance().registerObserver(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setupUI(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		// Automatic activity tracking is turned off because pages are reported by hand with
		// onPageStart and onPageEnd in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
	public abstract void onHandle(Message msg); //处理handle
	@Override
	public void setContentView(int layoutResID) {
		isCustomLayout = false;
		// Both wrapper layouts must contain baseContent and title_layout_id, since both branches
		// look them up.
		if(isIncludeBaseView()){
			super.setContentView(R.layout._base_content_view);
			contentLayout = (FrameLayout) findViewById(R.id.baseContent);
			initTitleView();
			View.inflate(this, layoutResID, contentLayout);
		}else{
			super.setContentView(R.layout._base_content_not_loading_view);
			contentLayout = (FrameLayout) findViewById(R.id.baseContent);
			// Inflating with contentLayout as root attaches the page layout inside the frame,
			// below the title bar.
			View.inflate(this, layoutResID, contentLayout);
		}
		// On the first branch this repeats the lookup; it finds the same views and sets the same
		// listener and margin again.
		initTitleView();
	}
	
	@Override
	public void setContentView(View view) {
		isCustomLayout = false;
		if(isIncludeBaseView()){
			super.setContentView(R.layout._base_content_view);
			contentLayout = (FrameLayout) findViewById(R.id.baseContent);
			initTitleView();
			contentLayout.addView(view);
		}else{
			super.setContentView(R.layout._base_content_not_loading_view);
			contentLayout = (FrameLayout) findViewById(R.id.baseContent);
			initTitleView();
			contentLayout.addView(view);
		}
	}
	
	public void setContentViewCustom(int layoutId){
		isCustomLayout = true ;
		super.setContentView(layoutId);
	}
	
	/**
	 * Finds the title bar, keeps the title on one line, makes the back button finish the activity,
	 * and pushes the content frame down by the bar height so the bar does not cover it.
	 */
	private void initTitleView(){	
		titleView = findViewById(R.id.title_layout_id) ;
		titleTV = (TextView)titleView.findViewById(R.id.title_name_txt) ;
		titleTV.setSingleLine();
		backView = findTitleChildViewById(R.id.title_back_btn) ;
		backView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});
		int titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_size) ;
		((FrameLayout.LayoutParams)contentLayout.getLayoutParams()).topMargin = titleHeight ;
	}
	
	
	public void setTitleBg(int resID){
		if(!isCustomLayout){
			titleView.setBackgroundResource(resID);
		}
	}
	
	/**
	 * Returns null for a custom layout; otherwise finds the title view if it has not been looked
	 * up yet.
	 */
	public View findTitleChildViewById(int id){		
		View v = null ;
		if(isCustomLayout){
		}else{
			if(titleView==null){
				titleView = findViewById(R.id.title_layout_id) ;
			}
			v = titleView.findViewById(id) ;	
		}
		return v ;
	}
	
	@Override 
	public void setTitle(int resId){
		if(!isCustomLayout){
			titleTV.setText(getString(resId));
		}
	}
	
	/**
	 * Unlike setTitle(int), this also fixes the text size at 18sp.
	 */
	public void setTitle(String title){
		if(!isCustomLayout){
			titleTV.setText(title);
			titleTV.setTextSize(18.0f);
		}
	}
	
	public void setGoneBackView(int visibility){
		if(!isCustomLayout){
			backView.setVisibility(visibility);
		}
	}
	
	/**
	 * The top margin follows the bar: bar height when VISIBLE or INVISIBLE, 0 only for GONE,
	 * because only GONE frees the bar's space.
	 */
	public void setTitleVisibility(int visibility){
		if(!isCustomLayout){
			titleView.setVisibility(visibility);
			if(visibility!=View.GONE){
				int titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_size) ;
				((FrameLayout.LayoutParams)contentLayout.getLayoutParams()).topMargin = titleHeight;
			}else{
				((FrameLayout.LayoutParams)contentLayout.getLayoutParams()).topMargin = 0;
			}
		}
	}
	/**
	 * 是否引用loading界面
	 * @return
	 */
	protected boolean isIncludeBaseView(){
		return true;
	}
	
	/**
	 * Climbs getParent to the outermost activity; for an activity with no parent the given
	 * activity is returned.
	 */
	public Activity getSuperActivity(Activity context){
		Activity superAct = context.getParent();
		Activity tmp = superAct ;
		while(tmp!=null){
			superAct = tmp ;
			tmp = tmp.getParent() ;
		}
		return superAct==null ? context:superAct ;
	}
	
	public void inject(View parentView){
		if(parentView==null){
			ViewUtils.inject(this);
		}else{
			ViewUtils.inject(this, parentView);
		}
	}
	
	/**
	 * Shows a dialog the user cannot cancel; an empty message becomes the default text. A dialog
	 * left from showProgressDialog is reused and made non-cancelable.
	 */
	protected synchronized void showLoading(String msg){
		if(pDialog==null){
			createProgressDialog(false);
		}
		msg= Utils.isEmpty(msg)?"请稍等...":msg;
		pDialog.setCancelable(false);
		pDialog.setMessage(msg) ;
		if(!pDialog.isShowing()){
			pDialog.show();
		}
	}
	
	@Deprecated
	protected synchronized void dismisLoding() {
		dismissProgressDialog();
	}

	@Override
	protected void onStop() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dismissProgressDialog();
		cancelTaost();
		Observable.getInstance().unregisterObserver(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		//umeng 统计
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//umeng统计
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * Observer callback that closes this activity.
	 */
	@Override
	public void onFinish() {
		LogCat.e("BaseActivity is onFinish()");
		finish();
	}
	
    private void createProgressDialog(boolean cancelable) {
        // The dialog window is built on the outermost activity, while ownership stays with this
        // one.
        pDialog = new ProgressDialog(getSuperActivity(this));
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setOwnerActivity(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(cancelable);
   }
    
    /**
     * Same as showLoading except the back key can cancel the dialog.
     */
    public void showProgressDialog(String msg) {
        if (pDialog == null) {
            createProgressDialog(true);
        }
        msg=Utils.isEmpty(msg)?"请稍等...":msg;
        pDialog.setMessage(msg);
	    pDialog.setCancelable(true);
         if(!pDialog.isShowing()){
        	    pDialog.show();
         }
    }
    
    /**
     * Only a showing dialog is dismissed and dropped; one created but not shown keeps its
     * reference.
     */
    public void dismissProgressDialog() {
        if (pDialog != null&&pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog =null;
        }
    }

	/**
	 * One Toast is reused: later calls change its text and show it again instead of stacking new
	 * toasts.
	 */
	@Override
	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public void cancelTaost() {
		if (toast != null) {
			toast.cancel();
		}
	}

}
