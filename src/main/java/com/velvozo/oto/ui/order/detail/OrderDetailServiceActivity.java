/*
 * Shows one service order that the launching intent passes under "order". It fills the base
 * screen's fields and picks the state text and button set from the order's status code. Clicks
 * arrive in onClick: pay and rebuy open other screens with order data, comment opens a screen for
 * a result, and cancel and delete send an authenticated JSON PUT whose callback closes this screen
 * on HTTP 200. mData is the one order object shared by the display, the click handlers and the
 * result handler. A comment result of 190 moves that order to the completed state locally.
 */
package com.velvozo.oto.ui.order.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.order.OrderInfoTimeActivity;
import com.velvozo.oto.ui.technician.CommentActivity;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.daldevel.R;
import com.daldevel.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class OrderDetailServiceActivity extends BaseOrderDetail{

	/**
	 * These context and intent fields are separate from the base fields of the same names. onClick
	 * reuses mIntent for each screen it opens.
	 */
	private Context mContext;
	private DisplayImageOptions mOptions;
	private CreateOrderData mData;
	private Intent mIntent;
	/**
	 * Always 0 here, so the traffic line reads +￥0 and real pay equals the order price.
	 */
	private int trafficPrice = 0;
	/**
	 * Shared by cancel and delete, so whichever callback fires dismisses the dialog its click
	 * opened.
	 */
	private CustomerProgressDialog mProgress;
	private static final String TAG = "OrderDetailServiceActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Unlike the base options, these also cache on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defult_product)
				.cacheOnDisc(true).cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		// Runs after super.onCreate, so the base view fields already exist.
		initViews();
	}
	
	private void initViews() {
		mIntent = getIntent();
		// The launching screen must supply a CreateOrderData under "order", because refreshData
		// dereferences it at once.
		mData = (CreateOrderData) mIntent.getSerializableExtra("order");
		refreshData();
	}

	public void refreshData() {

		mOrderId.setText(""+mData.getId());
		mEngineerName.setText(""+mData.getMassagerName());
		mProductTitle.setText(""+mData.getItemName());

		// Unit price is (price + discount) / amount. For example, price 90, discount 10 and amount
		// 2 give 50. Amount must be nonzero for this division.
		mProductPrice.setText("￥"+( mData.getPrice() +  mData.getDiscount())/mData.getAmount());

		mProductCount.setText("" + mData.getAmount());
		mAppointTime.setText("" + mData.getOrderTime());
		mContact.setText("" + mData.getContact());
		// The door code is appended to the address with no separator.
		mAddress.setText("" + mData.getAddress()+mData.getDoorCode());
		mPhone.setText("" + mData.getPhone());
		// With the same numbers this reads ￥50x2=￥100, the total before the coupon.
		mSumPrice.setText("￥"+( mData.getPrice() +  mData.getDiscount())/mData.getAmount()+"x"+mData.getAmount()+"=￥"+(mData.getPrice() +  mData.getDiscount()));
		mCouponPrice.setText("-￥" + mData.getDiscount());
		mTrafficPrice.setText("+￥"+trafficPrice);
		// Real pay is price plus traffic: 90 + 0 = 90. So price counts as already net of the
		// discount shown above.
		mRealPrice.setText("￥"+(mData.getPrice()+ trafficPrice));
		// Without a photo URL, the head view keeps what the layout gives it.
		if (mData.getPhoto() != null) {
			ImageLoader.getInstance().displayImage(mData.getPhoto(), mHead,mOptions);		
		}
		// A code outside the listed cases changes neither the texts nor the buttons.
		switchState(mData.getStatus());
		Log.e(TAG, "state = "+mData.getStatus());
	}

	 public void switchState(int state){
		// Codes go up in steps of ten. Codes 10 and 20 share the unpaid display, 30 and 40 share
		// the paid one, and 30 through 80 all show only the phone button. Code 90 alone shows the
		// comment button.
		switch (state) {
		case 0://取消
			mOrderState.setText("已取消");
			mOrderStateInfo.setText("您的订单已取消");
			finishOrder();
			break;
		case 10://新建
			mOrderState.setText("已创建");

			mOrderStateInfo.setText("亲，您的订单还未支付哦");
			
			noPayOrder();
			break;
			case 20://待支付 
			mOrderState.setText("已创建");
			mOrderStateInfo.setText("亲，您的订单还未支付哦");
			noPayOrder();
			break;
			case 30://已支付
			mOrderState.setText("已支付");
			mOrderStateInfo.setText("订单已支付，技师会在服务前一小时联系您");
			paiedOrder();
			break;
			case 40://待出发
			mOrderState.setText("已支付");
			mOrderStateInfo.setText("订单已支付，技师会在服务前一小时联系您");
			paiedOrder();
			break;
		case 50://已出发 
			mOrderState.setText("技师已出发");
			mOrderStateInfo.setText("您的技师会在指定时间内到达");
			paiedOrder();
			break;
		case 60://已到达
			mOrderState.setText("技师到达");
			mOrderStateInfo.setText("您的技师已到达指定地点");
			paiedOrder();
			break;
		case 70://服务中
			mOrderState.setText("服务中");
			mOrderStateInfo.setText("您指定的技师正在为您服务中");
			paiedOrder();
			break;
		case 80://服务结束
			mOrderState.setText("服务结束");
			
			mOrderStateInfo.setText("服务已结束，去评价一下吧！");
			paiedOrder();
			break;
			case 90://待评价
				mOrderState.setText("待评价");
				mOrderStateInfo.setText("服务已结束，去评价一下吧！！");
				noComment();
				break;
		case 100://完成 
			mOrderState.setText("完成");
			mOrderStateInfo.setText("服务已完成，感谢您使用悦享家");
			finishOrder();
			break;
		default:
			break;
		}
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired with session resume and pause, so the analytics agent can
		// time this screen.
		MobclickAgent.onPageStart("OrderDetailServiceActivity");
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderDetailServiceActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onClick(View v) {
		// The base onClick is empty, so all handling happens in the switch below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_goPhone:
			gotoPhone();
			break;
		case R.id.btn_pay:
			mIntent = new Intent(mContext, WXPayEntryActivity.class);
			// Before payment opens, the page's own order object is set to status 10 and passed as
			// it is, not as a copy.
			Bundle bundle = new Bundle();
			//按钮支付
			mData.setStatus(10);
			String orderTime = mData.getOrderTime();
			mData.setOrderTime(orderTime);
			bundle.putSerializable("orderData", mData);
			mIntent.putExtras(bundle);
			// The rebuy extra is false here and true on the rebuy path.
			mIntent.putExtra("rebuy", false);
			startActivity(mIntent);
			break;
		case R.id.btn_comment:
			mIntent = new Intent(mContext, CommentActivity.class);
			mIntent.putExtra("order", mData);
			// onActivityResult matches request code 100 together with result code 190.
			startActivityForResult(mIntent, 100);
			break;
		case R.id.btn_reBuy:
			mIntent = new Intent(mContext, OrderInfoTimeActivity.class);
			mIntent.putExtra("isChooseMassager", true);
			mIntent.putExtra("rebuy", true);
			//初次创建参数（用副本，本页的订单保留自己的 id 和状态）
			CreateOrderData order = (CreateOrderData) JsonUtil.jsonToBean(JsonUtil.objectToJson(mData), CreateOrderData.class);
			 // The cleared id and status 10 apply only to the copy. The extras also set
			 // isChooseMassager and rebuy to true.
			 order.setId("");
			 order.setStatus(10);
			bundle = new Bundle();
			bundle.putSerializable("orderData", order);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			break;
		case R.id.btn_cancle:
			// The network is checked before the progress dialog appears, so an offline tap only
			// shows a toast.
			if(NetConnectUtils.isNetworkConnected(mContext)){
				mProgress = ProgressUtil.showDialog(mContext, "正在取消...");
				// The user token goes in the x-token header. The body is a JSON object with status
				// "0", sent by PUT to the order-status path ending in the order id.
				RequestParams params = new RequestParams("UTF-8");
				params.addHeader("x-token",PSConfig.getInstance(mContext).getToken());
				params.addHeader("Content-Type", "application/json");
				Map<String, String> map = new HashMap<String, String>();
				map.put("status", "0");
				try {
					params.setBodyEntity(new StringEntity(JsonUtil.objectToJson(map).toString(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				new HttpUtil().doRequest(HttpRequest.HttpMethod.PUT, "https://www.service.example/api/v1/szm/biz/myOrderStatus/"+mData.getId(), params, cancelCallBack);
			}else{
				ToastUtil.showToast(mContext, "网络未连接", 1000);
			}
			break;
		case R.id.btn_delete:
			if(NetConnectUtils.isNetworkConnected(mContext)){
				mProgress = ProgressUtil.showDialog(mContext, "正在删除...");
				RequestParams params = new RequestParams("UTF-8");
				params.addHeader("x-token",PSConfig.getInstance(mContext).getToken());
				params.addHeader("Content-Type", "application/json");
				Map<String, String> map = new HashMap<String, String>();
				// Delete sends isDel "1" to the order path instead of changing the status.
				map.put("isDel", "1");
				try {
					params.setBodyEntity(new StringEntity(JsonUtil.objectToJson(map).toString(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				new HttpUtil().doRequest(HttpRequest.HttpMethod.PUT, "https://www.service.example/api/v1/szm/biz/myOrder/"+mData.getId(), params, deleteCallBack);
			}else{
				ToastUtil.showToast(mContext, "网络未连接", 1000);
			}
			
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after the cancel PUT. On HTTP 200 it shows a toast and finishes this screen; any other
	 * code leaves the screen open. The dialog is dismissed in every path.
	 */
	private GetListCallBack cancelCallBack = new GetListCallBack() {

		@Override
		public void done(String info, int statusCode) {
			if(statusCode==200){
				ToastUtil.showToast(mContext, "取消成功！", 1000);
				finish();
			}else{
				ToastUtil.showToast(mContext, "操作失败", 1000);
			}
			ProgressUtil.dismissDialog(mProgress);
		}

		// This overload handles transport failures, which carry no status code, so it only
		// dismisses the dialog and reports failure.
		@Override
		public void done(String info, HttpException error) {
			ProgressUtil.dismissDialog(mProgress);
			ToastUtil.showToast(mContext, "操作失败！", 1000);
		}
	};
	/**
	 * Follows the same flow as cancelCallBack, for the delete request.
	 */
	private GetListCallBack deleteCallBack = new GetListCallBack() {

		@Override
		public void done(String info, int statusCode) {
			if(statusCode==200){
				ToastUtil.showToast(mContext, "删除成功！", 1000);
				finish();
			}else{
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}
			ProgressUtil.dismissDialog(mProgress);
		}

		@Override
		public void done(String info, HttpException error) {
			ProgressUtil.dismissDialog(mProgress);
			ToastUtil.showToast(mContext, "操作失败！", 1000);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only the comment screen launched with 100 and returning 190 is handled; other results
		// change nothing.
		if(requestCode==100&&resultCode==190){
			// The display switches to completed locally, with no request. Status 100 is then
			// recorded on mData, so later clicks see it.
			switchState(100);
			new RequestParams("UTF-8");
			//等于100
			mData.setStatus(100);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press finishes the screen directly. Every key returns false without calling
		// super, so no other key is handled here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			finish();
			return false;
		} else {
			return false;
		}
	}
}
