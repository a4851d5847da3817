/*
 * Walks a BLE scan record structure by structure and keeps the data of the first Manufacturer
 * Specific Data structure it meets. getManufacturerId reads the company id from that kept array,
 * and getManufacturerName turns an id into a label. parseFromBytes is the only code here that
 * fills manufacturerData, so it must run before either reader; iBeaconClass reads the same field
 * directly.
 */
package com.raldazo.kq.iBeacon;

import java.util.Arrays;

/**
 * Walks the AD structures (length, type, data) of a BLE advertisement and keeps its Manufacturer
 * Specific Data.
 */
public class BleAdvParser {
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * Data of the first Manufacturer Specific Data structure, company id first; null when none.
     */
    byte[] manufacturerData;

    /**
     * Never returns null: an empty or cut short record gives a parser without manufacturer data.
     */
    public static BleAdvParser parseFromBytes(byte[] scanRecord) {
        BleAdvParser parser = new BleAdvParser();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            // A zero length byte ends the walk. The structure's last byte sits at index + length,
            // so it must lie inside the array: length 5 at index 3 needs at least 9 bytes, and an
            // 8-byte record stops here without manufacturer data.
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && parser.manufacturerData == null) {
                // Copies the bytes after the length and type bytes, up to index + length
                // inclusive. For example, length 5 at index 3 copies indexes 5 to 8, the four
                // bytes 4C 00 01 02.
                parser.manufacturerData = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            }
            // Skips the length byte plus the length bytes it counts, which lands on the next
            // structure's length byte.
            index += 1 + length;
        }
        return parser;
    }

    /**
     * The company id, little-endian in the first two bytes of the manufacturer data; -1 without it.
     */
    public int getManufacturerId() {
        if (manufacturerData == null || manufacturerData.length < 2) {
            return -1;
        }
        // For example, bytes 4C 00 give 0x004C and bytes 34 12 give 0x1234.
        return (manufacturerData[0] & 0xFF) | (manufacturerData[1] & 0xFF) << 8;
    }

    /**
     * A few well-known Bluetooth SIG company ids by name; any other as hex, e.g. 0x1234.
     */
    public String getManufacturerName(int manufacturerId) {
        switch (manufacturerId) {
            case 0x0006:
                return "Microsoft";
            case 0x000D:
                return "Texas Instruments";
            case 0x004C:
                return "Apple";
            case 0x0059:
                return "Nordic Semiconductor";
            case 0x0075:
                return "Samsung";
            case 0x00E0:
                return "Google";
            case 0x027D:
                return "Huawei";
            case 0x038F:
                return "Xiaomi";
            default:
                return String.format("0x%04X", manufacturerId);
        }
    }
}
