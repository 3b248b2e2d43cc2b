/*
 * Composite title bar that inflates layout_titlebar into itself and exposes its title, back,
 * share, city and search views. The attribute constructors read the titlebarLayout styleable
 * values and apply text, color, size and single-line mode to the title. The one-argument
 * constructor skips this, so the child fields stay null and only the null-checked setText calls
 * are usable. The remaining methods forward to the title or the back button.
 */
package com.velvozo.oto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevel.R;

/**
 * 现在所有view全部先加载到layout中
 */
public class TitleBarLayout extends RelativeLayout {

	protected TextView mTitle;

	protected TextView mCity;

	protected ImageButton mBack;
	protected ImageButton mShare;

	protected ImageView mSearch;

	private String leftBtnText;
	/**
	 * Holds a color resource id, which is resolved to an actual color when the text color
	 * attribute is read.
	 */
	private static final int DEFAULT_COLOR = R.color.title_text;

	private static final int DEFAULT_SIZE = 18;
	private int textColor;
	private String titleText;
	private int titleTextSize;
    private static final int DEFAULT_BTN_VISIBILITY = View.VISIBLE;
	private int visible;

	private boolean singline;

	public TitleBarLayout(Context context) {
		super(context);
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		View.inflate(getContext(), R.layout.layout_titlebar, this);
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		mBack = (ImageButton) findViewById(R.id.back);
		mShare = (ImageButton) findViewById(R.id.share);
		mCity = (TextView) findViewById(R.id.city);
		mSearch = (ImageView) findViewById(R.id.search);
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		// 是否可见
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.titlebarLayout);
		visible = typedArray.getInt(R.styleable.titlebarLayout_leftBtnVisibility,
				DEFAULT_BTN_VISIBILITY);
		textColor = typedArray.getColor(R.styleable.titlebarLayout_textColor,
				getResources().getColor(DEFAULT_COLOR));
		titleText = typedArray.getString(R.styleable.titlebarLayout_titleText);
		// A declared size comes in pixels; the default is 18sp.
		titleTextSize = typedArray.getDimensionPixelSize(
				R.styleable.titlebarLayout_textSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_SIZE, getResources().getDisplayMetrics()));
		leftBtnText = typedArray.getString(R.styleable.titlebarLayout_leftBtnText);
        singline = typedArray.getBoolean(R.styleable.titlebarLayout_singleLine, true);
		// Recycling must come after the last attribute read, since the typed array can't be used
		// afterwards.
		typedArray.recycle();
		initData();
	}

	private void initData() {
		
		mTitle.setText(titleText);
		mTitle.setTextColor(textColor);
		// The size is already in pixels, so it is set as PX to avoid scaling twice; the 18sp
		// default at a scaled density of 2.0 becomes 36 px here.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		mTitle.setSingleLine(singline);
	}

	/**
	 * 控制有些view是否可见
	 */
	public void setViewVisable(int titlevisible, int backVisible, int sharevisible, int cityVisible, int searchVisible) {
		mTitle.setVisibility(titlevisible);
		mBack.setVisibility(backVisible);
		mShare.setVisibility(sharevisible);
		mCity.setVisibility(cityVisible);
		mSearch.setVisibility(searchVisible);
	}

	public String getText() {
		return mTitle.getText().toString();
	}

	/**
	 * Changes the back button's background, not the bar's own; drawable is a resource id.
	 */
	public void setBackground(int drawable) {
		mBack.setBackgroundResource(drawable);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Overrides the View method, so a color call on the bar recolors the back button while the
		// bar's own background stays unchanged.
		mBack.setBackgroundColor(color);
	}

	public void setImageResource(int id) {
    	mBack.setImageResource(id);
	}

	public void setText(int resid) {
		if (mTitle != null) {
			mTitle.setText(resid);
		}
	}

	public void setText(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

}
