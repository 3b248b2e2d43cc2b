/*
 * Builds rating list rows: each MassagerRatingData becomes an item_comment_layout row showing its
 * star rating, comment text and time, plus the customer's name and phone in masked form. The name
 * keeps only its first character, and replaceStr hides the phone characters at indices 3 to 6.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvozo.oto.entity.MassagerRatingData;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

public class MassagerRatingAdapter extends BaseAdapter {
	private ArrayList<MassagerRatingData> mList;
	private Context mContext;
	public MassagerRatingAdapter(Context context, ArrayList<MassagerRatingData> list){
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_layout, null);
		}
		TextView mName = ViewHolder.get(convertView, R.id.customer_name);
		TextView mPhone = ViewHolder.get(convertView, R.id.customer_phone);
		TextView mContent = ViewHolder.get(convertView, R.id.comment_content);
		RatingBar mRating = ViewHolder.get(convertView, R.id.comment_rating);
		TextView mTime = ViewHolder.get(convertView, R.id.comment_time);
		mRating.setRating(mList.get(position).getStar());
		mContent.setText(""+mList.get(position).getComment());
		String name = mList.get(position).getCustomer_realname();
		// A null or empty name shows nothing; otherwise only the first character stays, so "Zhang"
		// becomes "Z**".
		if(name!=null && name.length()>0){
			mName.setText(mList.get(position).getCustomer_realname().substring(0, 1)+"**");
		}else{
			mName.setText("");
		}
		// For an 11-digit number such as 13812345678, the shown text is (138****5678).
		mPhone.setText("("+replaceStr(mList.get(position).getCustomer_phone(), 3, 6, "*")+")");
		String time = mList.get(position).getRateTime();
		mTime.setText(""+time);
		return convertView;
	}
	
	// Masks the characters from index_begin to index_end (inclusive) with replace
	private String replaceStr(String source, int index_begin, int index_end, String replace) {  
    	// Null or empty input gives an empty string, so the phone field still shows the brackets
    	// as "()".
    	if(source == null || source.equals(""))  
    		return "";  
    	int len = source.length();  
    	// Masking happens only when both indices fall inside the string; with index_end 6, a
    	// 5-character number fails this test and is returned unmasked.
    	if(index_begin < len && index_end < len){  
    		String temp = "";  
    		for (int i = 0; i < len; i++) {  
    			if (i >= index_begin && i <= index_end) {  
    				temp += replace;  
    			} else {  
    				temp += source.substring(i, i + 1);  
    			}  
    		}  
    		source = temp;  
    	}  
    	return source;  
    }  
}
