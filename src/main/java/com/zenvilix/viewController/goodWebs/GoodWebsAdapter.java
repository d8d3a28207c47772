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
	private List<CompanyBean> accounts = new ArrayList<CompanyBean>();
	private LayoutInflater mInflater;
	ImageUtils imageUtils;

	public GoodWebsAdapter(Context context) {
		imageUtils = new ImageUtils(context);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// accounts can become null after refresh(null), so the count treats null as empty.
		return accounts == null ? 0 : accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder is created once per inflated row and stored as its tag, so recycled rows skip
		// the findViewById lookups.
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
		// getItem and getView index accounts directly, so position must be below getCount().
		CompanyBean item = accounts.get(position);
		imageUtils.loadImage(item.getLogoUrl(), hodler.itemImage);
		hodler.itemText.setText(item.getName());
		return convertView;
	}

	class ViewHolder {
		TextView itemText;
		ImageView itemImage;
	}

	/**
	 * The caller's list replaces the internal one rather than being copied; clearing first empties
	 * the old list, which matters only if someone else still holds it.
	 */
	public void refresh(List<CompanyBean> beans) {
		accounts.clear();
		accounts = beans;
		notifyDataSetChanged();
	}
}
