/*
 * Lists raw BLE advertisements in the shared ScanListAdapter list, one row per address, showing
 * each record's bytes as hex. When an address advertises again, its row shows the time since it
 * was last heard.
 */
package com.raldazo.kq.iBeacon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.raldazo.kq.common.RelativeDateHandler;

/**
 * The raw advertisements found by a scan, one row per Bluetooth address.
 */
public class LeADListAdapter extends ScanListAdapter<BleInfo> {

    public LeADListAdapter(Activity context) {
        super(context);
    }

    /**
     * A repeat from a listed address replaces its row, with invtimestr set to the time since that
     * address was last heard.
     */
    public void addDevice(BleInfo device) {
        for (int i = 0; i < mLeDevices.size(); i++) {
            BleInfo previous = mLeDevices.get(i);
            if (previous.bluetoothAddress.equals(device.bluetoothAddress)) {
                // The elapsed time comes from the replaced entry's lastReceive, so the new entry
                // carries the gap between two advertisements. A first sighting keeps whatever
                // invtimestr it arrived with.
                device.invtimestr = RelativeDateHandler.formatms(previous.lastReceive);
                mLeDevices.set(i, device);
                return;
            }
        }
        mLeDevices.add(device);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BleInfo device = mLeDevices.get(i);
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two uppercase hex digits, so {0x02, 0x01} shows as 0201. The hex goes
        // into the row's uuid field, rssi into the major/minor field, and the interval into the
        // txPower/rssi field.
        for (byte b : device.ADData) {
            hex.append(String.format("%02X", b));
        }
        return bindRow(view, viewGroup, device.name, device.bluetoothAddress, hex.toString(),
                "rssi: " + device.rssi, device.invtimestr);
    }
}
