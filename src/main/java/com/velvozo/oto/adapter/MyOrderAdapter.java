/*
 * Drives the my-orders list: each CreateOrderData becomes an item_myorder row with the master's
 * photo and name, the item and amount, the submit time and a status label. switchState turns the
 * order status into a label, a button image and an action code. The button's click listener,
 * rebuilt on every bind, uses that code to open the rebuy, payment or comment screen. Head photos
 * load through the shared ImageLoader with the options built in the constructor.
 */
package com.velvozo.oto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.order.OrderInfoTimeActivity;
import com.velvozo.oto.ui.technician.CommentActivity;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.view.CircleImageView;
import com.velvozo.oto.viewholder.ViewHolder;
import com.daldevel.R;
import com.daldevel.wxapi.WXPayEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：我的订单界面适配器
 */
public class MyOrderAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CreateOrderData> mList;
	private DisplayImageOptions mOptions;
	private Intent mIntent;
	/**
	 * Shows the success toast only when done reports count 200; any other count, or an HTTP
	 * exception, shows the failure toast.
	 */
	private GetListCallBack cancelCallBack = new GetListCallBack() {
		@Override
		public void done(String info, int count) {
			if(count==200){
				ToastUtil.showToast(mContext, "取消成功！", 1000);
			}else{
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}
		}

		@Override
		public void done(String info, HttpException e) {
			ToastUtil.showToast(mContext, "操作失败！", 1000);
		}
	};
	/**
	 * Leaves the context, list and image options null; getCount then reports 0 until setmList
	 * supplies a list.
	 */
	public MyOrderAdapter(){}
	/**
	 * 我的订单界面适配器
	 * @param context
	 * @param list
	 */
	public MyOrderAdapter(Context context, ArrayList<CreateOrderData> list){
		mContext = context;
		mList = list;
		// These options apply to every head photo of this adapter: a placeholder while loading,
		// memory and disc caching, RGB_565 bitmaps and power-of-two downsampling.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defult_product)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
	}
	
	/**
	 * Swaps the backing list; getView reads mList on each call, so rows follow the new list once
	 * the list view binds them again.
	 */
	public void setmList(ArrayList<CreateOrderData> mList) {
		this.mList = mList;
	}
	@Override
	public int getCount() {
		return mList==null? 0: mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null? null: mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myorder, null);
		}
		CircleImageView head = ViewHolder.get(convertView, R.id.myOrder_head);
		TextView name = ViewHolder.get(convertView, R.id.myOrder_name);
		TextView product = ViewHolder.get(convertView, R.id.myOrder_product);
		TextView date = ViewHolder.get(convertView, R.id.myOrder_date);
		TextView state = ViewHolder.get(convertView, R.id.myOrder_state);
		ImageView button = ViewHolder.get(convertView, R.id.btn_action);
		name.setText(mList.get(position).getMassagerName());
		product.setText(mList.get(position).getItemName()+"x"+mList.get(position).getAmount());
		// The action code is fixed when the row is bound and captured by the listener below. A new
		// listener replaces the old one on each bind, so a recycled button acts on the row it
		// currently shows.
		final int i = switchState(mList.get(position).getStatus(), state, button);
		date.setText(""+mList.get(position).getSubmitTime());
		if(mList.get(position).getPhoto()!=null){
			ImageLoader.getInstance().displayImage(mList.get(position).getPhoto(), head, mOptions);
		}else{
			head.setImageResource(R.drawable.defult_product);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes 0 (cancelled) and 4 (completed) rebuy, 1 (unpaid) pays, and 3 (awaiting
				// review) opens the comment screen. Code 2 for paid orders does nothing, and its
				// button is also made non-clickable.
				switch (i) {
				case 0:
				case 4:
					// “重新购买”功能
					mIntent = new Intent(mContext, OrderInfoTimeActivity.class);
					mIntent.putExtra("isChooseMassager", true);
					mIntent.putExtra("rebuy", true);
					// A copy of the row, so clearing its id and status leaves the row shown here as it is.
					CreateOrderData order = (CreateOrderData) JsonUtil.jsonToBean(JsonUtil.objectToJson(mList.get(position)), CreateOrderData.class);
					// Clearing the id and setting status 10 turns the copy into a fresh unpaid
					// order for OrderInfoTimeActivity, which also receives isChooseMassager and
					// rebuy set to true.
					order.setId("");
					order.setStatus(10);
					Bundle b = new Bundle();
					b.putSerializable("orderData", order);
					mIntent.putExtras(b);
					mContext.startActivity(mIntent);
					break;
				case 1:
					// 立即支付
					mIntent = new Intent(mContext, WXPayEntryActivity.class);
					Bundle b1 = new Bundle();
					String time = mList.get(position).getOrderTime();
					// Unlike the rebuy branch, this changes the row's own object to status 10
					// before handing it to the payment screen, so an order that held 20 now reads
					// 10 in the list data too.
					mList.get(position).setStatus(10);
					mList.get(position).setOrderTime(time);
					b1.putSerializable("orderData", mList.get(position));
					mIntent.putExtras(b1);
					mIntent.putExtra("rebuy", false);
					mContext.startActivity(mIntent);
					break;
				case 3:
					mIntent = new Intent(mContext, CommentActivity.class);
					// The row object itself, not a copy, is passed under the key "order".
					mIntent.putExtra("order", (Serializable)mList.get(position));
					mContext.startActivity(mIntent);
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}
	// Shows the order status and returns the action code used by the button
	private int switchState(final int status, TextView state, ImageView button){
		// Starting at 1 means a status outside the listed cases returns the pay code and leaves
		// the label, background and clickability as the view already had them.
		int i = 1;
		switch (status) {
		case 0:
			state.setText("已取消");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.d_selector_btn_rebuy));
			button.setClickable(true);
			i=0;
			break;
		// Statuses 10 and 20 both read as unpaid and return code 1.
		case 10:
			state.setText("未支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.d_selector_btn_pay));
			i=1;
			button.setClickable(true);
			break;
		case 20:
			state.setText("未支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.d_selector_btn_pay));
			button.setClickable(true);
			i=1;
			break;
		// Every status from 30 to 80, in steps of 10, shows paid with the finished image and a
		// non-clickable button, and returns 2.
		case 30:
			state.setText("已支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pay_finish));
			button.setClickable(false);
			i=2;
			break;
		case 40:
			state.setText("已支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pay_finish));
			button.setClickable(false);
			i=2;
			break;
		case 50:
			state.setText("已支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pay_finish));
			button.setClickable(false);
			i=2;
			break;
		case 60:
			state.setText("已支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pay_finish));
			button.setClickable(false);
			i=2;
			break;
		case 70:
			state.setText("已支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pay_finish));
			button.setClickable(false);
			i=2;
			break;
		case 80:
			state.setText("已支付");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_pay_finish));
			button.setClickable(false);
			i=2;
			break;
		case 90:
			state.setText("待评价");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.d_selector_btn_circital));
			button.setClickable(true);
			i=3;
			break;
		case 100:
			state.setText("已完成");
			button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.d_selector_btn_rebuy));
			button.setClickable(true);
			i=4;
			break;
		default:
			break;
		}
		return i;
	}
}
