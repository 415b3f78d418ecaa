/*
 * Shows a splash layout for at least 1250 ms, then opens HomeActivity and finishes. When a network
 * is available and NetworkUtils.isOnPhotoLab is false, a beta feature check runs first, and its
 * elapsed time is subtracted from the delay. A second route, checkForAutoNetworkSwitch, shows a
 * shared dialog about the system's poor-network option and offers Wi-Fi settings or a way to skip.
 */
package com.elsadex.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsadex.wifi.utils.BetaFeatureManager;
import com.elsadex.wifi.utils.NetworkUtils;
import com.google.ar.core.ArCoreApk;

import java.util.Date;

public class SplashScreenActivity extends Activity {

	/*
	 * CONSTANTS
	 */
	private static final String TAG = "SPLASH_SCREEN_ACTIVITY";
	private static final int ADVANCED_WIFI_REQUEST	= 200;
	private static final int SPLASH_DELAY = 1250; 
	private static final int WIFI_SETTINGS_REQUEST = 200;
	
	/*
	 * VARIABLES
	 */
	private final Context mContext = this;
	/**
	 * Static, so every instance shares the dialog reference; onPause dismisses it when the splash
	 * leaves the foreground.
	 */
	private static AlertDialog sAutoNetworkSwitch;

	/*
	 * PROTECTED METHODS
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A launch that only brought an existing task forward carries
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT. This splash then finishes at once, without showing
		// anything or opening the home screen.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_splash_screen);
		
		if (NetworkUtils.isNetworkAvailable(this) && !NetworkUtils.isOnPhotoLab(this)) {
			long requestTimeMillis = new Date().getTime();
			BetaFeatureManager.getInstance().checkFeatureStatus(this, () -> {
				long betaRequestTime = new Date().getTime() - requestTimeMillis;
				// The wait is the splash delay minus the check's duration, floored at zero. A 400
				// ms check leaves an 850 ms countdown, while a 1500 ms check gives 0 and opens the
				// home screen at once.
				long splashTimeRemaining = Math.max(SPLASH_DELAY - betaRequestTime, 0);
				if (splashTimeRemaining <= 0) {
					startHomeActivity();
				} else {
					startHomeActivityCountdown(splashTimeRemaining);
				}
			});
		} else {
			startHomeActivityCountdown(SPLASH_DELAY);
		}
		ArCoreApk.getInstance().checkAvailability(this);
	}

	private void startHomeActivityCountdown(long delay) {
		new CountDownTimer(delay, 250) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				startHomeActivity();
			}
		}.start();
	}

	private void startHomeActivity() {
		// The countdown and the feature check outlive a splash the user has left or that was
		// recreated; that splash opens nothing.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		startActivity(new Intent().setClass(this, HomeActivity.class));
		// Clears the skip flag that optionNotAvailableClicked sets, so it does not carry into a
		// later check.
		FujifilmApplication.sSettingNotAvailable = false;
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	public void prepAutoNetworkSwitchDialog() {
		/*
		 * Inflate the Dialog.
		 */
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.alert_auto_network_switch, (ViewGroup) getCurrentFocus());
	    
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this).setView(dialogView);
	    sAutoNetworkSwitch = dialogBuilder.create();
	    sAutoNetworkSwitch.setCancelable(false);
	    
	    sAutoNetworkSwitch.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				TextView autoNetworkInfoView = ((TextView) sAutoNetworkSwitch.findViewById(R.id.tv_auto_network_switch_desc));
				String desc = autoNetworkInfoView.getText().toString();
				String preferredSetting = findAutoNetworkString();
				// The description contains the default switch text as a placeholder. It is
				// replaced by the device's own setting name when one is found, and the result is
				// rendered as HTML so the bold coloured markup shows.
				desc = desc.replace(getResources().getText(R.string.default_auto_network_switch_text), preferredSetting);
				autoNetworkInfoView.setText(Html.fromHtml(desc));
			}
	    });
	    
	}
	
	@Override
	protected void onResume() {
	   super.onResume();
	}
	
	@Override
	protected void onPause() {
	    if (sAutoNetworkSwitch != null) {
	        sAutoNetworkSwitch.dismiss();
	    }
	    super.onPause();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	
	public void checkForAutoNetworkSwitch() {
		
	    // Shows the dialog only while the system option is enabled and the user has not reported
	    // it missing; otherwise it goes straight to HomeActivity.
	    if (FujifilmApplication.IsPoorNetworkAvoidanceEnabled(mContext) &&
	            !FujifilmApplication.sSettingNotAvailable) {
			prepAutoNetworkSwitchDialog();
			sAutoNetworkSwitch.show();
		} else {
			startActivity(new Intent().setClass(this, HomeActivity.class));
			FujifilmApplication.sSettingNotAvailable = false;
			finish();
		}
	}
	
	/**
	 * This method looks to see if it can find any strings that match the auto network switches.  If not, it defaults to
	 * the app's default auto network switch text.
	 * @return a String true option name
	 */
	public String findAutoNetworkString() {
		String networkString = getResources().getString(R.string.default_auto_network_switch_text);

		// Setting names are read by key from the system settings package, with "unknown" as the
		// not-found marker. The first key found wins and is wrapped in bold coloured HTML.
		String autoNetSwitch = FujifilmApplication.GetExternalString(mContext, "com.android.settings","wifi_watchdog_connectivity_check", "unknown");
		if (!autoNetSwitch.equals("unknown")) {
			networkString = "<b><font color='#029873'>" + autoNetSwitch + "</b></font color>";
			return networkString;
		}

		String poorNetDetect = FujifilmApplication.GetExternalString(mContext, "com.android.settings", "wifi_poor_network_detection", "unknown");
		if (!poorNetDetect.equals("unknown")) {
			networkString = "<b><font color='#029873'>" + poorNetDetect + "</b></font color>";
			return networkString;
		}

		//We are just using the default String if all else fails.
		return networkString;

	}
	
	public void optionNotAvailableClicked(View v) {
		sAutoNetworkSwitch.dismiss();
		// Setting the flag before re-running the check makes that call take its else branch, so
		// this leads straight to HomeActivity.
		FujifilmApplication.sSettingNotAvailable = true;
		checkForAutoNetworkSwitch();				
	}
	
	public void goToWifiSettings(View v) {
		sAutoNetworkSwitch.dismiss();
		showWifiSettings(mContext);		
	}
	
	public void showAdvancedWifiIfAvailable(Context context) {
		// The settings screen starts only when ActivityExists reports a handler for the intent;
		// otherwise the call does nothing. Because onActivityResult is empty, coming back from it
		// changes nothing here.
		if (FujifilmApplication.ActivityExists(context, new Intent(android.provider.Settings.ACTION_WIFI_IP_SETTINGS))) {
			startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_IP_SETTINGS), ADVANCED_WIFI_REQUEST);
		} 
	}


	public void showWifiSettings(Context context) {
		if (FujifilmApplication.ActivityExists(context, new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS))) {
			startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), WIFI_SETTINGS_REQUEST);
		}
	}
}
