/*
 * Checks that the launcher activity starts on a device reporting Bluetooth LE and shows the
 * default units. On the way it prints every visible, non-empty text of the window as "Main
 * screen:" lines. collectTexts is reused by the connect test.
 */
package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static welnozo.example.android.illuminometer.MeterReadingsTest.text;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welnozo.example.android.illuminometer.ui.activity.MainActivity;

/**
 * The app starts: the launcher activity opens on a phone with Bluetooth LE. Run alone, this is the
 * README's start command, and it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainScreenOpensWithDefaultUnits() {
        // Marks Bluetooth LE as present before the activity is built, so startup runs with the
        // feature available.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        StringBuilder screen = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), screen);
        System.out.println("Main screen:" + screen);

        // No stored unit preferences exist here, so the labels show the defaults Lux and ℃.
        assertEquals("Lux", text(activity, R.id.tv_mainLux));
        assertEquals("℃", text(activity, R.id.tv_mainTem));
        assertEquals("Lux", text(activity, R.id.tv_maxUnit));
        assertEquals("℃", text(activity, R.id.tv_temMinUnit));
    }

    /**
     * Walks the view tree depth-first in child order and appends each non-empty text on its own
     * indented line. A view that is not VISIBLE is skipped together with all of its children.
     */
    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
