/*
 * Lists a technician's service items for selection. Each CheckItem wraps a MassagerServiceItemData
 * and carries a checked flag. getView shows the item's name, price, serving time, minimum count
 * and image, with a radio mark selected when the flag is set. The level given to the constructor
 * decides whether the master price or the normal price is shown, and setmDatas swaps in another
 * list for later binds.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.CheckItem;
import com.velvozo.oto.entity.MassagerServiceItemData;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;

import java.util.ArrayList;

public class ProjectsAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<CheckItem> mDatas;
	private DisplayImageOptions mOptions;
	private int mLevel;

	/**
	 * Leaves every field null; getCount reports 0 until setmDatas supplies a list.
	 */
	public ProjectsAdapter(){
		
	}
	
	public ProjectsAdapter(Context context, ArrayList<CheckItem> datas, int level){
		this.mContext = context;
		this.mDatas = datas;
		this.mLevel = level;
		// Unlike the options in the other list adapters, no loading placeholder is set here; the
		// default drawable is used only when the image URL is null.
		mOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}
	
	public void setmDatas(ArrayList<CheckItem> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return (mDatas==null)? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return (mDatas==null)? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The checked flag is read before any view work, and the radio below is set either way, so
		// a recycled row never keeps another row's selection.
		boolean isCheck = mDatas.get(position).getCheck();
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_productlisttemp, null);
		}
		
		LinearLayout left_info = ViewHolder.get(convertView, R.id.left_info);
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView price = ViewHolder.get(convertView, R.id.price);
		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView period = ViewHolder.get(convertView, R.id.period);
		TextView min_multiplier = ViewHolder.get(convertView, R.id.min_multiplier);
		ImageView radio = ViewHolder.get(convertView, R.id.product_radio);
		// Storing the position as the tag lets code that handles left_info tell which row it
		// belongs to; making it non-clickable keeps it from consuming taps itself.
		left_info.setTag(position);
		left_info.setClickable(false);
		if(isCheck){
			radio.setSelected(true);
		}else{
			radio.setSelected(false);
		}
		// The wrapped object must be a MassagerServiceItemData, or this cast throws
		// ClassCastException.
		MassagerServiceItemData projectData = (MassagerServiceItemData) mDatas.get(position).getObject();
		title.setText(projectData.getName());
		// level 30 is charged at the master price
		if(mLevel==30){
			price.setText("￥"+projectData.getMasterPrice());
		}else{
			price.setText("￥"+projectData.getPrice());
		}
		period.setText("时间：" + projectData.getServeTime() +"分钟");
		min_multiplier.setText(projectData.getMinSales() + "人起购");
		if(projectData.getImage() != null){
			ImageLoader.getInstance().displayImage(projectData.getImage(), image, mOptions);
		}else{
			image.setImageResource(R.drawable.defult_product);
		}
		return convertView;
	}
	
	private View.OnClickListener mListener;
	public void setOnClickListener(View.OnClickListener listener){
		this.mListener = listener;
	}
}
