/*
 * Title-less message dialog with one confirm button. The message goes into the layout's text view
 * once the views are bound, and pressing the button closes the dialog and then calls the
 * ClickCallback.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;

public class TipDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private TextView textView, yesView;

	private ClickCallback listener;

	private String message;

	public TipDialog(Context context, String msg, ClickCallback listener) {
		super(context, R.style.CustomDialog);
		this.message = msg;
		this.listener = listener;
		this.context = context;
	}

	private void bindViews() {
		yesView = (TextView) findViewById(R.id.dialog_custom_yesTV);
		textView = (TextView) findViewById(R.id.dialog_custom_textview);

		yesView.setOnClickListener(this);

		// The text is set only here, from onCreate, so the message is fixed once the dialog has
		// been created.
		textView.setText(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// listener is called without a null check, so it must be non-null.
		case R.id.dialog_custom_yesTV:
			this.dismiss();
			listener.onClick(v);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_tip);
		bindViews();

	}
}
