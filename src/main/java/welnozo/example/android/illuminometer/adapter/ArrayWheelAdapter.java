package welnozo.example.android.illuminometer.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source of a WheelView: holds the items and gives the text each row shows
 * (the item's String.valueOf).
 */
public class ArrayWheelAdapter<T> {
    private List<T> list = new ArrayList<T>();

    /**
     * The Context is what wheel adapters are built with; rows here are plain text and need
     * nothing from it.
     */
    public ArrayWheelAdapter(Context context) {
    }

    /**
     * The list is kept by reference; null means no items.
     */
    public void setData(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public int getCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public String getText(int position) {
        return String.valueOf(list.get(position));
    }
}
