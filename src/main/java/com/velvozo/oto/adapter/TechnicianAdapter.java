/*
 * Binds a list of checkable entries, each wrapping a MassagerData, to rows that show a
 * technician's name, gender, order count, distance, company, level badge and photo. Each row also
 * has a radio marker that mirrors the entry's check flag. The layout depends on typeStyle and is
 * chosen only when a row is first inflated; later calls to getView only refill its views.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.CheckItem;
import com.velvozo.oto.entity.MassagerData;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

public class TechnicianAdapter extends BaseAdapter {

	private View.OnClickListener mListener;
	private Context mContext;
	private ArrayList<CheckItem> mDatas;
	/**
	 * Shared image options: photos are cached in memory and on disk, decoded as RGB_565 and
	 * downsampled by powers of two to keep bitmap memory low.
	 */
	private DisplayImageOptions mOptions;
	private int typeStyle ;

	public TechnicianAdapter() {

	}

	public TechnicianAdapter(Context context, ArrayList<CheckItem> datas , int typeStyles) {
		mContext = context;
		mDatas = datas;
		this.typeStyle = typeStyles ;
		 mOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}
	
	/**
	 * Takes effect only for rows inflated after the call, because recycled views keep the layout
	 * they were created with.
	 */
	public void setTypeStyle(int typeStyle) {
		this.typeStyle = typeStyle;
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
		boolean isCheck = mDatas.get(position).getCheck();

		if (view == null) {
			// Style 2 picks the popular-list layout; any other value, such as 0 or 1, uses the
			// standard one.
			if(typeStyle==2){
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_engineer_list_popular, null);
			}else{
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_engineer_list, null);
				
			}
		}
		RelativeLayout listItem = ViewHolder.get(view, R.id.left_info);
		TextView name = ViewHolder.get(view, R.id.name);
		TextView gender = ViewHolder.get(view, R.id.gender);
		ImageView head = ViewHolder.get(view, R.id.head);
		TextView distance = ViewHolder.get(view, R.id.distance);
		TextView orderCount = ViewHolder.get(view, R.id.orderCount);
		ImageView radio = ViewHolder.get(view, R.id.engineer_radio);
		TextView company = ViewHolder.get(view, R.id.company);
		ImageView massageLevel=ViewHolder.get(view, R.id.massager_levels);
		// The position is stored on the inner layout so a click handler can tell which row it
		// belongs to. The layout is made non-clickable so it does not consume taps meant for the
		// row.
		listItem.setTag(position);
		listItem.setClickable(false);
		// Each entry's wrapped object must be a MassagerData, or this cast throws.
		MassagerData data = (MassagerData) mDatas.get(position).getObject();

		name.setText("" + data.getName());
		gender.setText("" + data.getGender());
		orderCount.setText("接单：" + data.getSales() + "次");
		distance.setText("" + Utils.computeDistance(data.getDistance()));
		// Both branches set text so a recycled row never shows the previous row's company.
		if(data.getCompany()!=null){
			company.setText("" + data.getCompany());
		}else{
			company.setText("暂无");
		}
		// Only level 30 gets the icon_dashi badge; every other level, for example 20, gets
		// icon_gaoshou.
		if(data.getLevel()==30){
			massageLevel.setImageResource(R.drawable.icon_dashi);
		}else{
			massageLevel.setImageResource(R.drawable.icon_gaoshou);
		}

		if (data.getPhoto() != null) {
			
			ImageLoader.getInstance().displayImage(data.getPhoto(), head, mOptions);

		} else {
			head.setImageResource(R.drawable.defult_product);
		} 
		// Selection is set in both cases because a recycled view keeps the selected state of the
		// row it last showed.
		if (mDatas.get(position).getCheck()) {
			radio.setSelected(true);
		} else {
			radio.setSelected(false);
		}
		return view;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
