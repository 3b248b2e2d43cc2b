/*
 * Shows the ratings for one massager as a paged list that supports pull-to-refresh and load-more,
 * fetched with GET requests. onCreate, retry, refresh and load-more all share one callback that
 * reads paging metadata from the last array element. A first page replaces mDatas and rebuilds the
 * adapter through handler message 2, while later pages are appended. The field pageIndex is shared
 * state: it is reset to 1 before each first-page request and advanced by the callback only when
 * more ratings remain.
 */
package com.velvozo.oto.ui.technician;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.MassagerRatingAdapter;
import com.velvozo.oto.entity.MassagerRatingData;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.velvozo.oto.view.XListView;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassagerRatingActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	
	private Context mContext;
	private TitleBarLayout mTitleBar;
	private TextView mBtnTryAgain;
	private XListView mListView;
	private LinearLayout mNoNetWorkLayout,mNoDataLayout;
	private ImageButton mBack;
	private CustomerProgressDialog mProgress;
	private Intent mIntent;
	
	private ArrayList<MassagerRatingData> mDatas;
	private MassagerRatingAdapter mAdapter;
	/**
	 * Page size sent to the server; the paging checks use the server's own "size" instead.
	 */
	private int pageCount = 20;
	/**
	 * One-based index of the next page to request.
	 */
	private int pageIndex = 1;
	private int massagerId;
	/**
	 * The error overload clears both list indicators and the dialog so the screen never stays in a
	 * loading state.
	 */
	private GetListCallBack commentListCallBack = new GetListCallBack() {
		
		@Override
		public void done(String result, HttpException ex) {
			 ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);			 
			 mListView.stopLoadMore();
			 mListView.stopRefresh();
			 ProgressUtil.dismissDialog(mProgress);
		}
		
		@Override
		public void done(String result,int code){
		
					
			try {
				JSONArray jsonArray  = new JSONArray(result);
				// The last element holds count, size and page; an empty array makes get(-1) throw
				// JSONException, which the catch handles.
				JSONObject countJsonObj = (JSONObject) jsonArray.get(jsonArray.length()-1);
				int count = countJsonObj.getInt("count");
	            int size = countJsonObj.getInt("size");
				int page = countJsonObj.getInt("page");
				
				mListView.setRefreshTime(Utils.Date2StringHaveTime(new Date(System.currentTimeMillis())));
				mListView.stopLoadMore();
				mListView.stopRefresh();
				
				// The server's page number, not pageIndex, decides whether the list is replaced or
				// appended to.
				if (page == 1) {
					// The "customer." key prefix becomes "customer_" before parsing; values keep their dots.
					mDatas = (ArrayList<MassagerRatingData>) JsonUtil.getListBean(result.replace("customer.", "customer_"),
									MassagerRatingData.class);
					if (mDatas == null || mDatas.size() == 0) {
						mNoDataLayout.setVisibility(View.VISIBLE);
						ProgressUtil.dismissDialog(mProgress);
					} else {
						      // Message 2 dismisses the dialog and rebuilds the adapter around the
						      // new mDatas.
						      mHandler.sendEmptyMessage(2);
						// Example: count 15, size 20 disables load-more; count 45, size 20 moves
						// pageIndex to 2 and enables it.
						if (count <= size) {
							mListView.setPullLoadEnable(false);
						} else {
							pageIndex++;
							mListView.setPullLoadEnable(true);
						}
					}
				} else {
					ArrayList<MassagerRatingData> datas = (ArrayList<MassagerRatingData>) JsonUtil.getListBean(result.replace("customer.", "customer_"),
					MassagerRatingData.class);
					if (datas != null) {
						// mDatas here is the list built by an earlier first page, so the adapter
						// already wraps it.
						mDatas.addAll(datas);
					}
					mAdapter.notifyDataSetChanged();
					// Continuing count 45, size 20: after page 2, 45 > 2*20 moves pageIndex to 3;
					// after page 3, 45 > 60 fails, so load-more is disabled and a toast reports
					// that all comments have loaded.
					if (count > size && count > size && count > pageIndex * size) {
						pageIndex++;
					} else {
						mListView.setPullLoadEnable(false);
						ToastUtil.showToast(mContext, "所有评论加载完毕", 1000);
					}
				}
	    } catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
							mListView.stopLoadMore();
							mListView.stopRefresh();
							ProgressUtil.dismissDialog(mProgress);
		}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_massager_rating);
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
		mIntent = getIntent();
		// Falls back to 1 when the intent has no "id" extra.
		massagerId = mIntent.getIntExtra("id", 1);
		pageIndex = 1;
		// The dialog is queued before the request so the callback's dismiss has a dialog to close.
		mHandler.sendEmptyMessage(1);
		getRating();
	}
	
	public void initView(){

		mTitleBar = (TitleBarLayout) findViewById(R.id.title_massager_rating);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,View.GONE);
		mBack     = (ImageButton) mTitleBar.findViewById(R.id.back);
		mListView = (XListView) findViewById(R.id.lv_massager_rating);
		mListView.setPullRefreshEnable(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setXListViewListener(this);
		mNoNetWorkLayout = (LinearLayout) findViewById(R.id.no_network);
		mBtnTryAgain = (TextView) mNoNetWorkLayout.findViewById(R.id.btn_try_again);
		mBtnTryAgain.setOnClickListener(this);
		mNoDataLayout = (LinearLayout) findViewById(R.id.no_comment_data);
		mBack.setOnClickListener(this);
		
	}
	
	public void refreshData(){
		
		// A first-page load replaces mDatas, so the adapter is built around the new list.
		mAdapter = new MassagerRatingAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	public void getRating(){
		
		// When offline, only the no-network layout is shown; the existing list is left as it is.
		mNoNetWorkLayout.setVisibility(View.GONE);

		if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoDataLayout.setVisibility(View.GONE);
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("massagerId", massagerId+"");
				// Sent as "size|index", e.g. "20|1" for the first page.
				params.addQueryStringParameter("page", pageCount + "|"
						+ pageIndex);
				HttpUtil httpUtil = new HttpUtil();
				httpUtil.doRequest(HttpRequest.HttpMethod.GET, "http://www.rating-service.example/api/v1/szm/biz/massagerRating", params, commentListCallBack);
			} else {
				mNoNetWorkLayout.setVisibility(View.VISIBLE);
				ProgressUtil.dismissDialog(mProgress);
			}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MassagerRatingActivity");
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("MassagerRatingActivity");
		MobclickAgent.onPause(this);
	}
	
     @Override
     public void onClick(View v) {
    	
    	switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		// Retry reloads from the first page, so the reply replaces the list.
		case R.id.btn_try_again:
			pageIndex = 1;
			mHandler.sendEmptyMessage(1);
			getRating();
			break;
		default:
			break;
		}
    	
     }
     
 	@Override
 	public void onRefresh() {
 		
 		// Resetting to 1 makes the callback take its replace branch.
 		pageIndex = 1;
		mHandler.sendEmptyMessage(1);
		getRating();
 	}

 	@Override
 	public void onLoadMore() {
 		
 		mNoNetWorkLayout.setVisibility(View.GONE);
		// Uses the pageIndex the callback already advanced. Unlike getRating, it shows no dialog
		// and only stops the load-more footer when offline.
		if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoDataLayout.setVisibility(View.GONE);
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("massagerId", massagerId+"");
				params.addQueryStringParameter("page", pageCount + "|"
						+ pageIndex);
				HttpUtil httpUtil = new HttpUtil();
				httpUtil.doRequest(HttpRequest.HttpMethod.GET, "http://www.rating-service.example/api/v1/szm/biz/massagerRating", params, commentListCallBack);
		} else {
					mNoNetWorkLayout.setVisibility(View.VISIBLE);
					mListView.stopLoadMore();
		}
 	}
	
	/**
	 * Created on the thread that builds the activity, so refreshData and dialog calls run there.
	 * Message 1 shows the dialog, 2 dismisses it and rebuilds, and 3 rebuilds only.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
				break;
			case 2:
				ProgressUtil.dismissDialog(mProgress);
				refreshData();
				break;
			case 3:
				refreshData();
				break;
			default:
				break;
			}
		};
	};	

}
