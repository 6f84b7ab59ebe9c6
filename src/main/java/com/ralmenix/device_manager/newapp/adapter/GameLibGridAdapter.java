/*
 * Turns a list of ConfigPacket items into grid cells that show each game name. The cell style
 * comes from ProfileAssets.getAssetType for that name. Type 1 gives a 141dp cell with the repair
 * background. Every other type gives a 51dp centred cell with the list_click background.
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
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.newapp.util.ProfileAssets;

import java.util.List;

public class GameLibGridAdapter extends BaseAdapter {
    private Context context;
    private List<ConfigPacket> items;

    /**
     * 构建一个list的adapter，分别传入context和items
     *
     * @param context
     * @param items
     */
    public GameLibGridAdapter(Context context, List<ConfigPacket> items) {
        // The list is not copied, so later changes to it show after the grid's data-changed
        // notice.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (items == null || items.size() == 0) {//防止为null的时候，程序崩溃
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameLibViewHolder viewHolder;
        if (convertView == null) {
            // The inflater is fetched from the context on each new cell, not kept in a field.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_gamelib_grid_item, null);
            viewHolder = new GameLibViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GameLibViewHolder) convertView.getTag();
        }
        // Views are looked up again on every bind, even for recycled cells.
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_textview);
        viewHolder.nameView.setText(items.get(position).getGameName());
        viewHolder.repairBg = (RelativeLayout) convertView.findViewById(R.id.repair_bg);
        viewHolder.gamePhoneBg = convertView.findViewById(R.id.game_phone_bg);

        // The asset type is computed again each time a cell is bound.
        switch (ProfileAssets.getAssetType(items.get(position).getGameName())) {
            default:
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        AppUiUtils.dpToPx(context, 51));
                lp.gravity = Gravity.CENTER;
                convertView.setLayoutParams(lp);
                convertView.setBackgroundResource(R.drawable.list_click);
                // Both branches set every background, so a recycled cell drops the previous
                // style's images.
                viewHolder.repairBg.setBackgroundResource(0);
                viewHolder.gamePhoneBg.setBackgroundResource(R.color.gray);
                break;
            case 1:
                convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        AppUiUtils.dpToPx(context, 141)));
                viewHolder.repairBg.setBackgroundResource(R.mipmap.repair_bg);
                viewHolder.gamePhoneBg.setBackgroundResource(R.drawable.game_bsw_bg);
                convertView.setBackgroundResource(0);
                break;
        }


        return convertView;
    }

    public class GameLibViewHolder {
        TextView nameView;
        RelativeLayout repairBg;
        View gamePhoneBg;
    }

}
