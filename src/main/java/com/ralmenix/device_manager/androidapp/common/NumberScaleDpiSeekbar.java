/*
 * Seek bar that shows its current value in a bubble bitmap floating above the thumb, with min and
 * max labels at the top corners, or two fixed caption strings instead. The shown value is progress
 * * range + realityMin, and the max is reset to last on every draw. init loads the bubble, builds
 * both paints and then widens the padding so the bubble fits. The overridden setPadding lets
 * padding change only inside applyPadding.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

/**
 * Description: 在拖点上方显示当前数值的进度条
 */

public class NumberScaleDpiSeekbar extends AppCompatSeekBar {
    /**
     * Gate for setPadding. Field initializers run after super returns, so during the super
     * constructor this reads false and any padding set there is dropped; applyPadding closes it
     * again after its own call.
     */
    private boolean allowPaddingUpdate = true;
    private Paint textPaint;
    private Paint labelPaint;
    private Resources resources;
    private String progressText;
    private Bitmap bitmap;
    private float textWidth;
    private float bitmapWidth;
    private float bitmapHeight;
    private int measuredWidth;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int textPaddingLeft;
    private int textPaddingTop;
    private int imagePaddingLeft;
    private int imagePaddingTop;
    /**
     * Starting size in pixels for both paints; setTextSize later changes only textPaint.
     */
    private float textSize = 20;
    /**
     * Value step per progress unit; together with realityMin it maps progress to the shown number.
     */
    private int range;
    /**
     * Becomes the bar's max at each draw, overriding any setMax call; a progress equal to it
     * counts as the right end.
     */
    private int last;
    private int realityMin;
    private int realityMax;
    /**
     * When both start and end are non-empty, they replace the bubble and the numeric labels.
     */
    private String start;
    private String end;

    public NumberScaleDpiSeekbar(Context context) {
        super(context);
        init();
    }

    public NumberScaleDpiSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberScaleDpiSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setColor(resources.getColor(R.color.main_color));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTypeface(Typeface.DEFAULT);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(resources.getColor(R.color.white));
    }

    private void loadBitmap() {
        // A missing or undecodable resource gives null, so both sizes fall back to 0 and no extra
        // padding is added.
        bitmap = BitmapFactory.decodeResource(resources, R.mipmap.popwindow_bg);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            bitmapWidth = 0f;
            bitmapHeight = 0f;
        }
    }

    private void applyPadding() {
        // The top gains the full bubble height so the bubble fits above the track; left and right
        // each gain half its width so a bubble centred on the thumb stays inside the view at
        // either end.
        int top = paddingTop + getBitmapHeigh();
        int left = paddingLeft + getBitmapWidth() / 2;
        int right = paddingRight + getBitmapWidth() / 2;
        int bottom = paddingBottom;
        allowPaddingUpdate = true;
        setPadding(left, top, right, bottom);
        allowPaddingUpdate = false;
    }

    private int getBitmapHeigh() {
        return (int) Math.ceil(bitmapHeight);
    }

    private int getBitmapWidth() {
        return (int) Math.ceil(bitmapWidth);
    }

    private float getTextHei() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // onDraw uses a quarter of this to nudge the value's baseline down toward the bubble's
        // centre.
        return (float) Math.ceil(fm.descent - fm.top) + 2;
    }

    public void init() {
        // Order matters: loadBitmap and initPaints read resources, and applyPadding needs the
        // bitmap size from loadBitmap.
        resources = this.getResources();
        loadBitmap();
        initPaints();
        applyPadding();
    }

    public Bitmap getBm() {
        return bitmap;
    }

    public String getEnd() {
        return end;
    }

    public int getImagepaddingleft() {
        return imagePaddingLeft;
    }

    public int getImagepaddingtop() {
        return imagePaddingTop;
    }

    public int getLast() {
        return last;
    }

    public int getRang() {
        return range;
    }

    public int getRealityMax() {
        return realityMax;
    }

    public int getRealityMin() {
        return realityMin;
    }

    public String getStart() {
        return start;
    }

    public int getTextpaddingleft() {
        return textPaddingLeft;
    }

    public int getTextpaddingtop() {
        return textPaddingTop;
    }

    public float getTextsize() {
        return textSize;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // The max is forced to last before any position is computed, so the fractions below
            // always use it.
            setMax(last);
            // For example, progress 3, range 50 and realityMin 100 give "250".
            progressText = getProgress() * range + realityMin + "";

            textWidth = textPaint.measureText(progressText);
            Rect rect = getProgressDrawable().getBounds();
            // Integer math, so when getMax() is 0 it throws and the catch ends the draw. A 600 px
            // track at progress 5 of 10 gives 300. Because applyPadding added half the bubble
            // width to the left padding, the bubble's centre lands on the thumb.
            float bitmapX = rect.width() * getProgress() / getMax() + imagePaddingLeft + paddingLeft;
            float bitmapY = (float) imagePaddingTop + paddingTop;
            // Starts from the bubble's left edge, adds half the bubble width and subtracts half
            // the text width, which centres the text horizontally in the bubble.
            float textX = rect.width() * getProgress() / getMax() + bitmapWidth / (float) 2 - textWidth / (float) 2 + textPaddingLeft + paddingLeft;
            // The baseline sits at the bubble's vertical middle plus a quarter of the text height,
            // minus 2 px, so the digits sit roughly centred.
            float textY = (float) textPaddingTop + bitmapY + bitmapHeight / (float) 2 + getTextHei() / (float) 4 - (float) 2;
            if (!StringUtils.isEmpty(start) && !StringUtils.isEmpty(end)) {
                // The captions sit 20 dp in from the left edge and from the track's right edge,
                // with their baseline 20 dp from the top.
                canvas.drawText(start, InputUtils.dpToPxFloat(getContext(), 20.0F), InputUtils.dpToPxFloat(getContext(), 20.0F), labelPaint);
                canvas.drawText(end, rect.width() - InputUtils.dpToPxFloat(getContext(), 20.0F), InputUtils.dpToPxFloat(getContext(), 20.0F), labelPaint);
            } else {
                canvas.drawBitmap(bitmap, bitmapX, bitmapY, textPaint);
                canvas.drawText(progressText, textX, textY, textPaint);
                // At progress 0 only the max label is drawn, at last only the min label, and both
                // elsewhere, which leaves empty the corner the bubble is passing.
                if (getProgress() == 0) {
                    // The max label starts 10 dp in from the track's right edge, not 20 dp.
                    canvas.drawText(realityMax + "", rect.width() - InputUtils.dpToPxFloat(getContext(), 10.0F), InputUtils.dpToPxFloat(getContext(), 20.0F), labelPaint);
                } else if (getProgress() == last) {
                    canvas.drawText(realityMin + "", InputUtils.dpToPxFloat(getContext(), 20.0F), InputUtils.dpToPxFloat(getContext(), 20.0F), labelPaint);
                } else {
                    canvas.drawText(realityMin + "", InputUtils.dpToPxFloat(getContext(), 20.0F), InputUtils.dpToPxFloat(getContext(), 20.0F), labelPaint);
                    canvas.drawText(realityMax + "", rect.width() - InputUtils.dpToPxFloat(getContext(), 10.0F), InputUtils.dpToPxFloat(getContext(), 20.0F), labelPaint);
                }
            }
        } catch (Exception e) {
            // Any failure while drawing is printed and the rest of the frame is skipped; the track
            // the superclass already drew stays.
            e.printStackTrace();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the width offered by the parent's spec, not the width actually measured.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setBitmap(int imageId) {
        // Same sizing as loadBitmap, then the padding is recomputed so a bigger or smaller bubble
        // still fits.
        bitmap = BitmapFactory.decodeResource(resources, imageId);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            bitmapWidth = 0f;
            bitmapHeight = 0f;
        }
        applyPadding();
    }

    public void setBm(Bitmap bm) {
        // Replaces only the bitmap: sizes and padding keep the previous bubble's values, so this
        // one is placed as if it had that size.
        bitmap = bm;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setLast(int last) {
        this.last = last;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Any call made outside applyPadding is dropped, so padding can't be changed from outside
        // this class.
        if (allowPaddingUpdate) {
            super.setPadding(left, top, right, bottom);
        }
    }

    public void setRang(int range) {
        this.range = range;
    }

    public void setRealityMax(int realityMax) {
        this.realityMax = realityMax;
    }

    public void setRealityMin(int realityMin) {
        this.realityMin = realityMin;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setTextColor(int color) {
        // Changes only the value text; labelPaint keeps its colour, and labelPaint also keeps its
        // init-time size when setTextSize is called.
        textPaint.setColor(color);
    }

    public void setTextSize(float textsize) {
        textSize = textsize;
        textPaint.setTextSize(textsize);
        invalidate();
    }
}
