package com.ralmenix.device_manager.newapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen bottom dialog for mapping a controller button to another button. It shows every
 * button code that has a mapping image in the given mode (0 or 8), with the current one
 * marked. Tapping a button, or Default for the value of the bundled default profile, dismisses the
 * dialog and reports that code; Cancel and the backdrop only dismiss.
 */
public class KeyDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The code that clears a mapping (the "NC" image).
     */
    private static final int CODE_NC = 14;

    private KeySelectListener listener;
    private int defaultValue;
    private int currentValue;
    private int mode;
    /**
     * The codes shown, in grid order.
     */
    protected List<Integer> codes = new ArrayList<>();
    private LinearLayout backLayout;
    private GridView keyGrid;
    private TextView defaultButton;
    private TextView cancelButton;

    public KeyDialog(Context context, int defaultValue, int currentValue, KeySelectListener listener, int mode) {
        super(context, R.style.CustomDialog);
        this.defaultValue = defaultValue;
        this.currentValue = currentValue;
        this.listener = listener;
        this.mode = mode;
        // Codes without a mapping image of their own are not offered, except NC.
        for (int code = 0; code < 50; code++) {
            if (code == CODE_NC || AppUiUtils.getMappingDrawableRes(code, mode) != R.drawable.button_nc_mapping) {
                codes.add(code);
            }
        }
    }

    /**
     * For a stick's press slot (analog true): the stick-direction codes are left out.
     */
    public KeyDialog(Context context, int defaultValue, int currentValue, KeySelectListener listener, int mode, boolean analog) {
        this(context, defaultValue, currentValue, listener, mode);
        leaveOutStickDirections(analog);
    }

    protected void leaveOutStickDirections(boolean analog) {
        for (int i = codes.size() - 1; i >= 0 && analog; i--) {
            int code = codes.get(i);
            if (code >= 19 && code <= 26 || code >= 39 && code <= 46) {
                codes.remove(i);
            }
        }
    }

    private void initViews() {
        backLayout = findViewById(R.id.backLL);
        keyGrid = findViewById(R.id.key_gridview);
        defaultButton = findViewById(R.id.key_default);
        cancelButton = findViewById(R.id.key_cancel);
        backLayout.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keyGrid.setAdapter(new KeyAdapter());
        keyGrid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.key_default:
                dismiss();
                listener.onKeySelected(defaultValue);
                break;
            case R.id.backLL:
            case R.id.key_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        listener.onKeySelected(codes.get(position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_key);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // Fills the screen, anchored at the bottom with no decor padding.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    /**
     * One image per code; the current code sits on the pressed background.
     */
    private class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                int size = AppUiUtils.dpToPx(getContext(), 48);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = AppUiUtils.dpToPx(getContext(), 4);
                imageView.setPadding(padding, padding, padding, padding);
            }
            int code = codes.get(position);
            imageView.setImageResource(AppUiUtils.getMappingDrawableRes(code, mode));
            imageView.setBackgroundResource(code == currentValue ? R.drawable.btn_button_pressed : R.drawable.button_shape_normal);
            return imageView;
        }
    }
}
