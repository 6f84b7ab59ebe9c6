/*
 * BaseAdapter that shows one image per IntRange entry in output_item rows. It reuses a recycled
 * row with the OutputHolder kept in its tag.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.profile.IntRange;

import java.util.List;

public class OutputAdapter extends BaseAdapter {
    private List<IntRange> items;
    private Context context;
    private LayoutInflater inflater;

    public OutputAdapter(Context context, List<IntRange> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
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
        OutputHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.output_item, null);
            h = new OutputHolder();
            convertView.setTag(h);
        } else {
            h = (OutputHolder) convertView.getTag();
        }

        // The image view is looked up again on every call, whether the row is new or reused.
        h.imageView = (ImageView) convertView.findViewById(R.id.output_img);
        // getMin is handed to setImageResource, so each entry's min must hold a drawable resource
        // id, such as a value from R.drawable, rather than a plain number.
        h.imageView.setImageResource(items.get(position).getMin());

        return convertView;
    }

    public class OutputHolder {
        ImageView imageView;
    }
}
