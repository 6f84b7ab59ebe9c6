/*
 * Draws a circular diagram centred 128 dp into the view: a gray disc, a red oval, and a band along
 * both axes that widens toward the rim, all clipped to a circle of radius circleR dp. The band's
 * half-width is offset at the centre and grows by spread*255/2 dp at 128 dp out. These values come
 * from setB and setA. setmSpecialFlag paints the band gray instead of the main color. Drawing
 * begins once setCenter receives an x other than -1, and each setter only stores a value for the
 * next onDraw pass.
 */
package com.ralmenix.device_manager.androidapp.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.InputUtils;

public class Surfaceview_DeadZone extends AppCompatImageView {
    private Context context;
    private boolean flag = false;
    private float centerX = -1, centerY = -1;
    private float ovalX = 0, ovalY = 0;
    /**
     * The default radius of 128 matches the 128 dp reach of the band, so the default clip leaves
     * the band at full length.
     */
    private float circleR = 128, spread = 0, offset = 0;
    private boolean specialFlag = false;

    private Paint strokePaint;// 空心画笔
    private Paint fillPaint;
    private Paint redPaint;
    private Paint greenPaint;
    private Paint grayPaint;


    public Surfaceview_DeadZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(context.getResources().getColor(R.color.main_color));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(context.getResources().getColor(R.color.main_color));
        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(2);
        redPaint.setColor(context.getResources().getColor(R.color.red));
        greenPaint = new Paint();
        greenPaint.setAntiAlias(true);
        greenPaint.setStyle(Paint.Style.FILL);
        greenPaint.setColor(context.getResources().getColor(R.color.green));
        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setStrokeWidth(2);
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(context.getResources().getColor(R.color.darkgray));

        this.setFocusable(true);
        this.setClickable(true);
        this.setFocusableInTouchMode(true);
        // 保持屏幕常亮
        this.setKeepScreenOn(true);
    }


    // Both center values take x; y is not used.
    public void setCenter(float x, float y) {
        centerX = x;
        centerY = x;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adds anti-aliasing and bitmap filtering to every paint used on this canvas, and clears
        // no flags.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (centerX != -1 && centerY != -1) {
            // The origin sits 128 dp right and down, the centre of a 256 dp square.
            canvas.translate(InputUtils.dpToPx(context, 128), InputUtils.dpToPx(context, 128));
            Matrix matrix = new Matrix();
            // Flips y so that positive y points up. Each band piece below then differs from its
            // mirror only in the signs of its coordinates.
            matrix.postScale(1, -1);
            canvas.concat(matrix);
            Path path = new Path();
            path.addCircle(0, 0, InputUtils.dpToPx(context, circleR), Path.Direction.CCW);
            // The clip is set before any shape is drawn, so the disc, oval, band and axes are all
            // cut at radius circleR dp.
            canvas.clipPath(path);
            canvas.save();
            // Half-width ovalX and half-height ovalY in dp around the origin. The defaults of 0
            // give an empty rectangle.
            RectF rectF = new RectF(-InputUtils.dpToPxFloat(context, ovalX), -InputUtils.dpToPxFloat(context, ovalY),
                    InputUtils.dpToPxFloat(context, ovalX), InputUtils.dpToPxFloat(context, ovalY));
            // Draw order is disc, then oval, then band, then axes. Later shapes cover earlier ones
            // where they overlap.
            canvas.drawCircle(0, 0, InputUtils.dpToPx(context, circleR), grayPaint);
            canvas.drawOval(rectF, redPaint);
            // Each of p1 to p8 begins at the origin, because a new Path with no moveTo starts at
            // (0,0), and drawPath fills the closed shape. p1 is the half-strip above the +x axis:
            // offset dp tall at the centre, rising to spread*255/2+offset at x=128 dp. For
            // example, spread 0.2 and offset 10 give 0.2*255/2 = 25.5, plus 10 = 35.5 dp.
            Path p1 = new Path();
            p1.lineTo(0, InputUtils.dpToPx(context, offset));
            p1.lineTo(InputUtils.dpToPx(context, 128), InputUtils.dpToPx(context, (spread * 255 / 2) + offset));
            p1.lineTo(InputUtils.dpToPx(context, 128), 0);
            if (specialFlag) {
                canvas.drawPath(p1, grayPaint);
            } else {
                canvas.drawPath(p1, fillPaint);
            }


            // p1 mirrored across the diagonal: the half-strip right of the +y axis.
            Path p2 = new Path();
            p2.lineTo(InputUtils.dpToPx(context, offset), 0);
            p2.lineTo(InputUtils.dpToPx(context, (spread * 255 / 2) + offset), InputUtils.dpToPx(context, 128));
            p2.lineTo(0, InputUtils.dpToPx(context, 128));
            if (specialFlag) {
                canvas.drawPath(p2, grayPaint);
            } else {
                canvas.drawPath(p2, fillPaint);
            }


            // The half-strip above the -x axis.
            Path p3 = new Path();
            p3.lineTo(0, InputUtils.dpToPx(context, offset));
            p3.lineTo(-InputUtils.dpToPx(context, 128), InputUtils.dpToPx(context, (spread * 255 / 2) + offset));
            p3.lineTo(-InputUtils.dpToPx(context, 128), 0);
            if (specialFlag) {
                canvas.drawPath(p3, grayPaint);
            } else {
                canvas.drawPath(p3, fillPaint);
            }

            // The half-strip left of the +y axis.
            Path p4 = new Path();
            p4.lineTo(-InputUtils.dpToPx(context, offset), 0);
            p4.lineTo(-InputUtils.dpToPx(context, (spread * 255 / 2) + offset), InputUtils.dpToPx(context, 128));
            p4.lineTo(0, InputUtils.dpToPx(context, 128));
            if (specialFlag) {
                canvas.drawPath(p4, grayPaint);
            } else {
                canvas.drawPath(p4, fillPaint);
            }

            // The half-strip below the -x axis.
            Path p5 = new Path();
            p5.lineTo(0, -InputUtils.dpToPx(context, offset));
            p5.lineTo(-InputUtils.dpToPx(context, 128), -InputUtils.dpToPx(context, (spread * 255 / 2) + offset));
            p5.lineTo(-InputUtils.dpToPx(context, 128), 0);
            if (specialFlag) {
                canvas.drawPath(p5, grayPaint);
            } else {
                canvas.drawPath(p5, fillPaint);
            }

            // The half-strip left of the -y axis.
            Path p6 = new Path();
            p6.lineTo(-InputUtils.dpToPx(context, offset), 0);
            p6.lineTo(-InputUtils.dpToPx(context, (spread * 255 / 2) + offset), -InputUtils.dpToPx(context, 128));
            p6.lineTo(0, -InputUtils.dpToPx(context, 128));
            if (specialFlag) {
                canvas.drawPath(p6, grayPaint);
            } else {
                canvas.drawPath(p6, fillPaint);
            }

            // The half-strip below the +x axis.
            Path p7 = new Path();
            p7.lineTo(0, -InputUtils.dpToPx(context, offset));
            p7.lineTo(InputUtils.dpToPx(context, 128), -InputUtils.dpToPx(context, (spread * 255 / 2) + offset));
            p7.lineTo(InputUtils.dpToPx(context, 128), 0);
            if (specialFlag) {
                canvas.drawPath(p7, grayPaint);
            } else {
                canvas.drawPath(p7, fillPaint);
            }

            // The half-strip right of the -y axis, which completes the eight pieces.
            Path p8 = new Path();
            p8.lineTo(InputUtils.dpToPx(context, offset), 0);
            p8.lineTo(InputUtils.dpToPx(context, (spread * 255 / 2) + offset), -InputUtils.dpToPx(context, 128));
            p8.lineTo(0, -InputUtils.dpToPx(context, 128));
            if (specialFlag) {
                canvas.drawPath(p8, grayPaint);
            } else {
                canvas.drawPath(p8, fillPaint);
            }

            // The axis lines are drawn last, over the band, and reach 128 dp each way before the
            // clip applies.
            canvas.drawLine(-InputUtils.dpToPx(context, 128), 0, InputUtils.dpToPx(context, 128), 0, fillPaint);
            canvas.drawLine(0, -InputUtils.dpToPx(context, 128), 0, InputUtils.dpToPx(context, 128), fillPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The band's extra half-width at 128 dp out is a*255/2 dp.
     */
    public void setA(float a) {
        this.spread = a;
    }

    /**
     * The band's half-width at the centre in dp, which is also added at the rim.
     */
    public void setB(float b) {
        this.offset = b;
    }

    /**
     * Radius in dp of both the clip circle and the disc.
     */
    public void setCircleR(float r) {
        this.circleR = r;
    }

    /**
     * Half-width of the oval in dp.
     */
    public void setOvalX(float x) {
        this.ovalX = x;
    }

    /**
     * Half-height of the oval in dp.
     */
    public void setOvalY(float y) {
        this.ovalY = y;
    }

    /**
     * When true, the band is drawn with the gray paint.
     */
    public void setmSpecialFlag(boolean specialFlag) {
        this.specialFlag = specialFlag;
    }


}
