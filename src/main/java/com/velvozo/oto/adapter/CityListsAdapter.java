/*
 * Lists cities one per row and marks the row whose name matches the city stored in PSConfig.
 * getView reuses row views and finds their children through ViewHolder.get.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.oto.entity.CityData;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * 城市列表，当前选中的城市打勾。
 */
public class CityListsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CityData> mList;

	public CityListsAdapter(Context context, ArrayList<CityData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return mList == null ? 0 : mList.size();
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
			// A row is inflated only when no recycled view is offered; otherwise convertView is
			// refilled.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_selected, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.city_name);
		ImageView check = ViewHolder.get(convertView, R.id.city_check);
		String city = mList.get(position).getName();
		name.setText(city);
		// The stored city is read again for every row, so a redrawn list reflects the latest
		// choice; a row with a null name is never checked.
		check.setSelected(city != null && city.equals(PSConfig.getInstance(mContext).getCity()));
		return convertView;
	}
}
