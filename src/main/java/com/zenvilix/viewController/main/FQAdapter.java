/*
 * Builds the home-list rows from HomeItemBean: site logo, account name, credit limit, repayment
 * amount, available credit, cash limit and the next repayment day as month-day. For the credit,
 * available and cash values, a zero shows "未知" (unknown) when the account is unbound and the zero
 * itself when it is bound. The account fields are filled only when accountBean is present. A
 * missing repaydate shows "已还" (repaid).
 */
package com.zenvilix.viewController.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.HomeItemBean;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.adapter.AdapterHelper;

public class FQAdapter extends AdapterHelper<HomeItemBean>{

	/**
	 * Obtained once per adapter from the context and reused for every row's logo.
	 */
	private ImageLoaderUtil imageLoderUtil;
	public FQAdapter(Context context) {
		super(context);
		imageLoderUtil = ImageLoaderUtil.getImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with parent and false applies the list's layout params without attaching
			// the row, which the list does itself.
			convertView = mInflater.inflate(R.layout.fq_index_fragment_item,parent, false);
			holder = new ViewHolder();
			holder.mImageView1 =(ImageView) convertView.findViewById(R.id.imageView1);
			holder.mTextView1 =(TextView) convertView.findViewById(R.id.textView1);
			holder.mTextView2 =(TextView) convertView.findViewById(R.id.textView2);
			holder.mTextView3 =(TextView) convertView.findViewById(R.id.textView3);
			holder.mTextView4 =(TextView) convertView.findViewById(R.id.textView4);
			holder.mTextView5 =(TextView) convertView.findViewById(R.id.textView5);
			holder.mTextView6 =(TextView) convertView.findViewById(R.id.textView6);
			holder.mTextView7 =(TextView) convertView.findViewById(R.id.textView7);
			holder.mTextView8 =(TextView) convertView.findViewById(R.id.textView8);
			holder.mTextView9 =(TextView) convertView.findViewById(R.id.textView9);
			holder.mTextView10 =(TextView) convertView.findViewById(R.id.textView10);
			convertView.setTag(holder);
	
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HomeItemBean account=getItem(position);
		// The image is set on both branches so a recycled row never keeps the previous account's
		// logo.
		if(Utils.isEmpty(account.logoUrl)){
			holder.mImageView1.setImageResource(R.drawable.img_none);
		}else{
			imageLoderUtil.loader(account.logoUrl,holder.mImageView1);
		}
				if (account.accountBean!=null) {
					holder.mTextView1.setText( account.accountBean.getName());
					// A zero limit shows the rounded zero for bound accounts and "未知" for unbound
					// ones, as the two credits below do.
					if (account.accountBean.getCreditLimit()!=0) {
						// Rounded to a whole number for display; for example, a limit of 5000.6
						// shows as 5001.
						holder.mTextView2.setText("分期额度："+Math.round(account.accountBean.getCreditLimit()));
					}else {
						
						if (!account.accountBean. isBound()) {
							holder.mTextView2.setText("分期额度："+ "未知");
						}else {
							holder.mTextView2.setText("分期额度："+Math.round(account.accountBean.getCreditLimit()));
						}
					}
					// A zero repayment shows the fixed text "0.00"; any other value is shown in
					// its own string form.
					if (account.repay!=0) {
						holder.mTextView4.setText(""+account.repay);
					}else {
						holder.mTextView4.setText("0.00");
					}
					
					if (account.accountBean.getAvailableCredit()!=0) {
						holder.mTextView6.setText(""+ account.accountBean.getAvailableCredit());
					}else {
						if (account.accountBean. isBound()) {
							holder.mTextView6.setText(""+ account.accountBean.getAvailableCredit());
						}else {
							holder.mTextView6.setText("未知");
						}
					
					}
					
					if (account.accountBean.getCashLimit()!=0) {
						holder.mTextView8.setText(""+account.accountBean.getCashLimit());
					}else {
						if ((account.accountBean. isBound())) {
							holder.mTextView8.setText(""+account.accountBean.getCashLimit());
						}else {
							holder.mTextView8.setText("未知");
						}
					}
				}
				// The stored time string is reformatted to month-day only for the short date
				// column.
				if(account.repaydate!=null){
					String repayday=DateUtils.formatDate("yyyy-MM-dd hh:mm:ss" , "MM-dd", account.repaydate);
					holder.mTextView10.setText(repayday);
				}else {
					if (account.repaydate!=null) {
						String repayday=DateUtils.formatDate("yyyy-MM-dd hh:mm:ss" , "MM-dd", account.repaydate);
						holder.mTextView10.setText(repayday);
					}else {
						holder.mTextView10.setText("已还");
					}

				}

		return convertView;
	}

	private static class ViewHolder {
		ImageView mImageView1;
		TextView mTextView1;
		TextView mTextView2;
		TextView mTextView3;
		TextView mTextView4;
		TextView mTextView5;
	    TextView mTextView6;
	    TextView mTextView7;
	    TextView mTextView8;
	    TextView mTextView9;
	    TextView mTextView10;
	}

}
