/*
 * Static helpers grouped by use. Empty tests strings and collections for null or empty. Package
 * reads the app version and tests whether packages are installed. App launches an app or the
 * browser. The check methods validate phone, code, password and alias; each toasts its hint
 * through ToastUtil when the input fails and returns the result, so callers only need to return.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.beldano.sdk.AwSDK;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input checks, emptiness, installed packages and browser helpers.
 */
public class Kits {

    public static class Empty {
        public static boolean check(String s) {
            return s == null || s.isEmpty();
        }

        public static boolean check(Collection<?> c) {
            return c == null || c.isEmpty();
        }
    }

    public static class Package {
        public static String getVersionName() {
            try {
                // A missing package, or a null versionName, gives an empty string.
                String name = AwSDK.mApplication.getPackageManager()
                        .getPackageInfo(AwSDK.mApplication.getPackageName(), 0).versionName;
                return name == null ? "" : name;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        public static boolean isWXInstalled() {
            return isInstalled("com.tencent.mm");
        }

        public static boolean isAliPayInstalled() {
            return isInstalled("com.eg.android.AlipayGphone");
        }

        /**
         * An absent package makes getPackageInfo throw NameNotFoundException, which becomes false.
         */
        private static boolean isInstalled(String packageName) {
            try {
                AwSDK.mApplication.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    public static class App {
        public static void openBrowser(Activity activity, String url) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                LogTool.e(e);
            }
        }

        /**
         * Starts the installed app, otherwise opens the url in the browser.
         */
        public static void startApplication(Activity activity, String packageName, String url) {
            // A null or empty packageName skips the lookup. When there is no launch intent and the
            // url is empty too, nothing happens.
            Intent launch = Empty.check(packageName) ? null
                    : activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                activity.startActivity(launch);
            } else if (!Empty.check(url)) {
                openBrowser(activity, url);
            }
        }
    }

    public static boolean checkPhone(String phone) {
        // Accepts exactly 11 digits starting with 1: 13812345678 passes, while 23812345678 and any
        // 10-digit number fail.
        return check(phone != null && phone.matches("1\\d{10}"), "Please enter a valid 11-digit phone number");
    }

    public static boolean checkVerifyCode(String code) {
        // Four to six digits pass: 1234 and 123456 pass, 123 and 12a4 fail.
        return check(code != null && code.matches("\\d{4,6}"), "Please enter the 4-6 digit verification code");
    }

    public static boolean checkPW(String pw) {
        // Length counts characters of any kind, spaces included, so 6 to 20 of them pass.
        return check(pw != null && pw.length() >= 6 && pw.length() <= 20, "Password must be 6-20 characters");
    }

    public static boolean checkAccountAlias(String alias) {
        // A whitespace-only alias fails, but the 12-character limit applies to the untrimmed
        // length.
        return check(alias != null && !alias.trim().isEmpty() && alias.length() <= 12, "Alias must be 1-12 characters");
    }

    // Toasts the hint when the input is bad
    private static boolean check(boolean ok, String hint) {
        if (!ok) {
            ToastUtil.toast(hint);
        }
        return ok;
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Same year and same day of year, both in the default time zone, counts as today.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Sets the query parameter key of url to value, adding it when missing.
     */
    public static String changeParamForKey(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        String pair = key + "=" + (value == null ? "" : value);
        // The key is quoted so regex characters in it match literally, and the old value ends at &
        // or #. For url a?x=1&k=2, key k and value 9, the result is a?x=1&k=9.
        Matcher m = Pattern.compile("([?&])" + Pattern.quote(key) + "=[^&#]*").matcher(url);
        if (m.find()) {
            return url.substring(0, m.start()) + m.group(1) + pair + url.substring(m.end());
        }
        // With no match the pair is appended after & when the url already contains ?, otherwise
        // after ?: a becomes a?k=9. A null value gives k=.
        return url + (url.contains("?") ? "&" : "?") + pair;
    }
}
