package welnozo.example.android.illuminometer.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import welnozo.example.android.illuminometer.R;

/**
 * A small untitled dialog with a spinning progress bar and a message.
 */
public class CustomProgressDialog extends Dialog {
    private final TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        tvMessage = findViewById(R.id.tv_progressMessage);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * Shows msg under the progress bar; an empty or null msg hides the text.
     */
    public void setMessage(String msg) {
        tvMessage.setText(msg);
        tvMessage.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
