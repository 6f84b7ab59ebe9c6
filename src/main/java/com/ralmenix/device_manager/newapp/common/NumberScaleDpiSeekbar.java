/*
 * A seek bar that shows its mapped value in a bitmap bubble that follows the thumb, with end
 * labels along the top. init loads the bubble image and paints, then reserves padding for the
 * bubble. onDraw resets the maximum to last, turns progress into progress * range + realityMin,
 * and places the bubble and text at the thumb's share of the track width. When both start and end
 * texts are set, those two texts are drawn instead of the bubble and the numeric end labels.
 */
package com.ralmenix.device_manager.newapp.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

public class NumberScaleDpiSeekbar extends android.support.v7.widget.AppCompatSeekBar {
    private int bottomOffset;
    private Bitmap bitmap;
    private float bitmapHeight;
    private float bitmapWidth;
    private String end;
    private int imagePaddingLeft;
    private int imagePaddingTop;
    private int last;
    private int leftOffset;
    private int measuredWidth;
    /**
     * Gate for setPadding. After init it is true only inside updatePadding, so any other
     * setPadding call is ignored.
     */
    private boolean paddingEnabled = true;
    private String progressText;
    private int range;
    private int rightOffset;
    private int realityMax;
    private int realityMin;
    private Resources resources;
    private String start;
    private int textPaddingLeft;
    private int textPaddingTop;
    private float textSize = 20.0F;
    private float textWidth;
    private int topOffset;

    private Paint labelPaint;
    private Paint valuePaint;

    public NumberScaleDpiSeekbar(Context context) {
        super(context);
        init();
    }

    public NumberScaleDpiSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberScaleDpiSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void initPaints() {
        this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.valuePaint.setTypeface(Typeface.DEFAULT);
        this.valuePaint.setTextSize(this.textSize);
        this.valuePaint.setColor(resources.getColor(R.color.main_color));
        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setTypeface(Typeface.DEFAULT);
        this.labelPaint.setTextSize(this.textSize);
        this.labelPaint.setColor(resources.getColor(R.color.white));
    }

    private void loadBitmap() {
        this.bitmap = BitmapFactory.decodeResource(this.resources, R.mipmap.num_display);
        if (this.bitmap != null) {
            this.bitmapWidth = this.bitmap.getWidth();
            this.bitmapHeight = this.bitmap.getHeight();
        } else {
            this.bitmapWidth = 0.0F;
            this.bitmapHeight = 0.0F;
        }
    }

    /**
     * Reserves room for the bubble: its full height plus topOffset on top, and half its width plus
     * the side offsets on each side, so the bubble can sit centered over the thumb at either end.
     * With no bitmap, only the offsets remain.
     */
    private void updatePadding() {
        int top = getBitmapHeigh() + this.topOffset;
        int left = getBitmapWidth() / 2 + this.leftOffset;
        int right = getBitmapWidth() / 2 + this.rightOffset;
        int bottom = this.bottomOffset;
        this.paddingEnabled = true;
        setPadding(left, top, right, bottom);
        this.paddingEnabled = false;
    }

    private int getBitmapHeigh() {
        return (int) Math.ceil(this.bitmapHeight);
    }

    private int getBitmapWidth() {
        return (int) Math.ceil(this.bitmapWidth);
    }

    /**
     * Text height from top to descent, rounded up plus 2px. onDraw uses a quarter of it to lower
     * the baseline toward the bubble's middle.
     */
    private float getTextHei() {
        Paint.FontMetrics fm = this.valuePaint.getFontMetrics();
        return ((float) Math.ceil((double) (fm.descent - fm.top))) + 2.0F;
    }

    /**
     * Order matters: resources must be set before the bitmap and paints load, and the padding
     * needs the bitmap size.
     */
    public void init() {
        this.resources = getResources();
        loadBitmap();
        initPaints();
        updatePadding();
    }

    public Bitmap getBm() {
        return this.bitmap;
    }

    public String getEnd() {
        return this.end;
    }

    public int getImagepaddingleft() {
        return this.imagePaddingLeft;
    }

    public int getImagepaddingtop() {
        return this.imagePaddingTop;
    }

    public int getLast() {
        return this.last;
    }

    public int getRang() {
        return this.range;
    }

    public int getRealityMax() {
        return this.realityMax;
    }

    public int getRealityMin() {
        return this.realityMin;
    }

    public String getStart() {
        return this.start;
    }

    public int getTextpaddingleft() {
        return this.textPaddingLeft;
    }

    public int getTextpaddingtop() {
        return this.textPaddingTop;
    }

    public float getTextsize() {
        return this.textSize;
    }

    protected synchronized void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // setLast must receive a positive value before drawing. The max is reset to last on
            // each frame, and with 0 the integer division below throws; the catch block prints the
            // error and ends the frame.
            setMax(this.last);
            // Example: range 10, realityMin 120 and progress 3 show 150.
            this.progressText = "" + ((getProgress() * this.range) + this.realityMin);
            this.textWidth = this.valuePaint.measureText(this.progressText);
            Rect rect = getProgressDrawable().getBounds();
            // Bubble x is the thumb's share of the track width in integer math (width 600,
            // progress 3, max 10 gives 180), plus the image padding and left offset.
            float bitmapX = this.imagePaddingLeft + (rect.width() * getProgress() / getMax()) + this.leftOffset;
            float bitmapY = (float) (this.imagePaddingTop + this.topOffset);
            // Uses the same share, then centers the text in the bubble by adding half the bubble
            // width and subtracting half the text width.
            float textX = rect.width() * getProgress() / getMax() + this.bitmapWidth / 2.0f - this.textWidth / 2.0f + this.textPaddingLeft + this.leftOffset;
            // Half-way down the bubble plus a quarter of the text height, then moved up 2px on the
            // next line.
            float textY = ((bitmapY + ((float) this.textPaddingTop)) + (this.bitmapHeight / 2.0f)) + (getTextHei() / 4.0f);
            textY -= 2.0f;
            // Without both start and end texts, the bubble, the value and the numeric end labels
            // are drawn; with both, only those two texts are drawn.
            if (StringUtils.isEmpty(this.start) || StringUtils.isEmpty(this.end)) {
                canvas.drawBitmap(this.bitmap, bitmapX, bitmapY, this.valuePaint);
                canvas.drawText(this.progressText, textX, textY, this.valuePaint);
                // At the ends only one label is drawn: at progress 0 just realityMax on the right,
                // and at progress last just realityMin on the left. Elsewhere both labels are
                // drawn.
                if (getProgress() == 0) {
                    canvas.drawText("" + this.realityMax, ((float) rect.width()) - InputUtils.dpToPxFloat(getContext(), 10.0f)
                            , InputUtils.dpToPxFloat(getContext(), 20.0f), this.labelPaint);
                } else if (getProgress() == this.last) {
                    canvas.drawText("" + this.realityMin,
                            InputUtils.dpToPxFloat(getContext(), 20.0f),
                            InputUtils.dpToPxFloat(getContext(), 20.0f),
                            this.labelPaint);
                } else {
                    canvas.drawText("" + this.realityMin,
                            InputUtils.dpToPxFloat(getContext(), 20.0f),
                            InputUtils.dpToPxFloat(getContext(), 20.0f),
                            this.labelPaint);
                    canvas.drawText("" + this.realityMax,
                            ((float) rect.width()) - InputUtils.dpToPxFloat(getContext(), 10.0f),
                            InputUtils.dpToPxFloat(getContext(), 20.0f),
                            this.labelPaint);
                }
            } else {
                canvas.drawText(this.start,
                        InputUtils.dpToPxFloat(getContext(), 20.0f),
                        InputUtils.dpToPxFloat(getContext(), 20.0f),
                        this.labelPaint);
                // The end text sits 20dp in from the track's right edge, while the numeric label
                // sits 10dp in.
                canvas.drawText(this.end,
                        ((float) rect.width()) - InputUtils.dpToPxFloat(getContext(), 20.0f),
                        InputUtils.dpToPxFloat(getContext(), 20.0f),
                        this.labelPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the spec size, not the measured size; in AT_MOST mode that is the upper limit.
        this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Decodes a new bubble image, updates its size (0 when decoding returns null) and recomputes
     * the padding.
     */
    public void setBitmap(int bitmapid) {
        this.bitmap = BitmapFactory.decodeResource(this.resources, bitmapid);
        if (this.bitmap != null) {
            this.bitmapWidth = (float) this.bitmap.getWidth();
            this.bitmapHeight = (float) this.bitmap.getHeight();
        } else {
            this.bitmapWidth = 0.0f;
            this.bitmapHeight = 0.0f;
        }
        updatePadding();
    }

    /**
     * Only swaps the bitmap; the stored width, height and padding keep the previous image's
     * values.
     */
    public void setBm(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (this.paddingEnabled) {
            super.setPadding(left, top, right, bottom);
        }
    }

    public void setRang(int rang) {
        this.range = rang;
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

    /**
     * Changes only the value text color and does not redraw on its own.
     */
    public void setTextColor(int mTextColor) {
        this.valuePaint.setColor(mTextColor);
    }

    /**
     * Only the value paint gets the new size; the labels keep the initial size.
     */
    public void setTextSize(float textsize) {
        this.textSize = textsize;
        this.valuePaint.setTextSize(this.textSize);
        invalidate();
    }
}
