/*
 * Stand-in for the Aliyun player demo's utils.NetWatchdog, outside code that can't be had: watches
 * connectivity broadcasts from startWatch to stopWatch and reports wifi to 4G, 4G to wifi and
 * disconnection.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * startWatch registers a connectivity receiver that compares each active network type with the
 * last one and reports wifi-to-mobile, mobile-to-wifi or disconnection.
 */
public class NetWatchdog {
    private final Context context;
    private OnNetStateListener listener;
    /** The connection type last seen, or -1 when disconnected. */
    private int lastType;
    private BroadcastReceiver receiver;

    public NetWatchdog(Context context) {
        this.context = context;
    }

    public void setListener(OnNetStateListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        lastType = currentType();
        context.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int type = currentType();
                // A change from disconnected to either network reports nothing, but lastType is
                // still updated below.
                if (listener != null && type != lastType) {
                    if (type == -1) {
                        listener.onNetDisconnected();
                    } else if (type == ConnectivityManager.TYPE_MOBILE && lastType == ConnectivityManager.TYPE_WIFI) {
                        listener.onWifiTo4G();
                    } else if (type == ConnectivityManager.TYPE_WIFI && lastType == ConnectivityManager.TYPE_MOBILE) {
                        listener.on4GToWifi();
                    }
                }
                lastType = type;
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private int currentType() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public interface OnNetStateListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }
}
