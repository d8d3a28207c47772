/*
 * Renders each CategoryBean as an icon above its name in a grid, rebinding recycled views and
 * loading icons by URL through a shared image loader.
 */
package com.zenvilix.viewController.selectedSale;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.CategoryBean;
import com.zenvilix.utils.ImageLoaderUtil;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.adapter.AdapterHelper;

public class TypeImgeViewItemAdapter extends AdapterHelper<CategoryBean>{
    private ImageLoaderUtil imageLoadre;
	public TypeImgeViewItemAdapter(Context context) {
		super(context);
		imageLoadre = ImageLoaderUtil.getImageLoader(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A row is inflated only when no recycled view is passed in; otherwise the old view is
		 // rebound with the new item.
		 if(convertView==null){
			 convertView=mInflater.inflate(R.layout.item_type_imageview, null);
		 }
		 CategoryBean catBean=getItem(position);
		 if(catBean!=null){
			 ImageView im= ViewHolder.get(convertView, R.id.itemImage);
			 // Items without an icon URL get the placeholder drawable, which also replaces a stale
			 // icon left on a reused view.
			 if(TextUtils.isEmpty(catBean.getIconUrl())){
				 im.setImageResource(R.drawable.img_none);
			 }else{
				 imageLoadre.loader(catBean.getIconUrl(), im);
			 }
			 TextView tv= ViewHolder.get(convertView, R.id.itemText);
			 tv.setText(catBean.getName());
			}
		return convertView;
	}
}
