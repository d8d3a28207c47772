package com.zenvilix.viewController.main;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenvilix.viewController.goodWebs.GoodWebsFragment;
import com.zenvilix.viewController.selectedSale.SelectSaleFragment;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.BaseActivity;

/**
 * 首页：分期 / 精选 / 网站 三个底部标签，各对应一个 Fragment。
 * Each fragment is added the first time its tab is chosen and is then only shown or hidden, so
 * it keeps its state and stays registered as an observer.
 */
public class MainAct extends BaseActivity implements View.OnClickListener {
	private static final String TAG_TAB = "main_tab_";
	private static final String KEY_TAB = "main_cur_tab";

	/**
	 * Index order must match tabs and the TAG_TAB suffix: 0 分期, 1 精选, 2 网站.
	 */
	private Fragment[] fragments = new Fragment[3];
	private TextView[] tabs = new TextView[3];
	/**
	 * -1 so the first selectTab(0) is not skipped by the index == curTab check.
	 */
	private int curTab = -1;

	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.act_main);
		setGoneBackView(View.GONE);
		tabs[0] = (TextView) findViewById(R.id.tabFenqi);
		tabs[1] = (TextView) findViewById(R.id.tabJingxuan);
		tabs[2] = (TextView) findViewById(R.id.tabWebs);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// After a restart the fragment manager has put the old fragments back; they are reused
		// by tag instead of adding a second copy.
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			// Tags must stay TAG_TAB + index, or a restart would add duplicate fragments over the
			// restored ones.
			fragments[i] = fm.findFragmentByTag(TAG_TAB + i);
		}
		if (fragments[0] == null)
			fragments[0] = new FQFragment();
		if (fragments[1] == null)
			fragments[1] = new SelectSaleFragment();
		if (fragments[2] == null)
			fragments[2] = new GoodWebsFragment();
		// Restores the tab that was showing; a fresh start opens tab 0.
		int tab = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_TAB, 0);
		selectTab(tab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TAB, curTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabFenqi:
			selectTab(0);
			break;
		case R.id.tabJingxuan:
			selectTab(1);
			break;
		case R.id.tabWebs:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换标签：显示选中的 Fragment，隐藏其余的。
	 */
	private void selectTab(int index) {
		// Tapping the current tab does nothing, so no empty transaction is committed.
		if (index < 0 || index >= fragments.length || index == curTab)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			Fragment f = fragments[i];
			if (i == index) {
				// Restored fragments are already added, so they are only shown, not added again.
				if (f.isAdded())
					ft.show(f);
				else
					ft.add(R.id.mainContent, f, TAG_TAB + i);
			} else if (f.isAdded()) {
				ft.hide(f);
			}
		}
		ft.commit();
		// Set after the commit, so onSaveInstanceState saves the tab now showing.
		curTab = index;
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				tabs[i].setTextColor(getResources().getColor(R.color.red));
				tabs[i].setBackgroundResource(R.drawable.tab_bg);
			} else {
				tabs[i].setTextColor(getResources().getColor(R.color.black));
				tabs[i].setBackgroundResource(R.color.wihte);
			}
		}
		// 分期 and 精选 draw their own header; 网站 has none, so the base title bar is shown there.
		if (index == 2) {
			setTitleVisibility(View.VISIBLE);
			setTitle("网站");
		} else {
			setTitleVisibility(View.GONE);
		}
	}

	@Override
	public void onHandle(Message msg) {

	}
}
