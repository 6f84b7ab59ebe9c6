/*
 * Button whose single-line label scrolls as a marquee without needing real focus. isFocused always
 * answers true, which the text view's marquee logic checks. Focus and window-focus losses are not
 * passed on, so once the scrolling starts it keeps going.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MarqueeButton extends AppCompatButton {

    public MarqueeButton(Context context) {
        // The two-argument constructor already runs setupMarquee, so it runs twice here; each call
        // sets the same values.
        this(context, null);
        setupMarquee();
    }

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee();
    }

    public MarqueeButton(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMarquee();
    }

    private void setupMarquee() {
        setEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        if (focused) {
            // Only focus gains reach the superclass, so a loss is never processed.
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz,
                                   int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        // Asks for focus again on every scroll change.
        requestFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
