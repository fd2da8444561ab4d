/*
 * Checks that a downloaded APK parses and hands it to the system installer. installApk uses
 * ApkFileProvider's content URI on Android 7 and later and a plain file URI before that, and
 * grants the installer read access to it.
 */
package com.beldano.sdk.util.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;

import java.io.File;

public class InstallApkUtil {

    /**
     * @return true when the file at path parses as an APK
     */
    public static boolean apkIsIntact(Context context, String path) {
        if (Kits.Empty.check(path) || !new File(path).isFile()) {
            return false;
        }
        // getPackageArchiveInfo returns null for a file that does not parse as a package, so an
        // incomplete or corrupt download is rejected here.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void installApk(Activity activity, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apk = new File(apkPath);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkFileProvider.getUri(activity, apk) : Uri.fromFile(apk);
        intent.setDataAndType(uri, ApkFileProvider.APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogTool.e(e);
        }
    }
}
