/*
 * Shows the splash layout with the app name and version, then after 1500 ms on the main thread
 * starts ScrollingActivity and finishes itself. The version label and the delayed runnable both
 * run from onCreate, and the runnable closes the splash even when no application context is
 * returned.
 */
package com.cyvotra.pddrucd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashActivity extends Activity {

	TextView versionView = null;
	Context appContext = null;

	private boolean isServiceAvailable() {

		return true;
	}

	/**
	 * Returns an empty string when the package lookup throws, after logging under the class's
	 * simple name, so the label then reads just the app name followed by " V ".
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			 versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e){
			Log.e(getClass().getSimpleName(), "Название пакета не найдено!", e);
		}
		return versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		ProgressBar progressBar01 = findViewById( R.id.ProgressBar01);
		versionView = findViewById( R.id.namever );
		if( versionView != null ) {
			versionView.setText( getString(R.string.app_name) + " V " + getVersionName() );
		}
if( isServiceAvailable() ) {
	// Handler is bound to the main looper, so startActivity and finish run on the UI thread after
	// the delay.
	Handler splashHandler = new Handler(Looper.getMainLooper());
	splashHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			appContext = getApplicationContext();
			if (appContext != null) {
				Intent intent = new Intent(appContext, ScrollingActivity.class);
				startActivity(intent);
			}
			// Finishing after startActivity removes the splash from the back stack, so pressing
			// Back in ScrollingActivity does not return here.
			try {
				finish();
			} catch (Exception e) {
			}
		}
	}, 1500);
} else {
	if( versionView != null )
		versionView.setText( "Устройство не поддерживается сервисами Goole Play, или эти сервисы отсутствуют! Без них работа невозможна!" );
	Handler splashHandler = new Handler(Looper.getMainLooper());
	splashHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			try {
				finish();
			} catch(Exception ignored){ }
		}
	}, 8000);
}
	}
}
