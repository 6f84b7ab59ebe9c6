/*
 * BaseAdapter that shows MeasurementData entries in keymove_item rows. The view with id button
 * gets the entry's name, and the view with id textView gets its unit. A recycled row is reused
 * together with the KeyMoveHolder stored in its tag.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;

import java.util.List;

public class KeyMoveAdapter extends BaseAdapter {
    private List<MeasurementData> keyMoves;
    private Context context;
    private LayoutInflater inflater;

    public KeyMoveAdapter(Context context, List<MeasurementData> keyMoves) {
        this.context = context;
        this.keyMoves = keyMoves;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        return (keyMoves != null && keyMoves.size() != 0) ? keyMoves.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return keyMoves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyMoveAdapter.KeyMoveHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keymove_item, null);
            h = new KeyMoveAdapter.KeyMoveHolder();
            convertView.setTag(h);
        } else {
            h = (KeyMoveAdapter.KeyMoveHolder) convertView.getTag();
        }
        // Both texts are set on every bind, so a reused row never shows values left from the entry
        // it held before.
        MeasurementData measurementData = keyMoves.get(position);
        // The holder's fields are refreshed by findViewById on each call, not only when the row is
        // inflated.
        h.buttonText = (TextView) convertView.findViewById(R.id.button);
        h.descText = (TextView) convertView.findViewById(R.id.textView);

        h.buttonText.setText(measurementData.getName());
        h.descText.setText(measurementData.getUnit());

        return convertView;
    }

    public class KeyMoveHolder {
        TextView buttonText;
        TextView descText;
    }
}
