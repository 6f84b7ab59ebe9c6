/*
 * Grid adapter that inflates fragment_gamelib_grid_item cells and fills each one from a
 * LabeledCounter in the supplied list. It reuses a recycled cell and the GameLibHolder in its tag.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.profile.LabeledCounter;

import java.util.List;

/**
 * Grid adapter that shows only each item's game name.
 */
public class GameLibGridAdapter extends BaseAdapter {
    private List<LabeledCounter> items;
    private Context context;

    public GameLibGridAdapter(Context context, List<LabeledCounter> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // There is no null check here, unlike the list adapters, so the list passed to the
        // constructor must not be null.
        return items.size();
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
        GameLibHolder h;
        if (convertView == null) {
            // The inflater is obtained from the stored context each time a new cell is needed.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_gamelib_grid_item, null);
            h = new GameLibHolder();
            convertView.setTag(h);
        } else {
            h = (GameLibHolder) convertView.getTag();
        }
        h.nameText = (TextView) convertView.findViewById(R.id.name_textview);

        LabeledCounter item = items.get(position);
        h.nameText.setText(item.getGameName());

        return convertView;
    }

    public class GameLibHolder {
        /**
         * This field is private, yet the enclosing adapter may write it, because Java lets an
         * outer class reach an inner class's private members.
         */
        private TextView nameText;
    }
}
