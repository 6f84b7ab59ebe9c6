/*
 * Full-screen, bottom-anchored dialog that shows firmware update progress and has a cancel button.
 * Callers push progress through setProgress to the UpdateprogressBar. The bar has this dialog as
 * its ProgressCallback, and onProgressTextUpdate moves a percentage label so it follows the bar's
 * current position. The flag given at construction decides whether cancel closes the dialog, and
 * back presses are ignored.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.newapp.callbacks.ProgressCallback;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

public class FirmwareUpdateDialog extends Dialog implements android.view.View.OnClickListener, ProgressCallback {

    private Context context;
    private Button cancelButton;
    private UpdateprogressBar progressBar;
    private TextView progressText;

    private ClickCallback confirmListener;

    /**
     * When false, the cancel button shows a toast instead of closing the dialog.
     */
    private Boolean cancelable = true;

    public FirmwareUpdateDialog(Context context, ClickCallback confirm, boolean isCancelable) {
        super(context, R.style.CustomDialog);
        this.confirmListener = confirm;
        this.context = context;
        cancelable = isCancelable;
    }

    /**
     * Runs from onCreate after setContentView; before the content view is set, findViewById
     * returns null.
     */
    void initViews(){
        progressBar = (UpdateprogressBar) findViewById(R.id.update_progress);
        cancelButton = (Button) findViewById(R.id.update_cancelBtn);

        cancelButton.setOnClickListener(this);
        progressText = (TextView)findViewById(R.id.progress_text);
        // Registers this dialog so the bar can report its position back through
        // onProgressTextUpdate.
        progressBar.setmProgressCallback(this);
    }

    public void dismiss() {
        // Skips the super call when the dialog is not showing.
        if (this.isShowing())
            super.dismiss();
    }

    @Override
    public void onProgressTextUpdate(float curPostion, int progress) {
        Rect r = new Rect();
        progressText.getLocalVisibleRect(r);
        progressText.setText(progress+"%");
        float textWidth = progressText.getPaint().measureText(progress+"%");
        // The left padding centres the label on curPostion shifted by 20dp. With curPostion 100,
        // 20dp converted to 40 px and a text width of 30, the padding is 100 + 40 - 15 = 125.
        progressText.setPadding((int)(curPostion+ AppUiUtils.dpToPx(getContext(), 20.0F)-textWidth/2f), 0, 0, 0);
    }

    public void setProgress(int progress) {
        // progressBar is assigned only in onCreate, so this must not be called before the dialog
        // has been created.
        progressBar.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancelBtn:
                // The dialog is dismissed first, so the listener runs with the dialog already
                // closed.
                if (cancelable) {
                    dismiss();
                    confirmListener.onClick(v);
                } else {
                    ToastUtil.show(context, R.string.update_tip);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_firmware_update);
        initViews();

    }

    @Override
    public void show() {
        super.show();
        // The attributes change after super.show, so they apply to the shown window: bottom
        // gravity, full width and height, and no decor padding.
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }
}
