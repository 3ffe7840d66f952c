/*
 * Plots live temperature readings on a scrolling line chart, keeping the chart, its data, its data
 * set and the newest entry index in static fields. initView records this instance for getInstance,
 * takes the chart from the hosting activity's layout and gives it empty LineData. Each reading
 * then goes through the static addEntry, which creates the one data set on first use and scrolls
 * toward the newest points. addEntry needs initView to have run first, since chart1 is null before
 * that.
 */
package welnozo.example.android.illuminometer.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

public class TemFragment extends BaseFragment {

    FrameLayout mainTem;
    /**
     * Static so addEntry can reach the chart without a fragment reference; it is found in the
     * activity's view.
     */
    public static LineChart chart1;
    public static LineData data;
    public static LineDataSet set;
    /**
     * Index given to the newest entry, equal to the entry count just before it was added, e.g. 0
     * for the first reading.
     */
    public static int xCount;

    private MainActivity mainActivity;
    private SPHelper.ContentValue content;
    private SharedPreferences sharedPreferences;
    private static TemFragment instance;

    /**
     * Returns null until initView has run, and afterwards the most recently initialised fragment.
     */
    public static TemFragment getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        instance = this;
        chart1 = getActivity().findViewById(R.id.lc_tem);
        sharedPreferences = this.getContext().getSharedPreferences("startData", Context.MODE_PRIVATE);
        createChart();
    }

    //创建LineChart图表
    public void createChart() {
        //设置是否绘制Chart边框的线
        chart1.setDrawBorders(false);
        //设置右方标签
        chart1.setDescription(" ");
        //设置无数据时显示的字符串
        chart1.setNoDataTextDescription(" ");
        //设置是否绘制背景网格
        chart1.setDrawGridBackground(false);
        //设置背景颜色
        chart1.setGridBackgroundColor(Color.BLACK);
        //设置是否可以触摸
        chart1.setTouchEnabled(true);
        //设置是否可以拖拽
        chart1.setDragEnabled(true);
        //设置是否可以缩放
        chart1.setScaleEnabled(true);
        //设置图表是否支持同时X轴和Y轴缩放
        //如果为true，则X轴和Y轴同时缩放;如果为false，则X轴和Y轴可分别缩放
        chart1.setPinchZoom(false);
        //设置背景颜色
        chart1.setBackgroundColor(Color.argb(10, 255, 255, 255));
        //设置图表的Data
        LineData mLineData = new LineData();
        // No data set exists yet; addEntry checks index 0 and creates it lazily.
        chart1.setData(mLineData);
        //设置图表的Legend（图例），一般就是指曲线名称的标签
        Legend mLegend = chart1.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(10);
        mLegend.setTextColor(Color.BLACK);
        Log.e("TAG", "createChart:测试图表的值" + chart1);
    }

    public static void addEntry(float temValues) {
        Log.e("TAG", "addEntry:温度线条" + chart1.getData());
        data = chart1.getData();
        set = data.getDataSetByIndex(0);
        // The label is fixed at the first reading, taking the unit text from
        // MainActivity.tvTemMaxUnit at that moment.
        if (set == null) {
            set = createLineDataSet();
            data.addDataSet(set);
        }
        // Labels count from 1 and indices from 0: the third reading gets label "3" and xCount 2.
        data.addXValue("" + (data.getXValCount() + 1));
        xCount = set.getEntryCount();
        Entry e = new Entry(temValues, xCount);

        data.addEntry(e, 0);

        chart1.notifyDataSetChanged();
        //设置显示的X轴点数
        chart1.setVisibleXRangeMaximum(8);
        //将显示移到X轴最大值
        chart1.moveViewToX(set.getEntryCount() - 9);
        chart1.invalidate();
    }

    //创建一个属于曲线的DataSet
    public static LineDataSet createLineDataSet() {
        // This local shadows the static set field; addEntry is what stores the returned object
        // there.
        LineDataSet set = new LineDataSet(null,
                "Temperature （" + MainActivity.tvTemMaxUnit.getText().toString() + "）");
        set.setLineWidth(1.75f);
        set.setValueTextColor(Color.BLACK);
        set.setCircleSize(4f);//设置小圆点大小
        set.setColor(Color.parseColor("#2B8AC2"));//设置线条颜色
        set.setCircleColor(Color.parseColor("#2B8AC2"));
        set.setHighLightColor(Color.parseColor("#2B8AC2"));
        set.setDrawFilled(true);//填充曲线下方的区域
        set.setFillColor(Color.parseColor("#2B8AC2"));
        return set;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_tem;
    }
}
