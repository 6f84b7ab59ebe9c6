/*
 * BaseAdapter that shows a raw list of strings, one per row, in burner_item views. It reuses a
 * recycled view together with the holder stored in its tag.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;

import java.util.List;

public class BurnerListAdapter extends BaseAdapter {
    private List items;
    private Context context;
    private LayoutInflater inflater;

    public BurnerListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so the list view asks for none.
        return (items != null && items.size() != 0) ? items.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        BurnerHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.burner_item, null);
            h = new BurnerHolder();
            convertView.setTag(h);
        } else {
            h = (BurnerHolder) convertView.getTag();
        }

        // The text view is looked up again on every call, whether the row was just inflated or
        // reused.
        h.nameText = (TextView) convertView.findViewById(R.id.name_textview);
        // Elements are cast to String, so a list holding any other type throws ClassCastException
        // here.
        String name = (String) items.get(position);
        h.nameText.setText(name);

        return convertView;
    }

    public class BurnerHolder {
        TextView nameText;
    }
}
