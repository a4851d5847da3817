/*
 * Callbacks a USB device session reports to: device found or missing, humidity and temperature
 * readings, raw data, and stop.
 */
package com.raldazo.kq.blecfg;

public interface IUsbConnectionHandler {
    void onDeviceFound();

    void onDeviceNotFound();

    void onEmuDevice(String device);

    void onErrorLooperRunningAlready();

    void onReadHumtem(int humidity, int temperature);

    void onReadResult(byte[] data);

    void onUsbStopped();
}
