/*
 * Shows a picker for the auto-shutdown time, from 1 to 240 minutes, stored as a string under
 * "Auto_shutDownTime" in the "LightMeter" preferences. Each selection is written at once and shown
 * in SettingActivity's label. Confirming while a device is connected stops measuring, sends the
 * chosen value to the device in a seven-byte frame through MainActivity.SendInfo and closes the
 * dialog. Without a connection it only shows a toast, and cancel just closes it.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.base.BaseActivity;
import welnozo.example.android.illuminometer.weight.PickerView;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String regularTime;
    private List<String> times = new ArrayList<String>();
    TextView tv_sure,tv_cancel;
    PickerView pickerView;

    @Override
    protected int getResLayout() {
        return R.layout.activity_regularswitch;
    }

    @Override
    protected void initView() {
        tv_sure=findViewById(R.id.tv_sure);
        tv_cancel=findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(DialogActivity.this);
        tv_sure.setOnClickListener(DialogActivity.this);
        pickerView=findViewById(R.id.pickerView);
        sp = this.getSharedPreferences("LightMeter",MODE_PRIVATE);
        editor = sp.edit();


        regularTime=sp.getString("Auto_shutDownTime",null);
        // Labels "1" to "240" are added in order, so a list index is always the minute count minus
        // one.
        for (int i = 1; i <= 240; i++) {
            times.add(i + "");
        }

        pickerView.setData(times);
        // Maps the stored minutes to a picker index, for example "30" to 29, so the preference is
        // expected to hold a whole number.
        pickerView.setSelected(Integer.valueOf(sp.getString("Auto_shutDownTime",null))-1);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                regularTime=text;
                // commit writes synchronously, so the picked value stays saved even if the user
                // then cancels.
                editor.putString("Auto_shutDownTime", text);
                editor.commit();
                Log.e(TAG,"onSelect:"+ sp.getString("Auto_shutDownTime",null));
                SettingActivity.tvregularTime.setText(text+"min");
            }
        });
    }

    private void saveValue(){
        // Measuring is stopped and its task and timer are cleared before the new setting is sent.
        if (MainActivity.con) {
            MainActivity.isStart=false;
            MainActivity.tvStart.setText(getResources().getString(R.string.start));
            if (MainActivity.task != null) {
                MainActivity.task.cancel();
                MainActivity.task = null;
            }
            if (MainActivity.timer != null) {
                MainActivity.timer.cancel();
                MainActivity.timer = null;
            }
            editor.commit();
            MainActivity.type="Auto_shutdown";
            byte[] buf = new byte[7];
            buf[0] = (byte) 0xAA;
            buf[1] = (byte) 0x55;
            buf[2] = 4;
            buf[3] = (byte) 61;
            buf[4] = 3;
            // Only the low 8 bits of the minute count are sent, which is enough for 1 to 240; for
            // example 200 becomes 0xC8, held as the signed byte -56 but with the same bits.
            buf[5]=(byte)(Integer.valueOf(regularTime) & 0xFF);
            buf[6] = (byte) 0xBB;
            MainActivity.SendInfo(buf);
            finish();
        }else {
            showToast(getResources().getString(R.string.connectBluetooth));
        }

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_sure:
                saveValue();
                break;
        }

    }

}
