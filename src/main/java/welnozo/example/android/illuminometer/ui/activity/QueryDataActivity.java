/*
 * Loads every reading of one record from the database, draws its lux values as a line chart, and
 * can export the readings to .xls sheets with jxl. initView shows a loading dialog, reads the
 * record id, title, remarks and units from the launching intent, fills the average, max and min
 * labels, builds an empty chart and starts NewsAsyncTask. That task fills the shared list through
 * getData and hands the points to the UI thread in batches of 1000. The export runs on its own
 * thread from the same list and units, so it relies on getData having already run.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import welnozo.example.android.illuminometer.dao.LuxMeterService;
import welnozo.example.android.illuminometer.weight.CustomProgressDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class QueryDataActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBack;
    ImageView ivimportlocal;
    LineChart infoChart;
    TextView remarks;
    TextView tvMax;
    TextView tvDiff;
    TextView tvMin;
    TextView tvTitle;
    Handler handler;
    private List<OutputData> list;
    private LuxMeterService luxMeterService;
    /**
     * Record id taken from the "did" extra; it selects both the statistics and the rows read in
     * getData.
     */
    private int did;
    private float luxValue;
    /**
     * Static, so code outside this activity can reach it; it is dismissed either when the last
     * point is drawn or when the record has no readings.
     */
    public static CustomProgressDialog progressDialog;
    private Intent intent;
    private String tem_unit;
    /**
     * Set in getData; the value "Storage" leaves the temperature column empty in exports.
     */
    private String file_type;
    private String lux_unit;
    private CustomProgressDialog customProgressDialog;

    @Override
    protected int getResLayout() {
        return R.layout.activity_query;
    }

    @Override
    protected void initView() {
        // Shown before any loading starts and kept up until the chart is filled; it can be
        // cancelled with back but not by touching outside.
        progressDialog=CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();

        ivimportlocal = findViewById(R.id.iv_importLocal);
        ivBack = findViewById(R.id.iv_back);
        infoChart = findViewById(R.id.info_chart);
        remarks = findViewById(R.id.remarks);
        tvTitle = findViewById(R.id.tv_title);
        tvDiff = findViewById(R.id.tv_diff);
        tvMax = findViewById(R.id.tv_max);
        tvMin = findViewById(R.id.tv_min);

        ivBack.setOnClickListener(this);
        ivimportlocal.setOnClickListener(this);

        list=new ArrayList<>();

        luxMeterService = new LuxMeterService(this);

        intent=getIntent();
        // getExtras() must not be null here, or this line throws before the activity finishes
        // starting.
        did=intent.getExtras().getInt("did");
        tvTitle.setText(intent.getExtras().getString("file_title"));


remarks.setText(intent.getExtras().getString("remarks"));
        // The three statistics are read straight from the service as strings, before the readings
        // themselves are loaded.
        tvDiff.setText(luxMeterService.getAvgFs(did));
        tvMax.setText(luxMeterService.getMaxFs(did));
        tvMin.setText(luxMeterService.getMinFs(did));

        // Must run before the task starts, because addEntry reads infoChart.getData() and expects
        // the LineData set up here.
        createChart();
        new NewsAsyncTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_importLocal:
                new AlertDialog.Builder(QueryDataActivity.this).setMessage(R.string.importLocal).setTitle(R.string.notice)
                        .setIcon(R.mipmap.localdialog)
                        .setNegativeButton(R.string.cancel,null)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The file writing carries on in its own thread after this
                                // returns; that thread closes the dialog and reports the result.
                                createLocalFile();
                            }
                        })
                        .show();
                break;

        }
    }


    /**
     * Copies each cursor row into a new OutputData, reads the units and file type from the intent,
     * then closes the cursor and the database. Clearing the list first means a second call
     * replaces the readings instead of adding a duplicate copy of them.
     */
    private void getData() {
        list.clear();
        tem_unit = intent.getExtras().getString("tem_unit");
        lux_unit = intent.getExtras().getString("lux_unit");
        file_type = intent.getExtras().getString("file_type");

        Log.e(TAG, "getData: "+tvTitle+remarks);
        Cursor cursor = luxMeterService.getAllMeterdata(did);
        while (cursor.moveToNext()) {
            OutputData meterData = new OutputData();
            meterData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            // Temperature is stored as text and parsed here, so a non-numeric value throws
            // NumberFormatException and a null one throws NullPointerException, and either stops
            // the load.
            meterData.setTem(Float.valueOf(cursor.getString(cursor.getColumnIndex("tem"))));
            meterData.setLux(cursor.getFloat(cursor.getColumnIndex("lux")));
            meterData.setSerial(cursor.getInt(cursor.getColumnIndex("did")));
            list.add(meterData);
        }
        Log.e(TAG, "getData: start01" + list.size());
        cursor.close();
        // After this the chart and the export work only from the in-memory list and do not touch
        // the database.
        luxMeterService.closeDatabase();
    }



    /**
     * Sets drawing and touch options only; the chart starts with an empty LineData that holds no
     * data set.
     */
    private void createChart() {
        infoChart.setDrawBorders(false);
        infoChart.setDescription(" ");   // 该项目不需要文字描述
        infoChart.setNoDataTextDescription(" ");

        infoChart.setDrawGridBackground(false);// 是否显示表格颜色
        infoChart.setGridBackgroundColor(Color.BLACK);// 表格的颜色
        // enable touch gestures
        infoChart.setTouchEnabled(true); // 设置是否可以触摸

        // enable scaling and dragging
        infoChart.setDragEnabled(true);// 是否可以拖拽
        infoChart.setScaleEnabled(true);// 是否可以缩放

        infoChart.setPinchZoom(false);
        infoChart.setBackgroundColor(Color.argb(10, 255, 255, 255));//设置Chart的背景色
        infoChart.setClickable(true);



        // Starting with no data set is what makes the first addEntry call build the single styled
        // set.
        LineData data = new LineData();

        infoChart.setData(data);

        Legend l = infoChart.getLegend();

        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(6f);
        l.setTextColor(Color.BLACK);

    }


    /**
     * Appends one lux value as the next point of data set 0, with a matching x label. On the first
     * call the set does not exist yet, so it is created with one-decimal value labels and added.
     */
    private void addEntry(float lux) {
        LineData data = infoChart.getData();

        LineDataSet set = data.getDataSetByIndex(0);
        if (set == null) {
            set = createLineDataSet();

            final DecimalFormat mFormat = new DecimalFormat("0.0");
            // 自定义格式
            set.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                ViewPortHandler viewPortHandler) {
                    return mFormat.format(value);
                }
            });
            data.addDataSet(set);
        }
        // X labels count up from 1, so the label is one ahead of the entry's x index: with 0
        // labels so far, the label is "1" and the entry below gets index 0.
        data.addXValue((data.getXValCount() + 1) + "");

        // The x index is the entry count before this add, so points keep the order of the list.
        Entry entry = new Entry(lux, set.getEntryCount());
        data.addEntry(entry, 0);

        // Lets up to 5000 points be in view at once before the chart scrolls.
        infoChart.setVisibleXRangeMaximum(5000);


    }

    private LineDataSet createLineDataSet() {
        // Legend text is the illuminance label followed by the lux unit in full-width brackets, so
        // lux_unit must already be set by getData.
        LineDataSet set = new LineDataSet(null, getResources().getString(R.string.illumino)+ "（" + lux_unit + "）");
        set.setLineWidth(1.75f); // 线宽
        set.setValueTextColor(Color.BLACK);   //测量值的字体颜色
        set.setCircleSize(2f);// 显示的圆形大小
        set.setColor(Color.parseColor("#2B8AC2"));// 显示颜色
        set.setCircleColor(Color.parseColor("#2B8AC2"));// 圆形的颜色
        set.setHighLightColor(Color.parseColor("#2B8AC2")); // 高亮的线的颜色
        set.setDrawFilled(true);
        set.setFillColor(Color.parseColor("#2B8AC2"));
        return set;
    }

    /**
     * Loads the readings off the UI thread, then starts one more thread that feeds the points to
     * the UI thread in batches.
     */
    class NewsAsyncTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Dismisses the static dialog of FileActivity, if that activity has set one, as this
            // screen starts its own loading.
            if(FileActivity.progressDialog!=null){
                FileActivity.progressDialog.dismiss();
            }
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getData();
            // With no readings the batching loop below never runs, so the dialog is closed here
            // instead.
            if(list.size()==0){
                progressDialog.dismiss();
            }

            Thread thread =new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Points are added on the UI thread 1000 at a time, each part a task
                            // of its own, so a long record does not hold the UI thread.
                            for (int part = 0; part < list.size(); part += 1000) {
                            final int from = part;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progressDialog.setMessage(getResources().getString( R.string.draw));

                                    // Each batch covers indexes from to from+999, cut off at the
                                    // end of the list: with 2500 readings the batches are 0..999,
                                    // 1000..1999 and 2000..2499.
                                    for (int i=from;i< list.size() && i < from + 1000;i++) {
                                        luxValue = list.get(i).getLux();
                                        Log.e(TAG, "run:1111shuju "+i+ list.size());
                                        addEntry(luxValue);
                                        // Batches start at multiples of 1000, so this redraws the
                                        // chart once, at the first point of each batch.
                                        if (i%1000==0){
                                        infoChart.notifyDataSetChanged();
                                        infoChart.postInvalidateOnAnimation();
                                        }
                                        // Only the last reading of the whole list does the final
                                        // redraw and closes the loading dialog.
                                        if (i+1==list.size()){

                                            Log.e(TAG, "run: shuju1"  );
                                            infoChart.notifyDataSetChanged();
                                            infoChart.postInvalidateOnAnimation();
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                            }

                        }

                    });
            thread.start();
            return null;
        }



        //这个是运行在主线程中的, 在doInBackground()之后执行
        @Override
        protected void onPostExecute(Object result) {

            // doInBackground returns as soon as the drawing thread has started, so this runs while
            // batches may still be pending; the toast shows the number of readings loaded.
            infoChart.notifyDataSetChanged();
            showToast(list.size()+"");


            super.onPostExecute(result);
        }

    }


    /**
     * Shows a non-cancellable saving dialog and writes the files on a new thread. Up to 65535
     * readings go to one file through createTable(); more are split into numbered parts through
     * createTable(i).
     */
    private void createLocalFile() {
        customProgressDialog=new CustomProgressDialog(this);
        customProgressDialog.setMessage(getResources().getString(R.string.isSaving));
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();

        new Thread(){
            @Override
            public void run() {
                super.run();
                // Starts true and is ANDed with each part's result, so one failed part is enough
                // to suppress the success toast.
                boolean saved = true;
                try {
                    // An .xls sheet holds 65536 rows and one is the header, so each file takes at
                    // most 65535 readings. E.g. with 150000 readings, 150000/65535 = 2, so parts 1
                    // and 2 are full and part 3 holds the remaining 18930; 131070 readings make
                    // just parts 1 and 2.
                    if(list.size()>65535){
                        for(int i=1;i<=list.size()/65535;i++){
                            saved &= createTable(i);
                        }
                        if (list.size() % 65535 != 0) {
                            saved &= createTable(list.size()/65535+1);
                        }
                    }else{
                        saved = createTable();
                    }

                    // Keeps the saving dialog up for one more second after writing; if the thread
                    // is interrupted, the wait is skipped but the result is still reported.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Copied to a final local so the UI-thread runnable can read it; on failure the
                // dialog only closes, with no message.
                final boolean success = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customProgressDialog.dismiss();
                        if (success) {
                            showToast(getResources().getString(R.string.createSuccess));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Writes part i and says whether it was written. Readings numbered m in ((i-1)*65535,
     * i*65535] go to rows 1..65535, and the file is named title + time + "(i).xls". For i = 2,
     * reading 65536 lands on row 1.
     */
    private boolean createTable(int i) {
        String path ="mnt/sdcard/LightMeter/Data";
        File file=new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        // Each part gets its own file, named after the trimmed title and time extras with the part
        // number in brackets.
        path=path+"/"+ intent.getExtras().getString("file_title").trim()+intent.getExtras().getString("file_time").trim()+"("+ i + ")"+".xls";
        file=new File(path);


        try {
            int m=1;
            Log.e(TAG, "createTable:88888 creat xml");
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet_one = workbook.createSheet("Data", 0); // 创建一个名字为这个的sheet，放在workbook的第0页
            sheet_one.addCell(new Label(0, 0,getResources().getString(R.string.Sequence))); // 第一个参数是列第二个参数是行
            sheet_one.addCell(new Label(1, 0, getResources().getString(R.string.illumino)));
            sheet_one.addCell(new Label(2, 0,getResources().getString(R.string.temperature)));
            for (OutputData reading : list) {
                // m counts through the whole list, so every part walks all readings and writes
                // only those in its own range; with i = 3 and 150000 readings, m 131071..150000 go
                // to rows 1..18930.
                if(m<=i*65535&&(i-1)*65535<m){
                    sheet_one.addCell(new Label(0,m-(i-1)*65535,m+"")); //Label里边只能传字符串
                    sheet_one.addCell(new Label(1,m-(i-1)*65535,String.format("%.1f", reading.getLux())+lux_unit)); //Label里边只能传字符串
                    // For stored records from the meter the temperature column stays empty below its header.
                    if(!file_type.equals("Storage")){
                        sheet_one.addCell(new Label(2,m-(i-1)*65535,String.format("%.1f",reading.getTem())+tem_unit));
                    }
                }

                m++;
            }

            workbook.write();   //写进文档
            workbook.close();   //关闭
            showToast(getResources().getString(R.string.saveFile)+file);
            // true only after write and close both finish; any exception from creating, filling or
            // writing the workbook returns false.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Single-file export named title + time + ".xls", with rows numbered from 1 below the header.
     * Says whether it was written.
     */
    private boolean createTable() {
        String path ="mnt/sdcard/LightMeter/Data";
        File file=new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        // Same directory as the split export, but the name has no part number, so re-exporting the
        // same title and time gives the same file name.
        path=path+"/"+ intent.getExtras().getString("file_title").trim()+intent.getExtras().getString("file_time").trim()+".xls";
        file=new File(path);


        try {
            int i=1;
            Log.e(TAG, "createTable:88888 creat xml");
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet_one = workbook.createSheet("Data", 0); // 创建一个名字为这个的sheet，放在workbook的第0页
            sheet_one.addCell(new Label(0, 0,getResources().getString(R.string.Sequence))); // 第一个参数是列第二个参数是行
            sheet_one.addCell(new Label(1, 0, getResources().getString(R.string.illumino)));
            sheet_one.addCell(new Label(2, 0,getResources().getString(R.string.temperature)));
            // Row i holds reading i, so the row number in the sheet and the sequence number are
            // always equal here.
            for (OutputData reading : list) {
                sheet_one.addCell(new Label(0,i,i+"")); //Label里边只能传字符串
                sheet_one.addCell(new Label(1,i,String.format("%.1f", reading.getLux())+lux_unit)); //Label里边只能传字符串
                if(!file_type.equals("Storage")){
                    sheet_one.addCell(new Label(2,i,String.format("%.1f",reading.getTem())+tem_unit));
                }
                i++;
            }

            workbook.write();   //写进文档
            workbook.close();   //关闭
            showToast(getResources().getString(R.string.saveFile)+file);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

}
