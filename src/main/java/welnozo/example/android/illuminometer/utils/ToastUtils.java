package welnozo.example.android.illuminometer.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; call on the UI thread.
 */
public class ToastUtils {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
