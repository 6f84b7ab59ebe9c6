/*
 * Turns a list of ExtendedPacket items into burner_item rows that show each profile name. Byte 31
 * of each item's profile content picks the row style. A value of 1 gives a 141dp row with the
 * repair background. Every other value gives a 51dp centred row with the list_click background.
 */
package com.ralmenix.device_manager.newapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import java.util.List;

public class BurnerListAdapter extends BaseAdapter {

    private Context context;
    private List<ExtendedPacket> items;
    private LayoutInflater inflater;

    public BurnerListAdapter(Context context, List<ExtendedPacket> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        // A null or empty list both count as zero rows, so the ListView shows nothing instead of
        // failing.
        if (items == null || items.size() == 0) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row keeps its holder in the view tag. A new row gets an empty holder that is
        // filled below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.burner_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Views are looked up again on every bind, so the holder saves no lookups and only carries
        // the references.
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_textview);
        viewHolder.nameView.setText(items.get(position).getProfileName());
        viewHolder.repairBg = (RelativeLayout) convertView.findViewById(R.id.repair_bg);
        viewHolder.gamePhoneBg = convertView.findViewById(R.id.game_phone_bg);

        // A byte 31 of 1 selects the tall style. Any other value, including 0 or a negative byte,
        // selects the compact style.
        switch (items.get(position).getProfileContent()[31]) {
            default:
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        AppUiUtils.dpToPx(context, 51));
                lp.gravity = Gravity.CENTER;
                convertView.setLayoutParams(lp);
                convertView.setBackgroundResource(R.drawable.list_click);
                // Each branch sets all three backgrounds, so a recycled row never keeps the other
                // style's images.
                viewHolder.repairBg.setBackgroundResource(0);
                viewHolder.gamePhoneBg.setBackgroundResource(R.color.gray);
                break;
            case 1:
                convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        AppUiUtils.dpToPx(context, 141)));
                convertView.setBackgroundResource(0);
                viewHolder.repairBg.setBackgroundResource(R.mipmap.repair_bg);
                viewHolder.gamePhoneBg.setBackgroundResource(R.drawable.game_bsw_bg);
                break;
        }

        return convertView;
    }

    /**
     * Fields are assigned in getView on each bind.
     */
    public class ViewHolder {
        TextView nameView;
        RelativeLayout repairBg;
        View gamePhoneBg;

    }
}
