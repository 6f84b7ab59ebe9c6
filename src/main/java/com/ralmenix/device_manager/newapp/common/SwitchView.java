/*
 * Draws an animated on/off switch: a rounded track whose colour and inner overlay follow the side,
 * and a round thumb with an optional radial shadow that slides and stretches between two rest
 * positions. It tracks four states (1 off, 2 opening, 3 closing, 4 on). A tap moves 1 to 2 or 4 to
 * 3 and calls the state listener, and the default listener calls animateTo to reach 4 or 1.
 * onSizeChanged computes all the geometry and paths; onDraw paints and also advances two animation
 * counters, re-invalidating until both reach zero. Only the opened flag is saved and restored with
 * instance state.
 */
package com.ralmenix.device_manager.newapp.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ralmenix.device_manager.androidapp.R;

/**
 * 自定义开关按钮控件.
 */

public class SwitchView extends View {

    /**
     * 设置开关的默认主色调(开).
     */
    protected int primaryColor;

    /**
     * 设置开关的默认主色调(暗)(一般为主题色调的暗色,该属性主要用作thumb的边框颜色).
     */
    protected int primaryDarkColor;

    /**
     * 设置开关未打开时的颜色(关).
     */
    protected int offColor;

    /**
     * 设置开关thumb的边框颜色.
     */
    protected int offBorderColor;


    /**
     * 设置开关side的宽高比例.
     */
    protected float aspectRatio;

    /**
     * 是否允许绘制开关的阴影.
     */
    protected boolean shadow;

    /**
     * 设置阴影的颜色,注意使用透明色.
     */
    protected int shadowColor;
    protected boolean opened;// 是否打开,默认为false;
    /**
     * Amount each onDraw subtracts from both animation counters; at 0.1 an animation lasts about
     * ten frames.
     */
    protected float animationStep;// 每帧动画进度的递减步长
    /**
     * Stays false until onSizeChanged finds room inside the padding, and onDraw draws nothing
     * while it is false.
     */
    protected boolean sizeValid;// 宽和高是否有效
    /**
     * 开关状态: 1 关闭, 2 正在打开, 3 正在关闭, 4 打开.
     **/
    private int state;

    /**
     * 上一个状态.
     */
    private int lastState;

    // 加速插值器
    private final AccelerateInterpolator interpolator;// 插值

    /**
     * Shared by every drawing step; onDraw resets it at the end of each frame.
     */
    private final Paint paint;
    private final Path trackPath;// 轨道路径

    private final Path thumbPath;//"拇指"路径

    /**
     * Bounding box for the thumb's two half-circles. onSizeChanged fixes its top and bottom, and
     * buildThumbPath moves its left and right.
     */
    private final RectF rectF;// 拇指圆弧的外框

    private float contentRight;// 内容区域右边
    private float centerX;// 中心点的x，y坐标
    private float centerY;// 中心点的x，y坐标

    private float trackLeft; // 轨迹的左右
    private float trackRight;
    private float trackHeight;// 轨迹的高度

    private float shadowOffset;// 阴影偏移
    /**
     * Also the distance the thumb path stretches to the right during a move.
     */
    private float shadowSpacing;// 拇指动画时的拉伸量
    private float thumbRadius;// 拇指半径

    private float scaleFactor;// 缩放系数计算公式:1.0f - borderWidth / trackHeight，也就是1.0f - ((trackHeight / 2) - thumbRadius) * 2 / trackHeight;
    private float borderWidth;// 拇指边框的宽度

    /**
     * Rest positions: thumbLeftX is off and thumbRightX is on. The Mid values are shifted by
     * shadowSpacing toward the centre and serve as the start or end of some transitions.
     */
    private float thumbRightX;//右侧拇指
    private float thumbRightMidX;//右侧拇指中部
    private float thumbLeftMidX;//左侧拇指中部
    private float thumbLeftX;//左侧拇指

    // 动画进度，从1递减到0
    private float openAnimProgress;// [0, 1]
    /**
     * Counts down from 1 to 0 while the thumb moves. openAnimProgress does the same for the track
     * overlay, but it restarts only when the switch changes side.
     */
    private float toggleAnimProgress;// [0, 1]

    // 拇指阴影的径向渐变
    private RadialGradient shadowGradient;
    private View.OnClickListener clickListener;
    /**
     * Called on each tap from state 1 or 4; the default set in the constructor finishes the
     * transition by calling animateTo.
     */
    private SwitchView.OnStateChangedListener stateListener;// 状态变化回调

    public SwitchView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Factor 2 maps t to t^4, and the counters fall from 1 to 0, so the interpolated value
        // drops fast at first and settles slowly; e.g. a counter of 0.5 maps to 0.0625.
        interpolator = new AccelerateInterpolator(2.0f);
        paint = new Paint();
        trackPath = new Path();
        thumbPath = new Path();
        rectF = new RectF();
        aspectRatio = 0.68f;
        animationStep = 0.1f;
        sizeValid = false;
        // The default listener drives tapped transitions to completion. A replacement that never
        // calls animateTo or setOpened leaves the switch in state 2 or 3, where taps are ignored.
        stateListener = new OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView v) {
                animateTo(true);
            }

            @Override
            public void onClosed(SwitchView v) {
                animateTo(false);
            }
        };
        // 使用软件绘制层
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The indices below are positions within the SwitchView styleable array, and each falls
        // back to the literal default when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);

        // 设置主颜色
        primaryColor = ta.getColor(1, 0xFF4BD763);
        // 设置阴暗色
        primaryDarkColor = ta.getColor(2, 0xFF3AC652);
        // 设置off颜色
        offColor = ta.getColor(3, 0xFFE3E3E3);
        // 设置边框的off颜色
        offBorderColor = ta.getColor(4, 0xFFBFBFBF);
        // 设置阴影颜色
        shadowColor = ta.getColor(5, 0xFF333333);

        aspectRatio = ta.getFloat(6, aspectRatio);// 宽高比率:0.68
        shadow = ta.getBoolean(0, true);// 阴影默认设置true
        opened = ta.getBoolean(7, false);
        // The switch never starts in 2 or 3. Setting lastState equal to state makes
        // computeThumbOffset return a rest position.
        state = opened ? 4 : 1;
        lastState = state;// 赋值
        ta.recycle();

        // Theme colours replace the defaults only when both still equal the built-in values and
        // the platform is Lollipop or newer. A resolved value of 0 keeps the default, and any
        // exception leaves the colours as they are.
        if (primaryColor == 0xFF4BD763 && primaryDarkColor == 0xFF3AC652) {// 如果主题色为默认色，那么use colorPrimary or colorPrimaryDark from theme
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = context.getTheme();
                    theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
                    if (typedValue.data != 0) {
                        primaryColor = typedValue.data;
                    }
                    typedValue = new TypedValue();
                    theme.resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
                    if (typedValue.data != 0) {
                        primaryDarkColor = typedValue.data;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 构建"拇指"路径 fraction [offSide:0, onSide:1]
    private void buildThumbPath(float fraction) {
        // Builds a pill shape: the left half-circle stays at the track's left, and the right
        // half-circle moves right by shadowSpacing * fraction. Fraction 0 gives a circle of radius
        // thumbRadius, and fraction 1 lengthens it by shadowSpacing.
        float xOffSide;
        float xOnSide;
        thumbPath.reset();
        xOffSide = trackLeft + borderWidth / 2; // 轨道左边 + 拇指边的宽度/2
        xOnSide = trackRight - borderWidth / 2; // 轨道右边 - 拇指边的宽度/2
        rectF.left = xOffSide;
        rectF.right = xOnSide;
        thumbPath.arcTo(rectF, 90, 180); // 在rectF矩形框的区域内画圆弧，从90度开始划(水平向右0度)，从90度开始扫180度
        xOffSide = trackLeft + shadowSpacing * fraction + borderWidth / 2; // 轨道左边 + 拉伸量 * fraction + 拇指边的宽度/2
        xOnSide = trackRight + shadowSpacing * fraction - borderWidth / 2; // 轨道右边 + 拉伸量 * fraction - 拇指边的宽度/2
        rectF.left = xOffSide;
        rectF.right = xOnSide;
        thumbPath.arcTo(rectF, 270, 180);// 在rectF矩形框的区域内画圆弧，从270度开始划(水平向右0度)，从270度开始扫180度
        thumbPath.close(); // 闭合
    }

    /**
     * 设置开关状态 [1 关闭, 2 正在打开, 3 正在关闭, 4 打开]
     *
     * @param state 状态
     */
    private void setState(int state) {
        // opened changes only on reaching 4 or 1, so during states 2 and 3 isOpened still reports
        // the old side. Each call stores the old state in lastState for computeThumbOffset.
        if (!opened && state == 4) {// (关->开)
            opened = true;
        } else if (opened && state == 1) {// (开->关)
            opened = false;
        }
        this.lastState = this.state;
        this.state = state;
        postInvalidate();
    }

    /**
     * 根据上一个状态与当前状态计算动画播放时拇指相对左侧起点的偏移量.
     *
     * @param baseFraction 动画进度
     */
    private float computeThumbOffset(float baseFraction) {
        // Picks a formula by state - lastState; baseFraction falls from 1 to 0, so each formula
        // starts at one point and ends at another. The result is taken relative to thumbLeftX
        // because the thumb path is built at the left. Example: a tap on an off switch leaves the
        // pair 2 then 4 (difference 2), so the position is thumbRightX - (thumbRightX -
        // thumbLeftX) * fraction; with 0 and 40, fraction 0.25 gives 30.
        float thumbOffset = 0f;

        switch (state - lastState) {
            case -1:
                if (state == 3) {
                    thumbOffset = thumbRightMidX + (thumbRightX - thumbRightMidX) * baseFraction;
                } else if (state == 1) {
                    thumbOffset = thumbLeftX;
                }
                break;
            case -2:
                if (state == 1) {
                    thumbOffset = thumbLeftX + (thumbRightMidX - thumbLeftX) * baseFraction;
                } else if (state == 2) {
                    thumbOffset = thumbLeftMidX + (thumbRightX - thumbLeftMidX) * baseFraction;
                }
                break;
            // A difference of 3 or -3 comes from a direct change between 1 and 4 through animateTo
            // or setOpened, with no intermediate state.
            case -3:
                thumbOffset = thumbLeftX + (thumbRightX - thumbLeftX) * baseFraction;
                break;
            case 1:
                if (state == 2) {
                    thumbOffset = thumbLeftX;
                } else if (state == 4) {
                    thumbOffset = thumbRightX - (thumbRightX - thumbRightMidX) * baseFraction;
                }
                break;
            case 2:
                if (state == 4) {
                    thumbOffset = thumbRightX - (thumbRightX - thumbLeftX) * baseFraction;
                } else if (state == 3) {
                    thumbOffset = thumbRightMidX - (thumbRightMidX - thumbLeftX) * baseFraction;
                }
                break;
            case 3:
                thumbOffset = thumbRightX - (thumbRightX - thumbLeftX) * baseFraction;
                break;
            // Equal states leave the thumb at the rest position of state 1 or 4.
            default:
                if (state == 1) {
                    thumbOffset = thumbLeftX;
                } else if (state == 4) {
                    thumbOffset = thumbRightX;
                }
                break;
        }

        return thumbOffset - thumbLeftX;
    }

    /**
     * 设置开关打开或者关闭.
     *
     * @param opened (true:打开,false:关闭)
     */
    public void animateTo(boolean opened) {
        // Does nothing when the switch is already in the target state. openAnimProgress restarts
        // only on a change of side (from 1 or 2 to 4, or from 4 or 3 to 1), while the thumb
        // counter always restarts.
        int newState = opened ? 4 : 1;
        if (newState != this.state) {
            if ((newState == 4 && (state == 1 || state == 2)) || (newState == 1 && (state == 4 || state == 3))) {
                openAnimProgress = 1.0f;
            }
            toggleAnimProgress = 1.0f;
            setState(newState);
        }
    }

    /**
     * 判断是否已经打开开关按钮.
     *
     * @return (true:已经打开 false:处于关闭状态)
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Each frame draws the track in the on or off colour, then the same track in the switch_off
     * colour scaled about a moving pivot, then the thumb. On the on side that overlay shrinks from
     * scaleFactor to nothing while its pivot slides right by up to contentRight - centerX -
     * thumbRadius. On the off side it grows back to scaleFactor at the centre, leaving a ring of
     * offColor about borderWidth wide.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sizeValid) {
            // The reset at the end of the previous frame clears anti-aliasing, so it is set again
            // here.
            paint.setAntiAlias(true);
            boolean isSideOn = state == 4 || state == 3;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(isSideOn ? primaryColor : offColor);
            canvas.drawPath(trackPath, paint);
            // Counters advance only here, so animation speed follows the frame rate; each is
            // clamped at 0.
            openAnimProgress = (openAnimProgress - animationStep > 0) ? (openAnimProgress - animationStep) : 0;
            toggleAnimProgress = (toggleAnimProgress - animationStep > 0) ? (toggleAnimProgress - animationStep) : 0;
            float animProgress = interpolator.getInterpolation(openAnimProgress);
            float toggleProgress = interpolator.getInterpolation(toggleAnimProgress);
            float lineSide = (isSideOn ? animProgress : (1 - animProgress)) * scaleFactor;
            float offSet = (isSideOn ? (1 - animProgress) : animProgress) * (contentRight - centerX - thumbRadius);
            canvas.save();
            canvas.scale(lineSide, lineSide, offSet + centerX, centerY);
            paint.setColor(getResources().getColor(R.color.switch_off));
            canvas.drawPath(trackPath, paint);
            canvas.restore();

            float thumbOffset = computeThumbOffset(toggleProgress);
            canvas.save();// 保存画布状态
            canvas.translate(thumbOffset, shadowOffset);
            // In states 2 and 3 the stretch grows as the counter falls. In 1 and 4 it shrinks, so
            // a thumb heading to a rest position starts fully stretched and relaxes as it arrives.
            buildThumbPath((state == 3 || state == 2) ? 1 - toggleProgress : toggleProgress);
            //绘制阴影
            if (shadow) {
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(shadowGradient);
                canvas.drawPath(thumbPath, paint);
                paint.setShader(null);
            }
            // 绘制拇指
            canvas.translate(0, -shadowOffset);// 还原从绘制阴影的偏移量
            // Shrinks the thumb slightly; the pivot is given in the already translated canvas.
            canvas.scale(0.98f, 0.98f, trackHeight / 2, trackHeight / 2);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffffff);
            canvas.drawPath(thumbPath, paint);
            // 绘制边框
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth * 0.5f);
            paint.setColor(isSideOn ? primaryDarkColor : offBorderColor);
            canvas.drawPath(thumbPath, paint);
            canvas.restore();// 还原为保存时的画布状态
            // Clears the shader, style, stroke width and colour so the next frame starts from a
            // known paint.
            paint.reset();
            // Keeps requesting frames until both counters reach zero.
            if (openAnimProgress > 0 || toggleAnimProgress > 0) {
                invalidate();
            }
        }
    }

    /**
     * Without an exact width, the default is 56dp plus horizontal padding, capped by an AT_MOST
     * limit. The height then defaults to that width times aspectRatio plus vertical padding; e.g.
     * density 2 and no padding give 112 by 76.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wsz = MeasureSpec.getSize(widthMeasureSpec);// 获取测量宽度
        int wmod = MeasureSpec.getMode(widthMeasureSpec);// 获取测量宽度模式

        if (wmod != MeasureSpec.EXACTLY) {// 如果当前宽度模式不是指定的宽度
            int wsp = (int) (56f * getResources().getDisplayMetrics().density + 0.5f) + getPaddingLeft() + getPaddingRight();
            if (wmod == MeasureSpec.AT_MOST) {
                wsz = Math.min(wsp, wsz);
            } else {
                wsz = wsp;
            }
        }
        int hsz = MeasureSpec.getSize(heightMeasureSpec);
        int hmod = MeasureSpec.getMode(heightMeasureSpec);
        if (hmod != MeasureSpec.EXACTLY) {
            int hsp = (int) (wsz * aspectRatio) + getPaddingTop() + getPaddingBottom();
            if (hmod == MeasureSpec.AT_MOST) {// 如果当前高度模式是最大高度，则取当前最大高度和预设高度的最小高度
                hsz = Math.min(hsp, hsz);
            } else {
                hsz = hsp;
            }
        }
        setMeasuredDimension(wsz, hsz);

    }

    /**
     * Only opened is restored. state snaps to 4 or 1 with lastState unchanged, and no animation
     * counter is restarted.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {// 恢复开关的打开状态
        SwitchView.SavedState ss = (SwitchView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        opened = ss.opened;
        this.state = opened ? 4 : 1;
        this.invalidate();

    }

    /**
     * States 2 and 3 are not kept; only the opened flag is saved.
     */
    @Override
    public Parcelable onSaveInstanceState() {// 保存开关的打开状态
        Parcelable superState = super.onSaveInstanceState();

        SwitchView.SavedState ss = new SwitchView.SavedState(superState);
        ss.opened = opened;

        return ss;
    }

    /**
     * Fits a box of the aspect ratio inside the padding, centred along the slack axis, takes 7% of
     * its height off top and bottom for the shadow, and derives every geometry field from the
     * result. E.g. 100 by 100, no padding, ratio 0.68: box 16 to 84, shadowOffset 4, track 20 to
     * 80, trackHeight 60, thumbRadius 28.5, borderWidth 3, shadowSpacing 5.7, scaleFactor 0.95,
     * thumbRightX 40, thumbRightMidX 34.3.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A view no larger than its padding leaves sizeValid false, and onDraw then draws nothing.
        sizeValid = w > getPaddingLeft() + getPaddingRight() && h > getPaddingTop() + getPaddingBottom();

        if (sizeValid) {
            int wsz = w - getPaddingLeft() - getPaddingRight();
            int hsz = h - getPaddingTop() - getPaddingBottom();
            int left;
            int right;
            int top;
            int bottom;

            if (wsz * aspectRatio < hsz) {// 如果宽度*比例 小于高度
                left = getPaddingLeft();
                right = w - getPaddingRight();

                int vp = (int) (hsz - wsz * aspectRatio);
                top = getPaddingTop() + vp / 2;
                bottom = getHeight() - getPaddingBottom() - vp / 2;
            } else {
                int hp = (int) (wsz - hsz / aspectRatio);
                left = getPaddingLeft() + hp / 2;
                right = getWidth() - getPaddingRight() - hp / 2;

                top = getPaddingTop();
                bottom = getHeight() - getPaddingBottom();
            }
            shadowOffset = (int) ((bottom - top) * 0.07f);// 设置阴影偏移-阴影比率:0.07f

            top = (int) (top + shadowOffset);
            bottom = (int) (bottom - shadowOffset);

            trackHeight = bottom - top;
            
            float halfTrackHeight = trackHeight / 2;
            
            thumbRadius = halfTrackHeight * 0.95f;// thumb用来纳入圆弧包络的，缩小一点点
            
            shadowSpacing = thumbRadius * 0.2f; // 设置拉伸量(Thumb的半径 * 0.2)
            
            borderWidth = (halfTrackHeight - thumbRadius) * 2;// 设置边框
            
            contentRight = right;
            
            centerX = (contentRight + left) / 2;
            
            centerY = (bottom + top) / 2f;

            trackLeft = left;

            // The thumb's rest box is a square of side trackHeight at the track's left; onDraw
            // moves it by translating the canvas.
            trackRight = trackLeft + trackHeight;

            scaleFactor = 1.0f - borderWidth / (bottom - top);// 设置缩放系数

            thumbRightX = contentRight - trackHeight;

            thumbRightMidX = thumbRightX - shadowSpacing;

            thumbLeftX = left;
            thumbLeftMidX = thumbLeftX + shadowSpacing;

            // init track path
            trackPath.reset();
            // The track is a stadium: half-circles of diameter trackHeight at each end, joined by
            // straight lines when the path closes.
            RectF rectF = new RectF();
            rectF.top = top;
            rectF.bottom = bottom;

            // left side
            rectF.left = left;
            rectF.right = left + (bottom - top);
            trackPath.arcTo(rectF, 90, 180);

            // right side
            rectF.left = contentRight - (bottom - top);
            rectF.right = contentRight;
            trackPath.arcTo(rectF, 270, 180);

            trackPath.close();

            // reuse rect for thumb
            this.rectF.left = trackLeft;
            this.rectF.right = trackRight;
            // Inset by half the border so the thumb circle of radius thumbRadius sits inside the
            // track.
            this.rectF.top = top + borderWidth / 2;
            this.rectF.bottom = bottom - borderWidth / 2;

            // thumb shadow gradient
            float cx = (trackRight + trackLeft) / 2;
            float cy = (bottom + top) / 2f;
            // Only the RGB of shadowColor is used. The gradient runs from alpha 200 at the thumb's
            // rest centre to alpha 25 at thumbRadius, and it moves with the thumb because the
            // canvas is translated.
            int r = (shadowColor >> 16) & 0xff;
            int g = (shadowColor >> 8) & 0xff;
            int b = shadowColor & 0xff;
            shadowGradient = new RadialGradient(cx, cy, thumbRadius, Color.argb(200, r, g, b), Color.argb(25, r, g, b), Shader.TileMode.CLAMP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are handled only at rest (state 1 or 4) and while at least one counter is zero.
        // DOWN is consumed so that UP is delivered.
        if ((state == 4 || state == 1) && (openAnimProgress * toggleAnimProgress == 0.0f)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    lastState = state;
                    toggleAnimProgress = 1.0f;
                    // The listener runs after the state moves to 2 or 3, so the default listener's
                    // animateTo sees an intermediate state and restarts openAnimProgress.
                    if (state == 1) {
                        setState(2);
                        stateListener.onOpened(this);
                    } else if (state == 4) {
                        setState(3);
                        stateListener.onClosed(this);
                    }
                    // Called after the state listener, so with the default listener the click sees
                    // the switch already set to 4 or 1.
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps its own reference so onTouchEvent can call the listener directly.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    /**
     * set listener which will be notified when the state changed.
     *
     * @param listener listener
     */
    public void setOnStateChangedListener(SwitchView.OnStateChangedListener listener) {
        // Null is refused because onTouchEvent calls the listener without a check.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        this.stateListener = listener;
    }

    /**
     * set the initial opened state.
     *
     * @param opened opened
     */
    public void setOpened(boolean opened) {
        // Unlike animateTo, this restarts no counter, so when no animation is running the thumb
        // appears at once at its new rest position.
        int newState = opened ? 4 : 1;
        if (newState != this.state) {
            setState(newState);
        }
    }

    /**
     * whether allow drawing shadow.
     *
     * @param shadow shadow
     */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        invalidate();
    }

    /**
     * 代表开关‘打开’和‘关闭’的监听回调接口.
     */
    public interface OnStateChangedListener {
        /**
         * 开关打开.
         *
         * @param v changed switch view
         */
        void onOpened(SwitchView v);

        /**
         * 开关关闭.
         *
         * @param v changed switch view
         */
        void onClosed(SwitchView v);
    }

    /**
     * Parcels the opened flag as an int, 1 for open and 0 otherwise.
     */
    private static final class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SwitchView.SavedState> CREATOR = new Creator<SwitchView.SavedState>() {

            @Override
            public SwitchView.SavedState createFromParcel(Parcel source) {
                return new SwitchView.SavedState(source);
            }

            @Override
            public SwitchView.SavedState[] newArray(int size) {
                return new SwitchView.SavedState[size];
            }

        };
        private boolean opened;

        private SavedState(Parcel in) {
            super(in);
            opened = 1 == in.readInt();
        }

        SavedState(Parcelable s) {
            super(s);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(opened ? 1 : 0);
        }
    }
}
