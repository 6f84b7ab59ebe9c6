/*
 * Draws a two-state toggle as a rounded track with a white round knob, and flips state on each
 * click. Measuring gives it a default of 80dp by half that plus padding. Drawing fits the track to
 * the measured size inside the padding, and the track color and knob side follow the on flag,
 * which starts as on.
 */
package com.ralmenix.device_manager.newapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class CustomSwitch extends View implements View.OnClickListener {
    private Context context;
    private float switchHeight;
    private float switchWidth;
    private Paint paint;
    private RectF trackRect;
    private boolean on = true;

    public CustomSwitch(Context context) {
        super(context);
        init(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Default width is 80dp. AT_MOST adds horizontal padding to the default but never exceeds the
     * limit, EXACTLY takes the given size, and UNSPECIFIED takes the default plus padding.
     */
    private int measureWidth(int spec) {
        // 默认宽度为80dp
        int rst = AppUiUtils.dpToPx(context, 80);
        int specSize = View.MeasureSpec.getSize(spec);
        int specMode = View.MeasureSpec.getMode(spec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                rst = Math.min(rst + getPaddingLeft() + getPaddingRight(), specSize);
                break;
            case MeasureSpec.EXACTLY:
                rst = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                rst += getPaddingLeft() + getPaddingRight();
                break;
        }
        return rst;
    }

    private void init(Context context) {
        this.context = context;
        /**
         * 该视图宽为80dp，高为宽的一半
         */
        switchWidth = AppUiUtils.dpToPx(this.context, 80); // 先把该控件的长设为80
        switchHeight = switchWidth / 2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setOnClickListener(this);
        // The track starts at the default size here; drawing resizes it to the measured size
        // inside the padding.
        trackRect = new RectF(0, 0, switchWidth, switchHeight);
    }

    /**
     * Same rules as measureWidth, using half of 80dp and vertical padding so the default shape is
     * twice as wide as it is high.
     */
    private int measureHeight(int spec) {
        // 假设该高度为 宽度的 一半
        int rst = AppUiUtils.dpToPx(context, 80) / 2;
        int specSize = MeasureSpec.getSize(spec);
        int specMode = MeasureSpec.getMode(spec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                rst = Math.min(rst + getPaddingTop() + getPaddingBottom(), specSize);
                break;
            case MeasureSpec.EXACTLY:
                rst = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                rst += getPaddingTop() + getPaddingBottom();
                break;
        }
        return rst;
    }

    @Override
    public void onClick(View v) {
        // Flips the state and schedules a redraw; nothing else is notified.
        on = !on;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each frame from the laid-out size, so the track fills the area inside the
        // padding.
        switchWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        switchHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        trackRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + switchWidth, getPaddingTop() + switchHeight);
        // 画背景
        if (on) {
            paint.setColor(getResources().getColor(R.color.Using_color));
        } else {
            paint.setColor(getResources().getColor(R.color.switch_off));
        }
        paint.setStyle(Paint.Style.FILL);
        // Corner radii are half the height horizontally and a quarter of the width vertically; for
        // a 2:1 track both equal half the height, which gives round ends.
        canvas.drawRoundRect(trackRect, switchHeight / 2, switchWidth / 4, paint);
        // 画滑块
        paint.setColor(Color.WHITE);
        // The knob sits at three quarters of the track width when on and one quarter when off,
        // with a radius of half the height minus 2dp. In a 160 by 80 px track that puts its center
        // at x 120 or 40.
        if (on) {
            canvas.drawCircle(trackRect.left + switchWidth / 4 * 3, trackRect.centerY(), switchHeight / 2 - AppUiUtils.dpToPx(context, 2), paint);
        } else {
            canvas.drawCircle(trackRect.left + switchWidth / 4, trackRect.centerY(), switchHeight / 2 - AppUiUtils.dpToPx(context, 2), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each axis is measured on its own, so the 2:1 ratio holds only when neither spec fixes or
        // caps the size.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }
}
