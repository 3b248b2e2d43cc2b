/*
 * Shows one massage technician's profile from the launching Intent, plus the service areas and a
 * paged, single-choice list of service items fetched over HTTP, and lets the user pick a quantity
 * in a popup and go on to order. Network callbacks store parsed lists in fields and post numbered
 * messages to mHandler, which updates the views: 1 shows the progress dialog, 2 fills the profile,
 * 3 the area names, 4 rebuilds the selectable list. initView must run before getData, and getData
 * before getServiceItem, because later steps read views and mData set by earlier ones.
 */
package com.velvozo.oto.ui.technician;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.adapter.ProjectsAdapter;
import com.velvozo.oto.entity.CheckItem;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.MassagerAreaData;
import com.velvozo.oto.entity.MassagerData;
import com.velvozo.oto.entity.MassagerServiceItemData;
import com.velvozo.oto.ui.BaseActivity;
import com.velvozo.oto.ui.order.OrderInfoAddressActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.GetDataCallBack;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.view.CircleImageView;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.velvozo.oto.view.XCustomerListView;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 技师详情页
 */
public class TechnicianDetailActivity extends BaseActivity implements
		View.OnClickListener,XCustomerListView.IXListViewListener {

	/**
	 * Page name passed to the analytics calls in onResume and onPause.
	 */
	public static final String TAG="TechnicianDetailActivity";
	
	private Context mContext = this;
	// main
	private ImageButton mIvBack;// 标题返回
	private TitleBarLayout mTitleBar;
	private RelativeLayout mMain;
	private ScrollView mScrollView;// 滚动条
	private CircleImageView mHead;// 头像
	private TextView mName;// 名字
	private TextView mGender;// 性别
	private ImageView mLevel;//技师等级
	private TextView mOrderCount;//接单数
	private TextView mLocation;// 位置
	private LinearLayout mServiceAddressLayout;// 工作经验布局
	private TextView mWorkExperience;//工作经验
	private ImageView mArrorDownAddress;
	private RelativeLayout mQualitification;// 证书布局
	private LinearLayout mServiceZoneLayout;//按摩师所处地方
	private TextView mServiceZone;//按摩师所处地方
	private RelativeLayout mDetailComment;// 查看评论
	private Button mCommit;// 提交订单
	private XCustomerListView mListView;
	/**
	 * Expanded allows up to 8 description lines, collapsed 2; toggled in onClick.
	 */
	private boolean isExperienceOpen = false;// 工作经验是否展开
	// popuwindow
	private RelativeLayout mPopuplayout;
	private PopupWindow mPopup;
	private View mPopView;
	private TextView mPopAdd;// 增加基数
	private TextView mPopRemove;// 减少基数
	private TextView mPopCommit;// 提交订单
	private TextView mPopCancel;// 取消按钮
	private TextView mPopName;// 项目名
	private TextView mPopPrice;// 项目单价
	private TextView mPopCount;// 项目数量
	private TextView mPopSumTime;// 项目总时间
	private TextView mPopSumMoney;// 项目总金额
	// data
	private ArrayList<CheckItem> mCheckDatas;
	/**
	 * Read from the launching Intent's "massager" extra; getData, getServiceItem and every order
	 * path dereference it.
	 */
	private MassagerData mData;
	private DisplayImageOptions mOptions;
	/**
	 * Created once by resetAdapter; later calls only swap its data.
	 */
	private ProjectsAdapter mAdapter;
	private ArrayList<MassagerServiceItemData> mProjectDatas;
	private ArrayList<MassagerAreaData> mAreaData;//按摩师服务片区

	/**
	 * Built fresh for each order submission and handed to OrderInfoAddressActivity as the
	 * "orderData" extra.
	 */
	private CreateOrderData mCommitData;

	private CustomerProgressDialog mProgress;
	/**
	 * Reused for the incoming Intent and for every outgoing one.
	 */
	private Intent mIntent;

	/**
	 * Page size, sent as the first half of the "page" query value, e.g. "20|1".
	 */
	private int pageCount = 20;
	/**
	 * Next page to request; moved on only when a response reports more items remain.
	 */
	private int pageIndex = 1;

	/**
	 * Quantity floor taken from the selected item's minimum sales; the remove button never goes
	 * below it.
	 */
	private int popMin = 1;
	private int popCount = 1;
	/**
	 * Unit price shown in the popup: the master price when the technician's level is 30, otherwise
	 * the normal price.
	 */
	private int popPrice =0;
	/**
	 * Minutes per unit; the popup's total time is popCount times this.
	 */
	private int popTime = 0;
	private String popName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_engineerdetail);
		super.onCreate(savedInstanceState);
		mContext = this;
		// Images are cached in memory and on disc, decoded as RGB_565 (2 bytes per pixel instead
		// of 4 for ARGB_8888) and downsampled by powers of two.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defult_product).cacheOnDisc(true)
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		// initView comes first because the messages posted by getData write into its views;
		// getServiceItem comes after getData because it reads mData.getId().
		initView();
		getData();
		getServiceItem();
	}

	/****************************** 界面 ************************************************/
	public void initView() {
		mMain = (RelativeLayout) findViewById(R.id.main);
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_techniciandetail);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mIvBack = (ImageButton) findViewById(R.id.back);
		mIvBack.setOnClickListener(this);
		mScrollView = (ScrollView) findViewById(R.id.engineer_scrollview);
		mScrollView.smoothScrollTo(0, 0);
		mHead = (CircleImageView) findViewById(R.id.head);
		mName = (TextView) findViewById(R.id.name);
		mGender = (TextView) findViewById(R.id.gender);
		mLevel = (ImageView) findViewById(R.id.level);
		mOrderCount = (TextView) findViewById(R.id.orderCount);
		mLocation = (TextView) findViewById(R.id.location);
		mServiceAddressLayout = (LinearLayout) findViewById(R.id.engineer_info);
		mServiceAddressLayout.setOnClickListener(this);
		mWorkExperience = (TextView) findViewById(R.id.service_address);
		mArrorDownAddress = (ImageView) findViewById(R.id.arrow_down);
		mQualitification = (RelativeLayout) findViewById(R.id.qualification);
		mQualitification.setOnClickListener(this);
		mServiceZoneLayout = (LinearLayout) findViewById(R.id.service_zone_layout);
		mServiceZoneLayout.setOnClickListener(this);
		mServiceZone = (TextView) findViewById(R.id.service_zone);
		mDetailComment = (RelativeLayout) findViewById(R.id.detail_comment);
		mDetailComment.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.commit);
		mCommit.setOnClickListener(this);
		mListView = (XCustomerListView) findViewById(R.id.lv_techniciandetail);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		// Only pull-up paging is enabled; pulling down does nothing.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are shifted by one from mCheckDatas, so position 1 checks index
				// 0; position 0 yields -1, which matches no index and leaves every item unchecked.
				mCheckDatas = switchRadioCheck(position - 1, mCheckDatas);
				resetAdapter();
			}
		});
		// pop
		mPopuplayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.layout_commit_popup, null);
		// Taps on this top area, like the cancel button, dismiss the popup in onClick.
		mPopView = mPopuplayout.findViewById(R.id.top);
		mPopView.setOnClickListener(this);
		mPopAdd = (TextView) mPopuplayout.findViewById(R.id.order_multiplier_add);
		mPopAdd.setOnClickListener(this);
		mPopCount = (TextView) mPopuplayout
				.findViewById(R.id.order_multiplier);
		mPopRemove = (TextView) mPopuplayout
				.findViewById(R.id.order_multiplier_remove);
		mPopRemove.setOnClickListener(this);
		mPopName = (TextView) mPopuplayout.findViewById(R.id.unitName);
		mPopPrice = (TextView) mPopuplayout.findViewById(R.id.unitPrice);
		mPopSumTime = (TextView) mPopuplayout.findViewById(R.id.period);
		mPopSumMoney = (TextView) mPopuplayout.findViewById(R.id.price);
		mPopCancel = (TextView) mPopuplayout.findViewById(R.id.cancel);
		mPopCancel.setOnClickListener(this);
		mPopCommit = (TextView) mPopuplayout.findViewById(R.id.commitOrder);
		mPopCommit.setOnClickListener(this);
	}

	public void getData() {
		// Messages 1 and 2 are queued on the main-thread handler, so the dialog and the profile
		// fill run in that order after onCreate returns.
		mHandler.sendEmptyMessage(1);
		mIntent = getIntent();
		// The Intent must carry a MassagerData under "massager"; without it mData is null and the
		// calls below throw.
		mData = (MassagerData) mIntent.getSerializableExtra("massager");
		mHandler.sendEmptyMessage(2);
		mData.getId();
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			// The area lookup needs only the technician id; its response goes to areaCallBack,
			// which posts message 3.
			RequestParams params = new RequestParams("UTF-8");
			params.addQueryStringParameter("massagerId", mData.getId()+"");
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.doRequest(HttpRequest.HttpMethod.GET, "http://api.massage-service.example/api/v1/szm/biz/massagerArea", params , areaCallBack);
		} else {
			// The dialog is not shown yet: message 1 is still queued, so it is taken back.
			mHandler.removeMessages(1);
			ProgressUtil.dismissDialog(mProgress);
			ToastUtil.showToast(mContext, "网络未连接", 1000);
		}
	}
	
	public void getServiceItem() {
		// Requests one page, pageCount items at pageIndex, joined into the "page" parameter;
		// called once from onCreate and again by each pull-up load, while the callback decides
		// whether pageIndex moves on.
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			RequestParams serviceParams = new RequestParams("UTF-8");
			serviceParams.addQueryStringParameter("page", pageCount + "|" + pageIndex);
			serviceParams.addQueryStringParameter("massagerId", mData.getId()+"");
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.doRequest(HttpRequest.HttpMethod.GET, "http://api.massage-service.example/api/v1/szm/biz/massagerServiceItem", serviceParams , serviewItemCallBack);
		} else {
			ProgressUtil.dismissDialog(mProgress);
			ToastUtil.showToast(mContext, "网络未连接", 1000);
		}
	}

	/**
	 * 异步回调
	 */
	private GetDataCallBack serviewItemCallBack = new GetDataCallBack() {

		@Override
		public void done(String result, int code) {
			// String.replace removes every occurrence in the whole body, keys and values alike, so
			// a key such as serviceItem.name becomes name.
			result = result.replace("serviceItem.", "");
			result = result.replace("massager.", "");
			// The dialog and both list indicators are stopped before parsing, so they end even
			// when parsing fails.
			ProgressUtil.dismissDialog(mProgress);
			mListView.stopLoadMore();
			mListView.stopRefresh();
			try {
				final JSONArray jsonArray = new JSONArray(result);
				// The last array element is a paging record whose count, size and page are used
				// below as total items, page size and the page just returned; an empty array makes
				// get(-1) throw JSONException, which the catch turns into the error toast.
				final JSONObject object = (JSONObject) jsonArray.get(jsonArray
						.length() - 1);
				int count = object.getInt("count");
				int size = object.getInt("size");
				int index_pageIndex = object.getInt("page");
				// Page 1 replaces the list, later pages append. With count 45 and size 20: page 1
				// moves pageIndex to 2; page 2 tests 45 <= 40, false, so pageIndex becomes 3; page
				// 3 tests 45 <= 60 and turns paging off with the completion toast.
				if (index_pageIndex == 1) {
					// 第一页
					mProjectDatas = (ArrayList<MassagerServiceItemData>) JsonUtil.getListBean(result,
							MassagerServiceItemData.class);
					mHandler.sendEmptyMessage(4);
					if (count <= size) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
						pageIndex++;
					}
				} else {
					// 非第一页
					ArrayList<MassagerServiceItemData> tempArray = new ArrayList<MassagerServiceItemData>();
					tempArray = (ArrayList<MassagerServiceItemData>) JsonUtil.getListBean(result, MassagerServiceItemData.class);
					// A null parse adds nothing, yet message 4 still rebuilds the check list from
					// what is already held.
					if (tempArray != null) {
						mProjectDatas.addAll(tempArray);
					}
					mHandler.sendEmptyMessage(4);
					// pageIndex here is still the page just loaded, since it is only incremented
					// afterwards.
					if (count <= size || count <= (pageIndex * size)) {
						mListView.setPullLoadEnable(false);
						ToastUtil.showToast(mContext,
								"所有服务项目加载完毕", 1000);
					} else {
						pageIndex++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
			}
		}

		@Override
		public void done(String result, HttpException e) {
			ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
			ProgressUtil.dismissDialog(mProgress);
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	};
	
	/**
	 * 异步回调
	 */
	private GetListCallBack areaCallBack = new GetListCallBack() {

		@Override
		public void done(String result, int code) {
			// The dotted key prefixes become names such as area_name, which getArea_name reads;
			// values keep their dots.
			result = result.replace("area.", "area_").replace("massager.", "massager_");
			// Read later on the main thread by message 3; a null list gives an empty zone text.
			mAreaData = (ArrayList<MassagerAreaData>) JsonUtil.getListBean(result, MassagerAreaData.class);
			mHandler.sendEmptyMessage(3);
		}

		@Override
		public void done(String result, HttpException e) {
			ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
		}
	};

	/****************************************************************/

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The handler is created while the activity is constructed on the main thread, so it uses
		// the main looper; every view update from the callbacks goes through these numbered cases.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
				break;
			case 2:
				refreshData();
				break;
			case 3:
				// Joins area names with "、": names A, B and C give "A、B、C"; a null or empty list
				// clears the text.
				String areaContent = "";
				if(mAreaData!=null&&mAreaData.size()>0){
					for(int i=0;i<mAreaData.size();i++){
						areaContent += mAreaData.get(i).getArea_name();
						if(i<(mAreaData.size()-1)){
							areaContent+="、";
						}
					}
				}else{
					areaContent = "";
				}
				mServiceZone.setText(areaContent);
				break;
			case 4:
				// Each rebuild checks only the first item. With no items the adapter is left
				// untouched and mCheckDatas stays empty, so the commit button then shows the
				// choose-an-item toast.
				mCheckDatas = new ArrayList<CheckItem>();
				if(mProjectDatas!=null&&mProjectDatas.size()!=0){
					for (int i = 0; i < mProjectDatas.size(); i++) {
						CheckItem item = new CheckItem();
						item.setCheck(false);
						if (i == 0) {
							item.setCheck(true);
						}
						item.setObject(mProjectDatas.get(i));
						mCheckDatas.add(item);
					}
					resetAdapter();
				}
				break;
			default:
				break;
			}
		};
	};

	public void refreshData() {
		// Only the avatar is guarded against null; the other values are concatenated into strings
		// as returned.
		if (mData.getPhoto() != null) {
			ImageLoader.getInstance().displayImage(mData.getPhoto(), mHead,
					mOptions);
		}
		mName.setText(mData.getRealname());
		mLocation.setText("位置："+mData.getLocation());
		mOrderCount.setText("接单："+mData.getSales()+"单");
		// Level 30 picks one badge and any other value the other; the same test chooses the master
		// price in onClick and is passed to the adapter.
		if(mData.getLevel() ==30){
			//大师
			mLevel.setBackgroundResource(R.drawable.d_icon_dashi);
		}else{
			mLevel.setBackgroundResource(R.drawable.d_icon_gaoshou);
		}
		mGender.setText(""+mData.getGender());
		if(mData.getDescription()!=null){
			mWorkExperience.setText(""+mData.getDescription());
		}else{
			mWorkExperience.setText("暂无描述");
		}
		
	}

	/**
	 * The adapter is built once with the technician level, which it keeps from then on; later
	 * calls hand it the current mCheckDatas and redraw.
	 */
	private void resetAdapter() {
		if (mAdapter == null) {
			mAdapter = new ProjectsAdapter(mContext, mCheckDatas,mData.getLevel());
			mListView.setAdapter(mAdapter);
		}
		mAdapter.setmDatas(mCheckDatas);
		mAdapter.notifyDataSetChanged();
	}

	private void showPopupWindow() {
		// Created once and reused; -1, -1 is MATCH_PARENT for width and height, so the popup
		// covers the whole window.
		if (mPopup == null) {
			mPopup = new PopupWindow(mPopuplayout, -1, -1);
		}
		mPopup.setFocusable(true);
		mPopup.setOutsideTouchable(true);
		// A background drawable is set together with focusable and outside-touchable so outside
		// taps and the back key dismiss the popup, which PopupWindow needs on older Android
		// versions.
		mPopup.setBackgroundDrawable(new ColorDrawable());
		mPopup.setAnimationStyle(R.anim.poplayout_up); // 设置动画
		mPopup.showAtLocation(mCommit, Gravity.BOTTOM, 0, 0);
		// Each show installs a new dismiss listener, replacing the previous one.
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				resetPopupData();
			}
		});
	}

	private void resetPopupData() {
	}


	// 获取当前用户选择的数据
	private Object getCurrentCheckData() {
		// Returns the payload of the first checked item, or null when none is checked or the list
		// is empty; callers cast it to MassagerServiceItemData.
		Object obj = null;
		for (int i = 0; i < mCheckDatas.size(); i++) {
			if (mCheckDatas.get(i).getCheck()) {
				obj = mCheckDatas.get(i).getObject();
				break;
			}
		}
		return obj;
	}

	/**
	 * 首选列表复选状态
	 * 
	 * @param position
	 *            点击位置
	 * @param list
	 *            重置前列表，true表示要重置的
	 */
	private ArrayList<CheckItem> switchRadioCheck(int position,
			ArrayList<CheckItem> list) {
		// Edits the given list in place and returns that same list; a position outside 0 to size-1
		// unchecks every item.
		for (int i = 0; i < list.size(); i++) {
			if (position == i) {
				list.get(i).setCheck(true);
			} else {
				list.get(i).setCheck(false);
			}
		}
		return list;
	}
	
	
	
	/********************************************************/
	
	protected void onResume(){
		super.onResume();
		// Page and session tracking here are paired with the end and pause calls in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(mContext);
	}

	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.engineer_info:
			// Collapsed shows 2 description lines with the expand icon; expanded allows 8 with the
			// fold icon.
			if (isExperienceOpen) {
				isExperienceOpen = false;
				mWorkExperience.setMaxLines(2);
				mArrorDownAddress.setImageResource(R.drawable.d_btn_more_intro);
			} else {
				isExperienceOpen = true;
				mArrorDownAddress.setImageResource(R.drawable.d_btn_fold);
				mWorkExperience.setMaxLines(8);
			}
			break;
		case R.id.qualification:
			mIntent = new Intent(mContext, MassagerCertificationActivity.class);
			mIntent.putExtra("cert", mData.getCert());
			startActivity(mIntent);
			break;
		case R.id.detail_comment:
			mIntent = new Intent(mContext, MassagerRatingActivity.class);
			mIntent.putExtra("id", mData.getId());
			startActivity(mIntent);
			break;
		case R.id.commit:
			// Seeds the popup from the checked item, starting the count at its minimum. E.g.
			// minimum 2, price 98 and 60 minutes per unit show 2, 120分钟 and ￥196元.
			MassagerServiceItemData itemData = new MassagerServiceItemData();
			// mCheckDatas is null until the first page of items arrives, so a tap before then only
			// shows the toast.
			if (mCheckDatas != null) {
				itemData = (MassagerServiceItemData) getCurrentCheckData();
				if (itemData != null) {
					popMin = itemData.getMinSales();
					popName = itemData.getName();
					if(mData.getLevel()==30){
						popPrice = itemData.getMasterPrice();
					}else{
						popPrice = itemData.getPrice();
					}
					popTime = itemData.getServeTime();
					popCount = popMin;
					mPopCount.setText(""+popCount);
					mPopName.setText(popName);
					mPopPrice.setText("￥"+popPrice+"元");
					mPopSumTime.setText((popCount*popTime)+"分钟");
					mPopSumMoney.setText("￥"+popCount*popPrice+"元");
					showPopupWindow();
				}else{
					ToastUtil.showToast(mContext, "请选择项目", 1000);
				}
			}else{
				ToastUtil.showToast(mContext, "请选择项目", 1000);
			}
			break;
		case R.id.order_multiplier_remove:
			// The count never drops below popMin; the totals are redrawn either way.
			if(popCount>popMin){
				popCount--;
			}
			mPopCount.setText(""+popCount);
			mPopSumTime.setText((popCount*popTime)+"分钟");
			mPopSumMoney.setText("￥"+popCount*popPrice+"元");
			break;
		case R.id.order_multiplier_add:
			// Adding has no upper bound.
			popCount++;
			mPopCount.setText(""+popCount);
			mPopSumTime.setText((popCount*popTime)+"分钟");
			mPopSumMoney.setText("￥"+popCount*popPrice+"元");
			break;
		case R.id.cancel:
			if(mPopup!=null){
				if (mPopup.isShowing()) {
					mPopup.dismiss();
				}
			}
			break;
		case R.id.commitOrder:
			// The order carries amount popCount, the total price popCount × popPrice rather than
			// the unit price, and status 10; total minutes travel separately as the "time" extra.
			if (PSConfig.getInstance(mContext).isLogin()) {
				mIntent = new Intent(mContext, OrderInfoAddressActivity.class);
				mIntent.putExtra("isChooseMassager", true);
				MassagerServiceItemData item = (MassagerServiceItemData) getCurrentCheckData();
				mCommitData = new CreateOrderData();
				mCommitData.setItemId(item.getServiceItemId());
				mCommitData.setItemName(item.getName());
				mCommitData.setAmount(popCount);
				mCommitData.setPrice(popCount*popPrice);
				mCommitData.setStatus(10);
				mCommitData.setLevel(mData.getLevel());
				mCommitData.setMassagerId(mData.getId());
				mCommitData.setMassagerName(mData.getRealname());
				mCommitData.setMassagerPhone(mData.getPhone());
				mCommitData.setPhoto(mData.getPhoto());
				mCommitData.setImage(""+item.getImage());
				mCommitData.setGeopoint(mData.getGeopoint());

				Bundle bundle = new Bundle();
				bundle.putSerializable("orderData", mCommitData);
				mIntent.putExtras(bundle);
				mIntent.putExtra("time", (popCount*popTime));
				mIntent.putExtra("isFullTime", mData.getIs_fullTime());
				startActivity(mIntent);
				mPopup.dismiss();
			}else{
				// Not logged in: LoginActivity starts with request code 499 and the popup stays
				// open; onActivityResult repeats this order build if the answer is 200.
				mIntent = new Intent(mContext,
						LoginActivity.class);
		    	startActivityForResult(mIntent,499);
			}
			break;

		case R.id.top:
			if (mPopup != null) {
				if (mPopup.isShowing()) {
					mPopup.dismiss();
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 499 with result 200 continues, rebuilding the same order as the commitOrder
		// branch from the still-checked item and the current popup values, then closing the popup;
		// any other result leaves the popup open.
		if (requestCode == 499) {
			if (resultCode == 200) {
				mIntent = new Intent(mContext, OrderInfoAddressActivity.class);
				mIntent.putExtra("isChooseMassager", true);
				MassagerServiceItemData item = (MassagerServiceItemData) getCurrentCheckData();
				mCommitData = new CreateOrderData();
				mCommitData.setItemId(item.getServiceItemId());
				mCommitData.setItemName(item.getName());
				mCommitData.setAmount(popCount);
				mCommitData.setPrice(popCount*popPrice);
				mCommitData.setStatus(10);
				mCommitData.setLevel(mData.getLevel());
				mCommitData.setMassagerId(mData.getId());
				mCommitData.setMassagerName(mData.getRealname());
				mCommitData.setMassagerPhone(mData.getPhone());
				mCommitData.setPhoto(mData.getPhoto());
				mCommitData.setImage(""+item.getImage());
				mCommitData.setGeopoint(mData.getGeopoint());

				Bundle bundle = new Bundle();
				bundle.putSerializable("orderData", mCommitData);
				mIntent.putExtras(bundle);
				mIntent.putExtra("time", (popCount*popTime));
				mIntent.putExtra("isFullTime", mData.getIs_fullTime());
				startActivity(mIntent);
				mPopup.dismiss();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/****************************** 上拉加载监听 *******************************************/
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		// Loads the page at the current pageIndex; serviewItemCallBack then advances pageIndex or
		// turns paging off.
		getServiceItem();
	}
	
	

}
