/*
 * Lists decoded iBeacons in the shared ScanListAdapter list, one row per Bluetooth address. Each
 * beacon's UUID, major/minor and txPower/rssi are mapped onto the generic row fields of bindRow.
 */
package com.raldazo.kq.iBeacon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The iBeacons found by a scan, one row per Bluetooth address.
 */
public class LeDeviceListAdapter extends ScanListAdapter<iBeaconClass.iBeacon> {

    public LeDeviceListAdapter(Activity context) {
        super(context);
    }

    /**
     * Ignores null (a record that is no iBeacon); a beacon from a listed address replaces its row.
     */
    public void addDevice(iBeaconClass.iBeacon device) {
        if (device == null) {
            return;
        }
        for (int i = 0; i < mLeDevices.size(); i++) {
            // Matching on address keeps one row per beacon. The newest reading replaces the old
            // one in place, so the row keeps its position in the list.
            if (mLeDevices.get(i).bluetoothAddress.equals(device.bluetoothAddress)) {
                mLeDevices.set(i, device);
                return;
            }
        }
        mLeDevices.add(device);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        iBeaconClass.iBeacon device = mLeDevices.get(i);
        return bindRow(view, viewGroup, device.name, device.bluetoothAddress, device.proximityUuid,
                "major: " + device.major + ", minor: " + device.minor,
                "txPower: " + device.txPower + ", rssi: " + device.rssi);
    }
}
