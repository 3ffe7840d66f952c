/*
 * Drives the main screen and instrument screen with meter replies sent through MeterRig, then
 * checks the stored preferences, the texts, the min and max values, the chart and the saved
 * readings. The readings here use a sign byte (0 plus, 1 minus, others out of range) and tenths
 * for temperature. Several tests set MainActivity.type to "start" directly, so readings are taken
 * without pressing start.
 */
package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnozo.example.android.illuminometer.MeterRig.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import welnozo.example.android.illuminometer.ui.activity.BluetoothActivity;
import welnozo.example.android.illuminometer.ui.activity.ItrumentActivity;
import welnozo.example.android.illuminometer.ui.activity.MainActivity;
import welnozo.example.android.illuminometer.ui.activity.SaveActivity;

/** The meter's correction reply, live measurement, clearing and the instrument screen. */
@RunWith(RobolectricTestRunner.class)
public class MeterReadingsTest {

    @Test
    public void correctionReplyStoresMeterSettingsAndUnits() {
        MeterRig rig = MeterRig.connected();
        // Unit code 3 (Fc/℉), shutdown on after 30 min, manual save 0, auto save 1, auto period 25
        // (tenths of s), integral 12345 (tenths), integral time 10000 split over both packets.
        rig.reply(0xAA, 0x55, 0x13, 3, 1, 30, 0, 1, 25, 0, 0, 0, 0x39, 0x30, 0, 0, 0x31, 0x01, 0x10, 0x27);
        // The closing packet carries the last two bytes of the integral time 0x00002710 = 10000,
        // low byte first, and the 0xBB terminator.
        rig.reply(0x00, 0x00, 0xBB);

        SharedPreferences sp = rig.main.getSharedPreferences("LightMeter", Context.MODE_PRIVATE);
        assertEquals("3", sp.getString("Auto_saveTime", null));
        assertEquals("30", sp.getString("Auto_shutDownTime", null));
        assertEquals("1", sp.getString("Auto_shutDown", null));
        assertEquals("0", sp.getString("Manual_save", null));
        assertEquals("1", sp.getString("Auto_save", null));
        // 0x3039 = 12345 tenths, so the stored integral starts with 1234.5.
        assertTrue(sp.getString("Last_integralLux", null).startsWith("1234.5"));
        // The average is built from 0x0131, the same raw value that shows as 76.0 in the live
        // readings.
        assertTrue(sp.getString("Last_avgIntegralLux", null).startsWith("76.0"));
        assertEquals("10000", sp.getString("Last_integralTime", null));
        assertEquals("Fc", sp.getString("Illum_unit", null));
        assertEquals("℉", sp.getString("Tem_unit", null));
        // The new units also reach the main screen's labels, not only the preferences.
        assertEquals("Fc", text(rig.main, R.id.tv_maxUnit));
        assertEquals("℉", text(rig.main, R.id.tv_temMinUnit));
    }

    @Test
    public void liveMeasurementShowsReadingsMinMaxAndChart() {
        MeterRig rig = MeterRig.connected();
        rig.main.findViewById(R.id.tv_start).performClick();
        // Start writes a frame ending in 0x00; once the meter echoes it, the app follows with the
        // same frame ending in 0x01.
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x00, 0xBB), rig.lastFrame());
        assertEquals(rig.main.getString(R.string.stop), text(rig.main, R.id.tv_start));
        rig.reply(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x00, 0xBB);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x01, 0xBB), rig.lastFrame());

        // Temperature 0x00FD = 253 tenths = 25.3, with sign byte 0 for plus.
        rig.reply(0xAA, 0x55, 0xC1, 0x31, 0x01, 0, 0xFD, 0x00, 0xBB);   // 305 → 76.0, 25.3℃
        assertEquals("76.0Lux", text(rig.main, R.id.tv_mainLux));
        assertEquals("25.3℃", text(rig.main, R.id.tv_mainTem));
        rig.reply(0xAA, 0x55, 0xC1, 0x95, 0x01, 1, 0xFD, 0x00, 0xBB);   // 405 → 101.0, -25.3℃
        assertEquals("-25.3℃", text(rig.main, R.id.tv_mainTem));
        // After two readings, max and min hold 101.0 and 76.0 lux and 25.3 and -25.3 ℃.
        assertEquals("101.0", text(rig.main, R.id.tv_maxValue));
        assertEquals("76.0", text(rig.main, R.id.tv_minValue));
        assertEquals("25.3", text(rig.main, R.id.tv_temMaxValue));
        assertEquals("-25.3", text(rig.main, R.id.tv_temMinValue));
        // Each accepted reading adds one chart entry and one saved record, so two readings give
        // two of each.
        assertEquals(2, MainActivity.chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(2, SaveActivity.relDates.size());

        // A sign byte of 2 is neither plus nor minus, and the app shows the out-of-range toast
        // instead of a reading.
        rig.reply(0xAA, 0x55, 0xC1, 0x31, 0x01, 2, 0xFD, 0x00, 0xBB);
        assertEquals(rig.main.getString(R.string.thanRange), ShadowToast.getTextOfLatestToast());

        rig.main.findViewById(R.id.tv_start).performClick();
        // Stop ends the same command family with 0x02 and turns the button text back to start.
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x02, 0xBB), rig.lastFrame());
        assertEquals(rig.main.getString(R.string.start), text(rig.main, R.id.tv_start));
    }

    @Test
    public void readingsConvertToFootCandlesAndFahrenheit() {
        MeterRig rig = MeterRig.connected();
        // commit writes synchronously, so the next reading already sees Fc and ℉.
        rig.main.getSharedPreferences("LightMeter", Context.MODE_PRIVATE).edit()
                .putString("Illum_unit", "Fc").putString("Tem_unit", "℉").commit();
        MainActivity.type = "start";
        rig.reply(0xAA, 0x55, 0xC1, 0x31, 0x01, 0, 0xFD, 0x00, 0xBB);
        // 76.0 lux ÷ 10.764 ≈ 7.06, shown as 7.1 Fc; 25.3 × 1.8 + 32 = 77.54, shown as 77.5 ℉.
        assertEquals("7.1Fc", text(rig.main, R.id.tv_mainLux));
        assertEquals("77.5℉", text(rig.main, R.id.tv_mainTem));
        rig.reply(0xAA, 0x55, 0xC1, 0x31, 0x01, 1, 0xFD, 0x00, 0xBB);   // -25.3℃
        // -25.3 × 1.8 + 32 = -13.54, shown as -13.5 ℉, so the sign survives the conversion.
        assertEquals("-13.5℉", text(rig.main, R.id.tv_mainTem));
    }

    @Test
    public void clearEmptiesReadingsWhenConnected() {
        MeterRig rig = MeterRig.connected();
        MainActivity.type = "start";
        rig.reply(0xAA, 0x55, 0xC1, 0x31, 0x01, 0, 0xFD, 0x00, 0xBB);
        rig.main.findViewById(R.id.tv_clear).performClick();
        // Clearing puts the "—/—" placeholder in the min and max fields and strips the value from
        // the main lux text, leaving only the unit.
        assertEquals("—/—", text(rig.main, R.id.tv_maxValue));
        assertEquals("—/—", text(rig.main, R.id.tv_temMinValue));
        // The chart's data set is gone after clearing, not just emptied.
        assertNull(MainActivity.chart.getData().getDataSetByIndex(0));
        assertTrue(SaveActivity.relDates.isEmpty());
        assertEquals("Lux", text(rig.main, R.id.tv_mainLux));
    }

    @Test
    public void clearOpensScanScreenWhenNotConnected() {
        // Started without a link, so clear opens the scan screen instead of clearing.
        MainActivity main = MeterRig.startMain();
        main.findViewById(R.id.tv_clear).performClick();
        assertEquals(BluetoothActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void instrumentScreenAsksForAndShowsMinAndMax() {
        MeterRig rig = MeterRig.connected();
        rig.main.findViewById(R.id.main_luxball).performClick();
        // The instrument screen is built from the intent the main screen started, and replies
        // still arrive through the rig's shared link.
        ItrumentActivity meter = Robolectric.buildActivity(ItrumentActivity.class,
                shadowOf(rig.main).getNextStartedActivity()).setup().get();

        meter.findViewById(R.id.themin).performClick();
        // Min is requested with command 0x03 and answered with frame type 0xC3; max uses 0x02 and
        // 0xC2.
        assertArrayEquals(frame(0xAA, 0x55, 0x03, 0x3C, 0x03, 0xBB), rig.lastFrame());
        rig.reply(0xAA, 0x55, 0xC3, 0x31, 0x01, 0, 0xFD, 0x00, 0xBB);
        assertEquals("76.0Lux", text(meter, R.id.meterlightmin));
        assertEquals("25.3℃", text(meter, R.id.metertemmin));

        meter.findViewById(R.id.themax).performClick();
        assertArrayEquals(frame(0xAA, 0x55, 0x03, 0x3C, 0x02, 0xBB), rig.lastFrame());
        rig.reply(0xAA, 0x55, 0xC2, 0x95, 0x01, 1, 0xFD, 0x00, 0xBB);
        assertEquals("101.0Lux", text(meter, R.id.meterlightmax));
        assertEquals("-25.3℃", text(meter, R.id.metertemmax));
    }

    @Test
    public void instrumentScreenShowsNegativeFahrenheit() {
        MeterRig rig = MeterRig.connected();
        rig.main.getSharedPreferences("LightMeter", Context.MODE_PRIVATE).edit().putString("Tem_unit", "℉").commit();
        rig.main.findViewById(R.id.main_luxball).performClick();
        ItrumentActivity meter = Robolectric.buildActivity(ItrumentActivity.class,
                shadowOf(rig.main).getNextStartedActivity()).setup().get();

        meter.findViewById(R.id.themin).performClick();
        // 0x0064 = 100 tenths with sign 1 is -10.0 ℃; -10 × 1.8 + 32 = 14.0 ℉.
        rig.reply(0xAA, 0x55, 0xC3, 0x31, 0x01, 1, 0x64, 0x00, 0xBB);   // -10.0℃
        assertEquals("14.0℉", text(meter, R.id.metertemmin));
        meter.findViewById(R.id.themax).performClick();
        rig.reply(0xAA, 0x55, 0xC2, 0x95, 0x01, 1, 0xFD, 0x00, 0xBB);   // -25.3℃
        assertEquals("-13.5℉", text(meter, R.id.metertemmax));
    }

    /**
     * Reads the text of the view with that id; the view must be a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
