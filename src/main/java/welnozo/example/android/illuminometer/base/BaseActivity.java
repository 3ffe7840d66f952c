/*
 * Base for the app's activities. Each instance registers itself with MyApp when it is constructed.
 * onCreate then sets the subclass layout, runs initView, and asks for storage and location
 * permissions. Subclasses supply the layout id and view setup through the two abstract methods.
 */
package welnozo.example.android.illuminometer.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import welnozo.example.android.illuminometer.config.MyApp;

public abstract class BaseActivity extends AppCompatActivity{
    public String TAG;
    public BaseActivity(){
        super();
        // Runs for every subclass instance, before onCreate.
        MyApp.getInstance().addActivity(this);
        TAG="Tag";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout());
        // initView runs after setContentView, so findViewById there finds views in the subclass
        // layout.
        initView();
        addPermission();
    }
    public Activity getActivity(){
        return this;
    }
    public void showToast(final String msg){
        // Posting to the UI thread lets background threads call showToast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 申请权限
     */
    private void addPermission(){
        // Permissions are only requested at runtime from API 23; below that, nothing is asked
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                }
                // Both requests use code 1, so a result handler cannot tell them apart by request
                // code alone.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        1);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                }
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                        1);
            }
        }
    }
    //获取布局资源 抽象方法
    protected abstract int getResLayout();
    //初始控件方法
    protected abstract void initView();

}
