/*
 * Adds pull-down refresh and pull-up load-more to ListView. onTouchEvent tracks the finger: at the
 * top it grows the header row, and at the bottom it counts upward travel. On release it either
 * starts a refresh or a load through IXListViewListener, or springs back. Refresh and load each
 * stay busy until the owner calls stopRefresh or stopLoadMore, and while refreshing, load-more
 * cannot start.
 */
package com.velvozo.oto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevel.R;

/**
 * 下拉刷新、上拉加载的ListView。头部固定是第0行（高度为0时不可见），底部在setAdapter时加入。
 */
public class XListView extends ListView {

	/**
	 * Finger movement is divided by this, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拉动阻尼
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离松开即加载

	private IXListViewListener mListener;
	/**
	 * -1 means no drag is being tracked; the next event seeds it.
	 */
	private float mLastY = -1;
	/**
	 * Upward travel in pixels, accumulated while at the bottom and compared with
	 * PULL_LOAD_MORE_DELTA.
	 */
	private int mPullUp;

	// 头部
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full header height taken from the layout. Pulling past it arms a refresh, and a refresh
	 * snaps back to exactly this height.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 布局里写的高度就是完整头部的高度，初始收起为0；头尾行不可选，点击不算列表项
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证它是最后一行
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added before super.setAdapter, so the wrapping adapter includes it.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			setFooterState(false);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// setOnClickListener(null) leaves the view clickable, so clickability is cleared
			// separately.
			mFooterView.setClickable(false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		// Acts only while refreshing, so a stray call does not collapse a header the user is
		// pulling.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
		// 箭头和文字跟随状态：拉动中 / 松开刷新 / 刷新中
		mHeaderArrow.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (height > mHeaderHeight) {
			mHeaderArrow.setRotation(180);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderArrow.setRotation(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(boolean ready) {
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(mPullLoading ? View.INVISIBLE : View.VISIBLE);
		// ready only switches the hint text; progress and hint visibility follow mPullLoading.
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Refuses while a load or refresh is running, so a second tap or pull cannot fire
		// onLoadMore twice.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			setFooterState(false);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
			mPullUp = 0;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPullUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				int visible = mHeaderContent.getLayoutParams().height;
				// The header follows the finger only at the top of the list, and only when it is
				// already open or the finger moves down, so an ordinary upward scroll is left
				// alone.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (visible > 0 || deltaY > 0)) {
					// 在顶部下拉：拉出头部
					setHeaderHeight(visible + (int) (deltaY / OFFSET_RADIO));
					// Keeps row 0 pinned so the growing header stays in view.
					setSelection(0);
				} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
						&& deltaY < 0) {
					// 在底部上拉
					mPullUp -= (int) deltaY;
					setFooterState(mPullUp > PULL_LOAD_MORE_DELTA);
				}
				break;
			default:
				// Any action other than down or move ends the drag. With mHeaderHeight 60, a
				// release at 75 starts a refresh and settles at 60, while a release at 40
				// collapses to 0.
				mLastY = -1;
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
					setHeaderHeight(0);
				}
				if (mPullUp > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(false);
				}
				mPullUp = 0;
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Owners implement both callbacks and must call stopRefresh or stopLoadMore when the work is
	 * done.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
