/*
 * Draws a figure centered in the view on top of the base image: onMeasure records the middle of
 * the view, and onDraw moves the origin there, flips y to point up, and paints a red disc, a white
 * oval, eight white wedges and two axis lines. The disc radius, the oval's half-axes and the wedge
 * shape live in fields set through the public setters. They are given in dp and converted to
 * pixels at draw time. Until the first measure pass sets the center, only the base image is drawn.
 */
package com.ralmenix.device_manager.androidapp.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.InputUtils;

public class surfaceview_test extends AppCompatImageView {

    private Context context;
    private boolean active = false;
    private Paint redPaint;
    /**
     * Fills and also strokes at width 2, so a wedge whose corners lie on one line still shows as a
     * thin white mark.
     */
    private Paint ovalPaint;
    private Paint axisPaint;
    private Paint greenPaint;


    /**
     * -1 means not yet measured; measured values are half the view size and so are never negative.
     */
    private float centerX=-1,centerY=-1;
    /**
     * Sizes in dp. With the zero defaults the oval is empty and each wedge collapses to a 128 dp
     * segment along an axis.
     */
    private float ovalX=0.0f,ovalY = 0.0f,circleR = 128.0f,arrowSpread=0.0f,arrowBase=0.0f;



    /**
     * Inflation from a layout uses this two-argument constructor; it builds the paints from color
     * resources and keeps the screen on while the view is shown.
     */
    public surfaceview_test(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(2);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(context.getResources().getColor(R.color.white));

        ovalPaint = new Paint();
        ovalPaint.setAntiAlias(true);
        ovalPaint.setStrokeWidth(2);
        ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ovalPaint.setColor(context.getResources().getColor(R.color.white));

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(context.getResources().getColor(R.color.red));

        greenPaint = new Paint();
        greenPaint.setAntiAlias(true);
        greenPaint.setStyle(Paint.Style.FILL);
        greenPaint.setColor(context.getResources().getColor(R.color.green));

        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
    }





    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(centerX!=-1&&centerY!=-1) {
            canvas.translate(centerX,centerY);//改变坐标矩阵，原点移到(centerX, centerY)
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1); //翻转y轴，使y轴向上
            canvas.concat(matrix);
            // The rectangle spans ±ovalX by ±ovalY, so those are the oval's half-axes; the disc is
            // painted first and lies beneath the oval.
            RectF oval=new RectF(-InputUtils.dpToPxFloat(context,ovalX),-InputUtils.dpToPxFloat(context,ovalY),InputUtils.dpToPxFloat(context,ovalX),InputUtils.dpToPxFloat(context,ovalY));
            canvas.drawCircle(0, 0, InputUtils.dpToPx(context, circleR), redPaint);
            canvas.drawOval(oval, ovalPaint);

            // A new Path starts at the origin and is closed when filled. This wedge climbs the y
            // axis to arrowBase, goes to x = 128 at height arrowSpread*127.5 + arrowBase, then
            // drops to the x axis. For example, arrowSpread 1 and arrowBase 0 give the triangle
            // (0,0), (128,127.5), (128,0) in dp.
            Path  path1 = new Path();
            path1.lineTo(0, InputUtils.dpToPx(context,arrowBase));
            path1.lineTo(InputUtils.dpToPx(context,128), InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase));
            path1.lineTo(InputUtils.dpToPx(context,128), 0);
            canvas.drawPath(path1, ovalPaint);

            // The same wedge mirrored across y = x by swapping its coordinates.
            Path  path2 = new Path();
            path2.lineTo(InputUtils.dpToPx(context,arrowBase), 0);
            path2.lineTo(InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase), InputUtils.dpToPx(context,128));
            path2.lineTo(0, InputUtils.dpToPx(context,128));
            canvas.drawPath(path2, ovalPaint);

            // The last six paths repeat the first two with x negated, then both negated, then y
            // negated, giving eight wedges symmetric about both axes.
            Path  path3 = new Path();
            path3.lineTo(0, InputUtils.dpToPx(context,arrowBase));
            path3.lineTo(-InputUtils.dpToPx(context,128), InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase));
            path3.lineTo(-InputUtils.dpToPx(context,128), 0);
            canvas.drawPath(path3, ovalPaint);

            Path  path4 = new Path();
            path4.lineTo(-InputUtils.dpToPx(context,arrowBase), 0);
            path4.lineTo(-InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase), InputUtils.dpToPx(context,128));
            path4.lineTo(0, InputUtils.dpToPx(context,128));
            canvas.drawPath(path4, ovalPaint);

            Path  path5 = new Path();
            path5.lineTo(0, -InputUtils.dpToPx(context,arrowBase));
            path5.lineTo(-InputUtils.dpToPx(context,128), -InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase));
            path5.lineTo(-InputUtils.dpToPx(context,128), 0);
            canvas.drawPath(path5, ovalPaint);

            Path  path6 = new Path();
            path6.lineTo(-InputUtils.dpToPx(context,arrowBase), 0);
            path6.lineTo(-InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase), -InputUtils.dpToPx(context,128));
            path6.lineTo(0, -InputUtils.dpToPx(context,128));
            canvas.drawPath(path6, ovalPaint);

            Path  path7 = new Path();
            path7.lineTo(0, -InputUtils.dpToPx(context,arrowBase));
            path7.lineTo(InputUtils.dpToPx(context,128), -InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase));
            path7.lineTo(InputUtils.dpToPx(context,128), 0);
            canvas.drawPath(path7, ovalPaint);

            Path  path8 = new Path();
            path8.lineTo(InputUtils.dpToPx(context,arrowBase), 0);
            path8.lineTo(InputUtils.dpToPx(context,arrowSpread*255.0f/2.0f+arrowBase), -InputUtils.dpToPx(context,128));
            path8.lineTo(0, -InputUtils.dpToPx(context,128));
            canvas.drawPath(path8, ovalPaint);

            // Axis lines are 255 raw pixels each way, not dp, and are drawn last so they lie on
            // top.
            canvas.drawLine(-255, 0, 255, 0, axisPaint);
            canvas.drawLine(0, -255, 0, 255, axisPaint);
        }




    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth() / 2.0f;
        centerY = getMeasuredHeight() / 2.0f;
    }

    /**
     * Setters only store the value; the figure changes on the next onDraw.
     */
    public void setA(float arrowSpread) {
        this.arrowSpread = arrowSpread;
    }

    /**
     * Moves each wedge's inner corner out along its axis and raises its outer corner by the same
     * number of dp.
     */
    public void setB(float arrowBase) {
        this.arrowBase = arrowBase;
    }

    public void setCircleR(float circleR){
        this.circleR = circleR;
    }

    public void setOvalX(float ovalX) {
        this.ovalX = ovalX;
    }

    public void setOvalY(float ovalY) {
        this.ovalY = ovalY;
    }
}
