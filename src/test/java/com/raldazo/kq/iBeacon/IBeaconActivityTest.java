/*
 * Runs IBeaconActivity under Robolectric with Bluetooth LE support, GPS and the location
 * permission faked. Scan records are fed straight into the registered LE scan callback, and the
 * tests check the rows, menu label, title and returned result. setUp fixes the system features
 * before any activity is built, and tests that need other conditions change them before building.
 * iBeaconRecord produces a complete iBeacon advertisement, while the other records are written
 * byte by byte to reach the parser's branches.
 */
package com.raldazo.kq.iBeacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.raldazo.kq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class IBeaconActivityTest {
    /**
     * Two distinct proximity UUIDs, so rows and results can be told apart.
     */
    private static final String UUID_1 = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    private static final String UUID_2 = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without BLE support the activity finishes during create, as
        // deviceWithoutBleToastsAndFinishes shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // GPS is on by default so no location dialog appears; launcherOpensScreenAndStartsScan
        // turns it off.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    }

    private IBeaconActivity start(Intent intent) {
        // Granting the permission up front means the activity requests none.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(IBeaconActivity.class, intent).setup().get();
    }

    private void scan(String address, String name, byte[] record) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Calls the registered LE scan callback directly, as the adapter would for a found device,
        // with rssi -60 for every record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, record);
    }

    private static byte[] iBeaconRecord(String uuid, int major, int minor) {
        // 30 bytes in total: a 3-byte flags structure, then a structure whose length byte 26
        // covers type 0xFF, company id 4C 00 (0x004C little-endian), prefix 02 15, the 16 UUID
        // bytes, major, minor and power -59. Its data is exactly 25 bytes.
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        UUID id = UUID.fromString(uuid);
        record.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        // The short casts keep the low 16 bits, which ByteBuffer writes big-endian, matching how
        // iBeaconClass reads them.
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        return record.array();
    }

    private static String rowText(IBeaconActivity activity, int position, int viewId) {
        // Passing no recycled view gives a fresh row, so every text comes from the item at this
        // position.
        View row = activity.getListAdapter().getView(position, null, activity.getListView());
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** Builds the options menu as the framework does after invalidateOptionsMenu. */
    private static Menu menu(IBeaconActivity activity) {
        // The PopupMenu only supplies an empty Menu for the activity's menu callbacks to fill.
        Menu menu = new PopupMenu(activity, activity.getListView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String menuLabel(IBeaconActivity activity) {
        return menu(activity).getItem(0).getTitle().toString();
    }

    @Test
    public void launcherOpensScreenAndStartsScan() {
        // GPS is off and the permission is not granted here, so both the dialog and the permission
        // request are expected.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Confirms that the manifest's launcher entry is this activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IBeaconActivity.class.getName(), launch.getComponent().getClassName());

        IBeaconActivity activity = Robolectric.buildActivity(IBeaconActivity.class, launch).setup().get();

        assertEquals("蓝牙扫描(点击选择一个返回填入)", activity.getActionBar().getTitle());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开启定位", shadowOf(dialog).getTitle());
        // Bluetooth is on, exactly one scan callback is registered, and the menu offers to stop.
        assertTrue(adapter.isEnabled());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertEquals("停止", menuLabel(activity));
    }

    @Test
    public void gpsOnShowsNoDialogAndGrantedPermissionIsNotAsked() {
        IBeaconActivity activity = start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void menuTogglesScanAndScanStopsAfterSixtySeconds() {
        IBeaconActivity activity = start(new Intent());
        // The first tap stops the running scan: the callback is removed and both the title and the
        // label change.
        activity.onOptionsItemSelected(menu(activity).getItem(0));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals("停止扫描", activity.getActionBar().getTitle());
        assertEquals("扫描", menuLabel(activity));

        // The second tap registers the callback again.
        activity.onOptionsItemSelected(menu(activity).getItem(0));
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertEquals("停止", menuLabel(activity));

        // Running the main looper 60 seconds ahead stops the scan on its own and resets the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals("扫描", menuLabel(activity));
    }

    @Test
    public void deviceWithoutBleToastsAndFinishes() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Only create runs; the BLE check has already toasted and finished by then.
        ActivityController<IBeaconActivity> controller = Robolectric.buildActivity(IBeaconActivity.class).create();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ble_not_supported)));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void iBeaconsAreListedOnePerAddressAndTapReturnsTheBeacon() {
        IBeaconActivity activity = start(new Intent());
        scan("AA:BB:CC:DD:EE:01", "Beacon1", iBeaconRecord(UUID_1, 10001, 19641));
        // A null name shows as unknown_device.
        scan("AA:BB:CC:DD:EE:02", null, iBeaconRecord(UUID_2, 1, 2));
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals("Beacon1", rowText(activity, 0, R.id.device_name));
        assertEquals("AA:BB:CC:DD:EE:01", rowText(activity, 0, R.id.device_address));
        assertEquals(UUID_1, rowText(activity, 0, R.id.device_beacon_uuid));
        assertEquals("major: 10001, minor: 19641", rowText(activity, 0, R.id.device_major_minor));
        assertEquals("txPower: -59, rssi: -60", rowText(activity, 0, R.id.device_txPower_rssi));
        assertEquals(app.getString(R.string.unknown_device), rowText(activity, 1, R.id.device_name));
        assertEquals("major: 1, minor: 2", rowText(activity, 1, R.id.device_major_minor));

        // The same address with a new minor replaces row 0 rather than adding a third row.
        scan("AA:BB:CC:DD:EE:01", "Beacon1", iBeaconRecord(UUID_1, 10001, 7));
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals("major: 10001, minor: 7", rowText(activity, 0, R.id.device_major_minor));

        // Tapping row 1 finishes with result code 888 and that beacon's mac and uuid.
        shadowOf(activity.getListView()).performItemClick(1);
        assertTrue(activity.isFinishing());
        assertEquals(888, shadowOf(activity).getResultCode());
        assertEquals("AA:BB:CC:DD:EE:02", shadowOf(activity).getResultIntent().getStringExtra("mac"));
        assertEquals(UUID_2, shadowOf(activity).getResultIntent().getStringExtra("uuid"));
    }

    @Test
    public void recordsThatAreNoIBeaconAddNoRow() {
        IBeaconActivity activity = start(new Intent());
        byte[] beacon = iBeaconRecord(UUID_1, 1, 2);
        // Each variant breaks one check. Index 5 is the company id's low byte, index 8 is the
        // second prefix byte, and 20 bytes cut the manufacturer structure so the parser drops it.
        // Length 20 leaves 19 data bytes, fewer than the 25 an iBeacon needs.
        byte[] otherCompany = beacon.clone();
        otherCompany[5] = 0x06;
        byte[] wrongPrefix = beacon.clone();
        wrongPrefix[8] = 0x16;
        byte[] cutShort = Arrays.copyOf(beacon, 20);
        byte[] shortStructure = beacon.clone();
        shortStructure[3] = 20;
        for (byte[] record : new byte[][]{otherCompany, wrongPrefix, cutShort, shortStructure, new byte[0]}) {
            // Every record uses the same address, so even one accepted record would show as one
            // row.
            scan("AA:BB:CC:DD:EE:03", "Other", record);
        }
        assertEquals(0, activity.getListAdapter().getCount());
    }

    @Test
    public void advertisementsAreListedWithManufacturerAndTapReturnsTheRecord() throws Exception {
        // With BLETYPE_IBEACON false, the activity lists raw advertisements instead of beacons.
        IBeaconActivity activity = start(new Intent().putExtra("BLETYPE_IBEACON", false));
        // Apple's id followed by data 01 02 gives a maker name but no iBeacon.
        byte[] apple = {2, 1, 6, 5, (byte) 0xFF, 0x4C, 0x00, 0x01, 0x02};
        scan("AA:BB:CC:DD:EE:01", "Phone", apple);
        // A lone manufacturer structure whose id bytes 34 12 read as 0x1234, which has no name.
        scan("AA:BB:CC:DD:EE:02", "Tag", new byte[]{3, (byte) 0xFF, 0x34, 0x12});
        // Contains only a type 3 structure, so the name shows without a maker.
        scan("AA:BB:CC:DD:EE:03", "Plain", new byte[]{2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE});
        // One byte short of its declared length 5, so the parser stops and no maker is shown; the
        // name is also null.
        scan("AA:BB:CC:DD:EE:04", null, new byte[]{2, 1, 6, 5, (byte) 0xFF, 0x4C, 0x00, 0x01});
        scan("AA:BB:CC:DD:EE:05", "Empty", new byte[0]);
        // A leading length of 0 ends parsing at once.
        scan("AA:BB:CC:DD:EE:06", "Zero", new byte[]{0, (byte) 0xFF, 0x4C, 0x00});

        // All six are listed, including records with no usable manufacturer data.
        assertEquals(6, activity.getListAdapter().getCount());
        // Row 0 shows the name with the maker suffix, the whole record in hex, and the rssi in the
        // major/minor field.
        assertEquals("Phone(厂商:Apple)", rowText(activity, 0, R.id.device_name));
        assertEquals("02010605FF4C000102", rowText(activity, 0, R.id.device_beacon_uuid));
        assertEquals("rssi: -60", rowText(activity, 0, R.id.device_major_minor));
        assertEquals("Tag(厂商:0x1234)", rowText(activity, 1, R.id.device_name));
        assertEquals("Plain", rowText(activity, 2, R.id.device_name));
        assertEquals(app.getString(R.string.unknown_device), rowText(activity, 3, R.id.device_name));
        assertEquals("Empty", rowText(activity, 4, R.id.device_name));
        assertEquals("Zero", rowText(activity, 5, R.id.device_name));

        // Pausing 50 ms before the repeat lets the test check that the replaced row shows an
        // interval of at least 50 ms.
        Thread.sleep(50);
        scan("AA:BB:CC:DD:EE:01", "Phone", apple);
        assertEquals(6, activity.getListAdapter().getCount());
        String interval = rowText(activity, 0, R.id.device_txPower_rssi);
        assertTrue(interval, interval.matches("\\d+ms") && Long.parseLong(interval.replace("ms", "")) >= 50);

        // Tapping row 0 finishes with result code 889, the mac and the raw record bytes.
        shadowOf(activity.getListView()).performItemClick(0);
        assertTrue(activity.isFinishing());
        assertEquals(889, shadowOf(activity).getResultCode());
        assertEquals("AA:BB:CC:DD:EE:01", shadowOf(activity).getResultIntent().getStringExtra("mac"));
        assertArrayEquals(apple, shadowOf(activity).getResultIntent().getByteArrayExtra("ADData"));
    }
}
