/*
 * Wraps Log.e with the tag "TAG" and a fixed prefix, with overloads for common argument types.
 */
package welnozo.example.android.illuminometer.utils;

import android.util.Log;

/**
 * 自定义的日志类
 *
 */

public class LogUtils {
    /**
     * This is a compile-time false constant, so every e overload logs nothing and only e2 writes
     * output.
     */
    public static final boolean DEBUG = false;

    /**
     * With DEBUG true, a null argument throws NullPointerException from toString.
     */
    public static void e(Object o) {
        if (DEBUG) {
            Log.e("TAG", "打印：------      " + o.toString());
        }
    }

    public static void e(String o) {if (DEBUG){
        Log.e("TAG", "打印：------      " + o);
    }
    }

    public static void e(int i) {
        if (DEBUG) {
            Log.e("TAG", "打印：------      " + i);
        }
    }

    public static void e(float i) {
        if (DEBUG) {
            Log.e("TAG", "打印：------      " + i);
        }
    }

    public static void e(boolean o) {
        if (DEBUG) {
            Log.e("TAG", "打印：------      " + o);
        }
    }

    /**
     * This ignores DEBUG and always logs, and it throws on a null argument the same way e(Object)
     * does.
     */
    public static void e2(Object o) {
            Log.e("TAG", "打印：------      " + o.toString());
    }
}
