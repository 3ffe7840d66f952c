/*
 * Drives the main screen's menu, language switch and back key, the chart fragments, the integral
 * screen and HyperbolicView under Robolectric. Menu items are reached through the popup window the
 * menu icon opens, and the screens they start are built from the recorded intents. Measurement
 * checks start from MeterRig, whose lastFrame gives what was last sent to the meter. The
 * HyperbolicView tests render in native graphics mode to a 1200 x 300 px bitmap and check pixels
 * against the colours given as attributes.
 */
package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnozo.example.android.illuminometer.MeterRig.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welnozo.example.android.illuminometer.ui.activity.FileActivity;
import welnozo.example.android.illuminometer.ui.activity.IntegalActivity;
import welnozo.example.android.illuminometer.ui.activity.MainActivity;
import welnozo.example.android.illuminometer.ui.activity.SettingActivity;
import welnozo.example.android.illuminometer.ui.fragment.LuxFragment;
import welnozo.example.android.illuminometer.ui.fragment.TemFragment;
import welnozo.example.android.illuminometer.utils.FragmentUtil;
import welnozo.example.android.illuminometer.weight.HyperbolicView;

/** The main screen's menu, language switch and back key; the chart fragments; small screens and views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Clicks the main screen's menu icon and returns the menu window's view. */
    private static View openMenu(MainActivity main) {
        main.findViewById(R.id.menu).performClick();
        // The menu is a popup window; Robolectric keeps the latest one on the application's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Intent next(Activity activity) {
        // Robolectric records the intent without starting the activity; callers build it when they
        // need it running.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensSettingsAndFiles() {
        MainActivity main = MeterRig.startMain();

        openMenu(main).findViewById(R.id.ll_setting).performClick();
        Intent settings = next(main);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Building each started screen checks that it can at least set up.
        Robolectric.buildActivity(SettingActivity.class, settings).setup();

        openMenu(main).findViewById(R.id.ll_files).performClick();
        Intent files = next(main);
        assertEquals(FileActivity.class.getName(), files.getComponent().getClassName());
        Robolectric.buildActivity(FileActivity.class, files).setup();
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void languageSwitchRestartsMainScreenInChinese() {
        // Under the en-rUS qualifier the screen starts in English, so the menu offers 中文.
        MainActivity main = MeterRig.startMain();
        assertEquals("Start", MainActivity.tvStart.getText().toString());
        View menu = openMenu(main);
        assertEquals("中文", ((TextView) menu.findViewById(R.id.tv_language)).getText().toString());

        menu.findViewById(R.id.ll_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the switch finishes this main screen and starts it again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeterRig.idle();

        assertTrue(main.isFinishing());
        Intent restart = next(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // tvStart is static, so after the restart it refers to the new screen's label.
        MainActivity chinese = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("开始", MainActivity.tvStart.getText().toString());
        assertEquals("English", ((TextView) openMenu(chinese).findViewById(R.id.tv_language)).getText().toString());
    }

    @Test
    public void backStopsMeasurementThenSecondPressExits() {
        MeterRig rig = MeterRig.connected();
        // A settings screen is also open, to show that the exiting press finishes every activity,
        // not just the main one.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MainActivity.tvStart.performClick();
        assertTrue(MainActivity.isStart);
        // The first press while measuring sends this frame and resets the start flag and label
        // instead of exiting.
        rig.main.onBackPressed();
        assertArrayEquals(frame(0xAA, 0x55, 0x04, 0x3C, 0x01, 0x02, 0xBB), rig.lastFrame());
        assertFalse(MainActivity.isStart);
        assertEquals("Start", MainActivity.tvStart.getText().toString());
        // The toast appears only once the posted work has run.
        MeterRig.idle();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(rig.main.isFinishing());

        // A second press within 2 s exits: every open activity finishes.
        rig.main.onBackPressed();
        assertTrue(rig.main.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chartFragmentsAddPointsInMainScreen() {
        // Index 0 and 1 give the lux and temperature fragments; other indexes give null, 2 shown
        // here.
        assertTrue(FragmentUtil.CreateFragment(0) instanceof LuxFragment);
        assertTrue(FragmentUtil.CreateFragment(1) instanceof TemFragment);
        assertNull(FragmentUtil.CreateFragment(2));

        MainActivity main = MeterRig.startMain();
        Fragment lux = FragmentUtil.CreateFragment(0);
        Fragment tem = FragmentUtil.CreateFragment(1);
        // commitNow attaches both fragments at once, so their views and static chart fields are
        // set before the checks.
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, lux).add(android.R.id.content, tem).commitNow();
        assertSame(lux.getView().findViewById(R.id.lc_lux), LuxFragment.chart);
        assertSame(tem.getView().findViewById(R.id.lc_tem), TemFragment.chart1);

        // addEntry is static and adds to the static chart: two lux points and one temperature
        // point land in data set 0 of each.
        LuxFragment.addEntry(120f);
        LuxFragment.addEntry(130f);
        TemFragment.addEntry(21.5f);
        assertEquals(2, LuxFragment.chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(1, TemFragment.chart1.getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void integralScreenShowsItsLayout() {
        IntegalActivity activity = Robolectric.buildActivity(IntegalActivity.class).setup().get();
        // The content frame's first child is the activity's layout, whose first child is the
        // Integral label.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Integral", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hyperbolicViewDrawsInItsAttributeColours() {
        Bitmap bitmap = drawHyperbolicView();

        // Each attribute colour shows: the temperature line, the lux line under the dashed first
        // segment, and the labels, whose rows span the 40 px text size (14 px by default).
        boolean tem = false, lux = false;
        int top = bitmap.getHeight(), bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // The temperature line is matched by exact colour; lux by any visible pixel with
                // red above 0x40, a looser test.
                tem |= p == 0xff00ff00;
                lux |= Color.alpha(p) > 0 && Color.red(p) > 0x40;
                // Label pixels are mostly opaque, strongly blue and low in red and green; their
                // top and bottom rows are tracked.
                if (Color.alpha(p) > 0x80 && Color.blue(p) > 0xc0 && Color.red(p) < 0x40 && Color.green(p) < 0x40) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        assertTrue(tem && lux);
        // A span over 20 px shows the 40 px text size took effect, which the 14 px default could
        // not reach.
        assertTrue(bottom - top > 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hyperbolicViewDrawsEachSeriesOnItsOwnRow() {
        Bitmap bitmap = drawHyperbolicView();
        // One label needs 3 + 40 + 10 + 3 px at density 1: lux points on that row, temperature
        // points as far from the bottom (the first point of each is faded), and each series'
        // labels (blue) between its row and the nearer edge.
        boolean luxLabels = false, temLabels = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Row 35 lies in the label band above the lux row, row 285 in the band below the
            // temperature row.
            luxLabels |= Color.blue(bitmap.getPixel(x, 35)) > 0xc0;
            temLabels |= Color.blue(bitmap.getPixel(x, 285)) > 0xc0;
        }
        // x runs 300, 500, 700, 900 and 1100, skipping the faded first point at the left.
        for (int x = 300; x <= 1100; x += 200) {
            // 56 = 3 + 40 + 10 + 3 px from the top, and 244 = 300 − 56 px, the same distance from
            // the bottom.
            assertEquals(0xffff0000, bitmap.getPixel(x, 56));
            assertEquals(0xff00ff00, bitmap.getPixel(x, 244));
        }
        assertTrue(luxLabels && temLabels);
    }

    /** A HyperbolicView of 1200 x 300 px in its own attribute colours, drawn to a bitmap. */
    private static Bitmap drawHyperbolicView() {
        // The attribute set supplies the colours and text size the view reads when built.
        HyperbolicView view = new HyperbolicView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.luxColor, "#ff0000")
                        .addAttribute(R.attr.temColor, "#00ff00")
                        .addAttribute(R.attr.textColor, "#0000ff")
                        .addAttribute(R.attr.textSize, "40px")
                        .build());
        // The only value the view is given before layout and drawing.
        view.setTempTem(21.5);
        // layout gives the view its 1200 x 300 size without a parent or a measure pass.
        view.layout(0, 0, 1200, 300);
        Bitmap bitmap = Bitmap.createBitmap(1200, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
