/*
 * Grid adapter that shows each CategoryBean by its name in a recycled text row.
 */
package com.zenvilix.viewController.selectedSale;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilix.bean.CategoryBean;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.adapter.AdapterHelper;

/**
 * 分类界面的文字格子：只显示类别名称。
 */
public class TypeTextViewItemAdapter extends AdapterHelper<CategoryBean> {

	public TypeTextViewItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_textview, null);
		CategoryBean catBean = getItem(position);
		// item_textview's text view is textviwItem, as MonthOrderAdapter binds it.
		TextView tv = ViewHolder.get(convertView, R.id.textviwItem);
		// A null item shows an empty cell instead of throwing, and a null name also shows as empty
		// text.
		tv.setText(catBean == null ? "" : catBean.getName());
		return convertView;
	}
}
