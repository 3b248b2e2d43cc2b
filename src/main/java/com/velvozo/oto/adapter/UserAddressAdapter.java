/*
 * Shows a user's saved addresses as rows with contact, address text, phone and a home or office
 * icon. The trailing icon depends on mode: "modify" shows an arrow, and "select" shows a radio
 * that is selected only for the row at selectId.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

public class UserAddressAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserAddressData> mDatas;
	private String mode;
	/**
	 * A list position, not an address id: selectId 2 marks the third row as selected.
	 */
	private int selectId;
	/**
	 * Replacing the list does not redraw visible rows by itself; the adapter's
	 * notifyDataSetChanged must follow.
	 */
	public void setmDatas(ArrayList<UserAddressData> mDatas) {
		this.mDatas = mDatas;
	}

	public UserAddressAdapter(Context context,
			ArrayList<UserAddressData> addressDatas, String modify, int select) {
		
		mContext = context;
		mDatas = addressDatas;
		this.mode = modify;
		this.selectId = select;
	}
	
	public int getSelectId() {
		return selectId;
	}

	/**
	 * As with the list, visible rows show the new selection only after notifyDataSetChanged.
	 */
	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_useraddresslist, null);
		}
		TextView contact = ViewHolder.get(view, R.id.contact);
		TextView addressInfo = ViewHolder.get(view, R.id.addressInfo);
		TextView addressPhone = ViewHolder.get(view, R.id.addressphone);
		ImageView addressType = ViewHolder.get(view, R.id.address_image);
		ImageView addressSelected = ViewHolder.get(view, R.id.addressSelector);
		contact.setText("" + mDatas.get(position).getContact());
		// Location and door code are joined with no separator between them.
		addressInfo.setText("" + mDatas.get(position).getLocation()
				+ mDatas.get(position).getDoorCode());
		addressPhone.setText(mDatas.get(position).getPhone());
		// Only the exact value "home" gets the home icon; any other type gets the office icon.
		if(mDatas.get(position).getAddressType().equals("home")){
			addressType.setImageResource(R.drawable.d_icon_home);
		}else{
			addressType.setImageResource(R.drawable.d_icon_office);
		}


		// Any other mode leaves the selector image as it was.
		if (mode.equals("modify")) {
			addressSelected.setImageResource(R.drawable.d_btn_more_arror);
		} else if (mode.equals("select")) {
			addressSelected.setImageResource(R.drawable.d_selector_btn_radio);
			// Both states are set because a recycled view keeps the selected state of the row it
			// last showed.
			if(selectId==position){
				addressSelected.setSelected(true);
			}else{
				addressSelected.setSelected(false);
			}

		}
		return view;
	}
}
