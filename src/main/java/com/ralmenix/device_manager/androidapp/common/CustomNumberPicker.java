package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.ralmenix.device_manager.androidapp.R;

import java.lang.reflect.Field;

/**
 * NumberPicker whose selection divider can be painted in the app's main colour (DelayActivity).
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The platform has no setter for the divider drawable, so the private field is replaced. Where
     * the platform refuses the access, the picker keeps its own divider.
     */
    public void setNumberPickerDividerColor(NumberPicker picker) {
        for (Field field : NumberPicker.class.getDeclaredFields()) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(picker, new ColorDrawable(getResources().getColor(R.color.main_color)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        picker.invalidate();
    }
}
