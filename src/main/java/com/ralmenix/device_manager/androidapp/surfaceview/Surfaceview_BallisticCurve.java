/*
 * Plots a value curve and a current point on a fixed-size axis frame drawn over the image view's
 * own content. Callers supply data through the setters: a list of x keys that is sorted during
 * drawing, a map from x key to value, and the current point (nowX, nowY). onDraw reads all of them
 * on each pass, scaling x keys by 10 dp and values by 2 dp per unit. Nothing beyond the base image
 * is drawn until both center fields differ from -1, and their values are not otherwise used by the
 * drawing. Every setter only stores its argument, so changes appear on the next draw pass.
 */
package com.ralmenix.device_manager.androidapp.surfaceview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.InputUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Surfaceview_BallisticCurve extends AppCompatImageView {

    /**
     * Kept for the dp conversions made throughout onDraw.
     */
    private Context context;
    private Paint curvePaint, yellowPaint, greenPaint, axisPaint, dashPaint;
    /**
     * A value of -1 marks the field as not yet set, and onDraw checks both fields before drawing
     * anything.
     */
    private float centerX = -1, centerY = -1;
    /**
     * The current point is plotted at nowX*10 dp across and nowY/100*200 dp up.
     */
    private int nowX, nowY;
    /**
     * Sorted in place on every draw that has map data, so the list object given to setListX is
     * reordered as well.
     */
    private List<Integer> listX = new ArrayList<>();
    private List<Integer> listY = new ArrayList<>();
    /**
     * Must hold key 0 and every key in listX when drawn, because a missing key returns null and
     * unboxing it throws. A null or empty map skips both the curve and the current-point dot.
     */
    private HashMap<Integer, Integer> valueMap;
    private String s = "";


    public Surfaceview_BallisticCurve(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    public Surfaceview_BallisticCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public Surfaceview_BallisticCurve(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity, and returns null if the chain
     * ends at a non-wrapper context that is not an Activity.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();

        return (context instanceof Activity) ? (Activity) context : null;
    }

    /**
     * Every constructor calls this, so each instance has all five paints before its first draw.
     */
    void initPaints() {
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setTypeface(Typeface.DEFAULT);
        curvePaint.setStrokeWidth(2);
        curvePaint.setColor(getResources().getColor(R.color.Using_color));

        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPaint.setTypeface(Typeface.DEFAULT);
        yellowPaint.setStrokeWidth(2);
        yellowPaint.setColor(getResources().getColor(R.color.yellow));

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setTypeface(Typeface.DEFAULT);
        greenPaint.setStrokeWidth(2);
        greenPaint.setColor(getResources().getColor(R.color.green));

        //画坐标轴
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.FILL);
        axisPaint.setStrokeWidth(2);
        axisPaint.setColor(getResources().getColor(R.color.darkgray));
        // The text size only affects the "0" origin label, which is drawn with this paint.
        axisPaint.setTextSize(getResources().getDimension(R.dimen.small_text_size));

        //画虚线
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(getResources().getColor(R.color.darkgray));
        // The dash pattern is 20 px on and 10 px off with phase 1, and it is used for the guide
        // lines to the current point.
        DashPathEffect effects = new DashPathEffect(new float[]{20, 10}, 1);
        dashPaint.setPathEffect(effects);

        this.setFocusable(true);
        this.setClickable(true);
        this.setFocusableInTouchMode(true);
        // 保持屏幕常亮
        this.setKeepScreenOn(true);
    }

    public List<Integer> getListX() {
        return listX;
    }

    public List<Integer> getListY() {
        return listY;
    }

    public int getNowX() {
        return nowX;
    }

    public int getNowY() {
        return nowY;
    }

    public float getmCenterX() {
        return centerX;
    }

    public float getmCenterY() {
        return centerY;
    }

    public HashMap<Integer, Integer> getmHashMap() {
        return valueMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While either center field is still -1, only the underlying image is shown.
        if (centerX != -1 && centerY != -1) {
            // Places the origin 20 dp right of and 230 dp below the view's top-left corner, which
            // leaves room for the 20 dp negative stubs of the axes.
            canvas.translate(InputUtils.dpToPx(context, 20), InputUtils.dpToPx(context, 230));
            Matrix matrix = new Matrix();
            // Flips y so that larger values go up the screen. From here on, every y coordinate is
            // measured upward from the origin.
            matrix.postScale(1, -1);
            canvas.concat(matrix);
            canvas.drawPoint(0, 0, yellowPaint);
            // Each axis runs from -20 dp to 230 dp. Arrowheads 10 dp wide and 5 dp long close off
            // the 230 dp ends.
            canvas.drawLine(-InputUtils.dpToPx(context, 20), 0, InputUtils.dpToPx(context, 230), 0, axisPaint);
            canvas.drawLine(0, -InputUtils.dpToPx(context, 20), 0, InputUtils.dpToPx(context, 230), axisPaint);
            canvas.drawText("0", -InputUtils.dpToPx(context, 10), -InputUtils.dpToPx(context, 5), axisPaint);
            Path path = new Path();
            path.moveTo(0, InputUtils.dpToPx(context, 230));
            path.lineTo(-InputUtils.dpToPx(context, 5), InputUtils.dpToPx(context, 225));
            path.lineTo(InputUtils.dpToPx(context, 5), InputUtils.dpToPx(context, 225));
            path.lineTo(0, InputUtils.dpToPx(context, 230));
            canvas.drawPath(path, axisPaint);
            Path path1 = new Path();
            path1.moveTo(InputUtils.dpToPx(context, 230), 0);
            path1.lineTo(InputUtils.dpToPx(context, 225), InputUtils.dpToPx(context, 5));
            path1.lineTo(InputUtils.dpToPx(context, 225), -InputUtils.dpToPx(context, 5));
            path1.lineTo(InputUtils.dpToPx(context, 230), 0);
            canvas.drawPath(path1, axisPaint);
            // The dashed guide goes from the point's x mark straight up and then across to the y
            // axis. For example, nowX=5 and nowY=50 give x = 50 dp and y = 50/100*20*10 = 100 dp.
            Path path3 = new Path();
            path3.moveTo(InputUtils.dpToPx(context, nowX * 10), 0);
            // The float cast keeps the fraction. In int arithmetic, 50/100 would become 0.
            path3.lineTo(InputUtils.dpToPx(context, nowX * 10), InputUtils.dpToPx(context, (float) nowY / 100 * 20 * 10));
            path3.lineTo(0, InputUtils.dpToPx(context, (float) nowY / 100 * 20 * 10));
            canvas.drawPath(path3, dashPaint);
            // Each axis marker is skipped when its coordinate is zero.
            if (nowX != 0) {
                canvas.drawCircle(InputUtils.dpToPx(context, nowX * 10), 0, InputUtils.dpToPx(context, 4), greenPaint);
            }
            if (nowY != 0) {
                canvas.drawCircle(0, InputUtils.dpToPx(context, (float) nowY / 100 * 20 * 10), InputUtils.dpToPx(context, 4), yellowPaint);
            }
            // The curve and the dot on it need at least one map entry.
            if (valueMap != null && valueMap.size() > 0) {
                //对X的list进行排序
                Comparator cmp = new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int x1 = (Integer) o1;
                        int x2 = (Integer) o2;
                        if (x1 < x2) {
                            return -1;
                        }
                        if (x1 == x2) {
                            return 0;
                        }
                        if (x1 > x2) {
                            return 1;
                        }
                        return 0;
                    }
                };
                // Sorts the same list object that getListX returns.
                Collections.sort(listX, cmp);
                // Draws size-1 segments between neighbouring sorted keys, so fewer than two keys
                // draws no line.
                for (int i = 0; i < listX.size() - 1; i++) {
                    // The first segment starts at x=0 using valueMap.get(0), not at listX.get(0).
                    // For example, keys [10,0,5] with values {0:20, 5:50, 10:30} sort to [0,5,10]
                    // and draw (0,40dp)→(50dp,100dp), then (50dp,100dp)→(100dp,60dp).
                    if (i == 0) {
                        canvas.drawLine(0, InputUtils.dpToPx(context, valueMap.get(0) / 100f * 200), InputUtils.dpToPx(context, listX.get(i + 1) * 10), InputUtils.dpToPx(context, valueMap.get(listX.get(i + 1)) / 100f * 200), axisPaint);
                    } else {
                        canvas.drawLine(InputUtils.dpToPx(context, listX.get(i) * 10), InputUtils.dpToPx(context, valueMap.get(listX.get(i)) / 100f * 200), InputUtils.dpToPx(context, listX.get(i + 1) * 10), InputUtils.dpToPx(context, valueMap.get(listX.get(i + 1)) / 100f * 200), axisPaint);
                    }
                }
                // The dot is drawn in the curve color only when the current point is away from the
                // origin.
                if (nowX != 0 || nowY != 0) {
                    canvas.drawCircle(InputUtils.dpToPx(context, nowX * 10), InputUtils.dpToPx(context, (float) nowY / 100 * 20 * 10), InputUtils.dpToPx(context, 4), curvePaint);
                }
            }

        }
    }

    /**
     * Defers entirely to the image view. The drawing uses fixed dp offsets whatever size is
     * measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the reference, and onDraw later sorts it in place.
     */
    public void setListX(List<Integer> listX) {
        this.listX = listX;
    }

    public void setListY(List<Integer> listY) {
        this.listY = listY;
    }

    public void setNowX(int nowX) {
        this.nowX = nowX;
    }

    public void setNowY(int nowY) {
        this.nowY = nowY;
    }

    /**
     * Any value other than -1 enables drawing, provided the y field is also set.
     */
    public void setmCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setmCenterY(float centerY) {
        this.centerY = centerY;
    }


    /**
     * Stored by reference, so later changes to the map show up on the next draw.
     */
    public void setmHashMap(HashMap<Integer, Integer> valueMap) {
        this.valueMap = valueMap;
    }

}
