package welnozo.example.android.illuminometer.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the app's activities so that exit() can close them all.
 */
public class MyApp {
    private static MyApp instance;
    /**
     * Weak keys, so an activity that is gone is not kept alive by this list.
     */
    private final Set<Activity> activities =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private MyApp() {
    }

    public static synchronized MyApp getInstance() {
        if (instance == null) {
            instance = new MyApp();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every activity that was added, which ends the app.
     */
    public synchronized void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
