/*
 * Builds the two code lists once in the constructor, then onCreate inflates the layout and binds
 * both grids to them. A click in either grid writes the picked code into keyCode or modifier and
 * calls refresh, which rewrites the combined name and redraws both grids so the highlight follows
 * the choice. These two fields are the only selection state. The adapters read them live, and OK
 * hands them to the callback with the name built from them.
 */
package com.ralmenix.device_manager.androidapp.common;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.KeyCallback;
import com.ralmenix.device_manager.androidapp.util.InputUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen bottom dialog for mapping a button to a keyboard key or key combination: a key, and
 * before it a modifier or a second key (NC for none). It opens on the pair passed in ({key,
 * modifier}); OK dismisses it and reports the pair with its name, Cancel and the backdrop only
 * dismiss.
 */
public class KeySelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Gets the pair only on OK; Cancel and the backdrop never call it.
     */
    private KeyCallback callback;
    private String title;
    private int keyCode;
    private int modifier;
    /**
     * Every code the key-name table names.
     */
    private List<Integer> keyCodes = new ArrayList<>();
    /**
     * NC, then the codes that the combo-name table names as a prefix: the modifiers and A, W, S, D.
     */
    private List<Integer> modifierCodes = new ArrayList<>();
    private LinearLayout backLayout;
    private TextView titleView;
    private TextView valueView;
    private GridView keyGrid;
    private GridView modifierGrid;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Both adapters hold keyCodes and modifierCodes by reference, so the lists must not change
     * after bindViews.
     */
    private LabelAdapter keyAdapter;
    private LabelAdapter modifierAdapter;

    /**
     * values needs at least two entries, key first and modifier second. A starting code that is in
     * neither list is still kept and reported on OK, but no cell shows as chosen.
     */
    public KeySelectDialog(Context context, String title, int[] values, KeyCallback callback) {
        super(context, R.style.CustomDialog);
        this.title = title;
        this.keyCode = values[0];
        this.modifier = values[1];
        this.callback = callback;
        // Scans codes 0 to 255 in ascending order and keeps each code whose name is not empty, so
        // the key grid shows keys in code order.
        for (int code = 0; code < 256; code++) {
            if (!InputUtils.getKeyName(code).isEmpty()) {
                keyCodes.add(code);
            }
        }
        // The order of adds here is the cell order of the modifier grid, because a clicked
        // position indexes straight into this list.
        modifierCodes.add(0);
        for (int code = 240; code <= 247; code++) {
            modifierCodes.add(code);
        }
        modifierCodes.add(4);
        modifierCodes.add(26);
        modifierCodes.add(22);
        modifierCodes.add(7);
    }

    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.backLL);
        titleView = (TextView) findViewById(R.id.key_select_title);
        valueView = (TextView) findViewById(R.id.key_select_value);
        keyGrid = (GridView) findViewById(R.id.key_select_keys);
        modifierGrid = (GridView) findViewById(R.id.key_select_modifiers);
        okButton = (TextView) findViewById(R.id.key_select_ok);
        cancelButton = (TextView) findViewById(R.id.key_select_cancel);
        titleView.setText(title);
        keyAdapter = new LabelAdapter(keyCodes, false);
        modifierAdapter = new LabelAdapter(modifierCodes, true);
        keyGrid.setAdapter(keyAdapter);
        modifierGrid.setAdapter(modifierAdapter);
        // getItem reads the same list as the click handler, so a grid position maps directly to a
        // code.
        keyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keyCode = keyCodes.get(position);
                refresh();
            }
        });
        modifierGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                modifier = modifierCodes.get(position);
                refresh();
            }
        });
        backLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        refresh();
    }

    private String comboName() {
        // Rebuilt from the fields on each call, key first and modifier second, so it always
        // matches the current pair.
        return InputUtils.getComboKeyName(new int[]{keyCode, modifier});
    }

    /**
     * Only valid after bindViews, since it uses valueView and both adapters, which are null before
     * onCreate. Redrawing the grids reruns getView, which recolours both the old and the new
     * chosen cell.
     */
    private void refresh() {
        valueView.setText(comboName());
        keyAdapter.notifyDataSetChanged();
        modifierAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_select_ok:
                // Dismisses first, then reports. The name and the two codes passed come from the
                // same fields, so they agree.
                dismiss();
                callback.onKeySelected(comboName(), keyCode, modifier);
                break;
            // The picks made stay in the fields but are not reported.
            case R.id.backLL:
            case R.id.key_select_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_key_select);
        bindViews();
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
     * One name per code from the key-name table; the chosen code sits on the pressed background.
     */
    private class LabelAdapter extends BaseAdapter {
        private List<Integer> codes;
        /**
         * Chooses which dialog field marks the chosen cell: modifier when true, keyCode when
         * false.
         */
        private boolean modifiers;

        LabelAdapter(List<Integer> codes, boolean modifiers) {
            this.codes = codes;
            this.modifiers = modifiers;
        }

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
            // Setup runs only for new cells. Text, background and colour are set on every call
            // because a recycled cell still carries those of the code it showed before.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setMinHeight(InputUtils.dpToPx(getContext(), 40));
            }
            int code = codes.get(position);
            // Each list holds each code once, so at most one cell per grid matches the live field
            // and is highlighted.
            boolean chosen = code == (modifiers ? modifier : keyCode);
            textView.setText(InputUtils.getKeyName(code));
            textView.setBackgroundResource(chosen ? R.drawable.btn_button_pressed : R.drawable.button_shape_normal);
            textView.setTextColor(getContext().getResources().getColor(chosen ? R.color.white : R.color.main_color));
            return textView;
        }
    }
}
