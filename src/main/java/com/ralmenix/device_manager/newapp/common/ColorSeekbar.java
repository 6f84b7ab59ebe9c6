/*
 * Draws a horizontal color picker: a base line in the main color, six gradient segments across 51
 * evenly spaced ticks, and a round thumb whose inner disc shows the picked color. onSizeChanged
 * lays out the ticks. Touch handling lets the user grab the thumb, snaps it to a tick on each
 * move, maps that tick to black, white or a blend of two neighboring gradient stops, and reports
 * the color to the listener. On release the thumb animates onto its nearest tick, and a final
 * report marks the change as made by the user. nearIndex, userChanged and animating are the state
 * these steps share.
 */
package com.ralmenix.device_manager.newapp.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralmenix.device_manager.androidapp.R;

public class ColorSeekbar extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * Id handed back unchanged in each listener callback, so one listener can serve several bars;
     * it is set together with the listener.
     */
    private int seekbarId;
    // 第一个value
    int firstValue = 0;
    // 数据的个数
    int entryCount = 51;
    // 每个数据之间的值增量
    private int entryStep = 1;
    // 左右边距
    int padding = 5;
    /**
     * Radius of the thumb's color disc in px. It also forms the side margin when ticks are laid
     * out, so the thumb fits at both ends; outerRadius is the ring around it and sets the touch
     * box.
     */
    int innerRadius;
    int outerRadius;
    /**
     * One tick per step, entryCount long; their x and y stay 0 until onSizeChanged runs. Tick 0
     * means black, tick 50 white, and ticks 1 to 49 fall in the six gradient segments.
     */
    TickPoint[] entries;
    private Thumb cursor;
    private Paint fillPaint;
    private Paint ringPaint;
    /**
     * Tick the thumb last snapped to. It is written on move and on release, and onAnimationEnd
     * reads it to place the thumb once the settle animation ends.
     */
    private int nearIndex;
    /**
     * Seven color stops: neighbors i and i+1 bound segment i, both when drawing and when picking a
     * color on move.
     */
    private int[] gradientColors = {Color.rgb(0, 0, 255), Color.rgb(170, 102, 204), Color.rgb(255, 0, 0), Color.rgb(255, 128, 0), Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 255)};
    private Context context;
    /**
     * True only while a touch that began on the thumb is in progress. animating blocks all touches
     * while the settle animation runs.
     */
    boolean dragging = false;
    boolean animating;
    private int red;
    private int green;
    private int blue;

    private OnColorChangeListener listener;
    private final long animDuration = 200L;
    /**
     * Reported to the listener, then cleared by notifyListener. Only onRelease sets it, so move
     * reports carry false and the release report carries true.
     */
    private boolean userChanged = false;

    public ColorSeekbar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ColorSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ColorSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public ColorSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 3.0 gives (int)(30.0 + 0.5) = 30, and 13dp
     * gives 39.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Picks the tick closest to the thumb's x, clamping to the first or last tick when the thumb
     * lies outside them. It then checks the pick against a threshold scaled from the cursor's x.
     */
    private int nearestEntryIndex(Thumb thumb) {
        int index = 0;
        int x = thumb.getX();
        if (x > entries[entries.length - 1].getX()) {
            index = entries.length - 1;
        } else if (x < entries[0].getX()) {
            index = 0;
        } else {
            int df = Integer.MAX_VALUE;
            for (int i = 0; i < entries.length; i++) {
                TickPoint entry = entries[i];
                // 获取每个点和当前位置的差
                int distance = Math.abs(x - entry.getX());
                // distance是当前差，df是目前最小的差（当前的差小于或等于最小差时更新）
                if (distance <= df) {
                    // Equal distances also replace the best, so a thumb exactly midway between two
                    // ticks picks the right-hand one.
                    df = distance;
                    index = i;
                }
            }
        }
        int x0 = entries[index].getX();
        int x1 = cursor.getX();
        // 获取差值
        int dx = entries[entries.length - 1].getX() - entries[0].getX();
        // 总长度按光标位置换算后的阈值
        int halfDx = dx * x1 / (entryCount - 1);
        // Steps back one tick when the chosen tick's x reaches the threshold. Example: with ticks
        // from 40 to 1040 and the thumb at 440, the threshold is 1000 * 440 / 50 = 8800, so tick
        // 20 at x 440 is kept.
        if (x0 >= halfDx) {
            index = index - 1;
        }
        return index;
    }

    /**
     * Moves the unsnapped thumb only while it is active, and only to positions at or right of the
     * first tick and below a bound scaled from the thumb's current x. Example: ticks 40 to 1040
     * with the thumb at 40 allow x from 40 up to below 800.
     */
    private void dragCursorTo(float x) {
        if (cursor.isActive()) {
            int left = entries[0].getX();
            // 最右边的X点
            int right = entries[entries.length - 1].getX();
            int dx = right - left;
            int halfDx = dx * cursor.getX() / (entryCount - 1);
            if (x >= left && x < halfDx) {
                cursor.setX((int) x);
            }
        }
    }

    /**
     * Animates the thumb's x from where it is to the target tick. ObjectAnimator drives it through
     * Thumb.setX, this view redraws on each frame, and the start and end callbacks toggle
     * animating and snap the thumb.
     */
    private void animateCursorTo(final Thumb thumb, int entryIndex) {
        ObjectAnimator animator = ObjectAnimator.ofInt(thumb, "x", thumb.getX(), entries[entryIndex].getX());
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Hit test against the square around the thumb with half-side outerRadius. A hit also marks
     * the thumb active, which dragCursorTo and settleCursor require.
     */
    private boolean containsCursor(float x, float y) {
        if (cursor.getBounds().contains((int) x, (int) y)) {
            cursor.setActive(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Ends a drag: an active thumb is snapped to its nearest tick with a short animation, then
     * deactivated so moves are ignored until the next hit.
     */
    private void settleCursor() {
        dragging = false;
        if (cursor.isActive()) {
            nearIndex = nearestEntryIndex(cursor);
            animateCursorTo(cursor, nearIndex);
        }
        cursor.setActive(false);
    }

    /**
     * Sends the thumb's tick and the stored red, green and blue; with no listener set it only
     * clears the flag.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onColorSelected(seekbarId, userChanged, cursor.getEntry(), red, green, blue);
        }
        // 通知后重置用户操作标志
        userChanged = false;
    }

    /**
     * Runs in each constructor. It builds ticks with values firstValue + entryStep * i (0 to 50
     * with the defaults), places the thumb on tick 0 and starts the disc black, which matches tick
     * 0.
     */
    void init() {
        innerRadius = dpToPx(context, 10);
        outerRadius = dpToPx(context, 13);
        entries = new TickPoint[entryCount];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new TickPoint(firstValue + entryStep * i);
        }
        cursor = new Thumb();
        cursor.moveTo(entries[0]);
        fillPaint = new Paint();
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(getResources().getColor(R.color.main_color));
        ringPaint.setAntiAlias(true);
        setFillColor(getResources().getColor(android.R.color.black));
    }

    void setFillColor(int color) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
    }

    /**
     * Restores a selection from outside. position must be a tick index from 0 to entryCount - 1,
     * and r, g, b become both the disc color and the values reported later; the listener is not
     * called here.
     */
    public void setSelectedColor(int position, int r, int g, int b) {
        cursor.moveTo(entries[position]);
        this.red = r;
        this.green = g;
        this.blue = b;
        setFillColor(Color.argb(255, r, g, b));
        invalidate();
    }

    public void setOnColorChangeListener(int seekbarId, OnColorChangeListener listener) {
        this.seekbarId = seekbarId;
        this.listener = listener;
    }

    /**
     * Linear step from color1 toward color2 in fenlie parts, per channel, with integer division
     * before the multiply. Example: from (0,0,255) to (170,102,204) with fenlie 8 and index 4, red
     * is 170/8 = 21 times 4 = 84, green is 12 * 4 = 48, and blue is -51/8 = -6 times 4 plus 255 =
     * 231.
     */
    public int blendColor(int color1, int color2, int fenlie, int index) {
        int red1 = Color.red(color1);
        int blue1 = Color.blue(color1);
        int green1 = Color.green(color1);
        int red2 = Color.red(color2);
        int blue2 = Color.blue(color2);
        int green2 = Color.green(color2);
        int redCurrent;
        int blueCurrent;
        int greenCurrent;
        redCurrent = (int) (((red2 - red1) / fenlie * index) + 0.5 + red1);
        blueCurrent = (int) (((blue2 - blue1) / fenlie * index) + 0.5 + blue1);
        greenCurrent = (int) (((green2 - green1) / fenlie * index) + 0.5 + green1);
        return Color.argb(255, redCurrent, greenCurrent, blueCurrent);
    }

    public interface OnColorChangeListener {
        void onColorSelected(int seekbarId, boolean isUserChanged, TickPoint entry, int r, int g, int b);
    }

    /**
     * Called on up or cancel after a drag. It settles the thumb, then reports once with
     * userChanged true so listeners can tell the final pick from the move updates.
     */
    void onRelease() {
        invalidate();
        settleCursor();
        userChanged = true;
        notifyListener();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((Thumb) ((ObjectAnimator) animation).getTarget()).moveTo(entries[nearIndex]);
        animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn with fewer than two ticks. The base line runs from the first to the
        // last tick in the main color and stays visible at both ends, where the gradient segments
        // do not reach.
        if (entries.length >= 2) {
            /**
             * 准备画
             * 1: 从第一个点画到最后一个点
             */
            canvas.drawLine(entries[0].getX(), entries[0].getY(), entries[entries.length - 1].getX(), entries[entries.length - 1].getY(), ringPaint);
            /**
             * 准备画渐变色
             * 一共6段，每段在相邻两个颜色之间渐变
             */
            for (int i = 0; i < 6; i++) {
                // Segment i spans ticks 8i+1 to 8i+9 (1-9, 9-17, ..., 41-49) and fades from stop i
                // to stop i+1; these are the same ranges used to pick colors on move.
                Paint colorPaint = new Paint();
                colorPaint.setStrokeWidth(dpToPx(context, 3));
                colorPaint.setStyle(Paint.Style.FILL);
                /**
                 * 第一个参数是（x0,y0）
                 * 第二个参数是(x1,y1)
                 * 第三个参数和第四个参数是渐变色，
                 * 最后一个参数是设置渐变器模式，CLAMP会重复使用最后一个填充色进行渲染
                 */
                /**
                 * i * 8 + 1是因为每一小段颜色的X轴（y值保持一致）是不一样的，
                 * ColorSeekbar的滑动是从左向右滑动，需要把ColorSeekbar拆分成6小段
                 */
                colorPaint.setShader(new LinearGradient(entries[i * 8 + 1].getX(),
                        entries[i * 8 + 1].getY(), entries[i * 8 + 9].getX(), entries[i * 8 + 9].getY(),
                        gradientColors[i], gradientColors[i + 1], Shader.TileMode.CLAMP));
                canvas.drawLine(entries[i * 8 + 1].getX(), entries[i * 8 + 1].getY(), entries[i * 8 + 9].getX(), entries[i * 8 + 9].getY(), colorPaint);
            }
            //显示滑块
            canvas.drawCircle(cursor.getX(), cursor.getY(), outerRadius, ringPaint);
            canvas.drawCircle(cursor.getX(), cursor.getY(), innerRadius, fillPaint);
        }
    }

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cursor.setThumbRadius(innerRadius);
        // 画布高度的一半
        int centerY = h / 2;
        // 获取每一份的间隔
        int delta = (w - padding * 2 - innerRadius * 2) / (entries.length - 1);
        // 把除不尽的余数平分到两侧
        int left = padding + (w - padding * 2 - innerRadius * 2 - (entries.length - 1) * delta) / 2;
        // Example: w 1080, padding 5 and innerRadius 30 give 1010 / 50 = spacing 20. The leftover
        // 10 is split so left = 10, and the ticks sit at 40, 60, ..., 1040.
        for (int i = 0; i < entries.length; i++) {
            entries[i].setX(left + innerRadius + i * delta);
            entries[i].setY(centerY);
        }
        // Re-reads the thumb's tick so it follows the new coordinates; without this it would keep
        // its old pixel position.
        cursor.moveTo(cursor.getEntry());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the settle animation runs, touches are consumed and ignored.
        if (animating) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands on the thumb.
                dragging = containsCursor(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragCursorTo(x);
                    if (cursor.isActive()) {
                        // Each move snaps the thumb to a tick, colors it and reports at once,
                        // marked as not from the user.
                        userChanged = false;
                        nearIndex = nearestEntryIndex(cursor);
                        Log.e("mNearIndex", nearIndex + "");
                        int colorInt;
                        // Tick 0 is black and tick 50 white. Ticks 1 to 9 blend stops 0 and 1, and
                        // each following block of eight blends the next pair, so tick 20 blends
                        // stops 2 and 3 at step 3 of 8. Any other index falls back to -1, which as
                        // an ARGB int is opaque white.
                        if (nearIndex == 0) {
                            colorInt = getResources().getColor(android.R.color.black);
                        } else if (nearIndex == 50) {
                            colorInt = getResources().getColor(android.R.color.white);
                        } else if (nearIndex > 0 && nearIndex <= 9) {
                            colorInt = blendColor(gradientColors[0], gradientColors[1], 8, nearIndex);
                        } else if (9 < nearIndex && nearIndex <= 17) {
                            colorInt = blendColor(gradientColors[1], gradientColors[2], 8, nearIndex - 9);
                        } else if (17 < nearIndex && nearIndex <= 25) {
                            colorInt = blendColor(gradientColors[2], gradientColors[3], 8, nearIndex - 17);
                        } else if (25 < nearIndex && nearIndex <= 33) {
                            colorInt = blendColor(gradientColors[3], gradientColors[4], 8, nearIndex - 25);
                        } else if (33 < nearIndex && nearIndex <= 41) {
                            colorInt = blendColor(gradientColors[4], gradientColors[5], 8, nearIndex - 33);
                        } else if (41 < nearIndex && nearIndex <= 49) {
                            colorInt = blendColor(gradientColors[5], gradientColors[6], 8, nearIndex - 41);
                        } else {
                            colorInt = -1;
                        }
                        Log.e("colorInt", colorInt + "");
                        setFillColor(colorInt);
                        postInvalidate();
                        cursor.moveTo(entries[nearIndex]);
                        // Reported values are read back from the paint, so they match the disc
                        // color exactly.
                        red = Color.red(fillPaint.getColor());
                        green = Color.green(fillPaint.getColor());
                        blue = Color.blue(fillPaint.getColor());
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    onRelease();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    onRelease();
                }
                break;
        }
        return true;
    }

    /**
     * A tick: a fixed value plus the pixel position set during layout.
     */
    public class TickPoint {
        int value;
        int x;
        int y;

        public TickPoint(int value) {
            super();
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * The draggable handle. It reads and writes the outer view's radii and invalidates the view
     * when moved.
     */
    public class Thumb {
        Rect bounds = new Rect();
        int x;
        int y;
        TickPoint entry;
        boolean active;

        public Thumb() {
            super();
        }

        /**
         * Reuses one Rect, recomputed on each call from the current position, so callers should
         * not keep the returned object across moves.
         */
        public Rect getBounds() {
            bounds.set(x - outerRadius, y - outerRadius, x + outerRadius, y + outerRadius);
            return bounds;
        }

        public void setThumbRadius(int radius) {
            innerRadius = radius;
        }

        public void moveTo(TickPoint entry) {
            this.entry = entry;
            x = entry.getX();
            y = entry.getY();
            invalidate();
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setX(int x) {
            this.x = x;
        }

        public boolean isActive() {
            return active;
        }

        public TickPoint getEntry() {
            return entry;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
