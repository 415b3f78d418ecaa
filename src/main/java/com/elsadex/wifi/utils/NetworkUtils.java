/*
 * Static helpers that read the device's connectivity state. One reports whether any active network
 * is connected. The other reports whether the wifi link is up or coming up with an SSID starting
 * with PhotoLab, combining the wifi DetailedState from ConnectivityManager with the supplicant
 * state from the application's shared WifiManager.
 */
package com.elsadex.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import com.elsadex.wifi.FujifilmApplication;

public class NetworkUtils {
    private NetworkUtils() {}

    /**
     * Checks if an active network connection is available.
     * 
     * @param context
     * @return true if an active networks connection is available, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return false;
        }

        NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    
    /**
     * Checks if connected to PhotoLabs
     * 
     * @param context
     * @return true if connected to PhotoLabs wifi network, false otherwise
     */
    public static boolean isOnPhotoLab(Context context) {
        
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return false;
        }

        // Detailed state of the wifi network specifically, not of whichever network is currently
        // active.
        NetworkInfo.DetailedState state = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState();      	
        FujifilmApplication appInstance = FujifilmApplication.getInstance();
		
		WifiInfo wifiInfo = appInstance.mWifiManager.getConnectionInfo();
		
		// SSID is only read while wifi is connecting or connected
		String connectedSsid  = ""; 
		// Either a connecting or connected detailed state, or a supplicant state accepted by
		// isSupplicantStateConnecting, is enough to read the SSID.
		if	(
				(state == NetworkInfo.DetailedState.CONNECTING) || 
				(state == NetworkInfo.DetailedState.AUTHENTICATING) || 
				(state == NetworkInfo.DetailedState.CONNECTED) ||
				(state == NetworkInfo.DetailedState.OBTAINING_IPADDR) ||
				(state == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) ||
				(state == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) ||
				isSupplicantStateConnecting(wifiInfo.getSupplicantState())				
			)
		{				
				connectedSsid = wifiInfo.getSSID();	      
		}
		
		// getSSID wraps UTF-8 names in double quotes, so "PhotoLab12" becomes PhotoLab12 and the
		// prefix test below can match.
		if (connectedSsid != null && connectedSsid.length() > 0 
				&& connectedSsid.startsWith("\"") && connectedSsid.endsWith("\""))
		{
			// remove starting and ending quotes
			connectedSsid = connectedSsid.substring(1, connectedSsid.length() - 1);
		}
				
		// The prefix test is case-sensitive; when no SSID was read, the empty string fails it and
		// the result is false.
		return (connectedSsid != null) && (connectedSsid.startsWith("PhotoLab"));
    }
    
	/**
	 * Treats supplicant states from authentication through COMPLETED as connecting or connected.
	 */
	private static boolean isSupplicantStateConnecting(SupplicantState state)
	{
		boolean isConnecting = false;
		switch(state)
		{
		case AUTHENTICATING:
		case ASSOCIATING:
		case ASSOCIATED:
		case FOUR_WAY_HANDSHAKE:
		case GROUP_HANDSHAKE:
		case COMPLETED:
		{

			isConnecting = true;
			break;
		}
		case DISCONNECTED:
		case INTERFACE_DISABLED:
		case INACTIVE:
		case SCANNING:
		case DORMANT:
		case UNINITIALIZED:
		case INVALID:
			isConnecting = false;
			break;
		// Any other value keeps the default false.
		default:
			
			break;
		
		}
		return isConnecting;
	}
}
