/*
 * Builds a custom-layout dialog in a fluent chain. builder() must run first: it inflates the
 * layout, looks up the views and creates the Dialog that every later setter and show() use. Each
 * setter makes its view visible and returns this. show() decides whether the divider appears and
 * then displays the dialog. Each button closes the dialog after its listener runs.
 */
package com.velvozo.oto.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldevel.R;

/**
 * 提示对话框：new AlertDialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(..).show()
 */
public class AlertDialog {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitle;
	private TextView mMsg;
	private Button mNeg;
	private Button mPos;
	private View mLine;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.toast_view_alertdialog, null);
		mTitle = (TextView) view.findViewById(R.id.txt_title);
		mMsg = (TextView) view.findViewById(R.id.txt_msg);
		mNeg = (Button) view.findViewById(R.id.btn_neg);
		mPos = (Button) view.findViewById(R.id.btn_pos);
		mLine = view.findViewById(R.id.img_line);
		mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
		// With the content view in place, its background layout gets a fixed width: on a 1080 px
		// wide screen 0.85 gives 918 px, and the cast drops any fraction.
		mDialog.setContentView(view);
		// 宽度为屏幕的85%
		view.findViewById(R.id.lLayout_bg).setLayoutParams(new FrameLayout.LayoutParams(
				(int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setText(msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		// Passing false stops the back key from closing the dialog; it only works after builder()
		// has created mDialog.
		mDialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(mPos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(mNeg, text, listener);
		return this;
	}

	// 按钮先回调再关闭对话框
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the click then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		// 两个按钮都有时中间显示分隔线
		mLine.setVisibility(mPos.getVisibility() == View.VISIBLE && mNeg.getVisibility() == View.VISIBLE
				? View.VISIBLE : View.GONE);
		mDialog.show();
	}

	public void dismis() {
		mDialog.dismiss();
	}
}
