package com.calravio.pickit.print;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the printer that Wi-Fi Direct connects to in wifiDeviceList: the group owner of the
 * connection that the system broadcasts. It shows nothing of its own, so the handler and the two
 * flags that its callers pass are not used.
 */
public class PrintDialog {
    public final List<P2PService.PrinterDevice> wifiDeviceList = new ArrayList<>();
    final Activity activity;

    final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            wifiDeviceList.clear();
            if (info.groupFormed) {
                wifiDeviceList.add(new P2PService.PrinterDevice(info.groupOwnerAddress));
            }
        }
    };

    public PrintDialog(Activity activity, Handler handler, boolean flag1, boolean flag2) {
        this.activity = activity;
    }

    public void onResume() {
        activity.startService(new Intent(activity, PrintService.class));
        activity.registerReceiver(connectionReceiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    public void onPause() {
        activity.unregisterReceiver(connectionReceiver);
    }
}
