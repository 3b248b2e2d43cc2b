/*
 * Shows a menu of six tappable text entries, each of which opens ProductDetailActivity with its
 * own fixed integer "id" extra, plus a back image that closes the screen. The views are looked up
 * once after the layout is set. All seven share this activity as their click listener, so onClick
 * branches on the view id. Page start and end are reported to MobclickAgent under TAG as the
 * activity resumes and pauses.
 */
package com.velvozo.oto.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.oto.ui.product.ProductDetailActivity;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

public class FastOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * TAG is the page name given to both onPageStart and onPageEnd, so the two calls pair up only
	 * while they use the same value.
	 */
	private static final String TAG ="FastOrderActivity";
	private Context mContext;
	private ImageView mBack;
	private TextView mHeadShoulder;
	private TextView mHisBack;
	private TextView mOfficeHeadShoulder;
	private TextView mFoot;
	private TextView mOil;
	private TextView mFamily;
	/**
	 * Each click overwrites this field with a new Intent, so it only ever holds the most recent
	 * one.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fast_order);
		mContext=this;
		initView();
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * Must run after setContentView, since findViewById searches the inflated activity_fast_order
	 * layout.
	 */
	public void initView(){
		mBack =(ImageView) findViewById(R.id.book_back);
		mHeadShoulder=(TextView) findViewById(R.id.head_book);
		mHisBack=(TextView) findViewById(R.id.back_book);
		mOfficeHeadShoulder =(TextView) findViewById(R.id.office_book);
	    mFoot=(TextView) findViewById(R.id.foot_book);
		mOil=(TextView) findViewById(R.id.oil_book);
		mFamily=(TextView) findViewById(R.id.family_book);
		mHeadShoulder.setOnClickListener(this);mOil.setOnClickListener(this);mFoot.setOnClickListener(this);
		mFamily.setOnClickListener(this);mOfficeHeadShoulder.setOnClickListener(this);mHisBack.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View view) {
		// Entries map to ids as follows: head_book 1, back_book 2, office_book 3, oil_book 4,
		// foot_book 5, family_book 6. Whether setFlags comes before or after putExtra makes no
		// difference to the Intent that is started.
		switch (view.getId()) {
		case R.id.book_back:
			finish();
			break;
		case R.id.head_book:
		    mIntent=new Intent(mContext,ProductDetailActivity.class);
		    mIntent.putExtra("id", 1);
		    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			break;
		case R.id.back_book:
			mIntent=new Intent(mContext,ProductDetailActivity.class);
			mIntent.putExtra("id", 2);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			break;
		case R.id.office_book:
			mIntent=new Intent(mContext,ProductDetailActivity.class);
			mIntent.putExtra("id", 3);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			break;
		case R.id.oil_book:
			mIntent=new Intent(mContext,ProductDetailActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("id", 4);
			startActivity(mIntent);
			break;
		case R.id.foot_book:
			mIntent=new Intent(mContext,ProductDetailActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("id", 5);
			startActivity(mIntent);
			break;
		case R.id.family_book:
			mIntent=new Intent(mContext,ProductDetailActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("id", 6);
			startActivity(mIntent);
			break;
		}
	}
}
