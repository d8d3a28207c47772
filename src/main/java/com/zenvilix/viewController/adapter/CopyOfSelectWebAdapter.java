/*
 * A list adapter over CompanyBean items. It inflates item_order_detail rows, reuses recycled rows
 * through a ViewHolder stored as the view tag, and returns each row as inflated.
 */
package com.zenvilix.viewController.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilix.bean.CompanyBean;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.adapter.AdapterHelper;

public class CopyOfSelectWebAdapter extends AdapterHelper<CompanyBean> {

	public CopyOfSelectWebAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order_detail, null);
			// The tag lets a recycled view return its holder through getTag instead of creating a
			// new one.
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
	}
}
