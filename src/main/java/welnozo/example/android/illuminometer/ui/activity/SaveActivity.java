/*
 * Lets the user title and annotate a set of meter readings and store them. The save button checks
 * storage permission and requires a title of 1 to 12 characters. It then clears MainActivity's
 * live lists, pauses the sensor and starts a background thread that writes a Document plus its
 * readings through LuxMeterService before opening FileActivity. MainActivity.save_type decides
 * which static list is stored, relDates or setDates, and which units are recorded.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.base.BaseActivity;
import welnozo.example.android.illuminometer.bean.Document;
import welnozo.example.android.illuminometer.bean.OutputData;
import welnozo.example.android.illuminometer.dao.LuxMeterService;
import welnozo.example.android.illuminometer.weight.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveActivity extends BaseActivity implements View.OnClickListener {
    EditText etTitle;
    EditText noteContent;
    ImageView ivBack;
    ImageView ivSave;

    private SimpleDateFormat format;
    private Date date;
    /**
     * Date stamp for the document, set once in initView to the day the screen was opened rather
     * than the moment of saving; it is static, so each new SaveActivity overwrites it.
     */
    public static String time;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private CustomProgressDialog progressDialog;
    /**
     * Neither list is filled in this class; addData stores exactly one of them, chosen by
     * MainActivity.save_type.
     */
    public static List<OutputData> relDates = new ArrayList<>();//当前数据
    public static List<OutputData> setDates = new ArrayList<>();//设置文档存入数据
    public Intent intent;
    private String titleData;
    private String contentData;

    @Override
    protected int getResLayout() {
        return R.layout.activity_save;
    }

    //声明一个请求码，随便是什么数字都可以
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    //声明需要的权限
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void initView() {
        sp = getSharedPreferences("LightMeter", Context.MODE_PRIVATE);
        editor = sp.edit();
        etTitle = findViewById(R.id.et_title);
        noteContent = findViewById(R.id.noteContent);
        ivBack = findViewById(R.id.iv_back);
        ivSave = findViewById(R.id.iv_save);
        ivSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        format = new SimpleDateFormat("yyyy-MM-dd");
        date = new Date(System.currentTimeMillis());
        time = format.format(date);
        // The user cannot cancel the dialog by touch or back, so it stays until the save thread
        // dismisses it.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.savein));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save://保存文件
                saveData();
                break;
        }
    }

    private void saveData() {
        // When read permission is missing, the system dialog opens and nothing is saved; the user
        // must press save again after granting.
        if(verifyStoragePermissions(SaveActivity.this)){//读权限
            // The title must be 1 to 12 characters: an empty title or a 13-character one shows the
            // titleHint toast and saves nothing.
            if (etTitle.getText().length() > 0&&etTitle.getText().length() <=12) {
                // MainActivity's live lists are cleared and isStart set false, which pauses the
                // sensor, before any database work begins.
                MainActivity.Illumlist.clear();
                MainActivity.Temlist.clear();
                MainActivity.isStart = false;//传感器暂停
                progressDialog.show();
                intent = new Intent(this, FileActivity.class);
                // Texts are copied into fields on the UI thread so the worker thread reads fixed
                // values.
                titleData = etTitle.getText().toString();
                contentData = noteContent.getText().toString();//保存内容
                // Database work runs off the UI thread. The 500 ms sleep keeps the dialog up at
                // least that long before FileActivity replaces this screen. If the sleep is
                // interrupted, the dismiss, the navigation and finish are all skipped.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            addData();
                            sleep(500);
                            progressDialog.dismiss();
                            startActivity(new Intent(SaveActivity.this,FileActivity.class));
                            finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


            } else {
                showToast(getResources().getString(R.string.titleHint));
            }
        }
    }

    private void addData() {
        LuxMeterService service  = new LuxMeterService(this);
        Document document;
        // For currentValues the units come from the LightMeter preferences and are null if never
        // stored; any other save type records ℃ and Lux.
        if(MainActivity.save_type.equals("currentValues")) {
            document = new Document(MainActivity.save_type, titleData, time, contentData, sp.getString("Tem_unit", null), sp.getString("Illum_unit", null));
        }else {
            document = new Document(MainActivity.save_type, titleData, time, contentData, "℃", "Lux");
        }
        service.insertDocument(document);
        // The local document is replaced by the one getTopDocument returns, and that object is
        // what allInsert links the readings to.
        document = service.getTopDocument();
        if(MainActivity.save_type.equals("currentValues")) {
            service.allInsert(SaveActivity.relDates, document);
        }else {
            service.allInsert(SaveActivity.setDates, document);
        }
        service.closeDatabase();
    }

    /**
     * 检查是否有读文件的权限，没有就申请
     */
    public boolean verifyStoragePermissions(Activity activity) {
        // Check if we have read permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only read permission is checked, although both read and write are requested.
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            // 没有读的权限，去申请读写权限，会弹出对话框
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return false;
        }

        return true;
    }

    /**
     * 读写权限申请监听回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first result, the read permission, decides which toast is shown; the save
            // is not retried here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //申请成功
                showToast("授权成功");
            } else {
                showToast("授权失败,请去设置打开权限");
            }
        }

    }
}
