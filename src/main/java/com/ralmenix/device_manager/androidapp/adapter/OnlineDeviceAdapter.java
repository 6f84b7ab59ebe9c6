/*
 * RecyclerView adapter that lists ProductInfo devices in online_bledevice_item rows and reports a
 * row tap to an ItemClickListener by position. onCreateViewHolder delegates to newViewHolder,
 * whose OnlineDeviceHolder finds its three views once at construction. onBindViewHolder casts the
 * holder back and hands it to bindDevice, which fills the texts and sets the tap listener.
 */
package com.ralmenix.device_manager.androidapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ItemClickListener;
import com.ralmenix.device_manager.androidapp.profile.ProductInfo;

import java.util.List;

public class OnlineDeviceAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<ProductInfo> devices;
  private ItemClickListener listener;
  private LayoutInflater inflater;

  public OnlineDeviceAdapter(Context context, List<ProductInfo> devices, ItemClickListener listener) {
    this.context = context;
    this.devices = devices;
    this.listener = listener;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getItemCount() {
    // A null list reports zero items, so no holder is bound.
    return (this.devices == null) ? 0 : this.devices.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because newViewHolder is the only place holders are made.
    bindDevice((OnlineDeviceAdapter.OnlineDeviceHolder) holder, position);
  }

  public void bindDevice(OnlineDeviceAdapter.OnlineDeviceHolder device, final int position) {
    final ProductInfo devInfo = this.devices.get(position);

    String name = devInfo.getName();
    // A null or empty name falls back to the unknown-name string; the second text always
    // shows getMacAddress().
    if (name != null && name.length() > 0) {
      device.nameText.setText(name);
    } else {
      device.nameText.setText(this.context.getResources().getString(R.string.device_unknowname));
    }
    device.macText.setText(devInfo.getMacAddress());
    // The whole row layout is the tap target. The listener is replaced on each bind and captures
    // the position of that bind, so a rebind after the list changes reports the row's new
    // position.
    device.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        OnlineDeviceAdapter.this.listener.onItemClick(position);
      }
    });
  }

  public OnlineDeviceAdapter.OnlineDeviceHolder newViewHolder(ViewGroup parent, int viewType) {
    // parent and viewType are ignored: every row gets the same layout, inflated with no parent.
    return new OnlineDeviceAdapter.OnlineDeviceHolder(
        LayoutInflater.from(this.context).inflate(R.layout.online_bledevice_item, null));
  }

  public class OnlineDeviceHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView macText;
    public View itemLayout;

    public OnlineDeviceHolder(View itemView) {
      super(itemView);
      this.nameText = ((TextView) itemView.findViewById(R.id.name_textview));
      this.macText = ((TextView) itemView.findViewById(R.id.mac_textview));
      this.itemLayout = itemView.findViewById(R.id.bledeviewLL);
    }
  }
}
