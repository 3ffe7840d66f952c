/*
 * Shows light and temperature minimum and maximum labels, which are kept in public static fields
 * so other code can set them. Each of the two buttons sets MainActivity.type to "theminormax" and
 * sends a fixed six-byte frame through MainActivity.SendInfo.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import welnozo.example.android.illuminometer.R;

public class ItrumentActivity extends AppCompatActivity implements View.OnClickListener  {
    public Button themin,themax;
    public static TextView meterlightmin,meterlightmax, metertemmin,metertemmax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itrument);
        meterlightmin=findViewById(R.id.meterlightmin);
        metertemmin=findViewById(R.id.metertemmin);

        meterlightmax=findViewById(R.id.meterlightmax);
        metertemmax=findViewById(R.id.metertemmax);


        themin=findViewById(R.id.themin);
        themax=findViewById(R.id.themax);
        themin.setOnClickListener(this);
        themax.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two frames are identical except for byte 4, which is 3 for the themin button and 2
        // for the themax button.
        switch (v.getId()) {
            case R.id.themin:
                MainActivity.type="theminormax";
                byte[] bToredata = new byte[6];
                bToredata[0] = (byte) 0xAA;
                bToredata[1] = (byte) 0x55;
                bToredata[2] = 3;
                bToredata[3] = (byte) 60;
                bToredata[4] = 3;
                bToredata[5] = (byte) 0xBB;
                MainActivity.SendInfo(bToredata);
                break;

            // Unlike DialogActivity, this sends without checking MainActivity.con and without
            // stopping any measuring task.
            case R.id.themax:
                MainActivity.type="theminormax";
                byte[] bToredata2 = new byte[6];
                bToredata2[0] = (byte) 0xAA;
                bToredata2[1] = (byte) 0x55;
                bToredata2[2] = 3;
                bToredata2[3] = (byte) 60;
                bToredata2[4] = 2;
                bToredata2[5] = (byte) 0xBB;
                MainActivity.SendInfo(bToredata2);
                break;
            default:
                break;
        }
    }
}
