/*
 * Provides the shared order-detail screen. onCreate inflates activity_order_detail and binds the
 * title bar, order text fields, head image and six action buttons into protected fields that
 * subclasses fill. Every button and the back arrow send clicks to onClick, which is empty here, so
 * a subclass overrides it and dispatches by view id. Each state method first hides all six buttons
 * through resetButton and then shows that state's buttons, so calling them in any order leaves
 * only one state's set visible. A subclass must let super.onCreate run before it reads the view
 * fields, because they stay null until initView.
 */
package com.velvozo.oto.ui.order.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.utils.Common;
import com.velvozo.oto.view.CircleImageView;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;

public class BaseOrderDetail extends Activity implements View.OnClickListener{
	
	protected Intent mIntent;
	protected TitleBarLayout mTitleBar;
	protected ScrollView mScrollView;
	protected TextView mOrderState,mOrderStateInfo,mOrderId,mProductTitle,mEngineerName,mProductCount;
	protected TextView mProductPrice,mAppointTime,mContact,mAddress,mPhone,mSumPrice;
	protected TextView mCouponPrice,mTrafficPrice,mRealPrice;
	/**
	 * Action buttons are TextViews used as buttons. Their visibility changes only through
	 * resetButton and the state methods below.
	 */
	protected TextView mBtnComment,mBtnCance,mBtnDelete,mBtnPay,mBtnPhone,mBtnReBuy;
	protected ImageButton mBack;
	
	protected CircleImageView mHead;

	/**
	 * Set to this in onCreate before initView, so subclass code that runs after super.onCreate can
	 * use it.
	 */
	protected Context mContext;
	/**
	 * Built in initView with memory-only caching. The service subclass builds its own options and
	 * uses those for the head image.
	 */
	protected DisplayImageOptions mImageOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById call there searches
		// it.
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		initView();
	}
	
	private void initView(){
		mTitleBar = (TitleBarLayout) this.findViewById(R.id.title_myorder_detail);
		// The back button is looked up inside the title bar view rather than from the activity
		// root.
		mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);

		mScrollView = (ScrollView) this.findViewById(R.id.scroll);
		mOrderState = (TextView) this.findViewById(R.id.order_state);
		mOrderStateInfo = (TextView) this.findViewById(R.id.order_status_info);

		mOrderId = (TextView) this.findViewById(R.id.order_id);
		mHead = (CircleImageView) this.findViewById(R.id.head);
		mProductTitle = (TextView) this.findViewById(R.id.product_title);
		mEngineerName = (TextView) this.findViewById(R.id.engineer_name);
		mProductCount = (TextView) this.findViewById(R.id.product_count);
		mProductPrice = (TextView) this.findViewById(R.id.product_price);
		mAppointTime = (TextView) this.findViewById(R.id.appoint_time);
		mContact = (TextView) this.findViewById(R.id.contact);
		mAddress = (TextView) this.findViewById(R.id.address);
		mPhone = (TextView) this.findViewById(R.id.num);
		mSumPrice = (TextView) this.findViewById(R.id.sum_price);
		mCouponPrice = (TextView) this.findViewById(R.id.coupon_price);
		mTrafficPrice = (TextView) this.findViewById(R.id.traffic_price);
		mRealPrice = (TextView) this.findViewById(R.id.real_pay);
		mBtnPhone = (TextView) this.findViewById(R.id.btn_goPhone);
		mBtnCance = (TextView) this.findViewById(R.id.btn_cancle);
		mBtnComment = (TextView) this.findViewById(R.id.btn_comment);
		mBtnDelete = (TextView) this.findViewById(R.id.btn_delete);
		mBtnPay = (TextView) this.findViewById(R.id.btn_pay);
		mBtnReBuy = (TextView) this.findViewById(R.id.btn_reBuy);
		// The six buttons and the back arrow all call this activity's onClick, so a single
		// override handles them all by view id.
		mBtnPhone.setOnClickListener(this);
		mBtnCance.setOnClickListener(this);
		mBtnComment.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mBtnPay.setOnClickListener(this);
		mBtnReBuy.setOnClickListener(this);
		// A memory-only cache, 16-bit RGB_565 bitmaps and power-of-two downsampling keep image
		// memory low. The placeholder drawable shows while an image loads.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defult_product)
				.cacheOnDisc(false).cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		mBack.setOnClickListener(this);
	}

	protected void gotoPhone() {
		// ACTION_CALL dials Common.phone at once, with no dialer confirmation step. On Android
		// this requires the CALL_PHONE permission.
		String url = "tel:" + Common.phone;
		Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse(url));
		startActivity(phoneIntent);
	}
	
	/**
	 * Left empty so subclasses can call super.onClick and then do all dispatching themselves.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 重置按钮
	 */
	protected void resetButton(){
		// Hiding all six first means each state method starts from an empty button row.
		mBtnPhone.setVisibility(View.GONE);
		mBtnCance.setVisibility(View.GONE);
		mBtnComment.setVisibility(View.GONE);
		mBtnDelete.setVisibility(View.GONE);
		mBtnPay.setVisibility(View.GONE);
		mBtnReBuy.setVisibility(View.GONE);
	}
	/**
	 * 未支付
	 */
	public void noPayOrder(){
		resetButton();
		// Unpaid orders offer only pay and cancel.
		mBtnPay.setVisibility(View.VISIBLE);
		mBtnCance.setVisibility(View.VISIBLE);
	}
	/**
	 * 已支付
	 */
	public void paiedOrder(){
		resetButton();
		mBtnPhone.setVisibility(View.VISIBLE);
	}
	/**
	 * 未评价
	 */
	public void noComment(){
		resetButton();
		mBtnComment.setVisibility(View.VISIBLE);
	}
	/**
	 * 完成
	 */
	public void finishOrder(){
		resetButton();
		// Finished orders show rebuy and delete; the service screen uses this set for both
		// cancelled and completed codes.
		mBtnReBuy.setVisibility(View.VISIBLE);
		mBtnDelete.setVisibility(View.VISIBLE);
	}

}
