/*
 * An XListView that measures to the full height of its content for use inside a ScrollView,
 * keeping the refresh and load-more behaviour of its parent.
 */
package com.velvozo.oto.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView里的XListView：按全部内容的高度测量，不自己滚动。
 */
public class XCustomerListView extends XListView {

	public XCustomerListView(Context context) {
		super(context);
	}

	public XCustomerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCustomerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The same trick as CustomGridView: Integer.MAX_VALUE >> 2 is the largest size a
		// MeasureSpec can carry, so every row is measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	/** 与XListView的监听相同，setXListViewListener直接接受它 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
