/*
 * Draws a seek bar that shows its current value as text inside a bitmap bubble riding above the
 * thumb, and prints labels at a fixed height for the ends of the range. The value shown is
 * progress * range + realityMin. setLast sets the highest progress step, and onDraw copies last
 * into the seek bar's max on every draw. updatePadding reserves room for the bubble through
 * padding, and once construction has finished the overridden setPadding drops any padding call
 * made outside updatePadding. When start and end are both non-empty, those two strings replace the
 * bubble and the numeric labels.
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
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

public class NumberScaleSeekbar extends AppCompatSeekBar {

    private int offsetLeft;
    private int offsetTop;
    private int offsetRight;
    private int paddingBottom;
    private int imagePaddingLeft;
    private int imagePaddingTop;
    private int textPaddingLeft;
    private int textPaddingTop;

    /**
     * Highest progress step. onDraw applies it with setMax, so a change shows on the next draw.
     */
    private int last;
    private int realityMax;

    private int realityMin;
    /**
     * Value added per progress step; e.g. realityMin 16 and range 2 make progress 3 show as 22.
     */
    private int range;

    private String start;
    private String end;
    private Bitmap displayBitmap;

    private float textSize; //字体大小
    private float bitmapWidth; //Bitmap宽
    private float bitmapHeight; //Bitmap高
    private float textWidth; //字宽
    private Paint textPaint;
    private Paint whitePaint; //画笔
    private Resources resources;
    private String progressText;
    /**
     * Gate for setPadding. init leaves it false, and only updatePadding opens it, for its own
     * call.
     */
    private boolean paddingEnabled = true;

    public NumberScaleSeekbar(Context context) {
        super(context);
        // Set before init because initPaints copies it into both paints. The value goes to
        // Paint.setTextSize unconverted, so it is in pixels.
        textSize = 20;
        init();
    }

    public NumberScaleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 20;
        init();
    }

    public NumberScaleSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = 20;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        resources = getResources();
        // resources must be set first because loadBitmap and initPaints read it. loadBitmap must
        // come before updatePadding, which sizes the padding from the bitmap.
        loadBitmap();
        initPaints();
        updatePadding();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        //设置字体
        textPaint.setTextSize(textSize);
        textPaint.setColor(resources.getColor(R.color.main_color));
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setTypeface(Typeface.DEFAULT);
        whitePaint.setTextSize(textSize);
        whitePaint.setColor(resources.getColor(R.color.white));
    }

    private void loadBitmap() {
        // If decoding gives no bitmap, the size falls back to zero and the padding then reserves
        // no room for the bubble.
        displayBitmap = BitmapFactory.decodeResource(resources, R.mipmap.num_display);
        if (displayBitmap != null) {
            bitmapWidth = displayBitmap.getWidth();
            bitmapHeight = displayBitmap.getHeight();
        } else {
            bitmapWidth = 0;
            bitmapHeight = 0;
        }
    }

    private void updatePadding() {
        // Top padding makes room for the bubble above the track, and half the bitmap width on each
        // side keeps room for the bubble at either end; e.g. a 60x40 bitmap with zero offsets
        // gives padding 30, 40, 30, 0.
        int paddingTop = getBitmapHeigh() + offsetTop;
        int paddingLeft = (getBitmapWidth() / 2)
                + offsetLeft;
        int paddingRight = (getBitmapWidth() / 2)
                + offsetRight;
        int paddingBotton = paddingBottom;
        // setPadding is open only between these two assignments, so padding requested from
        // anywhere else is ignored.
        paddingEnabled = true;
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBotton);
        paddingEnabled = false;
    }

    private int getBitmapHeigh() {
        return (int) Math.ceil(bitmapHeight);
    }

    private int getBitmapWidth() {
        return (int) Math.ceil(bitmapWidth);
    }

    private float getTextHei() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height from the top of the tallest glyph down to the descent, rounded up, plus 2
        // pixels. onDraw uses a quarter of it to place the baseline in the bubble.
        return (float) Math.ceil(fm.descent - fm.top) + 2;
    }

    public Bitmap getBm() {
        return displayBitmap;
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


    /**
     * Lets the stock seek bar draw first, then overlays the bubble and the labels. Any exception
     * is printed and the rest of the frame is skipped; with last at 0 the integer division below
     * throws ArithmeticException, so only the stock bar appears.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        //在此将进度条的最大值设置。
        //将进度值变成数字写到图片上
        try {
            //让SeekBar自己先画
            super.onDraw(canvas);
            setMax(last);
            // e.g. progress 5, range 1 and realityMin 16 give "21".
            progressText = "" + ((getProgress() * range) + realityMin);
            textWidth = textPaint.measureText(progressText);
            Rect bounds = this.getProgressDrawable().getBounds();

            // Integer division maps progress onto the track width: width 400, progress 5 and max
            // 10 give x = 200. The bubble's left edge is drawn at that x, plus imagePaddingLeft
            // and offsetLeft.
            float bitamapLeft = ((bounds.width() * getProgress() / getMax())
                    + imagePaddingLeft + offsetLeft);
            float bitmapTop = imagePaddingTop + offsetTop;
            // Centres the text in the bubble: with x 200, bitmap width 60 and text width 20, the
            // text starts at 200 + 30 - 10 = 220, before textPaddingLeft and offsetLeft are added.
            float textLeft = (bounds.width() * getProgress() / getMax() + bitmapWidth / 2 - textWidth / 2 + textPaddingLeft + offsetLeft);
            // Puts the baseline at the bubble's vertical middle, lowered by a quarter of the text
            // height less 2 pixels, so the digits sit roughly centred.
            float textTop = textPaddingTop + bitmapTop + (bitmapHeight / 2) + (getTextHei() / 4 - 2);
            if (StringUtils.isEmpty(start) || StringUtils.isEmpty(end)) {
                //把 图片 画上
                /*参数:
                bitmap : 要绘制的bimmap图片
                left : 图片的左边将在画布上画的位置
                top : 图片的顶部将在画布上画的位置
                paint : bitmap的样式*/
                canvas.drawBitmap(displayBitmap, bitamapLeft, bitmapTop, textPaint);

                canvas.drawText(progressText, textLeft, textTop, textPaint);
                // At progress 0 only the realityMax label on the right is drawn, at progress last
                // only the realityMin label on the left, and in between both are drawn.
                if (getProgress() == 0) {
                    // Labels use a fixed 20dp baseline. The right one starts at the track's right
                    // bound, and the left one 3dp past half the thumb width.
                    canvas.drawText("" + realityMax, bounds.right, InputUtils.dpToPxFloat(getContext(), 20), whitePaint);
                } else if (getProgress() == last) {
                    canvas.drawText("" + realityMin, getThumb().getBounds().width() / 2 + InputUtils.dpToPxFloat(getContext(), 3), InputUtils.dpToPxFloat(getContext(), 20), whitePaint);
                } else {
                    canvas.drawText("" + realityMin, getThumb().getBounds().width() / 2 + InputUtils.dpToPxFloat(getContext(), 3), InputUtils.dpToPxFloat(getContext(), 20), whitePaint);
                    canvas.drawText("" + realityMax, bounds.right, InputUtils.dpToPxFloat(getContext(), 20), whitePaint);
                }
            } else {
                // Custom start and end text replaces both the bubble and the numeric labels.
                canvas.drawText(start, (getThumb().getBounds().width() / 2) + InputUtils.dpToPxFloat(getContext(), 3), InputUtils.dpToPxFloat(getContext(), 20), whitePaint);
                canvas.drawText(end, bounds.right, InputUtils.dpToPxFloat(getContext(), 20), whitePaint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean temp;
        //将处理滑动条各种着色的工作交给SeekBar自己处理
        temp = super.onTouchEvent(event);
        return temp;
    }

    /**
     * Unlike setBm, this also refreshes the cached size and the padding, so the layout follows the
     * new image.
     */
    public void setBitmap(int res) {
        displayBitmap = BitmapFactory.decodeResource(resources, res);
        if (displayBitmap != null) {
            bitmapWidth = displayBitmap.getWidth();
            bitmapHeight = displayBitmap.getHeight();
        } else {
            bitmapWidth = 0;
            bitmapHeight = 0;
        }
        updatePadding();
    }

    /**
     * Keeps the previous bitmapWidth, bitmapHeight and padding, so positions are still computed
     * from the old image's size.
     */
    public void setBm(Bitmap bm) {
        displayBitmap = bm;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setLast(int last) {
        this.last = last;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Calls are dropped unless updatePadding has opened the gate, so other callers cannot
        // change the room kept for the bubble.
        if (paddingEnabled) {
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

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * 文字大小
     */
    public void setTextSize(float sizeDp) {
        // Only the bubble text changes size; the end labels keep the size whitePaint got in
        // initPaints.
        this.textSize = sizeDp;
        textPaint.setTextSize(sizeDp);
        this.invalidate();
    }


}
