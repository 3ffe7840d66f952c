/*
 * Each test opens Settings over a connected meter, works its switches, rows, wheels and dialogs,
 * and checks the frame last written, the texts, toasts and stored preferences. Clicks go through
 * checkedPerformClick, so a hidden or disabled row fails the test, and each click or reply idles
 * the main looper before any check. Stored records come back as a count packet followed by record
 * packets ending in 0xBB, and they are read by opening the save screen. Started activities are
 * drained from the main screen's queue, so each count covers only what was started since the last
 * drain.
 */
package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnozo.example.android.illuminometer.MeterReadingsTest.text;
import static welnozo.example.android.illuminometer.MeterRig.frame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welnozo.example.android.illuminometer.ui.activity.DialogActivity;
import welnozo.example.android.illuminometer.ui.activity.MainActivity;
import welnozo.example.android.illuminometer.ui.activity.RegularActivity;
import welnozo.example.android.illuminometer.ui.activity.SaveActivity;
import welnozo.example.android.illuminometer.ui.activity.SettingActivity;
import welnozo.example.android.illuminometer.weight.WheelView;

/**
 * The meter's settings jobs: auto-save interval, reading and clearing stored records, integral and
 * difference modes, auto shutdown, and a lost link. The meter is played by MeterRig.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterSettingsTest {
    /**
     * Set by connectedSettings or by a test itself; prefs() and saveScreensOpened read it, so it
     * must be set before either is used.
     */
    private MeterRig rig;

    @Test
    public void autoSaveIntervalIsSentShownAndConfirmed() {
        // The preference is stored before Settings is created.
        SettingActivity settings = connectedSettings("Auto_save", "1");
        RegularActivity wheels = openWheels(settings, 1, 2, 5);
        click(wheels, R.id.tv_sure);

        // 1 h 2 min 5 s = 3725 s, sent as 37250 = 0x9182, low byte first.
        assertArrayEquals(frame(0xAA, 0x55, 0x08, 0x3C, 0x08, 0x02, 0x82, 0x91, 0x00, 0x00, 0xBB), rig.lastFrame());
        // The field shows the interval in whole seconds, not the tenths that are sent.
        assertEquals("3725s", text(settings, R.id.tv_autoTime));
        assertTrue(wheels.isFinishing());
        // The meter echoing the same frame counts as the confirmation.
        rig.reply(0xAA, 0x55, 0x08, 0x3C, 0x08, 0x02, 0x82, 0x91, 0x00, 0x00, 0xBB);
        assertEquals(settings.getString(R.string.setSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortIntervalBecomesFourSecondsAndZeroIsRefused() {
        SettingActivity settings = connectedSettings("Auto_save", "1");
        click(openWheels(settings, 0, 0, 2), R.id.tv_sure);
        // A 2 s pick is raised to 4 s, sent as 40 tenths.
        assertArrayEquals(frame(0xAA, 0x55, 0x08, 0x3C, 0x08, 0x02, 40, 0, 0, 0, 0xBB), rig.lastFrame());
        assertEquals("4s", text(settings, R.id.tv_autoTime));

        RegularActivity zero = openWheels(settings, 0, 0, 0);
        click(zero, R.id.tv_sure);
        // A zero interval gives the notNull toast, sends nothing, leaves the field at 4s and keeps
        // the wheels open.
        assertEquals(settings.getString(R.string.notNull), ShadowToast.getTextOfLatestToast());
        assertEquals("4s", text(settings, R.id.tv_autoTime));
        assertArrayEquals(frame(0xAA, 0x55, 0x08, 0x3C, 0x08, 0x02, 40, 0, 0, 0, 0xBB), rig.lastFrame());
        assertFalse(zero.isFinishing());
    }

    @Test
    public void storedAutoRecordsAreReadWithProgressAndOpenTheSaveScreen() {
        SettingActivity settings = connectedSettings("Auto_save", "1");
        click(settings, R.id.rl_autoRead);
        // The meter reports zero stored records: the count is toasted as "0" and the progress
        // dialog closes without a save screen.
        rig.reply(0xAA, 0x55, 0x04, 0x00, 0x00, 0xBB);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingActivity.progressDialog.isShowing());

        click(settings, R.id.rl_autoRead);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x08, 0x00, 0xBB), rig.lastFrame());
        // A count of 3 in byte 3 makes the app ask for the records with a frame ending in 0x04.
        rig.reply(0xAA, 0x55, 0x04, 0x03, 0x00, 0xBB);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x08, 0x04, 0xBB), rig.lastFrame());
        rig.reply(0x31, 0x01);
        rig.reply(0x28, 0x00);
        // The progress text is read while records are still arriving.
        assertEquals("33.3%", ((TextView) SettingActivity.progressDialog
                .findViewById(R.id.tv_progressMessage)).getText().toString());
        rig.reply(0x96, 0x00, 0xBB);    // a byte after the last record is no record

        // 0x0131: 76 tenths ×10; 0x0028: 10 tenths ×1; 0x0096: 37 tenths ×100.
        assertOpenedStorage(76.0f, 1.0f, 370.0f);
        assertFalse(SettingActivity.progressDialog.isShowing());
    }

    @Test
    public void storedManualRecordsAreReadFromOnePacket() {
        SettingActivity settings = connectedSettings("Manual_save", "0");
        click(settings, R.id.rl_manualRead);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x09, 0x00, 0xBB), rig.lastFrame());
        rig.reply(0xAA, 0x55, 0x04, 0x02, 0x00, 0xBB);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x09, 0x04, 0xBB), rig.lastFrame());
        // Both records and the 0xBB terminator come in one packet.
        rig.reply(0x28, 0x00, 0x31, 0x01, 0xBB);
        assertOpenedStorage(1.0f, 76.0f);

        click(settings, R.id.rl_manualRead);
        rig.reply(0xAA, 0x55, 0x04, 0x00, 0x00, 0xBB);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        // The earlier save screen was already drained by assertOpenedStorage, so only screens
        // opened since then are counted here.
        assertEquals(0, saveScreensOpened());
    }

    @Test
    public void storedRecordsAreClearedOnlyAfterYes() {
        SettingActivity settings = connectedSettings("Auto_save", "1", "Manual_save", "0");
        click(settings, R.id.rl_autoClear);
        // No writes a frame ending in 0x00 and Yes one ending in 0x01; manual records use 0x09
        // where auto records use 0x08.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x08, 0x00, 0xBB), rig.lastFrame());
        click(settings, R.id.rl_autoClear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x08, 0x01, 0xBB), rig.lastFrame());

        click(settings, R.id.rl_manualClear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x09, 0x01, 0xBB), rig.lastFrame());
    }

    @Test
    public void integralAverageAndDifferenceRepliesFillTheirFields() {
        SettingActivity settings = connectedSettings();
        click(settings, R.id.switch_integralSave);
        assertArrayEquals(frame(0xAA, 0x55, 0x03, 0x3C, 0x06, 0xBB), rig.lastFrame());
        // 1234567 × 1e-5 lux·h and 36000 × 1e-4 h, both low byte first; cut to three decimals.
        rig.reply(0xAA, 0x55, 0xC6, 0x87, 0xD6, 0x12, 0x00, 0xA0, 0x8C, 0x00, 0x00, 0xBB);
        // 12.34567 is shown as 12.345, cut rather than rounded.
        assertEquals("12.345Lux·h", text(settings, R.id.tv_integralValue));
        assertEquals("3.600h", text(settings, R.id.tv_integralTime));
        click(settings, R.id.switch_jifenstart);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x06, 0x01, 0xBB), rig.lastFrame());

        click(settings, R.id.switch_avgIntegral);
        assertArrayEquals(frame(0xAA, 0x55, 0x03, 0x3C, 0x07, 0xBB), rig.lastFrame());
        // 0x0131 is shown as 76.0 lux, and 0x9C40 = 40000 × 1e-4 is 4.000 h.
        rig.reply(0xAA, 0x55, 0xC7, 0x31, 0x01, 0x40, 0x9C, 0x00, 0x00, 0xBB);
        assertEquals("76.0Lux", text(settings, R.id.tv_avgIntegralValue));
        assertEquals("4.000h", text(settings, R.id.tv_avgIntegralTime));
        click(settings, R.id.switch_AVGstart);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x07, 0x01, 0xBB), rig.lastFrame());

        click(settings, R.id.switch_diffecenceSave);
        // The difference switch first sends the start-measurement frame; the echo brings the
        // request 0x03 0x3C 0x05.
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x00, 0xBB), rig.lastFrame());
        rig.reply(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x00, 0xBB);
        assertArrayEquals(frame(0xAA, 0x55, 0x03, 0x3C, 0x05, 0xBB), rig.lastFrame());
        // Byte 3 is the sign (0 plus, else minus), bytes 4–5 the reading.
        rig.reply(0xAA, 0x55, 0xC5, 0x01, 0x31, 0x01, 0x00, 0x00, 0x00, 0xBB);
        assertEquals("-76.0Lux", text(settings, R.id.tv_differenceTime));
        rig.reply(0xAA, 0x55, 0xC5, 0x00, 0x28, 0x00, 0x00, 0x00, 0x00, 0xBB);
        // A plus sign is written out as well as a minus.
        assertEquals("+1.0Lux", text(settings, R.id.tv_differenceTime));
    }

    @Test
    public void autoShutdownSwitchAndPickedMinutesReachTheMeter() {
        SettingActivity settings = connectedSettings();
        click(settings, R.id.switchButton3);
        // Switching on sends 10 minutes; switching off sends 0.
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3D, 0x03, 10, 0xBB), rig.lastFrame());
        click(settings, R.id.switchButton3);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3D, 0x03, 0x00, 0xBB), rig.lastFrame());

        click(settings, R.id.rl_regularTime);
        DialogActivity picker = opened(settings, DialogActivity.class);
        // Two rows up move the picked value from 10 to 12 minutes, stored and shown at once,
        // before sure is pressed.
        dragUpRows(picker.findViewById(R.id.pickerView), 2);
        assertEquals("12", prefs().getString("Auto_shutDownTime", null));
        assertEquals("12min", text(settings, R.id.tv_regularTime));
        click(picker, R.id.tv_sure);
        // Sure sends the picked 12 minutes and closes the picker.
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3D, 0x03, 12, 0xBB), rig.lastFrame());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void autoShutdownPickerAsksToConnectFirst() {
        MeterRig.startMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rl_regularTime);
        DialogActivity picker = opened(settings, DialogActivity.class);
        // Earlier toasts are cleared so the latest toast is the one the picker shows.
        ShadowToast.reset();
        click(picker, R.id.tv_sure);
        assertEquals(picker.getString(R.string.connectBluetooth), ShadowToast.getTextOfLatestToast());
        // Without a link the picker stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void lostLinkEndsConnectionAndMeasurement() {
        rig = MeterRig.connected();
        click(rig.main, R.id.tv_start);
        // Robolectric reports the link as dropped, and idle runs the app's reaction.
        rig.shadowGatt.notifyDisconnection(MeterRig.ADDRESS);
        MeterRig.idle();

        assertFalse(MainActivity.con);
        assertFalse(MainActivity.isStart);
        assertEquals(rig.main.getString(R.string.start), text(rig.main, R.id.tv_start));
        assertEquals(rig.main.getString(R.string.deviceDisconnected), ShadowToast.getTextOfLatestToast());
        // The last frame written is the stop-measurement frame, ending in 0x02.
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x02, 0xBB), rig.lastFrame());
    }

    /** Settings over a connected meter, after the given "LightMeter" strings were stored. */
    private SettingActivity connectedSettings(String... keyValues) {
        // The keys are stored as pairs; an odd number of arguments fails at k + 1.
        rig = MeterRig.connected();
        SharedPreferences.Editor editor = prefs().edit();
        for (int k = 0; k < keyValues.length; k += 2) {
            editor.putString(keyValues[k], keyValues[k + 1]);
        }
        // commit writes synchronously, before Settings is created.
        editor.commit();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return rig.main.getSharedPreferences("LightMeter", Context.MODE_PRIVATE);
    }

    /** Opens the interval wheels from Settings and turns them to hours, minutes, seconds. */
    private RegularActivity openWheels(SettingActivity settings, int hours, int minutes, int seconds) {
        click(settings, R.id.rl_autoTime);
        // Each wheel is then set directly to the wanted value.
        RegularActivity wheels = opened(settings, RegularActivity.class);
        ((WheelView) wheels.findViewById(R.id.hour_wheelview)).setSelection(hours);
        ((WheelView) wheels.findViewById(R.id.minute_wheelview)).setSelection(minutes);
        ((WheelView) wheels.findViewById(R.id.second_wheelview)).setSelection(seconds);
        return wheels;
    }

    /** A finger drags the view upwards by that many rows (40 dp each) and lets go. */
    private static void dragUpRows(View view, int rows) {
        // One row is 40 dp scaled by the screen density.
        float row = 40 * view.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // The finger starts four rows down, so a drag of up to four rows stays within that
        // distance from the top.
        float y = 4 * row;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes on whatever the opener put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen opened the save screen once, for stored records holding these lux values. */
    private void assertOpenedStorage(float... lux) {
        // The main screen, not Settings, is the one expected to open the save screen, with save
        // type "Storage".
        assertEquals(1, saveScreensOpened());
        assertEquals("Storage", MainActivity.save_type);
        assertEquals(lux.length, SaveActivity.setDates.size());
        for (int k = 0; k < lux.length; k++) {
            // Records are compared in order, to within 0.001 lux.
            assertEquals(lux[k], SaveActivity.setDates.get(k).getLux(), 0.001f);
        }
    }

    private int saveScreensOpened() {
        int count = 0;
        // Each call removes intents from the queue, so a second call sees only later starts.
        for (Intent next; (next = shadowOf(rig.main).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SaveActivity.class.getName())) {
                count++;
            }
        }
        return count;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the dialog button posted before the next check.
        MeterRig.idle();
    }

    /** A user's click: the view must be shown and enabled. */
    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails if the view is not shown and enabled, unlike a plain performClick.
        shadowOf(view).checkedPerformClick();
        MeterRig.idle();
    }
}
