/*
 * Binds a list of ExtendedPacket profiles to rows inflated from profile_list_item, giving each row
 * one of two layouts according to a byte of its profile content. getItemViewType and getView read
 * that same byte, so ListView only recycles a row into a position of the same kind. Taps on a
 * row's more button go to the supplied ItemAction with that row's position.
 */
package com.ralmenix.device_manager.newapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

	
	private LayoutInflater inflater;

	private Context context;

	/**
	 * Held by reference, not copied, so changes the owner makes show once the adapter is notified.
	 */
	private List<ExtendedPacket> profiles;

	private ItemAction moreListener;

	public ProfileAdapter(Context context, List<ExtendedPacket> profiles, ItemAction listener) {
		this.context = context;
		this.profiles = profiles;
		this.moreListener = listener;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return StringUtils.isEmpty(profiles) ? 0 : profiles.size();
	}

	@Override
	public Object getItem(int arg0) {
		// An empty list yields null; a non-empty list still throws for an out-of-range index.
		return StringUtils.isEmpty(profiles) ? null : profiles.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Requires profile content of at least 32 bytes. Only the value 1 gives type 1; any other
		// value, such as 0 or 2, gives type 0, matching the default case in getView.
		return profiles.get(position).getProfileContent()[31] == 1 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		// With nothing to recycle, a fresh row is inflated and its holder stored as the tag;
		// otherwise the holder set here earlier is read back.
		if (view == null) {
			view = inflater.inflate(R.layout.profile_list_item, null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.nameText = (TextView) view.findViewById(R.id.profile_item_name);
		holder.moreButton = (ImageButton) view.findViewById(R.id.profile_item_more);
		holder.stateIcon = (ImageView) view.findViewById(R.id.profile_item_state);
		holder.repairBackground  = (RelativeLayout)view.findViewById(R.id.repair_bg);
		holder.gameBackground  = (View)view.findViewById(R.id.game_phone_bg);
		final ExtendedPacket packet = profiles.get(position);
		// byte 31 of the profile content selects the item layout
		switch (packet.getProfileContent()[31]) {
		case 1:
			// Type 1 rows are 141 dp tall with 15 dp left and 8 dp top margins and the repair and
			// game backgrounds; other rows are 51 dp, centred, on the list_click background.
			LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUiUtils.dpToPx(context, 141));
			params.leftMargin = AppUiUtils.dpToPx(context, 15);
			params.topMargin = AppUiUtils.dpToPx(context, 8);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			view.setLayoutParams(params);
			holder.repairBackground.setBackgroundResource(R.mipmap.repair_bg);
			holder.gameBackground.setBackgroundResource(R.drawable.game_bsw_bg);
			break;
		default:
			LinearLayout.LayoutParams defaultParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUiUtils.dpToPx(context, 51));
			defaultParams.gravity = Gravity.CENTER;
			view.setLayoutParams(defaultParams);
			view.setBackgroundResource(R.drawable.list_click);
			break;
		}
		
		// The state icon shows only for state 0.
		if (packet.getState() == 0) {
			holder.stateIcon.setVisibility(View.VISIBLE);
		} else {
			holder.stateIcon.setVisibility(View.GONE);
		}
		holder.nameText.setText(packet.getProfileName());

		// A new listener is set on every bind, so a recycled button reports the position it now
		// shows.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moreListener.onAction(arg0, position);
			}
		});
		return view;
	}

	
	class ViewHolder {
		TextView nameText;
		ImageButton moreButton;
		ImageView stateIcon;
		RelativeLayout repairBackground;
		View gameBackground;
	}
	
}
