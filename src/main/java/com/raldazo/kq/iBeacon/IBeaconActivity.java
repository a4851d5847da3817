/*
 * Scans for Bluetooth LE devices, lists them, and returns the one the user taps to the calling
 * activity. The caller's BLETYPE_IBEACON extra, read in onResume, picks the mode. In iBeacon mode
 * each advertisement is parsed through iBeaconClass into LeDeviceListAdapter; otherwise the raw
 * advertisement bytes and a manufacturer name go into LeADListAdapter as BleInfo. scanLeDevice
 * starts and stops the scan, and a Handler timer ends it after SCAN_PERIOD. mScanning is shared
 * with the options menu, which holds one start/stop item rebuilt on each invalidateOptionsMenu.
 */
package com.raldazo.kq.iBeacon;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.raldazo.kq.R;

import java.util.Date;

public class IBeaconActivity extends ListActivity {
    private static final String TAG = "IBeaconActivity";

    private Handler mHandler;
    /**
     * Scan length in milliseconds. At 60000 ms, a started scan stops by itself after one minute
     * unless it is stopped or restarted first.
     */
    private static final long SCAN_PERIOD = 60000;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    /**
     * True while a scan runs. onPrepareOptionsMenu reads it to label the single menu item, and the
     * delayed stop runnable clears it.
     */
    private boolean mScanning;

    private BluetoothAdapter mBluetoothAdapter;

    private static final String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Mode switch, overwritten from the intent in each onResume. Both the scan callback and
     * onListItemClick branch on it, so it decides which adapter is filled and which result is
     * returned.
     */
    private boolean bletype_ibeacon = true;
    private LeADListAdapter mLeADListAdapter;

    private boolean hasPermisson() {
        //有权限了就返回true
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求FINE_LOCATION
     */
    private void requestPermission() {       //动态控制权限
        // The grant arrives later through the permission callback. onCreate does not wait for it
        // and goes on setting up Bluetooth at once.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }
    /**
     * 检查GPS是否打开
     */
    public final boolean isOPen(final Context context) {
        LocationManager locationManager=(LocationManager)

                context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(gps){
            return true;
        }

        return false;
    }

    /**
     * 提示用户打开GPS
     */

    public final void openGPS(final Context context) {
        new AlertDialog.Builder(this)
                .setIcon (android.R.drawable.ic_dialog_info)
                .setTitle("开启定位")
                .setMessage("开启定位")
                .setNegativeButton("取消", null)
                .setPositiveButton("打开",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,  int which) {
                        Intent intent = new Intent(Settings. ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult (intent, 880);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("蓝牙扫描(点击选择一个返回填入)");
        if (!hasPermisson()) {
            requestPermission();
        }
        // Runs right after the permission request without waiting for its answer. When GPS is off,
        // the user gets a toast and a dialog that leads to the location settings.
        if(!isOPen(getApplicationContext())){
            Toast.makeText(getApplicationContext(),"GPS未打开",Toast.LENGTH_LONG).show();
            openGPS(getApplicationContext());
        }
        invalidateOptionsMenu();

        // Use this check to determine whether BLE is supported on the device.
        mHandler = new Handler();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Turns the Bluetooth radio on so the scan started in onResume can run.
        mBluetoothAdapter.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to iBeacon mode when the caller passes no BLETYPE_IBEACON extra.
        bletype_ibeacon = getIntent().getBooleanExtra("BLETYPE_IBEACON", true);
        // Initializes list view adapter.
        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        // Both adapters are rebuilt on each resume. They must exist before scanLeDevice runs,
        // because it clears both of them whichever mode is active.
        mLeADListAdapter = new LeADListAdapter(this);
        if (bletype_ibeacon)
            setListAdapter(mLeDeviceListAdapter);
        else
            setListAdapter(mLeADListAdapter);
        // Scanning starts on every resume and stops in onPause, so the scan runs only while the
        // activity is in the foreground.
        scanLeDevice(true);
        Toast.makeText(this, "start...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanLeDevice(false);
        // Only the iBeacon list is cleared here; both adapters are replaced anyway on the next
        // onResume.
        mLeDeviceListAdapter.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_demo, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The inflated menu_demo items are dropped, leaving one item whose title shows what a tap
        // would do: stop while scanning, scan otherwise.
        menu.clear();
        menu.add(mScanning ? "停止" : "扫描");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item toggles the scan, since the selected item is never checked.
        scanLeDevice(!mScanning);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starting clears both lists, arms a one-shot stop after SCAN_PERIOD, and sets mScanning
     * before the scan begins. Stopping only clears the flag and ends the scan. Either way the menu
     * is invalidated so its label follows mScanning.
     */
    private void scanLeDevice(final boolean enable) {
        // Drops the stop timer of an earlier scan, so it cannot stop this one early.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            mLeDeviceListAdapter.clear();
            mLeADListAdapter.clear();
            Toast.makeText(this, "开始扫描", Toast.LENGTH_SHORT).show();
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            getActionBar().setTitle("停止扫描");
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        invalidateOptionsMenu();
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     final byte[] scanRecord) {
                    Log.d(TAG, "onscan:" + device.getName());
                    if (bletype_ibeacon) {
                        // The advertisement is parsed on the callback's thread, and only the
                        // finished iBeacon object is handed to the UI thread.
                        final iBeaconClass.iBeacon ibeacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
                        // List adapter changes and notifyDataSetChanged are posted with
                        // runOnUiThread, so the ListView's data is changed on the UI thread.
                        IBeaconActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLeDeviceListAdapter.addDevice(ibeacon);
                                mLeDeviceListAdapter.notifyDataSetChanged();
                            }
                        });


                    } else {
                        IBeaconActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BleInfo bleInfo = new BleInfo();
                                bleInfo.ADData = scanRecord;
                                bleInfo.rssi = rssi;
                                bleInfo.bluetoothAddress = device.getAddress();
                                bleInfo.name = device.getName();
                                if (bleInfo.name == null) bleInfo.name = "";
                                    BleAdvParser parser = BleAdvParser.parseFromBytes(bleInfo.ADData);
                                    // Only a manufacturer id above zero adds the looked-up vendor
                                    // name to the displayed name, in the form name(厂商:vendor).
                                    if(parser.getManufacturerId()>0) {
                                        String com=parser.getManufacturerName(parser.getManufacturerId());
                                        bleInfo.name=bleInfo.name+"(厂商:"+com+")";
                                    }
                                bleInfo.lastReceive = new Date();
                                bleInfo.invtimestr= "";
                                mLeADListAdapter.addDevice(bleInfo);
                                mLeADListAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            };


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Result code 888 with mac and uuid extras answers an iBeacon pick. Code 889 with mac and
        // the raw ADData bytes answers an advertisement pick, so the caller tells the two modes
        // apart by the code.
        if (bletype_ibeacon) {
            final iBeaconClass.iBeacon device = mLeDeviceListAdapter.getDevice(position);
            Intent intent = new Intent();
            intent.putExtra("mac", device.bluetoothAddress);
            intent.putExtra("uuid", device.proximityUuid);
            this.setResult(888, intent);
        } else {
            final BleInfo device = mLeADListAdapter.getDevice(position);
            Intent intent = new Intent();
            intent.putExtra("mac", device.bluetoothAddress);
            intent.putExtra("ADData", device.ADData);
            this.setResult(889, intent);
        }
        // Finishing delivers the result to the caller, and onPause then stops the scan.
        finish();
    }
}
