/*
 * A title-less two-button confirmation dialog in the CustomDialog style that routes taps on its
 * confirm and cancel text views to two caller-supplied ClickCallbacks. onCreate sets the
 * dialog_back_new layout before bindViews looks up the views. Each tap closes the dialog before
 * the matching callback runs.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;

public class ChoiceDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ClickCallback yesCallback;
	private ClickCallback cancelCallback;
	private TextView yesView;
	private TextView cancelView;

	/**
	 * Both callbacks are invoked without a null check, so both must be non-null. The context must
	 * be an Activity because show casts it.
	 */
	public ChoiceDialog(Context context, ClickCallback callback1, ClickCallback callback2) {
		super(context, R.style.CustomDialog);
		this.yesCallback = callback1;
		this.cancelCallback = callback2;
		this.context = context;
	}


	//绑定视图
	private void bindViews() {
		yesView = (TextView) findViewById(R.id.dialog_main_yesTV);
		cancelView = (TextView) findViewById(R.id.dialog_main_cancelTV);
		yesView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_main_yesTV:
				// Dismissing first means the callback runs with this dialog already closed.
				dismiss();
				yesCallback.onClick(v);  //确定
				break;
			case R.id.dialog_main_cancelTV:
				dismiss();
				cancelCallback.onClick(v); //取消
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //不显示Title
		this.setContentView(R.layout.dialog_back_new);
		bindViews();
	}

	@Override
	public void show() {
		// Showing is skipped while the host activity is finishing.
		if (!((Activity)context).isFinishing()) {
			super.show();
		}
	}
}
