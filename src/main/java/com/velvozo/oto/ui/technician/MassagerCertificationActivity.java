/*
 * Shows a technician's certification: a title, a description and up to three photos. The record id
 * comes from the "cert" intent extra. onCreate runs initView and then getData, which needs the
 * views, and getData either shows the "no certification" text or fetches the record with a
 * progress dialog. certCallBack parses the reply into mData, calls refreshData to fill the views
 * and closes the dialog on every outcome.
 */
package com.velvozo.oto.ui.technician;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.MassagerCertData;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

public class MassagerCertificationActivity extends Activity{
	
    private TitleBarLayout mTitleBar;
    private ImageButton mBack;
    private ScrollView mScroll;
    private TextView mTitle;
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private TextView mSupplement;
    private TextView mNoContent;
    private Context mContext;
    private Intent mIntent;
    /**
     * Set only by certCallBack and read by refreshData, so refreshData must not run before a
     * successful parse.
     */
    private MassagerCertData mData;
    private DisplayImageOptions mOptions;
    /**
     * Shown by getData just before the request and dismissed by both branches of certCallBack.
     */
    private CustomerProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_massager_certification_layout);
		super.onCreate(savedInstanceState);
		mContext = this;
		
        // Same caching and memory settings as the other screens but with no loading placeholder,
        // so an image view stays blank until its photo arrives.
        mOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		
		
        initView();
        getData();
	}
	
	public void initView() {
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_massager_certification);
	    mBack = (ImageButton)mTitleBar.findViewById(R.id.back);
	    
	    mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
	    
	    mScroll = (ScrollView) findViewById(R.id.scroll_certification);
	    mTitle = (TextView) findViewById(R.id.certification_title);
        mImage1 = (ImageView) findViewById(R.id.certification_image1);
        mImage2 = (ImageView) findViewById(R.id.certification_image2);
        mImage3 = (ImageView) findViewById(R.id.certification_image3);
        mSupplement = (TextView) findViewById(R.id.certification_supplement);
        
        mNoContent = (TextView) findViewById(R.id.no_certification);
        // Hidden at first; getData decides which of it and the scroll view is shown.
        mNoContent.setVisibility(View.GONE);
	    
        mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	
	
	
	public void getData(){
		mIntent = getIntent();
		String cert = mIntent.getStringExtra("cert");
		//有认证资料
		if (cert!=null&&cert.length()>0) {
			mNoContent.setVisibility(View.GONE);
			mScroll.setVisibility(View.VISIBLE);
			
	        if (NetConnectUtils.isNetworkConnected(mContext)) {
	        	
	        	mProgress=ProgressUtil.showDialog(mContext,"正在加载中...");
	        	
            	RequestParams params = new RequestParams("UTF-8");
                // The token is added as a request parameter, and the certification id is appended
                // to the request path.
                params.addBodyParameter("x-token", PSConfig.getInstance(mContext).getToken());
                new HttpUtil().doRequest(HttpRequest.HttpMethod.GET, "https://www.app.example/api/v1/szm/biz/massagerCert/"+cert, params, certCallBack);
	        	
	        }else {
	        	// Offline with an id, the scroll view stays visible but empty and no dialog is
	        	// shown.
	        	ToastUtil.showToast(mContext, "网络未连接", 1000);
			}
		}else {
			
			mNoContent.setVisibility(View.VISIBLE);
			mScroll.setVisibility(View.GONE);
		}
		
	}
	
	
    private GetListCallBack certCallBack = new GetListCallBack() {
		@Override
		public void done(String result, HttpException e) {
	        // Every HTTP failure gives the same toast and closes the dialog.
	        ToastUtil.showToast(mContext, "网络未连接", 1000);
	        ProgressUtil.dismissDialog(mProgress);
		}
		
		@Override
		public void done(String results, int actions) {
			// A reply that does not parse into a MassagerCertData leaves mData null and gives a
			// load-failure toast instead of refreshing.
			mData = (MassagerCertData) JsonUtil.jsonToBean(results,MassagerCertData.class);
			if (mData!=null) {
				refreshData();
			}else {
			 ToastUtil.showToast(mContext, "加载失败！",1000);	
			}
			ProgressUtil.dismissDialog(mProgress);
		}
	};
	
	
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Page start and end are paired with onPause under the same page name.
	        MobclickAgent.onPageStart("MassagerCertificationActivity"); // 统计页面
	        MobclickAgent.onResume(mContext);
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("MassagerCertificationActivity");
	        MobclickAgent.onPause(this);
	    }
	
	
	

	/**
	 * Fills the views from mData. Each of the three photos is handled on its own: a non-null URL
	 * shows and loads that view, and a null one hides it, so a record with only two URLs shows two
	 * photos.
	 */
	public void refreshData(){
		mTitle.setText(mData.getName());
		mSupplement.setText(""+mData.getDescription());
		
		 // 3张认证图片
        if (mData.getImage1()!=null) {
        	mImage1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mData.getImage1(), mImage1, mOptions);;
		}else {
			mImage1.setVisibility(View.GONE);
		}
        
        if (mData.getImage2()!=null) {
        	mImage2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mData.getImage2(), mImage2, mOptions);;
		}else {
			mImage2.setVisibility(View.GONE);
		}
        
        if (mData.getImage3()!=null) {
        	mImage3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mData.getImage3(), mImage3, mOptions);;
		}else {
			mImage3.setVisibility(View.GONE);
		}
       
	}
	

	

}
