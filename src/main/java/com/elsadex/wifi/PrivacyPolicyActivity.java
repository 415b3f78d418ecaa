/*
 * Shows the privacy policy in a WebView that loads the address held in the privacy_policy_path
 * string resource, with JavaScript on and the cache bypassed. The screen is tagged for analytics
 * on every resume, the action bar's home arrow acts as Back, and no options menu is shown.
 */
package com.elsadex.wifi;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elsadex.wifi.utils.Analytics;

public class PrivacyPolicyActivity extends Activity{
	
	/*
	 * CONSTANTS 
	 */
	private static final String TAG = "PRIVACY_POLICY_ACITIVITY";
	
	/*
	 * VARIABLES
	 */
	private ActionBar mActionbar;
	
	
	/*
	 * PROTECTED METHODS
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_privacy_policy);
        
        mActionbar = getActionBar();
        // The home-as-up flag adds the arrow whose press reaches onOptionsItemSelected as
        // android.R.id.home.
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        
        /*
         * Enable Webview JavaScript and disable caching
         */
        WebView webView = (WebView) findViewById(R.id.privacy_policy_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(getString(R.string.privacy_policy_path));
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Analytics.tagScreen(TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning false keeps the options menu from being displayed.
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

}
