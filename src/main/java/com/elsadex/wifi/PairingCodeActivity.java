/*
 * Lets the user type a numeric pairing code to reach a kiosk over a dedicated Wi-Fi network, then
 * hands off to the image-adding screen. On resume it registers Wi-Fi receivers, or first prompts
 * the user to turn off automatic poor-network switching. When Wi-Fi comes up it joins the lab
 * SSID, using a system network request on Android 10+ or by rewriting saved configurations below
 * that, and binds the process to Wi-Fi. Connecting derives a last IP octet from the code and
 * probes each candidate HTTPS address in background tasks; the first success authenticates and
 * opens the next screen. Flags shared by receivers, callbacks and lifecycle methods decide whether
 * onPause tears the lab connection down and restores the earlier networks.
 */
package com.elsadex.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.components.ui.CustomNumericKeyboard;
import com.elsadex.components.ui.EditAccessCode;
import com.elsadex.wifi.utils.Analytics;
import com.elsadex.wifi.utils.ErrorLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class PairingCodeActivity extends FujifilmAppCompatActivityBase {

    /**
     * API level 23 (Android 6.0). It is compared against DEVICE_VERSION to choose
     * bindProcessToNetwork and to decide whether connecting must wait for the process to be bound
     * to Wi-Fi.
     */
    public static final int DEVICE_MARSHMALLOW = 23;

    /**
     * One client is shared by every instance for the authentication request. onCreate sets its
     * timeouts, and ipConnectionSuccess sets its SSL factory before each request.
     */
    private static final AsyncHttpClient AHTTP_CLIENT = new AsyncHttpClient();
    private static final SSLSocketFactory SSL_SOCKET_FACTORY = FujifilmApplication.getSSLFactory();
    /**
     * Used as both the connect timeout and the response timeout, by the shared client and by each
     * probe client in CheckURLTask.
     */
    public static final int CONNECTION_TIMEOUT_MILLIS = 3500;
    /**
     * Request code for the system Wi-Fi settings screen. A RESULT_OK return re-runs
     * checkForAutoNetworkSwitch.
     */
    private static final int WIFI_SETTINGS_REQUEST = 200;
    /**
     * Has the same value as WIFI_SETTINGS_REQUEST, so onActivityResult handles a result from the
     * advanced screen in the same branch.
     */
    private static final int ADVANCED_WIFI_REQUEST = 200;
    private static final String TAG = "PAIRING_CODE_ACTIVITY";
    /**
     * These swipe limits are in density-independent units; the gesture listener scales them to
     * pixels for the current screen.
     */
    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    public static final int DEVICE_VERSION = android.os.Build.VERSION.SDK_INT;
    private static KeyboardView sKeyboardView;

    //Number of candidate kiosk IP addresses that are checked when connecting
    private static int NUM_OF_IP_CONNECTIONS = 0;

    private final Context mContext = this;
    private Button mBtnConnect;
    private EditText mPairingCodeTxt;

    /**
     * Starts from the stored AUTO_CONNECT preference, and onCreate then ANDs it with whether the
     * application can reach the lab network. The hidden tap and swipe gestures flip it and write
     * it back.
     */
    private Boolean mAutoConnectEnabled;
    /**
     * Follows the radio state reported by the Wi-Fi state receiver. It is true only after
     * WIFI_STATE_ENABLED, so connectClicked will not probe while Wi-Fi is still enabling.
     */
    private Boolean mIsWifiEnabled = false;

    private View mSecretView;
    private ActionBar mActionbar;

    /**
     * These dialogs are static, so they outlive an instance; onCreate rebuilds all of them for
     * each new activity.
     */
    private static MaterialDialog sNoWifiDialog;
    private static MaterialDialog sConnectionFailedDialog;
    private static MaterialDialog sConnectDialog;
    private static MaterialDialog sIncorrectPairingCodeDialog;
    private static AlertDialog sHelpDialog;
    /**
     * Set when checkForAutoNetworkSwitch registers the receivers and cleared when onPause
     * unregisters them, so null means not registered.
     */
    private BroadcastReceiver mWifiStateReceiver = null;
    private BroadcastReceiver mNetworkStateReceiver = null;
    private boolean mFirstFocus = true;
    private CustomNumericKeyboard mCustomKeyboard;
    private GestureDetector mGestureDetector;
    private WifiManager mWifiManager;
    private static AlertDialog sAutoNetworkSwitch;
    private SharedPreferences mSettings;
    /**
     * The callback from bindProcessToLabNetWork. Non-null means it is registered and must be
     * unregistered before a new one replaces it.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback = null;
    /**
     * The callback for the Android 10+ request made in connectToSSID; resetWifiNetworks
     * unregisters it.
     */
    private ConnectivityManager.NetworkCallback mAndroidQNetworkCallback = null;
    private ConnectivityManager mConnectivityManager = null;
    /**
     * Holds the quoted SSIDs of saved networks that were current or enabled before connectToSSID
     * disabled them. resetWifiNetworks re-enables these.
     */
    private ArrayList<String> mEnabledNetworks = new ArrayList<>();

    /**
     * When false, onPause leaves the lab connection in place. Successful authentication sets it to
     * false so that opening the next screen does not drop the kiosk link, and each resume sets it
     * back to true.
     */
    private boolean shouldDisconnectFromLabWifi = true;
    /**
     * Set whenever a lab connection is requested. onPause tears down Wi-Fi only while this is
     * true, and resetWifiNetworks clears it.
     */
    private boolean isConnectingToLabWifi = false;
    /**
     * The Wi-Fi state passed in the "WifiState" extra. It decides whether resetWifiNetworks
     * reconnects to the restored networks or switches Wi-Fi back off.
     */
    private boolean wasWifiEnabled = false;
    /**
     * Set once the network callback has bound the process to Wi-Fi. On API 23+, connectClicked
     * starts probing only after this; until then the callback starts it.
     */
    private boolean wifiSwitchComplete = false;
    /**
     * True while the Android 10+ network request is pending. It stops onPause from disconnecting
     * when the system picker covers this screen.
     */
    private boolean isShowingWifiOptionsDialog = false;
    /**
     * Ensures the lab SSID request from the Wi-Fi-enabled broadcast is made only once per creation
     * of the activity.
     */
    private boolean hasSeenWifiOptionsDialog = false;
    /**
     * The code typed at the last connect press. It is kept so the network callback can start
     * probing with it once Wi-Fi is bound, and it is emptied after successful authentication.
     */
    private String pairingCode = "";
    /**
     * Set by the connectivity receiver from the type of the active network. It is used to tell a
     * wrong code apart from a failed link.
     */
    private Boolean isConnectedViaWifi;
    /**
     * Counts the failed probes of the current attempt. When it reaches NUM_OF_IP_CONNECTIONS, the
     * failure dialog is shown.
     */
    private int CONNECTION_FAILURES = 0;
    /**
     * Holds the probes started by the latest connectToKiosk call. They are cancelled when a new
     * attempt starts, when a probe succeeds, or when the connecting dialog is cancelled.
     */
    private ArrayList<CheckURLTask> urlTasks = new ArrayList<>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // On return from Wi-Fi settings the poor-network check runs again, so the receivers get
        // registered if the user turned that option off.
        if (requestCode == WIFI_SETTINGS_REQUEST && resultCode == Activity.RESULT_OK)
        {
            checkForAutoNetworkSwitch();
        }

        // Request code 1 is the image-adding screen started after authentication. A RESULT_OK
        // return restores the user's Wi-Fi setup and closes this screen as well.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            resetWifiNetworks();
            finish();
        }

        // Any returning result clears the typed code so that it is not reused.
        if (mPairingCodeTxt != null)
        {
            mPairingCodeTxt.setText("");
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pairing_code);

        mActionbar = this.getSupportActionBar();
        // Home-as-up is enabled here; onOptionsItemSelected maps it to back.
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        FujifilmApplication App = FujifilmApplication.getInstance();

        //Store reference to the wifi manager
        mWifiManager = App.mWifiManager;

        Intent receivedIntent = this.getIntent();
        wasWifiEnabled = receivedIntent.getBooleanExtra("WifiState", false);
        mSettings = this.getSharedPreferences("FujifilmQA", Context.MODE_PRIVATE);
        mAutoConnectEnabled = mSettings.getBoolean("AUTO_CONNECT", true);

        mBtnConnect = (Button) findViewById(R.id.ac_connect_btn);

        // A 10 dp side margin is converted to pixels for this display, for example 30 px at a
        // density factor of 3.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mBtnConnect.getLayoutParams();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getApplicationContext().getResources().getDisplayMetrics());
        mlp.setMargins(margin, mlp.topMargin, margin, mlp.bottomMargin);

        mBtnConnect.setBackgroundResource(R.drawable.fujifilm_button);
        mBtnConnect.setTypeface(mBtnConnect.getTypeface(), Typeface.BOLD);

        mPairingCodeTxt = (EditText) findViewById(R.id.editxt);

        // Setup the connecting dialog
        sConnectDialog = new MaterialDialog.Builder(this)
                .content(R.string.alert_kiosk_connecting_txt)
                .progress(true, 0).progressIndeterminateStyle(true)
                .widgetColorRes(R.color.primary_color)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops every probe of the current attempt.
                        // A cancelled AsyncTask skips onPostExecute, so these probes neither count
                        // as failures nor report success.
                        for (CheckURLTask task : urlTasks) {
                            task.cancel(true);
                        }
                    }
                }).build();

        //Setup connection failed dialog
        sConnectionFailedDialog = new MaterialDialog.Builder(this)
                .positiveColorRes(R.color.primary_color)
                .positiveText(R.string.txt_btn_retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Retry only dismisses the failure dialogs; the user then presses connect
                        // again.
                        retryClicked(dialog.getContentView());
                    }
                })
                .content(R.string.txt_connection_failed_title)
                .build();

        //Setup incorrect password dialog
        sIncorrectPairingCodeDialog = new MaterialDialog.Builder(this)
                .positiveColorRes(R.color.primary_color)
                .positiveText(R.string.txt_btn_retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        retryClicked(dialog.getContentView());
                    }
                })
                .content(R.string.txt_invalid_pairing_code)
                .build();

        //Setup no wifi dialog
        sNoWifiDialog = new MaterialDialog.Builder(this)
                .positiveColorRes(R.color.primary_color)
                .negativeText(R.string.title_activity_need_help)
                .negativeColorRes(R.color.primary_color)
                .positiveText(R.string.ok_txt)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Hides the keyboard before leaving for the help screen.
                        showHideKeyboard(false);
                        Intent helpIntent = new Intent(getApplication(), NeedHelpActivity.class);
                        startActivity(helpIntent);
                    }
                })
                .content(R.string.alert_no_wifi2)
                .canceledOnTouchOutside(false)
                .build();

        //Create keyboard
        sKeyboardView = (KeyboardView) findViewById(R.id.keyboardView);

        final EditText edittext = (EditText) findViewById(R.id.editxt);
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the keyboard acts like the connect button, but only when some text
                    // is entered. Returning true consumes the action in every case.
                    if (edittext.getText().length() > 0){
                        connectClicked(findViewById(R.id.ac_connect_btn));
                    }
                }
                return true;
            }
        });

        TextView needHelp = (TextView) findViewById(R.id.needHelp);
        String helpTxt = mContext.getString(R.string.spannable_help_txt);
        String txt = needHelp.getText().toString();

        txt = txt + helpTxt;
        SpannableString ss = new SpannableString(txt);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showHideKeyboard(false);
                Intent help_intent = new Intent(getApplication(), NeedHelpActivity.class);
                startActivity(help_intent);
            }
        };

        // The whole combined text, the view's own text followed by the help text, becomes one link
        // that opens the help screen.
        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        needHelp.setText(ss);
        needHelp.setMovementMethod(LinkMovementMethod.getInstance());
        needHelp.setHighlightColor(Color.TRANSPARENT);
        needHelp.setLinkTextColor(ContextCompat.getColor(mContext, R.color.primary_color));

        mPairingCodeTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // The button is disabled when an edit removes all the text without inserting
                // anything, and enabled on any other edit.
                if (after == 0 &&start== 0 && count == s.length()) {
                    // Example: with "12" entered, a backspace gives start 1 and count 1, so the
                    // button stays enabled. A backspace on "1" gives start 0 and count 1, equal to
                    // the length, so the button is disabled. Replacing a selection by typing a
                    // digit has after 1, so the button is enabled.
                    mBtnConnect.setEnabled(false);
                } else {
                    mBtnConnect.setEnabled(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // These timeouts are set again on the static client at each creation. They apply to the
        // authentication request in ipConnectionSuccess.
        AHTTP_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
        AHTTP_CLIENT.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);

        // Built here so that the check made on resume can show it; its text depends on strings
        // read from the settings app.
        prepAutoNetworkSwitchDialog();

        mSecretView = findViewById(R.id.backdoorView);
        // Swipes on the same hidden view go to a second detector, which has its own toggle
        // pattern.
        mGestureDetector = new GestureDetector(this, new FujiGestureDetector());
        mSecretView.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler();
            int numberOfTaps = 0;
            long lastTapTimeMs = 0;
            long touchDownMs = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the swipe detector first and then to the tap counting below.
                mGestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownMs = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacksAndMessages(null);

                        // A press held longer than the tap timeout resets the count.
                        if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
                            //it was not a tap
                            numberOfTaps = 0;
                            lastTapTimeMs = 0;
                            break;
                        }

                        // A tap continues the series only if it comes within the double-tap
                        // timeout of the previous tap; otherwise it starts a new series at 1.
                        if (numberOfTaps > 0
                                && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
                            numberOfTaps += 1;
                        } else {
                            numberOfTaps = 1;
                        }

                        lastTapTimeMs = System.currentTimeMillis();

                        // The tenth quick tap in a row flips auto-connect and persists it with a
                        // synchronous commit. The count is not reset here, so an eleventh quick
                        // tap moves it to 11 and does not flip the setting again.
                        if (numberOfTaps == 10) {
                            mAutoConnectEnabled = !mAutoConnectEnabled;
                            SharedPreferences.Editor editor = getSharedPreferences("FujifilmQA", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("AUTO_CONNECT", mAutoConnectEnabled);
                            editor.commit();

                            if (mAutoConnectEnabled) {
                                Toast.makeText(mContext, "Auto connect Enabled", Toast.LENGTH_SHORT).show();
                                // With auto-connect now on and Wi-Fi already enabled, the lab SSID
                                // is requested at once instead of waiting for a state broadcast.
                                if (mIsWifiEnabled) {
                                    isConnectingToLabWifi = true;
                                    connectToSSID("PhotoLab");
                                }
                            } else {
                                Toast.makeText(mContext, "Auto connect Disabled", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
                return true;
            }
        });

        isConnectedViaWifi = false;
        pairingCode = "";
        wifiSwitchComplete = false;
        hasSeenWifiOptionsDialog = false;
        // The initial candidate count; connectToKiosk replaces it with the length of the list it
        // actually uses.
        NUM_OF_IP_CONNECTIONS = getResources().getStringArray(R.array.ip_address_connections).length;

        //If the network is available and wifi is enabled allow user to enter pairing code
        mAutoConnectEnabled = mAutoConnectEnabled
                & FujifilmApplication.getInstance().canAccessPhotolabNetwork();
        // The code field gets focus when auto-connect is allowed and Wi-Fi is on, or when the
        // current SSID starts with the lab name. Otherwise the no-Wi-Fi dialog is shown.
        if ((mAutoConnectEnabled && mWifiManager.isWifiEnabled()) || getSSID().startsWith("PhotoLab")) {
            mPairingCodeTxt.requestFocus();
        } else {
            sNoWifiDialog.show();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns to the code field whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            if (mPairingCodeTxt != null) {
                mPairingCodeTxt.requestFocus();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        Analytics.tagScreen(TAG);
        // Each resume turns teardown in onPause back on, since a successful authentication turned
        // it off before the next screen opened.
        shouldDisconnectFromLabWifi = true;
        checkForAutoNetworkSwitch();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The auto-switch prompt is not left over a paused screen; checkForAutoNetworkSwitch shows
        // it again on resume if it is still needed.
        sAutoNetworkSwitch.dismiss();
        // Each unregister is wrapped in its own try, so one failure does not skip the others. The
        // fields are nulled so that the next resume registers fresh ones.
        try {
            if (mNetworkCallback != null && mConnectivityManager != null) {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "unregister failed");
        }

        try {
            if (mNetworkStateReceiver != null) {
                unregisterReceiver(mNetworkStateReceiver);
                mNetworkStateReceiver = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "unregister failed");
        }

        try {
            if (mWifiStateReceiver != null) {
                unregisterReceiver(mWifiStateReceiver);
                mWifiStateReceiver = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "unregister failed");
        }

        // The lab connection is torn down only when this screen started one, is not handing off to
        // the image-adding screen, and has no system picker pending. In that case the current
        // network is disabled and disconnected, and resetWifiNetworks then restores the earlier
        // networks or switches Wi-Fi off.
        if (isConnectingToLabWifi && shouldDisconnectFromLabWifi && !isShowingWifiOptionsDialog) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            mWifiManager.disableNetwork(info.getNetworkId());
            mWifiManager.saveConfiguration();
            mWifiManager.disconnect();
            resetWifiNetworks();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }



    // Continue to Connect button
    public void connectClicked( View view ) {
        showHideKeyboard(false);
        // The code is saved before any branch is taken, because the network callback may start
        // probing with it later.
        pairingCode = mPairingCodeTxt.getText().toString();

        // Connecting requires auto-connect, or a current SSID that starts with the lab name.
        if (mAutoConnectEnabled || getSSID().startsWith("PhotoLab")) {
            if (mIsWifiEnabled) {
                sConnectDialog.show();
                //Don't start connecting until switching to LAB network
                if (wifiSwitchComplete || DEVICE_VERSION < DEVICE_MARSHMALLOW) {
                    // Below API 23, probing starts at once. On API 23+ it waits until the process
                    // is bound to Wi-Fi; if binding has not happened yet, only the dialog shows,
                    // and the network callback later calls connectToKiosk with the saved code.
                    connectToKiosk(pairingCode);
                }
            } else if (FujifilmApplication.getInstance().isConnectedToPhotolabWifi()
                        && isConnectedViaWifi){
                // With Wi-Fi not reported as enabled but a lab Wi-Fi link present, the
                // incorrect-code dialog is shown; otherwise the generic connection failure is
                // shown.
                sIncorrectPairingCodeDialog.show();
            } else {
                sConnectionFailedDialog.show();
            }
        } else {
            sNoWifiDialog.show();
        }
    }

    /**
     * Stores the address that answered, then requests the application's auth URL on the shared
     * client with the app's SSL factory. The responses are handled by the callbacks below.
     */
    private void ipConnectionSuccess(final String kioskIP){
        //Save kiosk IP address for use elsewhere in code
        FujifilmApplication.getInstance().setKioskIP(kioskIP);

        //Perform auth. On success continue to adding images.
        String reqURL = FujifilmApplication.getInstance().authUrl;
        AHTTP_CLIENT.setSSLSocketFactory(SSL_SOCKET_FACTORY);

        AHTTP_CLIENT.get(reqURL, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] response, Throwable e) {
                //Failed to connect - based on error returned, change view accordingly
                sConnectDialog.dismiss();
                // A 401 from the kiosk means the pairing code was rejected.
                if (responseCode == 401) {
                    sIncorrectPairingCodeDialog.show();
                } else {
                    // Any other failure is shown as a wrong code while the device is still on lab
                    // Wi-Fi, since the link itself works. Otherwise it is shown as a connection
                    // failure and the error is logged.
                    if (FujifilmApplication.getInstance().isConnectedToPhotolabWifi() && isConnectedViaWifi){
                        sIncorrectPairingCodeDialog.show();
                    } else {
                        sConnectionFailedDialog.show();
                        ErrorLogger.logError(e);
                    }
                }
            }

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] response) {
                sConnectDialog.dismiss();
                //Successfully connected!
                switch(responseCode) {

                    // A 200 hands the connection to the image-adding screen. Teardown on pause is
                    // turned off, and the code is cleared so that a later network callback will
                    // not probe again. The result comes back under request code 1.
                    case 200:
                        shouldDisconnectFromLabWifi = false;
                        pairingCode = "";
                        Analytics.tagEvent(0);
                        Intent intent = new Intent(mContext, AddImagesActivity.class);
                        startActivityForResult(intent, 1);
                        return;
                    // A 501 only closes the progress dialog, with no further message.
                    case 501:
                        return;
                }

                //Otherwise alert the user that their pairing code is invalid.
                sIncorrectPairingCodeDialog.show();
            }
        });
    }

    //The following method can be used to force a connection to a given SSID
    // if the network is open so the user isn't required to input a password.
    public void connectToSSID(final String SSID){

        // Nothing is done when the device is already on the requested SSID. A null or empty result
        // from getSSID does not match a non-empty SSID.
        String currentSSID = getSSID();
        if (currentSSID != null && currentSSID.equals(SSID)) {
            return;
        }

        // From Android 10 a network request with an SSID specifier is used instead of editing
        // saved configurations. Removing NET_CAPABILITY_INTERNET lets a network without internet
        // access satisfy the request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            WifiNetworkSpecifier specifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsid(SSID)
                            .build();

            NetworkRequest request =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .setNetworkSpecifier(specifier)
                            .build();

            mAndroidQNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    isShowingWifiOptionsDialog = false;
                    Log.d(TAG, "Connected to "+ SSID + "!");
                }

                @Override
                public void onUnavailable() {
                    isShowingWifiOptionsDialog = false;
                    Log.d(TAG, "NOT Connected to "+ SSID + "!");
                }
            };

            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The flags are set before the request, because the system picker it brings up may
            // pause this activity.
            isShowingWifiOptionsDialog = true;
            hasSeenWifiOptionsDialog = true;

            mConnectivityManager.requestNetwork(request, mAndroidQNetworkCallback);
        } else {

            // Saved configurations store SSIDs in double quotes, so an SSID of Lab is matched as
            // "Lab".
            String qualified = "\"" + SSID + "\"";

            int existingNetworkId = -1;
            List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();
            if (configList != null) {

                // Each saved entry for the target SSID is removed. If the system refuses and the
                // entry allows KeyMgmt.NONE (bit 0, an open network), that entry is reused. Each
                // other network is disabled, and those that were current or enabled are recorded
                // first.
                for(WifiConfiguration WC: configList) {
                    if( WC.SSID != null && WC.SSID.equals(qualified)) {
                        boolean wasRemoved = mWifiManager.removeNetwork(WC.networkId);
                        if (!wasRemoved) {
                            // If the wifi wasn't dynamic (it was set from wpa_supplicant,
                            // then we may need to use it)
                            if (WC.allowedKeyManagement.get(0)) {
                                existingNetworkId = WC.networkId;
                            }
                        }
                        continue;
                    }

                    Integer wifiStatus = WC.status;
                    if (wifiStatus == WifiConfiguration.Status.CURRENT || wifiStatus == WifiConfiguration.Status.ENABLED) {
                        mEnabledNetworks.add(WC.SSID);
                    }
                    mWifiManager.disableNetwork(WC.networkId);
                }
            }

            mWifiManager.saveConfiguration();

            // Without a reusable entry, a new open configuration is added. enableNetwork with true
            // disables the other networks and attempts to connect. If addNetwork returns -1,
            // nothing is enabled.
            if (existingNetworkId == -1) {
                WifiConfiguration conf = new WifiConfiguration();
                conf.SSID = qualified;
                conf.status = WifiConfiguration.Status.ENABLED;
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                int networkId = mWifiManager.addNetwork(conf);

                if (networkId > -1)
                    mWifiManager.enableNetwork(networkId, true);

            } else {
                mWifiManager.enableNetwork(existingNetworkId, true);

            }
            // The configuration is saved and a reconnect is triggered so the change takes effect.
            mWifiManager.saveConfiguration();
            mWifiManager.reconnect();
        }
    }

    /**
     * Undoes the changes made by connectToSSID. It re-enables the recorded networks without
     * disabling the others, then reconnects if Wi-Fi was on when the screen opened, or switches
     * Wi-Fi off otherwise. If the configuration list is null, the method returns before any of
     * that.
     */
    public void resetWifiNetworks() {
        isConnectingToLabWifi = false;
        if (!mEnabledNetworks.isEmpty()) {
            List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();

            if (configList == null) {
                return;
            }

            for (int i = 0; i < configList.size(); i++){
                 if (mEnabledNetworks.contains(configList.get(i).SSID)){
                     WifiConfiguration WC = configList.get(i);
                     mWifiManager.enableNetwork(WC.networkId, false);
                 }
             }
        }

        if (wasWifiEnabled) {
            mEnabledNetworks.clear();
            mWifiManager.saveConfiguration();
            mWifiManager.reconnect();
        } else {
            mWifiManager.setWifiEnabled(false);
        }

        // The catch covers calls where no Android 10 request was ever made, so the manager or
        // callback field is still null.
        try {
            mConnectivityManager.unregisterNetworkCallback(mAndroidQNetworkCallback);
        } catch (Exception e) {
            Log.d(TAG, "unregister failed");
        }
    }

    /**
     * Requests any Wi-Fi network and, through the callback, binds the process to it so the kiosk
     * probes go over Wi-Fi. It runs on each Wi-Fi-enabled broadcast and does nothing below API 23.
     */
    public void bindProcessToLabNetWork(){
        if (DEVICE_VERSION >= DEVICE_MARSHMALLOW) {
            NetworkRequest.Builder request = new NetworkRequest.Builder();
            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest theRequest = request.build();
            // The callback of an earlier broadcast is replaced rather than left registered.
            if (mNetworkCallback != null) {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            }
            createNetworkCallback();
            mConnectivityManager.registerNetworkCallback(theRequest, mNetworkCallback);
        }
    }

    // The pairing code modulo 255 gives the last octet of the kiosk's IP address.
    // Each candidate address is checked on the kiosk port.
    private void connectToKiosk(String pairingKey) {


        // Probes left from an earlier attempt are cancelled, so their results cannot touch this
        // attempt's counter or dialogs.
        for (CheckURLTask task : urlTasks) {
            task.cancel(true);
        }

        CONNECTION_FAILURES = 0;
        urlTasks = new ArrayList<>();

        final String pairingCode = pairingKey;

        //Give the connection a slight buffer to stabilize.
        final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        // After 800 ms the attempt goes ahead only if the connecting dialog is still showing, so a
        // cancel during the delay aborts it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sConnectDialog.isShowing()) {
                    // The code must be all digits, or parseInt throws NumberFormatException. For
                    // example, 1234 % 255 gives 214.
                    int numericPin = Integer.parseInt(pairingCode);

                    FujifilmApplication.getInstance().setPairingCode(numericPin);

                    int lastOctet = numericPin % 255;

                    //Check each possible url until we find a successful connection.
                    String[] ipAddresses = getIpAddresses();
                    NUM_OF_IP_CONNECTIONS = ipAddresses.length;
                    for (String ip_address : ipAddresses) {
                        String ipaddrOnly = ip_address.substring(0, ip_address.lastIndexOf('.'));
                        String fullAddress = String.format("https://%s.%s:%d", ipaddrOnly, lastOctet, 8443);
                        CheckURLTask task = new CheckURLTask();
                        urlTasks.add(task);
                        // execute() uses AsyncTask's default serial executor, so the candidates
                        // are tried one after another in array order.
                        task.execute(fullAddress);

                    }

                }
            }
        }, 800);
    }

    /**
     * Builds the callback registered by bindProcessToLabNetWork. It also fetches the connectivity
     * manager that bindProcessToLabNetWork and onPause use afterwards.
     */
    private void createNetworkCallback(){
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                boolean didConnect;
                if (PairingCodeActivity.DEVICE_VERSION >= PairingCodeActivity.DEVICE_MARSHMALLOW) {
                    // Binding routes this process's sockets over the given Wi-Fi network. Only
                    // when binding succeeds is the switch marked complete and, if a code is
                    // waiting, probing started.
                    didConnect = mConnectivityManager.bindProcessToNetwork(network);
                } else {
                    didConnect = ConnectivityManager.setProcessDefaultNetwork(network);
                }
                if (didConnect) {
                    wifiSwitchComplete = true;
                    if (!pairingCode.isEmpty()) {
                        // The probes and their counters belong to the main thread.
                        runOnUiThread(() -> connectToKiosk(pairingCode));
                    }
                }
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {}

            @Override
            public void onLost(Network network) {

            }
        };
    }

    /**
     * Returns an empty array when there is no SSID, the device's own address on one specific
     * network, and the configured list otherwise, which includes the case of an empty SSID.
     */
    public String[] getIpAddresses(){
        //Return pre-set array of possible IPs
        String SSID = getSSID();
        if (SSID == null) {
            return new String[0];
        }

        if (SSID.equals("FSSDROCHWAP")) {
            int ip_addr = mWifiManager.getConnectionInfo().getIpAddress();

            // getIpAddress packs the address low byte first, so 0x0501A8C0 gives 192.168.1.5.
            String ip_address = String.format("%d.%d.%d.%d", (ip_addr & 0xff), (ip_addr >> 8 & 0xff),(ip_addr >> 16 & 0xff),(ip_addr >> 24 & 0xff));
            String[] arrayIP = {ip_address};
            // Keeps the failure threshold in step with the single candidate.
            NUM_OF_IP_CONNECTIONS = 1;
            return arrayIP;
        } else {
            return getResources().getStringArray( R.array.ip_address_connections);
        }
    }

    // Returns the SSID of the connected network or an empty string if not connected
    public String getSSID()
    {
        // Returns an empty string when the Wi-Fi link is in none of the states below. Otherwise it
        // returns the SSID without its surrounding quotes, or null if WifiInfo reports none.
        String cleanSSID = "";
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.DetailedState state = networkInfo.getDetailedState();

        // A connection that is still being set up also counts, judged either by the NetworkInfo
        // state or by the supplicant state.
        if( state == NetworkInfo.DetailedState.CONNECTING ||
                state == NetworkInfo.DetailedState.AUTHENTICATING ||
                state == NetworkInfo.DetailedState.CONNECTED ||
                state == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                state == NetworkInfo.DetailedState.VERIFYING_POOR_LINK ||
                state == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK ||
                isSupplicantStateConnecting(mWifiManager.getConnectionInfo().getSupplicantState())) {

            String ssid = mWifiManager.getConnectionInfo().getSSID();
            if( ssid != null )
            {
                if( ssid.length() > 0 && ssid.startsWith("\"") && ssid.endsWith("\"") )
                {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
            cleanSSID = ssid;
        }

        return cleanSSID;
    }

    /**
     * True for the supplicant states from authentication through a completed handshake.
     */
    private boolean isSupplicantStateConnecting(SupplicantState state)
    {
        switch(state)
        {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED:
                return true;
            default:
                return false;
        }
    }

    // Loads the help alert dialog
    public void loadHelp(){

        //Get appropriate window size for dialog
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        //Use the layout inflater to generate the view for the dialog
        LayoutInflater inflater = this.getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.alert_getting_started_layout, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        sHelpDialog = mBuilder.create();
        sHelpDialog.setView(dlgView, 0, 0, 0, 0);

        sHelpDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimationStyle;
        sHelpDialog.setCancelable(false);
    }

    public void getStartedClicked(View view) {
        sHelpDialog.dismiss();
    }


    // Handle retry button click for SSID and invalid token
    public void retryClicked( View view ) {
        // Either failure dialog may be the one showing, so both are dismissed.
        sConnectionFailedDialog.dismiss();
        sIncorrectPairingCodeDialog.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while the access-code view has focus brings up the soft keyboard, before the
        // touch is passed on.
        View v = getCurrentFocus();
        if(v instanceof EditAccessCode) {
            showHideKeyboard(true);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * True when the raw screen point lies strictly inside the view's on-screen bounds; points on
     * an edge count as outside.
     */
    private boolean isTouchInsideView(final MotionEvent ev, final View currentFocus) {
        int[] loc = new int[2];
        currentFocus.getLocationOnScreen(loc);
        return (ev.getRawX() > loc[0]
                && ev.getRawY() > loc[1]
                && ev.getRawX() < (loc[0] + currentFocus.getWidth())
                && ev.getRawY() < (loc[1] + currentFocus.getHeight()));
    }


    @Override
    public void onStop() {
        // Removes the listener, which holds a reference back to this activity.
        if (mSecretView != null) {
            mSecretView.setOnTouchListener(null);
        }
        super.onStop();
    }


    public void createNewwBroadCastReceivers() {
        // Create broadcast receivers
        mNetworkStateReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // Check if the active network is WiFi
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();

                if (activeNetworkInfo != null) {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        isConnectedViaWifi = true;
                    } else {
                        isConnectedViaWifi = false;
                    }
                } else {
                    isConnectedViaWifi = false;
                }
            }
        };

        // Handles the radio state. Disabled or unknown, with auto-connect on, tries to turn Wi-Fi
        // on and shows the no-Wi-Fi dialog if that call fails. Enabled requests the lab SSID once
        // and binds the process to Wi-Fi.
        mWifiStateReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)){
                    case WifiManager.WIFI_STATE_DISABLED:
                        mIsWifiEnabled = false;
                        if (mAutoConnectEnabled){
                            boolean success = mWifiManager.setWifiEnabled(true);
                            if (!success) {
                                sNoWifiDialog.show();
                            }
                        }
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        mIsWifiEnabled = false;
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        mIsWifiEnabled = false;
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        mIsWifiEnabled = true;
                        if (mAutoConnectEnabled && !hasSeenWifiOptionsDialog) {
                            isConnectingToLabWifi = true;
                            connectToSSID("PhotoLab");
                        }

                        bindProcessToLabNetWork();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        mIsWifiEnabled = false;
                        if (mAutoConnectEnabled){
                            boolean success = mWifiManager.setWifiEnabled(true);
                            if (!success) {
                                sNoWifiDialog.show();
                            }
                        }
                        break;
                }
            }
        };
    }

    public void prepAutoNetworkSwitchDialog() {

        LayoutInflater inflater = this.getLayoutInflater();
        // Inflates the prompt, then replaces the layout's placeholder text with the setting name
        // from findAutoNetworkString, rendered as HTML.
        View dlgView = inflater.inflate(R.layout.alert_auto_network_switch, (ViewGroup) getCurrentFocus());
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        sAutoNetworkSwitch = mBuilder.setView(dlgView).create();
        sAutoNetworkSwitch.setCancelable(false);
        TextView sAutoNetworkSwitchDescTxt  = (TextView) dlgView.findViewById(R.id.tv_auto_network_switch_desc);
        sAutoNetworkSwitchDescTxt.setText(Html.fromHtml(sAutoNetworkSwitchDescTxt.getText().toString().replace(getResources().getText(R.string.default_auto_network_switch_text), findAutoNetworkString())));
    }

    public void checkForAutoNetworkSwitch() {
           // Receivers are registered only when the system's poor-network avoidance is off, or the
           // user has said the option is missing. Otherwise the prompt asks the user to change it
           // first.
           if (!FujifilmApplication.IsPoorNetworkAvoidanceEnabled(mContext) || FujifilmApplication.sSettingNotAvailable) {
               // These receivers are registered on every resume and unregistered in onPause, so
               // the two calls must stay paired. A pair already registered since the last pause
               // (on return from Wi-Fi settings) is kept, so no second pair goes over the first.
               if (mWifiStateReceiver != null) {
                   return;
               }
               createNewwBroadCastReceivers();
               // WIFI_STATE_CHANGED_ACTION is sticky, so registering delivers the current radio
               // state at once; that sets mIsWifiEnabled and may start the lab switch.
               registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
               registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
           } else {
               sAutoNetworkSwitch.show();
           }
    }

    /**
     * Prefers the settings app's own label for the option, trying two resource names and falling
     * back to this app's default string. "unknown" marks a resource that was not found.
     */
    public String findAutoNetworkString() {
        String returnString = getResources().getString(R.string.default_auto_network_switch_text);
        String strFromExternalApk = FujifilmApplication.GetExternalString(mContext, "com.android.settings" ,"wifi_watchdog_connectivity_check", "unknown");
        if (!strFromExternalApk.equals("unknown")) {
            returnString = "<b><font color='#029873'>"+strFromExternalApk+"</b></font color>";
            return returnString;
        }
        strFromExternalApk = FujifilmApplication.GetExternalString(mContext, "com.android.settings" ,"wifi_poor_network_detection", "unknown");
        if (!strFromExternalApk.equals("unknown")) {
            returnString = "<b><font color='#029873'>"+strFromExternalApk+"</b></font color>";
            return returnString;
        }
        return returnString;
    }



    public void optionNotAvailableClicked(View view) {
        sAutoNetworkSwitch.dismiss();
        // Records for the whole process that the option cannot be changed, so later checks
        // register receivers instead of prompting.
        FujifilmApplication.sSettingNotAvailable = true;
        checkForAutoNetworkSwitch();
    }

    public void goToWifiSettings(View view) {

        sAutoNetworkSwitch.dismiss();
        // The result comes back to onActivityResult, which runs the check again.
        showWifiSettings(mContext);

    }

    public void showAdvancedWifiIfAvailable(Context context){
        // Opens advanced Wi-Fi settings only if some activity handles that intent.
        if (FujifilmApplication.ActivityExists(context, new Intent(Settings.ACTION_WIFI_IP_SETTINGS))) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_IP_SETTINGS), ADVANCED_WIFI_REQUEST);
        }
    }

    private void showHideKeyboard(Boolean show) {

        // Acts on the currently focused view and does nothing when there is none.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        if (imm != null && view != null) {
            if (show) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void showWifiSettings(Context context){
        if (FujifilmApplication.ActivityExists(context, new Intent(Settings.ACTION_WIFI_SETTINGS))) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), WIFI_SETTINGS_REQUEST);
        }
    }

    @Override
    public boolean createOptionsMenu() {
        return true;
    }

    @Override
    public String getTag() {
        return (TAG);
    }

    /**
     * Probes one URL on a background thread and reports in onPostExecute on the main thread. The
     * first success cancels the other probes and authenticates; each failure counts toward the
     * attempt's threshold.
     */
    private class CheckURLTask extends AsyncTask<String, Void, Boolean> {
        String ip;
        Boolean success;

        @Override
        protected Boolean doInBackground(String... urls) {
            ip = urls[0];
            success = false;
            // SyncHttpClient runs the request and its callbacks on this thread, so success is set
            // before the return below.
            final SyncHttpClient ACHECK_URL_CLIENT = new SyncHttpClient();
            ACHECK_URL_CLIENT.setSSLSocketFactory(SSL_SOCKET_FACTORY);
            ACHECK_URL_CLIENT.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
            ACHECK_URL_CLIENT.setTimeout(CONNECTION_TIMEOUT_MILLIS);
            ACHECK_URL_CLIENT.get(ip, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int httpStatus, Header[] headers, byte[] response) {
                    success = true;
                }

                @Override
                public void onFailure(int httpStatus, Header[] headers, byte[] response, Throwable error) {
                    success = false;
                }
            });
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                for (CheckURLTask task : urlTasks) {
                    task.cancel(true);
                }

                int portLoc = ip.lastIndexOf(":");
                int ipLoc = ip.lastIndexOf("/");
                if (portLoc >= 0 && ipLoc >= 0) {
                    ip = ip.substring(ipLoc + 1, portLoc);
                } else if (portLoc >= 0) {
                    ip = ip.substring(0, portLoc);
                } else if (ipLoc >= 0) {
                    ip = ip.substring(ipLoc + 1);
                }
                ipConnectionSuccess(ip);
            } else {
                // Example with three candidates: the failures count 1, 2, 3, and the third one
                // shows the failure dialog.
                CONNECTION_FAILURES++;

                if (CONNECTION_FAILURES >= NUM_OF_IP_CONNECTIONS) {
                    // If all connection attempts have failed
                    try {
                        // BadTokenException is ignored for the case where the activity's window is
                        // already gone when the last probe ends.
                        sConnectDialog.dismiss();
                        sConnectionFailedDialog.show();
                    } catch (android.view.WindowManager.BadTokenException e) {

                    }

                }
            }
        }
    }

    private class FujiGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private int REL_SWIPE_MIN_DISTANCE;
        private int REL_SWIPE_MAX_OFF_PATH;
        private int REL_SWIPE_THRESHOLD_VELOCITY;
        List<String> queue = new ArrayList<>();
        int count = 0;

        public FujiGestureDetector() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Converts dp to pixels; for example, 80 at 480 dpi gives 240 px.
            REL_SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
            REL_SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
            REL_SWIPE_THRESHOLD_VELOCITY = (int) (SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Too much vertical travel means the gesture is not treated as a horizontal swipe.
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                    return false;
                if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    if (queue != null){
                        if (queue.isEmpty()){
                            queue.add("left");
                            count++;
                        } else if (queue.get(queue.size() - 1).equals("right")){
                            count++;
                            queue.add("left");
                        } else {
                            queue.clear();
                            count = 0;
                        }
                    }
                }  else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    if (queue != null){
                        if (queue.isEmpty()){
                            count = 0;
                        } else if (queue.get(queue.size() - 1).equals("left")){
                            count++;
                            queue.add("right");
                        } else {
                            queue.clear();
                            count = 0;
                        }
                    }
                }
                // Only left, right, left counts: the three swipes take count to 1, 2 and 3, and
                // the joined queue reads leftrightleft. A repeated direction clears the queue, and
                // a right swipe on an empty queue is ignored.
                if (count == 3) {
                    if (TextUtils.join("", queue).equals("leftrightleft")){
                        // Flips and persists auto-connect the same way the ten-tap gesture does.
                        mAutoConnectEnabled = !mAutoConnectEnabled;
                        SharedPreferences.Editor editor = getSharedPreferences("FujifilmQA", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("AUTO_CONNECT", mAutoConnectEnabled);
                        editor.commit();

                        if (mAutoConnectEnabled) {
                            Toast.makeText(mContext, "Auto connect Enabled", Toast.LENGTH_SHORT).show();
                            if (mIsWifiEnabled) {
                                isConnectingToLabWifi = true;
                                connectToSSID("PhotoLab");
                            }
                        } else {
                            Toast.makeText(mContext, "Auto connect Disabled", Toast.LENGTH_SHORT).show();
                        }
                    }
                    count = 0;
                    queue.clear();
                }
            } catch (Exception e) {
            }
            // Exceptions, such as a null first event, are swallowed, and the fling is always
            // reported as unhandled.
            return false;
        }
    }
}
