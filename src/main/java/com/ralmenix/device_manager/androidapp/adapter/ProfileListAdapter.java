/*
 * BaseAdapter that lists ReportEntry profiles in profile_list_item rows. Each row shows the
 * entry's title and a state icon, and its more button passes the tapped view and row position to
 * the ItemAction supplied at construction. Both getCount and getItem judge whether the list is
 * empty through StringUtils.isEmpty.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

import java.util.List;

public class ProfileListAdapter extends BaseAdapter {
    private Context context;
    private List<ReportEntry> items;
    private LayoutInflater inflater;
    private ItemAction moreListener;

    public ProfileListAdapter(Context context, List<ReportEntry> items, ItemAction moreListener) {
        this.context = context;
        this.items = items;
        this.moreListener = moreListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list, as StringUtils.isEmpty judges it, reports zero rows, so the list requests
        // none.
        return StringUtils.isEmpty(items)?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        // When StringUtils.isEmpty reports the list empty, getCount is 0 and this returns null
        // instead of indexing the list.
        return StringUtils.isEmpty(items)?null:items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProfileHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_list_item, null);
            holder = new ProfileHolder();
            convertView.setTag(holder);
        } else {
            // The cast holds because every row inflated here is tagged with a ProfileHolder before
            // it is returned.
            holder = (ProfileHolder) convertView.getTag();
        }
        holder.nameText = (TextView) convertView.findViewById(R.id.profile_item_name);
        holder.moreButton = (ImageButton) convertView.findViewById(R.id.profile_item_more);
        holder.stateImage = (ImageView) convertView.findViewById(R.id.profile_item_state);

        // The list is indexed without the emptiness check that getItem uses; the list view only
        // asks for positions below getCount.
        ReportEntry item = items.get(position);
        // The state icon shows only for state 0; any other state hides it and frees its
        // space.
        if (item.getState() == 0) {
            holder.stateImage.setVisibility(View.VISIBLE);
        } else {
            holder.stateImage.setVisibility(View.GONE);
        }

        holder.nameText.setText(item.getTitle());
        // A fresh listener is attached on each bind, so a reused row reports its current position,
        // not the one it was first inflated for.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreListener.onAction(v, position);
            }
        });

        return convertView;
    }

    /**
     * Caches the three row views. It is package-private, so only code in this package can name it.
     */
    class ProfileHolder {
        TextView nameText;
        ImageButton moreButton;
        ImageView stateImage;
    }
}
