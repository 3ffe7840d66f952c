/*
 * Settings screen for a light meter that keeps its choices in the "LightMeter" SharedPreferences
 * file and sends matching byte frames through the static MainActivity.SendInfo. initView restores
 * each switch and radio button from the stored strings first and only then registers the change
 * listeners, so opening the screen sends nothing beyond what closelive sends. The auto-save mode
 * and manual-save mode switches exclude each other: checking one unchecks the other, which runs
 * that other listener inside the first one. The clear actions ask for confirmation in an
 * AlertDialog, and the read actions show a progress dialog while MainActivity's reading flags are
 * set.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.base.BaseActivity;
import welnozo.example.android.illuminometer.weight.CustomProgressDialog;
import welnozo.example.android.illuminometer.weight.MyScrollView;

/**
 * Handles the back arrow and the read, clear and time rows through onClick, while the switches and
 * buttons get their own anonymous listeners in initView.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public Intent intent;
    ImageView ivback;
    RelativeLayout rlmaualRead, rlmaualSave, rlmaualClear;
    /**
     * Opened once in initView; the one editor is shared by every listener, and each branch that
     * changes a value calls commit itself.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * These views are public static, so other classes can reach them without an instance; they
     * point to the views of the most recently created SettingActivity.
     */
    public static RadioGroup rgIllumUnit, rgTemUnit;
    public static RadioButton rbluxUnit, rbFcUnit, rbCUnit, rbFUnit;

    private int autoSwitch;
    private int manualSwitch;
    private int switchCommand;
    public static SwitchButton switchautoSave;
    SwitchButton switchautoShutDown;
    private RelativeLayout rl_autoTime, rlautoRead, rlautoClear, rlsaveValue;
    RelativeLayout rlregularTime;
    public static TextView tvautoTime, tvregularTime;
    public static SwitchButton switchautoSaveModel;
    private TextView tvsaveText;


    SwitchButton switch_maualSave;
    private int manualNumbers;

    public static Button switchintegralStart, switchintegralSave;
    Button switchavgintegraSave, switchavgstart;
    Button switchdifferenceSave;
    public static TextView tvintegralTime, tvintegralValue, tvavgintegraTime, tvavgintegraValue, tvdiffrenceIllun;

    /**
     * Static so the dialog shown for a read can be reached from outside this activity; each read
     * row replaces it with a new dialog.
     */
    public static CustomProgressDialog progressDialog;
    private int number;
    private int regularTime;
    public int time;
    public static MyScrollView settingscrolling;

    @Override
    protected int getResLayout() {

        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        // Runs before any view lookup, because closelive only touches MainActivity state and sends
        // a frame.
        closelive();
        sp = getSharedPreferences("LightMeter", MODE_PRIVATE);
        editor = sp.edit();
        ivback = findViewById(R.id.iv_back);
        ivback.setOnClickListener(this);

        settingscrolling = findViewById(R.id.setting_scolling);
        rgIllumUnit = findViewById(R.id.rg_IllumUnit);
        rbluxUnit = findViewById(R.id.rb_luxUnit);
        rbFcUnit = findViewById(R.id.rb_fcUnit);
        rgTemUnit = findViewById(R.id.rg_temUnit);
        rbCUnit = findViewById(R.id.rb_cUnit);
        rbFUnit = findViewById(R.id.rb_fUnit);

        // Unit radio buttons are restored from the two stored strings; a stored value that matches
        // neither option leaves its group unchecked.
        if (sp.getString("Illum_unit", null).equals("Lux")) {
            rbluxUnit.setChecked(true);
        }
        if (sp.getString("Illum_unit", null).equals("Fc")) {
            rbFcUnit.setChecked(true);
        }
        if (sp.getString("Tem_unit", null).equals("℃")) {
            rbCUnit.setChecked(true);
        }
        if (sp.getString("Tem_unit", null).equals("℉")) {
            rbFUnit.setChecked(true);
        }
        switchautoSave = findViewById(R.id.switch_autosave);
        rl_autoTime = findViewById(R.id.rl_autoTime);
        tvautoTime = findViewById(R.id.tv_autoTime);
        switchautoSaveModel = findViewById(R.id.switch_autoSaveModel);
        tvsaveText = findViewById(R.id.tv_saveText);
        rlautoRead = findViewById(R.id.rl_autoRead);
        rlautoClear = findViewById(R.id.rl_autoClear);
        rlsaveValue = findViewById(R.id.rl_saveValue);

        rlautoRead.setOnClickListener(this);

        rlautoClear.setOnClickListener(this);
        // Only the exact string "0" unchecks the auto-save switch; any other stored value checks
        // it.
        if (sp.getString("Autosaveswitch", null).equals("0")) {
            switchautoSave.setChecked(false);

        } else {
            switchautoSave.setChecked(true);
        }
        // With Auto_save at "0", the auto-save switch and every row tied to it are disabled, so
        // they only become usable after the mode switch is turned on.
        if (sp.getString("Auto_save", null).equals("0")) {
            switchautoSaveModel.setChecked(false);
            switchautoSave.setEnabled(false);

            rlautoRead.setEnabled(false);
            rlautoClear.setEnabled(false);
            rl_autoTime.setEnabled(false);
            tvautoTime.setEnabled(false);
            rlsaveValue.setEnabled(false);
        } else {
            switchautoSave.setEnabled(true);
            rlautoRead.setEnabled(true);
            rlautoClear.setEnabled(true);
            rlsaveValue.setEnabled(true);
            tvautoTime.setEnabled(true);
            rl_autoTime.setEnabled(true);
            switchautoSaveModel.setChecked(true);

        }
        Log.e(TAG, "initView:88888888 " + sp.getString("Auto_saveTime", null));
        // The stored interval is shown with an "s" suffix; with "10" stored, the text reads "10s".
        tvautoTime.setText(sp.getString("Auto_saveTime", null) + "s");
        rl_autoTime.setOnClickListener(this);

        switch_maualSave = findViewById(R.id.switch_manualSave);
        rlmaualSave = findViewById(R.id.rl_manualSave);
        rlmaualRead = findViewById(R.id.rl_manualRead);
        rlmaualClear = findViewById(R.id.rl_manualClear);
        rlmaualRead.setOnClickListener(this);

        rlmaualClear.setOnClickListener(this);
        // Manual_save uses the opposite encoding from Auto_save: "0" means manual mode is on and
        // its rows are enabled, and "1" means it is off.
        if (sp.getString("Manual_save", null).equals("0")) {
            switch_maualSave.setChecked(true);
            rlmaualClear.setEnabled(true);
            rlmaualRead.setEnabled(true);
            rlmaualSave.setEnabled(true);
        } else {
            switch_maualSave.setChecked(false);
            rlmaualClear.setEnabled(false);
            rlmaualRead.setEnabled(false);
            rlmaualSave.setEnabled(false);
        }
        // Auto-save mode listener; both branches first send the same 0x08/0x00 frame, and both end
        // with the same 0x3D/0x01/0x01 frame, so only the stored flags and enabled states differ
        // between on and off.
        switchautoSaveModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning auto mode on while manual mode is checked unchecks it, which runs
                    // the manual listener's off branch synchronously: it stores Manual_save "1",
                    // sends its own frame and commits before this branch continues.
                    if (switch_maualSave.isChecked()) {
                        switch_maualSave.setChecked(false);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    // The type string is set before every send in this listener, and is
                    // overwritten with "autoSaveModelOpen" before the second frame.
                    MainActivity.type = "1111";
                    byte[] clears = {(byte) 0xAA, (byte) 0x55, 0x04, 0x3C, 0x08, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(clears);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Both flags are written here, so after this commit Manual_save reads "1"
                    // (manual off) and Auto_save reads "1" (auto on) regardless of what the manual
                    // listener wrote.
                    editor.putString("Manual_save", "1");
                    editor.putString("Auto_save", "1");
                    switchautoSave.setEnabled(true);
                    rlautoRead.setEnabled(true);
                    rlautoClear.setEnabled(true);
                    rlsaveValue.setEnabled(true);
                    tvautoTime.setEnabled(true);
                    rl_autoTime.setEnabled(true);
                    MainActivity.type = "autoSaveModelOpen";
                    byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3D, 0x01, 0x01, (byte) 0xBB};
                    MainActivity.SendInfo(value);
                } else {

                    // Off branch: the clear frame goes out before the auto-save switch is
                    // unchecked.
                    MainActivity.type = "1111";
                    byte[] clears = {(byte) 0xAA, (byte) 0x55, 0x04, 0x3C, 0x08, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(clears);

                    // Unchecking the auto-save switch runs its listener's else branch when it was
                    // checked, which stores Autosaveswitch "0", sends the clear frame again and
                    // shows the closed toast.
                    switchautoSave.setChecked(false);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Only Auto_save is written here; Manual_save keeps whatever the manual
                    // listener stored, which matters when that listener triggered this branch.
                    editor.putString("Auto_save", "0");
                    switchautoSave.setEnabled(false);
                    rlautoRead.setEnabled(false);
                    rlautoClear.setEnabled(false);
                    rl_autoTime.setEnabled(false);
                    tvautoTime.setEnabled(false);
                    rlsaveValue.setEnabled(false);
                    MainActivity.type = "autoSaveModelOpen";
                    byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3D, 0x01, 0x01, (byte) 0xBB};
                    MainActivity.SendInfo(value);
                }
                // One commit covers all flags written in either branch.
                editor.commit();

            }
        });
        // Auto-save switch listener; the bitwise & on two booleans evaluates both sides, and the
        // on branch runs only if the mode switch is also checked, so an on event while the mode is
        // off is stored as "0".
        switchautoSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While saving is on, the interval row is disabled so the interval can only be
                // changed while saving is off.
                if (switchautoSaveModel.isChecked() & isChecked) {
                    editor.putString("Autosaveswitch", "1");
                    editor.commit();

                    MainActivity.type = "autoSaveSwitch";
                    byte[] clears = {(byte) 0xAA, (byte) 0x55, 0x04, 0x3C, 0x08, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(clears);

                    rl_autoTime.setEnabled(false);
                } else {
                    // Both the off branch and the on branch send the same clear frame; they differ
                    // in the stored flag, the type string and the toast shown here.
                    editor.putString("Autosaveswitch", "0");
                    editor.commit();
                    MainActivity.type = "11223";
                    byte[] clears = {(byte) 0xAA, (byte) 0x55, 0x04, 0x3C, 0x08, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(clears);
                    showToast(getResources().getString(R.string.autosaveclose));
                    rl_autoTime.setEnabled(true);
                }
            }
        });

        // Manual-save mode listener; both branches send the same 0x3D/0x01/0x02 frame, so the
        // stored flags and row states carry the difference.
        switch_maualSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking manual while auto mode is on unchecks auto mode, which runs the
                    // auto-mode off branch with its sends and 100 ms sleeps before this branch
                    // goes on.
                    if (switchautoSaveModel.isChecked()) {
                        switchautoSaveModel.setChecked(false);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    rlmaualClear.setEnabled(true);
                    rlmaualRead.setEnabled(true);
                    rlmaualSave.setEnabled(true);
                    // Auto_save is forced to "0" as well, so the next initView disables the
                    // auto-save rows.
                    editor.putString("Auto_save", "0");
                    editor.putString("Manual_save", "0");
                    rlmaualSave.setEnabled(true);
                    /**
                     * 手动存储模式打开
                     */
                    MainActivity.type = "munalSaveModel";
                    byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3D, 0x01, 0x02, (byte) 0xBB};
                    MainActivity.SendInfo(value);
                } else {
                    // Turning manual off writes only Manual_save "1" and leaves Auto_save
                    // untouched.
                    rlmaualClear.setEnabled(false);
                    rlmaualRead.setEnabled(false);
                    rlmaualSave.setEnabled(false);
                    editor.putString("Manual_save", "1");
                    MainActivity.type = "munalSaveModel";
                    byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3D, 0x01, 0x02, (byte) 0xBB};
                    MainActivity.SendInfo(value);

                }
                editor.commit();

            }
        });

        switchintegralStart = findViewById(R.id.switch_jifenstart);
        switchintegralSave = findViewById(R.id.switch_integralSave);
        tvintegralTime = findViewById(R.id.tv_integralTime);
        tvintegralValue = findViewById(R.id.tv_integralValue);
        // The two integral buttons share the "fenModel" type; the save frame is one byte shorter
        // than the start frame, with length byte 0x03 instead of 0x04 and no trailing 0x01.
        switchintegralSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.type = "fenModel";
                byte[] value = {(byte) 0xAA, 0x55, 0x03, 0x3C, 0x06, (byte) 0xBB};
                MainActivity.SendInfo(value);
            }
        });


        // Start frame for the integral: the same prefix as the save frame plus a 0x01 byte before
        // the 0xBB trailer.
        switchintegralStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.type = "fenModel";
                byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x06, 0x01, (byte) 0xBB};
                MainActivity.SendInfo(value);
            }
        });

        switchavgstart = findViewById(R.id.switch_AVGstart);
        switchavgintegraSave = findViewById(R.id.switch_avgIntegral);
        tvavgintegraTime = findViewById(R.id.tv_avgIntegralTime);
        tvavgintegraValue = findViewById(R.id.tv_avgIntegralValue);

        // The average integral buttons mirror the integral pair but carry 0x07 where those carry
        // 0x06.
        switchavgintegraSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.type = "fenModel";
                byte[] value = {(byte) 0xAA, 0x55, 0x03, 0x3C, 0x07, (byte) 0xBB};
                MainActivity.SendInfo(value);
            }
        });


        switchavgstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.type = "fenModel";
                byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x07, 0x01, (byte) 0xBB};
                MainActivity.SendInfo(value);
            }
        });

        switchdifferenceSave = findViewById(R.id.switch_diffecenceSave);
        tvdiffrenceIllun = findViewById(R.id.tv_differenceTime);


        // Sends the same 0x3C/0x01/0x00 frame that saveUnit sends, tagged with its own type
        // string.
        switchdifferenceSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.type = "switchfenModel";
                Log.e(TAG, "onResume: 8888");
                byte[] value1 = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x01, 0x00, (byte) 0xBB};
                MainActivity.SendInfo(value1);


            }

        });
        rlregularTime = findViewById(R.id.rl_regularTime);
        switchautoShutDown = findViewById(R.id.switchButton3);
        tvregularTime = findViewById(R.id.tv_regularTime);
        rlregularTime.setOnClickListener(this);

        // Auto_shutDown uses "0" for off; only in the off case is the time row enabled here,
        // otherwise it keeps its layout state.
        if (sp.getString("Auto_shutDown", null).equals("0")) {
            switchautoShutDown.setChecked(false);
            rlregularTime.setEnabled(true);
        } else {
            switchautoShutDown.setChecked(true);
        }
        tvregularTime.setText(sp.getString("Auto_shutDownTime", null) + "min");
        // Shutdown listener; in the on branch the stored time goes into the sixth frame byte, and
        // in the off branch that byte is 0x00.
        switchautoShutDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("Auto_shutDown", "1");
                    rlregularTime.setEnabled(false);
                    // Parses the stored minutes, so the value written by the time screen has to be
                    // a decimal integer string, or Integer.valueOf throws NumberFormatException.
                    int i = Integer.valueOf(sp.getString("Auto_shutDownTime", null));
                    Log.e(TAG, "onCheckedChanged: 888" + i);
                    MainActivity.type = "auto_shown";
                    // Only the low 8 bits of the minutes are sent: 30 becomes 0x1E, while 300
                    // becomes 300 & 0xFF = 44.
                    byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3D, 0x03, (byte) (i & 0xFF), (byte) 0xBB};
                    MainActivity.SendInfo(value);


                } else {
                    // While shutdown is off the time row is enabled so the minutes can be picked
                    // before switching it on.
                    editor.putString("Auto_shutDown", "0");
                    rlregularTime.setEnabled(true);
                    MainActivity.type = "auto_shown";
                    byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3D, 0x03, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(value);

                }

                editor.commit();

            }
        });

    }


    //自动存储开关清空
    public void clearAutoSave(View v) {
        // Clears auto-saved records only after confirmation; the auto-save switch is unchecked
        // before the dialog, so a No answer still leaves saving off.
        if (MainActivity.con) {
            switchautoSave.setChecked(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.cleardata)).
                    setNegativeButton(getResources().getString(R.string.No), null).
                    setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On Yes, the main screen's start state and label are reset before the
                            // clear frame with 0x08/0x01 is sent.
                            MainActivity.isStart = false;
                            MainActivity.tvStart.setText(getResources().getString(R.string.start));
                        /*清空存储*/
                            MainActivity.type = "clearAutoRecode";
                            byte[] clear = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x08, 0x01, (byte) 0xBB};
                            MainActivity.SendInfo(clear);


                        }
                    }).setTitle(getResources().getString(R.string.PromptMessage)).show();
        } else {
            showToast(getResources().getString(R.string.connectBluetooth));
        }
    }

    public void clearMunalSave(View v) {
        if (MainActivity.con) {
            // Unlike the auto variant, this frame goes out before the dialog and without setting
            // MainActivity.type, whichever button is pressed afterwards.
            byte[] clears = {(byte) 0xAA, (byte) 0x55, 0x04, 0x3C, 0x09, 0x00, (byte) 0xBB};
            MainActivity.SendInfo(clears);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.cleardata)).
                    setNegativeButton(getResources().getString(R.string.No), null).
                    setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MainActivity.isStart = false;
                            MainActivity.tvStart.setText(getResources().getString(R.string.start));
                            MainActivity.type = "clearMuanlRecode";
                            // The confirmed clear differs from the frame sent before the dialog
                            // only in its sixth byte, 0x01 instead of 0x00.
                            byte[] clear = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x09, 0x01, (byte) 0xBB};
                            MainActivity.SendInfo(clear);

                        }
                    }).setTitle(getResources().getString(R.string.PromptMessage)).show();
        } else {
            showToast(getResources().getString(R.string.connectBluetooth));
        }
    }

    public void munalsave(View v) {
        if (MainActivity.con) {
            // Sends a save frame only while the manual mode switch is checked; with it off,
            // nothing is sent and no message is shown.
            if (switch_maualSave.isChecked()) {
                MainActivity.type = "munalsave";
                byte[] clear = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x09, 0x05, (byte) 0xBB};
                MainActivity.SendInfo(clear);
            }
        } else {
            showToast(getResources().getString(R.string.connectBluetooth));
        }

    }

    public void saveUnit(View view) {
        // This frame is sent before the check below, so it goes out even when MainActivity.con is
        // false.
        MainActivity.type = "switchstart1";
        byte[] value1 = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x01, 0x00, (byte) 0xBB,};
        MainActivity.SendInfo(value1);
        if (MainActivity.con) {

            MainActivity.tvStart.setText(getResources().getString(R.string.start));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);


            builder.setMessage(getResources().getString(R.string.Toecd)).
                    setNegativeButton(getResources().getString(R.string.No), null).
                    setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.isStart = false;
                            MainActivity.tvStart.setText(getResources().getString(R.string.start));

                            MainActivity.type = "unit";
                            byte[] value = {(byte) 0xAA, 0x55, 0x04, 0x3D, 0x02, 0x00, (byte) 0xBB,};


                            // Maps the checked pair to the sixth frame byte: Lux with ℃ gives
                            // 0x00, Lux with ℉ gives 0x01, Fc with ℃ gives 0x02.
                            if (rbluxUnit.isChecked() && rbCUnit.isChecked()) {
                                value[5] = (byte) 0x00;
                                editor.putString("Illum_unit", "Lux");
                                editor.putString("Tem_unit", "℃");
                            } else if (rbluxUnit.isChecked() && rbFUnit.isChecked()) {
                                value[5] = (byte) 0x01;
                                editor.putString("Illum_unit", "Lux");
                                editor.putString("Tem_unit", "℉");
                            } else if (rbFcUnit.isChecked() && rbCUnit.isChecked()) {
                                value[5] = (byte) 0x02;
                                editor.putString("Illum_unit", "Fc");
                                editor.putString("Tem_unit", "℃");
                            } else {
                                // Every other combination, including a group with nothing checked,
                                // is stored and sent as Fc with ℉, byte 0x03.
                                value[5] = (byte) 0x03;
                                editor.putString("Illum_unit", "Fc");
                                editor.putString("Tem_unit", "℉");
                            }
                            // The units are committed before the frame is sent, and the activity
                            // then closes.
                            editor.commit();
                            MainActivity.SendInfo(value);
                            finish();
                        }
                    }).setTitle(getResources().getString(R.string.PromptMessage)).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.connectBluetooth), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Dispatch for the views registered with this activity as their click listener in initView.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Interval and shutdown-time rows open separate screens; the text views here are
            // static so those screens can update them.
            case R.id.rl_autoTime:
                startActivity(new Intent(SettingActivity.this, RegularActivity.class));

                break;
            case R.id.rl_autoClear:
//开始停止存储
                if (MainActivity.con) {
                    // The 0x08/0x00 frame is sent straight away, before the dialog, whatever the
                    // answer.
                    MainActivity.type = "switchstart11321";

                    byte[] clear = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x08, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(clear);
                    // When the switch was checked, its listener runs and sends the same frame a
                    // second time.
                    switchautoSave.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.cleardata)).
                            setNegativeButton(getResources().getString(R.string.No), null).
                            setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MainActivity.isStart = false;
                                    MainActivity.tvStart.setText(getResources().getString(R.string.start));
                                    MainActivity.type = "clearAutoRecode";

                                    byte[] clear = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x08, 0x01, (byte) 0xBB};
                                    MainActivity.SendInfo(clear);

                                }
                            }).setTitle(getResources().getString(R.string.PromptMessage)).show();
                } else {
                    showToast(getResources().getString(R.string.connectBluetooth));
                }
                break;

            case R.id.rl_regularTime:
                startActivity(new Intent(SettingActivity.this, DialogActivity.class));
                break;
            // Same flow as clearMunalSave, but tagged with a type string before the first frame.
            case R.id.rl_manualClear:
                if (MainActivity.con) {

                    MainActivity.type = "switchstart11321";
                    byte[] clear = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x09, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(clear);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.cleardata)).
                            setNegativeButton(getResources().getString(R.string.No), null).
                            setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.isStart = false;
                                    MainActivity.tvStart.setText(getResources().getString(R.string.start));
                                    MainActivity.type = "clearMuanlRecode";

                                    byte[] clear = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x09, 0x01, (byte) 0xBB};
                                    MainActivity.SendInfo(clear);

                                }
                            }).setTitle(getResources().getString(R.string.PromptMessage)).show();
                } else {
                    showToast(getResources().getString(R.string.connectBluetooth));
                }
                break;
            case R.id.rl_autoRead:

                boolean switchauto = false;
                // When saving is on, unchecking the switch makes its listener send the 0x08/0x00
                // frame, so switchauto records that it went out already.
                if (switchautoSave.isChecked()) {
                    switchautoSave.setChecked(false);
                    MainActivity.type = "readautosave";
                    switchauto = true;
                }
                // The dialog can be cancelled with Back but not by touching outside it.
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.reading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                progressDialog.show();

                // The shared record list in SaveActivity is emptied before the read so old rows do
                // not mix with the new ones.
                SaveActivity.setDates.clear();
                MainActivity.autoreading = true;
                // Set after the dialog, overriding the "11223" that the switch listener wrote when
                // it was unchecked above.
                MainActivity.type = "readautosave";
                // Sends the 0x08/0x00 frame only when the listener did not, so exactly one such
                // frame goes out per read.
                if (!switchauto) {
                    byte[] clears = {(byte) 0xAA, (byte) 0x55, 0x04, 0x3C, 0x08, 0x00, (byte) 0xBB};
                    MainActivity.SendInfo(clears);
                }

                break;

            case R.id.rl_manualRead:
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.reading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
                // Manual read has no switch to toggle, so it always sends its own 0x09/0x00 frame
                // after setting the flag.
                MainActivity.maunalreading = true;
                SaveActivity.setDates.clear();


                MainActivity.type = "readmunalsave";
                byte[] munal = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x09, 0x00, (byte) 0xBB};
                MainActivity.SendInfo(munal);
                break;

        }
    }

    /**
     * Does nothing unless MainActivity.isStart is true; then it clears that flag, resets the start
     * label and sends a 0x01/0x02 frame, so entering settings stops a running measurement.
     */
    public void closelive() {
        if (MainActivity.isStart) {
            MainActivity.type = "switchstart11321";

            MainActivity.isStart = false;
            MainActivity.tvStart.setText(getResources().getString(R.string.start));
            byte[] value1 = {(byte) 0xAA, 0x55, 0x04, 0x3C, 0x01, 0x02, (byte) 0xBB};
            MainActivity.SendInfo(value1);
        }
    }


    /**
     * Runs on each return to this screen, so the connect hint reappears as long as
     * MainActivity.con is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!MainActivity.con) {
            Toast.makeText(this, getResources().getString(R.string.connectBluetooth), Toast.LENGTH_SHORT).show();
        }
    }
}
