/*
 * Turns a scan record into an iBeacon. The record is parsed with BleAdvParser, the company id and
 * the 0x02 0x15 prefix are checked, and the fixed fields are then read in order from a big-endian
 * ByteBuffer. The device supplies the name and address, and the caller supplies the rssi.
 */
package com.raldazo.kq.iBeacon;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads an iBeacon from a scan record: Manufacturer Specific Data of company 0x004C, then 0x02
 * 0x15, the 16-byte proximity UUID, major and minor (big-endian) and the measured power.
 */
public class iBeaconClass {
    private static final int APPLE_COMPANY_ID = 0x004C;
    /**
     * Company id 2 + prefix 2 + UUID 16 + major 2 + minor 2 + power 1 = 25 bytes.
     */
    private static final int IBEACON_DATA_LENGTH = 25;

    public static class iBeacon {
        public String name;
        public String bluetoothAddress;
        public String proximityUuid;
        public int major;
        public int minor;
        public int txPower;
        public int rssi;
    }

    /**
     * Returns null for a record that carries no iBeacon or is cut short.
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BleAdvParser parser = BleAdvParser.parseFromBytes(scanRecord);
        byte[] data = parser.manufacturerData;
        // Without manufacturer data the id is -1, so this check fails before data.length is read
        // on a null array.
        if (parser.getManufacturerId() != APPLE_COMPANY_ID || data.length < IBEACON_DATA_LENGTH
                || data[2] != 0x02 || data[3] != 0x15) {
            return null;
        }
        // The view starts at data[4] with 21 bytes, exactly the UUID, major, minor and power;
        // ByteBuffer reads big-endian by default.
        ByteBuffer buffer = ByteBuffer.wrap(data, 4, IBEACON_DATA_LENGTH - 4);
        iBeacon beacon = new iBeacon();
        beacon.proximityUuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
        // The mask makes major and minor unsigned, so bytes FF FF give 65535 rather than -1.
        beacon.major = buffer.getShort() & 0xFFFF;
        beacon.minor = buffer.getShort() & 0xFFFF;
        // Power stays signed: byte 0xC5 gives -59.
        beacon.txPower = buffer.get();
        beacon.rssi = rssi;
        beacon.name = device.getName();
        beacon.bluetoothAddress = device.getAddress();
        return beacon;
    }
}
