/*
 * Starts the crash-reporting library with the application context when the app process creates its
 * Application.
 */
package welnozo.example.android.illuminometer.ui;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext());
	}
}
