/*
 * Renders DevicePacket profiles into fragment_main_grid_item cells. Each cell shows the name, an
 * LED colour and a grade icon chosen from the profile's slot, and a using button. Taps on the
 * enter and copy images go to two ItemAction callbacks with the row position. Each bind reads the
 * static CodeMapper.selectedCode and ActiveProfile.currentProfile and the stored DEVICE_MODE, so
 * changes to them show only when the grid redraws.
 */
package com.ralmenix.device_manager.newapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;

import java.util.List;

public class MainGridAdapter extends BaseAdapter {
    /**
     * getCount calls size() without a null check, so this list must be non-null.
     */
    private List<DevicePacket> profiles;

    private Context context;
    // 定义一个接口的变量
    private ItemAction copyListener;
    /**
     * Both callbacks are invoked without a null check when their image is tapped, so each must be
     * non-null.
     */
    private ItemAction enterListener;
    // 通过接口回调机制得到enter方法和copy方法的对象
    public class MainGridViewHolder {
        RelativeLayout itemLayout;
        ImageView ledView;
        /*等级*/
        ImageView gradeImage;
        TextView profileName;
        ImageView enteringImage;
        ImageView copyImage;
        Button usingButton;
        LinearLayout switchLayout;
        Space firstSpace;
        Space secondSpace;
        TextView defaultText;
    }
    /**
     * The list is kept as given, so the caller's changes show when the grid redraws.
     */
    public MainGridAdapter(Context context, List<DevicePacket> profiles, ItemAction copyListener, ItemAction enterListener) {
        this.profiles = profiles;
        this.copyListener = copyListener;
        this.enterListener = enterListener;
        this.context = context;
    }
    @Override
    public int getCount() {
        return profiles.size();
    }
    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        MainGridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_main_grid_item, null);
            holder = new MainGridViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (MainGridViewHolder) convertView.getTag();
        }
        holder.itemLayout = (RelativeLayout) convertView
                .findViewById(R.id.fragmet_main_itemLL);
        holder.profileName = (TextView) convertView.findViewById(R.id.grid_item_profileName);
        holder.ledView = (ImageView) convertView.findViewById(R.id.grid_item_led);
        holder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImg);
        holder.enteringImage = (ImageView) convertView.findViewById(R.id.grid_item_entering);
        holder.copyImage = (ImageView) convertView.findViewById(R.id.grid_item_copy);
        holder.usingButton = (Button) convertView.findViewById(R.id.using);
        holder.switchLayout = (LinearLayout) convertView.findViewById(R.id.switchLL);
        holder.firstSpace = (Space) convertView.findViewById(R.id.space1);
        holder.secondSpace = (Space) convertView.findViewById(R.id.space2);
        holder.defaultText = (TextView) convertView.findViewById(R.id.defaultTV);

        // This profile is captured once per bind and used by the slot switch and the using-button
        // check.
        final DevicePacket profile = profiles.get(position);



        byte id = profile.getProfileContent()[31];
        // The background is reset on every bind because recycled cells reuse this layout.
        holder.itemLayout.setBackgroundResource(R.drawable.list_click);
        holder.profileName.setText(profile.getProfileName());
        // The slot is the profile's Id minus the value stored under AppConstants.DEVICE_MODE.
        // Offsets 0–7 pick one of eight LED colours and grade icons; Id 10 with a stored 8
        // gives offset 2, the yellow LED. Offsets outside 0–7 set neither image, so a recycled
        // view keeps its previous images.
        switch (profile.getId() - PreferenceUtils.getInt(context, AppConstants.DEVICE_MODE)) {
            case 0:
                holder.ledView.setImageResource(R.drawable.off_led);

                // A selectedCode of 1994 swaps the numeric grade icons for a second icon set and
                // adds the change_profile_default string in parentheses. In this slot that gives
                // icon_opt instead of the "one" icon.
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_opt);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.one);
                }

                break;
            // With 1994, slot 1 shows the green LED and the triangle icon. Otherwise it shows the
            // "two" icon.
            case 1:
                holder.ledView.setImageResource(R.drawable.green_led);
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_triangle);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.two);
                }
                break;
            case 2:
                holder.ledView.setImageResource(R.drawable.yellow_led);
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_up);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.three);
                }
                break;
            case 3:
                holder.ledView.setImageResource(R.drawable.red_led);
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_l1);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.four);
                }
                break;
            // Slots 4 to 7 follow the same rule, each pairing its own LED colour with a 1994 icon
            // or a numeric icon.
            case 4:
                holder.ledView.setImageResource(R.drawable.violet_led);
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_square);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.five);
                }
                break;
            case 5:
                holder.ledView.setImageResource(R.drawable.blue_led);
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_x);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.six);
                }
                break;
            case 6:
                holder.ledView.setImageResource(R.drawable.lightblue_led);
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_qik);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.seven);
                }
                break;
            case 7:
                holder.ledView.setImageResource(R.drawable.white_led);
                if (CodeMapper.selectedCode == 1994) {
                    holder.gradeImage.setImageResource(R.mipmap.icon_left);
                    holder.defaultText.setText("(" + context.getString(R.string.change_profile_default) + ")");
                } else {
                    holder.gradeImage.setImageResource(R.mipmap.eight);
                }
                break;
            default:
                break;
        }

        // Only code 1993 hides the switch row and shows the two spacers. No branch here sets them
        // back for other codes.
        if (CodeMapper.selectedCode == 1993) {
            holder.switchLayout.setVisibility(View.GONE);
            holder.firstSpace.setVisibility(View.VISIBLE);
            holder.secondSpace.setVisibility(View.VISIBLE);
        }

        // The using button shows only for a profile with Flag 1, and only when
        // ActiveProfile.currentProfile equals the value stored under AppConstants.DEVICE_MODE.
        if (profile.getFlag() == 1 && ActiveProfile.currentProfile == PreferenceUtils.getInt(context, AppConstants.DEVICE_MODE))
            holder.usingButton.setVisibility(View.VISIBLE);
        else
            holder.usingButton.setVisibility(View.GONE);

        // The listener is set again on every bind, so a recycled cell reports its current
        // position, not the one it had before.
        holder.enteringImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter callback gets the tapped view and the row position, which indexes into
                // the list passed to the constructor.
                enterListener.onAction(v, position);
            }
        });
        holder.copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy callback gets the same view and position as enter, so the caller tells
                // them apart by which listener fires.
                copyListener.onAction(v, position);
            }
        });
        return convertView;
    }
}
