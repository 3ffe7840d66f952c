package welnozo.example.android.illuminometer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the SharedPreferences file of the given name.
 */
public class SPHelper {
    private final SharedPreferences sp;

    public SPHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * One preference entry: a key and its value.
     */
    public static class ContentValue {
        public final String key;
        public final Object value;

        public ContentValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
