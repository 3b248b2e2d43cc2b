/*
 * Turns a list of MassagerData into technician rows in one of three layouts chosen by style. Each
 * row's looked-up child views are reused through a holder stored in the row's tag. Text fields
 * fall back to fixed placeholder text when company or description is null. The photo is loaded
 * asynchronously, with a default image shown in the meantime.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.MassagerData;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.CircleImageView;
import com.daldevel.R;

import java.util.ArrayList;

public class TechnicianListsAdapter extends BaseAdapter {
	private static final String TAG = "TechnicianListsAdapter";
	private Context mContext;
	private ArrayList<MassagerData> mLists;
	private DisplayImageOptions mOptions;
	/**
	 * Selects the row layout: 2 and 3 pick the popular and distance layouts, and any other value
	 * picks the general one.
	 */
	private int style; // 列表显示属性
	LatLng lancLng1 = new LatLng(PSConfig.getInstance(mContext).getLatitude(),
			PSConfig.getInstance(mContext).getLongitude());

	public TechnicianListsAdapter(Context context,
			ArrayList<MassagerData> list, int i) {
		mContext = context;
		mLists = list;
		this.style = i;
		// The loading placeholder is the same default image used when a technician has no photo. A
		// row therefore looks the same while loading as when nothing will load.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defult_product)
				.cacheOnDisc(true).cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	/**
	 * 设置样式
	 * @param style
	 */
	public void setStyle(int style) {
		// Affects only rows inflated afterwards; a recycled convertView keeps its layout, since
		// the holder branch never re-inflates.
		this.style = style;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available. The layout is then inflated and
		// each child found once and kept in a new holder, so later calls for reused rows skip
		// findViewById. All three layouts must contain every id looked up here, or the matching
		// holder field stays null and setting its text fails.
		if (convertView == null) {
			holder = new ViewHolder();
			if (style == 2) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_engineerlist_popular, null);
			} else if (style == 3) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_engineerlist_distance, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_engineerlist_genindex, null);
			}
			holder.mTechnicianCompany = (TextView) convertView
					.findViewById(R.id.company);
			holder.mTechnicianIcon = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.mTechnicianName = (TextView) convertView
					.findViewById(R.id.name);
			holder.mTechnicianLevel = (ImageView) convertView
					.findViewById(R.id.level);
			holder.mTechnicianDistance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.mTechnicianOrderConut = (TextView) convertView
					.findViewById(R.id.orderCount);
			holder.mTechnicianLocation = (TextView) convertView
					.findViewById(R.id.location_desc);
			holder.mTechnicianDescription = (TextView) convertView
					.findViewById(R.id.description);
			// Attaching the holder to the row is what lets the else branch recover it.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTechnicianName.setText(mLists.get(position).getName());
		holder.mTechnicianLocation.setText("位置:  " + mLists.get(position).getLocation());
		holder.mTechnicianOrderConut.setText("接单:  " + mLists.get(position).getSales() + "单");
		// Level 20 shows the gaoshou badge; every other level, for example 30, shows the dashi
		// badge. The drawable is set as the view's background rather than its image.
		if (mLists.get(position).getLevel()==20) {
			holder.mTechnicianLevel
			.setBackgroundResource(R.drawable.d_icon_gaoshou);
		}else{
			holder.mTechnicianLevel
			.setBackgroundResource(R.drawable.d_icon_dashi);
		}
		if(mLists.get(position).getCompany()!=null){
			holder.mTechnicianCompany.setText(""
					+ mLists.get(position).getCompany());
		}else{
			holder.mTechnicianCompany.setText("暂无");
		}
		
		// As with company, both branches write text so a recycled row never keeps the previous
		// technician's description.
		if(mLists.get(position).getDescription()!=null){
			holder.mTechnicianDescription.setText(""
					+ mLists.get(position).getDescription());
		}else{
			holder.mTechnicianDescription.setText("暂无描述");
		}
		
		holder.mTechnicianDistance.setText(" " + Utils.computeDistance(mLists.get(position).getDistance()));
		// Without a photo, the default drawable is set directly instead of calling the loader.
		if (mLists.get(position).getPhoto() != null) {
			
			ImageLoader.getInstance().displayImage(mLists.get(position).getPhoto(),
					holder.mTechnicianIcon, mOptions);

		} else {
			holder.mTechnicianIcon.setImageResource(R.drawable.defult_product);
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row. It is an inner class, so each instance
	 * keeps a reference to its adapter.
	 */
	public class ViewHolder {
		private CircleImageView mTechnicianIcon;
		private TextView mTechnicianName;
		private TextView mTechnicianGender;
		private ImageView mTechnicianLevel;
		private TextView mTechnicianOrderConut;
		private TextView mTechnicianDistance;
		private TextView mTechnicianLocation;
		private TextView mTechnicianDescription;
		private TextView mTechnicianCompany;
	}

}
