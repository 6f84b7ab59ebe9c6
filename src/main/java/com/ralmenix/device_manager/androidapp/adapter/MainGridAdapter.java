/*
 * Grid adapter for ScheduleEntry items in fragment_main_grid_item cells. Each cell shows the
 * entry's title, an LED drawable and a numbered image picked by getNumber, and a use button shown
 * only when getInUse is 1. Its enter and copy images forward clicks to the two ItemAction
 * callbacks given to the constructor, passing the tapped view and the cell's position. The adapter
 * keeps no state beyond the list and those callbacks.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.profile.ScheduleEntry;

import java.util.List;

public class MainGridAdapter extends BaseAdapter {
    private List<ScheduleEntry> items;
    /**
     * Called with the tapped copy image and the cell position. It must be non-null by the time a
     * copy image is tapped.
     */
    private ItemAction copyListener;
    /**
     * Same contract as copyListener, for taps on the enter image.
     */
    private ItemAction enterListener;
    private Context context;

    public MainGridAdapter(Context context, List<ScheduleEntry> items, ItemAction copyListener, ItemAction enterListener) {
        this.items = items;
        this.copyListener = copyListener;
        this.enterListener = enterListener;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is read without a null check, so the constructor must receive a non-null list.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MainGridHolder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_main_grid_item, null);
            h = new MainGridHolder();
            convertView.setTag(h);
        } else {
            // The cast holds because every cell inflated here gets a MainGridHolder tag before it
            // is returned.
            h = (MainGridHolder) convertView.getTag();
        }
        // All six views are looked up again on each call, so the holder always refers to the cell
        // being bound.
        h.profileName = (TextView) convertView.findViewById(R.id.grid_item_profileName);
        h.ledImage = (ImageView) convertView.findViewById(R.id.grid_item_led);
        h.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImg);
        h.enterImage = (ImageView) convertView.findViewById(R.id.grid_item_entering);
        h.copyImage = (ImageView) convertView.findViewById(R.id.grid_item_copy);
        h.useButton = (Button) convertView.findViewById(R.id.using);

        ScheduleEntry readerItem = items.get(position);
        // The title, button visibility and both click listeners are refreshed on every bind.
        h.profileName.setText(readerItem.getTitle());

        // getNumber() picks both images together: 0 gives off_led with one, 7 gives white_led with
        // eight. Values outside 0 to 7 set neither image, so a recycled view keeps the images of
        // its previous row.
        switch (readerItem.getNumber()) {
            case 0:
                h.ledImage.setImageResource(R.drawable.off_led);
                h.gradeImage.setImageResource(R.mipmap.one);
                break;
            case 1:
                h.ledImage.setImageResource(R.drawable.green_led);
                h.gradeImage.setImageResource(R.mipmap.two);
                break;
            case 2:
                h.ledImage.setImageResource(R.drawable.yellow_led);
                h.gradeImage.setImageResource(R.mipmap.three);
                break;
            case 3:
                h.ledImage.setImageResource(R.drawable.red_led);
                h.gradeImage.setImageResource(R.mipmap.four);
                break;
            case 4:
                h.ledImage.setImageResource(R.drawable.violet_led);
                h.gradeImage.setImageResource(R.mipmap.five);
                break;
            case 5:
                h.ledImage.setImageResource(R.drawable.blue_led);
                h.gradeImage.setImageResource(R.mipmap.six);
                break;
            case 6:
                h.ledImage.setImageResource(R.drawable.lightblue_led);
                h.gradeImage.setImageResource(R.mipmap.seven);
                break;
            case 7:
                h.ledImage.setImageResource(R.drawable.white_led);
                h.gradeImage.setImageResource(R.mipmap.eight);
                break;
            default:
                break;
        }

        // The use button shows only when getInUse() is exactly 1; any other value hides it and
        // removes it from layout.
        if (readerItem.getInUse() == 1) {
            h.useButton.setVisibility(View.VISIBLE);
        } else {
            h.useButton.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one a reused cell carried. The
        // callback therefore receives this cell's current position rather than the position it was
        // first built for.
        h.enterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterListener.onAction(v, position);
            }
        });
        // The copy image follows the same replacement pattern, routed to copyListener.
        h.copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyListener.onAction(v, position);
            }
        });
        return convertView;
    }

    public class MainGridHolder {
        TextView profileName;
        ImageView ledImage;
        ImageView gradeImage;
        ImageView enterImage;
        ImageView copyImage;
        Button useButton;
    }
}
