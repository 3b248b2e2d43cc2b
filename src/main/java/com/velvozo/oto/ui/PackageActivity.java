/*
 * Runs a package-pricing screen where exactly one of the first two images is selected as the base
 * package and the third image toggles an add-on, with the running total shown in a text view. The
 * three fields isChoosePackageOne, isChecked and mPrice hold the shared state; onClick updates
 * them and refreshUI mirrors the base choice onto the images. The total is the base price (1999 or
 * 4999) plus 999 while the add-on is on.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;

public class PackageActivity extends Activity implements View.OnClickListener {
	
	private TitleBarLayout mTitleBar;
	private ImageButton mBacButton;
	
	private ImageView mPackageOne;
	
	private ImageView mPackageTwo;
	
	private ImageView mPackageThree;
	
	private TextView mTotalPrice;
	
	private Button mButtonWelfale;
	
	/**
	 * Written by the two base-package clicks and handed to refreshUI to decide which of the first
	 * two images is selected.
	 */
	private boolean isChoosePackageOne = true;
	
	/**
	 * True while the add-on image is toggled on; each base-package click re-adds 999 to its new
	 * base when this is set.
	 */
	private boolean isChecked = false;
	
	/**
	 * Starts at the first package's base price, matching the initial selection made in initView
	 * with the add-on off.
	 */
	private int mPrice = 1999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_package);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_welfale);
		mBacButton = (ImageButton) mTitleBar.findViewById(R.id.back);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mPackageOne  = (ImageView) findViewById(R.id.taocan_one);
		mPackageTwo = (ImageView) findViewById(R.id.taocan_two);
		mPackageThree = (ImageView) findViewById(R.id.taocan_three);
		mTotalPrice = (TextView) findViewById(R.id.welfale_total_price);
		mButtonWelfale = (Button) findViewById(R.id.welfale_pay);
		mButtonWelfale.setOnClickListener(this);
		mTotalPrice.setText(""+mPrice);
		
		
		mBacButton.setOnClickListener(this);
		// Initial selection must agree with the field defaults: package one chosen, add-on off,
		// total 1999.
		mPackageOne.setSelected(true);
		mPackageTwo.setSelected(false);
		mPackageThree.setSelected(false);
		mPackageOne.setOnClickListener(this);
		mPackageTwo.setOnClickListener(this);
		mPackageThree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.taocan_one:
			isChoosePackageOne = true;
			refreshUI(isChoosePackageOne);
			// The base is reset rather than adjusted, so switching packages drops the old base;
			// with the add-on on, package one gives 1999 + 999 = 2998.
			mPrice = 1999;
			if (isChecked) {
				mPrice += 999;
				
			}
			mTotalPrice.setText(""+mPrice);
			break;
		case R.id.taocan_two:
			isChoosePackageOne = false;
			refreshUI(isChoosePackageOne);
			
			mPrice = 4999;
			if (isChecked) {
				mPrice += 999;
			}
			mTotalPrice.setText(""+mPrice);
			break;
		
		case R.id.taocan_three:
			// Toggling adjusts the current total instead of recomputing it: on package two, 4999
			// becomes 5998 when switched on and returns to 4999 when switched off.
			isChecked = !isChecked;
			mPackageThree.setSelected(isChecked);
			if (isChecked) {
				mPrice += 999;
			} else {
				mPrice -= 999;
			}
			mTotalPrice.setText(""+mPrice);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Selects one of the first two images and deselects the other; the add-on image's state is
	 * left alone.
	 */
	public void refreshUI(boolean isSelected) {
		mPackageOne.setSelected(isSelected);
		mPackageTwo.setSelected(!isSelected);
	}
	
}
