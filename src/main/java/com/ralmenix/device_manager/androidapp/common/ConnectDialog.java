package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;

/**
 * Progress dialog shown while the main tab reads the device's profile slots. The screen that
 * runs the download sets the percentage and dismisses the dialog when the last slot is in.
 */
public class ConnectDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Kept so that a percentage set before onCreate shows once the views exist.
     */
    private int progress = 0;

    public ConnectDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Only the download closes it; a stray touch beside it does not.
        setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.connect_progress);
        progressText = (TextView) findViewById(R.id.connect_progress_text);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connect);
        bindViews();
        setProgress(progress);
    }
}
