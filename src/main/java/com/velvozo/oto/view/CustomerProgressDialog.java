/*
 * Builds a centered loading dialog from the progress_dialog layout and animates its spinner image.
 * createDialog must be called first, because it stores the new dialog in a static field. Both the
 * focus handler and setMessage act on that stored instance rather than on this, so with several
 * dialogs they affect the latest one created.
 */
package com.velvozo.oto.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevel.R;

public class CustomerProgressDialog extends Dialog {
	private Context context = null;
	private static CustomerProgressDialog customerProgressDialog = null;

	public CustomerProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomerProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

    protected CustomerProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static CustomerProgressDialog createDialog(Context context){
		customerProgressDialog = new CustomerProgressDialog(context, R.style.CustomProgressDialog);
		customerProgressDialog.setContentView(R.layout.progress_dialog);
        customerProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customerProgressDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (customerProgressDialog == null){
			return;
		}
		
		// The loadingImageView background must be an AnimationDrawable for this cast to succeed;
		// start runs on every focus change, whether focus is gained or lost.
		ImageView loadingImageView = (ImageView) customerProgressDialog.findViewById(R.id.loadingImageView);
		final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		animationDrawable.start();
	}
	
	/**
	 * 设置提示内容
	 */
	public CustomerProgressDialog setMessage(String strMessage){
		TextView tvMsg = (TextView)customerProgressDialog.findViewById(R.id.id_tv_loadingmsg);
		
		// If the layout has no message view the text is left as is, but the dialog is still
		// returned for chaining.
		if (tvMsg != null){
			tvMsg.setText(strMessage);
		}
		
		return customerProgressDialog;
	}
}
