/*
 * Draws over the image a 120-degree arc on the right-hand side of a box given through setRect,
 * highlights the segment between two percentage points on it, and marks each point with a dot.
 * setRect must be called before the first draw, since onDraw reads the rectangle without a check.
 * The setters only store values, so changes show on the next redraw.
 */
package com.ralmenix.device_manager.newapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class TriggerArc extends android.support.v7.widget.AppCompatImageView {

    /**
     * Set through setmHeight and setmWidth; onDraw reads neither.
     */
    private int height;
    private int width;
    /**
     * Positions as percentages along the arc: 0 is its start at 300 degrees and 100 its end.
     */
    private int leftPoint;
    private int rightPoint;

    private android.graphics.Paint backgroundArcPaint = new Paint();
    private Paint progressArcPaint = new Paint();
    private Paint dotPaint = new Paint();

    private RectF rect;

    public TriggerArc(Context context) {
        super(context);
        initPaints();
    }

    public TriggerArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TriggerArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Both arcs use 10-pixel strokes. The dot paint fills, so its stroke width does not change the
     * circles.
     */
    private void initPaints() {
        backgroundArcPaint = new Paint();
        backgroundArcPaint.setAntiAlias(true);
        backgroundArcPaint.setStrokeWidth(10);
        backgroundArcPaint.setStyle(Paint.Style.STROKE);
        backgroundArcPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStrokeWidth(10);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setColor(getResources().getColor(R.color.colorAccent));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(2);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public RectF getRect() {
        return rect;
    }

    public int getmHeight() {
        return height;
    }

    public int getmWidth() {
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制圆弧
        RectF mArcRectF = new RectF(rect.left - AppUiUtils.dpToPx(getContext(), 5), rect.top - AppUiUtils.dpToPx(getContext(), 2), rect.right - AppUiUtils.dpToPx(getContext(), 5), rect.bottom - AppUiUtils.dpToPx(getContext(), 5));
        Path mArcPath = new Path();
        mArcPath.addArc(mArcRectF, 300, 120);
        canvas.drawPath(mArcPath, this.backgroundArcPaint);
        //绘制进度圆弧
        Path mFlowProgressPath = new Path();
        // Each point is 1.2°. For example, leftPoint 10 and rightPoint 91 give a start of 312° and
        // a sweep of 120 - 12 - 10.8 = 97.2°.
        mFlowProgressPath.addArc(mArcRectF, (float) (300 + leftPoint * (120 / 100.0)), (float) (120 - leftPoint * (120 / 100.0) - (100 - rightPoint) * (120 / 100.0)));
        canvas.drawPath(mFlowProgressPath, this.progressArcPaint);
        //根据当前进度，计算出游标的位置
        PathMeasure pathMeasure = new PathMeasure(mArcPath, false);
        float measureLength = pathMeasure.getLength();
        float[] pos1 = new float[2];
        float[] tan1 = new float[2];
        float[] pos2 = new float[2];
        float[] tan2 = new float[2];
        //获取当前位置的坐标以及趋势值
        pathMeasure.getPosTan(leftPoint * measureLength / 100, pos1, tan1);
        pathMeasure.getPosTan(measureLength * rightPoint / 100, pos2, tan2);
        // Dots have a 4dp radius and are drawn last, so they sit on top of both arcs.
        canvas.drawCircle(pos1[0], pos1[1], AppUiUtils.dpToPx(getContext(), 4), dotPaint);
        canvas.drawCircle(pos2[0], pos2[1], AppUiUtils.dpToPx(getContext(), 4), dotPaint);
    }


    /**
     * No invalidate here; the new value shows on the next draw.
     */
    public void setLeftPoint(int leftPoint) {
        this.leftPoint = leftPoint;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setRightPoint(int rightPoint) {
        this.rightPoint = rightPoint;
    }

    public void setmHeight(int mHeight) {
        this.height = mHeight;
    }

    public void setmWidth(int mWidth) {
        this.width = mWidth;
    }
}
