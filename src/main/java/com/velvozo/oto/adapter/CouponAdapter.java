/*
 * Feeds a list view with coupon rows: each CouponData in the list given to the constructor becomes
 * one item_coupon row, built or reused in getView and filled with the coupon's id, discount, name
 * and validity range. The list is read on every call and never null-checked, so it must be
 * non-null.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvozo.oto.entity.CouponData;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
	private ArrayList<CouponData> mList;
	private Context mContext;
	public CouponAdapter(Context context, ArrayList<CouponData> list){
		mContext = context;
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// The layout is inflated only when the list view has no recycled row; a reused row
			// already holds it, and the four texts set below overwrite what it showed before.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, null);
		}
		TextView info = ViewHolder.get(convertView, R.id.info_coupon);
		TextView price = ViewHolder.get(convertView, R.id.price_coupon);
		TextView num = ViewHolder.get(convertView, R.id.num_coupon);
		TextView period = ViewHolder.get(convertView, R.id.period_coupon);
		TextView state = ViewHolder.get(convertView, R.id.state_coupon);
		num.setText(""+mList.get(position).getId());
		price.setText(""+mList.get(position).getDiscount());
		info.setText(""+mList.get(position).getName());
		// The range reads as start, "到", end, so a from value A and a to value B give "A到B".
		period.setText(mList.get(position).getValidDateFrom()+"到"+mList.get(position).getValidDate());
		return convertView;
	}

}
