/*
 * Maps a pager position to a new fragment instance: 0 gives a LuxFragment and 1 gives a
 * TemFragment.
 */
package welnozo.example.android.illuminometer.utils;

import android.support.v4.app.Fragment;
import android.util.Log;

import welnozo.example.android.illuminometer.ui.fragment.LuxFragment;
import welnozo.example.android.illuminometer.ui.fragment.TemFragment;

/**
 * Creates the fragment for the given type; returns null for unknown types.
 */

public class FragmentUtil {
    public static final Fragment CreateFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // This goes through android.util.Log directly, so it is written even while
                // LogUtils.DEBUG is false, and only for position 0.
                Log.e("TAG","type:" + position);
                fragment = new LuxFragment();
                break;
            case 1:
                fragment = new TemFragment();
                break;
        }
        return fragment;
    }
}
