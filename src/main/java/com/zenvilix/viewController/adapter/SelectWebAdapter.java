/*
 * Fills each recycled or new row with one CompanyBean's logo and name, with the launcher icon
 * standing in for an empty logo URL.
 */
package com.zenvilix.viewController.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.CompanyBean;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.adapter.AdapterHelper;

public class SelectWebAdapter extends AdapterHelper<CompanyBean> {
	/**
	 * Obtained once in the constructor from the adapter's context and reused for every row's logo.
	 */
	private ImageLoaderUtil imageLoader;

	public SelectWebAdapter(Context context) {
		super(context);
		imageLoader = ImageLoaderUtil.getImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. A reused view keeps its old
		// contents, so every field below must be set again on every call.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_selectweb_view, null);
		CompanyBean company = getItem(position);
		ImageView imageView = ViewHolder.get(convertView, R.id.imageView1);
		// Setting the launcher icon for an empty logo URL also replaces a logo left over from a
		// recycled row.
		if (Utils.isEmpty(company.getLogoUrl()))
			imageView.setImageResource(R.drawable.ic_launcher);
		else
			imageLoader.loader(company.getLogoUrl(), imageView);
		TextView textView = ViewHolder.get(convertView, R.id.textView1);
		textView.setText(company.getName());

		return convertView;
	}

}
