/*
 * Base for fragments: inflates the layout named by getContentViewId and passes it to setupUI,
 * keeps the fragment registered with the shared Observable from onCreate until onDestroy or
 * onDetach, reports page start and end to Umeng, and routes toasts and the loading dialog to the
 * host activity. When the host is not a BaseActivity, bActivity stays null and those calls do
 * nothing.
 */
package org.dorvivia.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import org.dorvivia.lib.observer.Observable;
import org.dorvivia.lib.observer.Observer;
import org.dorvivia.lib.xutils.ViewUtils;

public abstract class BaseFragment extends Fragment implements Observer ,Iprogres{
	/**
	 * Set in onAttach only when the host is a BaseActivity.
	 */
	protected BaseActivity bActivity;
	private View parentView;

	@Override
	public void showToast(String text) {
		if (bActivity != null) {
			bActivity.showToast(text);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null && activity instanceof BaseActivity) {
			bActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Observable.getInstance().registerObserver(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutResid = getContentViewId();
		View view=null;
		// A negative id falls back to the default Fragment view and setupUI is not called; 0 is
		// treated as a layout id.
		if (layoutResid >= 0) {
			parentView = inflater.inflate(layoutResid, container, false);
			setupUI(parentView);
			view = parentView;
		}else{
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}
	

	protected abstract int getContentViewId();
	
	protected abstract void setupUI(View v);

	@Override
	public abstract void onHandle(Message msg); //处理handle

	public void inject(View parentView){
		if(parentView!=null){
			ViewUtils.inject(this,parentView);
		}
	}
	
	/**
	 * 是否引用loading界面
	 * 
	 * @return
	 */
	protected boolean isIncludeBaseView() {
		return true;
	}

	public synchronized void showLoading(String msg) {
		if (bActivity != null) {
			bActivity.showLoading(msg);
		}
	}

	/**
	 * Calls dismissProgressDialog directly, so it closes the dialog whether showLoading or
	 * showProgressDialog opened it.
	 */
	public synchronized void dismisLoding() {
		if (bActivity != null) {
			bActivity.dismissProgressDialog();
		}
	}
	

	

	@Override
	public void onDestroy() {
		Observable.getInstance().unregisterObserver(this);
		super.onDestroy();
	}
	/**
	 * Unregistering in both onDestroy and onDetach removes the observer on whichever of them runs.
	 */
	@Override
	public void onDetach() {
		Observable.getInstance().unregisterObserver(this);
		super.onDetach();
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		//umeng 统计
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//umeng统计
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/**
	 * Only logs; unlike BaseActivity, nothing is closed here.
	 */
	@Override
	public void onFinish() {
		LogCat.e("BaseFragment is onFinish()");
	}

}
