/*
 * Holds two TextViews, blename and bleaddress, for one list row.
 */
package welnozo.example.android.illuminometer.holder;

import android.widget.TextView;

public class ViewHolder {
    public TextView blename;
    public TextView bleaddress;
}
