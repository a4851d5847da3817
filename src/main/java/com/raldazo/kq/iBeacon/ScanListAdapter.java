/*
 * Base for both scan lists. Subclasses add entries to mLeDevices and call bindRow from getView,
 * while the list view reads the count and items through the BaseAdapter methods. Every row uses
 * the listitem_device layout, whose five text fields each subclass fills in its own way.
 */
package com.raldazo.kq.iBeacon;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldazo.kq.R;

import java.util.ArrayList;

/**
 * What both scan lists share: their devices, shown in listitem_device rows.
 */
abstract class ScanListAdapter<T> extends BaseAdapter {
    /**
     * Filled by the subclasses' addDevice methods, one entry per row in insertion order; its size
     * is getCount.
     */
    final ArrayList<T> mLeDevices = new ArrayList<>();
    /**
     * Taken from the Activity once in the constructor and reused for every row that has to be
     * inflated.
     */
    private final LayoutInflater mInflator;

    ScanListAdapter(Activity context) {
        mInflator = context.getLayoutInflater();
    }

    public T getDevice(int position) {
        return mLeDevices.get(position);
    }

    /**
     * Only empties the list; the view shows the change after notifyDataSetChanged runs.
     */
    public void clear() {
        mLeDevices.clear();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the row's current position, so it changes whenever entries are cleared
        // or inserted before it.
        return i;
    }

    /**
     * Fills a listitem_device row, inflating one when there is none to reuse. An empty name shows
     * unknown_device.
     */
    View bindRow(View view, ViewGroup parent, String name, String address, String beaconUuid,
                 String majorMinor, String txPowerRssi) {
        // A recycled row already has the layout. Every field is still set below, so no text from
        // the row's previous item stays visible.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, parent, false);
        }
        TextView deviceName = view.findViewById(R.id.device_name);
        // A null name falls back to unknown_device just as an empty one does.
        if (name == null || name.isEmpty()) {
            deviceName.setText(R.string.unknown_device);
        } else {
            deviceName.setText(name);
        }
        ((TextView) view.findViewById(R.id.device_address)).setText(address);
        ((TextView) view.findViewById(R.id.device_beacon_uuid)).setText(beaconUuid);
        ((TextView) view.findViewById(R.id.device_major_minor)).setText(majorMinor);
        ((TextView) view.findViewById(R.id.device_txPower_rssi)).setText(txPowerRssi);
        return view;
    }
}
