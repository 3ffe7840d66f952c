/*
 * Lets the user pick a Bluetooth LE device for the measuring screen. A button press turns
 * Bluetooth on if needed, checks the location permission and starts a timed scan, and each found
 * device is added to DeviceAdapter on the UI thread. Tapping a device closes any existing
 * connection held in MainActivity's static fields, stores the new address there and finishes the
 * activity. Scanning stops when the timer runs out, when a device is picked, or when the screen
 * pauses.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.adapter.DeviceAdapter;
import welnozo.example.android.illuminometer.base.BaseActivity;

public class BluetoothActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    ListView scanning_list;
    TextView scanning_btn;

    /**
     * Scan length in milliseconds, so each scan stops after 5 seconds.
     */
    private static final int SCAN_PERIOD = 5000;
    /**
     * Request code sent with the location permission request.
     */
    private static final int REQUEST_LOCATION = 1;

    private BluetoothManager manager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    private DeviceAdapter adapter;
    /**
     * True while a scan started here is running; onItemClick reads it to decide whether a scan
     * must be stopped before finishing.
     */
    private Boolean isScan;
    private Handler handler;


    @Override
    protected int getResLayout() {
        return R.layout.activity_bluetooth;
    }

    @Override
    protected void initView() {
        Log.e("TAG", "initView: 111" );
        isScan = false;

        // Used only by scanDevice, to post the timed stop and to cancel it.
        handler = new Handler();

        manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        // Only tries to turn Bluetooth on here; no scan starts until the scan button is pressed.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        scanning_list = findViewById(R.id.scanning_list);
        scanning_btn = findViewById(R.id.scanning_btn);


        adapter = new DeviceAdapter(BluetoothActivity.this);
        scanning_list.setAdapter(adapter);

        scanning_list.setOnItemClickListener(this);

        scanning_btn.setOnClickListener(this);

    }

    private void scanDevice(final boolean enable) {
        // A stop still pending from an earlier scan would end this one early.
        handler.removeCallbacksAndMessages(null);
        if (enable) {
            // The stop is posted before the scan starts, so every started scan ends after
            // SCAN_PERIOD.
            handler.postDelayed(new Runnable() {
                public void run() {
                    isScan = false;
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);
            isScan = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            isScan = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        invalidateOptionsMenu();
    }

    private void requestPer() {
        // Runtime permission checks apply from API 23 on; below that the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (check != PackageManager.PERMISSION_GRANTED) {
                // When the permission is not yet granted, this call only sends the request and
                // starts no scan.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            } else {
                scanDevice(true);
            }
        } else {
            scanDevice(true);
        }
    }


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // The list adapter and its view are updated on the UI thread, whatever thread the scan
            // result arrives on.
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.addDevice(bluetoothDevice);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapter.getCount() > 0) {
            // If a device is already connected, measuring stops, its task and timer are cancelled
            // and cleared, and its GATT connection is closed before another device is chosen.
            if(MainActivity.con){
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
                MainActivity.bluetoothGatt.close();
            }

            // The chosen address is handed over through MainActivity's static fields, with
            // isableLink set to true.
            bluetoothDevice = (BluetoothDevice) adapter.getItem(position);
            Log.e("TAG", "onItemClick: "+bluetoothDevice.getAddress() );
            MainActivity.bleDeAddress=bluetoothDevice.getAddress();
            MainActivity.isableLink=true;
            // Stops a running scan so that no more results reach the adapter after the screen
            // closes.
            if (isScan) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
                isScan = false;
            }
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Bluetooth is checked again on each press, since it may have been turned off since
        // initView.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        requestPer();
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops any scan and also clears its pending timed stop.
        super.onPause();
        scanDevice(false);
    }

}
