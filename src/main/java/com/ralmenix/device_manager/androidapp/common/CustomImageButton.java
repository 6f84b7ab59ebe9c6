/*
 * Draws a text label centred over the image of an image button; colour and text size fall back to
 * app resource values at the first draw when the caller has not set them.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.ralmenix.device_manager.androidapp.R;

public class CustomImageButton extends AppCompatImageButton {
    private String text = "";
    /**
     * Zero means unset: onDraw replaces it with main_color, so a caller passing 0 (fully
     * transparent) still gets main_color.
     */
    private int color = 0;
    private float textSize = 0;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        if (color == 0)
            color = getResources().getColor(R.color.main_color);
        if (textSize == 0)
            textSize = getResources().getDimension(R.dimen.small_text_size);
        p.setColor(color);
        p.setTextSize(textSize);
        // Align.CENTER centres the text horizontally, and the baseline sits 12 px below the
        // vertical middle, so a 100 px tall button puts it at y = 62.
        canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() / 2 + 12, p);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        // Neither this nor the other setters invalidate, so a change appears only on the next
        // redraw.
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
