package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welnozo.example.android.illuminometer.MeterRig.frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welnozo.example.android.illuminometer.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MeterConnectTest {

    @Test
    public void pickedDeviceConnectsAndSendsCorrection() {
        MeterRig rig = MeterRig.connected();
        assertTrue(MainActivity.con);
        assertEquals(4, MainActivity.gattCharacteristicList.size());
        assertArrayEquals(frame(0xAA, 0x55, 0x03, 0x3C, 0x0A, 0xBB), rig.lastFrame());
        assertEquals("correctDevice", MainActivity.type);
    }
}
