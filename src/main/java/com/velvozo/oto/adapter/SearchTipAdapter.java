/*
 * Turns address search suggestions into rows that show the place name and its district, reusing
 * recycled row views and finding their children with ViewHolder.get.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvozo.oto.entity.SearchTipData;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * 地址搜索提示：地名和所在城市区县。
 */
public class SearchTipAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SearchTipData> mList;

	public SearchTipAdapter(Context context, ArrayList<SearchTipData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null, because its size is read directly.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selectcity_tip, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.search_name);
		TextView district = ViewHolder.get(convertView, R.id.search_district);
		// The list is held by reference, so changes the caller makes appear once the adapter is
		// told to redraw.
		name.setText(mList.get(position).getName());
		district.setText(mList.get(position).getDistrict());
		return convertView;
	}
}
