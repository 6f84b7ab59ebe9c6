/*
 * A range slider with two thumbs that snap to evenly spaced stops, with stop values built from XML
 * attributes as minValue plus stepValue times the index. readAttributes builds the stops and
 * paints, onSizeChanged spreads the stops across the width and re-places both thumbs, and onDraw
 * paints the track, highlighted range, thumbs, value bubbles and min/max labels. A touch runs down
 * to selectIndicatorAt, move to moveIndicator and nearestStopIndex, and up to snapIndicators,
 * which glides the thumb with an ObjectAnimator, then to notifyListener. The animating flag and
 * the shared targetIndex tie the snap animation to onAnimationEnd, and touches are ignored while a
 * snap runs.
 */
package com.ralmenix.device_manager.newapp.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class TwoWaySeekbar extends View implements
	Animator.AnimatorListener,
	ValueAnimator.AnimatorUpdateListener {
	/**
	 * Extra height, as a fraction of the measured width, that onMeasure adds to the bubble and
	 * thumb sizes.
	 */
	float widthRatio = 1f / 7;
	/**
	 * Horizontal inset on each side of the track, used when laying out stops.
	 */
	int padding = 5;	// pixels
	int stepCount;
	int stepValue;
	int minValue;
	int backgroundColor;
	int indicatorColor;
	int accentColor;
	Stop[] stops;
	Indicator leftIndicator;
	Indicator rightIndicator;
	int thumbRadius;
	RangeListener listener;

	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Bitmap numDisplayBitmap;

	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint scaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Snap animation length in milliseconds.
	 */
	private final long animDuration = 200;
	private int widthSpec;
	private int selectedIndex;
	private float numDisplayWidth;
	private float numDisplayHeight;
	private float textSize = 20;
	private int targetIndex;

	/**
	 * A drag that moves a selected thumb sets changing, and finished is cleared on move and set on
	 * release. Both are passed to the listener and then reset to false by notifyListener.
	 */
	private boolean changing = false;
	private boolean finished = true;

	float strokeWidth = 8;
	boolean touchedIndicator = false;
	boolean animating;
	/**
	 * Minimum gap between the thumbs, as a percentage of the distance from the first to the last
	 * stop, enforced while dragging and when picking a snap stop.
	 */
	private int minInterval = 19;
	private RectF thumbRect;

	/**
	 * Decoded during field initialization, before the constructor body reads leftThumb's width for
	 * thumbRadius. During a drag both images are swapped for a pressed image.
	 */
	Bitmap leftThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);
	Bitmap rightThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);

	public TwoWaySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = leftThumb.getWidth() / 2;
		setPadding(0, 0, 0, 0);
		readAttributes(context, attrs);
	}

	/**
	 * Styled attributes are read by position. 0 to 2 are the background, indicator and accent
	 * colors, which fall back to app color resources. 3 is the stop count, 4 the step and 5 the
	 * minimum value, each 0 when absent.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoWaySeekbar);
		stepValue = typedArray.getInt(4, 0);
		minValue = typedArray.getInt(5, 0);
		stepCount = typedArray.getInt(3, 0);
		backgroundColor = typedArray.getColor(
			0,
			context.getResources().getColor(R.color.seekbar_bg));
		indicatorColor = typedArray.getColor(
			1,
			context.getResources().getColor(R.color.seekbar_indicator));
		accentColor = typedArray.getColor(
			2,
			context.getResources().getColor(R.color.colorAccent));

		typedArray.recycle();

		// Example: minValue 0, stepValue 10 and stepCount 7 give stop values 0, 10, 20 and so on
		// up to 60. Pixel positions stay 0 until onSizeChanged lays the stops out.
		stops = new Stop[stepCount];
		for (int i = 0; i < stops.length; i++) {
			stops[i] = new Stop(minValue + stepValue * i);
		}

		// The left thumb starts at the first stop and the right thumb at the last, so the initial
		// range covers the whole scale.
		leftIndicator = new Indicator();
		leftIndicator.setStop(stops[0]);
		rightIndicator = new Indicator();
		rightIndicator.setStop(stops[stops.length - 1]);

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(strokeWidth);

		thumbPaint.setStyle(Paint.Style.FILL);
		thumbPaint.setColor(accentColor);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
		textPaint.setColor(getResources().getColor(R.color.main_color));   //滑标上面的字体颜色

		scaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scaleTextPaint.setTypeface(Typeface.DEFAULT);
		scaleTextPaint.setTextSize(textSize);
		scaleTextPaint.setColor(getResources().getColor(R.color.upload_text_gray)); //滑标两边字体颜色

		thumbPaint.setShadowLayer(5, 2, 2, 0xFFCCCCCC); //滑标左右阴影颜色
		thumbRect = new RectF();
		loadNumDisplay();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		widthSpec = widthMeasureSpec;
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Width 350 with a 30 px bubble and thumbRadius 20 gives 350/7 + 30 + 40 = 120 px of
		// height.
		int height = (int) (widthSize * widthRatio + numDisplayHeight + thumbRadius * 2);
		setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		leftIndicator.setThumbRadius(thumbRadius);
		rightIndicator.setThumbRadius(thumbRadius);

		// Every stop sits on the vertical middle of the view.
		int cy = h / 2;
		// Integer division leaves a remainder, which the next line splits evenly across both ends.
		// With w 300, padding 5, thumbRadius 20 and 7 stops, the 250 px track gives gap 41 with 4
		// px left over. That makes the edge 7 and puts the first stop at x 27.
		int gap = (w - padding * 2 - thumbRadius * 2) / (stops.length - 1);
		int edge = (w - padding * 2 - thumbRadius * 2 - (stops.length - 1) * gap) / 2 + padding;
		int x = edge + thumbRadius;
		for (int i = 0; i < stops.length; i++) {
			stops[i].setPixelX(x);
			stops[i].setPixelY(cy);
			x += gap;
		}

		// The stops now have pixel positions, so re-applying each indicator's stop moves its
		// center from the earlier zero coordinates onto the track.
		leftIndicator.setStop(leftIndicator.getStop());
		rightIndicator.setStop(rightIndicator.getStop());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With fewer than two stops there is no track to draw.
		if (stops.length < 2) {
			return;
		}

		linePaint.setColor(backgroundColor);
		canvas.drawLine(stops[0].getPixelX(), stops[0].getPixelY(),
			stops[stops.length - 1].getPixelX(), stops[stops.length - 1].getPixelY(), linePaint);

		// The highlighted segment runs between the two thumb centers, drawn over the background
		// line.
		linePaint.setColor(indicatorColor);
		canvas.drawLine(leftIndicator.getCenterX(), leftIndicator.getCenterY(),
			rightIndicator.getCenterX(), rightIndicator.getCenterY(), linePaint);

		canvas.drawBitmap(leftThumb, leftIndicator.getCenterX() - thumbRadius, leftIndicator.getCenterY() - thumbRadius, thumbPaint);
		thumbRect.set(rightIndicator.getCenterX() - thumbRadius, rightIndicator.getCenterY() - thumbRadius,
			rightIndicator.getCenterX() + thumbRadius, rightIndicator.getCenterY() + thumbRadius);
		canvas.drawBitmap(rightThumb, rightIndicator.getCenterX() - thumbRadius, rightIndicator.getCenterY() - thumbRadius, thumbPaint);

		//滑动消息框
		float leftDisplayPoX = leftIndicator.getCenterX() - numDisplayWidth / 2f;
		float rightDisplayPoX = rightIndicator.getCenterX() - numDisplayWidth / 2f;
		// Each bubble is centered horizontally on its thumb, with its top at the thumb center
		// minus the bubble height and the thumb radius, so it sits just above the thumb.
		float leftDisplayPoY = leftIndicator.getCenterY() - numDisplayHeight - thumbRadius;
		float rightDisplayPoY = rightIndicator.getCenterY() - numDisplayHeight - thumbRadius;

		float lefttextWidth  = textPaint.measureText( leftIndicator.getStop().getBaseValue()+ "");
		float rightTextWidth  = textPaint.measureText( rightIndicator.getStop().getBaseValue()+ "");  //获取字的长度
		float letfTextLocaX = leftIndicator.getCenterX() - lefttextWidth/2f;
		float rightTextLocaX = rightIndicator.getCenterX() - rightTextWidth/2f;
		// The text baseline sits at the bubble's vertical middle. The left thumb's Y serves both
		// thumbs because every stop shares one Y.
		float textLocaY = leftIndicator.getCenterY() - numDisplayHeight / 2 - thumbRadius;

		canvas.drawBitmap(numDisplayBitmap, leftDisplayPoX, leftDisplayPoY, thumbPaint);
		canvas.drawText(leftIndicator.getStop().getBaseValue()+ "", letfTextLocaX, textLocaY, textPaint);
		canvas.drawBitmap(numDisplayBitmap, rightDisplayPoX, rightDisplayPoY, thumbPaint);
		canvas.drawText(rightIndicator.getStop().getBaseValue()+ "", rightTextLocaX, textLocaY, textPaint);

		//画刻度
		float scaleTextX = stops[0].getPixelX();
		String minLabel = stops[0].getBaseValue() + "";
		String maxLabel = stops[stepCount - 1].getBaseValue() + "";
		// The max label is right-aligned to end at the last stop, while the min label starts at
		// the first stop.
		float scaleTextX2 = stops[stepCount - 1].getPixelX() - measureTextWidth(maxLabel, scaleTextPaint);
		float scaleTextY = leftIndicator.getCenterY() + thumbRadius;

		// Labels sit below the thumb's bottom edge, lowered further by the measured width of a "0"
		// and a 4 dp gap.
		canvas.drawText(minLabel, scaleTextX, scaleTextY + textPaint.measureText("0") + AppUiUtils.dpToPx(getContext(), 4f), scaleTextPaint);
		canvas.drawText(maxLabel, scaleTextX2, scaleTextY + textPaint.measureText("0") + AppUiUtils.dpToPx(getContext(), 4f) , scaleTextPaint);
	}

	private int measureTextWidth(String text, Paint textPaint) {
		return (int) textPaint.measureText(text);
	}

	/**
	 * If the bubble image fails to decode, its size counts as zero, which drops it from the
	 * measured height and the bubble offsets.
	 */
	private void loadNumDisplay() {
		numDisplayBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.num_display);
				if(numDisplayBitmap != null) {
					numDisplayWidth = numDisplayBitmap.getWidth();
					numDisplayHeight =numDisplayBitmap.getHeight();
				} else {
					numDisplayWidth = 0;
					numDisplayHeight = 0;
				}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a snap animation runs, every touch event is consumed and ignored.
		if (animating) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a down inside a thumb's hit square selects it, and touchedIndicator then
				// triggers redraws for the rest of the gesture.
				touchedIndicator = selectIndicatorAt(x, y);
                break;
			case MotionEvent.ACTION_MOVE:
				moveIndicator(x);
				if (leftIndicator.isSelected()) {

					// Swapped for the pressed image; ACTION_UP restores the normal one.
					leftThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb_click);
					changing = true;
					// setStop puts the center back on the nearest stop's pixel, so during a drag
					// the thumb jumps from stop to stop rather than following the finger, and its
					// value updates at once.
					targetIndex = nearestStopIndex(leftIndicator);
					leftIndicator.setStop(stops[targetIndex]);
				}
				if (rightIndicator.isSelected()) {
					rightThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb_click);
					changing = true;
					targetIndex = nearestStopIndex(rightIndicator);
					rightIndicator.setStop(stops[targetIndex]);
				}
				finished = false;
				break;
            case MotionEvent.ACTION_UP:
	            leftThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);
	            rightThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);
                invalidate();
                // notifyListener runs right away with finished true, before the 200 ms snap
                // animation ends.
                snapIndicators();
                finished = true;
                notifyListener();
		}
		if (touchedIndicator) {
			invalidate();
		}
		return true;
	}

	private boolean selectIndicatorAt(float x, float y) {
		// The left thumb is tested first, so where the two hit squares overlap the left one wins
		// and at most one thumb is selected per gesture.
		boolean hitIndicator = false;
		if (leftIndicator.getHitRect().contains((int) x, (int) y)) {
			leftIndicator.setSelected(true);
			hitIndicator = true;
		} else if (rightIndicator.getHitRect().contains((int) x, (int) y)) {
			rightIndicator.setSelected(true);
			hitIndicator = true;
		}
		return hitIndicator;
	}

	/**
	 * Example with stops at 27 and 273 and minInterval 19: the margin is 19 * 246 / 100 = 46 in
	 * integer math, so the left center moves only for x from 27 up to just below the right center
	 * minus 46. Positions outside that span are ignored, not clamped.
	 */
	private void moveIndicator(float x) {
		if (leftIndicator.isSelected()) {
			if (x >= stops[0].getPixelX()
				&& x < rightIndicator.getCenterX()
				- minInterval * (stops[stops.length - 1].getPixelX() - stops[0].getPixelX()) / 100) {
				leftIndicator.setCenterX((int) x);
			}
		} else if (rightIndicator.isSelected()) {
			if (x <= stops[stops.length - 1].getPixelX()
				&& x > leftIndicator.getCenterX()
				+ minInterval * (stops[stops.length - 1].getPixelX() - stops[0].getPixelX()) / 100) {
				rightIndicator.setCenterX((int) x);
			}
		}
	}

	/**
	 * Clears touchedIndicator and both selections so the next gesture starts fresh. targetIndex is
	 * left set for onAnimationEnd to read.
	 */
	private void snapIndicators() {
		touchedIndicator = false;
		if (leftIndicator.isSelected()) {
			targetIndex = nearestStopIndex(leftIndicator);
			animateIndicator(leftIndicator, targetIndex);
		}
		if (rightIndicator.isSelected()) {
			targetIndex = nearestStopIndex(rightIndicator);
			animateIndicator(rightIndicator, targetIndex);
		}
		leftIndicator.setSelected(false);
		rightIndicator.setSelected(false);
	}

	private void animateIndicator(Indicator indicator, int targetIndex) {
		// ObjectAnimator drives Indicator.setCenterX through the property name centerX, and this
		// view listens to redraw on each frame and to track start and end.
		ObjectAnimator animator = ObjectAnimator.ofInt(indicator, "centerX",
			indicator.getCenterX(), stops[targetIndex].getPixelX());
		animator.addUpdateListener(this);
		animator.addListener(this);
		animator.setDuration(animDuration);
		animator.start();
	}

	private int nearestStopIndex(Indicator indicator) {
		int x = indicator.getCenterX();
		int index = 0;
		// Outside the track the end index is taken directly. Inside it, the closest stop wins, and
		// because of <= a tie goes to the higher index. With stops at 27 and 68, x 48 gives
		// distances 21 and 20, so index 1.
		if (x > stops[stops.length - 1].getPixelX()) {
			index = stops.length - 1;
		} else if (x < stops[0].getPixelX()) {
			index = 0;
		} else {
			int min = Integer.MAX_VALUE;
			for (int i = 0; i < stops.length; i++) {
				int delta = Math.abs(x - stops[i].getPixelX());
				if (delta <= min) {
					min = delta;
					index = i;
				}
			}
		}

		// keep the two indicators at least minInterval percent of the track apart
		if (indicator.equals(leftIndicator)) {
			if (stops[index].getPixelX() >= rightIndicator.getCenterX() - minInterval * (stops[stops.length - 1].getPixelX() - stops[0].getPixelX()) / 100) {
				index = index - 1;
			}
		} else if (indicator.equals(rightIndicator)) {
			if (stops[index].getPixelX() <= leftIndicator.getCenterX() + minInterval * (stops[stops.length - 1].getPixelX() - stops[0].getPixelX()) / 100) {
				index = index + 1;
			}
		}
		return index;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Setting this flag blocks touch handling until the snap ends.
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		ObjectAnimator objectAnimator = (ObjectAnimator) animation;
		// Reads the shared targetIndex from snapIndicators, which matches the one animated thumb
		// because a gesture selects at most one. setStop then aligns the center exactly and
		// triggers a redraw.
		Indicator indicator = (Indicator) objectAnimator.getTarget();
		indicator.setStop(stops[targetIndex]);
		animating = false;
	}


	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// setCenterX does not invalidate, so each animation frame requests a redraw here.
		invalidate();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	/**
	 * Called only on ACTION_UP. It passes the live indicators, so a listener reads the chosen
	 * values through getStop().getBaseValue().
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.onRangeChanged(leftIndicator, rightIndicator, selectedIndex, changing, finished);
		}
		changing = false;
		finished = false;
	}


	/**
	 * Returns the live left indicator itself.
	 */
	public Indicator getmLeftCI() {
		return leftIndicator;
	}

	public Indicator getmRightCI() {
		return rightIndicator;
	}

	/**
	 * Read on the next drag or snap; thumbs already placed are not re-checked.
	 */
	public void setMinInterval(int minInterval) {
		this.minInterval = minInterval;
	}

	/**
	 * One thumb: the stop it belongs to, plus a center that can sit between stops while it
	 * animates.
	 */
	public class Indicator {
		Stop stop;
		boolean selected;
		int centerX;
		int centerY;
		Rect hitRect = new Rect();

		/**
		 * Reuses one Rect, a square the size of the thumb's diameter around the current center.
		 */
		public Rect getHitRect() {
			hitRect.set(centerX - thumbRadius, centerY - thumbRadius, centerX + thumbRadius, centerY + thumbRadius);
			return hitRect;
		}

		/**
		 * Writes the enclosing view's thumbRadius, which both indicators share.
		 */
		public void setThumbRadius(int thumbRadius) {
			TwoWaySeekbar.this.thumbRadius = thumbRadius;
		}

		/**
		 * Copies the stop's pixel position into the center and requests a redraw.
		 */
		public void setStop(Stop stop) {
			this.stop = stop;
			this.centerX = stop.getPixelX();
			this.centerY = stop.getPixelY();
			invalidate();
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setCenterX(int centerX) {
			this.centerX = centerX;
		}

		public boolean isSelected() {
			return selected;
		}

		public Stop getStop() {
			return stop;
		}

		public int getCenterX() {
			return centerX;
		}

		public int getCenterY() {
			return centerY;
		}
	}

	/**
	 * A scale value fixed at construction, with a pixel position that onSizeChanged assigns.
	 */
	public class Stop {
		int baseValue;
		int pixelX;
		int pixelY;

		public Stop(int baseValue) {
			this.baseValue = baseValue;
		}

		public int getBaseValue() {
			return baseValue;
		}

		public void setPixelX(int pixelX) {
			this.pixelX = pixelX;
		}

		public int getPixelX() {
			return pixelX;
		}

		public void setPixelY(int pixelY) {
			this.pixelY = pixelY;
		}

		public int getPixelY() {
			return pixelY;
		}
	}

	/**
	 * Called on each release with both indicators and the drag state flags.
	 */
	public interface RangeListener {
		void onRangeChanged(Indicator leftIndicator,
							Indicator rightIndicator,
							int selectedIndex,
							boolean changing,
							boolean finished);
	}
}
