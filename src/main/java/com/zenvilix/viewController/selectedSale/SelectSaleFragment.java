/*
 * Hosts two tab pages, JXFragment and TypeFragment, inside a ViewPager. The page fragments and the
 * pager adapter are created once in onCreate, and setupUI connects them to the views. Taps on
 * either tab button or its surrounding layout move the pager, and each page change restyles the
 * two buttons through onChangeTabListener. The lifecycle overrides only add log lines.
 */
package com.zenvilix.viewController.selectedSale;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.BaseFragment;
import org.dorvivia.lib.app.LogCat;

public class SelectSaleFragment extends BaseFragment {
	LinearLayout btn1Layout, btn2Layout;
	
	Button btnJingxuan, btnFenlei;

	JXFragment jxFragment;
	
	TypeFragment typeFragment;

	TabApdater adapter;

	ViewPager viewpager;

	public interface IFragmnet {
		View getView();

		void onRefresh();
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.layout_select_sale;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		jxFragment = new JXFragment();
		
		typeFragment = new TypeFragment();

		// The child fragment manager is used because the pages live inside this fragment, not
		// directly in the activity.
		adapter = new TabApdater(getChildFragmentManager());
	}

	@Override
	protected void setupUI(View v) {
		btn1Layout = (LinearLayout) v.findViewById(R.id.btn1Layout);
		btn2Layout = (LinearLayout) v.findViewById(R.id.btn2Layout);
		btn1Layout.setOnClickListener(onclik);
		btn2Layout.setOnClickListener(onclik);
		
		btnJingxuan = (Button) v.findViewById(R.id.button1);
		btnFenlei = (Button) v.findViewById(R.id.button2);
		btnJingxuan.setOnClickListener(onclik);
		btnFenlei.setOnClickListener(onclik);

		viewpager = (ViewPager) v.findViewById(R.id.pager);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				onChangeTabListener(position);
			}
		});
		// The page change listener fires only on later changes, so the starting tab is styled
		// here.
		onChangeTabListener(0);
	}
	
	private View.OnClickListener onclik = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A button and its enclosing layout select the same page, so either area of a tab
			// responds.
			switch (v.getId()) {
			case R.id.button1:
			case R.id.btn1Layout:
				viewpager.setCurrentItem(0);
				break;
			case R.id.button2:
			case R.id.btn2Layout:
				viewpager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The selected tab gets ic_tab_bg and the other a transparent background; positions other than
	 * 0 and 1 leave both unchanged.
	 */
	public void onChangeTabListener(int position) {
		if(position==0){
			btnJingxuan.setBackgroundResource(R.drawable.ic_tab_bg);
			btnFenlei.setBackgroundResource(android.R.color.transparent);
		}
		else if(position==1){
			btnFenlei.setBackgroundResource(R.drawable.ic_tab_bg);
			btnJingxuan.setBackgroundResource(android.R.color.transparent);
		}
	}
	
	@Override
	public void onHandle(Message msg) {
		
	}


	@Override
	public void onResume() {
		super.onResume();
		LogCat.w("onResume ..Main............");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogCat.w("onPause ..Main............");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogCat.w("onDestroy ..Main............");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogCat.w("onDetach ..Main............");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogCat.w("onAttach ..Main............");
	}

	private class TabApdater extends FragmentPagerAdapter {
		public TabApdater(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same two instances created in onCreate; the null branch is not reached
			// while getCount returns 2.
			return position == 0 ? jxFragment : position == 1 ? typeFragment
					: null;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
