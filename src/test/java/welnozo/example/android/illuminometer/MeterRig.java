package welnozo.example.android.illuminometer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import welnozo.example.android.illuminometer.ui.activity.MainActivity;
import welnozo.example.android.illuminometer.ui.activity.SaveActivity;

/**
 * Test helper: a phone with Bluetooth LE, and the meter played through Robolectric's Bluetooth
 * shadows. It offers four services; writes go to the first characteristic of the fourth, replies
 * come as notifications of ff02.
 */
public class MeterRig {
    public static final String ADDRESS = "00:11:22:33:AA:BB";
    static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    public MainActivity main;
    public BluetoothGatt gatt;
    public ShadowBluetoothGatt shadowGatt;
    public BluetoothGattCharacteristic notifyChar;

    /** Starts the main screen on a phone with Bluetooth LE, not connected. */
    public static MainActivity startMain() {
        resetApp();
        return mainScreen().setup().get();
    }

    /** The launcher activity, not yet created, on a phone with Bluetooth LE. */
    public static ActivityController<MainActivity> mainScreen() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** The app keeps its state in static fields, which outlive one test. */
    public static void resetApp() {
        MainActivity.gattCharacteristicList.clear();
        MainActivity.bluetoothGatt = null;
        MainActivity.isableLink = false;
        MainActivity.type = "";
        MainActivity.save_type = null;
        SaveActivity.relDates.clear();
        SaveActivity.setDates.clear();
    }

    /**
     * The main screen after a device was picked in the scan list: it connects, the meter answers
     * discovery, and the connect thread's correction command has gone out.
     */
    public static MeterRig connected() {
        resetApp();
        MainActivity.bleDeAddress = ADDRESS;
        MainActivity.isableLink = true;
        return attach(mainScreen().setup().get());
    }

    /**
     * The meter answers the link that the main screen opened: it offers its services, and the
     * connect thread's correction command goes out.
     */
    public static MeterRig attach(MainActivity main) {
        MeterRig rig = new MeterRig();
        rig.main = main;
        rig.gatt = MainActivity.bluetoothGatt;
        rig.shadowGatt = shadowOf(rig.gatt);
        rig.offerServices();
        rig.gatt.discoverServices();
        rig.awaitConnectThread();
        return rig;
    }

    private void offerServices() {
        for (int s = 1; s <= 4; s++) {
            // The shadow keeps offered services in a HashSet; hash codes 1–4 make it list them in
            // this order, so ff01 is in the fourth service as on the meter.
            final int order = s;
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString("0000fff" + s + "-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY) {
                @Override
                public int hashCode() {
                    return order;
                }
            };
            if (s == 4) {
                service.addCharacteristic(new BluetoothGattCharacteristic(
                        UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
                notifyChar = new BluetoothGattCharacteristic(NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notifyChar.addDescriptor(new BluetoothGattDescriptor(
                        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(notifyChar);
            }
            shadowGatt.addDiscoverableService(service);
        }
    }

    /**
     * MainActivity sends the correction command from a thread 2 s after the link comes up, and
     * toasts when it has: wait for that toast, so the thread cannot reach into later steps.
     */
    private void awaitConnectThread() {
        int toasts = ShadowToast.shownToastCount();
        await(10, () -> ShadowToast.shownToastCount() > toasts);
    }

    /** Runs the main looper until done holds, giving the app's worker threads that many seconds. */
    public static void await(int seconds, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app's worker thread did not finish");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The meter sends one notification frame. */
    public void reply(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        notifyChar.setValue(bytes);
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notifyChar);
        idle();
    }

    /** The last frame the app wrote to the meter. */
    public byte[] lastFrame() {
        return shadowGatt.getLatestWrittenBytes();
    }

    public static byte[] frame(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
