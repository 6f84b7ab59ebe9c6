/*
 * A title-less message dialog that shows caller-supplied text with a confirm button and an
 * optional cancel button. Each tap closes the dialog and then runs an ActionCallback. A null
 * cancel callback hides the cancel button and its lineLL container, leaving only confirm. The
 * cancelable flag controls both outside-touch cancelling and the back key. onCreate sets the
 * layout before bindViews reads the views and applies these settings.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;

public class MessageDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String message;
	/**
	 * Boxed flag that defaults to true; the four-argument constructor keeps that default.
	 */
	private Boolean cancelable = true;
	private ActionCallback yesCallback;
	private ActionCallback cancelCallback;
	private TextView yesView;
	private TextView cancelView;
	private TextView contentView;
	private LinearLayout buttonLayout;

	public MessageDialog(Context context, String message, ActionCallback callback1, ActionCallback callback2) {
		super(context, R.style.CustomDialog);
		this.yesCallback = callback1;
		this.cancelCallback = callback2;
		this.message = message;
		this.context = context;
	}

	public MessageDialog(Context context, String message, ActionCallback callback1, ActionCallback callback2, boolean cancelable) {
		super(context, R.style.CustomDialog);
		this.yesCallback = callback1;
		this.cancelCallback = callback2;
		this.message = message;
		this.context = context;
		this.cancelable = cancelable;
	}


	//绑定视图
	private void bindViews() {
		yesView = (TextView) findViewById(R.id.dialog_custom_yesTV);
		cancelView = (TextView) findViewById(R.id.dialog_custom_cancelTV);
		contentView = (TextView) findViewById(R.id.customContent);
		buttonLayout = (LinearLayout) findViewById(R.id.lineLL);
		//赋值
		contentView.setText(message);
		yesView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// without a cancel callback only the confirm button is shown
		if (cancelCallback == null) {
			cancelView.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
		}
		// Set here after the views are bound, so a non-cancelable dialog also ignores taps outside
		// its window.
		setCanceledOnTouchOutside(cancelable);
	}

	@Override
	public void dismiss() {
		// Only a showing dialog is dismissed, so the dismiss calls in onClick do nothing once the
		// dialog is already gone.
		if (isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// When not cancelable, the back key is swallowed and only a button tap closes the dialog.
		if (cancelable) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_custom_yesTV:
				dismiss();
				// yesCallback is called unguarded, so callers must always supply it.
				yesCallback.onAction();  //确定
				break;
			case R.id.dialog_custom_cancelTV:
				dismiss();
				if (cancelCallback != null) {
					cancelCallback.onAction(); //取消
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //不显示Title
		this.setContentView(R.layout.dialog_custom);
		bindViews();
	}

	@Override
	public void show() {
		// The context must be an Activity for this cast; showing is skipped while that activity is
		// finishing.
		if (!((Activity)context).isFinishing()) {
			super.show();
		}
	}
}
