/*
 * Lets the user pick an auto-save interval on three looping wheels (hours 00–11, minutes and
 * seconds 00–59) and sends it to the connected meter. The wheels start from the values stored in
 * the "LightMeter" preferences, and every selection event reloads all three values. On confirm, if
 * MainActivity reports a connection, the running measurement is stopped, the interval is saved and
 * turned into an 11-byte frame sent through MainActivity.SendInfo. This works through static
 * fields of MainActivity and SettingActivity.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.adapter.ArrayWheelAdapter;
import welnozo.example.android.illuminometer.base.BaseActivity;
import welnozo.example.android.illuminometer.weight.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RegularActivity extends BaseActivity implements WheelView.OnWheelItemSelectedListener,View.OnClickListener {
    WheelView hour;
    WheelView minute;
    WheelView second;
    TextView tv_sure;
    TextView tv_cancel;
    private int hourTime;
    private int minuteTime;
    private int secondTime;
    private int regularTimes;
    private int finalTimes;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void initView() {
        sp=getSharedPreferences("LightMeter", Context.MODE_PRIVATE);
        editor=sp.edit();
        tv_sure= findViewById(R.id.tv_sure);
        tv_cancel= findViewById(R.id.tv_cancel);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        hour=findViewById(R.id.hour_wheelview);
        minute=findViewById(R.id.minute_wheelview);
        second=findViewById(R.id.second_wheelview);
        // A stored 0 and a missing key look the same here; for hour and minute rewriting 0 changes
        // nothing.
        if(sp.getInt("hour",0)==0){
            editor.putInt("hour",0);
        }

        if(sp.getInt("minute",0)==0){
            editor.putInt("minute",0);
        }

        if(sp.getInt("second",0)==0){
            // Unlike hour and minute, a zero or missing second is stored as 1, so a fresh install
            // opens with 00:00:01.
            editor.putInt("second",1);
        }
        editor.commit();

        /**
         * 设置WheelView适配器
         */
        hour.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        hour.setSkin(WheelView.Skin.Holo); // Holo皮肤
        hour.setWheelData(createHours()); // 数据集合

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#0288ce");
        style.textColor = Color.BLACK;
        style.selectedTextSize = 20;
        hour.setStyle(style);
        hour.setLoop(true);
        hour.setExtraText(getResources().getString(R.string.hourTime), Color.parseColor("#0288ce"), 30, 70);
        hour.setSelection(sp.getInt("hour",0));
        hour.setOnWheelItemSelectedListener(this);

        minute.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        minute.setSkin(WheelView.Skin.Holo); // Holo皮肤
        minute.setWheelData(createMinutes()); // 数据集合

        minute.setStyle(style);
        minute.setLoop(true);
        minute.setExtraText(getResources().getString(R.string.minuteTime), Color.parseColor("#0288ce"), 30,70);
        minute.setSelection(sp.getInt("minute",0));
        minute.setOnWheelItemSelectedListener(this);

        second.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        second.setSkin(WheelView.Skin.Holo); // Holo皮肤
        // Seconds reuse the minute list, 00..59.
        second.setWheelData(createMinutes()); // 数据集合

        second.setStyle(style);
        second.setLoop(true);
        second.setExtraText(getResources().getString(R.string.secondTime), Color.parseColor("#0288ce"), 30, 70);
        second.setSelection(sp.getInt("second",0));
        second.setOnWheelItemSelectedListener(this);
    }

    /**
     * Two-digit strings, so each wheel item parses back to its index: "07" is 7.
     */
    private List createMinutes() {

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if(i<10){
                list.add("0"+i);
            }else {
                list.add("" + i);
            }
        }
        return list;
    }


    private List createHours() {

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            if(i<10){
                list.add("0"+i);
            }else {
                list.add("" + i);
            }
        }
        return list;
    }
    @Override
    protected int getResLayout() {
        return R.layout.activity_regulartime;
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.tv_cancel:
            finish();
            break;
        case R.id.tv_sure:
            getRegularTimes();
            break;
    }
    }

    private void getRegularTimes() {
        // Without a connection nothing is stopped or saved; only the connect-Bluetooth toast
        // shows.
        if(MainActivity.con) {
            MainActivity.isStart=false;
            MainActivity.tvStart.setText(getResources().getString(R.string.start));
            if (MainActivity.task != null) {
                MainActivity.task.cancel();
                MainActivity.task = null;
            }
            // 停止定时器
            if (MainActivity.timer != null) {
                MainActivity.timer.cancel();
                MainActivity.timer = null;
            }

            // The task and timer are stopped before the interval is checked, so a zero interval
            // still ends the measurement.
            MainActivity.type="regularTime";
            editor.putInt("hour",hourTime);
            editor.putInt("minute",minuteTime);
            editor.putInt("second",secondTime);
            // Total seconds: 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
            regularTimes=hourTime * 3600 + minuteTime * 60 + secondTime;

            if(regularTimes>=4){
                finalTimes =regularTimes * 10;
                editor.putString("Auto_saveTime",String.valueOf(regularTimes));
                SettingActivity.tvautoTime.setText(regularTimes+"s");
            }else if(regularTimes>0&&regularTimes<4){
                // Intervals of 1 to 3 seconds are raised to 4, and both the saved value and the
                // label show 4.
                regularTimes=4;
                finalTimes = 40;
                Log.e(TAG, "getRegularTimes: 8888"+regularTimes);
                editor.putString("Auto_saveTime",String.valueOf(regularTimes));
                SettingActivity.tvautoTime.setText("4s");
            }else {
                showToast(getResources().getString(R.string.notNull));
                // The early return skips commit, so the hour, minute and second values just put
                // stay pending in the editor until a later commit.
                return;
            }
            editor.commit();

            byte[] info = new byte[11];
            info[0] = (byte) 0xAA;
            info[1] = (byte) 0x55;
            info[2] = (byte) 0x08;
            info[3] = (byte) 0x3C;
            info[4] = (byte) 0x08;
            info[5] = (byte) 0x02;
            // The value is ten times the interval, split low byte first: 150 s gives 1500 =
            // 0x05DC, so info[6] is 0xDC, info[7] is 0x05 and info[8], info[9] are 0.
            info[6] = (byte) (finalTimes &0xff);
            info[7] = (byte) ((finalTimes >> 8)&0xff);
            info[8] =(byte) ((finalTimes >> 16) & 0xff);
            info[9] = (byte) (finalTimes >> 24 & 0xff);
            info[10] = (byte)0xBB;

            MainActivity.SendInfo(info);
            finish();

        }else {
            showToast(getResources().getString(R.string.connectBluetooth));
        }



    }

    @Override
    public void onItemSelected(int position, Object o) {
            // All three wheels are read on any selection, so the fields always hold the full
            // current setting; they stay 0 until the first selection event.
            hourTime= Integer.parseInt(String.valueOf(hour.getSelectionItem()));
            minuteTime= Integer.parseInt(String.valueOf(minute.getSelectionItem()));
            secondTime= Integer.parseInt(String.valueOf(second.getSelectionItem()));
    }
}
