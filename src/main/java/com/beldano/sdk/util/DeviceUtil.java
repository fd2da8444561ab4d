/*
 * Reads the network type, SIM data and device identifiers through AwSDK.mApplication, which must
 * be set before any call. Each reader catches SecurityException and returns a fallback instead of
 * throwing: an empty string for most values, "0" for the IMEIs and "unknow" for the operator name.
 */
package com.beldano.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.beldano.sdk.AwSDK;

/**
 * Device information read through the application context.
 */
public class DeviceUtil {

    public static String GetNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AwSDK.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, or one that is not connected, the result is NONE before the
            // type is looked at.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Mobile subtypes map to generations: the five listed are 2G, LTE is 4G and NR is 5G.
            // Every other subtype, unknown ones included, falls through to 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "3G";
            }
        } catch (SecurityException e) {
            // A missing permission gives an empty string, which differs from the NONE returned for
            // a disconnected device.
            return "";
        }
    }

    public static String getIccId() {
        try {
            return orEmpty(telephony().getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        try {
            return orEmpty(Settings.Secure.getString(AwSDK.mApplication.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            WifiManager wm = (WifiManager) AwSDK.mApplication.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // A null WifiManager or null connection info gives an empty string instead of a
            // NullPointerException.
            return info == null ? "" : orEmpty(info.getMacAddress());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMEI() {
        return imei(0);
    }

    public static String getIMEI_2() {
        return imei(1);
    }

    /**
     * @return the SIM operator's name, "unknow" when there is none
     */
    public static String getProvidersName() {
        try {
            String name = telephony().getSimOperatorName();
            // Null and empty names both become unknow, the same value returned on a
            // SecurityException.
            return name == null || name.isEmpty() ? "unknow" : name;
        } catch (SecurityException e) {
            return "unknow";
        }
    }

    public static String getPackageName() {
        return AwSDK.mApplication.getPackageName();
    }

    // IMEI of a SIM slot, "0" when unavailable
    private static String imei(int slot) {
        try {
            // The slot index picks the SIM: 0 for getIMEI, 1 for getIMEI_2. A null or empty value
            // becomes "0".
            String imei = telephony().getImei(slot);
            return imei == null || imei.isEmpty() ? "0" : imei;
        } catch (SecurityException e) {
            return "0";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AwSDK.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Turns null into an empty string for the identifier readers that use it.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
