/*
 * One scanned BLE device's advertisement bytes, address, name, signal strength and last-seen time.
 */
package com.raldazo.kq.iBeacon;

import java.util.Date;

public class BleInfo {
    public byte[] ADData;
    public String bluetoothAddress;

    public Date lastReceive;
    public String name;
    public int rssi;
    public String invtimestr = "";
}
