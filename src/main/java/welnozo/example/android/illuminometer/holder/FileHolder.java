/*
 * Caches the views of one FileAdapter row; FileAdapter fills every field from the row layout
 * before setting them.
 */
package welnozo.example.android.illuminometer.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FileHolder {
    public View iv;
    public ImageView iv_fileIcon;
    public TextView tv_fileTitle;
    public TextView tv_time;
    public CheckBox checkBox;
}
