/*
 * A progress bar that, on each draw, reports the filled width in pixels and the raw progress to a
 * ProgressCallback, and keeps a percent string that setProgress updates.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralmenix.device_manager.newapp.callbacks.ProgressCallback;

public class UpdateprogressBar extends ProgressBar {
    private Paint progressPaint;
    private String text;
    private int textSize;

    public int getTextSize() {
        return textSize;
    }

    private ProgressCallback progressCallback;

    public UpdateprogressBar(Context context) {
        super(context);
        initPaint();
    }

    public UpdateprogressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UpdateprogressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.RED);
    }

    private void setText(int progress) {
        // Integer percent of max: progress 37 with max 200 gives 3700/200 = 18, so "18%"; it is
        // computed from the value before ProgressBar clamps it.
        text = String.valueOf((progress * 100) / getMax()) + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect progressRect = getProgressDrawable().getBounds();
        // Filled width in pixels by integer arithmetic: a 400 px track at progress 50 of 100 gives
        // 200.
        float percent = ((progressRect.width() * getProgress()) / getMax());
        // setmProgressCallback must be called before the first draw, because the callback is
        // invoked here without a null check.
        progressCallback.onProgressTextUpdate(percent, getProgress());
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setmProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }
}
