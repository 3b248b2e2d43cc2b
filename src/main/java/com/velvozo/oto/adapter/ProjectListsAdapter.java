/*
 * Lists service items: each ProjectData becomes a row showing its name, minimum order count,
 * price, sales count, serving time and an icon loaded through ImageLoader. Rows use the holder
 * pattern: the inner ViewHolder keeps the child views found when a row is inflated and is stored
 * as the row's tag, so reused rows skip the lookups. The genindex flag chooses between two row
 * layouts, which must both contain the same view ids.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.ProjectData;
import com.velvozo.oto.view.RoundImageView;
import com.daldevel.R;

import java.util.ArrayList;

/**
 * 项目列表适配器
 *
 */
public class ProjectListsAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<ProjectData> mLists;
	private DisplayImageOptions mOptions;
	/**
	 * This flag is read only when a row is first inflated. Changing it through setGenIndex affects
	 * new rows, while recycled rows keep the layout they were built with.
	 */
	private boolean isGenIndex;
	private static final String TAG = "ProjectListsAdapter";
	
	public ProjectListsAdapter(Context context,ArrayList<ProjectData> lists, boolean genindex){
		this.mContext = context;
		this.mLists = lists;
		this.isGenIndex = genindex;
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defult_product)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
	}
	
	public void setGenIndex(boolean isGenIndex) {
		this.isGenIndex = isGenIndex;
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
		ViewHolder holder;
		// A null convertView means a fresh row: inflate it, look up its children once and attach
		// the holder as its tag. Otherwise the tag set here earlier is read back.
		if(convertView==null){
			holder = new ViewHolder();
			if(isGenIndex){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_productlist, null);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_productlist_sales, null);
			}
			
			holder.mProjectPose = (ImageView) convertView.findViewById(R.id.poseImage);
			holder.mProjectIcon = (RoundImageView) convertView.findViewById(R.id.titleImage);
			holder.mProjectName = (TextView)convertView.findViewById(R.id.title);
			holder.mProjectPrice = (TextView)convertView.findViewById(R.id.price);
			holder.mProjectPeriod = (TextView)convertView.findViewById(R.id.period);
			holder.mProjectMinMultipler = (TextView) convertView.findViewById(R.id.min_multiplier);
			holder.mProjectSales=(TextView)convertView.findViewById(R.id.sales);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mProjectName.setText(""+mLists.get(position).getName());
		// With minSales 2, price 198, sales 35 and serveTime 60, the rows read "(2人起订)", "￥198",
		// "35人已购" and "时间:  60分钟".
		holder.mProjectMinMultipler.setText("("+mLists.get(position).getMinSales()+"人起订)");
		holder.mProjectPrice.setText("￥"+ mLists.get(position).getPrice());
		holder.mProjectSales.setText(mLists.get(position).getSales()+"人已购");
		holder.mProjectPeriod.setText("时间:  "+ mLists.get(position).getServeTime()+"分钟");
		// A null image URL shows the default drawable directly, which also replaces any icon a
		// recycled row still held.
		if(mLists.get(position).getImage()!=null){
			ImageLoader.getInstance().displayImage(mLists.get(position).getImage(), holder.mProjectIcon, mOptions);
		}else{
			holder.mProjectIcon.setImageResource(R.drawable.defult_product);
		}
		return convertView;
	}

	/**
	 * As an inner non-static class, each holder belongs to this adapter; one is filled per
	 * inflated row in getView and reused through the row's tag.
	 */
	public class ViewHolder{
		private ImageView  mProjectPose;
		private TextView mProjectName;
		private TextView mProjectPrice;
		private ImageView mPriceIcon;
		private TextView mProjectPeriod;
		private TextView mProjectSales;
		private TextView mProjectMinMultipler;
		private RoundImageView mProjectIcon;
	}

}
