/*
 * Adapter for the list of scanned BLE devices. addDevice grows the backing list, and the list view
 * pulls rows through getCount, getItem and getView. Each row shows the device name, or a fallback
 * string when there is none, and the address.
 */
package welnozo.example.android.illuminometer.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE devices found by a scan, one row each with name and address.
 */
public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    private final List<BluetoothDevice> devices = new ArrayList<>();

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * A scan reports a device many times; each device (same address) is listed once.
     */
    public void addDevice(BluetoothDevice device) {
        // contains relies on BluetoothDevice.equals, which compares addresses, so a new object for
        // a device already listed is skipped.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it is not stable if rows change order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
        // happen only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
            holder = new ViewHolder();
            holder.blename = convertView.findViewById(R.id.tv_bleName);
            holder.bleaddress = convertView.findViewById(R.id.tv_bleAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        // Both a null name and an empty name show the unknownDevice string.
        holder.blename.setText(name != null && name.length() > 0
                ? name : context.getString(R.string.unknownDevice));
        holder.bleaddress.setText(device.getAddress());
        return convertView;
    }
}
