/*
 * Stores each download's path, size and progress as three entries in the aw_download preferences,
 * keyed by file name, so DownloadManager can resume an interrupted download.
 */
package com.beldano.sdk.util.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldano.sdk.bean.ProgressBean;

import java.io.File;

/**
 * The local record of download progress, keyed by file name (kept in SharedPreferences, not SQLite).
 */
public class DownloadDbHelper {
    private final SharedPreferences prefs;

    public DownloadDbHelper(Context context) {
        // The application context is used so that the helper never holds an activity.
        prefs = context.getApplicationContext().getSharedPreferences("aw_download", Context.MODE_PRIVATE);
    }

    public ProgressBean findProgressByFileName(String fileName) {
        String path = prefs.getString(fileName, null);
        // Only the path entry decides whether a record exists; size and progress default to 0 when
        // missing.
        return path == null ? null
                : new ProgressBean(path, prefs.getLong(fileName + ".size", 0), prefs.getLong(fileName + ".progress", 0));
    }

    void saveProgress(ProgressBean bean) {
        // The key is the name alone, so two targets with the same name in different folders share
        // one record.
        String fileName = new File(bean.getPath()).getName();
        prefs.edit().putString(fileName, bean.getPath()).putLong(fileName + ".size", bean.getSize())
                .putLong(fileName + ".progress", bean.getProgress()).apply();
    }
}
