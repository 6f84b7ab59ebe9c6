/*
 * A seek bar that draws a bubble bitmap above the thumb showing the mapped value, plus small min
 * and max labels at the track ends, or instead fixed start and end labels when both are set. The
 * caller configures it through setters: last becomes the bar's max on every draw, and each step is
 * worth range units above realityMin. Padding is computed internally from the bubble's size so the
 * bubble fits above and beside the track, and other setPadding calls are ignored.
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

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

public class NumberScaleSeekbar extends AppCompatSeekBar {
    private int realityMin;
    private int realityMax;
    private int range;
    private int last;
    private Bitmap bitmap;
    private Paint textPaint;
    private Paint labelPaint;
    private float textSize = 20;
    private String progressText;
    private int topOffset, leftOffset, rightOffset, bottomOffset;
    private int textPaddingLeft, textPaddingTop;
    private int imagePaddingLeft, imagePaddingTop;
    private float textWidth;
    private float bitmapWidth, bitmapHeight;
    private Resources resources;
    private String start;
    private String end;
    /**
     * setPadding only reaches the view while this is true; updatePadding raises it around its own
     * call, so after init any other setPadding call has no effect.
     */
    private boolean applyPadding = true;//just allow set padding inner

    public NumberScaleSeekbar(Context context) {
        super(context);
        init();
    }

    public NumberScaleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberScaleSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        resources = getResources();
        loadBitmap();
        initPaints();
        updatePadding();//update once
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
        bitmap = BitmapFactory.decodeResource(resources, R.mipmap.popwindow_bg);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            bitmapWidth = 0;
            bitmapHeight = 0;
        }
    }

    /**
     * Reserves room for the bubble: its height on top and half its width on each side, so the
     * whole bubble stays inside the view with the thumb at either end. Example: a 60x40 bitmap
     * with zero offsets gives padding left 30, top 40, right 30, bottom 0.
     */
    private void updatePadding() {
        int top = getBitmapHeigh() + topOffset;
        int left = getBitmapWidth() / 2 + leftOffset;
        int right = getBitmapWidth() / 2 + rightOffset;
        int bottom = bottomOffset;
        applyPadding = true;
        setPadding(left, top, right, bottom);
        applyPadding = false;
    }

    private int getBitmapHeigh() {
        return (int) Math.ceil(bitmapHeight);
    }

    private int getBitmapWidth() {
        return (int) Math.ceil(bitmapWidth);
    }

    /**
     * Height from the top of the tallest glyph to the descent, rounded up, plus 2 px; onDraw uses
     * a quarter of it to center the value text vertically in the bubble.
     */
    private float getTextHei() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return (float) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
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
            // Max is reset to last on every frame, so setLast takes effect on the next draw. With
            // last at 0, the integer divisions below throw ArithmeticException, which the catch
            // prints, leaving only the base bar drawn.
            setMax(last);
            // The shown value is progress × range + realityMin; for example, realityMin 10, range
            // 5 and progress 3 give "25".
            progressText = (getProgress() * range + realityMin) + "";
            textWidth = textPaint.measureText(progressText); //measure text width
            Rect bounds = getProgressDrawable().getBounds();
            // Integer arithmetic places the bubble at the fraction progress/max of the track
            // width: width 300, progress 3 and max 10 give 90, plus the padding and offset.
            float x = bounds.width() * getProgress() / getMax() + imagePaddingLeft + leftOffset;
            float y = imagePaddingTop + topOffset;
            // Centers the text on the bubble by adding half the bitmap width and subtracting half
            // the measured text width.
            float textX = bounds.width() * getProgress() / getMax() + bitmapWidth / 2 - textWidth / 2 + textPaddingLeft + leftOffset;
            float textY = textPaddingTop + y + bitmapHeight / 2 + getTextHei() / 4 - 2;

            // When both start and end are non-empty, only those two labels are drawn, 20 dp from
            // the top, and the bubble and numeric labels are skipped.
            if (!StringUtils.isEmpty(start) && !StringUtils.isEmpty(end)) {
                canvas.drawText(start, getThumb().getBounds().width() / 2 + InputUtils.dpToPxFloat(getContext(), 3), InputUtils.dpToPxFloat(getContext(), 20), labelPaint);
                canvas.drawText(end, bounds.right, InputUtils.dpToPxFloat(getContext(), 20), labelPaint);
            } else {
                canvas.drawBitmap(bitmap, x, y, textPaint);
                canvas.drawText(progressText, textX, textY, textPaint);
                // The end label under the thumb is hidden: at progress 0 only realityMax is drawn
                // on the right, at last only realityMin is drawn on the left, and in between both
                // are drawn.
                if (getProgress() == 0) {
                    canvas.drawText(realityMax + "", bounds.right, InputUtils.dpToPxFloat(getContext(), 20), labelPaint);
                } else {
                    if (getProgress() == last) {
                        canvas.drawText(realityMin + "", getThumb().getBounds().width() / 2 + InputUtils.dpToPxFloat(getContext(), 3), InputUtils.dpToPxFloat(getContext(), 20), labelPaint);
                    } else {
                        canvas.drawText(realityMin + "", getThumb().getBounds().width() / 2 + InputUtils.dpToPxFloat(getContext(), 3), InputUtils.dpToPxFloat(getContext(), 20), labelPaint);
                        canvas.drawText(realityMax + "", bounds.right, InputUtils.dpToPxFloat(getContext(), 20), labelPaint);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Replaces the bubble and recomputes its size and padding; an undecodable resource leaves the
     * sizes at 0, so the padding falls back to the offsets alone.
     */
    public void setBitmap(int resourceId) {
        bitmap = BitmapFactory.decodeResource(resources, resourceId);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            bitmapWidth = 0;
            bitmapHeight = 0;
        }
        updatePadding();
    }

    /**
     * Unlike setBitmap, this keeps the old bitmapWidth, bitmapHeight and padding, so layout and
     * text centering still follow the previous image's size.
     */
    public void setBm(Bitmap bm) {
        this.bitmap = bm;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setLast(int last) {
        this.last = last;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (applyPadding) {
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

        textPaint.setColor(color);
    }

    /**
     * Updates the value text size and redraws; labelPaint keeps its own size, while setTextColor
     * does not redraw and waits for the next draw.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }


}
