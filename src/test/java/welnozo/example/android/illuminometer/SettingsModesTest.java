/*
 * Robolectric tests that drive SettingActivity's unit radio buttons, apply control and save-mode
 * switches, then check what ended up in the "LightMeter" preferences, the last frame recorded by
 * MeterRig, the latest toast, and the labels of the rig's main activity after a meter reply. Each
 * test sets up its MeterRig before opening settings, so the activity sees that connection state
 * when it starts. Frames are compared byte for byte through frame(...), and replies are fed back
 * through rig.reply(...) in the order the activity expects them.
 */
package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static welnozo.example.android.illuminometer.MeterReadingsTest.text;
import static welnozo.example.android.illuminometer.MeterRig.frame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welnozo.example.android.illuminometer.ui.activity.MainActivity;
import welnozo.example.android.illuminometer.ui.activity.SettingActivity;

/** Units and save modes, set in Settings and sent to the meter. */
@RunWith(RobolectricTestRunner.class)
public class SettingsModesTest {

    /**
     * setup() runs the create, start and resume steps, so the activity's listeners are attached
     * before any test clicks or toggles a view.
     */
    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void clickApply(SettingActivity settings) {
        // The apply control has no id lookup here; it is taken as the sibling placed right after
        // the rg_temUnit radio group, so moving it in the layout breaks this helper.
        ViewGroup group = (ViewGroup) settings.findViewById(R.id.rg_temUnit).getParent();
        group.getChildAt(group.indexOfChild(settings.findViewById(R.id.rg_temUnit)) + 1).performClick();
    }

    private static SharedPreferences prefs(Context context) {
        // Opens the same private preferences file, "LightMeter", that the stored units and save
        // flags are checked against.
        return context.getSharedPreferences("LightMeter", Context.MODE_PRIVATE);
    }

    @Test
    public void confirmedUnitsAreStoredSentAndReplyResetsReadings() {
        MeterRig rig = MeterRig.connected();
        SettingActivity settings = openSettings();
        ((RadioButton) settings.findViewById(R.id.rb_fcUnit)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.rb_fUnit)).setChecked(true);
        clickApply(settings);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeterRig.idle();

        assertEquals("Fc", prefs(settings).getString("Illum_unit", null));
        assertEquals("℉", prefs(settings).getString("Tem_unit", null));
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3D, 0x02, 0x03, 0xBB), rig.lastFrame());
        assertTrue(settings.isFinishing());

        // The reply repeats the frame just sent; after it, the main screen shows the new units and
        // the min reading reads "—/—".
        rig.reply(0xAA, 0x55, 0x04, 0x3D, 0x02, 0x03, 0xBB);
        assertEquals("Fc", text(rig.main, R.id.tv_maxUnit));
        assertEquals("℉", text(rig.main, R.id.tv_temMaxUnit));
        assertEquals("—/—", text(rig.main, R.id.tv_minValue));
    }

    @Test
    public void unitsAskToConnectFirstWhenNotConnected() {
        MeterRig.startMain();
        // The connection flag is cleared after the main activity starts, so settings sees no
        // connection; apply then only shows a toast and Illum_unit keeps its default "Lux".
        MainActivity.con = false;
        SettingActivity settings = openSettings();
        clickApply(settings);
        assertEquals(settings.getString(R.string.connectBluetooth), ShadowToast.getTextOfLatestToast());
        assertEquals("Lux", prefs(settings).getString("Illum_unit", null));
    }

    @Test
    public void autoAndManualSaveModesExcludeEachOther() {
        MeterRig rig = MeterRig.connected();
        SettingActivity settings = openSettings();
        SwitchButton auto = settings.findViewById(R.id.switch_autoSaveModel);
        SwitchButton manual = settings.findViewById(R.id.switch_manualSave);

        auto.setChecked(true);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3D, 0x01, 0x01, 0xBB), rig.lastFrame());
        assertEquals("1", prefs(settings).getString("Auto_save", null));
        assertTrue(settings.findViewById(R.id.rl_autoRead).isEnabled());

        // Turning manual on turns auto off by itself, sends its own mode frame and disables the
        // rl_autoRead row.
        manual.setChecked(true);
        assertFalse(auto.isChecked());
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3D, 0x01, 0x02, 0xBB), rig.lastFrame());
        assertEquals("0", prefs(settings).getString("Auto_save", null));
        assertEquals("0", prefs(settings).getString("Manual_save", null));
        assertFalse(settings.findViewById(R.id.rl_autoRead).isEnabled());
    }

    @Test
    public void autoSaveSwitchStartsLoopUnlessStorageIsFull() {
        MeterRig rig = MeterRig.connected();
        SettingActivity settings = openSettings();
        ((SwitchButton) settings.findViewById(R.id.switch_autoSaveModel)).setChecked(true);
        SwitchButton autoSave = settings.findViewById(R.id.switch_autosave);

        autoSave.setChecked(true);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x08, 0x00, 0xBB), rig.lastFrame());
        // 0x07D0 is 2000, so the stored count arrives low byte first; at this count the loop is
        // refused and no new frame is sent.
        rig.reply(0xAA, 0x55, 0x04, 0xD0, 0x07, 0xBB);   // 2000 records stored
        assertEquals(settings.getString(R.string.autoSpaceFulled), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x08, 0x00, 0xBB), rig.lastFrame());

        // A count of 5 (0x0005) is accepted: the frame ending in 0x03 goes out and the "open"
        // toast appears.
        rig.reply(0xAA, 0x55, 0x04, 0x05, 0x00, 0xBB);
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x08, 0x03, 0xBB), rig.lastFrame());
        assertEquals(settings.getString(R.string.autosaveopen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualSaveReportsCountAndFullStorage() {
        MeterRig rig = MeterRig.connected();
        SettingActivity settings = openSettings();
        ((SwitchButton) settings.findViewById(R.id.switch_manualSave)).setChecked(true);

        settings.findViewById(R.id.rl_manualSave).performClick();
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x09, 0x05, 0xBB), rig.lastFrame());
        // The reply's third byte is the record count: 12 is shown as a toast, while 60 brings up
        // the storage-full message instead.
        rig.reply(0xAA, 0x55, 12, 0xBB);
        assertEquals("12", ShadowToast.getTextOfLatestToast());
        rig.reply(0xAA, 0x55, 60, 0xBB);
        assertEquals(settings.getString(R.string.manualSpaceFulled), ShadowToast.getTextOfLatestToast());
    }
}
