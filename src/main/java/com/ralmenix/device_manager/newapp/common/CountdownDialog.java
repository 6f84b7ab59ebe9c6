/*
 * Shows a dialog that counts down from 3 and closes itself, with a confirm button and a cancel
 * text that each call their own ActionCallback. A Timer started in onAttachedToWindow posts
 * message 16 once a second to a main-thread Handler built in onCreate, and tick updates the label
 * there because the timer thread may not touch views. With a delay of 0 the first tick runs at
 * once, so the label goes 3, 2 at 0 ms, 1 at 1000 ms, 0 at 2000 ms, and at 3000 ms the count
 * reaches -1 and the dialog closes. Closing on timeout calls neither callback.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout yesLayout;
    private TextView cancelText;

    private TextView timeText;
    private ActionCallback confirmListener;
    private ActionCallback cancelListener;
    private Timer timer;
    private CountdownTask countdownTask;
    /**
     * Count shown in timeText; initViews shows this starting value before the first tick.
     */
    private int remainingSeconds = 3;
    /**
     * Created in onCreate, which runs before the window is attached, so it exists before the timer
     * starts posting to it.
     */
    private Handler handler;

    public CountdownDialog(Context context, ActionCallback yesListener, ActionCallback cancelListener) {
        super(context, R.style.CustomDialog);
        this.confirmListener = yesListener;
        this.cancelListener = cancelListener;
        this.context = context;
    }

    private void initViews() {
        yesLayout = findViewById(R.id.dialog_tournament_yesLL);
        cancelText = findViewById(R.id.dialog_tournament_cancelTV);
        timeText = findViewById(R.id.dialog_tournament_timeTV);
        timeText.setText("" + remainingSeconds);
        yesLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    void tick() {
        remainingSeconds--;
        // Below zero the timer is stopped so no further message reaches a dismissed dialog.
        if (remainingSeconds < 0) {
            timer.cancel();
            dismiss();
        } else {
            timeText.setText("" + remainingSeconds);
        }
    }

    @Override
    public void dismiss() {
        // Skips dismissing when the dialog is not showing, so a timeout tick and a button press
        // can both call dismiss.
        if(isShowing()){
            super.dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        timer = new Timer();
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_tournament_yesLL:
                // The timer is cancelled first so no later tick runs on the closed dialog.
                timer.cancel();
                dismiss();
                confirmListener.onAction();
                break;
            case R.id.dialog_tournament_cancelTV:
                timer.cancel();
                dismiss();
                cancelListener.onAction();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tournament);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // one-second tick posted by the countdown task
                    case 16: {
                        tick();
                        break;
                    }
                }
            }
        };
        initViews();
    }

    @Override
    public void show() {
        // The context must be an Activity; nothing is shown once it is finishing.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(16);
        }
    }
}
