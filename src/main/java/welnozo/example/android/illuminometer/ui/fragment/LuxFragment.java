/*
 * Draws live illuminance readings on a scrolling line chart. initView takes the chart from the
 * hosting activity's layout into a static field and gives it empty LineData. Callers then pass
 * each reading to the static addEntry, which creates the single data set on first use and scrolls
 * toward the newest points. addEntry must not run before initView, because chart is null until
 * then.
 */
package welnozo.example.android.illuminometer.ui.fragment;

import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.base.BaseFragment;
import welnozo.example.android.illuminometer.ui.activity.MainActivity;
import welnozo.example.android.illuminometer.utils.SPHelper;

public class LuxFragment extends BaseFragment {


    FrameLayout mainLux;
    /**
     * Static so addEntry can reach the chart without a fragment reference; it is looked up in the
     * activity's view, not the fragment's.
     */
    public static LineChart chart;
    public static SPHelper spHelper;

    @Override
    protected void initView() {
        spHelper = new SPHelper(getContext(), "startData");
        chart = getActivity().findViewById(R.id.lc_lux);
        createChart();
    }

    //创建LineChart图表
    private void createChart() {
        //设置是否绘制Chart边框的线
        chart.setDrawBorders(false);
        //设置右方标签
        chart.setDescription(" ");
        //设置无数据时显示的字符串
        chart.setNoDataTextDescription(" ");
        //设置是否绘制背景网格
        chart.setDrawGridBackground(false);
        //设置背景颜色
        chart.setGridBackgroundColor(Color.BLACK);
        //设置是否可以触摸
        chart.setTouchEnabled(true);
        //设置是否可以拖拽
        chart.setDragEnabled(true);
        //设置是否可以缩放
        chart.setScaleEnabled(true);
        //设置图表是否支持同时X轴和Y轴缩放
        //如果为true，则X轴和Y轴同时缩放;如果为false，则X轴和Y轴可分别缩放
        chart.setPinchZoom(false);
        //设置背景颜色
        chart.setBackgroundColor(Color.argb(10, 255, 255, 255));
        //设置图表的Data
        LineData mLineData = new LineData();
        // Starts with no data sets; addEntry checks index 0 and creates the set on the first
        // reading.
        chart.setData(mLineData);
        //设置图表的Legend（图例），一般就是指曲线名称的标签
        Legend mLegend = chart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(10);
        mLegend.setTextColor(Color.BLACK);

    }

    public static void addEntry(float lux) {
        Log.e("TAG", "addEntry:照度线条 " + chart);
        LineData mLineData = chart.getData();
        LineDataSet mLineDataSet = mLineData.getDataSetByIndex(0);
        // Only one data set is kept, so its label captures the unit text shown at the first
        // reading and does not follow later unit changes.
        if (mLineDataSet == null) {
            mLineDataSet = createLineDataSet();
            mLineData.addDataSet(mLineDataSet);
        }

        // X labels are 1-based while entry indices are 0-based, e.g. the first reading gets label
        // "1" at index 0 and the fifth gets "5" at index 4.
        mLineData.addXValue("" + (mLineData.getXValCount() + 1));
        Entry mEntry = new Entry(lux, mLineDataSet.getEntryCount());
        mLineData.addEntry(mEntry, 0);
        //发送数据改变的通知
        chart.notifyDataSetChanged();
        //设置显示的X轴点数
        chart.setVisibleXRangeMaximum(8);
        //将显示移到X轴最大值
        chart.moveViewToX(mLineDataSet.getEntryCount() - 9);
        chart.invalidate();

    }

    //创建一个属于曲线的DataSet
    public static LineDataSet createLineDataSet() {
        // The label reads MainActivity.tvMaxUnit, so that view must exist before the first reading
        // arrives.
        LineDataSet mLineDataSet = new LineDataSet(null,
                "Light （" + MainActivity.tvMaxUnit.getText().toString() + "）");
        mLineDataSet.setLineWidth(1.75f);
        mLineDataSet.setValueTextColor(Color.BLACK);
        mLineDataSet.setCircleSize(4f);//设置小圆点大小
        mLineDataSet.setColor(Color.parseColor("#2B8AC2"));//设置线条颜色
        mLineDataSet.setCircleColor(Color.parseColor("#2B8AC2"));
        mLineDataSet.setHighLightColor(Color.parseColor("#2B8AC2"));
        mLineDataSet.setDrawFilled(true);
        mLineDataSet.setFillColor(Color.parseColor("#2B8AC2"));

        return mLineDataSet;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_lux;
    }
}
