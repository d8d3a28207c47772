/*
 * List adapter that shows each CompanyDetail as a title and a body. refresh empties the rows and
 * then adds the new list. getView reuses a recycled row when it is given one and finds the two
 * text views through ViewHolder.
 */
package com.zenvilix.viewController.goodWebs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilix.bean.CompanyDetail;
import com.pribenix.ZenviLix.R;

import java.util.List;

import org.dorvivia.lib.adapter.AdapterHelper;

/**
 * 网站详情中的说明条目：每行一个标题和正文。
 */
public class DetailWebsAdapter extends AdapterHelper<CompanyDetail> {

	public DetailWebsAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces the rows with the given list; null leaves the list empty.
	 */
	public void refresh(List<CompanyDetail> details) {
		clear();
		if (details != null)
			addAll(details);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_detail_web, null);
		CompanyDetail detail = getItem(position);
		TextView title = ViewHolder.get(convertView, R.id.detailTitle);
		TextView content = ViewHolder.get(convertView, R.id.detailContent);
		title.setText(detail.getTitle());
		content.setText(detail.getContent());
		return convertView;
	}
}
