/*
 * Shows a grid of time slots. Each entry of the outer list is one slot: its first string is the
 * label and its second string picks the background. Every bind replays a 200 ms scale animation on
 * the cell.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

public class FreeTimeAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ArrayList<String>> mDatas;
	
	public FreeTimeAdapter(Context context, ArrayList<ArrayList<String>> data){
		mContext = context;
		mDatas = data;
	}
	
	@Override
	public int getCount() {
		// Null data means an empty grid, so the list view never asks getView for a position.
		return mDatas==null? 0: mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas==null? null: mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_freetime, null);
		}
		// The animation is loaded fresh on each bind and forced to 200 ms, so a cell scales in
		// again whenever it is rebound, recycled cells included.
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_time_grid_item);
		anim.setDuration(200);
		convertView.setAnimation(anim);
		
		TextView time = ViewHolder.get(convertView, R.id.freetime_time);
		time.setText(mDatas.get(position).get(0));
		// Each inner list needs at least two entries and a non-null second entry, or get(1) or
		// equals throws.
		switchColor(mDatas.get(position).get(1), time);
		return convertView;
	}
	// "1" selects the normal background, anything else the pressed one
	private void switchColor(String string, TextView timeView) {
		timeView.setTextColor(mContext.getResources().getColor(R.color.white));
		if(string.equals("1")){
			timeView.setBackgroundResource(R.drawable.btn_timemode_normal);
		}else{
			timeView.setBackgroundResource(R.drawable.btn_timemode_press);
		}
	}
}
