/*
 * An image view that, once both center coordinates are set, paints three concentric circles: a
 * full accent disc of radiusDp, a gray disc shrunk by the outer ring value, and an accent disc
 * grown by the inner ring value. Callers set the ring values and center through the setters and
 * read them back through the getters. The circles are centered radiusDp in from the top-left
 * corner, not at the stored center.
 */
package com.ralmenix.device_manager.newapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class DeadZone extends android.support.v7.widget.AppCompatImageView {
    private Context context;
    private Paint accentPaint;
    private Paint grayPaint;
    /**
     * Radius in dp of the outer accent disc, and also the offset from the top-left corner to the
     * circles' common center.
     */
    private float radiusDp = 150;

    // 视图的中心点x
    private float centerX = -1;
    // 视图的中心点y
    private float centerY = -1;
    private float innerRing;
    private float outerRing;

    public DeadZone(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DeadZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DeadZone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        accentPaint = new Paint();
        // 获取画笔，让其消除边缘锯齿 (会有一些性能的耗损)
        accentPaint.setAntiAlias(true);
        // 画笔的粗细
        accentPaint.setStrokeWidth(2);
        // 画笔的类型
        accentPaint.setStyle(Paint.Style.FILL);
        // 颜色
        accentPaint.setColor(context.getResources().getColor(R.color.Using_color));
        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setStrokeWidth(2);
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(context.getResources().getColor(R.color.upload_text_gray));
        // Focusable, clickable, and keeps the screen on while it is shown.
        setFocusable(true);
        //设置可触摸
        setClickable(true);
        //设置焦点可触摸模式
        setFocusableInTouchMode(true);
        // 设置屏幕长亮
        setKeepScreenOn(true);
    }

    public float getmCenterX() {
        return centerX;
    }

    public float getmCenterY() {
        return centerY;
    }

    public float getmInnerRing() {
        return innerRing;
    }

    public float getmOuterRing() {
        return outerRing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 未设置中心点时不绘制
        if (centerX == -1 || centerY == -1) {
            return;
        }
        // 先画外环
        // 首先将canvas的原点移到圆心
        canvas.translate(AppUiUtils.dpToPx(context, radiusDp), AppUiUtils.dpToPx(context, radiusDp));
        // 对称变换，上下翻转
        Matrix matrix = new Matrix();
        // 以原点为轴线
        matrix.postScale(1, -1);
        // 将矩阵放入，对中心点的坐标数据进行缩放
        canvas.concat(matrix);
        // 第一个参数(x轴),第二个参数(y轴),第三个参数(半径),第四个参数 画笔
        canvas.drawCircle(0, 0, AppUiUtils.dpToPx(context, radiusDp), accentPaint);
        // Drawn over the full disc with a radius of 150 - outerRing * 3 / 10 dp. For example,
        // outerRing 100 gives 120dp, leaving a 30dp accent band outside it.
        canvas.drawCircle(0, 0, AppUiUtils.dpToPx(context, 150 - outerRing * 3 / 10), grayPaint);
        // Drawn last with a radius of innerRing * 3 / 10 dp; for example, innerRing 50 gives 15dp.
        // If it is larger than the gray radius, it covers the gray disc entirely.
        canvas.drawCircle(0, 0, AppUiUtils.dpToPx(context, (innerRing * 3) / 10), accentPaint);
    }

    /**
     * The setters only store values: the view redraws only when invalidated, and onDraw skips all
     * drawing while either center is still -1.
     */
    public void setmCenterX(float mCenterX) {
        this.centerX = mCenterX;
    }

    public void setmCenterY(float mCenterY) {
        this.centerY = mCenterY;
    }

    public void setmInnerRing(float mInnerRing) {
        this.innerRing = mInnerRing;
    }

    public void setmOuterRing(float mOuterRing) {
        this.outerRing = mOuterRing;
    }
}
