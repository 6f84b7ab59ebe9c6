/*
 * Image view that paints a second bitmap, decoded from a resource id, on top of its normal image.
 * The bitmap is centred vertically and shifted 10 dp left of the horizontal centre.
 * setmImageSource loads it and triggers a redraw, and onDraw adds nothing until that has been
 * called.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralmenix.device_manager.androidapp.util.InputUtils;

/**
 * Description: 自定义左边背景图在左边的ImageView
 */

public class LeftImageView extends AppCompatImageView {
    private Context context;
    private Paint paint;
    private Bitmap bitmap;
    private int imageSourceId;

    public LeftImageView(Context context) {
        super(context);
        initPaint();
        // Set after initPaint, which doesn't need it; onDraw reads it for the dp conversion.
        this.context = context;
    }

    public LeftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        this.context = context;
    }

    public LeftImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        this.context = context;
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // x = half the width minus half the bitmap width minus 10 dp, so a 200 px wide view
            // with a 40 px bitmap gives 100 - 20 - dpToPx(10).
            canvas.drawBitmap(bitmap, (getMeasuredWidth() / 2) - (bitmap.getWidth() / 2) - InputUtils.dpToPx(context, 10.0F), (getMeasuredHeight() / 2) - (bitmap.getHeight() / 2), paint);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Sets only the normal image; the overlay bitmap is left as it was.
        super.setImageResource(resId);
    }

    public void setmImageSource(int mImageSource) {
        imageSourceId = mImageSource;
        // A failed decode yields null, and onDraw then skips the overlay.
        bitmap = BitmapFactory.decodeResource(getResources(), mImageSource);
        invalidate();
    }
}
