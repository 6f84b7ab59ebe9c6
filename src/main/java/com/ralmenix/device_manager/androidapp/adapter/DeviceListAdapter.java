/*
 * BaseAdapter that binds ProductInfo entries to bledevice_item rows. A row view handed back by the
 * list is reused along with the DeviceHolder kept in its tag.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.profile.ProductInfo;

import java.util.List;

/**
 * Plain device list; each row shows the name, or a fallback, above the MAC address.
 */
public class DeviceListAdapter extends BaseAdapter {
    private List<ProductInfo> devices;
    private Context context;
    private LayoutInflater inflater;

    public DeviceListAdapter(Context context, List<ProductInfo> devices) {
        this.context = context;
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list requests no rows and getItem is not reached.
        return (devices != null && devices.size() != 0) ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bledevice_item, null);
            h = new DeviceHolder();
            convertView.setTag(h);
        } else {
            // The cast holds because every view this adapter creates gets a DeviceHolder tag
            // before it is returned.
            h = (DeviceHolder) convertView.getTag();
        }

        ProductInfo devInfo = devices.get(position);

        // Both text views are looked up again on each call, so the holder always points at the
        // views of the row being bound.
        h.nameText = (TextView) convertView.findViewById(R.id.name_textview);
        h.macText = (TextView) convertView.findViewById(R.id.mac_textview);

        String name = devInfo.getName();
        // A null or empty name shows the unknown-name string instead.
        if (name != null && name.length() > 0) {
            h.nameText.setText(name);
        } else {
            h.nameText.setText(context.getResources().getString(R.string.device_unknowname));
        }
        // The MAC text is set unconditionally, so a reused row never keeps the previous device's
        // address.
        h.macText.setText(devInfo.getMacAddress());

        return convertView;
    }

    public class DeviceHolder {
        TextView nameText;
        TextView macText;
    }
}
