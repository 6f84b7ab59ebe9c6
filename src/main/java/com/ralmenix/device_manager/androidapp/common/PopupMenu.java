/*
 * Shows a dropdown list of strings below an anchor view in a PopupWindow. Items go into a list
 * that the inner MenuAdapter shares. Item taps are passed on to an optional outside listener, and
 * then the popup closes itself. The shown flag records whether showBelow has run since the last
 * dismiss.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu implements AdapterView.OnItemClickListener {

    private PopupWindow popupWindow;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Set by showBelow and cleared by dismissIfShowing, so popupWindow.dismiss is called only
     * after a show.
     */
    private boolean shown = false;
    private List<String> items;
    private AdapterView.OnItemClickListener itemListener;

    public PopupMenu(Context context, View anchor) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        View view = inflater.inflate(R.layout.popmenu, null);
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter gets this same list object, so addItems changes what the adapter reports.
        listView.setAdapter(new MenuAdapter(context, items));
        listView.setOnItemClickListener(this);
        // The width is fixed to the anchor's width at construction; an anchor that has not been
        // laid out yet gives 0.
        popupWindow = new PopupWindow(view, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // A fully transparent background, so only the popmenu layout's own drawing shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void dismissIfShowing() {
        if (shown) {
            shown = false;
            popupWindow.dismiss();
        }
    }

    public void showBelow(View anchor) {
        // Opens 2 px below the anchor's bottom edge, with no horizontal offset.
        popupWindow.showAsDropDown(anchor, 0, 2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // update applies the focusable and outside-touch settings to the window that is already
        // showing.
        popupWindow.update();
        shown = true;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemListener = listener;
    }

    /**
     * Appends in array order and keeps duplicates.
     */
    public void addItems(String[] items) {
        for (String item : items) {
            this.items.add(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional; the popup closes on every tap either way.
        if (itemListener != null) {
            itemListener.onItemClick(parent, view, position, id);
        }
        dismissIfShowing();
    }

    class MenuAdapter extends BaseAdapter {

        private List<String> items;
        private LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            // Reuses a passed-in view and inflates a new one only when none is given.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.popmenu_text, null);
            }
            TextView textView = (TextView) contentView.findViewById(R.id.popmenu_text);
            textView.setText(items.get(position));
            return contentView;
        }
    }
}
