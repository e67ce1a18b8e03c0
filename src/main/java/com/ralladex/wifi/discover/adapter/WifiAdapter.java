/*
 * Renders a mixed list of Wi-Fi networks and native ad slots in a RecyclerView. The isAd and
 * isBigAd flags on each WifiModel choose, per position, between a network card, a banner-sized ad
 * and a large ad. onCreateViewHolder inflates the matching layout. onBindViewHolder either fills a
 * network card from its model or asks NativeAdsManager to load an ad into the slot's
 * NativeAdLayout. Tapping a network card stores its model in the static Constants.wifiModel and
 * opens PasswordActivity with a scale-up animation, and the status and signal icons are decoded
 * once in the constructor and reused across rows.
 */
package com.ralladex.wifi.discover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.activities.PasswordActivity;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.model.WifiModel;
import com.ralladex.wifi.discover.utils.NativeAdsManager;

import java.util.ArrayList;

public class WifiAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList<WifiModel> wifiModelArrayList;
    private Bitmap connectedBitmap, lockedBitmap;
    /**
     * Icons for the five strength levels. Levels 1 and 2 share lowSignal and differ only by tint.
     */
    private Bitmap fullSignal, goodSignal, lowSignal, normalSignal;
    private static final int WIFI_ITEM_VIEW = 0;
    private static final int NATIVE_BANNER_AD_VIEW = 1;
    private static final int HEADER_ITEM_VIEW = 2;
    private static final int NATIVE_AD_VIEW = 3;

    public WifiAdapter(Activity activity, ArrayList<WifiModel> wifiModelArrayList) {
        this.activity = activity;
        this.wifiModelArrayList = wifiModelArrayList;

        connectedBitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_action_connect_icon);

        lockedBitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_action_lock_icon);

        fullSignal = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_action_signal_icon);

        goodSignal = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_action_wifi_good_signal_icon);

        lowSignal = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_action_wifi_low_signal_icon);

        normalSignal = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_action_wifi_normal_signal_icon);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        Log.e("View type", String.valueOf(viewType));

        switch (viewType) {
            case WIFI_ITEM_VIEW:
                view = activity.getLayoutInflater().inflate(R.layout.wifi_card_layout, parent, false);
                return new WifiModelViewHolder(view);

            case NATIVE_BANNER_AD_VIEW:
                view = activity.getLayoutInflater()
                        .inflate(R.layout.native_ad_layout_banner, parent, false);
                return new NativeBannerAdHolder(view);

            case NATIVE_AD_VIEW:
                view = activity.getLayoutInflater()
                        .inflate(R.layout.native_ad_layout_big, parent, false);
                return new BigNativeAdViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind reads the view type for the position again, so the holder cast matches the
        // type onCreateViewHolder built it for.
        if (getItemViewType(position) == WIFI_ITEM_VIEW) {
            WifiModelViewHolder wifiViewHolder = (WifiModelViewHolder) holder;
            WifiModel wifiModel = wifiModelArrayList.get(position);

            wifiViewHolder.securityTextView.setText(wifiModel.getSecurityType());
            wifiViewHolder.macTextView.setText(wifiModel.getMacAddress());
            wifiViewHolder.ssidTextView.setText(wifiModel.getSsid());

            // The status icon is set on every bind, so a recycled card never keeps the previous
            // network's connected mark.
            if (wifiModel.isConnected()) {
                wifiViewHolder.statusImage.setImageBitmap(connectedBitmap);
            } else {
                wifiViewHolder.statusImage.setImageBitmap(lockedBitmap);
            }

            // Strength levels 1 to 5 each pick a tint and an icon, with the tint set before the
            // bitmap. For example, level 3 gives the normal_signal color over normalSignal. Any
            // other value matches no case and leaves signalImage as it was.
            switch (wifiModel.getSignalStrength()) {
                case 1:
                    wifiViewHolder.signalImage.setColorFilter(activity.getResources().getColor(R.color.poor_signal));
                    wifiViewHolder.signalImage.setImageBitmap(lowSignal);
                    break;

                case 2:
                    wifiViewHolder.signalImage.setColorFilter(activity.getResources().getColor(R.color.low_signal));
                    wifiViewHolder.signalImage.setImageBitmap(lowSignal);
                    break;

                case 3:
                    wifiViewHolder.signalImage.setColorFilter(activity.getResources().getColor(R.color.normal_signal));
                    wifiViewHolder.signalImage.setImageBitmap(normalSignal);
                    break;

                case 4:
                    wifiViewHolder.signalImage.setColorFilter(activity.getResources().getColor(R.color.good_signal));
                    wifiViewHolder.signalImage.setImageBitmap(goodSignal);
                    break;

                case 5:
                    wifiViewHolder.signalImage.setColorFilter(activity.getResources().getColor(R.color.full_signal));
                    wifiViewHolder.signalImage.setImageBitmap(fullSignal);
                    break;
            }

            // A new listener is attached on each bind and captures this row's wifiModel, so a
            // recycled card opens the network it currently shows.
            wifiViewHolder.itemView.setOnClickListener(view -> {
                // The Intent carries no extras. The selected network is passed through this shared
                // static field, which is set before startActivity is called.
                Constants.wifiModel = wifiModel;

                Intent intent = new Intent(activity, PasswordActivity.class);
                // The scale-up animation starts from the tapped card, using offset 0,0 within it
                // and its current width and height as the starting bounds.
                Bundle option = ActivityOptionsCompat
                        .makeScaleUpAnimation(holder.itemView, 0, 0,
                                holder.itemView.getWidth(), holder.itemView.getHeight())
                        .toBundle();

                ActivityCompat.startActivity(activity, intent, option);
            });
        } else if (getItemViewType(position) == NATIVE_BANNER_AD_VIEW) {
            NativeBannerAdHolder adHolder = (NativeBannerAdHolder) holder;
            // Ad loading is handed to NativeAdsManager with the slot's NativeAdLayout. A new load
            // is requested each time the slot is bound, including after recycling.
            NativeAdsManager.loadNativeBannerAd(adHolder.nativeAdLayout, activity);
        } else {
            // Any remaining type is the big native ad, which matches the third case of
            // getItemViewType.
            BigNativeAdViewHolder adViewHolder = (BigNativeAdViewHolder) holder;
            NativeAdsManager.loadNativeAd(adViewHolder.nativeAdLayout, activity);
        }
    }

    @Override
    public int getItemCount() {
        // Ad entries are list items themselves, so the count includes them.
        return wifiModelArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isAd is checked first, so isBigAd matters only for ad entries. A network row with
        // isBigAd set still shows as a network card.
        if (!wifiModelArrayList.get(position).isAd()) {
            return WIFI_ITEM_VIEW;
        } else if (!wifiModelArrayList.get(position).isBigAd()) {
            return NATIVE_BANNER_AD_VIEW;
        } else {
            return NATIVE_AD_VIEW;
        }
    }

    /**
     * Returns the live list the adapter draws from, not a copy. Changes made to it show only after
     * a notify call.
     */
    public ArrayList<WifiModel> getWifiModelArrayList() {
        return wifiModelArrayList;
    }

    /**
     * Swaps in a new list and rebinds every row through notifyDataSetChanged. The list must not be
     * null, since its size is logged afterward.
     */
    public void setWifiModelArrayList(ArrayList<WifiModel> wifiModelArrayList) {
        this.wifiModelArrayList = wifiModelArrayList;
        notifyDataSetChanged();
        Log.e("List size: ", String.valueOf(wifiModelArrayList.size()));
    }

    class WifiModelViewHolder extends RecyclerView.ViewHolder {

        ImageView signalImage, statusImage;
        TextView ssidTextView, macTextView, securityTextView;

        WifiModelViewHolder(@NonNull View itemView) {
            super(itemView);
            signalImage = itemView.findViewById(R.id.image_strength);
            ssidTextView = itemView.findViewById(R.id.ssid_text_view);
            macTextView = itemView.findViewById(R.id.mac_text_view);
            securityTextView = itemView.findViewById(R.id.security_text_view);
            statusImage = itemView.findViewById(R.id.image_connection);
        }
    }

    /**
     * The banner and big ad holders look up containers with different ids,
     * native_banner_ad_container and native_ad_container, to match their two layouts.
     */
    class NativeBannerAdHolder extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdLayout;

        NativeBannerAdHolder(@NonNull View itemView) {
            super(itemView);
            nativeAdLayout = itemView.findViewById(R.id.native_banner_ad_container);
        }
    }

    class BigNativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdLayout;

        BigNativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            nativeAdLayout = itemView.findViewById(R.id.native_ad_container);
        }
    }
}
