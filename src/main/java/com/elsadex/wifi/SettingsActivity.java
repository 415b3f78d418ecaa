/*
 * Settings screen whose public handlers each take a View and open another screen: about, privacy,
 * terms, FAQ, help, tracking opt-out, a mail composer, the app store listing or a licenses dialog.
 * The action bar's home arrow acts as Back, and no options menu is shown.
 */
package com.elsadex.wifi;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elsadex.wifi.utils.Analytics;

import de.psdev.licensesdialog.LicensesDialogFragment;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public class SettingsActivity extends FragmentActivity {
	
	/*
	 * CONSTANTS
	 */
	private static final String TAG = "SETTINGS_ACTIVITY";
	
	/*
	 * VARIABLES
	 */
	private ActionBar mActionBar;
		
	/*
	 * PROTECTED METHODS
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		mActionBar = getActionBar();
        // Home-as-up adds the arrow that onOptionsItemSelected handles as android.R.id.home.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
	}

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.tagScreen(TAG);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// False keeps the options menu hidden.
    	return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
        	super.onBackPressed();
            return true;
        }
	    return super.onOptionsItemSelected(item);
	}
	
	
	/*
	 * PUBLIC METHODS
	 */
    public void aboutClicked(View v) {
        startActivity(new Intent(getApplication(), AboutActivity.class));
    }
    
    public void contactUsClicked(View v) {
        // The address and the subject are both percent-encoded, so characters such as spaces or a
        // question mark survive inside the mailto URI.
        String subject = getResources().getString(R.string.settings_contact_us_subject);
        String email = getResources().getString(R.string.settings_contact_us_email);
    	
        /* Create the Intent */
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");

        /* Fill it with Data */
        emailIntent.setData(Uri.parse("mailto:" + Uri.encode(email)
                + "?subject=" + Uri.encode(subject)));
        // Together these flags start the mail app as a separate new task rather than inside this
        // one.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        /* Send it off */
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ignored) {
            // no mail app on this device
        }
    }
    
    public void privacyPolicyClicked(View v){
    	startActivity(new Intent(getApplication(), PrivacyPolicyActivity.class));
    }
    
    public void termsandConditonsClicked(View v){
    	startActivity(new Intent(getApplication(), TermsAndConditionsActivity.class));
    }
    
    public void faqClicked(View v){
    	startActivity(new Intent(getApplication(), FAQActivity.class));
    }
    
    public void helpClicked(View v){
    	startActivity(new Intent(getApplication(), NeedHelpActivity.class));
    }
    
    public void optOutClicked(View v){
    	startActivity(new Intent(getApplication(), GoogleAnalyticsTrackingActivity.class));
    }

    public void showNoticesClicked(View v){
        // Three notices are listed: two under the Apache 2.0 license and one with no license
        // object. The dialog shows short summaries instead of full license texts and also adds the
        // dialog library's own notice.
        final Notices notices = new Notices();
        notices.addNotice(new Notice("Universal Image Loader", "", "Copyright 2011-2015 Alex Sample", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Android Asynchronous Http Client", "", "Sam Example", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Shutterstock.com", "", "Images used under license from Shutterstock.com", null));
        final LicensesDialogFragment fragment = new LicensesDialogFragment.Builder(this)
                .setNotices(notices)
                .setShowFullLicenseText(false)
                .setIncludeOwnLicense(true)
                .setThemeResourceId(R.style.License_Dialog_Theme)
                .build();

        // A null tag is passed, so the fragment is shown without one.
        fragment.show(getSupportFragmentManager(), null);
    }

    public void rateAppClicked(View v) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);

        // The market scheme with this package name asks an installed store app to open the
        // listing. If no app handles it, the exception below is ignored and nothing happens.
        marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException ignored) {
            // no app store on this device
        }
    }
}
