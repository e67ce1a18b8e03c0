/*
 * Binds a list of discovered network devices into a RecyclerView, with one card for each non-null
 * DeviceModel and an empty view for each null entry. getItemViewType decides per position which of
 * the two holders onCreateViewHolder builds, and onBindViewHolder fills only the device cards. The
 * router and phone icons are decoded once in the constructor and shared by every card.
 * setDeviceModelArrayList swaps the backing list and redraws all rows.
 */
package com.ralladex.wifi.discover.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.model.DeviceModel;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList<DeviceModel> deviceModelArrayList;
    /**
     * Decoded once in the constructor rather than on each bind, so every card reuses the same two
     * Bitmap instances.
     */
    private Bitmap routerBitmap, phoneBitmap;
    private static final int DEVICE_VIEW = 0;
    private static final int AD_VIEW = 1;

    public DeviceListAdapter(Activity activity, ArrayList<DeviceModel> deviceModelArrayList) {
        this.activity = activity;
        this.deviceModelArrayList = deviceModelArrayList;
        routerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_router_icon);
        phoneBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_phone_icon);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // DEVICE_VIEW gets a device card; a null list entry (AD_VIEW) gets an empty view.
        if (viewType == DEVICE_VIEW) {
            View view = activity.getLayoutInflater()
                    .inflate(R.layout.device_list_card_layout, parent, false);

            return new DeviceViewHolder(view);
        }
        return new RecyclerView.ViewHolder(new View(activity)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == DEVICE_VIEW) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            DeviceModel deviceModel = deviceModelArrayList.get(position);

            deviceViewHolder.companyName.setText(deviceModel.getDeviceCompany());
            deviceViewHolder.deviceMac.setText(deviceModel.getDeviceMAC());
            deviceViewHolder.deviceName.setText(deviceModel.getDeviceName());

            // Router rows get the router icon and their IP appended to the name set just above, so
            // name X with IP Y shows "X (Y)". Because the name is reset on every bind, the suffix
            // is added once and does not stack on recycled cards. Other rows only get the phone
            // icon.
            if (deviceModel.isRouterDevice()) {
                deviceViewHolder.deviceImage.setImageBitmap(routerBitmap);
                String name = deviceViewHolder.deviceName.getText().toString() + " ("
                        + deviceModel.getDeviceIP() + ")";

                deviceViewHolder.deviceName.setText(name);
            } else {
                deviceViewHolder.deviceImage.setImageBitmap(phoneBitmap);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a placeholder slot. It still counts toward getItemCount, so adapter
        // positions stay equal to list indices.
        if (deviceModelArrayList.get(position) != null) {
            return DEVICE_VIEW;
        } else {
            return AD_VIEW;
        }
    }

    @Override
    public int getItemCount() {
        return deviceModelArrayList.size();
    }

    /**
     * Replaces the list reference rather than copying it, then notifyDataSetChanged rebinds every
     * visible row.
     */
    public void setDeviceModelArrayList(ArrayList<DeviceModel> deviceModelArrayList) {
        this.deviceModelArrayList = deviceModelArrayList;
        notifyDataSetChanged();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        ImageView deviceImage;
        TextView deviceName, deviceMac, companyName;

        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceImage = itemView.findViewById(R.id.image_device);
            // deviceName is looked up from the ip_text view. onBindViewHolder writes the device
            // name there and, on routers, the IP suffix.
            deviceName = itemView.findViewById(R.id.ip_text);
            deviceMac = itemView.findViewById(R.id.mac_text_view);
            companyName = itemView.findViewById(R.id.company_name_text);
        }
    }
}
