/*
 * Drives a handheld light and temperature meter over Bluetooth LE: it connects to a device,
 * enables notifications on one characteristic, writes command frames to another, and turns the
 * replies into readings, a live chart, min/max values, settings and stored records. Most commands
 * set the static string type before they are written, and the Runnable posted from
 * onCharacteristicChanged picks how to parse each notification by comparing that string, so
 * replies are matched to the pending exchange by state rather than by content. A connection starts
 * in onResume when isableLink is set, service discovery fills gattCharacteristicList, and SendInfo
 * writes only once that list holds a fourth service group. Units and device settings live in the
 * LightMeter SharedPreferences, while many static fields here and in SaveActivity, SettingActivity
 * and ItrumentActivity are read and written across those screens.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.base.BaseActivity;
import welnozo.example.android.illuminometer.bean.OutputData;
import welnozo.example.android.illuminometer.config.MyApp;
import welnozo.example.android.illuminometer.utils.SampleGattAttributes;
import welnozo.example.android.illuminometer.utils.ToastUtils;
import welnozo.example.android.illuminometer.weight.CircleButton;
import welnozo.example.android.illuminometer.weight.CustomProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as the single click listener for the main-screen buttons and the popup menu rows, so
 * onClick dispatches on view id for both.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preferences file LightMeter; it holds Illum_unit and Tem_unit, which the parsing methods
     * read to choose Lux or Fc and ℃ or ℉, plus device settings copied from the correction reply.
     */
    private SharedPreferences sp;
    /*
     * 蓝牙
     * */
    private BluetoothAdapter bluetoothAdapter;
    private static final int REQUEST_CODE = 1;    //蓝牙打开界面requestcode
    /**
     * Write target, reassigned on every SendInfo call that writes, to the first characteristic of
     * the fourth discovered service group.
     */
    private static BluetoothGattCharacteristic characteristic;
    public static int PERIOD = 2000;
    /**
     * Shared connection handle; replaced by each initConnect or pair call, used by SendInfo for
     * every write, and closed by the callbacks and exit paths.
     */
    public static BluetoothGatt bluetoothGatt;    //  蓝牙连接
    private BluetoothManager manager;
    /**
     * Time of the last back press that showed the exit hint; onBackPressed exits if the next press
     * comes within 2000 ms of it.
     */
    private long currTime = 0;    // 退出
    /**
     * One-shot request flag: onResume connects to bleDeAddress when it is true and then clears it.
     */
    public static Boolean isableLink = false;
    private BluetoothDevice device;
    private int position = 0;
    /**
     * Address that initConnect connects to; it is also saved to preferences under the key
     * bleDeAddress.
     */
    public static String bleDeAddress;
    /**
     * Write index into autorecive while stored records stream in; reset to 0 when a download
     * starts, and sendSave takes its loop bound from it.
     */
    private int recordBytes = 0;
    private static MainActivity instance;
    private String TAG = "tag";
    /**
     * Names the pending exchange; onCharacteristicChanged compares it with fixed strings, and a
     * value that matches no branch, such as switchstart1 or cleart, makes later notifications be
     * ignored until another command sets it.
     */
    public static String type = "";    //操作函数接收数据
    /**
     * Staging buffer for the two-packet correction reply; entries hold raw signed bytes, so
     * parsing masks each with 0xFF.
     */
    public static int[] correctionReply = new int[50];
    public static Timer timer;
    public static TimerTask task;
    public double AutoPeriod;
    /**
     * Record counts reported by the device for automatic and manual storage; a download is
     * complete when 2 × count bytes have been copied.
     */
    public static int autonum, munalnum;
    /**
     * Reallocated at 4100 bytes when a download begins, so at most 2050 two-byte records are kept.
     */
    private byte[] autorecive;

    /*
     * 图表
     * */
    public static LineChart chart;
    public static ArrayList<Float> Illumlist = new ArrayList<>(); //集合
    public static ArrayList<Float> Temlist = new ArrayList<>();
    private Configuration config;      //设置修改语言的步骤，对象
    private DisplayMetrics display;    //设置修改语言的步骤，对象
    public static boolean isOpen;

    /**
     * Characteristics grouped per service in discovery order; cleared and refilled on each
     * successful discovery, and SendInfo depends on index 3 of this order.
     */
    public static List<ArrayList<BluetoothGattCharacteristic>> gattCharacteristicList = new ArrayList<>();
    private SharedPreferences.Editor editor;
    /**
     * Running extremes of the displayed values in the current unit; reseeded from the next live
     * sample whenever seedExtremes is 1.
     */
    float luxmax, luxmin, temmax, temmin;
    public static boolean autoreading;
    public static boolean maunalreading;
    /**
     * Set to currentValues before opening SaveActivity from the save button and to Storage after a
     * stored-record download; live samples go to SaveActivity.relDates and downloaded records to
     * SaveActivity.setDates.
     */
    public static String save_type;


    /**
     * Set true by any notification that arrives while type is correctDevice; cleared on reconnect
     * and language change, and start_or_stop resends the correction command while it is false.
     */
    public static boolean tongbu;   //同步设备时间 是否同步成功
    ImageView menu;
    ImageView bluetooth;
    /**
     * Set by showPopupWindow; the menu-row cases in onClick dismiss it, so those rows are
     * clickable only after the popup has been shown.
     */
    private PopupWindow popupWindow;
    private View contentView;
    private View rootView;
    private LinearLayout language;
    private LinearLayout setting;
    private LinearLayout files;
    private TextView tv_language;
    public static Boolean isStart;     //标记当前开始结束状态
    /**
     * con becomes true only in setCharacteristicNotification, after the notify characteristic is
     * found during discovery, not when the link itself comes up.
     */
    public static Boolean con;        //标记是否连接
    /**
     * 1 means the next live sample seeds the four extremes; that sample sets it back to 0.
     */
    public static int seedExtremes;

    @Override
    protected int getResLayout() {
        return R.layout.activity_main;
    }

    /**
     * Returns the instance stored by the latest initView call.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Static so other classes can reach them; after a new MainActivity runs initView they point at
     * that instance's views.
     */
    public static TextView tvMaxUnit, tvMinUnit, tvTemMaxUnit, tvTemMinUnit, mainLux, mainTem, tvStart, tvClear, tvSave, tvkeep;
    TextView tvMaxValue, tvMinValue, tvTemMaxValue, tvTemMinValue;
    public CircleButton main_luxball, main_temball;

    /**
     * Resets the static state flags, checks for BLE support, binds views and listeners, builds the
     * empty chart and seeds preference defaults; createData must follow the findViewById calls
     * because it writes unit text into those views.
     */
    @Override
    protected void initView() {
        isOpen = false;
        con = false;
        isStart = false;
        instance = this;
        tongbu = false;
        seedExtremes = 1;
        Log.e(TAG, "initView: " + getSDKVersionNumber());
        if (getSDKVersionNumber() < Build.VERSION_CODES.LOLLIPOP) {  //判断是否支持BLE
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so the rest of setup still runs after the toast.
            finish();
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) { // 如果没有这个特性就退出
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        menu = findViewById(R.id.menu);
        bluetooth = findViewById(R.id.bluetooth);
        bluetooth.setOnClickListener(this);
        menu.setOnClickListener(this);
        chart = findViewById(R.id.chart);    //表格
        createChart();       //创建表格
        main_luxball = findViewById(R.id.main_luxball);
        main_temball = findViewById(R.id.main_temball);
        main_luxball.setOnClickListener(this);
        main_temball.setOnClickListener(this);
        mainLux = findViewById(R.id.tv_mainLux);
        mainTem = findViewById(R.id.tv_mainTem);
        tvMaxUnit = findViewById(R.id.tv_maxUnit);
        tvMaxValue = findViewById(R.id.tv_maxValue);
        tvMinUnit = findViewById(R.id.tv_minUnit);
        tvMinValue = findViewById(R.id.tv_minValue);
        tvTemMaxUnit = findViewById(R.id.tv_temMaxUnit);
        tvTemMinUnit = findViewById(R.id.tv_temMinUnit);
        tvTemMaxValue = findViewById(R.id.tv_temMaxValue);
        tvTemMinValue = findViewById(R.id.tv_temMinValue);
        tvStart = findViewById(R.id.tv_start);
        tvClear = findViewById(R.id.tv_clear);
        tvSave = findViewById(R.id.tv_save);
        tvStart.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // All settings and units are stored in this preferences file; the editor is kept and
        // reused by every method here that writes.
        sp = getSharedPreferences("LightMeter", Context.MODE_PRIVATE);
        editor = sp.edit();
        createData();       //初始化数据
        intent = getIntent();
        // The current configuration and display metrics are kept for changeLanguage, which changes
        // config.locale and pushes it back with updateConfiguration.
        config = getResources().getConfiguration();
        display = getResources().getDisplayMetrics();
    }

    private Intent intent;

    /**
     * Parses the string Build.VERSION.SDK; a value that is not a number yields 0, which is below
     * LOLLIPOP, so initView closes the activity.
     */
    public static int getSDKVersionNumber() {  //判断系统版本
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bluetooth:
                startActivity(new Intent(MainActivity.this, BluetoothActivity.class));
                break;
            case R.id.menu:          //功能选择Popupwindow
                showPopupWindow();
                break;
            case R.id.main_luxball:            //照度界面
                // If collection is running, sends the stop frame and resets the button text before
                // opening ItrumentActivity, so live samples stop while the instrument screen is
                // shown.
                if (con) {    //connect设备成功时
                    if (isStart){
                    type = "switchstart1";
                    isStart = false;
                        tvStart.setText(getResources().getString(R.string.start));
                    byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};//开始停止函数
                    SendInfo(send);} //向蓝牙设备发送操作指令
                }
                startActivity(new Intent(MainActivity.this, ItrumentActivity.class));
                break;
            case R.id.main_temball:     //温度界面
                // Same as the illuminance case, except that type is left as it was.
                if (con) {    //connect设备成功时
                    if (isStart){
                    isStart = false;
                        tvStart.setText(getResources().getString(R.string.start));
                    byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};//开始停止函数
                    SendInfo(send);
                    }
                }
                startActivity(new Intent(MainActivity.this, ItrumentActivity.class));
                break;
            case R.id.tv_clear:
                // When no device is connected the clear button opens the device list instead of
                // clearing.
                if (con) {
                    clearData();  //清除数据
                } else {
                    startActivity(new Intent(MainActivity.this, BluetoothActivity.class));
                }
                break;
            case R.id.tv_save:
                save_type = "currentValues";
                startActivity(new Intent(MainActivity.this, SaveActivity.class));
                break;

            case R.id.tv_start:
                start_or_stop();   //开始或停止
                break;
            case R.id.ll_language:     //切换语言
                popupWindow.dismiss();
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.language)//设置标题的图片
                        .setTitle(getResources().getString(R.string.notice))//设置对话框的标题
                        .setMessage(getResources().getString(R.string.changeLanguage))//设置对话框的内容
                        //设置对话框的按钮
                        .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the GATT client before changeLanguage restarts the
                                // activity; the new instance connects again only through onResume
                                // when isableLink is set.
                                if (bluetoothGatt != null) {  //解除蓝牙链接
                                    bluetoothGatt.close();
                                }
                                changeLanguage();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null).show();
                break;
            case R.id.ll_setting:
                popupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.ll_files:
                popupWindow.dismiss();
                startActivity(new Intent(MainActivity.this, FileActivity.class));
                break;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects only once per request: isableLink is cleared below whatever happens, and
        // tongbu is cleared so the next start resends the correction command.
        if (isableLink) {
            tongbu = false;
            initConnect();
        }
        isableLink = false;

    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only disconnects here; closing is left to the STATE_DISCONNECTED branch of gattCallback.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }

    }

    private byte[] value;
    /**
     * Bluetooth callbacks arrive off the UI thread; the connection-state and notification handlers
     * post their work to runOnUiThread, while discovery runs its setup directly on the callback
     * thread.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {  //蓝牙连接的回调方法
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) { //连接后的回调
            super.onConnectionStateChange(gatt, status, newState);
            // Once connected, a thread waits 2 s and then sends the correction command on the UI
            // thread, while service discovery starts at once.
            // SendInfo does nothing until discovery has listed more than three services.
            if (newState == BluetoothProfile.STATE_CONNECTED) { // 设备已经连接
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            tongbu = false;
                            sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Setting type here makes the next notification be parsed as the
                                // correction reply, even if another exchange was pending.
                                MainActivity.type = "correctDevice";      //校正设备
                                // Command frames start 0xAA 0x55 and end 0xBB. The third
                                // byte equals the number of bytes after it, trailer included.
                                byte[] time = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x03, (byte) 0x3C, (byte) 0x0A, (byte) 0xBB};
                                SendInfo(time);            //向设备发送下位指令
                                if (customProgressDialog != null) {
                                    customProgressDialog.dismiss();
                                }
                                showToast(getResources().getString(R.string.deviceConnected));
                            }
                        });
                    }
                }.start();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the link drops while con is still true, a stop frame is attempted
                        // before closing; afterwards the state is reset to not connected and not
                        // started whatever con was.
                        if (con) {
                            byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};
                            SendInfo(send);
                            bluetoothGatt.close();
                        }
                        con = false;
                        isStart = false;
                        tvStart.setText(R.string.start);
                        if (customProgressDialog != null) {
                            customProgressDialog.dismiss();
                        }
                        gatt.close();
                        bluetoothGatt.close();
                        showToast(getResources().getString(R.string.deviceDisconnected));
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {      //发现特征的回调
            super.onServicesDiscovered(gatt, status);
            Log.e("TAG", status + "###" + "服务发现" + gatt);

            // On failure nothing is rebuilt and gattCharacteristicList keeps its previous
            // contents.
            if (status == BluetoothGatt.GATT_SUCCESS) {     //发现特征成功
                String uuid = null;
                // Cleared first so repeated discoveries do not append duplicate service groups,
                // which would shift the group SendInfo reads at index 3.
                gattCharacteristicList.clear();
                String unknownServiceString = getResources().getString(R.string.unknownService);
                String unknownCharaString = getResources().getString(R.string.unknownCharacteristic);
                ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
                ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();

                // Each service adds one group to gattCharacteristicList in the order getServices
                // returns them, keeping the characteristic order inside the group.
                for (BluetoothGattService gattService : gatt.getServices()) {    //循环读出特征
                    Log.e(TAG, "onServicesDiscovered:" + gattService.getUuid());
                    HashMap<String, String> currentServiceData = new HashMap<String, String>();
                    uuid = gattService.getUuid().toString();
                    currentServiceData.put("name", SampleGattAttributes.lookup(uuid, unknownServiceString));
                    currentServiceData.put("uuid", uuid);
                    gattServiceData.add(currentServiceData);

                    ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        Log.e(TAG, "onCharacteristicDiscovered:" + gattCharacteristic.getUuid());
                        charas.add(gattCharacteristic);
                        HashMap<String, String> currentCharaData = new HashMap<String, String>();
                        uuid = gattCharacteristic.getUuid().toString();
                        currentCharaData.put("name", SampleGattAttributes.lookup(uuid, unknownCharaString));
                        currentCharaData.put("uuid", uuid);
                        if (uuid.equals("0000ff02-0000-1000-8000-00805f9b34fb")) {     //设置可以接受的服务
                            // Matching this characteristic also marks the device connected,
                            // because setCharacteristicNotification sets con.
                            setCharacteristicNotification(gattCharacteristic, true);
                        }
                        gattCharacteristicGroupData.add(currentCharaData);
                    }
                    gattCharacteristicList.add(charas);
                    gattCharacteristicData.add(gattCharacteristicGroupData);
                }
            }

            // This runs even when status is not success, using whatever services the GATT object
            // reports.
            if (gatt.getServices().size() > 2) {   //服务数大于2时发送校正指令
                type = "correctDevice";
                byte[] time = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x03, (byte) 0x3C, (byte) 0x0A, (byte) 0xBB};
                SendInfo(time);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {     //接收到数据的回调
            super.onCharacteristicChanged(gatt, characteristic);
            final byte[] data = characteristic.getValue();  //获得返回的 bytes 类型数据
            Log.e(TAG, "onCharacteristicChanged:the datareturn" + data.length);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Live samples are accepted only while type is start and the packet has at
                    // least 8 bytes, and only when byte 2 is 0xC1; other packets in this state are
                    // ignored.
                    if (MainActivity.type.equals("start") & data.length > 7) {   //开始读取数据得回调
                        if (data[2] == (byte) 0xc1) {
                            // data[4] is the high byte and data[3] the low byte; the low two bits
                            // are a scale code for ×1, ×10, ×100 or ×1000 and the rest is the
                            // reading in tenths. E.g. 0x91, 0x01 gives 401, 401 >> 2 = 100, code 1
                            // gives ×10, so 100 × 10 × 0.1 = 100.0 Lux.
                            int Illem = (short) (data[4] << 8) | data[3] & 0xff;
                            // Temperature magnitude in tenths from data[6] as the low byte and
                            // data[7] as the high byte; the sign comes separately from data[5].
                            short mainTem = (short) (data[6] & 0xff | ((data[7] & 0xff) << 8));
                            int symbol = data[5] & 0xff;   //温度传感器的正负号
                            luxValue = Illem >> 2;
                            int bei = 0;
                            if ((Illem & 0x00000003) == 0) {
                                bei = 1;
                            } else if ((Illem & 0x00000003) == 1) {
                                bei = 10;
                            } else if ((Illem & 0x00000003) == 2) {
                                bei = 100;
                            } else {
                                bei = 1000;
                            }
                            // Fc values are Lux divided by 10.76, so 100.0 Lux shows 9.3Fc; a unit
                            // string other than Fc or Lux leaves luxValue as the unscaled reading
                            // and the text unchanged.
                            if (sp.getString("Illum_unit", null).equals("Fc")) {
                                luxValue = luxValue * 0.1f * bei / 10.76f;
                                mainLux.setText(String.format("%.1f", luxValue) + "Fc");
                            } else if (sp.getString("Illum_unit", null).equals("Lux")) {
                                luxValue *= bei;
                                luxValue *= 0.1f;
                                mainLux.setText(String.format("%.1f", luxValue) + "Lux");
                            }
                            // With symbol 0 and raw 253 this gives 25.3℃, or 32 + 25.3 × 1.8 =
                            // 77.5℉; symbol 1 negates the tenths before converting, so raw 50
                            // gives −5.0℃ or 23.0℉. For any other symbol finalTem keeps the
                            // previous value, and 2 or 3 also shows a range toast.
                            if (symbol == 1) {  //负数
                                finalTem = -1;
                                if (sp.getString("Tem_unit", null).equals("℃")) {
                                    finalTem = (float) (finalTem * mainTem * 0.1);
                                    MainActivity.mainTem.setText(String.format("%.1f", finalTem) + "℃");
                                } else if (sp.getString("Tem_unit", null).equals("℉")) {
                                    finalTem = (float) (finalTem * mainTem * 0.1 * 1.8f + 32);
                                    MainActivity.mainTem.setText(String.format("%.1f", finalTem) + "℉");
                                }
                            } else if (symbol == 0) {  //正数
                                finalTem = 1;
                                if (sp.getString("Tem_unit", null).equals("℃")) {
                                    finalTem = (float) (finalTem * mainTem * 0.1);
                                    MainActivity.mainTem.setText(String.format("%.1f", finalTem) + "℃");
                                } else if (sp.getString("Tem_unit", null).equals("℉")) {
                                    finalTem = (float) (finalTem * (32 + mainTem * 0.1 * 1.8f));
                                    MainActivity.mainTem.setText(String.format("%.1f", finalTem) + "℉");
                                }
                            } else if (symbol == 2 | symbol == 3) {  //超出传感器范围
                                showToast(getResources().getString(R.string.thanRange));
                            }
                            // seedExtremes == 1 marks the first sample after a reset (clearData,
                            // ClearChartData, a unit change or a language change). It seeds all
                            // four extremes from that sample so the comparisons below have a
                            // starting point.
                            if (seedExtremes==1){
                                luxmin = luxValue;
                                luxmax = luxValue;
                                temmin = finalTem;
                                temmax = finalTem;
                                seedExtremes=0;
                            }
                            // The comparisons use <= and >=, so a sample equal to the current
                            // extreme still rewrites its label, and the seeding sample sets all
                            // four labels.
                            if (luxmax<=luxValue){
                                luxmax = luxValue;
                                tvMaxValue.setText(String.format("%.1f",luxmax));
                            }
                            if (luxmin>=luxValue){
                                luxmin = luxValue;
                                tvMinValue.setText(String.format("%.1f",luxmin));

                            }
                            if (temmin >= finalTem) {  //温度最小值
                                temmin = finalTem;
                                tvTemMinValue.setText(String.format("%.1f",temmin));
                            }
                            if (temmax <= finalTem) { //温度最大值
                                temmax = finalTem;
                                tvTemMaxValue.setText(String.format("%.1f",temmax));
                            }
                            // Each accepted sample is appended to SaveActivity.relDates, which
                            // clearData and ClearChartData empty, and then plotted.
                            outputData = new OutputData(luxValue, finalTem);
                            SaveActivity.relDates.add(outputData);
                            addEntry(luxValue);      //添加值到图表
                        }
                    } else if (MainActivity.type.equals("correctDevice")) {    //同步或校正指令的回调
                        Log.e(TAG, "run: tongbutrue");
                        // Any notification in this state counts as the sync reply, including the
                        // first of the two packets.
                        tongbu = true;
                        // The correction reply comes in two notifications. A 20-byte packet fills
                        // correctionReply[0..19], and a packet of any other length is copied from
                        // correctionReply[20] onward, bounded by the 50-slot array. Fields are parsed
                        // only when a packet shorter than 15 bytes arrives, so the 20-byte packet must
                        // come first.
                        if (data.length == 20) {
                            for (int m = 0; m < 20; m++) {
                                correctionReply[m] = data[m];
                            }
                        } else {
                            for (int m = 0; m < data.length && m + 20 < correctionReply.length; m++) {
                                correctionReply[m + 20] = data[m];
                            }
                        }
                        if (data.length < 15){
                            // Bytes 8 to 11 form a little-endian period that is stored divided by
                            // 10 and rounded up, so 25 becomes 3 and 30 becomes 3.
                            int autoSavePeriod = (correctionReply[8] & 0xFF) | ((correctionReply[9] & 0xFF) << 8) | ((correctionReply[10] & 0xFF) << 16) | ((correctionReply[11] & 0xFF) << 24);  //自动存储的时间设置
                            if (autoSavePeriod % 10 != 0) {
                                editor.putString("Auto_saveTime", String.valueOf(autoSavePeriod / 10 + 1));
                            } else {
                                editor.putString("Auto_saveTime", String.valueOf(autoSavePeriod / 10));
                            }
                            int autoshutTime = correctionReply[5] & 0xff;    //自动关机设置时间
                            editor.putString("Auto_shutDownTime", String.valueOf(autoshutTime));
                            int autoshutDown = correctionReply[4] & 0xff;   //自动关机开关
                            editor.putString("Auto_shutDown", String.valueOf(autoshutDown));
                            int manualsaveStatus = correctionReply[6] & 0xff;  //手动保存状态
                            editor.putString("Manual_save", String.valueOf(manualsaveStatus));
                            int autoSaveStatus = correctionReply[7] & 0xff;  //自动保存状态
                            editor.putString("Auto_save", String.valueOf(autoSaveStatus));
                            // Bytes 12 to 15, little-endian, scaled by 0.1; the stored string is
                            // that of the double, which can carry extra digits because the factor
                            // is the float 0.1f.
                            double lastIntegralLux = (correctionReply[12] & 0xFF | (correctionReply[13] & 0xFF) << 8 | (correctionReply[14] & 0xFF) << 16 | (correctionReply[15] & 0xFF) << 24);
                            lastIntegralLux *= 0.1f;
                            editor.putString("Last_integralLux", String.valueOf(lastIntegralLux));
                            // The stored auto-save switch is reset to 0 on every parsed correction
                            // reply.
                            editor.putString("Autosaveswitch", "0");
                            // Bytes 16 and 17 use the same scale-code format as a live illuminance
                            // reading, so 401 gives 100 × 10 × 0.1 = 100.0; the result is stored
                            // in Lux regardless of Illum_unit.
                            int rawAvgIntegral = (correctionReply[16] & 0xFF) | (correctionReply[17] & 0xFF) << 8;
                            float integralLevel = rawAvgIntegral >> 2;                //积分电平
                            double avgIntegralLux = 0;                    //K值
                            if ((rawAvgIntegral & 0x00000003) == 0) {
                                avgIntegralLux = 0.1f * integralLevel;
                            } else if ((rawAvgIntegral & 0x00000003) == 1) {
                                avgIntegralLux = 10 * (0.1f * integralLevel);
                            } else if ((rawAvgIntegral & 0x00000003) == 2) {
                                avgIntegralLux = 100 * (0.1f * integralLevel);
                            } else {
                                avgIntegralLux = 1000 * (0.1f * integralLevel);
                            }
                            editor.putString("Last_avgIntegralLux", String.valueOf(avgIntegralLux));
                            // The integral time spans both packets: bytes 18 and 19 come from the
                            // first, 20 and 21 from the second.
                            int lastIntegralTime = (correctionReply[18] & 0xFF | (correctionReply[19] & 0xFF) << 8 | (correctionReply[20] & 0xFF) << 16 | (correctionReply[21] & 0xFF) << 24);
                            editor.putString("Last_integralTime", String.valueOf(lastIntegralTime));
                            editor.commit();
                            // Byte 3 picks both units: 0 is Lux and ℃, 1 Lux and ℉, 2 Fc and ℃, 3
                            // Fc and ℉; any other value leaves the labels and the stored units
                            // untouched.
                            int meterStatus = correctionReply[3] & 0xff;   //照度单位显示状态
                            String Lux = "Lux"; //light LUX
                            String Fc = "Fc";	//LIGHT Fc
                            String C = "℃"; //TEM ℃
                            String F = "℉"; //F
                            if (meterStatus == 0) { //照度单位：Lux
                                mainLux.setText(Lux);
                                tvMaxUnit.setText(Lux);
                                tvMinUnit.setText(Lux);
                                mainTem.setText(C);
                                tvTemMaxUnit.setText(C);
                                tvTemMinUnit.setText(C);
                                editor.putString("Illum_unit", Lux);
                                editor.putString("Tem_unit", C);
                                editor.commit();
                            }
                            if (meterStatus == 1) { //照度单位：Lux
                                mainLux.setText(Lux);
                                tvMaxUnit.setText(Lux);
                                tvMinUnit.setText(Lux);
                                mainTem.setText(F);
                                tvTemMaxUnit.setText(F);
                                tvTemMinUnit.setText(F);
                                editor.putString("Illum_unit", Lux);
                                editor.putString("Tem_unit", F);
                                editor.commit();
                            }
                            if (meterStatus == 2) { //照度单位：Fc
                                mainLux.setText(Fc);
                                tvMaxUnit.setText(Fc);
                                tvMinUnit.setText(Fc);
                                mainTem.setText(C);
                                tvTemMaxUnit.setText(C);
                                tvTemMinUnit.setText(C);
                                editor.putString("Illum_unit", Fc);
                                editor.putString("Tem_unit", C);
                                editor.commit();
                            }
                            if (meterStatus == 3) { //照度单位：Fc
                                mainLux.setText(Fc);
                                tvMaxUnit.setText(Fc);
                                tvMinUnit.setText(Fc);
                                mainTem.setText(F);
                                tvTemMaxUnit.setText(F);
                                tvTemMinUnit.setText(F);
                                editor.putString("Illum_unit", Fc);
                                editor.putString("Tem_unit", F);
                                editor.commit();
                            }
                        }
                    } else if (type.equals("unit")) {
                        // A unit-change reply clears the extremes, the chart and relDates as
                        // clearData does, without sending a stop frame, then applies the units
                        // from byte 5 with the same 0 to 3 mapping as the correction reply.
                        seedExtremes = 1;
                        isStart = false;
                        tvMaxValue.setText("—/—");
                        tvMinValue.setText("—/—");
                        tvTemMaxValue.setText("—/—");
                        tvTemMinValue.setText("—/—");
                        chart.setData(new LineData());
                        chart.notifyDataSetChanged();
                        chart.invalidate();
                        chart.setVisibleXRange(1, 8);
                        createChart();
                        SaveActivity.relDates.clear();
                        // Unit text is first restored from the stored preferences, then replaced
                        // by the units the reply carries.
                        mainLux.setText(sp.getString("Illum_unit", null));
                        mainTem.setText(sp.getString("Tem_unit", null));
                        int units = data[5] & 0xff;   //照度单位显示状态
                        String Lux = "Lux"; //light LUX
                        String Fc = "Fc";	//LIGHT Fc
                        String C = "℃"; //TEM ℃
                        String F = "℉"; //F
                        Log.e(TAG, "run: " + data[5]);
                        if (units == 0) { //照度单位：Lux
                            mainLux.setText(Lux);
                            tvMaxUnit.setText(Lux);
                            tvMinUnit.setText(Lux);
                            mainTem.setText(C);
                            tvTemMaxUnit.setText(C);
                            tvTemMinUnit.setText(C);
                            editor.putString("Illum_unit", Lux);
                            editor.putString("Tem_unit", C);
                            editor.commit();
                            Log.e(TAG, "run:00000000000 ");
                        }
                        if (units == 1) { //照度单位：Lux
                            mainLux.setText(Lux);
                            tvMaxUnit.setText(Lux);
                            tvMinUnit.setText(Lux);
                            mainTem.setText(F);
                            tvTemMaxUnit.setText(F);
                            tvTemMinUnit.setText(F);
                            editor.putString("Illum_unit", Lux);
                            editor.putString("Tem_unit", F);
                            editor.commit();
                            Log.e(TAG, "run:11111111111 ");
                        }
                        if (units == 2) { //照度单位：Fc
                            tvMaxUnit.setText("-/-");
                            tvMinUnit.setText("-/-");
                            tvTemMaxUnit.setText("-/-");
                            tvTemMaxUnit.setText("-/-");
                            mainLux.setText(Fc);
                            tvMaxUnit.setText(Fc);
                            tvMinUnit.setText(Fc);
                            mainTem.setText(C);
                            tvTemMaxUnit.setText(C);
                            tvTemMinUnit.setText(C);
                            editor.putString("Illum_unit", Fc);
                            editor.putString("Tem_unit", C);
                            editor.commit();
                            Log.e(TAG, "run:2222222 ");
                        }
                        if (units == 3) { //照度单位：Fc
                            tvMaxUnit.setText("-/-");
                            tvMinUnit.setText("-/-");
                            tvTemMaxUnit.setText("-/-");
                            tvTemMaxUnit.setText("-/-");
                            mainLux.setText(Fc);
                            tvMaxUnit.setText(Fc);
                            tvMinUnit.setText(Fc);
                            mainTem.setText(F);
                            tvTemMaxUnit.setText(F);
                            tvTemMinUnit.setText(F);
                            editor.putString("Illum_unit", Fc);
                            editor.putString("Tem_unit", F);
                            editor.commit();
                            Log.e(TAG, "run:333333333333 ");
                        }
                    } else if (type.equals("regularTime")) {   //对时回调
                        Log.e(TAG, "run: 88888888" + data.length);
                        // The expected echo copies bytes 6 to 9 from the reply itself, so the
                        // match checks only the 11-byte length and the fixed bytes around them;
                        // this local array hides the tongbu field within this branch.
                        byte[] tongbu = new byte[]{(byte) 0xAA, (byte) 0x55, 8, (byte) 0x3C, 8, 2, data[6], data[7], data[8], data[9], (byte) 0xBB};
                        if (Arrays.equals(data, tongbu)) {
                            showToast(getResources().getString(R.string.setSuccess));
                        }
                    } else if (type.equalsIgnoreCase("autoSaveModelOpen")) {
                        // The accepted reply starts 0x55 0xAA, the reverse of the command header,
                        // and must match all seven bytes; the toast text follows the switch in
                        // SettingActivity, not the reply.
                        byte[] autoSave = new byte[]{0x55, (byte) 0xAA, 4, (byte) 0x3D, 1, 1, (byte) 0xBB};
                        if (Arrays.equals(data, autoSave)) {
                            if (SettingActivity.switchautoSaveModel.isChecked()) {
                                showToast(getResources().getString(R.string.autosavemodelon));
                            } else {
                                showToast(getResources().getString(R.string.autosavemedeloff));
                            }
                        }
                    } else if (type.equals("readautosave")) {
                        // The first reply gives the record count as low byte data[3] and high byte
                        // data[4], so 0x64, 0x00 is 100; type moves to readautosaveto before the
                        // download command, so the next packets are treated as record data.
                        autorecive = new byte[4100];
                        autonum = data[3] & 0x000000FF | (data[4] << 8);
                        Log.e(TAG, "run:666666 " + autonum);
                        type = "readautosaveto";
                        recordBytes = 0;
                        // With zero records the dialog closes and no download command is sent.
                        if (autonum == 0) {
                            SettingActivity.progressDialog.dismiss();
                            showToast("0");
                        } else {
                            byte[] num = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, (byte) 0x08, 4, (byte) 0xBB};   //读取存储数据指令
                            MainActivity.SendInfo(num);
                        }
                    } else if (type.equals("readautosaveto")) {
                        // Each record is two bytes, so progress is (recordBytes / 2) / count × 100.
                        // For example, 50 bytes received of 100 records shows "25.0%". The value
                        // reflects the state before this packet is copied.
                        double progress=((double)recordBytes/2)/(double)autonum;
                        progress=progress*100;
                        String percent=String.format("%.1f", progress);
                        SettingActivity.progressDialog.setMessage(percent+"%");
                        // Packets are appended in arrival order; the loop stops at the buffer end,
                        // so bytes beyond 4100 are dropped.
                        for (int y = 0; y < data.length && recordBytes < autorecive.length; y++) {
                            autorecive[recordBytes] = data[y];
                            // recordBytes = 2 × count − 1 is the last byte of the last record.
                            // sendSave then decodes the buffer and SaveActivity opens, once: bytes
                            // after that record are not records.
                            if (recordBytes + 1 == 2 * autonum) {
                                Log.e(TAG, "run:88888 uuuusuess ");
                                sendSave();
                                SettingActivity.progressDialog.dismiss();
                                save_type = "Storage";
                                startActivity(new Intent(MainActivity.this, SaveActivity.class));
                            }
                            recordBytes++;
                        }
                    } else if (type.equals("readmunalsave")) {
                        // Unlike the automatic read, type and recordBytes change only when the count
                        // is nonzero. A zero count leaves type at "readmunalsave".
                        autorecive = new byte[4100];
                        munalnum = data[3] & 0x000000FF | (data[4] << 8);
                        Log.e(TAG, "run:maunal" + munalnum);
                        if (munalnum == 0) {
                            SettingActivity.progressDialog.dismiss();
                            showToast("0");
                        } else {
                            type = "readMunalsaveto";
                            byte[] num = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 9, 4, (byte) 0xBB};
                            SendInfo(num);
                            recordBytes = 0;
                        }
                    } else if (type.equals("readMunalsaveto")) {
                        // Same progress, copy and completion steps as the automatic download,
                        // counted against munalnum.
                        double progress=((double)recordBytes/2)/(double)munalnum;
                        progress=progress*100;
                        String percent=String.format("%.1f", progress);
                        SettingActivity.progressDialog.setMessage(percent+"%");
                        for (int y = 0; y < data.length && recordBytes < autorecive.length; y++) {
                            autorecive[recordBytes] = data[y];
                            if (recordBytes + 1 == 2 * munalnum) {
                                Log.e(TAG, "run:88888 uuuusuess ");
                                sendSave();
                                SettingActivity.progressDialog.dismiss();
                                save_type = "Storage";
                                startActivity(new Intent(MainActivity.this, SaveActivity.class));
                            }
                            Log.e(TAG, "run: 8888uuu" + recordBytes);
                            recordBytes++;
                        }
                    } else if (type.equals("clearAutoRecode") | type.equals("clearMuanlRecode")) {

                    } else if (type.equals("switchfenModel")) {
                        // The first reply after switching to this mode triggers the data request;
                        // type becomes fenModel so later packets are routed by byte 2.
                        type = "fenModel";
                        byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x03, (byte) 0x3C, (byte) 0x05, (byte) 0xBB};   //获取差分值数据命令
                        MainActivity.SendInfo(send);
                    } else if (type.equals("fenModel")) {
                        if (data.length > 0) {
                            Log.e(TAG, "run:78888 " + data[2]);
                            // Byte 2 selects the reply kind: 0xC5 difference, 0xC6 integral, 0xC7
                            // average integral; 0xC1 sends the data request again as a seven-byte
                            // frame with a trailing 0 after 0xBB.
                            if (data[2] == (byte) 0xC5) {
                                diffModelValue(data);
                            }else if (data[2]==(byte) 0xC1){
                                byte[] xiazai=new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x03, (byte) 0x3C, (byte) 0x05, (byte) 0xBB, 0};       //获取差分模式数据
                                SendInfo(xiazai);
                            }else if (data[2] == (byte) 0xC6) {
                                integralModelValue(data);
                            } else if (data[2] == (byte) 0xC7) {
                                Log.e(TAG, "run:78888 " + data[2]);
                                avgIntegralModelValue(data);
                            }
                        }
                    } else if (type.equals("switchstart")) {
                        // Starting is a two-step exchange: start_or_stop sends the frame whose
                        // sixth byte is 0 with type switchstart, and this reply triggers the frame
                        // whose sixth byte is 1 and switches type to start, after which live
                        // samples are parsed.
                        type = "start";
                        byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 1, (byte) 0xBB};  // 开始采集
                        SendInfo(send);
                    } else if (type.equals("munalsave")) {   //手动保存回调
                        if (data.length > 2) {
                            // Byte 2 is shown as a count; 60 also shows the manual-storage-full
                            // message, and values above 60 show nothing.
                            if (data[2] <= 59) {
                                ToastUtils.showToast(MainActivity.this, data[2] + "");
                            } else if (data[2] == 60) {
                                ToastUtils.showToast(MainActivity.this, data[2] + "");
                                showToast(getResources().getString(R.string.manualSpaceFulled));
                            }
                        }
                    } else if (type.equals("theminormax")) {  //仪表界面最大最小值回调
                        // Instrument min and max replies are told apart by byte 2: 0xC3 is the
                        // minimum, 0xC2 the maximum.
                        if (data[2] == (byte) 0xc3) {
                            intrumentMin(data);
                        } else if (data[2] == (byte) 0xc2) {
                            intrumentMax(data);
                        }
                    } else if (type.equals("autoSaveSwitch")) {  //自动存储开关回调
                        // Stored count from data[3] as the low byte and data[4] as the high byte;
                        // exactly 2000 reports storage full and stops here, while any other count
                        // sends the next auto-save command and moves type on.
                        int a = data[4] << 8;
                        int b = data[3] & 0xff;
                        int k = a | b;          //已存储数据的数量
                        if (k == 2000) {
                            ToastUtils.showToast(MainActivity.this, k + "");
                            showToast(getResources().getString(R.string.autoSpaceFulled));
                        } else {
                            type = "autoSaveSwitch1";
                            byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 8, 3, (byte) 0xBB};   //自动存储进入大循环的命令
                            SendInfo(send);
                            showToast(getResources().getString(R.string.autosaveopen));
                        }
                    }

                }
            });

        }
    };

    /**
     * Connects directly by address: stops any discovery, turns the adapter on if it is off, and
     * opens a GATT client with autoConnect false, storing it in bluetoothGatt so SendInfo writes
     * through it.
     */
    private void pair(String strAddr) //蓝牙配对
    {
        BluetoothAdapter bltAdapter = BluetoothAdapter.getDefaultAdapter();
        bltAdapter.cancelDiscovery();
        if (!bltAdapter.isEnabled()) {
            bltAdapter.enable();
        }

        if (!BluetoothAdapter.checkBluetoothAddress(strAddr)) {
            Log.d("mylog", "devAdd un effient!");
        }
        BluetoothDevice device = bltAdapter.getRemoteDevice(strAddr);
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
    }

    /**
     * Fills any missing preference with its first-run default, applies the batch, then shows the
     * unit strings in the value labels; apply updates the in-memory preferences at once, so the
     * reads below already see the defaults, and later parsing relies on the unit keys being
     * present.
     */
    private void createData() {
        if (sp.getString("Illum_unit", null) == null) {
            editor.putString("Illum_unit", "Lux");  //第一次运行软件
        }
        if (sp.getString("Tem_unit", null) == null) {
            editor.putString("Tem_unit", "℃");  //第一次运行软件
        }
        if (sp.getString("Auto_shutDown", null) == null) {
            editor.putString("Auto_shutDown", "0");
        }
        if (sp.getString("Auto_shutDownTime", null) == null) {
            editor.putString("Auto_shutDownTime", "10");
        }
        if (sp.getString("Auto_save", null) == null) {
            editor.putString("Auto_save", "0");
        }
        if (sp.getString("Auto_saveTime", null) == null) {
            editor.putString("Auto_saveTime", "5");
        }
        if (sp.getString("Manual_save", null) == null) {
            editor.putString("Manual_save", "1");
        }
        if (sp.getString("Last_integralLux", null) == null) {
            editor.putString("Last_integralLux", "0.000");
        }
        if (sp.getString("Last_avgIntegralLux", null) == null) {
            editor.putString("Last_avgIntegralLux", "0.000");
        }
        if (sp.getString("Last_integralTime", null) == null) {
            editor.putString("Last_integralTime", "0");
        }

        if (sp.getString("Autosaveswitch", null) == null) {
            editor.putString("Autosaveswitch", "0");
        }
        editor.apply();
        tvMaxUnit.setText(sp.getString("Illum_unit", null));
        tvMinUnit.setText(sp.getString("Illum_unit", null));
        tvTemMaxUnit.setText(sp.getString("Tem_unit", null));
        tvTemMinUnit.setText(sp.getString("Tem_unit", null));
        mainLux.setText(sp.getString("Illum_unit", null));
        mainTem.setText(sp.getString("Tem_unit", null));
    }

    private CustomProgressDialog customProgressDialog;

    /**
     * Shows a non-cancelable progress dialog, stores the address and opens a GATT client; the
     * dialog is dismissed in gattCallback on connect or disconnect, or in
     * setCharacteristicNotification.
     */
    private void initConnect() {
        customProgressDialog = new CustomProgressDialog(this);
        customProgressDialog.setMessage(getResources().getString(R.string.isConnecting));
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();  //加载进程提示
        manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);//连接蓝牙
        bluetoothAdapter = manager.getAdapter();
        // bleDeAddress must hold a valid address before onResume triggers this, since
        // getRemoteDevice rejects invalid addresses.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bleDeAddress);
        editor.putString("bleDeAddress", bleDeAddress);
        editor.commit();
        bluetoothGatt = device.connectGatt(MainActivity.this, false, gattCallback);
        bluetoothGatt.connect();
    }

    private OutputData outputData;
    /**
     * Latest decoded values in display units, shared by the live handler and the instrument
     * min/max methods, so whichever ran last owns them.
     */
    public static float finalTem = 0;
    public static float luxValue = 0;

    /**
     * Decodes the downloaded records in autorecive into SaveActivity.setDates, appending without
     * clearing the list first.
     */
    public void sendSave() {
        // With no bytes received nothing is added.
        if (recordBytes == 0){
            return;
        }
        // recordBytes is the index of the last byte copied, so for 2 × n − 1 the loop
        // covers i = 0 to n − 1, which is n records.
        for (int i = 0; i <= recordBytes / 2 && i * 2 + 1 < autorecive.length; i++) {  //保存数据
            float luxread;
            // Each record is little-endian with the scale code in its low two bits: 0xE8, 0x03
            // gives 1000, 1000 >> 2 = 250, code 0, so 25.0. Values are always in Lux with
            // temperature 0, whatever Illum_unit holds.
            int luxdata = autorecive[i * 2 + 1] << 8 | autorecive[i * 2] & 0xff;
            float luxlight = luxdata >> 2;
            int bei = 0;
            if ((luxdata & 0x00000003) == 0) {
                bei = 1;
            } else if ((luxdata & 0x00000003) == 1) {
                bei = 10;
            } else if ((luxdata & 0x00000003) == 2) {
                bei = 100;
            } else {
                bei = 1000;
            }
            luxread= luxlight * 0.1f * bei;
            OutputData  record=new OutputData(luxread,Float.valueOf(0));  //Tem=0
            SaveActivity.setDates.add(record);
        }
    }


    /**
     * Marks the device connected and closes the progress dialog, then enables notifications
     * locally and writes the client configuration descriptor, which is what tells the device to
     * send notifications.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic
                                                              characteristic, boolean enabled) {     //接受者
        Log.e(TAG, "setCharacteristicNotification: setcharacteristicNoticfication");
        con = true;
        showToast(getResources().getString(R.string.deviceConnected));
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);   //开启通知
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (clientConfig != null) {
            System.out.println("write descriptor");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(clientConfig);
        }
    }

    @Override
    public void onBackPressed() {       //重写返回键
        if (isStart) {
            type = "switchstart11";
            isStart = false;
            tvStart.setText(getResources().getString(R.string.start));
            byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};
            SendInfo(send);
        }
        // currTime starts at 0, so the first press always takes this branch.
        if (System.currentTimeMillis() - currTime > 2000) {
            currTime = System.currentTimeMillis();
            showToast(getResources().getString(R.string.backFiont));
        } else {
            Log.e(TAG, "onBackPressed:" + MainActivity.con);
            if (MainActivity.con) {
                bluetoothGatt.close();
            }
            MyApp.getInstance().exit();

        }
    }

    /*
     * 清空数据
     *
     * */
    private void clearData() {
        // Stops collection if it is running, then resets the min/max labels, the chart and
        // relDates, and restores the main value labels to the stored unit text.
        if (isStart) {   //判断当前状态
            isStart = false;
            Log.e(TAG, "clearData: 88888888888888");
            tvStart.setText(getResources().getString(R.string.start));
            type = "cleart";
            byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};
            SendInfo(send);
        }
        // Setting seedExtremes to 1 makes the next live sample reseed the four extremes.
        seedExtremes =1;
        tvMaxValue.setText("—/—");
        tvMinValue.setText("—/—");
        tvTemMaxValue.setText("—/—");
        tvTemMinValue.setText("—/—");
        // The chart gets a fresh empty LineData and createChart reapplies its settings, so
        // addEntry creates a new data set on the next sample.
        chart.setData(new LineData());
        chart.notifyDataSetChanged();
        chart.invalidate();
        chart.setVisibleXRange(1, 8);
        createChart();
        SaveActivity.relDates.clear();
        mainLux.setText(sp.getString("Illum_unit", null));
        mainTem.setText(sp.getString("Tem_unit", null));
    }


    private void start_or_stop() {
        // Toggles collection when connected and opens the device list otherwise.
        if (con) {    //成功连接的时候////获取时间同步指令
            if (isStart) {
                type = "switchstart1";
                isStart = false;
                tvStart.setText(getResources().getString(R.string.start));
                byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};
                SendInfo(send);
            } else {
                // If no sync reply has come since connecting, the correction command is sent first
                // and the UI thread sleeps 100 ms between the two writes; because type is set to
                // switchstart right after, a correction reply arriving later is handled as the
                // start reply.
                if (!tongbu) {   //同步指令
                    Log.e(TAG, "start_or_stop: tongbu");
                    type = "correctDevice";
                    byte[] time = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x03, (byte) 0x3C, (byte) 0x0A, (byte) 0xBB};
                    SendInfo(time);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // isStart becomes true as soon as the start frame is written, before any reply.
                isStart = true;
                type = "switchstart";
                tvStart.setText(getResources().getString(R.string.stop));
                byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 0, (byte) 0xBB};  // 开始采集
                SendInfo(send);
            }
        } else {
            startActivity(new Intent(MainActivity.this, BluetoothActivity.class));
        }
    }

    public static void SendInfo(byte[] info) {
        // Frames are written without response to the first characteristic of the fourth service
        // group; with fewer groups the frame is dropped without any notice.
        if (gattCharacteristicList.size() > 3) {
            Log.e("TAG", "SendInfo:发送数据-----");
            characteristic = gattCharacteristicList.get(3).get(0);
            characteristic.setValue(info);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);//无应答写入
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    private void showPopupWindow() {
        // Builds a new menu popup on each call, labels the language row with the language it
        // switches to, and shows it at the bottom, anchored to a newly inflated activity_main
        // view.
        contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.window_menu, null);
        //设置PopuWindow的View
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        //设置PopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //点击空白区域时关闭popUpWindow
        popupWindow.setOutsideTouchable(true);
        //设置不获取焦点
        popupWindow.setFocusable(false);

        setting = contentView.findViewById(R.id.ll_setting);
        language = contentView.findViewById(R.id.ll_language);
        files = contentView.findViewById(R.id.ll_files);

        tv_language = contentView.findViewById(R.id.tv_language);
        //设置是否需要切换语言的区域中文案
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            tv_language.setText(getResources().getString(R.string.english));
        } else {
            tv_language.setText(getResources().getString(R.string.CHINA));
        }

        setting.setOnClickListener(this);
        language.setOnClickListener(this);
        files.setOnClickListener(this);
        rootView = LayoutInflater.from(MainActivity.this).inflate(R.layout.activity_main, null);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }


    /*
     * 修改语言操作
     * */
    private void changeLanguage() {
        // Stops collection, switches the locale between US and simplified Chinese, then restarts
        // MainActivity; a locale whose country is neither US nor CN is left unchanged, but the
        // activity still restarts.
        tongbu = false;
        seedExtremes = 1;
        if (isStart) {
            type = "switchstart11321";
            isStart = false;
            tvStart.setText(getResources().getString(R.string.start));
            byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};//开始停止函数
            SendInfo(send);
        }
        if (getResources().getConfiguration().locale.getCountry().equals("US")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
            getResources().updateConfiguration(config, display);
            tv_language.setText(getResources().getString(R.string.english));
        } else if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            config.locale = Locale.US;
            getResources().updateConfiguration(config, display);
            tv_language.setText(getResources().getString(R.string.CHINA));
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Because the block above already cleared isStart, a connected device always takes the
        // else branch here, marking the state as started before the restart.
        if (con) {
            if (isStart) {
                isStart = false;
                tvStart.setText(getResources().getString(R.string.start));
                byte[] send = new byte[]{(byte) 0xAA, (byte) 0x55, 4, (byte) 0x3C, 1, 2, (byte) 0xBB};
                SendInfo(send);
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
            } else {
                isStart = true;
                tvStart.setText(getResources().getString(R.string.stop));
            }
        }
        // Starting a new MainActivity and finishing this one reloads the layout in the new locale;
        // the new instance's initView resets con and isStart to false.
        startActivity(new Intent(MainActivity.this, MainActivity.class));
        finish();
    }

    /*
     * LineChart 相关操作
     * */
    private void createChart() {
        // Applies display settings and installs an empty LineData with at most 8 x values visible;
        // the single data set is created later by addEntry.
        chart.setDrawBorders(false);   //设置没有边框
        chart.setDescription(" ");
        chart.setNoDataTextDescription(" ");
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.BLACK);
        //可触摸的
        chart.setTouchEnabled(true);
        //可拖拽的
        chart.setDragEnabled(true);
        //设置可缩放
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.argb(10, 255, 255, 255));
        LineData lineData = new LineData();      //添加一个空的属性图表
        chart.setData(lineData);
        chart.setVisibleXRangeMaximum(8);   //设置最大显示的数量
        Legend mLegend = chart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(10);
        mLegend.setTextColor(Color.BLACK);

    }


    /**
     * 根据状态值/现时坐标值折线
     *
     * @param number 坐标值
     */
    public void addEntry(float number) {
        // Appends one point to data set 0, creating that set with a one-decimal value formatter on
        // first use.
        LineData data = chart.getData();  //折线图
        LineDataSet set = data.getDataSetByIndex(0);
        if (set == null) {    //如果lineDataset为空时
            Log.e(TAG, "addEntry: 11111111");
            set = createLineDataSet();
            final DecimalFormat mFormat = new DecimalFormat("0.0");
            set.setValueFormatter(new ValueFormatter() {

                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return mFormat.format(value);
                }
            });
            data.addDataSet(set);     //将创建的集合添加到线路集合中
        }
        // X labels count from 1 while entry indices count from 0, so the fifth sample gets label 5
        // and index 4.
        data.addXValue("" + (data.getXValCount() + 1));  //坐标值等于当前个数
        Entry entry = new Entry(number, set.getEntryCount());
        data.addEntry(entry, 0);
        //刷新状态
        chart.notifyDataSetChanged();
        chart.setVisibleXRangeMinimum(1);  //数量不显示的时候最小显示的数量
        //最大数量调整
        chart.setVisibleXRangeMaximum(8);
        // Moves the view to the entry count minus 9, so with 12 entries it moves to 3 and keeps
        // the newest samples in view.
        chart.moveViewToX(set.getEntryCount() - 9);
        chart.invalidate();
    }

    /**
     * 创建线路
     *
     * @return 表集合所有的表
     * LineDataSet(List<Entry> yVals, String label)
     */

    public LineDataSet createLineDataSet() {
        // The legend label takes the unit currently shown in tvMaxUnit, so it reflects the unit at
        // the time the set was created, not later changes.
        LineDataSet set = new LineDataSet(null, getResources().getString(R.string.illumino) + "（" + tvMaxUnit.getText().toString() + "）");
        set.setLineWidth(1.75f);  //设置线宽
        set.setValueTextColor(Color.BLACK);
        set.setCircleSize(4f);  //设置点的大小
        set.setColor(Color.parseColor("#2B8AC2"));   //设置统一的颜色
        set.setCircleColor(Color.parseColor("#2B8AC2"));
        set.setHighLightColor(Color.parseColor("#2B8AC2"));
        set.setDrawFilled(true);
        set.setFillColor(Color.parseColor("#2B8AC2"));   // 内部填充颜色
        return set;
    }

    //清除图表数据
    public static void ClearChartData() {
        // Empties the chart and relDates and reseeds the extremes, but leaves the min/max labels
        // and the collection state as they are.
        chart.setData(new LineData());
        chart.notifyDataSetChanged();
        chart.invalidate();
        chart.setVisibleXRange(1, 8);
        SaveActivity.relDates.clear();
        seedExtremes=1;
    }

    /*
     * 差分模式数据
     * */
    public void diffModelValue(byte[] data) {
        // Difference value from byte 4 as the low byte and byte 5 as the high byte in the
        // scale-code format; byte 3 chooses the sign, 0 giving + and any other value −. Raw 401
        // shows +100.0Lux, or +9.3Fc when the unit is not Lux.
        int Illem = (short) (data[5] << 8) | data[4] & 0xff;
        short mainTem = (short) (data[8] << 8 | data[7] & 0xff);
        int symbol = data[3] & 0xff;   //温度传感器符号
        int sigle = data[6] & 0xff;   //光度计性能表
        float Illem1 = Illem >> 2;
        int bei = (Illem & 0x00000003) == 0?1:(Illem & 0x00000003) == 1?10 : ((Illem & 0x00000003) == 2)? 100 :1000;
        double cha = 0;
        if (symbol == 0) {
            if (sp.getString("Illum_unit", null).equals("Lux")) {
                cha = Illem1 * 0.1 * bei;
                SettingActivity.tvdiffrenceIllun.setText("+" + (String.format("%.1f", cha)) + sp.getString("Illum_unit", null));
            } else {
                cha = (Illem1 * 0.1 * bei) / 10.76;
                SettingActivity.tvdiffrenceIllun.setText("+" + (String.format("%.1f", cha)) + sp.getString("Illum_unit", null));
            }
        } else {
            if (sp.getString("Illum_unit", null).equals("Lux")) {
                cha = Illem1 * 0.1 * bei;
                SettingActivity.tvdiffrenceIllun.setText("-" + (String.format("%.1f", cha)) + sp.getString("Illum_unit", null));
            } else {
                cha = (Illem1 * 0.1 * bei) / 10.76;
                SettingActivity.tvdiffrenceIllun.setText("-" + (String.format("%.1f", cha)) + sp.getString("Illum_unit", null));
            }
        }
    }

    /*
     * 积分模式数据回调
     * */

    public void integralModelValue(byte[] data) {
        // Both values are 32-bit little-endian: lux from bytes 3 to 6 scaled by 1e-5, time from
        // bytes 7 to 10 scaled by 1e-4 hours.
        int lux = data[3] & 0x000000ff | ((data[4] & 0x000000ff) << 8) | ((data[5] & 0x000000ff) << 16) | ((data[6] & 0x000000ff) << 24);
        int time = data[7] & 0x000000ff | ((data[8] & 0x000000ff) << 8) | ((data[9] & 0x000000ff) << 16) | ((data[10] & 0x000000ff) << 24);
        if (sp.getString("Illum_unit", null).equals("Lux")) {
            Double luxlum = lux * 1e-5;
            // Formats to four decimals, then cuts to three: 123456789 becomes 1234.5679 and is
            // shown as 1234.567Lux·h.
            SettingActivity.tvintegralValue.setText(String.format("%.4f", luxlum.floatValue()).substring(0, (String.format("%.4f", luxlum.floatValue())).lastIndexOf(".") + 4) + sp.getString("Illum_unit", null) + "·h");
        } else {
            Double fclum = lux * 1e-5 / 10.76;
            SettingActivity.tvintegralValue.setText(String.format("%.3f", fclum.floatValue()).substring(0, (String.format("%.3f", fclum.floatValue())).lastIndexOf(".") + 4) + sp.getString("Illum_unit", null) + "·h");
        }
        // Time 12345 gives 1.2345 and shows 1.234h.
        SettingActivity.tvintegralTime.setText(String.format("%.4f", time * 1e-4).substring(0, (String.format("%.4f", time * 1e-4).lastIndexOf(".") + 4)) + "h");
    }

    //平均积分模式数据
    public void avgIntegralModelValue(byte[] data) {
        // Average from byte 3 as the low byte and byte 4 as the high byte in the scale-code
        // format, time from bytes 5 to 8 in units of 1e-4 hours; time 36000 shows 3.600h.
        int lux = data[3] & 0x000000FF | (data[4] << 8);
        int time = data[5] & 0x000000FF | (data[6] & 0x000000FF) << 8 | (data[7] & 0x000000FF) << 16 | (data[8] & 0x000000FF) << 24;
        float times = (float) (time * 0.0001);
        float avgintegralLux = (lux) >> 2;
        int bei = (lux & 0x00000003) == 0  ? 1 : ((lux & 0x00000003) == 1) ? 10 : ((lux & 0x00000003) == 2) ? 100 : 1000;
        if (sp.getString("Illum_unit", null).equals("Lux")) {
            double avgintegralLuxs = ((avgintegralLux * 0.1) * bei);
            SettingActivity.tvavgintegraValue.setText(String.format("%.1f", avgintegralLuxs) + sp.getString("Illum_unit", null));
        } else {
            double avgintegralLuxs = (((avgintegralLux * 0.1) * bei) / 10.76);
            SettingActivity.tvavgintegraValue.setText(String.format("%.1f", avgintegralLuxs) + sp.getString("Illum_unit", null));
        }
        SettingActivity.tvavgintegraTime.setText(String.format("%.4f", times).substring(0, (String.format("%.4f", times).lastIndexOf(".") + 4)) + "h");
    }

    /**
     * 仪表界面最大值回调
     *
     * @param maxdata
     */

    public void intrumentMax(byte[] maxdata) {
        // Decodes a maximum reply with the same layout and conversions as a live sample
        // (illuminance in bytes 3 and 4, sign in byte 5, temperature in bytes 6 and 7) and writes
        // to ItrumentActivity's max labels, overwriting the shared luxValue and finalTem.
        int Illem = (short) (maxdata[4] << 8 | maxdata[3] & 0xff);
        short mainTem = (short) (maxdata[7] << 8 | maxdata[6] & 0xff);
        int symbol = maxdata[5] & 0xff;   //温度传感器符号
        luxValue = Illem >> 2;
        int bei = (Illem & 0x00000003) == 0 ?  1 : ((Illem & 0x00000003) == 1) ? 10 : ((Illem & 0x00000003) == 2) ? 100 : 1000;
        if (sp.getString("Illum_unit", null).equals("Fc")) {
            luxValue = luxValue * 0.1f * bei / 10.76f;
            ItrumentActivity.meterlightmax.setText(String.format("%.1f", luxValue) + "Fc");

        } else if (sp.getString("Illum_unit", null).equals("Lux")) {
            luxValue *= bei;
            luxValue *= 0.1f;
            ItrumentActivity.meterlightmax.setText(String.format("%.1f", luxValue) + "Lux");

        }
        if (symbol == 1) {  //负数
            finalTem = -1;
            if (sp.getString("Tem_unit", null).equals("℃")) {
                finalTem = (float) (finalTem * mainTem * 0.1);
                ItrumentActivity.metertemmax.setText(String.format("%.1f", finalTem) + "℃");
            } else if (sp.getString("Tem_unit", null).equals("℉")) {
                finalTem = (float) (finalTem * mainTem * 0.1 * 1.8f + 32);
                ItrumentActivity.metertemmax.setText(String.format("%.1f", finalTem) + "℉");

            }
        } else if (symbol == 0) {  //正数
            finalTem = 1;
            if (sp.getString("Tem_unit", null).equals("℃")) {
                finalTem = (float) (finalTem * mainTem * 0.1);
                ItrumentActivity.metertemmax.setText(String.format("%.1f", finalTem) + "℃");
            } else if (sp.getString("Tem_unit", null).equals("℉")) {
                finalTem = (float) (finalTem * (32 + mainTem * 0.1 * 1.8f));
                ItrumentActivity.metertemmax.setText(String.format("%.1f", finalTem) + "℉");

            }
        } else if (symbol == 2 | symbol == 3) {  //超出传感器范围
            showToast(getResources().getString(R.string.thanRange));
        }
    }

    /*
     * 仪表界面最小值回调==>同最大值
     * */
    public void intrumentMin(byte[] minData) {
        // Mirror of intrumentMax for the minimum labels, decoding the same byte positions and also
        // overwriting luxValue and finalTem.
        int Illem = (short) (minData[4] << 8 | minData[3] & 0xff);
        short mainTem = (short) (minData[7] << 8 | minData[6] & 0xff);
        int symbol = minData[5] & 0xff;   //温度传感器符号
        luxValue = Illem >> 2;
        int bei = (Illem & 0x00000003) == 0  ? 1 : ((Illem & 0x00000003) == 1) ? 10 : ((Illem & 0x00000003) == 2)  ? 100 : 1000;
        if (sp.getString("Illum_unit", null).equals("Fc")) {
            luxValue = luxValue * 0.1f * bei / 10.76f;
            ItrumentActivity.meterlightmin.setText(String.format("%.1f", luxValue) + "Fc");
        } else if (sp.getString("Illum_unit", null).equals("Lux")) {
            luxValue *= bei;
            luxValue *= 0.1f;
            ItrumentActivity.meterlightmin.setText(String.format("%.1f", luxValue) + "Lux");

        }
        if (symbol == 1) {  //负数
            finalTem = -1;
            if (sp.getString("Tem_unit", null).equals("℃")) {
                finalTem = (float) (finalTem * mainTem * 0.1);
                ItrumentActivity.metertemmin.setText(String.format("%.1f", finalTem) + "℃");
            } else if (sp.getString("Tem_unit", null).equals("℉")) {
                finalTem = (float) (finalTem * mainTem * 0.1 * 1.8f + 32);
                ItrumentActivity.metertemmin.setText(String.format("%.1f", finalTem) + "℉");

            }
        } else if (symbol == 0) {  //正数
            finalTem = 1;
            if (sp.getString("Tem_unit", null).equals("℃")) {
                finalTem = (float) (finalTem * mainTem * 0.1);
                ItrumentActivity.metertemmin.setText(String.format("%.1f", finalTem) + "℃");
            } else if (sp.getString("Tem_unit", null).equals("℉")) {
                finalTem = (float) (finalTem * (32 + mainTem * 0.1 * 1.8f));
                ItrumentActivity.metertemmin.setText(String.format("%.1f", finalTem) + "℉");

            }
        } else if (symbol == 2 | symbol == 3) {  //超出传感器范围
            showToast(getResources().getString(R.string.thanRange));
        }
    }
}
