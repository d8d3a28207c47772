/*
 * Backs a grid of companies: each cell shows one CompanyBean's logo through ImageUtils and its
 * name. Cell views are cached in a ViewHolder stored as the view's tag. refresh swaps in a new
 * list and calls notifyDataSetChanged so the grid redraws.
 */
package com.zenvilix.viewController.goodWebs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.CompanyBean;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;
import java.util.List;

import org.dorvivia.lib.bitmapFun.ImageUtils;

public class GoodWebsAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list. After refresh it is the caller's own list, not a copy.
	 */
	private List<CompanyBean> companies = new ArrayList<CompanyBean>();
	private LayoutInflater mInflater;
	ImageUtils imageUtils;

	public GoodWebsAdapter(Context context) {
		imageUtils = new ImageUtils(context);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// companies can become null after refresh(null), so the count treats null as empty.
		return companies == null ? 0 : companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are looked up only when a cell is inflated. Reused cells read them back from the
		// tag.
		ViewHolder hodler = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_imageview, null);
			hodler = new ViewHolder();
			hodler.itemText = (TextView) convertView.findViewById(R.id.itemText);
			hodler.itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// getItem and getView index companies directly, so position must be below getCount().
		CompanyBean item = companies.get(position);
		imageUtils.loadImage(item.getLogoUrl(), hodler.itemImage);
		hodler.itemText.setText(item.getName());
		return convertView;
	}

	class ViewHolder {
		TextView itemText;
		ImageView itemImage;
	}

	public void refresh(List<CompanyBean> beans) {
		// The list held before the swap is emptied, including one a caller passed in earlier.
		// Later changes to the new caller's list show up after the next notify.
		companies.clear();
		companies = beans;
		notifyDataSetChanged();
	}
}
