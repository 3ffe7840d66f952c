/*
 * Follows the user from the main screen to the scan screen and back. A scanned meter is listed
 * once, picking it closes the scan screen, and the resumed main screen opens the link and writes
 * the correction command. The meter is played by MeterRig.
 */
package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnozo.example.android.illuminometer.MeterRig.frame;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import welnozo.example.android.illuminometer.ui.activity.BluetoothActivity;
import welnozo.example.android.illuminometer.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MeterConnectTest {

    @Test
    public void scannedDeviceIsListedOnceThenConnectsAndSendsCorrection() {
        MeterRig.resetApp();
        // Coarse location is granted first, so the scan button can start an LE scan instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> main = MeterRig.mainScreen().setup();
        main.get().findViewById(R.id.bluetooth).performClick();
        BluetoothActivity scan = Robolectric.buildActivity(BluetoothActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The main screen is paused and stopped, as it would be behind the scan screen; it is
        // resumed at the end to connect.
        main.pause().stop();
        scan.findViewById(R.id.scanning_btn).performClick();

        BluetoothDevice meter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MeterRig.ADDRESS);
        shadowOf(meter).setName("LightMeter");
        BluetoothAdapter.LeScanCallback callback =
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // The same device is reported twice with different signal strengths; the assertion below
        // expects a single row for it.
        callback.onLeScan(meter, -60, new byte[0]);
        callback.onLeScan(meter, -58, new byte[0]);
        // Runs the posted list updates on the main looper before the adapter is counted.
        MeterRig.idle();

        ListView list = scan.findViewById(R.id.scanning_list);
        assertEquals(1, list.getAdapter().getCount());
        // Gives the list a 480×800 size before its first row is built and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder rowTexts = new StringBuilder();
        AppStartTest.collectTexts(list.getAdapter().getView(0, null, list), rowTexts);
        String row = rowTexts.toString();
        assertTrue(row, row.contains("LightMeter") && row.contains(MeterRig.ADDRESS));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(scan.isFinishing());

        // Resuming the main screen after the pick opens the link; attach answers discovery and
        // waits for the connect thread's toast.
        MeterRig rig = MeterRig.attach(main.restart().start().resume().get());
        assertEquals(MeterRig.ADDRESS, rig.gatt.getDevice().getAddress());
        assertTrue(MainActivity.con);
        // The correction command is the six-byte frame starting 0xAA 0x55 and ending 0xBB, as
        // every frame in these tests does.
        assertArrayEquals(frame(0xAA, 0x55, 0x03, 0x3C, 0x0A, 0xBB), rig.lastFrame());
    }
}
