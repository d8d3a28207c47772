/*
 * Draws each ProductBean as one row of the product list, filling a recycled row view when the
 * ListView offers one. The row's child views are looked up once and kept in a ViewHolder stored as
 * the view's tag, so reused rows skip findViewById.
 */
package com.zenvilix.viewController.selectedSale;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.ProductBean;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.utils.ImageLoaderUtil;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.adapter.AdapterHelper;

public class JXFragmentAdapter extends AdapterHelper<ProductBean> {
	
	public JXFragmentAdapter(Context context) {
		super(context);
		// One image loader is taken per adapter and used for every row's picture.
		imageLoader = ImageLoaderUtil.getImageLoader(context);
	}
	ImageLoaderUtil imageLoader;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_jingxuan_view, null);
			holder = new ViewHolder();
			holder.mImgProd = (ImageView) convertView.findViewById(R.id.imgProd);
			holder.mTvNameWebSite = (TextView) convertView.findViewById(R.id.tvNameWebSite);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.mTvPName = (TextView) convertView.findViewById(R.id.tvPName);
			holder.mTvPJianJie = (TextView) convertView.findViewById(R.id.tvPJianJie);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.mTvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProductBean prod = getItem(position);
		// A null item returns the view unchanged, so a recycled view would still show the product
		// it last held.
		if(prod != null){
			// The placeholder is set explicitly because a recycled row may still hold the picture
			// of another product.
			if(TextUtils.isEmpty(prod.getPictureUrl())){
				holder.mImgProd.setImageResource(R.drawable.img_none);
			}else{
				imageLoader.loader(prod.getPictureUrl(),holder.mImgProd);
			}
			holder.mTvNameWebSite.setText(prod.getCompanyName());
			// Reformats the server time to 24-hour hour:minute, so "2015-01-01 14:05:00" shows as
			// "14:05".
			String time = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm",prod.getDateTime());
			holder.mTvTime.setText(time);
			holder.mTvPName.setText(prod.getName());
			holder.mTvPJianJie.setText(prod.getDiscountDesc());
			// Price and term get fixed suffixes, e.g. a monthly payment of 99 over 12 months shows
			// "99元" and "x12个月".
			holder.mTvPrice.setText(prod.getMonthlyPayment()+"元");
			holder.text2.setText("x"+prod.getTotalMonths()+"个月");
			holder.mTvType.setText(prod.getFeaturedTag());
		}
		return convertView;
	}
	
	/**
	 * Holds a row's child views so they are found only once per inflated row.
	 */
	static class ViewHolder {
	    ImageView   mImgProd;
	    TextView mTvNameWebSite;
	    TextView mTvTime;
	    TextView mTvPName;
	    TextView mTvPJianJie;
	    TextView mTvPrice;
	    TextView mTvType;
	    TextView text2;
	}
}
